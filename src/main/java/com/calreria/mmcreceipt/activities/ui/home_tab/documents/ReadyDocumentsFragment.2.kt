package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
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
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.ToolbarActionModeCallback2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Handles the selection of document rows, deleting and archiving them, and approving them
// for the configured accounting integration.
class ReadyDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {

    private var mActionMode: ActionMode? = null
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()

    private fun onListItemSelect(position: Int, documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems = documentsAdapter.selectedCount > 0
        if (hasCheckedItems && mActionMode == null) {
            // The list must really be an ArrayList, because this cast throws otherwise. The action
            // mode is started only on the first selected row, while mActionMode is still null.
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(ToolbarActionModeCallback2(requireContext(), this@ReadyDocumentsFragment, 1, documentsAdapter, documentsAL as ArrayList<ReceiptModel>))
        } else if (!hasCheckedItems) {
            // When the last row is unselected the mode ends. mActionMode is not cleared here, so
            // setNullToActionMode has to run before a later selection can start a new mode.
            mActionMode?.finish()
        }
        mActionMode?.let { it.customView.findViewById<TextView>(R.id.item_select_item_text).text = documentsAdapter.selectedCount.toString() + " " + getString(R.string.item_selected) }
    }

    /**
     * This is the only place mActionMode is reset. Until it runs, onListItemSelect will not start
     * another action mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }

    /**
     * Tapping this again toggles: if every row is already selected it clears the selection,
     * otherwise it selects all rows.
     */
    fun selectUnselectAllRows(documentsAdapter: DocumentsRVAdapter, documentsAL: List<ReceiptModel>) {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            // The !! needs an active action mode, so this must only be called from within one.
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).setText(R.string.no_item_select)
            mActionMode?.invalidate()
        } else {
            documentsAdapter.selectAllViews()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text = documentsAdapter.selectedCount.toString() + " " + getString(R.string.item_selected)
            mActionMode?.invalidate()
        }
    }

    fun deleteRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selected = documentsAdapter.selectedIds
        val deleteReceiptModelList = ArrayList<ReceiptModel>()
        deleteReceiptModelList.clear()
        // Keys of selectedIds are row positions in documentsAL. Only entries whose value is true
        // count. The list is built from the highest key down, but nothing is removed here, so the
        // indexes stay valid while reading.
        for (i in selected.size() - 1 downTo 0) {
            val key = selected.keyAt(i)
            if (selected.valueAt(i))
                run { deleteReceiptModelList.add(documentsAL[key]) }
        }
        // With no true entries, no request is sent, but the action mode still ends below.
        if (deleteReceiptModelList.size > 0) {
            deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList, documentsAdapter, documentsAL)
        }
        // The mode ends right after the request is queued, before any reply arrives. The reply
        // works on the captured item list, not on the selection.
        mActionMode?.finish()
    }

    private fun deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        // The offline check comes before any dialog or request, so offline only shows the
        // no-network message.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<BaseResponse> = ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                // The progress dialog is shown here and hidden in both onResponse and onFailure,
                // so every path closes it.
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println(
                            "MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        );
                        showHideDialogChild(false)
                        // A reply with any code other than 200 only hides the progress dialog and
                        // shows nothing to the user.
                        if (response.code() == 200) {
                            val responseModel: BaseResponse? = response.body();
                            // A null body or a null success flag counts as failure.
                            if (responseModel?.success ?: false) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                                // Rows leave the local list only after the server confirms. They
                                // are removed by ReceiptModel equality, not by position, so the
                                // descending collection order does not matter.
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()

                                // The parent fragment is expected to be a HomeFragment. It is
                                // asked to refresh its unread and ready counts after the list
                                // shrinks.
                                if (parentFragment != null) (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message);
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
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title),getString(R.string.msg_net_not_found_message))
        }
    }

    fun archiveUnArchiveRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selected = documentsAdapter.selectedIds
        val archieveReceiptModelList = ArrayList<ReceiptModel>()
        archieveReceiptModelList.clear()
        for (i in selected.size() - 1 downTo 0) {
            val key = selected.keyAt(i)
            if (selected.valueAt(i))
                run { archieveReceiptModelList.add(documentsAL[key]) }
        }
        if (archieveReceiptModelList.size > 0) {
            archiveSingleOrMultipleReceipt(archieveReceiptModelList, documentsAdapter, documentsAL)
        }
        mActionMode?.finish()
    }

    private fun archiveSingleOrMultipleReceipt(archieveReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The first argument is always true on this path.
                val call: Call<BaseResponse> = ApiConnection.archivedOrUnarchivedReceipt(true, archieveReceiptModelList)
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println(
                            "MMC Receipt archiveSingleOrMultipleReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        );
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val responseModel: BaseResponse? = response.body();
                            if (responseModel?.success ?: false) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                                // As with delete, the local list changes only on a confirmed
                                // success.
                                documentsAL.removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (parentFragment != null) (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt archiveSingleOrMultipleReceipt error " + t.message);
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
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title),getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * The push target depends on the integration name stored under "prefKeyIntegrationWith". It
     * must match one of the strings below exactly, and a missing or unknown value shows the
     * validation error.
     */
    fun approveRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selected = documentsAdapter.selectedIds
        val approveReceiptModelList = ArrayList<ReceiptModel>()
        approveReceiptModelList.clear()
        for (i in selected.size() - 1 downTo 0) {
            val key = selected.keyAt(i)
            if (selected.valueAt(i))
                run { approveReceiptModelList.add(documentsAL[key]) }
        }
        if (approveReceiptModelList.size > 0) {
            val mIntegrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
            when (mIntegrationWith) {
                "Reckon" -> {
                    // Reckon and Xero always push as bills with no prompt. For these and the other
                    // targets, the category fetch is called before the push.
                    getMMCReckonCategories()
                    approveBatchReceiptsReckon(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")

                }
                "QuickBook" -> {
                    getMMCQBOCategories()
                    // Let the user pick how the receipts are pushed
                    val dialogPopup = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    // A window feature must be requested before setContentView, otherwise Android
                    // throws.
                    dialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val window: Window? = dialogPopup.getWindow()
                    // The transparent background lets the popup layout draw its own shape.
                    if(window != null)   window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // QuickBooks and ZarMoney reuse this layout; only the subheading text differs.
                    // The "freshbook" view is the expense choice.
                    dialogPopup.setContentView(R.layout.mmc_popup_freshbook_push)
                    val billTV = dialogPopup.findViewById<TextView>(R.id.push_to_bill_tv)
                    val freshbookTV = dialogPopup.findViewById<TextView>(R.id.push_to_freshbook_tv)
                    val sub_tv = dialogPopup.findViewById<TextView>(R.id.subheading_textview)
                    sub_tv.setText(getString(R.string.qbo_push_type_message))
                    dialogPopup.setCancelable(true)
                    // Back dismisses the popup, but touching outside does not, so a choice cannot
                    // be lost by a stray tap.
                    dialogPopup.setCanceledOnTouchOutside(false)
                    dialogPopup.show()
                    dialogPopup.setOnCancelListener(DialogInterface.OnCancelListener {
                        dialogPopup.dismiss()
                    })

                    freshbookTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsQBO(approveReceiptModelList, documentsAdapter, documentsAL, "Push as expense")
                            dialogPopup.dismiss()
                        }
                    })

                    billTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsQBO(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                            dialogPopup.dismiss()
                            dialogPopup.cancel()
                        }
                    })
                }
                "Xero" -> {
                    getMMCXeroCategories()
                    approveBatchReceiptsXero(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                }
                "FreshBooks" -> {
                    // FreshBooks goes through an auth status check, which receives the list
                    // instead of it being pushed here.
                    getfreshBooksAuthCheckStatus(approveReceiptModelList, documentsAdapter, documentsAL)
                }
                "ZarMoney" -> {
                    getMMCZarMoneyCategories()
                    // Let the user pick how the receipts are pushed
                    val dialogPopup = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    dialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val window: Window? = dialogPopup.getWindow()
                    if(window != null)  window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialogPopup.setContentView(R.layout.mmc_popup_freshbook_push)
                    val billTV = dialogPopup.findViewById<TextView>(R.id.push_to_bill_tv)
                    val freshbookTV = dialogPopup.findViewById<TextView>(R.id.push_to_freshbook_tv)
                    val sub_tv = dialogPopup.findViewById<TextView>(R.id.subheading_textview)
                    sub_tv.setText(getString(R.string.zarmoney_push_type_message))
                    dialogPopup.setCancelable(true)
                    dialogPopup.setCanceledOnTouchOutside(false)
                    dialogPopup.show()
                    dialogPopup.setOnCancelListener(DialogInterface.OnCancelListener {
                        dialogPopup.dismiss()
                    })

                    freshbookTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsZarmoney(approveReceiptModelList, documentsAdapter, documentsAL, "Push as expense")
                            dialogPopup.dismiss()
                        }
                    })

                    billTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsZarmoney(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                            dialogPopup.dismiss()
                        }
                    })
                }
                else -> {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        requireContext().getString(R.string.accounting_validation_error_message)
                    );
                }
            }
        }

        // This runs while a QuickBooks or ZarMoney popup may still be open. The popup's click
        // handlers hold their own item list, so a later choice still pushes the right receipts.
        mActionMode?.finish()
    }
    companion object {
        /**
         * These values live in the companion object, so they are shared by every instance and
         * outlast any one fragment.
         */
        var sortByType: String? = null
        var sortBy: String? = null
    }
}
