/*
 * Handles a two-button alert for the CreateBill fragment: the positive option moves navigation to
 * the nav_account_setting destination, and the negative option does nothing at all.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksCustomersSettingsListener(private val bill : CreateBill) : DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        bill.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {
        //intentionally blank
    }
}
