/*
 * Orders QBOCategoriesResponse items by fullyQualifiedName ignoring case, with null names first;
 * any other element type fails the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.QBOCategoriesResponse

import java.util.Comparator

class QboCategoryComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as QBOCategoriesResponse).fullyQualifiedName?.lowercase(), (b as QBOCategoriesResponse).fullyQualifiedName?.lowercase())
}
