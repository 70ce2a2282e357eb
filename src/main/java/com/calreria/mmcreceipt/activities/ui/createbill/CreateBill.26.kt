package com.calreria.mmcreceipt.activities.ui.createbill

import android.util.Log
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Loads Xero customers or vendors and Reckon classification categories
// and updates the bill screen from their responses.
class CreateBill : Fragment(), View.OnClickListener {
    private lateinit var rootView: View

    /**
     * Paired with xeroCustomersResponseAL. The name at index i belongs to the contact at index i.
     */
    private var xeroCustomerAL: ArrayList<String>? = null
    private var xeroCustomersResponseAL: ArrayList<XeroCustomersResponse>? = null
    private var receiptModel: ReceiptModel? = null
    /**
     * Paired with xeroVendorResponseAL in the same index-for-index way as the customer lists.
     */
    private var vendorAL: ArrayList<String>? = null
    private var xeroVendorResponseAL: ArrayList<XeroCustomersResponse>? = null
    private var classification_sp: Spinner? = null
    private var customer_name_tv: TextView? = null
    private var mark_as_billable_tv:TextView? = null

    /**
     * This is an index into xeroCustomersResponseAL. It is 0 when the saved client is not in the
     * loaded list.
     */
    private var selectedCustomerPosition = 0
    /**
     * Set equal to selectedCustomerPosition only when the saved client is found in the loaded
     * list.
     */
    private var selectedCustomerPositionOld = 0

    private fun getMMCXeroVendorCustomers(isSupplier: Boolean) {
        // When offline, no request is made and the user gets a no-network dialog.
        if(NetworkUtil.isOnline(requireContext())){
            try {
                val mmcAuthTokenModal = ApiConnection.getXeroVendors(AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId"),isSupplier)
                // The progress dialog is shown only when loading customers for a receipt that is
                // not billable. Every response and failure still calls hideProgress.
                if (receiptModel?.markAsBillable == false&&!isSupplier) {
                    DialogUtil.showProgress(requireActivity())
                }
                mmcAuthTokenModal.enqueue(object : Callback<FreshBooksGenricResponse<List<XeroCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCustomersResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCustomers success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        // On any other HTTP code, the existing lists stay as they are and no
                        // dialog is shown.
                        if (response.code() == 200) {
                            val data = response.body()

                            // Clearing first keeps repeated loads from appending duplicates to the
                            // lists.
                            if(isSupplier){
                                vendorAL!!.clear()
                                xeroVendorResponseAL?.clear()
                            }else{
                                xeroCustomerAL?.clear()
                                xeroCustomersResponseAL?.clear()
                            }
                            // Both the success flag and a statuscode of 200 are required.
                            // Otherwise the lists stay empty and the server message is shown.
                            if (data?.success == true && data.statuscode != null && data.statuscode == 200) {
                                // Contacts are sorted once by name, and the same loop fills both
                                // lists. This keeps the name list and the response list aligned.
                                val contacts = data.data?.sortedWith(compareBy<XeroCustomersResponse> { it.name })

                                if (contacts != null && contacts.isNotEmpty()) {
                                    for (contact in contacts) {
                                        if(isSupplier){
                                            vendorAL?.add(contact.name.toString())
                                            xeroVendorResponseAL?.add(contact)
                                        }else{
                                            xeroCustomerAL?.add(contact.name.toString())
                                            xeroCustomersResponseAL?.add(contact)
                                        }
                                    }
                                    // For suppliers, the lists are filled but no view is updated
                                    // here.
                                    if(isSupplier){
                                        receiptModel?.vendorName
                                    }else{
                                        // A saved client is looked up only when the receipt is
                                        // billable. Otherwise the label falls back to the
                                        // invoice-later text.
                                        if (receiptModel?.markAsBillable == true && receiptModel?.clientId != null) {
                                            Log.v("clientId ***","${receiptModel?.clientId}")
                                            var xeroCustomersResponse =  XeroCustomersResponse()
                                            xeroCustomersResponse.contactID = receiptModel?.clientId.toString()
                                            // contains and indexOf go through the equals of
                                            // XeroCustomersResponse. A match against this probe,
                                            // which carries only contactID, depends on how that
                                            // equals compares.
                                            if (xeroCustomersResponseAL!!.contains(xeroCustomersResponse)) {
                                                selectedCustomerPosition = xeroCustomersResponseAL!!.indexOf(xeroCustomersResponse)
                                                selectedCustomerPositionOld = selectedCustomerPosition

                                                rootView.findViewById<TextView>(R.id.customer_name_tv).setText(xeroCustomersResponseAL?.find { it.contactID == receiptModel?.clientId.toString() }?.name)
                                                Log.e("selectedCustPosition","${selectedCustomerPosition} / ${xeroCustomersResponseAL?.get(selectedCustomerPosition)?.name}")
                                            }
                                            else
                                            {
                                                // If the saved client is not among the loaded
                                                // contacts, the first customer is shown. The list is
                                                // non-empty at this point because contacts was
                                                // non-empty.
                                                selectedCustomerPosition = 0
                                                rootView.findViewById<TextView>(R.id.customer_name_tv).text = xeroCustomersResponseAL?.get(selectedCustomerPosition)?.name
                                            }
                                        }else{
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).setText(getString(R.string.customer_invoice_later))
                                        }
                                    }
                                }
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(),"",data?.message)
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCustomers error ${t.message}")
                        // If the request fails, the billable label is reset to "no".
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).setText(getString(R.string.no))
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }else{
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title),getString(R.string.msg_net_not_found_message))
        }

    }

    private fun getReckonClassificationCategories() {
        // Unlike the customer load, this does nothing at all when offline.
        if(NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcReckonClassificationTokenModal =
                    ApiConnection.getReckonClassificationCategories(AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"))
                mmcReckonClassificationTokenModal.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>
                    ) {
                        println("MMC Receipt getMMCReckon classification api success ${Gson().toJson(response.body())}/n${response.body()}")

                        if (response.code() == 200) {

                            // Both lists are cleared on any HTTP 200, before the success flag or
                            // statuscode is checked.
                            receiptReckonClassificationAL?.clear()
                            receiptReckonClassificationResponseAL?.clear()
                            val data = response.body()
                            if (data?.success == true) {
                                if (data.statuscode != null && data.statuscode == 200) {
                                    val contacts = data.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })

                                    if (contacts != null && contacts.isNotEmpty()) {
                                        val contacts2 = data.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })
                                        if (contacts2 != null && contacts2.isNotEmpty()) {

                                            // First entry is the "nothing selected" placeholder
                                            receiptReckonClassificationAL?.add(0, "Select classification")
                                            // The placeholder keeps both lists aligned. Spinner
                                            // position i maps to element i-1 of the sorted
                                            // categories.
                                            receiptReckonClassificationResponseAL?.add(0, ReckonClassificationResponse("", "", "", "", ""))

                                            for (contact in contacts2) {
                                                receiptReckonClassificationAL?.add(contact.name.toString())
                                                receiptReckonClassificationResponseAL?.add(contact)
                                            }
                                            // The adapter is notified only after both lists hold
                                            // the same number of entries.
                                            reckonClassificationAdapter.notifyDataSetChanged()

                                            // Only the first line item's tracking category decides
                                            // the preselected entry. A default TrackingCategory is
                                            // used when none is set.
                                            val reckonClassification =
                                                receiptModel?.lineItems?.get(0)?.trackingCategory ?: TrackingCategory()

                                            if(receiptReckonClassificationResponseAL!=null) {
                                                // The loop does not stop at a match, so the last
                                                // entry whose name matches wins.
                                                for (i in 0 until receiptReckonClassificationResponseAL!!.size) {
                                                    Log.e(
                                                        "NUMBER",
                                                        receiptReckonClassificationResponseAL!!.get(i).toString()
                                                    )
                                                    if (receiptReckonClassificationResponseAL!!.get(i).name.equals(reckonClassification.trackingCategoryName1)) {
                                                        // Passing false means the spinner jumps to the entry
                                                        // without animating.
                                                        classification_sp?.setSelection(i, false)
                                                        println("firstsetp")
                                                    }
                                                }
                                            }
                                        } else {
                                            ProjectUtils.showToast(requireContext(), data.message)
                                        }

                                    }
                                }
                            }
                        }
                    }


                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        t: Throwable
                    ) {
                        // A failed request is only logged. The spinner keeps whatever entries and
                        // selection it had before.
                        println("MMC Receipt getMMCreckon Tax group api error ${t.message}")

                    }


                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }



}
