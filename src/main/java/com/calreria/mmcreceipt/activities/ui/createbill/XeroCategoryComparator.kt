/*
 * Orders XeroCategoriesResponse items by lowercased name, putting null names first; other element
 * types throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.XeroCategoriesResponse

class XeroCategoryComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        return compareValues(
            (e1 as XeroCategoriesResponse).name?.lowercase(),
            (e2 as XeroCategoriesResponse).name?.lowercase()
        )
    }
}
