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
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {

    /**
     * A default DecimalFormat keeps at most three fraction digits and rounds half-even, so costs
     * are trimmed before being parsed back. For example, 10 / 3 becomes "3.333", which parses to
     * 3.333.
     */
    private val df = DecimalFormat()

    /*
    ZarMoney
    * */
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = arrayListOf()

    // Pushes the approved receipts to ZarMoney in one batch request, either as bills or as cash expenses.
    private fun approveBatchReceiptsZarmoney(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        receiptApprovalType: String
    ) {
        // When offline, no request is built and only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val callCreate: Call<FreshBooksGenricResponse<BaseResponse>>

                val userCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                // Any approval type other than "Push as bill" is pushed as a cash expense.
                if (receiptApprovalType == "Push as bill") {

                    val createZarMoneyMultiBillRequestRequestList: MutableList<CreateZarMoneyBillRequest> = mutableListOf()
                    createZarMoneyMultiBillRequestRequestList.clear()
                    approveReceiptModelList.forEachIndexed { _, receiptModel ->

                        val createZarMoneyBillRequest = CreateZarMoneyBillRequest()
                        createZarMoneyBillRequest.docId = receiptModel.id
                        createZarMoneyBillRequest.imageUrl = receiptModel.url
                        // The bill date arrives as a "yyyy-MM-dd'T'HH:mm:ss" timestamp. Only its
                        // "yyyy-MM-dd" date part is sent.
                        createZarMoneyBillRequest.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        // The due date is set to the bill date itself.
                        createZarMoneyBillRequest.dueDate = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        createZarMoneyBillRequest.purchaseType = "Bill"
                        // The reference is a random number from 0 to 999999. It is not derived
                        // from the receipt, so pushing the same receipt twice gives different
                        // references.
                        createZarMoneyBillRequest.refNr = (Random().nextInt(1000000)).toString()
                        createZarMoneyBillRequest.vendorName = receiptModel.vendorName
                        createZarMoneyBillRequest.vendorAddress = receiptModel.vendorAddress

                        val linesArrayList: MutableList<CreateZarMoneyBillRequest.Line> = mutableListOf()
                        linesArrayList.clear()
                        receiptModel.lineItems?.forEachIndexed { _, lineItem ->
                            val line = CreateZarMoneyBillRequest.Line()
                            line.id = null
                            line.lineType = "Account"

                            // A missing quantity is sent as 1.
                            line.quantity = if(lineItem.qty.isNullOrEmpty()) 1F else lineItem.qty?.toFloat()

                            if (lineItem.isTaxInclusive == true) {

                                // Tax-inclusive lines send the unit price as totalPrice / qty. For
                                // example, totalPrice "30" and qty "3" give a cost of 10.0. A line
                                // with no totalPrice gets a cost of 0.0.
                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    lineItem.qty?.toFloat()?.let { qty ->
                                        lineItem.totalPrice?.toDouble()?.div(qty)
                                    }
                                ).toDouble()
                            } else {

                                // Tax-exclusive lines fold the tax into the unit price as
                                // (totalPrice + taxAmount) / qty. For example, totalPrice "20",
                                // taxAmount "2" and qty "2" give a cost of 11.0.
                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    lineItem.qty?.toFloat()?.let { qty ->
                                        lineItem.taxAmount?.toDouble()?.let { taxAmount ->
                                            lineItem.totalPrice?.toDouble()?.plus(taxAmount)
                                        }?.div(qty)
                                    }
                                ).toDouble()

                            }

                            val account = CreateZarMoneyBillRequest.Line.Account()
                            // A line with no category id is sent with account id -1.
                            account.id = if(lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
                            account.name = lineItem.freshBooksCategory
                            account.active = false

                            line.account = account

                            linesArrayList.add(line)

                        }

                        val site = CreateZarMoneyBillRequest.Site()

                        val vendor = CreateZarMoneyBillRequest.Vendor()

                        // Every request is posted to site 1.
                        site.id = 1
                        createZarMoneyBillRequest.lines = linesArrayList
                        createZarMoneyBillRequest.site = site
                        createZarMoneyBillRequest.vendor = vendor

                        createZarMoneyMultiBillRequestRequestList.add(createZarMoneyBillRequest)
                    }

                    // The whole selection goes to ZarMoney as a single batch call, so the outcome
                    // applies to all receipts together.
                    callCreate = ApiConnection.createZarMoneyBatchMultiBills(userCompanyId, createZarMoneyMultiBillRequestRequestList)

                } else {

                    val createZarMoneyMultiExpenseRequestRequestList: MutableList<CreateZarMoneyExpenseRequest> = mutableListOf()
                    createZarMoneyMultiExpenseRequestRequestList.clear()
                    approveReceiptModelList.forEachIndexed { _, receiptModel ->

                        val createZarMoneyExpenseRequest = CreateZarMoneyExpenseRequest()
                        createZarMoneyExpenseRequest.docId = receiptModel.id
                        createZarMoneyExpenseRequest.imageUrl = receiptModel.url
                        createZarMoneyExpenseRequest.createdBy = null
                        createZarMoneyExpenseRequest.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        createZarMoneyExpenseRequest.expenseType = "CashExpense"
                        createZarMoneyExpenseRequest.vendorName = receiptModel.vendorName
                        createZarMoneyExpenseRequest.vendorAddress = receiptModel.vendorAddress

                        val linesArrayList: MutableList<CreateZarMoneyExpenseRequest.Line> = mutableListOf()
                        linesArrayList.clear()
                        receiptModel.lineItems?.forEachIndexed { _, lineItem ->
                            val line = CreateZarMoneyExpenseRequest.Line()
                            line.id = null
                            line.lineType = "Account"
                            line.quantity = if(lineItem.qty.isNullOrEmpty()) 1F else lineItem.qty?.toFloat()

                            if (lineItem.isTaxInclusive == true) {

                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    lineItem.qty?.toFloat()?.let { qty ->
                                        lineItem.totalPrice?.toDouble()?.div(qty)
                                    }
                                ).toDouble()
                            } else {

                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    lineItem.qty?.toFloat()?.let { qty ->
                                        lineItem.taxAmount?.toDouble()?.let { taxAmount ->
                                            lineItem.totalPrice?.toDouble()?.plus(taxAmount)
                                        }?.div(qty)
                                    }
                                ).toDouble()

                            }

                            // The memo keeps the raw OCR values. Missing fields appear as "null"
                            // in the text.
                            line.memo = "Name: ${lineItem.itemName?.trim()} | Qty: ${lineItem.qty?.trim()} | Tax Amount: ${lineItem.taxAmount?.trim()} | Total Price: ${lineItem.totalPrice?.trim()}"

                            val account = CreateZarMoneyExpenseRequest.Account()
                            account.id = if(lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
                            account.name = lineItem.freshBooksCategory
                            account.active = false

                            line.account = account

                            linesArrayList.add(line)
                        }

                        val account = CreateZarMoneyExpenseRequest.Account()

                        val site = CreateZarMoneyExpenseRequest.Site()

                        val vendor = CreateZarMoneyExpenseRequest.Vendor()

                        // The expense is paid from the first category whose accountType is
                        // "CashAccount". If there is no such entry, or the list is null, the
                        // account id is sent as null.
                        val accountId =
                            zarMoneyCategoriesResponseAL?.find { zarMoneyCategoriesResponse ->
                                zarMoneyCategoriesResponse.accountType == "CashAccount"
                            }?.id

                        account.id = accountId

                        site.id = 1

                        createZarMoneyExpenseRequest.lines = linesArrayList
                        createZarMoneyExpenseRequest.account = account
                        createZarMoneyExpenseRequest.site = site
                        createZarMoneyExpenseRequest.vendor = vendor

                        createZarMoneyMultiExpenseRequestRequestList.add(createZarMoneyExpenseRequest)

                    }

                    // All expenses are sent in one batch call, as with bills.
                    callCreate = ApiConnection.createZarMoneyBatchMultiExpenses(userCompanyId, createZarMoneyMultiExpenseRequestRequestList)

                }

                // The progress dialog is shown here and hidden in both onResponse and onFailure.
                showHideDialogChild(true)
                callCreate.enqueue(object :
                    Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {

                        println("MMC Receipt createZarmoneyBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                        showHideDialogChild(false)

                        // Only HTTP 200 is handled. For any other code the progress dialog is
                        // hidden and nothing else happens.
                        if (response.code() == 200) {

                            try {

                                // The body must report both success and a statuscode of 200.
                                // Otherwise the server's message is shown and the receipts stay in
                                // the list.
                                if (response.body()?.success == true && (response.body()?.statuscode != null && response.body()?.statuscode == 200)
                                ) {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        response.body()?.message
                                    )

                                    if (response.body()?.success == true) {
                                        // Approved receipts leave the local list only after the
                                        // whole batch succeeds, so a failed push leaves them
                                        // available to retry.
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()

                                          // Refreshes the unread/ready counters in the hosting
                                          // UploadSalesInvoiceFragment once the list has shrunk.
                                          if(parentFragment != null)
                                              (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                    }

                                } else
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        response.body()?.message
                                    )

                            } catch (exp: Exception) {
                                // Errors while handling a successful response are only logged, and
                                // the dialog has already been hidden.
                                println("createZarMoneyBatchMultiExpenses$exp")
                            }

                        }

                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        showHideDialogChild(false)
                        println("MMC Receipt createZarMoneyBatchMultiExpenses error ${t.message}")

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (e: Exception) {
                // A non-numeric qty, price, tax or category id throws while the requests are being
                // built. It lands here, so nothing is sent and no dialog is shown.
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

}
