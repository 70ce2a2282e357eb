/*
 * Alert callback using RecieptDetailInvoicefragment. A positive answer sends the fragment to the
 * account settings destination, and a negative answer is ignored.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class MMCCategoriesAccountAlertB(private val fragment: RecieptDetailInvoicefragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {
    }
}
