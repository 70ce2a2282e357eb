/*
 * Alert callback for the ready-documents screen. Its positive button navigates the fragment to
 * account settings, and its negative button leaves the dialog's outcome unhandled.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import androidx.navigation.fragment.findNavController
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil

class ApproveBatchFreshBooksAlertB(private val fragment: ReadyDocumentsFragment) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        fragment.findNavController().navigate(R.id.nav_account_setting)
    }

    override fun onNegativeButtonSelected() {
    }
}
