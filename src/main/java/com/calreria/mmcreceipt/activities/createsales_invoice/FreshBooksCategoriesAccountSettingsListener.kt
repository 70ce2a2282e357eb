/*
 * Answers the dialog the sales invoice fragment shows when its FreshBooks category request returns
 * statuscode 403: positive opens account settings, negative does nothing.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksCategoriesAccountSettingsListener(private val fragment: CreateSalesInvoiceFragment) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {

    }

}
