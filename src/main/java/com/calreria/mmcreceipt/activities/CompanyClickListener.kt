/*
 * Confirms a company choice in a selection dialog. On click it reads the adapter's selected
 * position; if one is set, it passes that company to MainActivity.getUserDetailsByEmailId and
 * closes the dialog, and otherwise it shows a toast and leaves the dialog open.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog
import android.view.View

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.CompanyListRVAdapter
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.utility.ProjectUtils

import kotlin.jvm.internal.Ref

class CompanyClickListener(
    private val companyListRVAdapter: CompanyListRVAdapter,
    private val activity: MainActivity,
    private val companyList: Ref.ObjectRef<List<GetCompanyDetailsByEmailIdResponse>>,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // -1 means no row is selected. The list holder's element is read at click time, so a list
        // assigned after this listener was built is the one used.
        if (companyListRVAdapter.getSelectedCompanyPosition() != -1) {
            activity.getUserDetailsByEmailId(companyList.element[companyListRVAdapter.getSelectedCompanyPosition()])
            dialog.dismiss()
        } else {
            ProjectUtils.showToast(
                activity.mContext,
                activity.getString(R.string.error_select_company)
            )
        }
    }
}
