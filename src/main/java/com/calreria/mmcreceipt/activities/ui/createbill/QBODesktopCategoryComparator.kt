/*
 * Orders QBODesktopCategoriesResponse items by lowercased name; null names sort first, and
 * elements of another type throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse

class QBODesktopCategoryComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        return compareValues(
            (e1 as QBODesktopCategoriesResponse).name?.lowercase(), (e2 as QBODesktopCategoriesResponse).name?.lowercase()
        )
    }
}
