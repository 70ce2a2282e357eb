/*
 * Orders Xero customer responses by name, ignoring letter case and placing null names first; any
 * other element type fails the cast.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.XeroCustomersResponse

class MMCFreshBookVendorNameComparator<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as XeroCustomersResponse).name?.lowercase(),
            (o2 as XeroCustomersResponse).name?.lowercase()
        )
    }
}
