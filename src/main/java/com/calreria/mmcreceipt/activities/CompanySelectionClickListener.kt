/*
 * Handles the select button under the company list. When the adapter reports a selected row, the
 * matching company and the token response go to the activity's user-detail lookup; with no
 * selection, a toast asks for a company.
 */
package com.calreria.mmcreceipt.activities

import android.view.View

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.CompanyListRVAdapter
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.utility.ProjectUtils

import kotlin.jvm.internal.Ref

/**
 * Click action for the select button
 * */

class CompanySelectionClickListener(
    private val businessMembersAdapter: CompanyListRVAdapter,
    private val activity: FreshBooksLoginActivity,
    private val freshBooksTokenResponse: FreshBooksTokenResponse,
    private val companyList: Ref.ObjectRef<List<GetCompanyDetailsByEmailIdResponse>>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The list is read through the Ref on each click, so position 2 picks element 2 of
        // whatever list the Ref holds then.
        if (businessMembersAdapter.getSelectedCompanyPosition() != -1)
            activity.getUserDetailsByEmailIdCompanyId(
                freshBooksTokenResponse,
                companyList.element[businessMembersAdapter.getSelectedCompanyPosition()]
            )
        else
            ProjectUtils.showToast(
                activity.mContext,
                activity.getString(R.string.error_select_company),
            )
    }

}
