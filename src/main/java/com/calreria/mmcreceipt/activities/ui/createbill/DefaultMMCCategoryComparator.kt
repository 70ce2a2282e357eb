/*
 * Sorts DefaultMMCCategoryResponse items by freshBooksCategory, ignoring case.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse

class DefaultMMCCategoryComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        // compareValues ranks a null category before any non-null one; any other element type
        // throws ClassCastException.
        return compareValues(
                (e1 as DefaultMMCCategoryResponse).freshBooksCategory?.lowercase(), (e2 as DefaultMMCCategoryResponse).freshBooksCategory?.lowercase()
        )
    }
}
