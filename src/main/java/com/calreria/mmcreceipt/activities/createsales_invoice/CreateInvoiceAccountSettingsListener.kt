/*
 * Answers a two-button dialog for the sales invoice fragment: the positive button navigates to the
 * account settings destination and the negative button does nothing.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class CreateInvoiceAccountSettingsListener(private val fragment: CreateSalesInvoiceFragment) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {

    }

}
