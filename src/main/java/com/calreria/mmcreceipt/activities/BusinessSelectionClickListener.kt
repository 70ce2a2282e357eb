/*
 * Handles the select button under the business list. If the adapter marks a row as selected, it
 * asks the activity to look up the company for that membership, passing along the token response,
 * the user-detail response and the dialog; otherwise a toast asks the user to choose.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog
import android.view.View

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListMembersRVAdapter
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse
import com.calreria.mmcreceipt.utility.ProjectUtils

import kotlin.jvm.internal.Ref

/**
 * Click action for the select button
 * */

class BusinessSelectionClickListener(
    private val businessMembersAdapter: BusinessListMembersRVAdapter,
    private val activity: FreshBooksLoginActivity,
    private val business_membershipsList: Ref.ObjectRef<List<FreshBooksUserDetailResponse.Response.BusinessMembership>>,
    private val freshBooksTokenResponse: FreshBooksTokenResponse,
    private val freshBooksUserDetailResponse: FreshBooksUserDetailResponse,
    private val dialog: Dialog

) : View.OnClickListener {

    override fun onClick(v: View?) {
        // -1 means no row is selected. Any other value indexes the list held in the Ref, read at
        // click time, so the adapter's positions must follow that list's order.
        if (businessMembersAdapter.getSelectedBusinessPosition() != -1)
            activity.getFreshBooksMMCCompanyByBusinessId(
                business_membershipsList.element[businessMembersAdapter.getSelectedBusinessPosition()],
                freshBooksTokenResponse,
                freshBooksUserDetailResponse,
                dialog



            )
        else
            ProjectUtils.showToast(
                activity.mContext,
                activity.getString(R.string.error_select_company),
            )
    }

}
