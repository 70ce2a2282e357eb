/*
 * Sorts XeroCategoriesResponse items by name, ignoring case through default-locale lowercasing.
 * Null names sort first, and each argument must be a non-null XeroCategoriesResponse.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import java.util.Locale

class XeroCategoriesNameComparator<T> : Comparator<T?> {

    override fun compare(o1: T?, o2: T?): Int {
        return compareValues(
            (o1 as XeroCategoriesResponse).name?.lowercase(Locale.getDefault()),
            (o2 as XeroCategoriesResponse).name?.lowercase(Locale.getDefault())
        )
    }
}
