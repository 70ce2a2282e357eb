/*
 * Orders QBOCustomersResponse items by fullyQualifiedName ignoring case, with null names first;
 * any other element type fails the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.QBOCustomersResponse

import java.util.Comparator

class QboCustomerComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as QBOCustomersResponse).fullyQualifiedName?.lowercase(), (b as QBOCustomersResponse).fullyQualifiedName?.lowercase())
}
