package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener2
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.photoview.ToolbarActionModeCallback4
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {

    companion object {
        /**
         * These live in the companion, so every instance of this fragment shares one value.
         */
        var sortByType: String? = null
        var sortBy: String? = null
    }

    private var documentsAL: MutableList<ReceiptModel> = ArrayList()

    private fun onListItemSelect(
        position: Int,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        documentsAdapter.toggleSelection(position)//Toggle the selection
        // For example, toggling the only selected row off gives a count of 0, which finishes the
        // mode below.
        val hasCheckedItems = documentsAdapter.selectedCount > 0//Check if any items are selected
        // The mode starts only once, on the first selection; later toggles reuse it and only
        // update the label.
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                ToolbarActionModeCallback4(
                    requireContext(), this, 1,
                    documentsAdapter, documentsAL as ArrayList<ReceiptModel>?
                )
            )
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode?.finish()
        }
        // For example, 3 selected rows give "3 " followed by the item_selected string.
        if (mActionMode != null)
            (mActionMode!!.customView.findViewById<View>(R.id.item_select_item_text) as TextView).text =
                "" + documentsAdapter.selectedCount + " " + getString(R.string.item_selected)
    }

    /**
     * finish() does not clear mActionMode here, so this reset is what lets the next selection
     * start a fresh action mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }

    private var mActionMode: ActionMode? = null
    fun selectUnselectAllRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Acts as a toggle: if every row is selected, all are cleared, otherwise all are selected.
        // An empty list gives 0 == 0 and takes the clear branch. Both branches expect the action
        // mode to be active.
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            (mActionMode!!.customView.findViewById<View>(R.id.item_select_item_text) as TextView).setText(
                R.string.no_item_select
            )
            // invalidate() asks the action mode to rebuild its menu for the new selection state.
            if (mActionMode != null) mActionMode!!.invalidate()
        } else {
            documentsAdapter.selectAllViews()
            (mActionMode!!.customView.findViewById<View>(R.id.item_select_item_text) as TextView).text =
                "" + documentsAdapter.selectedCount + " " + getString(
                    R.string.item_selected
                )
            if (mActionMode != null) mActionMode!!.invalidate()
        }
    }

    /* Delete Selected Rows */
    fun deleteRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        val selected = documentsAdapter.selectedIds
        val deleteReceiptModelList = ArrayList<ReceiptModel>()
        deleteReceiptModelList.clear()
        // keyAt gives a position in documentsAL, and only entries whose value is true are taken,
        // so a deselected entry kept as false is skipped. The list is built from the highest index
        // down, and removal later uses removeAll, so the order does not change which rows go.
        for (i in selected!!.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if (deleteReceiptModelList.size > 0) {
            deleteSingleOrMultipleSelectReceipt(
                deleteReceiptModelList,
                documentsAdapter,
                documentsAL
            )
        }
        // This runs as soon as the request is queued, not when it completes. The receipts were
        // already copied into deleteReceiptModelList, so closing the mode does not change what is
        // sent.
        mActionMode?.finish()
    }

    private fun deleteSingleOrMultipleSelectReceipt(
        deleteReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            // This only catches exceptions thrown while building or queuing the call. Errors
            // inside the callbacks happen later, outside this block.
            try {
                val call: Call<BaseResponse?> =
                    ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + "${response.body()}"
                        )
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val getResponseSuccessModel:BaseResponse? = response.body()
                            if (getResponseSuccessModel != null && getResponseSuccessModel.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel.message
                                )
                                // The list and adapter change only when the HTTP code is 200 and
                                // success is true. On any other code nothing is shown and the rows
                                // stay.
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                // parentFragment must be an UploadBankStatementFragment, so the
                                // cast holds; the call refreshes its unread and ready counts after
                                // the rows are removed.
                                if (parentFragment != null) {
                                    (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel?.message
                                )
                            }
                        }
                    }

                    // On a transport failure the list is left as it was and only a generic error
                    // dialog is shown.
                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /* Archive Selected Rows */
    fun archiveUnArchiveRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        val selected = documentsAdapter.selectedIds
        val archieveReceiptModelList = ArrayList<ReceiptModel>()
        archieveReceiptModelList.clear()
        // Same selection rule as deleteRows: only true entries are taken, and keyAt is a position
        // in documentsAL.
        for (i in selected!!.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                archieveReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if (archieveReceiptModelList.size > 0) {
            archiveSingleOrMultipleReceipt(
                archieveReceiptModelList,
                documentsAdapter,
                documentsAL
            )
        }
        // As with delete, the mode closes before the response arrives, and the request already
        // holds its own list of receipts.
        mActionMode?.finish()
    }

    private fun archiveSingleOrMultipleReceipt(
        archieveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<BaseResponse?> =
                    ApiConnection.archivedOrUnarchivedReceipt(true, archieveReceiptModelList)
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt archiveSingleOrMultipleReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + "${response.body()}"
                        )
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val getResponseSuccessModel:BaseResponse? = response.body()
                            if (getResponseSuccessModel != null && getResponseSuccessModel.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel.message
                                )
                                documentsAL.removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (parentFragment != null) {
                                    (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt archiveSingleOrMultipleReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }
    /* Archive Selected Rows End*/

    /* Approve Selected Rows*/
    fun approveRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        val selected = documentsAdapter.selectedIds
        val approveReceiptModelList = ArrayList<ReceiptModel>()
        approveReceiptModelList.clear()
        for (position in selected!!.size() - 1 downTo 0) {
            if (selected.valueAt(position)) {
                approveReceiptModelList.add(documentsAL[selected.keyAt(position)])
            }
        }
        // The integration value comes from preferences. QuickBook and ZarMoney ask first through a
        // dialog, Xero pushes at once, FreshBooks goes through its auth check first, and any other
        // or missing value shows the validation error without pushing.
        if (approveReceiptModelList.size > 0) {
            // Push the selected receipts to the accounting software the user is integrated with
            when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                "QuickBook" -> {
                    getMMCQBOCategories()
                    val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val pushAsBillText = dialog.findViewById<View>(2131362538) as TextView
                    (dialog.findViewById<View>(2131362522) as TextView).text =
                        getString(R.string.qbo_push_type_message)
                    // Back cancels the dialog, but a touch outside does not. Cancelling only
                    // dismisses it, so nothing is pushed unless the text is tapped.
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }
                    pushAsBillText.setOnClickListener {
                        approveBatchReceiptsQBO(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                        dialog.dismiss()
                    }
                }
                "Xero" -> {
                    getMMCXeroCategories()
                    approveBatchReceiptsXero(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                }
                "FreshBooks" -> {
                    getfreshBooksAuthCheckStatus(approveReceiptModelList, documentsAdapter, documentsAL)
                }
                "ZarMoney" -> {
                    getMMCZarMoneyCategories()
                    val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val pushAsBillText = dialog.findViewById<View>(2131362538) as TextView
                    (dialog.findViewById<View>(2131362522) as TextView).text =
                        getString(R.string.zarmoney_push_type_message)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }
                    pushAsBillText.setOnClickListener {
                        approveBatchReceiptsZarmoney(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                        dialog.dismiss()
                    }
                }
                else -> {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        requireContext().getString(R.string.accounting_validation_error_message)
                    )
                }
            }
        }
        // The action mode closes while a dialog may still be open. The selection was already
        // copied into approveReceiptModelList, so a later tap pushes the receipts chosen at this
        // point.
        mActionMode?.finish()
    }
    /* Approve Selected Rows End*/
}
