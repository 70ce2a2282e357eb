package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.FreshBooksAuthorizationWebActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateBill : Fragment(), View.OnClickListener {

    private var receiptModel: ReceiptModel? = null

    private lateinit var rootView: View
    private var customer_name_tv: TextView? = null
    private var mark_as_billable_tv: TextView? = null
    private var freshBooksCustomerAL: ArrayList<String>? = null
    private var freshBooksCustomersResponseAL: ArrayList<FreshBooksCustomersResponse>? = null

    private var selectedCustomerPosition: Int = 0
    private var selectedCustomerPositionOld: Int = 0

    // Loads the FreshBooks customers, then picks the receipt's customer and shows it
    private fun getMMCFreshBooksCustomers() {

        // When offline, no request is made and only a dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                // The company id stored in preferences is what identifies the user to the customer
                // endpoint.
                val userID = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                var call: Call<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>> =
                    ApiConnection.getFreshBooksCustomers(userID)

                // The progress dialog is shown only when a receipt exists and is not billable. It
                // is hidden in both callbacks either way.
                if (receiptModel != null && receiptModel!!.markAsBillable == false) {
                    DialogUtil.showProgress(requireActivity())
                }


                // queing the async job here
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>> {
                    // The callbacks assume the fragment is still attached when the call finishes,
                    // because requireActivity and requireContext throw otherwise.
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>>
                    ) {
                        val logMsgResponse =
                            "MMC Receipt getMMCFreshBooksCustomers success ${Gson().toJson(response.body())}/n${response.body()}"
                        println(logMsgResponse)
                        DialogUtil.hideProgress(requireActivity())

                        // checking the response code from the server
                        if (response.code() == 200) {

                            val customersResponse = response.body()
                            // Both lists are cleared and then refilled together, so the same index
                            // gives a customer's name in one list and the customer in the other.
                            // If either list is null, it stays null and is never filled.
                            freshBooksCustomerAL?.clear()
                            freshBooksCustomersResponseAL?.clear()
                            if (customersResponse?.success == true && customersResponse.statuscode == 200) {

                                // The customers are sorted by organization, so every position held
                                // in selectedCustomerPosition refers to this sorted order, not the
                                // server's order.
                                var customerList: List<FreshBooksCustomersResponse>? =
                                    customersResponse.data?.sortedWith(
                                        compareBy { it.organization }
                                    )

                                var freshbooknami = "freshbooknami$customerList"
                                println(freshbooknami)
                                if (customerList != null && customerList.size > 0) {
                                    // fill the lists with the customer names and the customers

                                    for (customer in customerList) {
                                        // A null organization is stored as the text "null".
                                        freshBooksCustomerAL?.add(customer.organization.toString())
                                        freshBooksCustomersResponseAL?.add(customer)

                                    }
                                    if (receiptModel != null && receiptModel?.markAsBillable == true && receiptModel?.clientId != null) {
                                        Log.v(
                                            "clientId ***",
                                            "" + receiptModel?.clientId
                                        )
                                        // check whether the list of customers contains
                                        // the customer selected for the receipt
                                        val obj = FreshBooksCustomersResponse()
                                        obj.id = receiptModel?.clientId as Int

                                        // contains and indexOf find a match only when
                                        // FreshBooksCustomersResponse's equality accepts this
                                        // object, which has nothing set but the id.
                                        if (freshBooksCustomersResponseAL!!.contains(obj)) {
                                            selectedCustomerPosition =
                                                freshBooksCustomersResponseAL!!.indexOf(
                                                    obj
                                                )
                                            // The starting selection is kept so that a later
                                            // change can be compared against it.
                                            selectedCustomerPositionOld =
                                                selectedCustomerPosition

                                            // The name is looked up again by id rather than by the
                                            // index found above.
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                freshBooksCustomersResponseAL?.find { it.id == receiptModel?.clientId }?.organization

                                            Log.e(
                                                "selectedCustPosition",
                                                "$selectedCustomerPosition / ${
                                                    freshBooksCustomersResponseAL?.get(
                                                        selectedCustomerPosition
                                                    )?.organization
                                                }"
                                            )
                                        } else {
                                            // The receipt's client is not in the list, so the
                                            // first customer in sorted order is shown instead. The
                                            // list is known to be non-empty here.
                                            selectedCustomerPosition = 0
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                freshBooksCustomersResponseAL?.get(
                                                    selectedCustomerPosition
                                                )?.organization
                                        }

                                    } else {
                                        // If the receipt is not billable or has no client, the
                                        // invoice-later text is shown instead of a customer name.
                                        rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                            getString(R.string.customer_invoice_later)
                                    }
                                }
                            } else if (customersResponse?.statuscode == 403) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(), "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel), object :
                                        DialogUtil.OnAlertOptionSelection {
                                        // The dialog is cancelled before the authorization screen
                                        // starts.
                                        override fun onPossitive(dialog: Dialog) {
                                            dialog.let {
                                                it.cancel()
                                                Intent(
                                                    requireContext(),
                                                    FreshBooksAuthorizationWebActivity::class.java
                                                ).apply {
                                                    startActivity(this)
                                                }
                                            }
                                        }

                                        override fun onNegative(dialog: Dialog) {
                                            dialog.let {
                                                it.cancel()
                                            }
                                        }
                                    })
                            } else if (customersResponse?.statuscode == 406) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(), "",
                                    customersResponse.message,
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel), object :
                                        DialogUtil.OnAlertOptionSelection {
                                        override fun onPossitive(dialog: Dialog) {
                                            dialog.let {
                                                it.cancel()
                                                Intent(
                                                    requireContext(),
                                                    FreshBooksAuthorizationWebActivity::class.java
                                                ).apply {
                                                    startActivity(this)
                                                }
                                            }
                                        }

                                        override fun onNegative(dialog: Dialog) {
                                            dialog.let {
                                                it.cancel()
                                            }
                                        }
                                    })
                            }
                            else{
                                // Any other statuscode shows the server's message with only an OK
                                // button.
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), "",
                                    customersResponse?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        val logMsgResponse = "MMC Receipt getMMCFreshBooksCustomers error ${t.message}"
                        println(logMsgResponse)
                        // When the request fails, the billable field is shown as "no".
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text = getString(R.string.no)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }

                })

            } catch (e: Exception) {
                // Only errors raised while building or enqueuing the call land here. The callbacks
                // run later, outside this try, so exceptions thrown inside them are not caught.
                e.printStackTrace()
            }

        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message)
            )
        }
    }

}
