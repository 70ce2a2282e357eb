/*
 * Compares customer responses by lowercased name, so "ann" equals "Ann"; compareValues sorts a
 * null name before any non-null name.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.XeroCustomersResponse

class XeroVendorCustomersNameComparator:Comparator<XeroCustomersResponse>{
    override fun compare(o1: XeroCustomersResponse, o2: XeroCustomersResponse): Int {
        return compareValues(o1.name?.lowercase(),o2.name?.lowercase())
    }
}
