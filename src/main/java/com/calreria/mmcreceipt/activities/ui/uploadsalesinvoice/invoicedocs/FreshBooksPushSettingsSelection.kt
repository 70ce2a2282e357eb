/*
 * Handles both answers of an alert: confirming moves the receipt detail fragment to the account
 * settings destination, and declining leaves the screen as it is.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksPushSettingsSelection constructor(val fragment: RecieptDetailInvoicefragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        // findNavController throws unless the fragment sits inside a navigation host.
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {

    }
}
