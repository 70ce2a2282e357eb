/*
 * Handles the company-list dialog closing with a chosen company: it passes that company to
 * MainActivity.updateIdentityToken, then dismisses the dialog it was given.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog

import com.calreria.mmcreceipt.activities.ui.company_list.OnDialogListener
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

class TabDialogListener(private val activity: MainActivity) : OnDialogListener {
    override fun onDialogClose(company: GetCompanyDetailsByEmailIdResponse, tabdialog: Dialog) {
        activity.updateIdentityToken(company)
        tabdialog.dismiss()
    }
}
