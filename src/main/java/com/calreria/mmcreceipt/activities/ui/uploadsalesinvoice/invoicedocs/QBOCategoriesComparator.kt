/*
 * Sorts categories by fullyQualifiedName, ignoring case, so "Meals" and "meals" compare equal; a
 * null name sorts ahead of others.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.QBOCategoriesResponse

class QBOCategoriesComparator : Comparator<QBOCategoriesResponse> {

    override fun compare(o1: QBOCategoriesResponse, o2: QBOCategoriesResponse): Int {
        return compareValues(o1.fullyQualifiedName?.lowercase(), o2.fullyQualifiedName?.lowercase())
    }
}
