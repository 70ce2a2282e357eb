/*
 * Dialog callback for the bill screen. The positive button navigates the CreateBill fragment to
 * nav_account_setting, and the negative button does nothing.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class AccountSettingNavigationListener(val bill: CreateBill) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        bill.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {
    }
}
