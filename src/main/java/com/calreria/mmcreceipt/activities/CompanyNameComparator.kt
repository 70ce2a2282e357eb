package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

/**
 * comparator class for sorting companies in company list by name
 *
 * Orders companies by name, ignoring case; missing names sort first.
 */
class CompanyNameComparator<T> : Comparator<GetCompanyDetailsByEmailIdResponse> {

    /**
     * Lowercasing with the default locale makes "ACME" and "acme" compare equal, and "alpha" sorts
     * before "Beta". The order can therefore vary by locale.
     */
    override fun compare(
        o: GetCompanyDetailsByEmailIdResponse,
        o1: GetCompanyDetailsByEmailIdResponse
    ) = compareValues(o.name?.lowercase(Locale.getDefault()), o1.name?.lowercase(Locale.getDefault()))

}
