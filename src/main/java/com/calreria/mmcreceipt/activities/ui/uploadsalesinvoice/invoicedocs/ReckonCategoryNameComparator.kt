/*
 * A Comparator that orders ReckonCategoriesResponse items by name, for use with sortWith,
 * sortedWith or a sorted collection.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import java.util.Locale

class ReckonCategoryNameComparator : Comparator<ReckonCategoriesResponse> {
    // Case-insensitive order by name; missing names sort first.
    override fun compare(o: ReckonCategoriesResponse, o1: ReckonCategoriesResponse): Int {
        // Lowercasing uses Locale.getDefault(), so the result can vary with the device locale.
        // compareValues returns 0 for two null names and for names that differ only in case, e.g.
        // "Rent" and "rent".
        return compareValues(
            o.name?.lowercase(Locale.getDefault()),
            o1.name?.lowercase(Locale.getDefault())
        )
    }

}
