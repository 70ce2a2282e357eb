/*
 * Handles a Xero account alert. Confirming creates an account for the chosen organisation and
 * tenant, and declining calls the activity's Xero disconnect for the given company id.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.XeroUserTokenInfoResponse

class XeroAccountSelectionListener(
    private val activity: FreshBooksLoginActivity,
    private val businessName: String,
    private val xeroUserTokenInfoResponse: XeroUserTokenInfoResponse.TokenModel,
    private val tenantId: String,
    private val organisationsModel: XeroUserTokenInfoResponse.OrganisationsModel,
    private val companyId: Int
) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        // An empty string is passed as the country argument, while the QuickBooks path passes its
        // own country field.
        activity.createAccountFromASByFreshBooksBusinessMember(
            businessName,
            "",
            xeroUserTokenInfoResponse, tenantId, organisationsModel
        )
    }

    override fun onNegativeButtonSelected() {
        activity.xeroDisconnectApi(xeroUserTokenInfoResponse, companyId)
    }
}
