/*
 * Holds the Reckon book the user picked and, once the dialog is confirmed, passes it to the
 * fragment's getReckonChangeBooks.
 */
package com.calreria.mmcreceipt.activities.ui.account_setting

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReckonBooksResponse

class ReckonChangeBookConfirmListener(
    private val fragment: AccountSettingFragment,
    private val business: ReckonBooksResponse
) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.getReckonChangeBooks(business)
    }

    override fun onNegativeButtonSelected() {

    }
}
