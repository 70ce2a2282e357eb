/*
 * Sorts default category entries by freshBooksCategory, ignoring case, so "apple" comes before
 * "Banana"; an entry with a null value sorts first.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse

class DefaultMMCCategoryComparator : Comparator<DefaultMMCCategoryResponse> {

    override fun compare(o1: DefaultMMCCategoryResponse, o2: DefaultMMCCategoryResponse): Int {
        return compareValues(o1.freshBooksCategory?.lowercase(), o2.freshBooksCategory?.lowercase())
    }
}
