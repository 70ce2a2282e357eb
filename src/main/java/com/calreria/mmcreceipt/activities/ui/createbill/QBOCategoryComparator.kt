/*
 * Sorts QBOCategoriesResponse items by fullyQualifiedName, case-insensitively, with null names
 * first and other types throwing ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.QBOCategoriesResponse

class QBOCategoryComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        return compareValues(
            (e1 as QBOCategoriesResponse).fullyQualifiedName?.lowercase(),
            (e2 as QBOCategoriesResponse).fullyQualifiedName?.lowercase()
        )
    }
}
