/*
 * Orders ReckonClassificationResponse items by name ignoring case, null names first, just as
 * ReckonClassificationComparator does; other types fail the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.ReckonClassificationResponse

import java.util.Comparator

class ReckonClassificationFallbackComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as ReckonClassificationResponse).name?.lowercase(), (b as ReckonClassificationResponse).name?.lowercase())
}
