package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateBill : Fragment(), View.OnClickListener {
    private lateinit var customer_name_tv: TextView
    private lateinit var mark_as_billable_tv: TextView
    private lateinit var rootView: View
    private var receiptModel: ReceiptModel? = null

    private lateinit var defaultMMCCatlineItemAdapter: LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>
    private lateinit var freshBooksCatlineItemAdapter: LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private lateinit var qboCatlineItemAdapter: LIneitemAdapterCreateBill<QBOCategoriesResponse>

    private lateinit var qboDesktopCatlineItemAdapter: LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>

    private lateinit var reckonCatlineItemAdapter: LIneitemAdapterCreateBill<ReckonCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>


    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private var qboCustomersResponseAL: ArrayList<QBOCustomersResponse>? = null

    private var qboCustomerAL: ArrayList<String>? = null
    private var selectedCustomerPosition = 0
    private var selectedCustomerPositionOld = 0

    private fun getMMCQBOCustomers() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val prefKeyUserCompanyId: Int = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val mCall: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>> =
                    ApiConnection.getQBOCustomers(prefKeyUserCompanyId)
                // The progress dialog is shown only when the receipt is not billable, but both
                // callbacks hide it in every case.
                if (receiptModel?.markAsBillable == false) {
                    DialogUtil.showProgress(requireActivity())
                }
                mCall.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<QBOCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCustomersResponse>>>
                    ) {
                        println(
                            "MMC Receipt getMMCQBOCustomers success " + Gson().toJson(response.body())
                                .toString() + "/n" + response.body()
                        )
                        // requireActivity and requireContext throw IllegalStateException if the
                        // fragment is no longer attached when the callback runs.
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val freshBooksGenricResponse: FreshBooksGenricResponse<List<QBOCustomersResponse>>? =
                                response.body()
                            // Both lists are emptied before success is checked, so a rejected
                            // response leaves them empty. If either list is null, the safe calls
                            // make clear and add do nothing.
                            qboCustomerAL?.clear()
                            qboCustomersResponseAL?.clear()
                            if (freshBooksGenricResponse?.success == true) {
                                if (freshBooksGenricResponse?.statuscode == 200) {
                                    // Customers are sorted by fullyQualifiedName before they fill
                                    // both lists, so selectedCustomerPosition indexes the sorted
                                    // order and points at the same customer in qboCustomerAL and
                                    // qboCustomersResponseAL.
                                    val qboCustomersResponseAL1: List<QBOCustomersResponse>? =
                                        freshBooksGenricResponse?.data?.sortedBy{
                                            it.fullyQualifiedName
                                        }
                                    if (qboCustomersResponseAL1 != null && qboCustomersResponseAL1.size > 0) {
                                        for (item in qboCustomersResponseAL1) {
                                            // A null fullyQualifiedName becomes the text "null"
                                            // here.
                                            qboCustomerAL?.add(item.fullyQualifiedName.toString())
                                            qboCustomersResponseAL?.add(item)
                                        }

                                        val clientId = AppSharedPref.getStringPreferences(
                                            requireContext(),
                                            "clientId"

                                        )
                                        // A customer is preselected only when the stored
                                        // markAsBillable flag is true and a clientId is stored.
                                        // Otherwise the label reads the invoice-later text.
                                        if (AppSharedPref.getBooleanPreferences(
                                                requireContext(),
                                                "markAsBillable"
                                            )
                                            && clientId != null
                                        ) {
                                            Log.v("clientId ***", "" + clientId)
                                            // Look up the stored client by id to preselect it
                                            val qboCustomersResponse = QBOCustomersResponse()
                                            qboCustomersResponse.id = clientId.toString()
                                            // contains and indexOf go through
                                            // QBOCustomersResponse.equals, so whether a probe with
                                            // only id set finds a customer depends on how that
                                            // model compares instances.
                                            if (qboCustomersResponseAL!!.contains(
                                                    qboCustomersResponse
                                                )
                                            ) {
                                                selectedCustomerPosition =
                                                    qboCustomersResponseAL!!.indexOf(
                                                        qboCustomersResponse
                                                    )
                                                selectedCustomerPositionOld =
                                                    selectedCustomerPosition

                                                rootView.findViewById<TextView>(R.id.customer_name_tv)
                                                    .text =
                                                    qboCustomersResponseAL?.firstOrNull {
                                                        // The label is filled by matching the id string
                                                        // directly, separately from the equals-based index
                                                        // above.
                                                        it.id  == clientId.toString()
                                                    }?.fullyQualifiedName
                                                Log.e(
                                                    "selectedCustPosition",
                                                    ("" + selectedCustomerPosition) + " / " + qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                                )
                                            } else {
                                                selectedCustomerPosition = 0
                                                rootView.findViewById<TextView>(R.id.customer_name_tv)
                                                    .text = qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                            }
                                        } else {
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                getString(R.string.customer_invoice_later)
                                        }
                                    }
                                    // On success with status 200 this returns before the error
                                    // dialog, even when the list is empty. An HTTP code other than
                                    // 200 shows nothing.
                                    return
                                }
                            }
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                "",
                                freshBooksGenricResponse?.message
                            )
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCQBOCustomers error " + t.message)
                        // A failed request sets the billable label back to "no".
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv)
                            .setText(getString(R.string.no))
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // This catch only covers setting up and enqueuing the call. Exceptions thrown
                // inside the callbacks are not caught here.
                e.printStackTrace()
            }
        } else {
            // Offline, no request is made and only the dialog is shown.
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    private fun updateLineItemInUI(li: LineItem, dialog: Dialog) {

        val item = lineitemarryalist.firstOrNull {
            it.id == li.id
        }


        // The index is taken before any field changes, so an equals that depends on those fields
        // still finds the entry. The same index is then passed to the adapter of the integration
        // stored in prefKeyIntegrationWith. An unknown or missing value falls back to the default
        // adapter, and the chosen lateinit adapter must already be set or access throws.
        val ArryPOS: Int = lineitemarryalist.indexOf(item)

        // The existing list object is edited in place, so the adapter sees the new values without
        // the entry being replaced.
        item?.itemName = li.itemName
        item?.qty = li.qty
        item?.freshBooksCategoryId = li.freshBooksCategoryId
        item?.freshBooksCategory = li.freshBooksCategory
        item?.taxAmount = li.taxAmount
        item?.freshBooksTaxPercent = li.freshBooksTaxPercent
        item?.totalPrice = li.totalPrice
        item?.taxGroupId = li.taxGroupId
        item?.taxGroupName = li.taxGroupName


        // Refresh the row in the adapter of the active integration
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> reckonCatlineItemAdapter
            "QuickBook" ->  qboCatlineItemAdapter
            "Xero" -> xeroCatlineItemAdapter
            "FreshBooks" -> freshBooksCatlineItemAdapter
            "ZarMoney" -> zarMoneyCatlineItemAdapter
            "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter
            else -> defaultMMCCatlineItemAdapter
        }.notifyItemChanged(ArryPOS)

        dialog.dismiss()
        // The subtotal is recalculated after the row is updated, so it includes the edited values.
        calSubTotalWithLineItems()
    }

}
