package com.calreria.mmcreceipt.activities.ui.createbill

import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.PaymentMethodResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateBill : Fragment(), View.OnClickListener {
    private lateinit var paymentSpinnerAdapter: ArrayAdapter<String>
    private var receiptModel: ReceiptModel? = null
    private var selectedCatPositionpayment: Int = 0
    private var selectedPaymentPositionOld: Int = 0
    private var paymentmethodAL: ArrayList<String>? = ArrayList()
    private var paymentmethodALResponseAL: ArrayList<PaymentMethodResponse>? = ArrayList()
    private var payment_sp: Spinner ?= null

    // Loads the company's payment accounts from the server and fills the payment spinner.
    private fun getMMCPaymentMethod(){
        // Offline, no request is made and only a dialog is shown.
        if(NetworkUtil.isOnline(requireContext())){
            // This try covers only building and enqueueing the call; exceptions thrown later
            // inside the callbacks are not caught here.
            try {
                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                ApiConnection.getMMCPaymentAccount(userId).enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {

                        println("MMC Receipt getMMCDefault categories success " + Gson().toJson(response.body()) + "/n" + response.body())

                        // Any other HTTP code leaves the lists and spinner unchanged.
                        if (response.code() == 200) {
                            val paymentMethodResponse = response.body() as FreshBooksGenricResponse?

                            paymentmethodAL?.clear()
                            paymentmethodALResponseAL?.clear()
                            if (paymentMethodResponse != null && paymentMethodResponse.success == true && paymentMethodResponse.statuscode == 200){
                                val accountlistdata = paymentMethodResponse.data as List<PaymentMethodResponse>?

                                val paymentmethodresponsealSorted = accountlistdata?.sortedWith(compareBy { it.fullyQualifiedName })

                                if (paymentmethodresponsealSorted != null && paymentmethodresponsealSorted.size>0) {
                                    paymentmethodAL?.add(0, "Select payment method")
                                    // The placeholder keeps both lists aligned with spinner
                                    // positions, so index 0 is the prompt and real accounts start
                                    // at 1.
                                    paymentmethodALResponseAL?.add(0, PaymentMethodResponse("", "", "", null, null))
                                    for (i in paymentmethodresponsealSorted) {
                                        paymentmethodAL?.add(i.fullyQualifiedName.toString())
                                        paymentmethodALResponseAL?.add(i)

                                    }
                                    paymentSpinnerAdapter.notifyDataSetChanged()

                                    if (receiptModel?.paymentAccount != null) {
                                        val createClientResponse = PaymentMethodResponse()
                                        createClientResponse.fullyQualifiedName = receiptModel?.paymentAccount
                                        // The match relies on PaymentMethodResponse.equals, since
                                        // the probe carries only fullyQualifiedName.
                                        if (paymentmethodALResponseAL!!.contains(createClientResponse)) {
                                            selectedCatPositionpayment = paymentmethodALResponseAL!!.indexOf(createClientResponse)
                                            // Records the restored position as the previous
                                            // selection.
                                            selectedPaymentPositionOld = selectedCatPositionpayment
                                            payment_sp?.setSelection(selectedCatPositionpayment, false)
                                        }
                                    }

                                    // This loop matches by name and can override the selection
                                    // above; if several entries match, the last one stays
                                    // selected.
                                    if (paymentmethodALResponseAL != null){
                                        for (i in 0 until paymentmethodALResponseAL!!.size){
                                            Log.e("NUMBER",paymentmethodALResponseAL!!.get(i).toString())
                                            if (paymentmethodALResponseAL!!.get(i).fullyQualifiedName.equals(receiptModel?.paymentAccount)){
                                                payment_sp?.setSelection(i, false)
                                            }

                                        }
                                    }

                                } else {
                                    // With an empty account list the server message is shown and
                                    // both lists stay empty.
                                    ProjectUtils.showToast(requireContext(), paymentMethodResponse.message)
                                }
                            }else {

                                // On an unsuccessful body the spinner shows this single entry at
                                // index 0.
                                paymentmethodAL?.add(0, "No Payment Account Found")
                                paymentmethodALResponseAL?.add(0, PaymentMethodResponse("", "No Payment Account Found", "", null, null))
                                val accountlistdata = ArrayList<PaymentMethodResponse>()

                                for (i in accountlistdata) {
                                    paymentmethodAL?.add(i.fullyQualifiedName.toString())
                                    paymentmethodALResponseAL?.add(i)

                                }
                                paymentSpinnerAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        // Network failure hides the progress dialog before reporting the error.
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCDefault categories error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }
}
