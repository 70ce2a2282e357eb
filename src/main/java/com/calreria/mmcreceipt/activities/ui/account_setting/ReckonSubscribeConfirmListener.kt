/*
 * Confirming calls connectDisconnectWithRECKON on the fragment, the same call the unsubscribe
 * listener makes; declining leaves the connection unchanged.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.dialogs.DialogUtil

class ReckonSubscribeConfirmListener(
    private val fragment: AccountSettingFragment
) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.connectDisconnectWithRECKON()
    }

    override fun onNegativeButtonSelected() {

    }
}
