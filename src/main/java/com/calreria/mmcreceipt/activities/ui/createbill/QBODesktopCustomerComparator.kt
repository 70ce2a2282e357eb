/*
 * Sorts QBOCustomersResponse items by fullyQualifiedName, ignoring case, so "acme" and "Acme"
 * compare equal.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.QBOCustomersResponse

class QBODesktopCustomerComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        // A null name sorts first, and a non-QBOCustomersResponse element throws
        // ClassCastException.
        return compareValues(
                (e1 as QBOCustomersResponse).fullyQualifiedName?.lowercase(),
                (e2 as QBOCustomersResponse).fullyQualifiedName?.lowercase()
        )
    }
}
