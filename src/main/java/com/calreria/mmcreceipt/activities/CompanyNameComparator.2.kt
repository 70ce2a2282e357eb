package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

/**
 * comparator class for sorting companies in company list by name
 */
class CompanyNameComparator<T> : Comparator<T> {
    /**
     * Items must be GetCompanyDetailsByEmailIdResponse or the cast throws. Names compare
     * lowercased, and null names sort first.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as GetCompanyDetailsByEmailIdResponse).name?.lowercase(),
            ((o2 as GetCompanyDetailsByEmailIdResponse)).name?.lowercase()
        )
    }

}
