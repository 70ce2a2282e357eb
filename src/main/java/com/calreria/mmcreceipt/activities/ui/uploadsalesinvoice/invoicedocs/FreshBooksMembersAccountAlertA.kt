/*
 * Alert callback tied to RecieptDetailInvoicefragment. The positive choice moves that fragment to
 * the account settings destination, while the negative choice takes no action at all.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksMembersAccountAlertA(private val fragment: RecieptDetailInvoicefragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {
    }
}
