/*
 * Callback that a caller implements to receive the company a user picked.
 */
package com.calreria.mmcreceipt.adpter

import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

interface OnCompanyItemClickListener {
    fun onCompanyItemClicked(company: GetCompanyDetailsByEmailIdResponse)
}
