/*
 * Both alert buttons finish the login activity, so whichever answer the user gives, the screen
 * closes the same way.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil

class QboAccountFinishOption(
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
