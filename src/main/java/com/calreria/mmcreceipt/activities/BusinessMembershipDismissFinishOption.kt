/*
 * When the alert's positive button is chosen, closes the given dialog and then finishes the login
 * activity; the negative button does nothing.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog

import com.calreria.mmcreceipt.dialogs.DialogUtil

class BusinessMembershipDismissFinishOption(
    private val dialog: Dialog,
    private val activity: FreshBooksLoginActivity
) : DialogUtil.OnAlertOptionSelection {


    override fun onPositiveButtonSelected() {
        dialog.dismiss()
        activity.finish()
    }

    override fun onNegativeButtonSelected() {
    }
}
