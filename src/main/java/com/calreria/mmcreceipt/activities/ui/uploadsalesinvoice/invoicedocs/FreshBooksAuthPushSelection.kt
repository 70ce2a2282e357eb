/*
 * Handles both answers of an alert: confirming calls updateReceiptDetails(true, pushType) on the
 * fragment, while declining makes no call.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import com.calreria.mmcreceipt.dialogs.DialogUtil

class FreshBooksAuthPushSelection constructor(val fragment: RecieptDetailInvoicefragment,val pushType: String) : DialogUtil.OnAlertOptionSelection {
    override fun onPositiveButtonSelected() {
       fragment.updateReceiptDetails(true,pushType)
    }

    override fun onNegativeButtonSelected() {

    }
}
