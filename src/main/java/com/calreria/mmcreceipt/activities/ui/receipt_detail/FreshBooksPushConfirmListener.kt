/*
 * Handles an alert dialog's buttons for ReceiptDetailFragment: confirming calls
 * updateReceiptDetails with true and the pushType given at construction, and cancelling does
 * nothing.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksPushConfirmListener(
    private val fragment: ReceiptDetailFragment,
    private val pushType: String): DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.updateReceiptDetails(true, pushType)
    }

    override fun onNegativeButtonSelected() {

    }

}
