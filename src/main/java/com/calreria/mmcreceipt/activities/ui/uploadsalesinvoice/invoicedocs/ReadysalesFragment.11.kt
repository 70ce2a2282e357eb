package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadysalesFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener1 {
    companion object {
        /**
         * Companion values are shared by every instance of this fragment and outlive any single
         * one.
         */
        var sortBy: String?=null
        var sortByType : String?=null
    }

    /**
     * Checks that the user's company is authorized with FreshBooks before pushing. Offline, no
     * request is made and only the no-network dialog appears.
     */
    private fun getfreshBooksAuthCheckStatus(
        approveReceiptModelList: MutableList<ReceiptModel>?,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>?
    ) {

        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val retrofitCaller = ApiConnection.freshBooksAuthCheck(AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId"))
                // Progress is shown before enqueueing and hidden in both onResponse and onFailure,
                // so every completed call clears it.
                DialogUtil.showProgress(requireActivity())
                retrofitCaller.enqueue(object : retrofit2.Callback<Boolean?>{
                    override fun onResponse(
                        call: Call<Boolean?>,
                        response: Response<Boolean?>
                    ) {
                        System.out.println("MMC Receipt freshBooksAuthCheck success "+Gson().toJson(response.body())+"/n"+response.body())
                        DialogUtil.hideProgress(requireActivity())
                        // Any status other than 200 stops here after hiding progress, with no
                        // further dialog.
                        if(response.code() == 200){

                            // Only a body of true counts as authorized. Both false and a null body
                            // lead to the connect prompt.
                            if(response.body() == true){

                                // When this preference is true, the user picks bill or expense in
                                // a popup. Otherwise the receipts go straight out as an expense.
                                if(true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyCanPushFreshbooksBill")){

                                    val alertDialog = Dialog(requireContext(),android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    alertDialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                                    val btnYes = alertDialog.findViewById<View>(R.id.btnYes) as TextView
                                    // Back cancels the popup, but a touch outside does not, so it
                                    // is not dismissed by accident.
                                    alertDialog.setCancelable(true)
                                    alertDialog.setCanceledOnTouchOutside(false)
                                    alertDialog.show()
                                    alertDialog.setOnCancelListener { alertDialog.dismiss() }

                                    // The listener turns the press of btnYes into a "Push as bill"
                                    // request.
                                    btnYes.setOnClickListener(
                                        PushFreshBooksBillClickListener(
                                            this@ReadysalesFragment,
                                    approveReceiptModelList,
                                    documentsAdapter,
                                    documentsAL,
                                    alertDialog
                                    )
                                    )
                                }else{
                                    approveBatchReceiptsFreshBooks(approveReceiptModelList,documentsAdapter,documentsAL,"Push as expense")
                                }
                            }else{
                                DialogUtil.showTwoButtonDialog(requireContext(),"",requireContext().getString(R.string.freshbooks_authorize_check_message),requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel),
                                    ConnectFreshBooksSelection(this@ReadysalesFragment)
                                )
                            }
                        }
                    }
                    override fun onFailure(call: Call<Boolean?>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        System.out.println("MMC Receipt freshBooksAuthCheck error "+t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(
                R.string.msg_net_not_found_message))
        }

    }

    override fun onUpdateNoteItemClicked1(note: String, i: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }
}

private class ConnectFreshBooksSelection(private val readysalesFragment: ReadysalesFragment) : DialogUtil.OnAlertOptionSelection{
    override fun onDialogYesButtonSelected(dialog: Dialog?) {

    }

    override fun onDialogNoButtonSelected(dialog: Dialog?) {

    }

}

/**
 * Keeps the fragment, lists, adapter and popup so a later click can push the same batch.
 */
private class PushFreshBooksBillClickListener(private val readysalesFragment: ReadysalesFragment, private val approveReceiptModelList: MutableList<ReceiptModel>?, private val documentsAdapter: DocumentsSalesInvoiceAdapter, private val documentsAL: MutableList<ReceiptModel>?, private val alertDialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {


        // Views with any other id are ignored.
        when(v?.id){
            R.id.btnYes -> {
                // The popup is closed before the push starts, so it cannot be pressed twice for
                // the same batch.
                alertDialog.dismiss()
                readysalesFragment.approveBatchReceiptsFreshBooks(approveReceiptModelList,documentsAdapter,documentsAL,"Push as bill")
            }
            R.id.btnNo ->{
                alertDialog.dismiss()
                readysalesFragment.approveBatchReceiptsFreshBooks(approveReceiptModelList,documentsAdapter,documentsAL,"Push as expense")
            }
        }
    }


}
