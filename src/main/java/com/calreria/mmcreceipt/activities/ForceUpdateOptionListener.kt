/*
 * Handles the update prompt built from the app config: the positive button sends the config's
 * isForceUpdate value to MainActivity.marketIntent, and the negative button does nothing.
 */
package com.calreria.mmcreceipt.activities

import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.AppConfigResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse

class ForceUpdateOptionListener(
    private val appConfigResponse: FreshBooksGenricResponse<AppConfigResponse>,
    private val activity: MainActivity
) :
    DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
        // If data or isForceUpdate is null, the let block is skipped and marketIntent is not
        // called.
        appConfigResponse.data?.isForceUpdate?.let { activity.marketIntent(it) }
    }

    override fun onNegativeButtonSelected() {
        //Not Required
    }
}
