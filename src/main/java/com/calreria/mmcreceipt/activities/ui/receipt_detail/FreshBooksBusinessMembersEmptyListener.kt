/*
 * Reacts to the buttons of an alert: the positive button opens the account settings screen through
 * the fragment's navigation controller, and the negative button does nothing.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksBusinessMembersEmptyListener (val fragment: ReceiptDetailFragment):
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }
    override fun onNegativeButtonSelected() {

    }
}
