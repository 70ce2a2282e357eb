/*
 * Orders ReckonCategoriesResponse items by lowercased name; null names come first, and other
 * element types throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.ReckonCategoriesResponse

class ReckonCategoryComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        return compareValues(
            (e1 as ReckonCategoriesResponse).name?.lowercase(),
            (e2 as ReckonCategoriesResponse).name?.lowercase()
        )
    }
}
