/*
 * Sorts XeroCategoriesResponse items by lowercased name, so "apple" precedes "Banana". A null name
 * sorts first, and other element types throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.XeroCategoriesResponse

class XeroCategoriesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val nameA = (a as XeroCategoriesResponse).name?.lowercase()
        val nameB = (b as XeroCategoriesResponse).name?.lowercase()
        return compareValues(nameA, nameB)
    }
}
