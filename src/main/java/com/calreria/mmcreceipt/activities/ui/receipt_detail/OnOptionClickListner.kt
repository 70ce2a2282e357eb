package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.app.Dialog
import com.calreria.mmcreceipt.model.LineItem

/**
 * Callback for adding, editing or updating a line item.
 */
interface OnOptionClickListner {
    fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
}
