/*
 * Orders QBOCustomersResponse items by lowercased fullyQualifiedName; null sorts first, and
 * elements of any other type throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.QBOCustomersResponse

class QBOCustomerComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        return compareValues(
            (e1 as QBOCustomersResponse).fullyQualifiedName?.lowercase(),
            (e2 as QBOCustomersResponse).fullyQualifiedName?.lowercase()
        )
    }
}
