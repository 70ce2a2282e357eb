package com.calreria.mmcreceipt.activities.createsales_invoice

import android.app.Dialog

import com.calreria.mmcreceipt.model.LineItem

/**
 * Callback for the add, edit or update action on a line item, with its dialog.
 */
interface OnOptionClickListner1 {
    fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
}
