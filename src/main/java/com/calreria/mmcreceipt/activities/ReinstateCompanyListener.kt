/*
 * Answers a reinstate prompt for a company. Confirming passes the token response, the company and
 * its user details to the activity's reinstateCompanyAccount, and declining runs no code.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.GetUserDetailByEmailIdCompanyIdResponse

class ReinstateCompanyListener(
    private val activity: FreshBooksLoginActivity,
    private val tokenResponse: Any?,
    private val company: GetCompanyDetailsByEmailIdResponse,
    private val getUserDetailByEmailIdCompanyIdResponse: GetUserDetailByEmailIdCompanyIdResponse
) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        activity.reinstateCompanyAccount(tokenResponse, company, getUserDetailByEmailIdCompanyIdResponse)
    }

    override fun onNegativeButtonSelected() {
    }
}
