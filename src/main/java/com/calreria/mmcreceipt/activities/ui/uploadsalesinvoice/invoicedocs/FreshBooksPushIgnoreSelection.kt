/*
 * Handles both answers of an alert: a positive answer sends the receipt detail fragment to the
 * account settings destination, and a negative answer does nothing.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksPushIgnoreSelection constructor(val fragment: RecieptDetailInvoicefragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        // Needs the fragment to be attached to a navigation host, or findNavController throws.
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {

    }
}
