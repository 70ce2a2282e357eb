/*
 * Confirms a company choice from CompanyListRVAdapter and asks the activity to update the identity
 * token for that company. It reuses the FreshBooks token response held since construction.
 */
package com.calreria.mmcreceipt.activities

import android.view.View
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.CompanyListRVAdapter
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.utility.ProjectUtils

class CompanySelectClickListener(
    private val businessMembersAdapter: CompanyListRVAdapter,
    private val activity: FreshBooksLoginActivity,
    private val freshBooksTokenResponse: FreshBooksTokenResponse,
    private val companyList: List<GetCompanyDetailsByEmailIdResponse>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A position of -1 means no company is selected, so a toast asks the user to choose one
        // instead of indexing companyList.
        if (businessMembersAdapter.getSelectedCompanyPosition() != -1) {
            activity.updateIdentityToken(
                freshBooksTokenResponse, companyList[businessMembersAdapter.getSelectedCompanyPosition()]
            )
        } else {
            ProjectUtils.showToast(activity.mContext, activity.getString(R.string.error_select_company))
        }
    }
}
