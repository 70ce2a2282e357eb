/*
 * Handles the delete-company confirmation: the positive button calls
 * MainActivity.deleteCompanyAccount and the negative button does nothing.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil

class DeleteCompanyOptionListener(private val activity: MainActivity) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        activity.deleteCompanyAccount()
    }

    override fun onNegativeButtonSelected() {
        //Not required
    }
}
