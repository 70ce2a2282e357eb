/*
 * Handles both answers of an alert: confirming updates the receipt details without a push, and
 * declining returns to the previous navigation destination.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.dialogs.DialogUtil

class ReceiptCallbackSelectionTwo constructor(val fragment: RecieptDetailInvoicefragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.updateReceiptDetails(false, "")
    }

    override fun onNegativeButtonSelected() {
        // popBackStack's Boolean result is ignored, so an empty back stack goes unnoticed.
        fragment.findNavController().popBackStack()
    }
}
