package com.calreria.mmcreceipt.activities.ui.createbill

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Fragment that loads the QuickBooks Desktop categories and customers and fills the related
// lists and views.
class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var rootView: View

    private var mark_as_billable_tv: TextView? = null

    private var customer_name_tv: TextView? = null

    private var receiptModel: ReceiptModel? = null


    private lateinit var qboDesktopCatlineItemAdapter: LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>
    /**
     * Parallel to qboCategoriesDesktopResponseAL: position N in the name list always refers to
     * element N in the response list.
     */
    private var qboCategoryDesktopAL: ArrayList<String>? = ArrayList()
    private var qboCategoriesDesktopResponseAL: ArrayList<QBODesktopCategoriesResponse>? =
        ArrayList()

    /**
     * Parallel to qboDesktopCustomersResponseAL with no placeholder, so index 0 is a real
     * customer.
     */
    private var qboDesktopCustomerAL: ArrayList<String>? = ArrayList()
    private var qboDesktopCustomersResponseAL: ArrayList<QBOCustomersResponse>? = ArrayList()
    /**
     * Indexes into qboDesktopCustomersResponseAL; the old value is updated only when the saved
     * client is found.
     */
    private var selectedCustomerPositionOld = 0
    private var selectedCustomerPosition = 0

    /**
     * get Categories from MMCQB desktop
     */
    private fun getMMCQboDesktopCategories() {

        // When offline, only a dialog is shown and no request is made; customers are not loaded
        // either.
        if (NetworkUtil.isOnline(requireContext())) {

            try {
                // The company id is read from preferences on every call.
                val userCompanyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val apiQboCategories: Call<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>> =
                    ApiConnection.getMMCGETQuickbookDesktopCategory(
                        userCompanyId
                    )

                DialogUtil.showProgress(requireActivity())
                apiQboCategories.enqueue(object : Callback<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>>
                    ) {

                        println("MMC Receipt getMMCQBOCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (requireActivity() != null) {
                            DialogUtil.hideProgress(requireActivity())
                        }
                        if (response.code() == 200) {
                            val apiQBODesktopCategories: FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>? =
                                response.body()
                            // Cleared on any HTTP 200 before the body is checked, so an
                            // unsuccessful body leaves both lists empty.
                            qboCategoryDesktopAL?.clear()
                            qboCategoriesDesktopResponseAL?.clear()
                            if (apiQBODesktopCategories != null && apiQBODesktopCategories.success == true) {
                                val statuscode: Int? = apiQBODesktopCategories.statuscode
                                if (statuscode == 200) {
                                    val qboCategories: List<QBODesktopCategoriesResponse>? =
                                        apiQBODesktopCategories.data?.sortedWith(
                                            compareBy { it.name }
                                        )
                                    if (qboCategories != null && qboCategories.size > 0) {
                                        // Slot 0 pairs the "Select category" label with an
                                        // "Uncategorized" entry so both lists stay index-aligned.
                                        // For data B, A the result is names [Select category, A,
                                        // B] and responses [Uncategorized, A, B].
                                        qboCategoryDesktopAL?.add(0, "Select category")
                                        qboCategoriesDesktopResponseAL?.add(
                                            0, QBODesktopCategoriesResponse("Uncategorized", "")
                                        )
                                        for (qboCategoriesObj in qboCategories) {
                                            qboCategoryDesktopAL?.add(qboCategoriesObj.name.toString())
                                            qboCategoriesDesktopResponseAL?.add(qboCategoriesObj)

                                        }
                                        qboDesktopCatlineItemAdapter.notifyDataSetChanged()
                                    } else {
                                        // A successful response with no categories only shows the
                                        // server message, and the adapter is not notified.
                                        ProjectUtils.showToast(requireContext(), apiQBODesktopCategories.message)
                                    }
                                }
                            }
                        }


                        // This runs after every categories response, successful or not, so
                        // customers are requested only once the categories call has finished and
                        // the two progress dialogs never overlap.
                        getMMCQBODesktopCustomers()
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        // The progress dialog is hidden before the fallback customer load starts.
                        DialogUtil.hideProgress(requireActivity())
                        getMMCQBOCustomers()
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (ex: java.lang.Exception) {
                // This catches only errors thrown while building or enqueuing the call; the
                // callbacks run later, outside this try.
                ex.printStackTrace()
            }

        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }

    }


    /**
     * get Customers from MMCQB desktop
     */
    private fun getMMCQBODesktopCustomers() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val apiQBOCustomers: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>> =
                    ApiConnection.getQuickBooksDesktopCustomer(userCompanyId)

                // The progress dialog is shown only when the receipt is not billable, but it is
                // hidden in onResponse either way.
                if (receiptModel?.markAsBillable == false) {
                    DialogUtil.showProgress(requireActivity())
                }
                apiQBOCustomers.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCustomersResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCustomers success " + Gson().toJson(response.body()) + "/n" + response.body())
                        // requireActivity() throws once the fragment is detached, so isAdded is
                        // checked first.
                        if (isAdded && requireActivity() != null) {
                            DialogUtil.hideProgress(requireActivity())
                        }
                        if (response.code() == 200) {
                            val apiQBODesktopCustomer: FreshBooksGenricResponse<List<QBOCustomersResponse>>? = response.body()

                            qboDesktopCustomerAL?.clear()
                            qboDesktopCustomersResponseAL?.clear()
                            if (apiQBODesktopCustomer != null && apiQBODesktopCustomer.success == true) {
                                if (apiQBODesktopCustomer.statuscode == 200) {

                                    val qboCustomers: List<QBOCustomersResponse>? =
                                        apiQBODesktopCustomer.data?.sortedWith(
                                            compareBy { it.fullyQualifiedName }
                                        )

                                    // An empty customer list leaves the label unchanged and shows
                                    // no message.
                                    if (qboCustomers != null && qboCustomers.size > 0) {
                                        for (qboCustomerObj in qboCustomers) {
                                            qboDesktopCustomerAL?.add(qboCustomerObj.fullyQualifiedName.toString())
                                            qboDesktopCustomersResponseAL?.add(qboCustomerObj)

                                        }

                                        // Billable state and client id come from preferences here,
                                        // not from receiptModel.
                                        val clientId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                        val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                        if (markAsBillable && clientId != null) {
                                            Log.v("clientId ***", "" + clientId)
                                            val clientUID = QBOCustomersResponse()
                                            clientUID.id = clientId.toString()
                                            // The lookup relies on QBOCustomersResponse equality
                                            // against an instance that carries only the id.
                                            if (qboDesktopCustomersResponseAL!!.contains(clientUID)) {

                                                selectedCustomerPosition =
                                                    qboDesktopCustomersResponseAL!!.indexOf(clientUID)
                                                selectedCustomerPositionOld = selectedCustomerPosition
                                                rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                    qboDesktopCustomersResponseAL?.find {
                                                        it.id == clientId.toString()
                                                    }?.fullyQualifiedName

                                                Log.e(
                                                    "selectedCustPosition",
                                                    "" + selectedCustomerPosition + " / " + qboDesktopCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                                )

                                            } else {
                                                // An unknown saved client falls back to the first
                                                // customer by fullyQualifiedName, and
                                                // selectedCustomerPositionOld is left unchanged.
                                                selectedCustomerPosition = 0
                                                rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                    qboDesktopCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                            }
                                        } else {
                                            // Without a billable flag and a client id, the label
                                            // shows the invoice-later text instead of a customer.
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                getString(R.string.customer_invoice_later)
                                        }


                                    }
                                } else {
                                    // The server message is shown with an empty title when
                                    // statuscode is not 200.
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        apiQBODesktopCustomer.message
                                    )
                                }

                            } else {
                                // The body may be null here, so the message can be null.
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    apiQBODesktopCustomer?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCQBOCustomers error " + t.message)
                        // After a network failure the billable label is reset to "no".
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text = getString(R.string.no)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

}
