/*
 * Orders DefaultMMCCategoryResponse items by freshBooksCategory ignoring case, with null
 * categories first; elements of any other type fail the cast.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse

import java.util.Comparator

class DefaultMMCCategoryFreshBooksComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as DefaultMMCCategoryResponse).freshBooksCategory?.lowercase(), (b as DefaultMMCCategoryResponse).freshBooksCategory?.lowercase())
}
