/*
 * Click handler for a dialog option that hands the pending receipts, adapter and backing list to
 * the fragment's approveBatchReceiptsQBO with the "Push as expense" label, then dismisses the
 * dialog.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.app.Dialog
import android.view.View
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.model.ReceiptModel
import kotlin.jvm.internal.Ref

class ApproveRowsQboExpenseClick(
    val fragment: ReadyDocumentsFragment,
    val approveReceiptModelList: Ref.ObjectRef<List<ReceiptModel>>,
    val documentsAdapter: DocumentsRVAdapter,
    val documentsAL: MutableList<ReceiptModel>,
    val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Reads the ref's element at click time rather than at construction, so the list assigned
        // to the ref last is the one sent.
        fragment.approveBatchReceiptsQBO(
            approveReceiptModelList.element,
            documentsAdapter,
            documentsAL,
            "Push as expense"
        )
        dialog.dismiss()
    }
}
