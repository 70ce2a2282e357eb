/*
 * Handles a two-button alert for the CreateBill fragment: the positive button moves the fragment's
 * navigation to nav_account_setting, and the negative button performs no action.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class SalesInvoiceSettingsListener(private val bill : CreateBill) : DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        bill.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {
        //intentionally blank
    }
}
