package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadyDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {

    // Pushes the selected receipts to Xero as bills in a single batch request.
    private fun approveBatchReceiptsXero(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        // When offline, nothing is built or sent, and only the no-network dialog appears.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // Read once, so every request in the batch carries the same company ID.
                val id = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                when {
                    // Only "Push as bill" builds and sends a request. Any other pushType sends
                    // nothing and shows no dialog.
                    pushType == "Push as bill" -> {

                        val postData: MutableList<CreateXeroBillRequest?> = mutableListOf()

                        postData.clear()
                        for (i in 0 until approveReceiptModelList.size) {
                            val request = CreateXeroBillRequest()
                            request.docId = approveReceiptModelList[i].id
                            request.imageUrl = approveReceiptModelList[i].url
                            request.vendorName = approveReceiptModelList[i].vendorName
                            request.vendorAddress = approveReceiptModelList[i].vendorAddress
                            request.companyId = id
                            request.phoneNumber = approveReceiptModelList[i].phoneNumber


                            request.note = approveReceiptModelList[i].note
                            // A clientId of null or 0 is sent as null. Any other value is sent as
                            // its decimal string.
                            if (approveReceiptModelList[i].clientId == null||approveReceiptModelList[i].clientId==0) {
                                request.clientId = null
                            } else {
                                request.clientId = approveReceiptModelList[i].clientId.toString()
                            }

                            val pushBillXero = CreateXeroBillRequest.PushBillXero()
                            // Reformats billDate from "yyyy-MM-dd'T'HH:mm:ss" to "yyyy-MM-dd".
                            // dueDate below is built from the same billDate, so the two always
                            // match.
                            pushBillXero.date =  ProjectUtils.changeStringDateFormat(
                                approveReceiptModelList[i].billDate,
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "yyyy-MM-dd"
                            )
                            pushBillXero.dueDate =  ProjectUtils.changeStringDateFormat(
                                approveReceiptModelList[i].billDate,
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "yyyy-MM-dd"
                            )
                            pushBillXero.status = "AUTHORISED"
                            pushBillXero.currencyCode = approveReceiptModelList[i].currency
                            pushBillXero.type = "ACCPAY"
                            // A null or empty bill number leaves invoiceNumber unset rather than
                            // sending a blank value.
                            if (!approveReceiptModelList[i].billNumber.isNullOrEmpty()) {
                                pushBillXero.invoiceNumber = approveReceiptModelList[i].billNumber
                            }
                            // Only an explicit true marks amounts as tax inclusive. Null and false
                            // both give "Exclusive".
                            if (approveReceiptModelList[i].isTaxInclusive == true) {
                                pushBillXero.lineAmountTypes = "Inclusive"
                            } else {
                                pushBillXero.lineAmountTypes = "Exclusive"
                            }

                            val arrayListLine = ArrayList<CreateXeroBillRequest.PushBillXero.Line>()
                            arrayListLine.clear()

                            val lineItems = approveReceiptModelList[i].lineItems
                            if (lineItems != null) {
                                for (k in 0 until lineItems.size) {
                                    val itemTrack: LineItem = lineItems[k]
                                    val arrayListTrack = ArrayList<CreateXeroBillRequest.PushBillXero.Line.Tracking>()
                                    arrayListTrack.clear()

                                    val line = CreateXeroBillRequest.PushBillXero.Line()
                                    val qty = itemTrack.qty
                                    val totalPrice = itemTrack.totalPrice
                                    var itemPrice: Double? = null
                                    // Unit amount is derived as totalPrice divided by qty, e.g.
                                    // 30.0 / 4 = 7.5. When either value is null, itemPrice stays
                                    // null before being turned into a string.
                                    itemPrice = if (qty != null && totalPrice != null) {
                                        totalPrice.toDouble() / qty.toFloat()
                                    } else {
                                        null
                                    }
                                    line.unitAmount = itemPrice.toString()
                                    line.quantity = itemTrack.qty
                                    // A null or empty category ID falls back to account code "-1".
                                    if (itemTrack.freshBooksCategoryId.isNullOrEmpty()) {
                                        line.accountCode = "-1"
                                    } else {
                                        line.accountCode = itemTrack.freshBooksCategoryId
                                    }
                                    line.description = itemTrack.itemName?.trim()
                                    line.taxAmount = itemTrack.taxAmount

                                    line.taxRate = itemTrack.freshBooksTaxPercent?.toDouble()
                                    line.taxType = itemTrack.taxGroupId
                                    line.taxName = itemTrack.taxGroupName
                                    // A missing tracking category becomes an empty one, so the
                                    // option checks below see nulls and add no tracking entries.
                                    val trackModel = itemTrack.trackingCategory ?: TrackingCategory()

                                    val trackingOptionId1: String? = trackModel.optionId1
                                    val trackingOptionId2: String? = trackModel.optionId2
                                    val optionName1: String? = trackModel.optionName1
                                    val trackingCategoryId1: String? = trackModel.trackingCategoryId1
                                    val trackingCategoryId2: String? = trackModel.trackingCategoryId2

                                    if (trackingOptionId1 != null) {
                                        val track = CreateXeroBillRequest.PushBillXero.Line.Tracking()
                                        track.option = optionName1
                                        track.name = trackModel.trackingCategoryName1
                                        track.trackingOptionID = trackingOptionId1
                                        track.trackingCategoryID = trackingCategoryId1
                                        // Index 0 puts the first tracking option ahead of the
                                        // second. A line carries zero, one or two tracking
                                        // entries, one for each non-null option ID.
                                        arrayListTrack.add(0, track)

                                    }

                                    // Appended after any first option, so the second tracking
                                    // category keeps its place.
                                    if (trackingOptionId2 != null) {
                                        val track = CreateXeroBillRequest.PushBillXero.Line.Tracking()
                                        track.option = trackModel.optionName2
                                        track.name = trackModel.trackingCategoryName2
                                        track.trackingOptionID = trackingOptionId2
                                        track.trackingCategoryID = trackingCategoryId2
                                        arrayListTrack.add(track)
                                    }
                                    line.trackingCategory = arrayListTrack
                                    arrayListLine.add(line)
                                }
                            }
                            pushBillXero.line = arrayListLine
                            request.pushBillXero = pushBillXero
                            postData.add(request)

                        }


                        val call: Call<FreshBooksGenricResponse<MutableList<CreateXeroBillRes?>?>?>? =
                            ApiConnection.createXeroBatchMultiBills(postData)
                        // The progress dialog is shown before the call is queued. Both callbacks
                        // hide it before doing anything else.
                        showHideDialogChild(true)
                        call!!.enqueue(
                            object :
                                Callback<FreshBooksGenricResponse<MutableList<CreateXeroBillRes?>?>?> {
                                override fun onResponse(
                                    call: Call<FreshBooksGenricResponse<MutableList<CreateXeroBillRes?>?>?>,
                                    response: Response<FreshBooksGenricResponse<MutableList<CreateXeroBillRes?>?>?>
                                ) {
                                    println("MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body())
                                    // The dialog is hidden before the status checks, so it also
                                    // closes when the HTTP code is not 200.
                                    showHideDialogChild(false)
                                    if (response.code() == 200) {
                                        try {
                                            // Both the body's success flag and its statuscode must
                                            // report success before the receipts are treated as
                                            // pushed. Otherwise the server message is shown in a
                                            // dialog.
                                            if (response.body()?.success == true && response.body()?.statuscode == 200) {
                                                ProjectUtils.showToast(requireContext(), response.body()?.message)
                                                if (response.body()?.success == true) {
                                                    // The pushed receipts are dropped from the shown
                                                    // list only after the server confirms the whole
                                                    // batch.
                                                    documentsAL.removeAll(approveReceiptModelList)
                                                    documentsAdapter.notifyDataSetChanged()
                                                    // Assumes any parent fragment is a HomeFragment, so
                                                    // its unread/ready count is refreshed after receipts
                                                    // leave this list.
                                                    if (parentFragment != null) {
                                                        (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                                    }
                                                }
                                            } else {
                                                DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                            }
                                        } catch (e: java.lang.Exception) {
                                            println("createXeroBatchMultiExpenses$e")
                                        }
                                    }
                                }

                                override fun onFailure(
                                    call: Call<FreshBooksGenricResponse<MutableList<CreateXeroBillRes?>?>?>,
                                    t: Throwable
                                ) {
                                    // Transport failures get the generic error dialog, and the
                                    // list is left unchanged.
                                    showHideDialogChild(false)
                                    println("MMC Receipt createXeroBatchMultiExpenses error " + t.message)
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        getString(R.string.something_went_wrong_title),
                                        getString(R.string.something_went_wrong_message)
                                    )
                                }
                            })
                    }
                }

            } catch (e: java.lang.Exception) {
                // An exception while building the batch is only printed, so no request is sent and
                // no dialog is shown.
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

    /**
     * Values in the companion object are shared by every instance of this fragment.
     */
    companion object {
        var sortByType: String? = null
        var sortBy: String? = null
    }
}
