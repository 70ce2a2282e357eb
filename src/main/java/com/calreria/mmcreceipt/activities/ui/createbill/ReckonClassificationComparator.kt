/*
 * Sorts ReckonClassificationResponse items by name, ignoring case.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.ReckonClassificationResponse

class ReckonClassificationComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        // Null names sort before all others, and an element of another type throws
        // ClassCastException.
        return compareValues(
            (e1 as ReckonClassificationResponse).name?.lowercase(),
            (e2 as ReckonClassificationResponse).name?.lowercase()
        )
    }
}
