/*
 * Answers the dialog shown when a FreshBooks batch push returns status 403: positive navigates to
 * account settings, negative does nothing.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import androidx.navigation.fragment.findNavController
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class ApproveBatchFreshBooksNavListener(private val fragment: UploadBankReadyFragment) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {

    }
}
