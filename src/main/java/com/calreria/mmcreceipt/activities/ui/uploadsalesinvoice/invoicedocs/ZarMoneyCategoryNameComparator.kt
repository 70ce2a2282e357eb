/*
 * A Comparator that orders ZarMoneyCategoriesResponse items by name, for sortedWith or a sorted
 * collection.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import java.util.Locale

class ZarMoneyCategoryNameComparator : Comparator<ZarMoneyCategoriesResponse> {
    // Case-insensitive order by name; missing names sort first.
    override fun compare(o: ZarMoneyCategoriesResponse, o1: ZarMoneyCategoriesResponse): Int {
        // Lowercasing follows the device's default locale, so the order can differ between
        // locales. Names that differ only in case, and two null names, compare as equal.
        return compareValues(o.name?.lowercase(Locale.getDefault()), o1.name?.lowercase(Locale.getDefault()))
    }

}
