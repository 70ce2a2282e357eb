/*
 * Sorts Xero customers by name without regard to case; a customer with a null name is placed
 * first.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.XeroCustomersResponse

class XeroCustomersComparator : Comparator<XeroCustomersResponse> {

    override fun compare(o1: XeroCustomersResponse, o2: XeroCustomersResponse): Int {
        return compareValues(o1.name?.lowercase(), o2.name?.lowercase())
    }
}
