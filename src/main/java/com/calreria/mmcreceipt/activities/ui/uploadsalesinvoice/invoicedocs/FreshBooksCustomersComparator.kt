/*
 * Sorts customers by organization, ignoring case, so "acme" and "ACME" compare equal; a customer
 * with a null organization sorts first.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse

class FreshBooksCustomersComparator : Comparator<FreshBooksCustomersResponse> {

    override fun compare(o1: FreshBooksCustomersResponse, o2: FreshBooksCustomersResponse): Int {
        return compareValues(o1.organization?.lowercase(), o2.organization?.lowercase())
    }
}
