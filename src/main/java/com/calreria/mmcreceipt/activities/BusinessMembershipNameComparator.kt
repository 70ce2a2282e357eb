package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

/**
 * comparator class for sorting businesses in business list
 *
 * Orders business memberships by business name, ignoring case; missing names sort first.
 */
class BusinessMembershipNameComparator<T> :
    Comparator<FreshBooksUserDetailResponse.Response.BusinessMembership> {

    /**
     * A null membership, a null business or a null name all count as a missing name. "alpha" sorts
     * before "Beta".
     */
    override fun compare(
        o: FreshBooksUserDetailResponse.Response.BusinessMembership?,
        o1: FreshBooksUserDetailResponse.Response.BusinessMembership?
    ) = compareValues(
        o?.business?.name?.lowercase(Locale.getDefault()),
        o1?.business?.name?.lowercase(Locale.getDefault())
    )

}
