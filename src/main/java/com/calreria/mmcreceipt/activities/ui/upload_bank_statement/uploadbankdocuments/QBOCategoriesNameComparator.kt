/*
 * Orders QBO category responses by fullyQualifiedName, lower-cased in the default locale;
 * compareValues puts a null name before any non-null one.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import java.util.Locale

class QBOCategoriesNameComparator : Comparator<QBOCategoriesResponse> {
    override fun compare(o: QBOCategoriesResponse, o1: QBOCategoriesResponse): Int {
        return compareValues(
            o.fullyQualifiedName?.lowercase(Locale.getDefault()),
            o1.fullyQualifiedName?.lowercase(Locale.getDefault())
        )
    }
}
