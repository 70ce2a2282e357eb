package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero.Line
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero.Line.Tracking
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var vendor_name_et : EditText
    private lateinit var customer_address : EditText
    private lateinit var invoice_name_et : EditText
    private lateinit var phone_et : EditText
    private lateinit var create_date_tv : TextView

    private var getAllCurrencyResponseAL: ArrayList<GetAllCurrencyResponse>? = arrayListOf()
    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private var selectedCurrencyPosition = 0

    private var  receiptModel : ReceiptModel? = null

    /**
     * Builds one Xero bill from the form fields and line items and sends it. The request is only
     * built and sent when setAs is "Push as bill". Offline, only a dialog is shown.
     */
    private fun receiptDataPushToXero(expenseLineId: String, setAs: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val sharedPrefCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                if(setAs == "Push as bill") {
                    val listRequest: MutableList<CreateXeroBillRequest> = ArrayList()

                    listRequest.clear()

                    val createXeroBillRequest = CreateXeroBillRequest()

                    // A non-numeric expenseLineId leaves docId null instead of throwing.
                    createXeroBillRequest.docId = expenseLineId.toIntOrNull()
                    createXeroBillRequest.imageUrl = receiptModel?.url
                    createXeroBillRequest.vendorName = vendor_name_et.text?.toString()?.trim()
                    createXeroBillRequest.vendorAddress = customer_address.text.toString()
                    createXeroBillRequest.companyId = sharedPrefCompanyId
                    createXeroBillRequest.phoneNumber = phone_et.text?.toString()?.trim()

                    val sharedPrefClientId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                    // A stored client id of "0" is treated the same as no client id, and null is
                    // sent.
                    if (sharedPrefClientId != null && sharedPrefClientId.toString()!="0") {
                        createXeroBillRequest.clientId = sharedPrefClientId.toString()
                    } else {
                        createXeroBillRequest.clientId = null
                    }

                    val pushBillXero = CreateXeroBillRequest.PushBillXero()

                    // Both the date and the due date come from the same field, converted from
                    // dd.MM.yyyy to yyyy-MM-dd.
                    pushBillXero.date = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                    pushBillXero.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                    pushBillXero.status = "AUTHORISED"
                    // A position past the end of the list throws here. The catch below then only
                    // logs it, and no request or dialog follows.
                    val selectedCurrency = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)
                    pushBillXero.currencyCode = selectedCurrency?.code
                    pushBillXero.type = "ACCPAY"
                    pushBillXero.invoiceNumber = invoice_name_et.text.toString()
                    val isSettingsTaxInclusive =
                        AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")
                    // Anything other than true selects Exclusive.
                    pushBillXero.lineAmountTypes = if (isSettingsTaxInclusive == true) {
                        "Inclusive"
                    }else {
                        "Exclusive"
                    }

                    val tempLineItemArrayList: MutableList<Line> = ArrayList()
                    tempLineItemArrayList.clear()
                    for (j in lineitemarryalist.indices) {
                        val trackingsCategoryArraylist: MutableList<Tracking> = ArrayList()
                        trackingsCategoryArraylist.clear()
                        val line = Line()
                        // Unit price is derived from the line total and the quantity
                        val qty = lineitemarryalist[j].qty
                        val totalPrice = lineitemarryalist[j].totalPrice
                        // Xero takes a unit price, so it is the line total divided by the
                        // quantity. For example, a total of 30 with qty 4 gives 7.5.
                        val per_item_price = if (qty != null && totalPrice != null) {
                            totalPrice.toDouble()/qty.toFloat()
                        } else {
                            null
                        }
                        line.unitAmount = per_item_price.toString()
                        line.quantity = lineitemarryalist[j].qty
                        var itemAccountCode = lineitemarryalist[j].freshBooksCategoryId
                        if (itemAccountCode.isNullOrEmpty()) {
                            // Lines with a null or empty category id are sent with account code
                            // "-1".
                            line.accountCode = "-1"
                        }else {
                            line.accountCode = itemAccountCode
                        }
                        line.description = lineitemarryalist[j].itemName?.trim()
                        line.taxAmount = lineitemarryalist[j].taxAmount
                        line.taxRate = (lineitemarryalist[j].freshBooksTaxPercent)?.toDouble()
                        line.taxType = lineitemarryalist[j].taxGroupId
                        line.taxName = lineitemarryalist[j].taxGroupName

                        // A line without a tracking category gets an empty tracking list.
                        val trackingCategory = lineitemarryalist[j].trackingCategory ?: TrackingCategory()
                        val mLineTrackingOptionId1 = trackingCategory.optionId1
                        val mLineTrackingOptionId2 = trackingCategory.optionId2
                        val mLineTrackingOptionName1 = trackingCategory.optionName1
                        val mLineTrackingCategoryId1 = trackingCategory.trackingCategoryId1
                        val mLineTrackingCategoryId2 = trackingCategory.trackingCategoryId2

                        // Each tracking entry is added only when its option id is set, so a line
                        // carries zero, one or two entries.
                        if (mLineTrackingOptionId1 != null) {
                            val tracking = Tracking()
                            tracking.option = mLineTrackingOptionName1
                            tracking.name = trackingCategory.trackingCategoryName1
                            tracking.trackingOptionID = mLineTrackingOptionId1
                            tracking.trackingCategoryID = mLineTrackingCategoryId1
                            // Inserting at index 0 keeps category 1 ahead of category 2 in the
                            // list.
                            trackingsCategoryArraylist.add(0, tracking)
                        }

                        if (mLineTrackingOptionId2 != null) {
                            val tracking = Tracking()
                            tracking.option = trackingCategory.optionName2
                            tracking.name = trackingCategory.trackingCategoryName2
                            tracking.trackingOptionID = mLineTrackingOptionId2
                            tracking.trackingCategoryID = mLineTrackingCategoryId2
                            trackingsCategoryArraylist.add(tracking)
                        }

                        line.trackingCategory = trackingsCategoryArraylist
                        tempLineItemArrayList.add(line)
                    }

                    pushBillXero.line = tempLineItemArrayList

                    createXeroBillRequest.pushBillXero = pushBillXero

                    // The batch endpoint takes a list, so the single bill is wrapped in a
                    // one-element list.
                    listRequest.add(createXeroBillRequest)

                    val call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>> = ApiConnection.createXeroBatchMultiBills(listRequest)
                    // The progress dialog is shown only once the request is built. Both callbacks
                    // hide it.
                    DialogUtil.showProgress(requireActivity())
                    call.enqueue(object :
                        Callback<FreshBooksGenricResponse<List<CreateXeroBillRes>>> {
                        override fun onFailure(call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>, t: Throwable) {
                            DialogUtil.hideProgress(requireActivity())
                            println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }

                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>,
                            response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes>>>
                        ) {

                            // A 500 response shows a dialog but still falls through to hide the
                            // progress dialog.
                            if(response.code() == 500) {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }

                            println("MMC Receipt createXeroBatchMultiExpenses success ${Gson().toJson(response.body())}"+"/n"+response.body())

                            DialogUtil.hideProgress(requireActivity())
                            // Any code other than 200 or 500 only closes the progress dialog, with
                            // no message.
                            if (response.code() == 200) {
                                var createXeroBatchMultiExpenseRes = response.body()
                                if(createXeroBatchMultiExpenseRes?.success == true) {
                                    ProjectUtils.showToast(requireContext(),createXeroBatchMultiExpenseRes.message)
                                    if(createXeroBatchMultiExpenseRes?.success == true) {
                                        // On success, the app opens the upload screen with the
                                        // pushed tab selected.
                                        findNavController().navigate(
                                            R.id.nav_view_upload,
                                            bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                        )
                                    }
                                }else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        createXeroBatchMultiExpenseRes?.message
                                    )
                                }
                            }
                        }
                    })
                }

            } catch (ex: Exception) {
                // This covers only errors thrown while building and enqueuing the request. The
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
}
