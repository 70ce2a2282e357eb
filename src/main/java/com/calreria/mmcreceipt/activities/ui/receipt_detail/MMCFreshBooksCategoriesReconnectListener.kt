/*
 * Reacts to the buttons of an alert: the positive button navigates the fragment to the account
 * settings screen, and the negative button has an empty body, so it triggers nothing.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class  MMCFreshBooksCategoriesReconnectListener (val fragment: ReceiptDetailFragment):
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }
    override fun onNegativeButtonSelected() {
    }
}
