/*
 * Sorts category responses by name without regard to case, so "apple" comes before "Banana"; a
 * null name sorts first.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.ReckonCategoriesResponse

class ReckonCategoriesNameComparator:Comparator<ReckonCategoriesResponse>{
    override fun compare(o1: ReckonCategoriesResponse, o2: ReckonCategoriesResponse): Int {
        return compareValues(o1.name?.lowercase(),o2.name?.lowercase())
    }
}
