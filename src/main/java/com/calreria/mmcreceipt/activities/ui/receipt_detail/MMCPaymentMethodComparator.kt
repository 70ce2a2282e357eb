/*
 * Orders payment method responses by fully qualified name, ignoring letter case, with null names
 * before any text.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.PaymentMethodResponse

class MMCPaymentMethodComparator<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as PaymentMethodResponse).fullyQualifiedName?.lowercase(),
            (o2 as PaymentMethodResponse).fullyQualifiedName?.lowercase()
        )
    }
}
