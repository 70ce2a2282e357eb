package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadysalesFragment : Fragment(), View.OnClickListener,OnUpdateNoteItemClickListener1 {

    /**
     * These sort settings live in the companion, so every instance of this fragment shares them.
     */
    companion object {
        // Variables for Sorting
        var sortBy: String? = null
        var sortByType: String? = null
    }

    /**
     * Pushes the selected receipts to Xero as sales invoices. On success they are removed from
     * documentsAL, and the adapter is refreshed.
     */
    private fun approveBatchReceiptsXero(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        button: String
    ) {
        // When offline, no request is built and only the no-network dialog appears.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyID =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                // Only the "Push as bill" action is handled here, so any other button value does
                // nothing.
                when {button == "Push as bill" -> {
                    val multiCreateBillRequest = ArrayList<CreateXeroBillRequest>()
                    multiCreateBillRequest.clear()
                    approveReceiptModelList.forEach { approveReceiptModel ->
                        val taxtackingList = ArrayList<PushBillXero.Line.Tracking>()
                        taxtackingList.clear()
                        val createXeroBillRequest = CreateXeroBillRequest()
                        createXeroBillRequest.docId = approveReceiptModel.id
                        createXeroBillRequest.imageUrl = approveReceiptModel.url
                        createXeroBillRequest.vendorName = approveReceiptModel.vendorName
                        createXeroBillRequest.vendorAddress = approveReceiptModel.vendorAddress
                        createXeroBillRequest.companyId = companyID
                        createXeroBillRequest.phoneNumber = approveReceiptModel.phoneNumber
                        createXeroBillRequest.note = approveReceiptModel.note
                        // A client id of 0 counts as no client and is sent as null.
                        createXeroBillRequest.clientId = if (approveReceiptModel.clientId != null
                            && approveReceiptModel.clientId != 0) {
                            approveReceiptModel.clientId.toString()
                        } else{
                            null
                        }
                        val pushBillXeroObj = PushBillXero()
                        // The bill timestamp is cut to its date part, and the due date is set to
                        // that same date.
                        pushBillXeroObj.date = ProjectUtils.changeStringDateFormat(approveReceiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushBillXeroObj.dueDate = ProjectUtils.changeStringDateFormat(approveReceiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushBillXeroObj.status = "AUTHORISED"
                        pushBillXeroObj.currencyCode = approveReceiptModel.currency
                        // ACCREC marks a receivable (sales) invoice in Xero. AUTHORISED creates it
                        // approved rather than as a draft.
                        pushBillXeroObj.type = "ACCREC"
                        // With no bill number, invoiceNumber is left unset.
                        if (!approveReceiptModel.billNumber.isNullOrEmpty()) {
                            pushBillXeroObj.invoiceNumber = approveReceiptModel.billNumber
                        }
                        // A null isTaxInclusive is treated as exclusive.
                        if (approveReceiptModel.isTaxInclusive == true) {
                            pushBillXeroObj.lineAmountTypes = "Inclusive"
                        } else {
                            pushBillXeroObj.lineAmountTypes = "Exclusive"
                        }
                        // Create a list of invoice lines
                        val lineItemRequestList = ArrayList<PushBillXero.Line>()
                        lineItemRequestList.clear()
                        approveReceiptModel.lineItems?.forEach { lineItems ->
                            val itemRequest = PushBillXero.Line()
                            //Total Price / quantity.
                            var unitAmount: Double? = null
                            if (lineItems.qty != null && lineItems.totalPrice != null) {
                                // The unit price is derived from the line total, e.g. a total of
                                // 30 with qty 4 gives 7.5. If either value is null, unitAmount
                                // stays null.
                                unitAmount = lineItems.totalPrice!!.toDouble() / lineItems.qty!!.toFloat()
                            }
                            itemRequest.unitAmount= unitAmount.toString()
                            itemRequest.quantity = lineItems.qty
                            // When no category id is set, "-1" is sent as the account code.
                            itemRequest.accountCode = if (lineItems.freshBooksCategoryId.isNullOrEmpty() )
                                "-1" else lineItems.freshBooksCategoryId
                            itemRequest.description = lineItems.itemName?.trim()
                            itemRequest.taxAmount = lineItems.taxAmount
                            itemRequest.taxRate = lineItems.freshBooksTaxPercent?.toDouble()
                            itemRequest.taxType = lineItems.taxGroupId
                            itemRequest.taxName = lineItems.taxGroupName

                            // A line with no tracking category falls back to a new
                            // TrackingCategory, so the lookups below never dereference null.
                            val trackingCategory = lineItems.trackingCategory ?: TrackingCategory()
                            val trackingOptionID1 = trackingCategory.optionId1
                            val trackingOptionID2 = trackingCategory.optionId2

                            val option1 = trackingCategory.optionName1
                            val trackingCategoryID1 = trackingCategory.trackingCategoryId1
                            val trackingCategoryID2 = trackingCategory.trackingCategoryId2

                            if (trackingOptionID1 != null) {
                                val taxtracking = PushBillXero.Line.Tracking()
                                taxtracking.option = option1
                                taxtracking.name = trackingCategory.trackingCategoryName1
                                taxtracking.trackingOptionID = trackingOptionID1
                                taxtracking.trackingCategoryID = trackingCategoryID1
                                taxtackingList.add(0, taxtracking)
                            }

                            if (trackingOptionID2 != null) {
                                val taxtracking = PushBillXero.Line.Tracking()
                                taxtracking.option = trackingCategory.optionName2
                                taxtracking.name = trackingCategory.trackingCategoryName2
                                taxtracking.trackingOptionID = trackingOptionID2
                                taxtracking.trackingCategoryID = trackingCategoryID2
                                taxtackingList.add(1, taxtracking)
                            }
                            itemRequest.trackingCategory = taxtackingList
                            lineItemRequestList.add(itemRequest)
                        }
                        pushBillXeroObj.line = lineItemRequestList
                        createXeroBillRequest.pushBillXero = pushBillXeroObj
                        multiCreateBillRequest.add(createXeroBillRequest)
                    }
                    // Every selected receipt goes out in one batch request, and the progress
                    // dialog stays up until a callback arrives.
                    val call = ApiConnection.createXeroBatchMultiBills(multiCreateBillRequest)
                    showHideDialogChild(true)
                    call.enqueue(object :
                        Callback<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>?> {
                        override fun onResponse(
                            call1: Call<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>?>,
                            response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>?>
                        ) {
                            println("MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(response.body())+"/n"+response.body())
                            showHideDialogChild(false)
                            // For any other HTTP code the dialog is only hidden, and no message is
                            // shown.
                            if (response.code() == 200) {
                                try {
                                    if (response.body()?.success == true && response.body()?.statuscode != null && response.body()?.statuscode == 200) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            response.body()?.message
                                        )
                                        if (response.body()?.success == true) {
                                            // Pushed receipts leave the shown list only after the
                                            // server reports success. The parent, assumed to be
                                            // UploadSalesInvoiceFragment, then recounts its unread
                                            // and ready totals.
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            if(parentFragment!=null) {
                                                (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        // A 200 response with success false, or a status code
                                        // other than 200, shows the server's message.
                                        DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                    }
                                } catch (e: Exception) {
                                    println("createXeroBatchMultiExpenses$e")
                                }
                            }
                        }

                        override fun onFailure(
                            call1: Call<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>?>,
                            t: Throwable
                        ) {
                            // On a transport failure nothing is removed, so the receipts stay in
                            // the list and can be pushed again.
                            showHideDialogChild(false)
                            System.out.println("MMC Receipt createXeroBatchMultiExpenses error " + t.message)

                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                }
                }
            } catch (e: Exception) {
                // If building the request throws, nothing is sent and the progress dialog is never
                // shown.
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
        }
    }
}
