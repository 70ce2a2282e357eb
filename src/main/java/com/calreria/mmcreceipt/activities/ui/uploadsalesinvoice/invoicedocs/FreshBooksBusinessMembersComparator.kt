package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse

/**
 * Orders businesses by name ignoring case; a null name sorts before any non-null one.
 */
class FreshBooksBusinessMembersComparator : Comparator<FreshBooksBusinessMembersResponse> {

    override fun compare(o1: FreshBooksBusinessMembersResponse, o2: FreshBooksBusinessMembersResponse): Int {
        return compareValues(o1.name?.lowercase(), o2.name?.lowercase())
    }
}
