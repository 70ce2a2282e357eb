/*
 * Orders QBO category responses by fully qualified name, ignoring letter case, with null names
 * sorting first.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.QBOCategoriesResponse

class MMCQBOCategoriesComparator<T>():Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as QBOCategoriesResponse).fullyQualifiedName?.lowercase(),
            (o2 as QBOCategoriesResponse).fullyQualifiedName?.lowercase()
        )
    }
}
