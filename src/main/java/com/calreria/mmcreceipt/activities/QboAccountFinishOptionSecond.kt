/*
 * Closes the login activity on either button of the alert; the positive and negative choices
 * behave exactly alike here.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil

class QboAccountFinishOptionSecond(
    private val activity: FreshBooksLoginActivity
) :
    DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        activity.finish()
    }

    override fun onNegativeButtonSelected() {
        activity.finish()
    }

}
