/*
 * Orders category responses alphabetically by lowercased name, so case is ignored; compareValues
 * puts a null name before any non-null name.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.XeroCategoriesResponse

class XeroCategoriesNameComparator:Comparator<XeroCategoriesResponse>{
    override fun compare(o1: XeroCategoriesResponse, o2: XeroCategoriesResponse): Int {
        return compareValues(o1.name?.lowercase(),o2.name?.lowercase())
    }
}
