/*
 * On the Reckon token info alert, both buttons finish the owning activity, so either choice closes
 * the screen.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil

class ReckonTokenInfoDialogListener(
    private val activity: FreshBooksLoginActivity
) : DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        activity.finish()
    }

    override fun onNegativeButtonSelected() {
        activity.finish()
    }
}
