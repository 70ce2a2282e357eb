/*
 * Sorts ReckonClassificationResponse items by lowercased name, so "apple" precedes "Banana". A
 * null name sorts first, and other element types throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.ReckonClassificationResponse

class ReckonClassificationComparator2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val nameA = (a as ReckonClassificationResponse).name?.lowercase()
        val nameB = (b as ReckonClassificationResponse).name?.lowercase()
        return compareValues(nameA, nameB)
    }
}
