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
import com.calreria.mmcreceipt.model.CreateReckonSalesinvoiceRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadysalesFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener1 {

    /**
     * Amounts are passed through this default-locale formatter and parsed back to Double, so sent
     * values carry only the fraction digits its default pattern keeps.
     */
    private val df = DecimalFormat()
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = null


    /**
     * Only the "Push as bill" type builds and sends a request; any other pushType does nothing.
     * All receipts go in one batch call, and on success they are removed from documentsAL.
     */
    private fun approveBatchReceiptsReckon(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                if (pushType == "Push as bill") {

                    val list = ArrayList<CreateReckonSalesinvoiceRequest>()
                    list.clear()
                    for (model in approveReceiptModelList) {
                        val pushSalesInvoice = CreateReckonSalesinvoiceRequest()
                        pushSalesInvoice.docId = model.id
                        pushSalesInvoice.imageUrl = model.url
                        pushSalesInvoice.vendorName = model.vendorName
                        pushSalesInvoice.vendorAddress = model.vendorAddress
                        pushSalesInvoice.companyId = companyId
                        pushSalesInvoice.phoneNumber = model.phoneNumber

                        // A clientId of 0 is treated like a missing client and sent as null.
                        if (model.clientId != null && model.clientId != 0)
                            pushSalesInvoice.clientId = model.clientId.toString()
                        else
                            pushSalesInvoice.clientId = null

                        val pushSalesInvoiceReckon = CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon()
                        // Invoice and due dates both come from billDate, cut from a timestamp down
                        // to a date-only string.
                        pushSalesInvoiceReckon.invoiceDate = ProjectUtils.changeStringDateFormat(model.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushSalesInvoiceReckon.dueDate = ProjectUtils.changeStringDateFormat(model.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        // A missing or empty bill number is sent as an empty reference, never
                        // null.
                        if (model.billNumber != null && !model.billNumber.isNullOrEmpty())
                            pushSalesInvoiceReckon.reference = model.billNumber
                        else
                            pushSalesInvoiceReckon.reference = ""

                        pushSalesInvoiceReckon.notes = model.note

                        val lineItemList: java.util.ArrayList<CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon.LineItem> = java.util.ArrayList<CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon.LineItem>()
                        lineItemList.clear()


                        // Line numbers restart at 1 for each receipt. The totals are summed across
                        // that receipt's lines only.
                        var lineNumber = 1
                        var invoiceTotal: Double? = 0.00
                        var invoiceTaxTotal: Double? = 0.00

                        val lineItems = model.lineItems
                        lineItems?.let {
                            for (lineItem in lineItems) {
                                val item = CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon.LineItem()
                                val invoiceTax = lineItem.taxAmount?.toDouble()
                                item.taxAmount = df.format(lineItem.taxAmount?.toDouble()).toDouble()
                                item.amount = lineItem.totalPrice?.toDouble()
                                // A null tax amount counts as 0 in the tax total.
                                invoiceTaxTotal = invoiceTaxTotal?.plus(invoiceTax ?: 0.0)
                                // Tax-inclusive lines already include tax in totalPrice, so the
                                // invoice total adds totalPrice and the ex-tax amount is
                                // totalPrice minus taxAmount. For example, a price of 110 with tax
                                // of 10 gives an ex-tax amount of 100 and adds 110 to the total.
                                if (model.isTaxInclusive == true) {

                                    val amountExTax: Double = if (lineItem.totalPrice.isNullOrEmpty()) 0.00 else df.format(lineItem.totalPrice?.toDouble()).toDouble()
                                    invoiceTotal = invoiceTotal?.plus(amountExTax)
                                    val amtEx = lineItem.taxAmount?.toDouble()?.let { tax -> lineItem.totalPrice?.toDouble()?.minus(tax) }
                                    item.amountExTax = df.format(amtEx).toDouble()
                                    item.invoiceDiscountedTaxAmount = lineItem.taxAmount?.toDouble()
                                    val invExtAmt = lineItem.taxAmount?.toDouble()?.let { tax -> lineItem.totalPrice?.toDouble()?.minus(tax) }
                                    item.invoiceDiscountedAmountExTax = df.format(invExtAmt).toDouble()

                                } else {

                                    // Tax-exclusive lines add the tax on top. A price of 100 with
                                    // tax of 10 adds 110 to the total, while amountExTax stays
                                    // 100. If taxAmount is null, amountIncTax is null and the line
                                    // adds nothing to invoiceTotal.
                                    val amountIncTax = lineItem.taxAmount?.toDouble()?.let { tax -> lineItem.totalPrice?.toDouble()?.plus(tax) }
                                    invoiceTotal = invoiceTotal?.plus(amountIncTax ?: 0.0)
                                    println("dhdhdhdh" + invoiceTotal)
                                    item.amountExTax = df.format(item.amount).toDouble()
                                    item.invoiceDiscountedTaxAmount = df.format(lineItem.taxAmount?.toDouble()).toDouble()
                                    item.invoiceDiscountedAmountExTax = df.format(item.amount).toDouble()
                                }
                                item.quantity = lineItem.qty?.toDouble()
                                // Lines without a category id are sent with account "-1".
                                item.accountId = if (!lineItem.freshBooksCategoryId.isNullOrEmpty()) lineItem.freshBooksCategoryId else "-1"

                                item.description = lineItem.itemName?.trim()
                                item.taxGroupId = lineItem.taxGroupId

                                item.hasDataForPosting = true
                                item.lineNo = lineNumber++
                                lineItemList.add(item)
                            }
                        }

                        // Status 2 marks tax-inclusive receipts and 3 marks all others.
                        if (model.isTaxInclusive == true)
                            pushSalesInvoiceReckon.amountTaxStatus = 2
                        else
                            pushSalesInvoiceReckon.amountTaxStatus = 3

                        // Totals are rounded through df once, after summing, rather than per line.
                        pushSalesInvoiceReckon.invoiceTax = df.format(invoiceTaxTotal).toDouble()
                        pushSalesInvoiceReckon.invoiceAmount = df.format(invoiceTotal).toDouble()   // all line items

                        pushSalesInvoiceReckon.line = lineItemList

                        pushSalesInvoice.pushSalesInvoiceReckon = pushSalesInvoiceReckon
                        list.add(pushSalesInvoice)


                    }
                    val call = ApiConnection.createReckonSalesInvoice(list)
                    // The progress dialog is shown only once the request is built, and it is
                    // hidden in both onResponse and onFailure.
                    showHideDialogChild(true)
                    call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>,
                            response: Response<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>
                        ) {
                            println("MMC Receipt createReckonoBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                            showHideDialogChild(false)
                            // Non-200 HTTP codes close the dialog but show no message.
                            if (response.code() == 200) {
                                try {
                                    // The body must report success and also carry statuscode 200.
                                    // Otherwise the server message is shown and the list is left
                                    // unchanged.
                                    if (response.body()?.success == true && response.body()?.statuscode != null && response.body()?.statuscode == 200) {
                                        ProjectUtils.showToast(requireContext(), response.body()?.message)
                                        if (response.body()?.success == true) {
                                            // Pushed receipts are removed from the displayed list
                                            // by ReceiptModel equality before the adapter is
                                            // refreshed.
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            // The parent is cast to UploadSalesInvoiceFragment so
                                            // it can recount unread and ready receipts.
                                            if (parentFragment != null)
                                                (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    } else
                                        DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                } catch (e: Exception) {
                                    println("createXeroBatchMultiExpenses$e")
                                }
                            }
                        }

                        override fun onFailure(call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>, t: Throwable) {
                            showHideDialogChild(false)
                            println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                }
            } catch (e: Exception) {
                // Any exception while building the batch is only printed, and no request is sent.
                e.printStackTrace()
            }
        } else DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))

    }

    /**
     * Loads the company's categories into zarMoneyCategoriesResponseAL. Results are kept only if
     * that list already exists.
     */
    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call = ApiConnection.getZarMoneyCategories(companyId)
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {

                            // The old categories are cleared before the body is checked, so a
                            // failed body leaves the list empty.
                            zarMoneyCategoriesResponseAL?.clear()
                            if (response.body()?.success == true && response.body()?.statuscode != null && response.body()?.statuscode == 200)
                            {
                                // Categories are sorted by trimmed, lower-cased name, so ordering
                                // ignores case. Null names sort first.
                                val sortedCategories = response.body()?.data?.sortedWith(compareBy { it.name?.lowercase(Locale.ROOT)?.trim() })
                                // An empty or null category list shows the server message instead.
                                if (sortedCategories != null && sortedCategories.size > 0) {
                                    // Payable and receivable accounts are not offered as categories
                                    val filteredList = sortedCategories.filter {
                                        it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable"
                                    }
                                    zarMoneyCategoriesResponseAL?.addAll(filteredList)
                                }
                                else ProjectUtils.showToast(requireContext(), response.body()?.message)
                            }
                        }
                    }

                    // Network failure shows the generic error dialog and leaves the stored
                    // categories untouched.
                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>, t: Throwable) {
                        println("MMC Receipt getMMCZarMoneyCategories error ${t.message}")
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
        } else DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))

    }


}
