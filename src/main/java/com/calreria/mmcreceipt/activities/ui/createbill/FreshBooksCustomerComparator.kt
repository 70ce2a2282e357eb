/*
 * Sorts FreshBooksCustomersResponse items alphabetically by organization, ignoring case.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse

class FreshBooksCustomerComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        // A null organization sorts first, and an element of another type throws
        // ClassCastException at the cast.
        return compareValues(
            (e1 as FreshBooksCustomersResponse).organization?.lowercase(), (e2 as FreshBooksCustomersResponse).organization?.lowercase()
        )
    }
}
