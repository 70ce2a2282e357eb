/*
 * Sorts ZarMoneyCategoriesResponse items by name, ignoring case.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse

class ZarMoneyCategoryComparator<T> : Comparator<T> {
        override fun compare(e1: T, e2: T): Int {
            // compareValues puts a null name before any non-null name, and a non-ZarMoney element
            // throws ClassCastException.
            return compareValues(
                    (e1 as ZarMoneyCategoriesResponse).name?.lowercase(),
                    (e2 as ZarMoneyCategoriesResponse).name?.lowercase()
            )
        }
}
