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
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateQBOBillRequest
import com.calreria.mmcreceipt.model.CreateQBOExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists receipts ready to push and sends the selected ones to QuickBooks as a batch of bills or
 * expenses.
 */
class ReadyDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {

    companion object {
        /**
         * Companion fields are shared by every instance and outlive any single fragment while the
         * process runs.
         */
        var sortBy: String? = null

        var sortByType: String? = null
    }
    /**
     * Default pattern drops trailing zeros and keeps at most three fraction digits, rounding
     * half-even. For example, 11.50 becomes "11.5" and 12.34567 becomes "12.346". Amounts are
     * formatted and then parsed back to Double, so this rounding ends up in the request.
     */
    private val df = DecimalFormat()

    // Builds bill or expense requests for the selected receipts and pushes them to QuickBooks in one batch call.
    fun approveBatchReceiptsQBO(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            // Requests are built before the call is queued, so any exception while building, such
            // as a non-numeric price, lands in the outer catch. In that case nothing is sent and
            // no progress dialog appears.
            try {
                // The value stored under prefKeyUserCompanyId is what both batch endpoints receive
                // as their user id.
                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<BaseResponse?>?>
                // Only the exact string "Push as bill" produces bills. Any other pushType,
                // including differently cased text, is pushed as expenses.
                if (pushType == "Push as bill") {
                    val qboBatchResquests: MutableList<CreateQBOBillRequest> = ArrayList()
                    for (approveReceipt in approveReceiptModelList) {
                        val request = CreateQBOBillRequest()
                        request.docId = approveReceipt.id
                        request.imageUrl = approveReceipt.url
                        request.vendorName = approveReceipt.vendorName
                        request.vendorAddress = approveReceipt.vendorAddress
                        request.paymentAccountId = approveReceipt.paymentAccountId

                        val pushBill = CreateQBOBillRequest.PushBill()
                        val txnTaxDetail = CreateQBOBillRequest.PushBill.TxnTaxDetail()
                        val currencyRef = CreateQBOBillRequest.PushBill.CurrencyRef()
                        val vendorRef = CreateQBOBillRequest.PushBill.VendorRef()

                        // Converts the receipt date from "yyyy-MM-dd'T'HH:mm:ss" to a date only,
                        // dropping the time. The same value is used for both the transaction date
                        // and the due date.
                        pushBill.txnDate = ProjectUtils.changeStringDateFormat(approveReceipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushBill.dueDate = ProjectUtils.changeStringDateFormat(approveReceipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushBill.totalAmt = approveReceipt.totalAmount
                        currencyRef.value = approveReceipt.currency
                        pushBill.currencyRef = currencyRef
                        vendorRef.value = approveReceipt.vendorName
                        pushBill.vendorRef = vendorRef
                        pushBill.privateNote = approveReceipt.note
                        if (approveReceipt.isTaxInclusive == true) {
                            pushBill.globalTaxCalculation = "TaxInclusive"
                        } else {
                            pushBill.globalTaxCalculation = "TaxExcluded"
                        }
                        val taxlineItem: MutableList<CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine> = ArrayList()
                        val lineBillList: MutableList<CreateQBOBillRequest.PushBill.Line> = ArrayList()

                        if (approveReceipt.lineItems != null) {
                            for (lineItem in approveReceipt.lineItems!!) {
                                val line = CreateQBOBillRequest.PushBill.Line()
                                val accountBasedExpenseLineDetail: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail()
                                val accountRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef()
                                val customerRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef()
                                val classRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.ClassRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.ClassRef()
                                val taxCodeRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef()

                                line.id = lineItem.id.toString()
                                line.detailType = "AccountBasedExpenseLineDetail"
                                // Trimmed fields are concatenated as they are, so a null field
                                // appears as the text "null" in the description.
                                line.description = "Name: " + lineItem.itemName?.trim() +
                                        " | Qty: " + lineItem.qty?.trim() +
                                        " | Tax Amount: " + lineItem.taxAmount?.trim() +
                                        " | Total Price: " + lineItem.totalPrice?.trim()

                                // A line is billable only when the receipt has a non-null,
                                // non-zero clientId and markAsBillable is exactly true. Otherwise
                                // the customer ref value is cleared and billableStatus is left as
                                // constructed.
                                if (approveReceipt.clientId != null && approveReceipt.clientId != 0 && approveReceipt.markAsBillable == true) {
                                    accountBasedExpenseLineDetail?.billableStatus = "Billable"
                                    customerRef?.value = approveReceipt.clientId.toString()
                                } else {
                                    customerRef?.value = null
                                }

                                // An empty category id becomes a single space while an empty
                                // category name becomes "", so the two fields use different
                                // placeholders.
                                accountRef?.value = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) " " else lineItem.freshBooksCategoryId
                                accountRef?.name = if (lineItem.freshBooksCategory.isNullOrEmpty()) "" else lineItem.freshBooksCategory

                                // Only the exact upper-case "NA" is cleared. The line item itself
                                // is changed, so the receipt model keeps the empty class after
                                // this call.
                                if (lineItem.`class`.equals("NA", ignoreCase = false)) {
                                    lineItem.`class` = ""
                                }

                                if (lineItem.classId.equals("NA", ignoreCase = false)) {
                                    lineItem.classId = ""
                                }

                                // An empty class or class id is sent as a single space, not an
                                // empty string. The name and value fields of one ref use the same
                                // placeholder.
                                classRef?.name = if (lineItem.`class`.isNullOrEmpty()) " " else lineItem.`class`
                                classRef?.value = if (lineItem.classId.isNullOrEmpty()) " " else lineItem.classId

                                taxCodeRef?.name = if (lineItem.taxGroupName.isNullOrEmpty()) " " else lineItem.taxGroupName
                                taxCodeRef?.value = if (lineItem.taxCodeId.isNullOrEmpty()) " " else lineItem.taxCodeId

                                val txnTaxLine = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine()
                                val taxDetailLine: CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail? = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail()
                                val taxWRate: CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef? = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()

                                accountBasedExpenseLineDetail?.accountRef = accountRef
                                accountBasedExpenseLineDetail?.customerRef = customerRef
                                accountBasedExpenseLineDetail?.taxCodeRef = taxCodeRef
                                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                                var amt = ""
                                // Tax-exclusive lines add the line tax to the price so the amount
                                // is gross, and tax-inclusive lines send the price alone. For
                                // example, totalPrice "10.00" with taxAmount "1.50" gives 11.5
                                // when exclusive and 10.0 when inclusive. An empty or null
                                // totalPrice gives 0.0 whatever the tax.
                                amt = if (lineItem.isTaxInclusive != true) if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble() + lineItem.taxAmount!!.toDouble()) else if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble())
                                line.amount = amt.toDouble()

                                taxWRate?.value = if (lineItem.taxGroupId.isNullOrEmpty()) " " else lineItem.taxGroupId
                                taxWRate?.name = ""
                                taxDetailLine?.taxRateRef = taxWRate
                                taxDetailLine?.percentBased = true
                                taxDetailLine?.taxPercent = lineItem.taxrate
                                txnTaxLine.detailType = "TaxLineDetail"
                                // The tax line amount is the line's totalPrice after the same
                                // rounding, and 0.0 when totalPrice is empty.
                                txnTaxLine.amount = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(lineItem.totalPrice!!.toDouble()).toDouble()
                                txnTaxLine.taxLineDetail = taxDetailLine

                                taxlineItem.add(txnTaxLine)
                                // The same list is reassigned on every pass, so after the loop
                                // taxLine holds one entry per line item. With null lineItems it is
                                // never assigned.
                                txnTaxDetail.taxLine = taxlineItem
                                lineBillList.add(line)
                            }
                        }
                        pushBill.txnTaxDetail = txnTaxDetail
                        pushBill.line = lineBillList

                        request.pushBill = pushBill
                        qboBatchResquests.add(request)
                    }
                    call = ApiConnection.createQBOBatchMultiBills(userId, qboBatchResquests)
                } else {
                    val qboBatchResquests: MutableList<CreateQBOExpenseRequest> = ArrayList()
                    for (approveReceipt in approveReceiptModelList) {
                        val request = CreateQBOExpenseRequest()
                        request.docId = approveReceipt.id
                        request.imageUrl = approveReceipt.url
                        request.vendorName = approveReceipt.vendorName
                        request.vendorAddress = approveReceipt.vendorAddress

                        val pushExpenses = CreateQBOExpenseRequest.PushExpenses()
                        val currencyRef = CreateQBOExpenseRequest.PushExpenses.CurrencyRef()
                        val accountRef = CreateQBOExpenseRequest.PushExpenses.AccountRef()
                        val entityRef = CreateQBOExpenseRequest.PushExpenses.EntityRef()
                        val txnTaxDetail = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail()

                        pushExpenses.txnDate = ProjectUtils.changeStringDateFormat(approveReceipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushExpenses.totalAmt = approveReceipt.totalAmount
                        // Every expense is pushed with payment type "Cash", whatever the receipt
                        // holds.
                        pushExpenses.paymentType = "Cash"
                        if (approveReceipt.isTaxInclusive == true) {
                            pushExpenses.globalTaxCalculation = "TaxInclusive"
                        } else {
                            pushExpenses.globalTaxCalculation = "TaxExcluded"
                        }
                        currencyRef.value = approveReceipt.currency
                        pushExpenses.currencyRef = currencyRef
                        // The entity ref is attached with no fields set.
                        pushExpenses.entityRef = entityRef

                        accountRef.name = approveReceipt.paymentAccount
                        accountRef.value = approveReceipt.paymentAccountId
                        // Total tax comes from the receipt-level taxAmount, not from summing the
                        // line items.
                        txnTaxDetail.totalTax = approveReceipt.taxAmount
                        pushExpenses.accountRef = accountRef
                        pushExpenses.privateNote = approveReceipt.note

                        val taxlineItem: MutableList<CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine> = ArrayList()
                        val lineExpenseList: MutableList<CreateQBOExpenseRequest.PushExpenses.Line> = ArrayList()

                        if (approveReceipt.lineItems != null) {
                            for (lineItem in approveReceipt.lineItems!!) {
                                val line = CreateQBOExpenseRequest.PushExpenses.Line()
                                val accountBasedExpenseLineDetail: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail()
                                val accountRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef()
                                val customerRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef()
                                val classRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.ClassRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.ClassRef()
                                val taxCodeRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.TaxCodeRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.TaxCodeRef()

                                val taxLineItem = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine()
                                val taxDetailLine: CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail? = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail()
                                val taxWRate: CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef? = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()

                                line.id = lineItem.id.toString()
                                line.detailType = "AccountBasedExpenseLineDetail"
                                line.description = "Name: " + lineItem.itemName?.trim() +
                                        " | Qty: " + lineItem.qty?.trim() +
                                        " | Tax Amount: " + lineItem.taxAmount?.trim() +
                                        " | Total Price: " + lineItem.totalPrice?.trim()

                                if (approveReceipt.clientId != null && approveReceipt.clientId != 0 && approveReceipt.markAsBillable == true) {
                                    accountBasedExpenseLineDetail?.billableStatus = "Billable"
                                    customerRef?.value = approveReceipt.clientId.toString()
                                } else {
                                    customerRef?.value = null
                                }

                                accountRef?.value = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) " " else lineItem.freshBooksCategoryId
                                accountRef?.name = if (lineItem.freshBooksCategory.isNullOrEmpty()) "" else lineItem.freshBooksCategory

                                if (lineItem.`class`.equals("NA", ignoreCase = false)) {
                                    lineItem.`class` = ""
                                }

                                if (lineItem.classId.equals("NA", ignoreCase = false)) {
                                    lineItem.classId = ""
                                }

                                classRef?.name = if (lineItem.`class`.isNullOrEmpty()) " " else lineItem.`class`
                                classRef?.value = if (lineItem.classId.isNullOrEmpty()) " " else lineItem.classId

                                taxCodeRef?.name = if (lineItem.taxGroupName.isNullOrEmpty()) " " else lineItem.taxGroupName
                                taxCodeRef?.value = if (lineItem.taxCodeId.isNullOrEmpty()) " " else lineItem.taxCodeId

                                accountBasedExpenseLineDetail?.accountRef = accountRef
                                accountBasedExpenseLineDetail?.customerRef = customerRef
                                accountBasedExpenseLineDetail?.classRef = classRef
                                accountBasedExpenseLineDetail?.taxCodeRef = taxCodeRef
                                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                                var amt = ""
                                // Same amount rule as the bill branch with the condition flipped:
                                // tax-inclusive sends totalPrice as is, and anything else adds
                                // taxAmount. For example, 10.00 plus 1.50 gives 11.5.
                                amt = if (lineItem.isTaxInclusive == true) if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble()) else if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble() + lineItem.taxAmount!!.toDouble())
                                line.amount = amt.toDouble()

                                // The expense branch sends "-1" when there is no tax group id,
                                // where the bill branch sends a single space.
                                taxWRate?.value = if (lineItem.taxGroupId.isNullOrEmpty()) "-1" else lineItem.taxGroupId
                                taxWRate?.name = ""
                                taxDetailLine?.taxRateRef = taxWRate
                                taxDetailLine?.percentBased = true
                                taxDetailLine?.taxPercent = lineItem.taxrate
                                taxLineItem.detailType = "TaxLineDetail"
                                taxLineItem.amount = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(lineItem.totalPrice!!.toDouble()).toDouble()
                                taxLineItem.taxLineDetail = taxDetailLine

                                taxlineItem.add(taxLineItem)
                                txnTaxDetail.taxLine = taxlineItem
                                lineExpenseList.add(line)
                            }
                        }

                        pushExpenses.txnTaxDetail = txnTaxDetail
                        pushExpenses.line = lineExpenseList

                        request.pushExpenses = pushExpenses
                        qboBatchResquests.add(request)
                    }
                    call = ApiConnection.createQBOBatchMultiExpenses(userId, qboBatchResquests)
                }
                // The progress dialog is shown only once the call is ready to queue. Both
                // callbacks hide it before doing anything else.
                showHideDialogChild(true)
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse?>?> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<BaseResponse?>?>, response: Response<FreshBooksGenricResponse<BaseResponse?>?>) {
                        println("MMC Receipt createQBOBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        // Only HTTP 200 is handled. Any other status just hides the dialog and
                        // shows nothing to the user.
                        if (response.code() == 200) {
                            try {
                                val body = response.body()
                                if (body?.success == true) {
                                    ProjectUtils.showToast(requireContext(), body?.message)
                                    if (body?.success == true) {
                                        // Pushed receipts leave the visible list only when the
                                        // server reports success. removeAll matches them by equals
                                        // against the same objects passed in.
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()
                                        // The parent is assumed to be a HomeFragment. Any other
                                        // parent type throws inside this try and is only logged.
                                        if (parentFragment != null) {
                                            (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    // A 200 response with success not true shows the server's
                                    // message, which may be null, in an untitled dialog.
                                    DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
                                }
                            } catch (e: Exception) {
                                println("createQBOBatchMultiExpenses" + e.toString())
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse?>?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt createQBOBatchMultiExpenses error " + t.message)
                        // Transport failures, such as no connection or timeouts, get the generic
                        // error dialog, not the server message.
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // When offline, no requests are built and the receipts stay in the list.
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

}
