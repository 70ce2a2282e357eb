/*
 * Handles the buttons of the alert that ReceiptDetailFragment passes to loadList as the 403
 * handler of its FreshBooks customers call. It keeps that fragment only to reach its navigation
 * controller.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class MMCFreshBooksCustomersReconnectListener (val fragment: ReceiptDetailFragment):
    DialogUtil.OnAlertOptionSelection {
    /**
     * Confirming opens account settings. Declining leaves this handler without any action.
     */
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }
    override fun onNegativeButtonSelected() {

    }
}
