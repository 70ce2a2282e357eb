/*
 * Turns a tap on the confirm view of the business-selection dialog into a company lookup for the
 * chosen FreshBooks business membership. The adapter keeps the selection as a position into
 * businessMembershipsList, with -1 meaning nothing is picked. The listener reads that position and
 * hands the membership, the tokens, the user details and the open dialog to the activity.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog
import android.view.View
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListMembersRVAdapter
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse
import com.calreria.mmcreceipt.utility.ProjectUtils

class BusinessMembershipClickListener(
    private val businessMembersAdapter: BusinessListMembersRVAdapter,
    private val activity: FreshBooksLoginActivity,
    private val businessMembershipsList: List<FreshBooksUserDetailResponse.Response.BusinessMembership>,
    private val freshBooksTokenResponse: FreshBooksTokenResponse,
    private val freshBooksUserDetailResponse: FreshBooksUserDetailResponse,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A value of -1 means no row is selected. Any other value is read again below and used as
        // an index into businessMembershipsList.
        if (businessMembersAdapter.getSelectedBusinessPosition() != -1) {
            activity.getFreshBooksMMCCompanyByBusinessId(
                businessMembershipsList[businessMembersAdapter.getSelectedBusinessPosition()],
                freshBooksTokenResponse,
                freshBooksUserDetailResponse,
                dialog
            )
        } else {
            // With no selection, only an error toast is shown and nothing is passed to the
            // activity.
            ProjectUtils.showToast(activity.mContext, activity.getString(R.string.error_select_company))
        }
    }
}
