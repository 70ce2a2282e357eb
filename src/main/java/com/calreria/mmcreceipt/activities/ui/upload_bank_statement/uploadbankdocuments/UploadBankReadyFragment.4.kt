package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener2
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateMultipleExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {

    /**
     * Held in the companion, so shared by every instance of this fragment.
     */
    companion object {
        var sortByType: String? = null
        var sortBy: String? = null
    }

    private val taxPercent = 0

    /**
     * Sends the approved receipts to FreshBooks in one batch, either as bills or as expenses
     * depending on [pushType].
     */
    internal fun approveBatchReceiptsFreshBooks(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        // Without a connection nothing is built or sent.
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }

        // Only errors while building the request are caught here; the callbacks run later, outside
        // this block.
        try {
            val companyId: Int =
                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
            val currencyCode: String =
                AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserCompanyDefaultCurrency"
                )

            val call: Call<FreshBooksGenricResponse<BaseResponse>>
            // Only this exact string selects bills; any other pushType value sends expenses.
            if(pushType == "Push as bill"){
                val listCreateBillRequest: ArrayList<CreateBillRequest> = ArrayList()
                listCreateBillRequest.clear()
                for (model in approveReceiptModelList) {
                    val createBillRequest = CreateBillRequest()
                    createBillRequest.docId = model.id
                    createBillRequest.vendor = model.vendorName
                    createBillRequest.url = model.url

                    val billReceipt = CreateBillRequest.Bill()
                    billReceipt.billNumber = model.billNumber
                    // A receipt's own currency wins over the company default currency.
                    if (model.currency != null) {
                        billReceipt.currencyCode = model.currency
                    } else {
                        billReceipt.currencyCode = currencyCode
                    }

                    // Converts the stored timestamp text to dd.MM.yyyy, and the next step converts
                    // that to the yyyy-MM-dd form sent to FreshBooks, dropping the time of day.
                    val date = ProjectUtils.changeStringDateFormat(
                        model.billDate?.trim(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd.MM.yyyy"
                    )
                    val dateString = ProjectUtils.changeStringDateFormatForFreshBooks(
                        date, SimpleDateFormat("dd.MM.yyyy"), "yyyy-MM-dd"
                    )

                    billReceipt.issueDate = dateString

                    createBillRequest.bill = billReceipt

                    listCreateBillRequest.add(createBillRequest)
                }
                call = ApiConnection.createFreshBooksBatchMultiBill(companyId, listCreateBillRequest)
            } else {
                val listRequest: ArrayList<CreateMultipleExpenseRequest> = ArrayList()
                listRequest.clear()

                for (model in approveReceiptModelList) {
                    val request = CreateMultipleExpenseRequest()
                    // Expense requests carry the company id on each item, while bills pass it once
                    // to the batch call.
                    request.companyId = companyId
                    request.docId = model.id
                    request.url = model.url

                    // Expenses assigned to a client are billable
                    if (model.clientId != null && model.clientId != 0) {
                        request.billable = true
                    } else {
                        request.billable = false
                    }

                    val receipt = CreateExpenseRequest.Expense()

                    val amt = CreateExpenseRequest.Expense.Amount()
                    val taxAmt = CreateExpenseRequest.Expense.TaxAmount1()

                    amt.amount = model.totalAmount.toString().trim()
                    if (model.currency != null) {
                        amt.code = model.currency
                    } else {
                        amt.code = currencyCode
                    }

                    taxAmt.amount = model.taxAmount.toString().trim()
                    if (model.currency != null) {
                        taxAmt.code = model.currency
                    } else {
                        taxAmt.code = currencyCode
                    }

                    receipt.vendor = model.vendorName?.trim()

                    // Same two-step date conversion as for bills, ending in yyyy-MM-dd.
                    val date = ProjectUtils.changeStringDateFormat(
                        model.billDate?.trim(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd.MM.yyyy"
                    )
                    val dateString = ProjectUtils.changeStringDateFormatForFreshBooks(
                        date, SimpleDateFormat("dd.MM.yyyy"), "yyyy-MM-dd"
                    )

                    receipt.date = dateString
                    receipt.categoryid = model.categoryId.toString()
                    receipt.categoryName = model.category.toString()
                    receipt.notes = model.description?.trim()

                    if (model.taxType != null) {
                        receipt.taxName1 = model.taxType
                    } else {
                        // Receipts without a tax type are sent under this fixed tax name.
                        receipt.taxName1 = "Total Taxes"
                    }

                    // taxPercent is always 0 here, so the tax is carried only by the amount in
                    // taxAmount1.
                    receipt.taxPercent1 = taxPercent.toInt()

                    receipt.amount = amt
                    receipt.taxAmount1 = taxAmt

                    // Every expense is sent with staff id 1.
                    receipt.staffid = 1
                    // clientid is only set for a nonzero client, matching the billable flag above.
                    if (model.clientId != null && model.clientId != 0) {
                        receipt.clientid = model.clientId as Int
                    }
                    receipt.includeReceipt = model.includeReceiptFB
                    // Markup is sent only when addMarkupFB is exactly true; null counts as false.
                    if(model.addMarkupFB == true)
                        receipt.markupPercent = model.markupPercentFB

                    request.expense = receipt
                    listRequest.add(request)

                    println("date data ${model.billDate?.trim()}  |  ${receipt.date}  |  $date")
                }

                call = ApiConnection.createFreshBooksBatchMultiExpenses(listRequest)
            }

            // The progress dialog opens only once the request is built, and both callbacks close
            // it.
            showHideDialogChild(true)
            call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                override fun onResponse(
                    call: Call<FreshBooksGenricResponse<BaseResponse>>,
                    response: Response<FreshBooksGenricResponse<BaseResponse>>,
                ) {
                    println("MMC Receipt createFreshBooksBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                    showHideDialogChild(false)
                    if (response.code() == 200) {
                        try {
                            val receiptRequest: FreshBooksGenricResponse<BaseResponse>? = response.body()
                            // Both the body's success flag and its own statuscode 200 are
                            // required, so an HTTP 200 carrying an error body falls to the
                            // branches below.
                            if (receiptRequest?.success == true && receiptRequest.statuscode != null
                                && receiptRequest.statuscode == 200
                            ) {
                                ProjectUtils.showToast(requireContext(), receiptRequest.message)
                                if (receiptRequest.success ?: false) {
                                    // Approved receipts leave the ready list
                                    documentsAL.removeAll(approveReceiptModelList)
                                    documentsAdapter.notifyDataSetChanged()

                                    (parentFragment as UploadBankStatementFragment?)?.getAllUnreadReadyReceiptCount()
                                }
                            } else if (receiptRequest?.statuscode != null && receiptRequest.statuscode == 403){
                                // FreshBooks is not authorized for this company
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    approveBatchOnResponseOption1()
                                )
                            } else if (receiptRequest?.statuscode != null && receiptRequest.statuscode == 406){
                                // A body status of 406 shows the server's own message with the
                                // same connect option.
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    receiptRequest.message,
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    approveBatchOnResponseOption2()
                                )
                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    receiptRequest?.message
                                )

                            }
                        } catch (e: Exception) {
                            println("createFreshBooksBatchMultiExpenses$e")
                        }
                    }
                }

                override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                    showHideDialogChild(false)
                    println("MMC Receipt createFreshBooksBatchMultiExpenses error ${t.message}")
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
}
