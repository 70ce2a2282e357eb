/*
 * Callbacks for deleting a line item, or updating it along with a dialog.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Dialog
import com.calreria.mmcreceipt.model.LineItem

interface LineItemAEDListener{
    fun  onLineItemDelete(lineItem: LineItem)
    fun  onLineItemUpdate(lineItem: LineItem,dialog : Dialog)
}
