/*
 * Sorts QBODesktopCategoriesResponse items by lowercased name, so "apple" precedes "Banana". A
 * null name sorts first, and other element types throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse

class QboDesktopCategoriesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val nameA = (a as QBODesktopCategoriesResponse).name?.lowercase()
        val nameB = (b as QBODesktopCategoriesResponse).name?.lowercase()
        return compareValues(nameA, nameB)
    }
}
