/*
 * Handles alert buttons for ReceiptDetailFragment: confirming calls updateReceiptDetails with
 * false and an empty string, and cancelling pops the fragment off the navigation back stack.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.dialogs.DialogUtil

class UpdateOrExitListener(private val fragment: ReceiptDetailFragment) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.updateReceiptDetails(false, "")
    }

    override fun onNegativeButtonSelected() {
        fragment.findNavController().popBackStack()
    }

}
