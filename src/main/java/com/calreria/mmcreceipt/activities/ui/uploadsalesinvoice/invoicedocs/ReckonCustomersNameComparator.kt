/*
 * Sorts XeroCustomersResponse items by lowercased name, so case is ignored; compareValues puts a
 * null name ahead of all others.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.XeroCustomersResponse

class ReckonCustomersNameComparator:Comparator<XeroCustomersResponse>{
    override fun compare(o1: XeroCustomersResponse, o2: XeroCustomersResponse): Int {
        return compareValues(o1.name?.lowercase(),o2.name?.lowercase())
    }
}
