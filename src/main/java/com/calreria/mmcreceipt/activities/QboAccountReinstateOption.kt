/*
 * Confirming this alert hands the stored sign-up/login response to the activity's reinstatement
 * step, while declining finishes the activity instead of leaving it open.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.SignupLoginResponse

class QboAccountReinstateOption(
    private val activity: FreshBooksLoginActivity,
    private val response: SignupLoginResponse
) :
    DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        activity.reinstateCompanyAccountOther(response)
    }

    override fun onNegativeButtonSelected() {
       activity.finish()
    }

}
