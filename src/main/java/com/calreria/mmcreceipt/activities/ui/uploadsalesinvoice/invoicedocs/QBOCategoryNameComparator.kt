/*
 * A Comparator that orders QBOCategoriesResponse items by fullyQualifiedName, for sortedWith or a
 * sorted collection.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import java.util.Locale

class QBOCategoryNameComparator : Comparator<QBOCategoriesResponse> {
    // Case-insensitive order by name; missing names sort first.
    override fun compare(o: QBOCategoriesResponse, o1: QBOCategoriesResponse): Int {
        // Both names are lowercased with the device's default locale before comparing, so letters
        // whose case mapping depends on the locale may order differently between devices. Two null
        // names compare as equal.
        return compareValues(o.fullyQualifiedName?.lowercase(Locale.getDefault()), o1.fullyQualifiedName?.lowercase(Locale.getDefault()))
    }

}
