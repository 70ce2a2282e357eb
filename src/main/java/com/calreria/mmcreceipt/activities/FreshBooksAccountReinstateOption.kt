/*
 * Confirming this alert passes the stored sign-up/login response to the activity's reinstatement
 * step; declining does nothing, so the activity stays open.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.SignupLoginResponse

class FreshBooksAccountReinstateOption(
    private val activity: FreshBooksLoginActivity,
    private val response: SignupLoginResponse
) :
    DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        activity.reinstateCompanyAccountOther(response)
    }

    override fun onNegativeButtonSelected() {

    }

}
