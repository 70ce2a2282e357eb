/*
 * Reacts to an alert shown from the CreateBill fragment: choosing the positive button navigates to
 * nav_account_setting, and choosing the negative button leaves the screen unchanged.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksCustomersAccountListener(private val bill : CreateBill) : DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        bill.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {
        //intentionally blank
    }
}
