/*
 * Handles the reinstate-company confirmation. The positive button passes the company and its user
 * details, which may be null, to MainActivity.reinstateCompanyAccount; the negative button does
 * nothing.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.GetUserDetailByEmailIdResponse

class ReinstateCompanyOptionListener(
    private val activity: MainActivity,
    private val company: GetCompanyDetailsByEmailIdResponse,
    private val userDetailForSelectedCompany: GetUserDetailByEmailIdResponse?
) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        activity.reinstateCompanyAccount(company, userDetailForSelectedCompany)
    }

    override fun onNegativeButtonSelected() {
        //Not Required
    }
}
