/*
 * Orders ReckonCategoriesResponse items by name ignoring case, with null names first; other
 * element types fail the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.ReckonCategoriesResponse

import java.util.Comparator

class ReckonCategoryComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as ReckonCategoriesResponse).name?.lowercase(), (b as ReckonCategoriesResponse).name?.lowercase())
}
