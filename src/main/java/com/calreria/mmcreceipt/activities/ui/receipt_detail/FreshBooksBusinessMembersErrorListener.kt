/*
 * Reacts to the choice made in an alert dialog raised by the receipt detail fragment, routing a
 * confirmation through that fragment's navigation controller.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class  FreshBooksBusinessMembersErrorListener (val fragment: ReceiptDetailFragment):
    DialogUtil.OnAlertOptionSelection {
    /**
     * Confirming navigates to account settings. The negative choice does nothing.
     */
    override fun onPositiveButtonSelected() {
        // findNavController throws if the fragment sits in no navigation host.
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }
    override fun onNegativeButtonSelected() {
    }
}
