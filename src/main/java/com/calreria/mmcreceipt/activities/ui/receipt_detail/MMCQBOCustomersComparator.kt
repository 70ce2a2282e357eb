/*
 * Orders QBO customer responses by fully qualified name, ignoring letter case, with null names
 * placed first.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.QBOCustomersResponse

class MMCQBOCustomersComparator<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as QBOCustomersResponse).fullyQualifiedName?.lowercase(),
            (o2 as QBOCustomersResponse).fullyQualifiedName?.lowercase()
        )
    }
}
