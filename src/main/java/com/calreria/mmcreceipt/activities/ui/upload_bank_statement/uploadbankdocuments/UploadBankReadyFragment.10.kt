package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.util.SparseBooleanArray
import android.view.View
import android.view.Window
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener2
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {
    private var mActionMode: ActionMode? = null

    private var documentsAL: MutableList<ReceiptModel> = ArrayList()

    /** this function is for check the FreshBooks authorisation is Correct or Not @Param approveReceiptModelList
     *  Selected item approve Model List
     * @param1 documentsAdapter
     * @param2 documentsAL
     * Document Adapter and Documents Model List  */
    private fun getfreshBooksAuthCheckStatus(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        // Without a connection no request is made and only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<Boolean> = ApiConnection.freshBooksAuthCheck(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                // The progress dialog shown here is hidden in both onResponse and onFailure.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<Boolean> {
                    override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                        println(
                            "MMC Receipt freshBooksAuthCheck success " + Gson().toJson(response.body())
                                    + "/n" + response.body().toString()
                        )
                        DialogUtil.hideProgress(requireActivity())
                        // Only status 200 gets a follow-up; any other code ends with just the
                        // progress hidden.
                        if (response.code() == 200) {
                            // A null body compares unequal to true, so it takes the same path as
                            // false and prompts to connect with FreshBooks.
                            if (response.body() == true) {
                                // When bills can be pushed, the user picks in the popup; otherwise
                                // the batch is approved straight away as an expense.
                                if (true == AppSharedPref.getBooleanPreferences(
                                        requireContext(),
                                        "prefKeyCanPushFreshbooksBill"
                                    )
                                ) {
                                    val dialog = Dialog(
                                        requireContext(),
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                                    )
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    if (dialog.window != null) {
                                        dialog.window!!
                                            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    }
                                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                                    val pushInv: TextView = dialog.findViewById(R.id.pushinvoice)
                                    dialog.setCancelable(true)
                                    // Back cancels the popup and the cancel listener dismisses it,
                                    // but a touch outside leaves it open.
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                    dialog.setOnCancelListener { dialog.dismiss() }
                                    pushInv.setOnClickListener(
                                        ApproveBatchClickListener(
                                            this@UploadBankReadyFragment,
                                            approveReceiptModelList,
                                            documentsAdapter,
                                            documentsAL,
                                            dialog
                                        )
                                    )
                                } else {
                                    approveBatchReceiptsFreshBooks(
                                        approveReceiptModelList, documentsAdapter, documentsAL,
                                        "Push as expense"
                                    )
                                }
                            } else {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(), "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel), AuthOptionSelection(
                                        this@UploadBankReadyFragment
                                    )
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<Boolean>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt freshBooksAuthCheck error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Catches only errors raised while building or enqueueing the call; errors inside
                // the callbacks are not caught here.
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

    /**Download the Bank Statement
    @Param 1 documentsAdapter
    @param2 documentsAL  Bank StatementList  */
    fun downloadbankstatement(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        val ids: SparseBooleanArray = documentsAdapter.getSelectedIds()!!
        val uploadbankstatementlist = ArrayList<ReceiptModel>()
        uploadbankstatementlist.clear()
        // Walks the selection from the highest adapter position down to the lowest; keyAt gives
        // the position in documentsAL, and entries stored as false are skipped.
        for (i in ids.size() - 1 downTo 0) {
            if (ids.valueAt(i)) {
                uploadbankstatementlist.add(documentsAL[ids.keyAt(i)])
            }
        }
        // An empty selection queues nothing, but the action mode is still closed below.
        if (uploadbankstatementlist.size > 0) {
            for (i in uploadbankstatementlist.indices) {
                // Each selected statement is queued on the system download manager
                Thread {
                    // Each request runs on its own thread, so an exception here, such as a missing
                    // activity making the cast fail, drops only that one download.
                    try {
                        val request =
                            DownloadManager.Request(Uri.parse(uploadbankstatementlist[i].bankStatementUrl))
                        // With no content disposition, the name comes from the URL, so a URL
                        // ending in "/files/jan.pdf" yields extension "pdf" and file name
                        // "jan.pdf".
                        val filename = URLUtil.guessFileName(
                            uploadbankstatementlist[i].bankStatementUrl, null,
                            MimeTypeMap.getFileExtensionFromUrl(uploadbankstatementlist[i].bankStatementUrl)
                        )
                        request.setTitle(filename)
                        request.setDescription("Some descrition about file")
                        // The file goes to the public Downloads directory under the guessed name,
                        // which is also the notification title.
                        request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            filename
                        )
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        // Downloads may use both mobile data and Wi-Fi.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                        val downloadManager: DownloadManager =
                            getActivity()?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        downloadManager.enqueue(request)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.start()
            }
        }
        // Runs right after the threads start, so the action mode ends before the downloads are
        // enqueued.
        mActionMode?.finish()
    }

    override fun onUpdateNoteItemClicked2(note: String, position: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * Held in the companion object, so these sort settings are shared by every instance and
         * last as long as the process.
         */
        var sortBy: String? = null
        var sortByType: String? = null
    }
}
