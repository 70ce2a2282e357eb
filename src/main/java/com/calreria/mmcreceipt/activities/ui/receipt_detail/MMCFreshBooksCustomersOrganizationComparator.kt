/*
 * Orders FreshBooks customer responses by organization, ignoring letter case.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse

class MMCFreshBooksCustomersOrganizationComparator<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        // compareValues places a null organization first, and a non-matching element type fails
        // the cast.
        return compareValues((o1 as FreshBooksCustomersResponse).organization?.lowercase(),
            (o2 as FreshBooksCustomersResponse).organization?.lowercase()
        )
    }
}
