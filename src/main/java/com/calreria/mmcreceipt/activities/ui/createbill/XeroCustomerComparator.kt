/*
 * Orders XeroCustomersResponse items by lowercased name, putting null names first; other element
 * types throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.XeroCustomersResponse

class XeroCustomerComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        return compareValues(
            (e1 as XeroCustomersResponse).name?.lowercase(),
            (e2 as XeroCustomersResponse).name?.lowercase()
        )
    }
}
