/*
 * Answers the alert for a single business membership: confirming closes the dialog and starts
 * authorization with it, while declining leaves everything as it is.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse

class BusinessMembershipAuthorizeOption(
    private val dialog: Dialog?,
    private val activity: FreshBooksLoginActivity,
    private val response: FreshBooksTokenResponse,
    private val response1: FreshBooksUserDetailResponse,
    private val membership: FreshBooksUserDetailResponse.Response.BusinessMembership?
) : DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        dialog?.dismiss()
        // List(1) wraps the one membership, which may be null, in a one-element list because the
        // activity's call takes memberships as a list.
        activity.authorizeWithFreshBooksAccount(response, response1, List(1) { membership })
    }

    override fun onNegativeButtonSelected() {
    }
}
