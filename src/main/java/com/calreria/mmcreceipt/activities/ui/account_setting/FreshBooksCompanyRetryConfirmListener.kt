/*
 * Holds a business and, on confirmation, sends it again to the fragment's account creation from a
 * FreshBooks business member; declining does nothing.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksCompanyRetryConfirmListener(private val fragment: AccountSettingFragment, private val business: Any?):
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.createAccountFromASByFreshBooksBusinessMember(business)

    }

    override fun onNegativeButtonSelected() {

    }
}
