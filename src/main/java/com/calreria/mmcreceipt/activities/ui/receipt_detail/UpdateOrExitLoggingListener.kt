package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.dialogs.DialogUtil

class UpdateOrExitLoggingListener(private val fragment: ReceiptDetailFragment): DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.updateReceiptDetails(false, "")
    }

    override fun onNegativeButtonSelected() {
        // The step number marks which dialog fired. Cancel leaves the screen without saving
        // anything.
        println("poping fragment step-2")
        fragment.findNavController().popBackStack()

    }


}
