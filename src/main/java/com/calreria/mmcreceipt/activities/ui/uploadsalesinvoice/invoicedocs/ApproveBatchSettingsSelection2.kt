/*
 * Dialog handler bound to a ReadysalesFragment. The positive button opens nav_account_setting
 * through the fragment's NavController, and the negative button does nothing. It is used after a
 * batch push whose body status is 406.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import androidx.navigation.fragment.findNavController
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class ApproveBatchSettingsSelection2(private val fragment: ReadysalesFragment) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)

    }

    override fun onNegativeButtonSelected() {

    }
}
