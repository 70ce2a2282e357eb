/*
 * Callback contract that passes back a nullable receipt and an Int position.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import com.calreria.mmcreceipt.model.ReceiptModel

interface OnMarkAsBillableOptionClickListner {
    fun onBackListener(receipt: ReceiptModel?, position: Int)
}
