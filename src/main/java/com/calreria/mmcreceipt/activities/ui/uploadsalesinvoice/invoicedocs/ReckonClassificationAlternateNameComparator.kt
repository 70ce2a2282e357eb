/*
 * Orders classification responses by their lowercased name, so "Zed" and "zed" compare equal;
 * compareValues places a null name before any non-null name.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.ReckonClassificationResponse

class ReckonClassificationAlternateNameComparator:Comparator<ReckonClassificationResponse>{
    override fun compare(o1: ReckonClassificationResponse, o2: ReckonClassificationResponse): Int {
        return compareValues(o1.name?.lowercase(),o2.name?.lowercase())
    }
}
