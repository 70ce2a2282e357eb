/*
 * Answers a confirmation dialog for the sales invoice fragment: the positive button pops its
 * navigation back stack, and the negative button does nothing.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import androidx.navigation.fragment.findNavController

import com.calreria.mmcreceipt.dialogs.DialogUtil

class PopBackOnConfirmListener(private val fragment: CreateSalesInvoiceFragment) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().popBackStack()
    }

    override fun onNegativeButtonSelected() {

    }
}
