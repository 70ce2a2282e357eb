/*
 * Once the dialog is confirmed, creates an account from the FreshBooks business the fragment has
 * selected.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksBusinessSelectionConfirmListener(private val fragment: AccountSettingFragment): DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        // The list and position are read when the button is pressed, not when the listener is
        // built; a null list passes null through.
        fragment.createAccountFromASByFreshBooksBusinessMember(
            fragment.freshBooksBusinessesResponseAL?.get(
                fragment.selectedBusinessPosition
            )

        )

    }

    override fun onNegativeButtonSelected() {

    }
}
