/*
 * Click listener that pushes the given receipts through
 * ReadysalesFragment.approveBatchReceiptsFreshBooks as "Push as bill" and then dismisses its
 * dialog. The dialog closes as soon as the request is enqueued, and the fragment's callbacks
 * handle the reply by removing pushed rows from the documentsAL passed in here.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.app.Dialog
import android.view.View
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.model.ReceiptModel

class FreshBooksPushClickListener(
    private val fragment: ReadysalesFragment,
    private val approveReceiptModelList: MutableList<ReceiptModel>,
    private val documentsAdapter: DocumentsSalesInvoiceAdapter,
    private val documentsAL: MutableList<ReceiptModel>,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.approveBatchReceiptsFreshBooks(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")

        dialog.dismiss()

    }
}
