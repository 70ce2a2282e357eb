/*
 * Handles the confirm tap of a business-picker dialog. It reads the picked row from the adapter,
 * stores it on the fragment and hands the matching business over, or shows an error toast when no
 * row is picked.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.app.Dialog
import android.view.View

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapter
import com.calreria.mmcreceipt.utility.ProjectUtils

class BusinessSelectClickListener(private val fragment: RecieptDetailInvoicefragment,
                                  private val businessListRVAdapter: BusinessListRVAdapter?,
                                  private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(p0: View?) {
        fragment.selectedBusinessPosition = businessListRVAdapter?.getSelectedBusinessPosition()
        // Any position above -1 counts as a pick and indexes the fragment's business list
        // directly. Otherwise the toast shows, and the dialog closes in either case.
        if (fragment.selectedBusinessPosition!! > -1) {
            val freshBooksBusinessMembersResponse = fragment.freshBooksBusinessesResponseAL!![fragment.selectedBusinessPosition!!]
            fragment.selectFreshBooksBusiness(freshBooksBusinessMembersResponse)
        } else {
            ProjectUtils.showToast(fragment.requireContext(),
                    fragment.getString(R.string.error_select_company))
        }
        dialog.dismiss()
    }
}
