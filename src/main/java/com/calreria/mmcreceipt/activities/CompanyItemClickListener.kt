package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.adpter.OnCompanyItemClickListener
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

/**
 * Receives company row taps from the list adapter; a tap triggers no action.
 */
class CompanyItemClickListener(
) :
    OnCompanyItemClickListener {


    override fun onCompanyItemClicked(company: GetCompanyDetailsByEmailIdResponse) {
    }

}
