/*
 * Sorts ReckonClassificationResponse items by name, ignoring case, in the same order as
 * ReckonClassificationComparator.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.ReckonClassificationResponse

class ReckonClassificationSecondComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        // A null name ranks lowest, and a cast failure throws ClassCastException.
        return compareValues(
            (e1 as ReckonClassificationResponse).name?.lowercase(),
            (e2 as ReckonClassificationResponse).name?.lowercase()
        )
    }
}
