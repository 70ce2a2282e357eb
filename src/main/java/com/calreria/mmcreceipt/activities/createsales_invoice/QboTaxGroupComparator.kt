/*
 * Orders QBOTaxGroup items by name ignoring case, with null names first; other element types fail
 * the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.QBOTaxGroup

import java.util.Comparator

class QboTaxGroupComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as QBOTaxGroup).name?.lowercase(), (b as QBOTaxGroup).name?.lowercase())
}
