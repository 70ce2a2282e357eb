package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse

/**
 * Sorts by name, ignoring case, with null names first. Non-ZarMoneyCategoriesResponse elements
 * throw ClassCastException.
 */
class ZarMoneyCategoriesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val nameA = (a as ZarMoneyCategoriesResponse).name?.toLowerCase()
        val nameB = (b as ZarMoneyCategoriesResponse).name?.toLowerCase()
        return compareValues(nameA, nameB)
    }
}
