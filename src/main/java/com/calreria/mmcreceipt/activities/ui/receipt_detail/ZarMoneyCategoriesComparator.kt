/*
 * Sorts ZarMoneyCategoriesResponse items by lowercased name, so "apple" precedes "Banana". A null
 * name sorts first, and other element types throw ClassCastException.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse

class ZarMoneyCategoriesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val nameA = (a as ZarMoneyCategoriesResponse).name?.lowercase()
        val nameB = (b as ZarMoneyCategoriesResponse).name?.lowercase()
        return compareValues(nameA, nameB)
    }
}
