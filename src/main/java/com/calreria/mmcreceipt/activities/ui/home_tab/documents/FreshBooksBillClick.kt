/*
 * Click handler for the bill option. It passes the receipts, adapter and backing list to the
 * fragment's approveBatchReceiptsFreshBooks with the "Push as bill" label, then closes the dialog.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.app.Dialog
import android.view.View
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.model.ReceiptModel

class FreshBooksBillClick(
    val fragment: ReadyDocumentsFragment,
    val approveReceiptModelList: List<ReceiptModel>,
    val documentsAdapter: DocumentsRVAdapter,
    val documentsAL: MutableList<ReceiptModel>,
    val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The receipt list was fixed at construction, so later changes to which list is chosen are
        // not seen here.
        fragment.approveBatchReceiptsFreshBooks(
            approveReceiptModelList,
            documentsAdapter,
            documentsAL,
            "Push as bill"
        )
        dialog.dismiss()
    }
}
