/*
 * Sorts PaymentMethodResponse items by fullyQualifiedName, ignoring case.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.PaymentMethodResponse

class PaymentMethodComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int {
        // Null names sort before non-null ones, and any other element type fails with
        // ClassCastException.
        return compareValues(
            (e1 as PaymentMethodResponse).fullyQualifiedName?.lowercase(),
            (e2 as PaymentMethodResponse).fullyQualifiedName?.lowercase()
        )
    }
}
