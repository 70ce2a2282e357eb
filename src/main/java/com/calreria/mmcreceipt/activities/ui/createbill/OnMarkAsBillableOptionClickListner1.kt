package com.calreria.mmcreceipt.activities.ui.createbill

/**
 * Callback that hands back the saved client id together with its list position.
 */
interface OnMarkAsBillableOptionClickListner1 {
    fun onBackListener(clientId: String, position: Int)
}
