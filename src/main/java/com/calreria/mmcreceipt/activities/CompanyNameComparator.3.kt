package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

import java.util.Comparator
import java.util.Locale

/**
 * Lowercasing uses the device's default locale, so the order can vary by locale. Names that differ
 * only in case compare as 0.
 */
class CompanyNameComparator : Comparator<GetCompanyDetailsByEmailIdResponse> {
    override fun compare(o1: GetCompanyDetailsByEmailIdResponse, o2: GetCompanyDetailsByEmailIdResponse): Int {

        // Case-insensitive order by name, missing names first
        val nameComparator = compareValues(
            o1.name?.lowercase(Locale.getDefault()),
            o2.name?.lowercase(Locale.getDefault())
        )
        return nameComparator
    }
}
