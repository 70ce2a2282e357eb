/*
 * Confirms the business chosen in a list dialog and closes that dialog. It reads the adapter's
 * selected position into the fragment, then either passes the matching entry from the fragment's
 * business list to selectFreshBooksBusiness or shows an error toast.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.app.Dialog
import android.view.View

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapter
import com.calreria.mmcreceipt.utility.ProjectUtils

class FreshBooksBusinessMembersSelectClickListener (val fragment: ReceiptDetailFragment,
                                                    val businessListRVAdapter: BusinessListRVAdapter?,
                                                    val dialog: Dialog): View.OnClickListener{
    override fun onClick(v: View?) {
        fragment.selectedBusinessPosition = businessListRVAdapter?.getSelectedBusinessPosition()
        // Any negative position counts as no selection. For example, -1 leads to the toast, while
        // 2 selects the third business in the fragment's list.
        if(fragment.selectedBusinessPosition!!>-1){
            val freshBooksBusinessMembersResponse = fragment.freshBooksBusinessesResponseAL[fragment.selectedBusinessPosition!!]
            fragment.selectFreshBooksBusiness(freshBooksBusinessMembersResponse)
        }else{
            ProjectUtils.showToast(
                fragment.requireContext(),
                fragment.getString(R.string.error_select_company)
            )
        }
        // This runs in both branches, so the dialog closes even after the error toast.
        dialog.dismiss()
    }
}
