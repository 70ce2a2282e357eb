/*
 * Mirrors the subscribe listener: both call connectDisconnectWithRECKON, so the fragment itself
 * must decide which way the connection goes.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.dialogs.DialogUtil

class ReckonUnsubscribeConfirmListener(
    private val fragment: AccountSettingFragment
) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.connectDisconnectWithRECKON()

    }

    override fun onNegativeButtonSelected() {

    }
}
