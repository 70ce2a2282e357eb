/*
 * Handles both answers of an alert: confirming calls updateReceiptDetails with the push flag
 * false, and declining pops the fragment's navigation back stack.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.dialogs.DialogUtil

class ReceiptCallbackSelectionOne constructor(val fragment: RecieptDetailInvoicefragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.updateReceiptDetails(false, "")
    }

    override fun onNegativeButtonSelected() {
        // popBackStack returns false when there is nothing to pop, and that result is ignored.
        fragment.findNavController().popBackStack()
    }
}
