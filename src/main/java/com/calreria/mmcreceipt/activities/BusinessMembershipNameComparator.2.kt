package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse

/**
 * comparator class for sorting businesses in business list
 */
class BusinessMembershipNameComparator<T> : Comparator<T> {
    /**
     * Compares lowercased business names. A null membership, business or name sorts first, and any
     * other type makes the cast throw.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as FreshBooksUserDetailResponse.Response.BusinessMembership?)?.business?.name?.lowercase(),
            ((o2 as FreshBooksUserDetailResponse.Response.BusinessMembership?))?.business?.name?.lowercase()
        )
    }

}
