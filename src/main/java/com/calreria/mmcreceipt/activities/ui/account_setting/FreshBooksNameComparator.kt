/*
 * Orders FreshBooks business members by name, ignoring case; compareValues puts null names first,
 * so null, "acme", "Beta" is sorted order.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse

class FreshBooksNameComparator : Comparator<FreshBooksBusinessMembersResponse> {
    override fun compare(freshBooks1: FreshBooksBusinessMembersResponse, freshBooks2: FreshBooksBusinessMembersResponse): Int {

        return compareValues(freshBooks1.name?.lowercase(), freshBooks2.name?.lowercase())
    }
}
