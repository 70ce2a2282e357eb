/*
 * Orders business member responses alphabetically by name, ignoring letter case.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse

class FreshBooksBusinessMembersNameComparator<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        // compareValues places a null name before any name, and a non-matching element type fails
        // the cast.
        return compareValues((o1 as FreshBooksBusinessMembersResponse).name?.lowercase(),
            (o2 as FreshBooksBusinessMembersResponse).name?.lowercase()
        )
    }
}
