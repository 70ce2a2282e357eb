/*
 * Orders XeroCategoriesResponse items by name ignoring case, with null names first; other element
 * types fail the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.XeroCategoriesResponse

import java.util.Comparator

class XeroCategoryComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as XeroCategoriesResponse).name?.lowercase(), (b as XeroCategoriesResponse).name?.lowercase())
}
