/*
 * Same two line item callbacks, delete and dialog-based update, as LineItemAEDListener.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Dialog
import com.calreria.mmcreceipt.model.LineItem

interface LineItemAEDListener1{
    fun  onLineItemDelete(lineItem: LineItem)
    fun  onLineItemUpdate(lineItem: LineItem,dialog : Dialog)
}
