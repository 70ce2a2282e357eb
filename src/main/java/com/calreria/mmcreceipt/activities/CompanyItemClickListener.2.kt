package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.adpter.OnCompanyItemClickListener
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

/**
 * Clicking a company item has no effect through this listener.
 */
class CompanyItemClickListener : OnCompanyItemClickListener {
    override fun onCompanyItemClicked(company: GetCompanyDetailsByEmailIdResponse) {

    }
}
