/*
 * Holds one business chosen elsewhere and, once the dialog is confirmed, asks the fragment to
 * create an account from it.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksCompanyConfirmListener(private val fragment: AccountSettingFragment, private val business: Any?):
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.createAccountFromASByFreshBooksBusinessMember(business)

    }

    override fun onNegativeButtonSelected() {

    }
}
