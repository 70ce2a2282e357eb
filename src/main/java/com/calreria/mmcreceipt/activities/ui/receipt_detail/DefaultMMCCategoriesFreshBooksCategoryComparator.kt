/*
 * Orders category responses alphabetically by their FreshBooks category, ignoring letter case.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse

class DefaultMMCCategoriesFreshBooksCategoryComparator<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        // Both elements are cast first, so a list of any other type throws ClassCastException;
        // compareValues places a null category before any text.
        return compareValues((o1 as DefaultMMCCategoryResponse).freshBooksCategory?.lowercase(),
            (o2 as DefaultMMCCategoryResponse).freshBooksCategory?.lowercase()
        )
    }
}
