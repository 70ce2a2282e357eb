/*
 * Receives the company chosen in the selection dialog together with that dialog.
 */
package com.calreria.mmcreceipt.activities.ui.company_list

import android.app.Dialog
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

interface OnDialogListener {
    fun onDialogClose(company: GetCompanyDetailsByEmailIdResponse, dialog: Dialog)
}
