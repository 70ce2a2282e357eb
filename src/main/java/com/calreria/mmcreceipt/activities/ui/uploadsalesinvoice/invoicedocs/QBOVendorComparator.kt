/*
 * Sorts vendor entries, held as QBOCustomersResponse, by fullyQualifiedName ignoring case; any
 * entry with a null name sorts first.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.QBOCustomersResponse

class QBOVendorComparator : Comparator<QBOCustomersResponse> {

    override fun compare(o1: QBOCustomersResponse, o2: QBOCustomersResponse): Int {
        return compareValues(o1.fullyQualifiedName?.lowercase(), o2.fullyQualifiedName?.lowercase())
    }
}
