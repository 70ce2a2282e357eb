/*
 * Compares classification responses by lowercased name, so "b" comes after "A"; a null name sorts
 * before any non-null name.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.ReckonClassificationResponse

class ReckonClassificationNameComparator:Comparator<ReckonClassificationResponse>{
    override fun compare(o1: ReckonClassificationResponse, o2: ReckonClassificationResponse): Int {
        return compareValues(o1.name?.lowercase(),o2.name?.lowercase())
    }
}
