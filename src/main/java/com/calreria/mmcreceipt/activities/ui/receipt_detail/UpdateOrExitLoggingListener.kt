/*
 * Handles alert buttons for ReceiptDetailFragment: confirming calls updateReceiptDetails with
 * false and an empty string, while cancelling pops the navigation back stack so the user returns
 * to the previous screen.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.dialogs.DialogUtil

class UpdateOrExitLoggingListener(private val fragment: ReceiptDetailFragment): DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.updateReceiptDetails(false, "")
    }

    override fun onNegativeButtonSelected() {
        // Cancel leaves the screen without saving anything.
        fragment.findNavController().popBackStack()

    }


}
