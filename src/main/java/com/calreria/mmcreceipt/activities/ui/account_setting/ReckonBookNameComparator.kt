/*
 * Orders Reckon books by bookName, ignoring case; compareValues ranks a null name before any
 * non-null one.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.model.ReckonBooksResponse

class ReckonBookNameComparator : Comparator<ReckonBooksResponse> {
    override fun compare(reckonBook1: ReckonBooksResponse, reckonBook2: ReckonBooksResponse): Int {

        return compareValues(reckonBook1.bookName?.lowercase(), reckonBook2.bookName?.lowercase())
    }
}
