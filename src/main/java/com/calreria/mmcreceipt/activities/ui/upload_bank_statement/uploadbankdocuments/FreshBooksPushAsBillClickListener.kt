/*
 * Handles a tap on the bill option of the FreshBooks push dialog by passing the captured rows,
 * adapter and list to approveBatchReceiptsFreshBooks as "Push as bill".
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.app.Dialog
import android.view.View
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.model.ReceiptModel

class FreshBooksPushAsBillClickListener(
    private val fragment: UploadBankReadyFragment,
    private val approveReceiptModelList: List<ReceiptModel>,
    private val documentsAdapter: DocumentsBankStatementAdapter,
    private val documentsAL: MutableList<ReceiptModel>,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.approveBatchReceiptsFreshBooks(
            approveReceiptModelList,
            documentsAdapter,
            documentsAL,
            "Push as bill"
        )
        // The dialog closes as soon as the request is queued; the fragment reports the outcome.
        dialog.dismiss()
    }
}
