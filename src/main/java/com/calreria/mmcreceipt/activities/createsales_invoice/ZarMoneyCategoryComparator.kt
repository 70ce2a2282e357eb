/*
 * Orders ZarMoneyCategoriesResponse items by name ignoring case, with null names first; any other
 * element type fails the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse

import java.util.Comparator

class ZarMoneyCategoryComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as ZarMoneyCategoriesResponse).name?.lowercase(), (b as ZarMoneyCategoriesResponse).name?.lowercase())
}
