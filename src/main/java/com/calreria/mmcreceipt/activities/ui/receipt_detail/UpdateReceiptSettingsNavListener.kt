/*
 * Handles the two buttons of an alert dialog shown by a ReceiptDetailFragment, where the positive
 * button moves that fragment's navigation controller to the account settings destination.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class UpdateReceiptSettingsNavListener(private val fragment: ReceiptDetailFragment): DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        // Confirming opens account settings, and cancel does nothing.
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {

    }

}
