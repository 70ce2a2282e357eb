/*
 * Called by a company tab when done is pressed with a selection.
 */
package com.calreria.mmcreceipt.activities.ui.company_list

import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

interface OnSubmitListener {
    fun onSubmitClicked(company: GetCompanyDetailsByEmailIdResponse)
}
