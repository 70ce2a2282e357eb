package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.SparseBooleanArray
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.photoview.ToolbarActionModeCallback3
import retrofit2.Call
import retrofit2.Response

/**
 * Fragment showing receipt documents with a multiselect action mode; the selected rows can be
 * deleted, archived or approved (pushed to the configured accounting integration) through server
 * calls.
 */
class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {

    /**
     * Shared by every instance of this fragment, so a sort choice outlives any single fragment.
     */
    companion object {
        var sortByType: String? = null
        var sortBy: String? = null
    }

    /* *
    * Action mode for multiselect list item - delete, approve, archive(unarchive)
    * */
    private var mActionMode: ActionMode? = null
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()

    /**
     * Toggles one row, then keeps the action mode in step with the selection: it starts on the
     * first selected row and finishes when the count drops to zero. With 3 rows selected the title
     * reads "3 " followed by the item_selected text.
     */
    private fun onListItemSelect(
        position: Int,
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems = documentsAdapter.getSelectedCount() > 0

        // The check on mActionMode relies on setNullToActionMode clearing the field, because
        // finishing does not reset it here.
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                ToolbarActionModeCallback3(
                    requireContext(),
                    this,
                    1, documentsAdapter, documentsAL as ArrayList<ReceiptModel>
                )
            )
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode?.finish()
        }

        if (mActionMode != null) {
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                documentsAdapter.getSelectedCount()
                    .toString() + " " + getString(R.string.item_selected)
        }
    }

    /**
     * Clears the field so that the next selection starts a new action mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    fun selectUnselectAllRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ): Unit {
        // Works as a toggle: when every row is selected it clears them all, otherwise it selects
        // all. It needs an active action mode, because of the !! below.
        if (documentsAdapter.getSelectedCount() == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .setText(R.string.no_item_select)
        } else {
            documentsAdapter.selectAllViews()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                documentsAdapter.getSelectedCount().toString() + " " +
                        getString(R.string.item_selected)
        }
        mActionMode?.invalidate()
    }

    fun deleteRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ): Unit {
        run {
            val selected: SparseBooleanArray = documentsAdapter.getSelectedIds()!! //Get selected ids
            val deleteReceiptModelList: MutableList<ReceiptModel> = ArrayList()
            deleteReceiptModelList.clear()
            //Loop all selected ids
            for (i in selected.size() - 1 downTo 0) {
                // A key can be present with the value false once its row is unselected, so only
                // true entries count.
                if (selected.valueAt(i)) { //If current id is selected add the item via key
                    deleteReceiptModelList.add(documentsAL[selected.keyAt(i)])
                }
            }

            // With nothing selected no request is sent, but the action mode is still finished.
            if (deleteReceiptModelList.size > 0) {
                deleteSingleOrMultipleSelectReceipt(
                    deleteReceiptModelList, documentsAdapter, documentsAL
                )
            }

            // Runs right after the request is queued, without waiting for the server's answer.
            mActionMode?.finish()
        }
    }

    private fun deleteSingleOrMultipleSelectReceipt(
        deleteReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        // When offline no request is made and the list is left unchanged.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val loggedInCall =
                    ApiConnection.deleteSingleOrMultipleReceipt(
                        deleteReceiptModelList
                    )
                // Shown after the call is built and hidden again in both onResponse and onFailure.
                showHideDialogChild(true)
                loggedInCall.enqueue(object : retrofit2.Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                            response.body()
                        ) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        // For any code other than 200 the progress is hidden and nothing else
                        // happens.
                        if (response.code() == 200) {
                            val deleteReceiptDetailsResponse = response.body()
                            // A null body or success != true shows the server message, which may
                            // itself be null, and keeps the rows.
                            if (deleteReceiptDetailsResponse?.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    deleteReceiptDetailsResponse.message
                                )
                                // Rows leave the local list only after the server reports success,
                                // so on failure they stay visible.
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                // The parent must be an UploadSalesInvoiceFragment, or the cast
                                // throws. This call refreshes the unread/ready counts after rows
                                // are removed.
                                if (parentFragment != null) {
                                    (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    deleteReceiptDetailsResponse?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(
                                R.string.something_went_wrong_message
                            )
                        )
                    }
                })
            } catch (e: Exception) {
                // Errors while building or queuing the call are only printed, and the list is left
                // as it was.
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

    fun archiveUnArchiveRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>
    ): Unit {
        run {
            val selected: SparseBooleanArray = documentsAdapter.getSelectedIds()!! //Get selected ids
            val archieveReceiptModelList: MutableList<ReceiptModel> = ArrayList()
            archieveReceiptModelList.clear()
            //Loop all selected ids
            for (i in selected.size() - 1 downTo 0) {
                if (selected.valueAt(i)) { //If current id is selected add the item via key
                    archieveReceiptModelList.add(documentsAL[selected.keyAt(i)])
                }
            }
            if (archieveReceiptModelList.size > 0) {
                archiveSingleOrMultipleReceipt(
                    archieveReceiptModelList, documentsAdapter, documentsAL
                )
            }
            mActionMode?.finish()
        }
    }

    private fun archiveSingleOrMultipleReceipt(
        archieveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // This path always passes true, and the same selected models are sent.
                val loggedInCall =
                    ApiConnection.archivedOrUnarchivedReceipt(
                        true, archieveReceiptModelList
                    )
                showHideDialogChild(true)
                loggedInCall.enqueue(object : retrofit2.Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt archiveSingleOrMultipleReceipt success " + Gson().toJson(
                            response.body()
                        ) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val archivedOrUnarchievedReceiptDetailsResponse = response.body()
                            if (archivedOrUnarchievedReceiptDetailsResponse?.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    archivedOrUnarchievedReceiptDetailsResponse.message
                                )
                                // On success archived rows leave this list, the same as deleted
                                // rows.
                                documentsAL.removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (parentFragment != null) {
                                    (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    archivedOrUnarchievedReceiptDetailsResponse?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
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

    fun approveRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        val selected: SparseBooleanArray =
            documentsAdapter.getSelectedIds()!! //Get selected ids
        val approveReceiptModelList: ArrayList<ReceiptModel> = ArrayList()
        approveReceiptModelList.clear()
        //Loop all selected ids
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) { //If current id is selected add the item via key
                approveReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }

        // With an empty selection no integration is contacted, but the action mode is still
        // finished below.
        if (approveReceiptModelList.size != 0) {
            // The saved integration name picks the push path. A missing or unknown value shows the
            // validation error with an empty title.
            when (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )) {
                "Reckon" -> {
                    getMMCReckonCategories()
                    approveBatchReceiptsReckon(
                        approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill"
                    )
                }
                "ZarMoney" -> {
                    getMMCZarMoneyCategories()
                    val dialog = Dialog(
                        requireContext(),
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                    )
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val btnYes = dialog.findViewById<TextView>(R.id.tv_deductZarMoney)
                    btnYes.visibility = View.GONE
                    val messageTV = dialog.findViewById<TextView>(R.id.tv_dialog_text)
                    messageTV.text = getString(R.string.zarmoney_push_type_message)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setOnCancelListener { dialog.dismiss() }

                    btnYes.setOnClickListener(View.OnClickListener {
                        approveBatchReceiptsZarmoney(
                            approveReceiptModelList,
                            documentsAdapter,
                            documentsAL,
                            "Push as bill"
                        )
                        dialog.dismiss()
                    })
                }
                "QuickBook" -> {
                    // For QuickBooks the push happens only when the confirm button is tapped. Back
                    // or cancel closes the dialog without pushing, and touching outside does not
                    // close it.
                    getMMCQBOCategories()
                    val dialog = Dialog(
                        requireContext(),
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                    )
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val btnYes = dialog.findViewById<TextView>(R.id.tv_deductZarMoney)
                    btnYes.visibility = View.VISIBLE
                    val messageTV = dialog.findViewById<TextView>(R.id.tv_dialog_text)
                    messageTV.text = getString(R.string.qbo_push_type_message)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }

                    btnYes.setOnClickListener(View.OnClickListener {
                        approveBatchReceiptsQBO(
                            approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill"
                        )
                        dialog.dismiss()
                    })
                }
                "Xero" -> {
                    getMMCXeroCategories()
                    approveBatchReceiptsXero(
                        approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill"
                    )
                }
                "FreshBooks" -> {
                    // FreshBooks goes through an auth status check first, and the selected rows
                    // are passed along with it.
                    getfreshBooksAuthCheckStatus(
                        approveReceiptModelList, documentsAdapter, documentsAL
                    )
                }
                else ->
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        requireContext().getString(R.string.accounting_validation_error_message)
                    )
            }
        }

        // Finishing here does not wait for the dialog choice or for any push result.
        mActionMode?.finish()
    }

}
