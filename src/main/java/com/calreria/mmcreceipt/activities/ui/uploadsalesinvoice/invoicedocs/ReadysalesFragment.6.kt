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
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateQBOExpenseRequest
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest.PushSalesInvoice
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {

    /**
     * Amounts are rounded by formatting with this default DecimalFormat and parsing the text back
     * to Double. The default pattern keeps at most three fraction digits, so 12.34567 becomes
     * 12.346.
     */
    private val df: DecimalFormat = DecimalFormat()


    /**
     * Builds one request per approved receipt and sends them all in a single batch call. pushType
     * picks sales invoices or expenses. On success, the approved receipts are removed from
     * documentsAL, the adapter is refreshed and the parent fragment recounts. Offline, nothing is
     * built or sent.
     */
    private fun approveBatchReceiptsQBO(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String,
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                // Assigned exactly once in each branch below, so it can stay a val.
                val call: Call<FreshBooksGenricResponse<BaseResponse>>
                // "Push as bill" sends the receipts as sales invoices, anything else as expenses
                if (pushType != "Push as bill") {
                    val listOfPushExpensesRequest = ArrayList<CreateQBOExpenseRequest>()
                    listOfPushExpensesRequest.clear()
                    // Request order follows approveReceiptModelList, with one expense request per
                    // receipt.
                    for (receiptModel in approveReceiptModelList) {
                        val pushExpensesJson = CreateQBOExpenseRequest()
                        pushExpensesJson.docId = receiptModel.id
                        pushExpensesJson.imageUrl = receiptModel.url
                        pushExpensesJson.vendorName = receiptModel.vendorName
                        pushExpensesJson.vendorAddress = receiptModel.vendorAddress
                        val pushExpenses = CreateQBOExpenseRequest.PushExpenses()
                        val currencyRef = CreateQBOExpenseRequest.PushExpenses.CurrencyRef()
                        val accountRef = CreateQBOExpenseRequest.PushExpenses.AccountRef()
                        val entityRef = CreateQBOExpenseRequest.PushExpenses.EntityRef()
                        // billDate must be in "yyyy-MM-dd'T'HH:mm:ss"; only the date part is sent.
                        pushExpenses.txnDate = ProjectUtils.changeStringDateFormat(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        pushExpenses.totalAmt = receiptModel.totalAmount
                        // Every expense gets the same fixed payment type and account, whatever the
                        // receipt says.
                        pushExpenses.paymentType = "Cash"
                        currencyRef.value = receiptModel.currency
                        pushExpenses.currencyRef = currencyRef
                        // entityRef is sent with no fields set.
                        pushExpenses.entityRef = entityRef
                        accountRef.name = "Checking"
                        accountRef.value = "30"
                        pushExpenses.accountRef = accountRef
                        val listOfLine = ArrayList<CreateQBOExpenseRequest.PushExpenses.Line>()
                        listOfLine.clear()
                        // With null lineItems the expense is still pushed, with an empty line
                        // list.
                        if (receiptModel.lineItems != null) {
                            for (j in receiptModel.lineItems!!.indices) {
                                val line = CreateQBOExpenseRequest.PushExpenses.Line()
                                val accountBasedExpenseLineDetail =
                                    CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail()
                                val accountRefOfLine =
                                    CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef()
                                val customerRef =
                                    CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef()
                                line.id = null
                                line.detailType = "AccountBasedExpenseLineDetail"
                                line.description = "Name: ${receiptModel.lineItems!![j].itemName?.trim()}" +
                                        " | " + "Qty: ${receiptModel.lineItems!![j].qty?.trim()}" +
                                        " | " + "Tax Amount: ${receiptModel.lineItems!![j].taxAmount?.trim()}" +
                                        " | " + "Total Price: ${receiptModel.lineItems!![j].totalPrice?.trim()}"
                                // A client id that is non-null and non-zero marks the line
                                // billable and links the customer. Otherwise the customer value is
                                // null and billableStatus is left unset.
                                if (receiptModel.clientId != null
                                    && receiptModel.clientId != 0
                                ) {
                                    accountBasedExpenseLineDetail.billableStatus = "Billable"
                                    customerRef.value= receiptModel.clientId.toString()
                                } else
                                    customerRef.value= null

                                // A missing category id is sent as "-1" here, and a missing name
                                // as an empty string.
                                accountRefOfLine.value = if (receiptModel.lineItems!![j].freshBooksCategoryId.isNullOrEmpty())
                                    "-1"
                                else
                                    receiptModel.lineItems!![j].freshBooksCategoryId
                                accountRefOfLine.name = if (receiptModel.lineItems!![j].freshBooksCategory.isNullOrEmpty())
                                    ""
                                else
                                    receiptModel.lineItems!![j].freshBooksCategory
                                accountBasedExpenseLineDetail.accountRef = accountRefOfLine
                                accountBasedExpenseLineDetail.customerRef = customerRef
                                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                                // A tax-inclusive line sends totalPrice as the amount. Otherwise
                                // tax is added on top: totalPrice "10" with taxAmount "1.5" gives
                                // 11.5. An empty totalPrice gives 0.0 in both cases, whatever the
                                // tax.
                                if (receiptModel.lineItems!![j].isTaxInclusive == true) {
                                    line.amount =
                                        if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0
                                        else df.format(
                                            receiptModel.lineItems!![j].totalPrice?.toDouble()
                                        ).toDouble()
                                } else {
                                    line.amount =
                                        if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0
                                        else df.format(
                                            receiptModel.lineItems!![j].taxAmount?.toDouble()?.plus(
                                                receiptModel.lineItems!![j].totalPrice?.toDouble()!!
                                            )
                                        ).toDouble()
                                }
                                listOfLine.add(line)
                            }
                        }
                        pushExpenses.line = listOfLine
                        pushExpensesJson.pushExpenses = (pushExpenses)
                        listOfPushExpensesRequest.add(pushExpensesJson)
                    }
                    call = ApiConnection.createQBOBatchMultiExpenses(
                        userCompanyId,
                        listOfPushExpensesRequest
                    )
                } else {
                    val listOfPushSalesInvoiceRequest = ArrayList<CreateQBOSalesInvoiceRequest>()
                    listOfPushSalesInvoiceRequest.clear()
                    for (receiptModel in approveReceiptModelList) {
                        val pushExpensesJson = CreateQBOSalesInvoiceRequest()
                        pushExpensesJson.docId = receiptModel.id
                        pushExpensesJson.imageUrl = receiptModel.url
                        pushExpensesJson.vendorName = receiptModel.vendorName
                        pushExpensesJson.vendorAddress = receiptModel.vendorAddress
                        pushExpensesJson.subTotal = receiptModel.subtotal
                        pushExpensesJson.taxAmount = receiptModel.taxAmount.toString()
                        val pushSalesInvoice = PushSalesInvoice()
                        val pushSalesInvoiceCurrencyRef = PushSalesInvoice.CurrencyRef()
                        val pushSalesInvoiceCustomerRef = PushSalesInvoice.CustomerRef()
                        val pushSalesInvoiceCustomerMemo = PushSalesInvoice.CustomerMemo()
                        val txnTaxDetail = TxnTaxDetail()
                        val txnTaxCodeRef = TxnTaxDetail.TxnTaxCodeRef()

                        pushSalesInvoice.txnDate = ProjectUtils.changeStringDateFormat(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        // The due date is the same as the transaction date.
                        pushSalesInvoice.dueDate = ProjectUtils.changeStringDateFormat(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        // Uses the receipt-level flag; a null flag counts as tax excluded.
                        pushSalesInvoice.globalTaxCalculation =
                            if (receiptModel.isTaxInclusive == true) "TaxInclusive"
                            else "TaxExcluded"
                        pushSalesInvoiceCurrencyRef.value = receiptModel.currency
                        pushSalesInvoiceCustomerMemo.value = receiptModel.note
                        pushSalesInvoice.currencyRef = pushSalesInvoiceCurrencyRef
                        pushSalesInvoice.customerRef = pushSalesInvoiceCustomerRef
                        pushSalesInvoice.customerMemo = pushSalesInvoiceCustomerMemo
                        pushSalesInvoice.docNumber = receiptModel.billNumber
                        pushSalesInvoice.taxAmount = receiptModel.taxAmount
                        pushSalesInvoice.subtotal = receiptModel.subtotal
                        // Effective tax rate from receipt totals: tax 5 on subtotal 50 gives 0.1,
                        // so the code name becomes "Other Tax 10".
                        val taxPer = if (pushSalesInvoice.taxAmount != null) {
                            pushSalesInvoice.taxAmount!! / pushSalesInvoice.subtotal!!
                                .toDouble()
                        } else null
                        txnTaxCodeRef.name = "Other Tax ${df.format(taxPer?.times(100))}"
                        txnTaxDetail.txnTaxCodeRef = txnTaxCodeRef
                        txnTaxDetail.totalTax = receiptModel.taxAmount
                        pushSalesInvoice.txnTaxDetail = txnTaxDetail
                        val listOfTaxLine = ArrayList<TxnTaxDetail.TaxLine>()
                        listOfTaxLine.clear()
                        val listOfLine = ArrayList<PushSalesInvoice.Line>()
                        listOfLine.clear()
                        // Each line item yields one invoice line and one tax line.
                        if (receiptModel.lineItems != null) {
                            for (j in receiptModel.lineItems!!.indices) {
                                val line = PushSalesInvoice.Line()
                                val accountBasedExpenseLineDetail =
                                    PushSalesInvoice.Line.AccountBasedExpenseLineDetail()
                                val accountRef =
                                    PushSalesInvoice.Line.AccountBasedExpenseLineDetail.AccountRef()
                                val customerRef =
                                    PushSalesInvoice.Line.AccountBasedExpenseLineDetail.CustomerRef()
                                val salesItemLineDetail =
                                    PushSalesInvoice.Line.SalesItemLineDetail()
                                val classRef =
                                    PushSalesInvoice.Line.AccountBasedExpenseLineDetail.ClassRef()
                                val taxCodeRef =
                                    PushSalesInvoice.Line.SalesItemLineDetail.TaxCodeRef()
                                val itemRef =
                                    PushSalesInvoice.Line.SalesItemLineDetail.ItemRef()
                                val taxLine = TxnTaxDetail.TaxLine()
                                val taxLineDetail =
                                    TxnTaxDetail.TaxLine.TaxLineDetail()
                                val taxRateRef =
                                    TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()
                                line.detailType = "SalesItemLineDetail"
                                line.description = receiptModel.lineItems!![j].itemName?.trim()
                                // A missing category id is a single space here, not the "-1" used
                                // for expenses.
                                accountRef.value =
                                    if (receiptModel.lineItems!![j].freshBooksCategoryId.isNullOrEmpty())
                                        " " else receiptModel.lineItems!![j].freshBooksCategoryId
                                accountRef.name = if (receiptModel.lineItems!![j].freshBooksCategory.isNullOrEmpty())
                                    "" else receiptModel.lineItems!![j].freshBooksCategory
                                // The case-sensitive "NA" marker is cleared on the receipt model
                                // itself. The change stays on the objects held in documentsAL even
                                // if the push fails.
                                if (receiptModel.lineItems!![j].`class`.equals("NA", ignoreCase = false))
                                    receiptModel.lineItems!![j].`class` = ""
                                if (receiptModel.lineItems!![j].classId.equals("NA", ignoreCase = false))
                                    receiptModel.lineItems!![j].classId = ""
                                // Blank class name and id are sent as a single space.
                                classRef.name = if (receiptModel.lineItems!![j].`class`.isNullOrEmpty()) " "
                                else receiptModel.lineItems!![j].`class`
                                classRef.value = if (receiptModel.lineItems!![j].classId.isNullOrEmpty()) " " else
                                    receiptModel.lineItems!![j].classId
                                taxCodeRef.name = if (receiptModel.lineItems!![j].taxGroupName.isNullOrEmpty()) " " else
                                    receiptModel.lineItems!![j].taxGroupName
                                taxCodeRef.value = if (receiptModel.lineItems!![j].taxCodeId.isNullOrEmpty()) " " else
                                    receiptModel.lineItems!![j].taxCodeId
                                itemRef.name = receiptModel.lineItems!![j].itemName
                                // The per-line tax code depends only on the line's flag: "NON" for
                                // inclusive and "TAX" otherwise, with null counting as "TAX".
                                if (receiptModel.lineItems!![j].isTaxInclusive == true)
                                    taxCodeRef.value = "NON"
                                else
                                    taxCodeRef.value = "TAX"
                                // txnTaxCodeRef is shared by the whole receipt, so after the loop
                                // it holds the last line item's taxCodeId. With no line items it
                                // keeps no value.
                                txnTaxCodeRef.value = receiptModel.lineItems!![j].taxCodeId

                                accountBasedExpenseLineDetail.accountRef = accountRef
                                accountBasedExpenseLineDetail.customerRef = customerRef
                                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                                salesItemLineDetail.taxCodeRef = taxCodeRef
                                salesItemLineDetail.itemRef = itemRef
                                line.salesItemLineDetail = salesItemLineDetail
                                // An empty quantity is sent as 1.0.
                                salesItemLineDetail.qty = if (receiptModel.lineItems!![j].qty.isNullOrEmpty()) 1.0
                                else receiptModel.lineItems!![j].qty?.toDouble()
                                salesItemLineDetail.serviceDate = ProjectUtils.changeStringDateFormat(
                                    receiptModel.billDate,
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "yyyy-MM-dd"
                                )
                                // The unit price is derived from the line total: totalPrice "30"
                                // with qty "4" gives 7.5.
                                salesItemLineDetail.unitPrice =
                                    if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0 else
                                    df.format(
                                        receiptModel.lineItems!![j].qty?.toFloat()?.let { quantity ->
                                            receiptModel.lineItems!![j].totalPrice?.toDouble()
                                                ?.div(quantity)
                                        }
                                    ).toDouble()
                                // The invoice line amount is totalPrice as given, with no tax
                                // added.
                                line.amount =
                                    if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0 else
                                    df.format(
                                        receiptModel.lineItems!![j].totalPrice?.toDouble()
                                    ).toDouble()
                                listOfLine.add(line)

                                // In the "US" region the tax rate comes from the receipt-level
                                // taxRateId. In other regions it comes from each line's
                                // taxGroupId, with blank sent as a single space.
                                if (AppSharedPref.getStringPreferences(
                                        requireContext(),
                                        "quickBooksOnlineRegion"
                                    ) == "US"
                                ) {
                                    taxRateRef.value = receiptModel.taxRateId
                                    taxRateRef.name = ""
                                } else {
                                    taxRateRef.name = ""
                                    taxRateRef.value = if (receiptModel.lineItems!![j].taxGroupId.isNullOrEmpty()) " " else
                                        receiptModel.lineItems!![j].taxGroupId
                                }

                                taxLineDetail.taxRateRef = taxRateRef
                                // Each tax line is percent-based on the line's own rate and
                                // carries the line's totalPrice as its amount.
                                taxLineDetail.percentBased = true
                                taxLineDetail.taxPercent = receiptModel.lineItems!![j].taxrate
                                taxLine.detailType = "TaxLineDetail"
                                taxLine.amount =
                                    if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0 else
                                        df.format(
                                            receiptModel.lineItems!![j].totalPrice?.toDouble()
                                        ).toDouble()
                                taxLine.taxLineDetail= taxLineDetail
                                listOfTaxLine.add(taxLine)
                                // The same list is reassigned on every pass, so it ends up holding
                                // all tax lines. With no line items, taxLine stays unset.
                                txnTaxDetail.taxLine =listOfTaxLine
                            }
                        }
                        pushSalesInvoice.txnTaxDetail = txnTaxDetail
                        pushSalesInvoice.line = listOfLine
                        pushExpensesJson.pushSalesInvoice = pushSalesInvoice
                        listOfPushSalesInvoiceRequest.add(pushExpensesJson)
                    }
                    call = ApiConnection.createQBOBatchMultiSalesInvoice(
                        userCompanyId,
                        listOfPushSalesInvoiceRequest
                    )
                }
                // The progress dialog is shown only after all requests are built. Both callbacks
                // hide it again.
                showHideDialogChild(true)
                // Asynchronous; Retrofit on Android delivers these callbacks on the main thread.
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        println("MMC Receipt createQBOBatchMultiExpenses success ${Gson().toJson(response.body())}" + "/n" + "${response.body().toString()}")
                        showHideDialogChild(false)
                        // For any HTTP code other than 200, the dialog is hidden and nothing else
                        // is shown.
                        if (response.code() == 200) {
                            try {
                                val baseResponse = response.body()
                                // Success needs the body's own success flag and statuscode 200,
                                // not just the HTTP code.
                                if (baseResponse != null
                                    && baseResponse.success == true
                                    && baseResponse.statuscode == 200
                                ) {
                                    ProjectUtils.showToast(requireContext(), baseResponse.message)
                                    if (baseResponse.success == true) {
                                        // Removes by equality the receipts that were sent, then
                                        // redraws the whole list.
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()
                                        // The parent is assumed to be UploadSalesInvoiceFragment,
                                        // whose counts are refreshed after the push.
                                        if (parentFragment != null) {
                                            (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    // The server's message is shown with an empty title.
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        baseResponse?.message
                                    )
                                }
                            } catch (e: Exception) {
                                println("createQBOBatchMultiExpenses$e")
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        showHideDialogChild(false)
                        println("MMC Receipt createQBOBatchMultiExpenses error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Any exception while building the requests ends here, such as a non-numeric
                // amount or quantity string. Nothing is sent, no dialog was shown, and the list is
                // left unchanged.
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
     * Shared by all instances and kept across fragment recreation, since they live in the
     * companion object.
     */
    companion object {
        var sortByType: String? = null
        var sortBy: String? = null
    }


}
