/*
 * Handles the logout confirmation: the positive button calls MainActivity.logoutUser and the
 * negative button does nothing.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil

class LogoutOptionListener(private val activity: MainActivity) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        activity.logoutUser()
    }

    override fun onNegativeButtonSelected() {
        //Not required
    }
}
