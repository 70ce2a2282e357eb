/*
 * Answers the dialog the sales invoice fragment shows when its FreshBooks push returns statuscode
 * 406: positive opens account settings, negative does nothing.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class ReceiptPushAccountSettingsListener(private val fragment: CreateSalesInvoiceFragment) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {

    }

}
