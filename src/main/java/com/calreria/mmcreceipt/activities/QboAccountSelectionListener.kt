/*
 * Handles the two buttons of an alert about a QuickBooks Online account. It holds the business
 * name, the country, the token, the realm and the business id that the activity needs to create
 * the account.
 */
package com.calreria.mmcreceipt.activities

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.QBOTokenResponse

class QboAccountSelectionListener(
    private val activity: FreshBooksLoginActivity,
    private val businessName: String,
    private val country: String,
    private val qboTokenResponse: QBOTokenResponse,
    private val realmId: String,
    private val businessId: Int
) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        activity.createAccountFromASByFreshBooksBusinessMember(
            businessName,
            country,
            qboTokenResponse,
            realmId,
            businessId
        )
    }

    /**
     * Declining still finishes the activity with RESULT_OK and isAuthorized set to true, so the
     * caller gets an authorized result even though no account is created.
     */
    override fun onNegativeButtonSelected() {
        val intent = Intent()
        intent.putExtra("isAuthorized", true)
        activity.setResult(RESULT_OK, intent)
        activity.finish()
    }
}
