package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.adpter.OnCompanyItemClickListener
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

/**
 * Receives company row taps from the list adapter; a tap triggers no action.
 * Item clicks do nothing here. The confirm button reads the adapter's selected position instead.
 */
class CompanyItemClickListener(
) :
    OnCompanyItemClickListener {


    override fun onCompanyItemClicked(company: GetCompanyDetailsByEmailIdResponse) {
        // No action on item click
    }

}
