/*
 * Dialog handler bound to a ReadysalesFragment. The positive button opens nav_account_setting, and
 * the negative button does nothing. It is used when the authorisation check returns a body that is
 * not true.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksAuthSettingsSelection3(private val fragment: ReadysalesFragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)

    }

    override fun onNegativeButtonSelected() {

    }
}
