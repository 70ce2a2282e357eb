package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadyDocumentsFragment : Fragment(), View.OnClickListener,
        OnUpdateNoteItemClickListener {

    /**
     * Checks FreshBooks authorization for the stored company id before pushing the approved
     * receipts. When offline it only shows the no-network dialog and makes no request.
     */
    private fun getfreshBooksAuthCheckStatus(approveReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsRVAdapter, documentsAL: List<ReceiptModel>) {
        if (NetworkUtil.isOnline(requireContext())) {

            var freshBooksAuthCheckCall: Call<Boolean>
            try {
                freshBooksAuthCheckCall = ApiConnection.freshBooksAuthCheck(AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"))
                // Progress appears only after the call is built, so an exception while building it
                // leaves no progress dialog to hide.
                DialogUtil.showProgress(requireActivity())
                freshBooksAuthCheckCall.enqueue(object : Callback<Boolean> {
                    override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                        println("MMC Receipt freshBooksAuthCheck success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(requireActivity())
                        // Only HTTP 200 leads to a push or prompt; any other status just hides the
                        // progress dialog.
                        if (response.code() == 200) {
                            // A null body counts as not authorized, so it also shows the connect
                            // prompt.
                            if (response.body() == true) {

                                // With this preference set, the user picks the push target;
                                // without it, receipts go straight out as an expense.
                                if( true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyCanPushFreshbooksBill")){
                                    val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                                    dialog.setContentView(R.layout.mmc_popup_freshbook_push)

                                    val push_to_bill_tv = dialog.findViewById<TextView>(R.id.push_to_bill_tv)
                                    val push_to_freshbook_tv = dialog.findViewById<TextView>(R.id.push_to_freshbook_tv)

                                    // The back key can cancel the popup, but a touch outside it
                                    // cannot.
                                    dialog.setCancelable(true)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                    dialog.setOnCancelListener {
                                        dialog.dismiss()
                                    }

                                    // Both choices get the same receipt lists, adapter and popup
                                    // as the direct expense path.
                                    push_to_bill_tv.setOnClickListener(PushToBillClickListener(this@ReadyDocumentsFragment, approveReceiptModelList, documentsAdapter, documentsAL, dialog))
                                    push_to_freshbook_tv.setOnClickListener(PushToFreshBooksClickListener(this@ReadyDocumentsFragment, approveReceiptModelList, documentsAdapter, documentsAL, dialog))
                                } else {
                                    approveBatchReceiptsFreshBooks(approveReceiptModelList, documentsAdapter, documentsAL, "Push as expense")
                                }

                            } else {
                                DialogUtil.showTwoButtonDialog(requireContext(), "",
                                        requireContext().getString(R.string.freshbooks_authorize_check_message),
                                        requireContext().getString(R.string.connect_with_freshbooks),
                                        requireContext().getString(R.string.cancel),
                                        FreshBooksConnectSelection(this@ReadyDocumentsFragment))
                            }
                        }
                    }

                    override fun onFailure(call: Call<Boolean>, t: Throwable) {
                        // The progress dialog is hidden before the error dialog so the two never
                        // overlap.
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt freshBooksAuthCheck error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title),
                                getString(com.calreria.mmcreceipt.R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(com.calreria.mmcreceipt.R.string.msg_net_not_found_title),
                    getString(com.calreria.mmcreceipt.R.string.msg_net_not_found_message))
        }
    }

    // Edit note update click here.
    override fun onUpdateNoteItemClicked(note: String, position: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }

    /**
     * These live in the companion, so every instance of this fragment shares one sort setting.
     */
    companion object {
        var sortBy: String? = null
        var sortByType: String? = null
    }
}
