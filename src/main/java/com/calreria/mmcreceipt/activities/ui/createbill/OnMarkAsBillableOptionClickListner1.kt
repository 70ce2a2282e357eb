package com.calreria.mmcreceipt.activities.ui.createbill

/**
 * Callback that hands back a receipt string together with its list position.
 */
interface OnMarkAsBillableOptionClickListner1 {
    fun onBackListener(receipt: String, position: Int)
}
