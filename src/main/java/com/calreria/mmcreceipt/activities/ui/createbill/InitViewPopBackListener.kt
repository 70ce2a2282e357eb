/*
 * When the alert's positive button is pressed, the CreateBill fragment's back stack is popped; the
 * negative button does nothing.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.dialogs.DialogUtil

class InitViewPopBackListener(private val bill : CreateBill) : DialogUtil.OnAlertOptionSelection {

    override fun onPositiveButtonSelected() {
        bill.findNavController().popBackStack()
    }

    override fun onNegativeButtonSelected() {
        //intentionally blank
    }
}
