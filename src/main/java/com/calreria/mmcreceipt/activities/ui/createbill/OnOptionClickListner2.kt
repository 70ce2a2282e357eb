package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.Dialog

import com.calreria.mmcreceipt.model.LineItem

/**
 * Called with the line item and its dialog.
 */
interface OnOptionClickListner2 {
    fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
}
