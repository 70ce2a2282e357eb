/*
 * A Comparator that orders XeroCategoriesResponse items by name, for sortedWith or a sorted
 * collection.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import java.util.Locale

class XeroCategoryNameComparator : Comparator<XeroCategoriesResponse> {
    // Case-insensitive order by name; missing names sort first.
    override fun compare(o: XeroCategoriesResponse, o1: XeroCategoriesResponse): Int {
        // Names are lowercased with the device's default locale, so "Bank" and "bank" compare
        // equal, and two null names also compare equal.
        return compareValues(o.name?.lowercase(Locale.getDefault()), o1.name?.lowercase(Locale.getDefault()))
    }

}
