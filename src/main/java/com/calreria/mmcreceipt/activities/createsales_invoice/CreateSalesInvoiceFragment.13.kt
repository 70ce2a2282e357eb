package com.calreria.mmcreceipt.activities.createsales_invoice

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen for creating a sales invoice. Its line items are shown through one of several category
 * adapters, picked by the stored integration.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private lateinit var rootView: View
    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private var receiptModel: ReceiptModel? = null
    private var qboCustomerAL: ArrayList<String>? = ArrayList()
    private var qboCustomersResponseAL: ArrayList<QBOCustomersResponse>? = ArrayList()
    private var selectedCustomerPosition: Int = 0
    private var selectedCustomerPositionOld: Int = 0
    private lateinit var defaultMMCCatlineItemAdapter: LineItemAdapter<DefaultMMCCategoryResponse>
    private lateinit var freshBooksCatlineItemAdapter: LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>

    //region CUSTOMERS/CLIENTS WORK SECTION
    private fun getMMCQBOCustomers() {
        // When offline, neither the customer nor the tax group request is sent.
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        try {
            val userCompanyId = AppSharedPref.getIntPreferences(
                requireContext(),
                "prefKeyUserCompanyId"
            )
            val call = ApiConnection.getQBOCustomers(userCompanyId)
            // The spinner is shown only when the receipt is not billable, but onResponse and
            // onFailure both hide it regardless.
            if (receiptModel?.markAsBillable == false)
                DialogUtil.showProgress(requireActivity())
            call.enqueue(
                object :
                    Callback<FreshBooksGenricResponse<List<QBOCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        qbCusResponse: Response<FreshBooksGenricResponse<List<QBOCustomersResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCustomers success ${Gson().toJson(qbCusResponse.body())}/n" + qbCusResponse.body())
                        DialogUtil.hideProgress(requireActivity())

                        // Any HTTP code other than 200 skips the list update and goes straight to
                        // the tax group request.
                        if (qbCusResponse.code() == 200) {
                            val qboCustomersResponseObjectRes = qbCusResponse.body()
                            // Both lists are cleared and refilled together so an index in
                            // qboCustomerAL names the same customer in qboCustomersResponseAL.
                            qboCustomerAL?.clear()
                            qboCustomersResponseAL?.clear()
                            if (qboCustomersResponseObjectRes?.success == true &&
                                qboCustomersResponseObjectRes.statuscode == 200
                            ) {
                                // Customers are sorted by fullyQualifiedName before filling the
                                // lists, so positions refer to sorted order. Null data leaves both
                                // lists empty.
                                qboCustomersResponseObjectRes.data?.sortedWith(compareBy<QBOCustomersResponse> { it.fullyQualifiedName })?.let {
                                    if (it.size > 0) {
                                        for (items in it) {
                                            qboCustomerAL?.add(items.fullyQualifiedName.toString())
                                            qboCustomersResponseAL?.add(items)
                                        }
                                        if (receiptModel?.markAsBillable == true) {
                                            if (receiptModel?.clientId != null) {
                                                Log.v("clientId ***",receiptModel?.clientId.toString()+"")
                                                val qboCustoMatchModel = QBOCustomersResponse()
                                                qboCustoMatchModel.id = receiptModel?.clientId.toString()
                                                // The probe carries only the receipt's clientId, so
                                                // contains and indexOf find a customer only as far
                                                // as QBOCustomersResponse equality matches on id.
                                                if(qboCustomersResponseAL!!.contains(qboCustoMatchModel)){
                                                    selectedCustomerPosition = qboCustomersResponseAL!!.indexOf(qboCustoMatchModel)
                                                    selectedCustomerPositionOld = selectedCustomerPosition
                                                    rootView.findViewById<TextView>(R.id.customer_name_tv).text = qboCustomersResponseAL?.firstOrNull { it.id == receiptModel?.clientId.toString() }?.fullyQualifiedName
                                                    Log.e("selectedCustPosition","$selectedCustomerPosition / ${qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName}")
                                                }else{
                                                    // An unmatched clientId falls back to the first
                                                    // sorted customer, which exists because the list was
                                                    // checked non-empty. selectedCustomerPositionOld is
                                                    // left unchanged here.
                                                    selectedCustomerPosition = 0
                                                    rootView.findViewById<TextView>(R.id.customer_name_tv).text = qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                                }

                                            }
                                        }
                                    }
                                }
                                //Get Tax Group List
                                getMMCQBOTaxGroupApi()
                                // Returning here keeps the tax group request from being sent a
                                // second time by the call after this block.
                                return
                            }else {
                                // An HTTP 200 whose body reports failure or another statuscode
                                // shows the server message, then the tax group request still runs.
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    qboCustomersResponseObjectRes?.message
                                )
                            }
                        }
                        //Get Tax Group List
                        getMMCQBOTaxGroupApi()
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCQBOCustomers error " + t.message)
                        // On a network failure the billable label is reset to "no", and no tax
                        // group request follows.
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text =
                            getString(R.string.no)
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
    }

    private fun updateLineItemInUI(item: LineItem, dialog: Dialog) {
        // Edited values are copied onto the stored item instead of replacing it, so the list keeps
        // the same object at the same position.
        val li = lineitemarryalist.firstOrNull { it.id == item.id }
        val lineitemPosition = lineitemarryalist.indexOf(li)
        li?.apply {
            itemName = item.itemName
            qty = item.qty
            freshBooksCategoryId = item.freshBooksCategoryId
            freshBooksCategory = item.freshBooksCategory
            taxAmount = item.taxAmount
            freshBooksTaxPercent = item.freshBooksTaxPercent
            totalPrice = item.totalPrice
            taxGroupId = item.taxGroupId
            taxGroupName = item.taxGroupName
        }

        // Only the adapter for the stored integration is notified. Any value other than the five
        // names goes to the default adapter.
        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )) {
            "Xero" -> xeroCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "QuickBook" -> qboCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "FreshBooks" -> freshBooksCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "Reckon" -> reckonCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            else -> defaultMMCCatlineItemAdapter.notifyItemChanged(lineitemPosition)
        }
        dialog.dismiss()
        // The subtotal is recomputed after the item's price and tax fields have been copied in.
        calSubTotalWithLineItems()
    }
}
