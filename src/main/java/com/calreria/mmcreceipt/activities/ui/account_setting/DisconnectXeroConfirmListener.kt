/*
 * Turns the positive answer of a confirmation dialog into a Xero disconnect on the fragment that
 * built it.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.dialogs.DialogUtil

class DisconnectXeroConfirmListener(private val fragment: AccountSettingFragment): DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.disconnectWithXero()
    }

    /**
     * Declining leaves the Xero connection as it is.
     */
    override fun onNegativeButtonSelected() {
    }
}
