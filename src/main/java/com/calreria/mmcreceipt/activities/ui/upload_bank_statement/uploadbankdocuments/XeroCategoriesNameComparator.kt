/*
 * Orders Xero category responses by lower-cased name in the default locale; a null name sorts
 * before any other.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import java.util.Locale

class XeroCategoriesNameComparator : Comparator<XeroCategoriesResponse> {
    override fun compare(o: XeroCategoriesResponse, o1: XeroCategoriesResponse): Int {
        return compareValues(o.name?.lowercase(Locale.getDefault()), o1.name?.lowercase(Locale.getDefault()))
    }
}
