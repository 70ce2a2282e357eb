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
import com.calreria.mmcreceipt.model.CreateReckonBillRequest
import com.calreria.mmcreceipt.model.CreateReckonBillRequest.PushBillReckon
import com.calreria.mmcreceipt.model.CreateReckonBillRequest.PushBillReckon.Line
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadyDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {

    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = ArrayList()

    /**
     * Every amount is passed through this format and back to Double, which keeps two decimal
     * places.
     */
    private val df = DecimalFormat("0.00")

    companion object {
        // Companion fields are shared by every instance and outlive any one fragment.
        var sortByType: String = ""

        var sortBy: String = ProjectUtils.SORT_BY_NAME

    }

    /**
     * Converts the chosen receipts into bill requests, pushes them as one batch, and on success
     * removes them from the shown list. When offline it shows a dialog and sends nothing.
     */
    private fun approveBatchReceiptsReckon(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String,

    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The company id comes from the same preference key in both requests.
                val intUserId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                // Only the "Push as bill" type builds a request. Any other value returns without a
                // call or a message.
                if (pushType == "Push as bill") {


                    // One request is built per receipt, and the whole batch is sent in a single
                    // call.
                    val reckonBatchRequestAL2 = ArrayList<CreateReckonBillRequest>()
                    reckonBatchRequestAL2.clear()
                    approveReceiptModelList.forEachIndexed { index, approveReceiptModel ->
                        val pushReceiptModel = CreateReckonBillRequest()
                        pushReceiptModel.docId = approveReceiptModel.id
                        pushReceiptModel.imageUrl = approveReceiptModel.url
                        pushReceiptModel.vendorName = approveReceiptModel.vendorName
                        pushReceiptModel.vendorAddress = approveReceiptModel.vendorAddress
                        pushReceiptModel.companyId = intUserId
                        pushReceiptModel.phoneNumber = approveReceiptModel.phoneNumber
                        // A client id of 0 is treated like no client and is sent as null.
                        if (approveReceiptModel.clientId != null && approveReceiptModel.clientId!! != 0) {
                            pushReceiptModel.clientId = approveReceiptModel.clientId.toString()
                        } else {
                            pushReceiptModel.clientId = null
                        }

                        val reckonObj = PushBillReckon()
                        reckonObj.billDate = ProjectUtils.changeStringDateFormat(
                            approveReceiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        reckonObj.dueDate = ProjectUtils.changeStringDateFormat(
                            approveReceiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        // The reference is never null. A missing or empty bill number becomes an
                        // empty string.
                        if (!approveReceiptModel.billNumber.isNullOrEmpty()) {
                            reckonObj.reference = approveReceiptModel.billNumber
                        } else {
                            reckonObj.reference = ""
                        }
                        reckonObj.notes = approveReceiptModel.note

                        var billTaxAmountVar: Double? = 0.0
                        var billTotalAmountVar: Double? = 0.0
                        val lineItemReckonAl = ArrayList<Line>()
                        lineItemReckonAl.clear()
                        var lineNo: Int? = 1
                        approveReceiptModel.lineItems?.forEachIndexed { indexline, lineItem ->

                            val item = Line()

                            val lineTaxAmount = lineItem.taxAmount?.toDouble()
                            // The raw tax is summed before any rounding. The rounded value goes
                            // only to the line item.
                            billTaxAmountVar = billTaxAmountVar?.plus(lineTaxAmount ?: 0.0)

                            val taxAmount = df.format(lineItem.taxAmount?.toDouble())
                            item.taxAmount = taxAmount.toDouble()

                            item.amount = lineItem.totalPrice?.toDouble()

                            //Adhoc calculation
                            if (approveReceiptModel.isTaxInclusive == true) {
                                val totalPriceTemp = if (lineItem.totalPrice.isNullOrEmpty()) {
                                    0.0
                                } else {
                                    df.format(lineItem.totalPrice?.toDouble()).toDouble()
                                }
                                billTotalAmountVar = billTotalAmountVar?.plus(totalPriceTemp)


                                val amountExTaxTemp = lineItem.taxAmount?.let {
                                    val tax = it.toDouble()
                                    lineItem.totalPrice?.toDouble()?.minus(tax)
                                }
                                val amountExTaxFinal = df.format(amountExTaxTemp).toDouble()
                                item.amountExTax = amountExTaxFinal

                                val invoiceDiscountedTaxAmountVar = lineItem.taxAmount
                                item.invoiceDiscountedTaxAmount = invoiceDiscountedTaxAmountVar?.toDouble()



                                val invoiceDiscountedAmountExTaxTemp =
                                    lineItem.taxAmount?.let {
                                        val tax = it.toDouble()
                                        lineItem.totalPrice?.toDouble()?.minus(tax)
                                    }
                                val invoiceDiscountedAmountExTaxFinal =
                                    df.format(invoiceDiscountedAmountExTaxTemp).toDouble()
                                item.invoiceDiscountedAmountExTax = invoiceDiscountedAmountExTaxFinal

                            } else {
                                // When the total is tax-exclusive, tax is added on top. With
                                // totalPrice "10.00" and taxAmount "1.00", the bill amount grows
                                // by 11.00 and amountExTax stays 10.00.
                                val totalPriceEditAdd =
                                    lineItem.taxAmount?.let {
                                        val tax = it.toDouble()
                                        lineItem.totalPrice?.toDouble()?.plus(tax)
                                    }
                                billTotalAmountVar = billTotalAmountVar?.plus(totalPriceEditAdd ?: 0.0)
                                val amountExTaxFinal = df.format(item.amount).toDouble()
                                item.amountExTax = amountExTaxFinal
                                item.invoiceDiscountedTaxAmount =
                                    df.format(lineItem.taxAmount?.toDouble()).toDouble()
                                item.invoiceDiscountedAmountExTax =
                                    df.format(item.amount).toDouble()
                            }


                            item.quantity = lineItem.qty?.toDouble()
                            // A line with no category id is sent with account id "-1".
                            item.accountId = if(lineItem.freshBooksCategoryId.isNullOrEmpty()){
                                "-1"
                            }else{
                                lineItem.freshBooksCategoryId
                            }
                            item.description = lineItem.itemName?.trim()
                            item.taxGroupId = lineItem.taxGroupId
                            item.hasDataForPosting = true
                            // Line numbers start at 1 for every bill and rise by one per line
                            // item, in list order.
                            if (lineNo != null) {
                                item.lineNo = lineNo++
                            }
                            lineItemReckonAl.add(item)
                        }
                        // A false or null isTaxInclusive gives 3, the same as explicitly
                        // exclusive.
                        if (approveReceiptModel.isTaxInclusive == true) {
                            reckonObj.amountTaxStatus = 2
                        } else {
                            reckonObj.amountTaxStatus = 3
                        }

                        // Totals are rounded once after summing unrounded line taxes, so they can
                        // differ from the sum of rounded lines. Three lines taxed 0.333 give
                        // billTax 1.00 (from 0.999), while each line's taxAmount is 0.33, adding
                        // to 0.99.
                        val billTaxFinal = df.format(billTaxAmountVar).toDouble()
                        reckonObj.billTax = billTaxFinal
                        val billAmountFinal = df.format(billTotalAmountVar).toDouble()
                        reckonObj.billAmount = billAmountFinal
                        reckonObj.line = lineItemReckonAl
                        pushReceiptModel.pushBillReckon = reckonObj

                        reckonBatchRequestAL2.add(pushReceiptModel)

                    }


                    val reckonObj = ApiConnection.createReckonBatchMultiBills(reckonBatchRequestAL2)

                    // The dialog is shown only once the whole batch is built, and both callbacks
                    // close it.
                    showHideDialogChild(true)
                    reckonObj.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?>,
                            response: Response<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?>
                        ) {
                            println("MMC Receipt multibatchReckon success ${Gson().toJson(response.body())}/n${response.body()}")
                            showHideDialogChild(false)
                            // Only HTTP 200 is examined. Any other code just closes the progress
                            // dialog.
                            if(response.code() == 200) {
                                try {
                                    val createReciptResponse = response.body()
                                    if (createReciptResponse?.success == true && createReciptResponse?.statuscode == 200
                                    ) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            createReciptResponse?.message
                                        )
                                        if (createReciptResponse?.success == true) {
                                            // Removal matches receipts by equality, and only after
                                            // the server reports success, so failed pushes stay in
                                            // the list.
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()

                                            if (parentFragment != null) {
                                                (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(),
                                            "",
                                            createReciptResponse?.message
                                        )
                                    }
                                } catch (ex: Exception) {
                                    println("createXeroBatchMultiExpenses$ex")
                                }
                            }
                        }

                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?>,
                            t: Throwable
                        ) {
                            showHideDialogChild(false)
                            println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                requireContext(), getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Loads the company's categories into zarMoneyCategoriesResponseAL. When offline it shows a
     * dialog and leaves the list untouched.
     */
    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val intUserId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                val call = ApiConnection.getZarMoneyCategories(intUserId)
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if(response.code() == 200) {
                            val mmcCategoriesResponse = response.body()
                            // The list is cleared before success is checked, so a failed response
                            // leaves it empty.
                            zarMoneyCategoriesResponseAL?.clear()
                            if (mmcCategoriesResponse?.success == true && mmcCategoriesResponse.statuscode == 200) {
                                val categoriesData = mmcCategoriesResponse.data
                                // Categories are sorted by name before filtering, so the stored
                                // list keeps name order.
                                val cntNames =
                                    categoriesData?.sortedWith(compareBy { it.name })

                                // Empty or missing data shows the server's message instead of
                                // filling the list.
                                if (cntNames != null && cntNames.size > 0) {
                                    // Payable and receivable accounts are not offered as categories
                                    zarMoneyCategoriesResponseAL?.addAll(cntNames.filter { it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable" })
                                } else {
                                    ProjectUtils.showToast(requireContext(), mmcCategoriesResponse.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

}
