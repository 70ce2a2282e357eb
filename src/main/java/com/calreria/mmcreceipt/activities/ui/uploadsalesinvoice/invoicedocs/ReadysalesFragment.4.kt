package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateMultipleExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.FreshBooksInvoiceRequest
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {
    private val taxPercent = 0

    companion object {
        var sortBy: String? = null
        var sortByType: String? = null
    }

    // Sends the approved receipts to FreshBooks, either as sales invoices ("Push as bill") or as expenses.
    private fun approveBatchReceiptsFreshBooks(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        // Offline, only a notice is shown. No request is built and the lists are left as they are.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                var mApiCall: Call<FreshBooksGenricResponse<BaseResponse>>? = null
                var companyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val defaultCurrency = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserCompanyDefaultCurrency"
                )
                // The match is exact. Any other pushType value, including null, takes the expense
                // branch.
                if (pushType == "Push as bill") {
                    var createBatchFreshBooksInvoiceRequest = ArrayList<FreshBooksInvoiceRequest>()
                    createBatchFreshBooksInvoiceRequest.clear()
                    approveReceiptModelList.forEachIndexed { index, receiptModel ->
                        var freshBooksInvoiceRequest =
                            FreshBooksInvoiceRequest()
                        freshBooksInvoiceRequest.docId = receiptModel.id
                        freshBooksInvoiceRequest.vendor = receiptModel.vendorName
                        freshBooksInvoiceRequest.url = receiptModel.url
                        freshBooksInvoiceRequest.phoneNumber = receiptModel.phoneNumber
                        freshBooksInvoiceRequest.vendorAddress = receiptModel.vendorAddress

                        var invoice = FreshBooksInvoiceRequest.Invoice()
                        // This branch uses the receipt currency only. Unlike the expense branch,
                        // it has no fallback to the company default.
                        invoice.currency_code =receiptModel.currency
                        // The bill date is reformatted in two passes, from "yyyy-MM-dd'T'HH:mm:ss"
                        // to "dd.MM.yyyy" and then to "yyyy-MM-dd". The time part is dropped.
                        var tempDate =ProjectUtils.changeStringDateFormat(receiptModel.billDate?.toString()?.trim(),
                            "yyyy-MM-dd'T'HH:mm:ss","dd.MM.yyyy")
                       println("datette"+tempDate)
                        invoice.create_date = ProjectUtils.changeStringDateFormatForFreshBooks(tempDate,
                                SimpleDateFormat("dd.MM.yyyy"),"yyyy-MM-dd")

                        var createlinesInvoice = ArrayList<FreshBooksInvoiceRequest.Invoice.lines>()
                        createlinesInvoice.clear()
                        receiptModel.lineItems?.forEachIndexed { i, it2 ->
                            var lines= FreshBooksInvoiceRequest.Invoice.lines()

                            var units = ArrayList<FreshBooksInvoiceRequest.Invoice.lines.unit_cost>()
                            units.clear()
                            var unit_cost = FreshBooksInvoiceRequest.Invoice.lines.unit_cost()
                            unit_cost.code =  receiptModel.currency
                            // The unit price is the line total divided by qty. For example,
                            // totalPrice 30 and qty 4 give "7.5". If either value is null, the
                            // literal text "null" is sent. A qty of zero yields "Infinity" or
                            // "NaN".
                            unit_cost.amount = if (it2.qty != null && it2.totalPrice!=null){it2.totalPrice!!.toDouble()/it2.qty!!.toFloat()}else{null}.toString()

                            lines.qty =it2.qty?.toDouble()
                            lines.type = "0"
                            lines.name  =it2.itemName
                            lines.description   =it2.itemName?.trim()
                            // The per-line tax comes from freshBooksTaxPercent. Its name is always
                            // "Other Tax".
                            lines.taxAmount1 = it2.freshBooksTaxPercent?.toDouble()
                            lines.taxName1  ="Other Tax"
                            lines.unit_cost =unit_cost
                            createlinesInvoice.add(lines)
                        }
                        invoice.linesInvoice = createlinesInvoice
                        freshBooksInvoiceRequest.invoice = invoice
                        createBatchFreshBooksInvoiceRequest.add(freshBooksInvoiceRequest)
                    }
                    // For invoices the company id is passed once for the whole batch. Expenses
                    // carry it inside each request instead.
                    mApiCall = ApiConnection.createFreshBooksBatchSalesInvoice(
                        companyId, createBatchFreshBooksInvoiceRequest
                    )
                }else{
                    var createMultiExpenseProceedPro = ArrayList<CreateMultipleExpenseRequest>()
                    createMultiExpenseProceedPro.clear()
                    approveReceiptModelList.forEachIndexed { index, receiptModel ->
                        var createMultiExpenseRequest = CreateMultipleExpenseRequest()
                        createMultiExpenseRequest.companyId = companyId
                        createMultiExpenseRequest.docId = receiptModel.id
                        createMultiExpenseRequest.url = receiptModel.url
                        // A receipt is billable only when it has a client id that is neither null
                        // nor 0. The same rule decides whether clientid is set further down.
                        createMultiExpenseRequest.billable = if (receiptModel.clientId==null || receiptModel.clientId==0) false else true
                        var createExpenseRequest  = CreateExpenseRequest.Expense()
                        var amount = CreateExpenseRequest.Expense.Amount()
                        var taxAmount = CreateExpenseRequest.Expense.TaxAmount1()
                        // If totalAmount or taxAmount is null, toString sends the text "null"
                        // rather than omitting the field.
                        amount.amount = receiptModel.totalAmount.toString().trim()
                        // A receipt without its own currency falls back to the company default
                        // currency stored in preferences.
                        amount.code = receiptModel.currency ?: defaultCurrency
                        taxAmount.amount = receiptModel.taxAmount.toString().trim()
                        taxAmount.code = receiptModel.currency ?: defaultCurrency

                        createExpenseRequest.vendor = receiptModel.vendorName?.trim()
                        var tempDate =ProjectUtils.changeStringDateFormat(receiptModel.billDate?.toString()?.trim(),"yyyy-MM-dd'T'HH:mm:ss","dd.MM.yyyy")
                        createExpenseRequest.date = ProjectUtils.changeStringDateFormatForFreshBooks(tempDate,
                                SimpleDateFormat("dd.MM.yyyy"),"yyyy-MM-dd")
                        createExpenseRequest.categoryid = receiptModel.categoryId.toString()
                        createExpenseRequest.categoryName = receiptModel.category.toString()
                        createExpenseRequest.notes = receiptModel.description?.trim()
                        // When no tax type is set, the tax is labelled "Total Taxes".
                        createExpenseRequest.taxName1 = receiptModel.taxType ?: "Total Taxes"
                        // taxPercent is a constant 0, so every expense is sent with a zero tax
                        // percent.
                        createExpenseRequest.taxPercent1 = taxPercent
                        createExpenseRequest.amount = amount
                        createExpenseRequest.taxAmount1 = taxAmount
                        // Every expense is sent with staff id 1.
                        createExpenseRequest.staffid = 1
                        if (receiptModel.clientId!=null && receiptModel.clientId!=0) createExpenseRequest.clientid = receiptModel.clientId as Int
                        createExpenseRequest.includeReceipt = receiptModel.includeReceiptFB
                        // Markup is added only when addMarkupFB is exactly true. A null value
                        // counts as no markup.
                        if (receiptModel.addMarkupFB == true) createExpenseRequest.markupPercent = receiptModel.markupPercentFB
                        createMultiExpenseRequest.expense =createExpenseRequest
                        createMultiExpenseProceedPro.add(createMultiExpenseRequest)
                        println("date data "+receiptModel.billDate?.trim()+"  |  "+createExpenseRequest.date+"  |  "+tempDate)
                    }
                    mApiCall = ApiConnection.createFreshBooksBatchMultiExpenses(createMultiExpenseProceedPro)
                }
                // The progress dialog is shown only after the request is built. Both callbacks
                // hide it again.
                showHideDialogChild(true)
                mApiCall?.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<BaseResponse>>, response: Response<FreshBooksGenricResponse<BaseResponse>>) {
                        println("MMC Receipt createFreshBooksBatchMultiExpenses success " + Gson().toJson(response.body()) +"/n"+ response.body())
                        showHideDialogChild(false)
                        // Any HTTP code other than 200 only hides the dialog. No message is shown
                        // and the list is unchanged.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            try {
                                val mResponse = response.body()
                                // Receipts leave the list only when the body reports both success
                                // and statuscode 200. The HTTP status alone is not enough.
                                if (mResponse?.success == true && mResponse?.statuscode == 200) {
                                    ProjectUtils.showToast(requireContext(),response.body()?.message)
                                    if (response.body()?.success == true) {
                                        // Removal relies on ReceiptModel equality against the same
                                        // objects that were sent. The adapter then redraws the
                                        // whole list.
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter?.notifyDataSetChanged()
                                        // The cast assumes the parent is
                                        // UploadSalesInvoiceFragment, so the unread and ready
                                        // counts can be reloaded after the removal.
                                        if (parentFragment!=null){
                                            (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    // A 403 statuscode in the body prompts the user to authorize
                                    // again. A 406 shows the server's own message with the same
                                    // connect option.
                                    if (mResponse?.statuscode == 403) {
                                        DialogUtil.showTwoButtonDialog(requireContext(),"",requireContext().getString(R.string.freshbooks_authorize_check_message),requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel),
                                            object : DialogUtil.OnAlertOptionSelection {
                                                override fun onButtonClick(buttonId: Int) {
                                                    when (buttonId) {
                                                        DialogInterface.BUTTON_POSITIVE -> {
                                                            // The login flow starts only while the fragment is
                                                            // still attached to an activity.
                                                            activity?.let { FreshBooksAdapter.init(it).startLoginFlowFromActivity(it) }
                                                        }
                                                    }
                                                }
                                            })
                                    } else if (mResponse?.statuscode == 406) {
                                        DialogUtil.showTwoButtonDialog(requireContext(),"",mResponse.message,requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel),
                                            object : DialogUtil.OnAlertOptionSelection {
                                                override fun onButtonClick(buttonId: Int) {
                                                    when (buttonId) {
                                                        DialogInterface.BUTTON_POSITIVE -> {
                                                            activity?.let { FreshBooksAdapter.init(it).startLoginFlowFromActivity(it) }
                                                        }
                                                    }
                                                }
                                            })
                                    }else{
                                        // Any other failure status just shows the server message.
                                        // The receipts stay in the list so they can be retried.
                                        DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                    }
                                }
                            } catch (e: Exception) {
                                println("createFreshBooksBatchMultiExpenses" + e)
                            }
                        }
                    }

                    // On transport failure nothing is removed, and only a generic error is shown.
                    override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt createFreshBooksBatchMultiExpenses error " + t.message)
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
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }
}
