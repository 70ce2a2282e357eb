/*
 * Orders ReckonClassificationResponse items by name ignoring case, with null names first; any
 * other element type fails the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.ReckonClassificationResponse

import java.util.Comparator

class ReckonClassificationComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as ReckonClassificationResponse).name?.lowercase(), (b as ReckonClassificationResponse).name?.lowercase())
}
