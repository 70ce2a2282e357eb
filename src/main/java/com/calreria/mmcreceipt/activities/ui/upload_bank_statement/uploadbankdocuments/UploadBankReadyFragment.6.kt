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

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {

    /**
     * One formatter is used for every line amount in both bill and expense requests.
     */
    private val df: DecimalFormat = DecimalFormat()
    companion object {
        // Held in the companion object, so the sort choice is shared by every instance and
        // survives fragment recreation within the process. It defaults to "Descending".
        private var sortByType: String? = "Descending"

        fun getSortByType(): String? {
            return sortByType
        }

        fun setSortByType(sortByType: String?) {
            UploadBankReadyFragment.sortByType = sortByType
        }

        // Shared sort field for all instances, defaulting to "Due Date".
        private var sortBy: String? = "Due Date"

        fun getSortBy(): String? {
            return sortBy
        }

        fun setSortBy(sortBy: String?) {
            UploadBankReadyFragment.sortBy = sortBy
        }

    }

    // Builds QuickBooks bill or expense requests from the selected receipts, sends them
    // in one batch and removes the pushed receipts from the list on success.
    private fun approveBatchReceiptsQBO(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String,
    ) {
        // When offline nothing is built or sent. Only the no-network dialog appears.
        if (NetworkUtil.isOnline(requireContext())) {
            // Any exception while building the requests, such as an unparsable amount, lands in
            // the outer catch. The whole batch is then never sent and no message is shown.
            try {
                // The stored company id is what gets sent as userId for both batch calls.
                var userId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )     //From Shared Preference

                var policyRequest: Call<FreshBooksGenricResponse<BaseResponse>>
                // Only this exact string pushes bills. Every other pushType value builds expense
                // requests instead.
                if (pushType == "Push as bill") {
                    var list: ArrayList<CreateQBOBillRequest> = ArrayList<CreateQBOBillRequest>()
                    approveReceiptModelList.forEach { receipt ->
                        var request: CreateQBOBillRequest = CreateQBOBillRequest()
                        request.docId = receipt.id
                        request.imageUrl = receipt.url
                        request.vendorName = receipt.vendorName
                        request.vendorAddress = receipt.vendorAddress
                        var innerRequest: CreateQBOBillRequest.PushBill = CreateQBOBillRequest.PushBill()
                        var CurrencyRef: CreateQBOBillRequest.PushBill.CurrencyRef = CreateQBOBillRequest.PushBill.CurrencyRef()
                        var VendorRef: CreateQBOBillRequest.PushBill.VendorRef = CreateQBOBillRequest.PushBill.VendorRef()
                        innerRequest.txnDate = ProjectUtils.changeStringDateFormat(
                            receipt.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        // The due date is the bill date, so a bill is due on the day it is dated.
                        innerRequest.dueDate = ProjectUtils.changeStringDateFormat(
                            receipt.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        innerRequest.totalAmt = receipt.totalAmount
                        CurrencyRef.value = receipt.currency
                        innerRequest.currencyRef = CurrencyRef
                        VendorRef.value = receipt.vendorName
                        innerRequest.vendorRef = VendorRef
                        var line: ArrayList<CreateQBOBillRequest.PushBill.Line> =
                            ArrayList<CreateQBOBillRequest.PushBill.Line>()
                        // A receipt with null line items is still pushed, with an empty line list.
                        receipt.lineItems?.forEach {
                            var lineLI: CreateQBOBillRequest.PushBill.Line = CreateQBOBillRequest.PushBill.Line()
                            var AccountBasedExpenseLineDetail: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail =
                                CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail()
                            var AccountRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef =
                                CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef()
                            var CustomerRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef =
                                CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef()
                            lineLI.id = null
                            lineLI.detailType = "AccountBasedExpenseLineDetail"
                            lineLI.description =
                                "Name: ${it.itemName?.trim()} | Qty: ${it.qty?.trim()} | Tax Amount: ${it.taxAmount?.trim()} | Total Price: ${it.totalPrice?.trim()}"
                            // A clientId of 0 counts as no client. The line gets no billable
                            // status and a null customer ref.
                            if (receipt.clientId != null && receipt.clientId != 0) {
                                AccountBasedExpenseLineDetail.billableStatus = "Billable"
                                CustomerRef.value = receipt.clientId.toString()
                            } else
                                CustomerRef.value = null
                            // A missing category id is sent as "-1" and a missing category name as
                            // an empty string.
                            AccountRef.value = if (it.freshBooksCategoryId.isNullOrEmpty()) "-1" else it.freshBooksCategoryId
                            AccountRef.name = if (it.freshBooksCategory.isNullOrEmpty()) "" else it.freshBooksCategory
                            AccountBasedExpenseLineDetail.AccountRef = AccountRef
                            AccountBasedExpenseLineDetail.CustomerRef = CustomerRef
                            lineLI.accountBasedExpenseLineDetail = AccountBasedExpenseLineDetail
                            // Tax-exclusive items are pushed with the tax added to the total price
                            if (it.isTaxInclusive == true) {
                                // Tax-inclusive items send the total price unchanged, passed
                                // through df and parsed back to a Double.
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format(it.totalPrice?.toDouble()).toDouble())
                                lineLI.amount = price
                            } else {
                                // Only a blank total price yields 0.0. Otherwise the tax is added
                                // to the price, e.g. totalPrice "10.00" and taxAmount "0.80" push
                                // an amount of 10.8.
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format(it.taxAmount?.toDouble()?.plus(it.totalPrice?.toDouble()!!)).toDouble())
                                lineLI.amount = price
                            }
                            line.add(lineLI)
                        }
                        innerRequest.line = line
                        request.pushBill = innerRequest
                        list.add(request)
                    }
                    policyRequest = ApiConnection.createQBOBatchMultiBills(
                        userId,
                        list
                    )
                } else {
                    var list: ArrayList<CreateQBOExpenseRequest> =
                        ArrayList<CreateQBOExpenseRequest>()
                    approveReceiptModelList.forEach { receipt ->
                        var request: CreateQBOExpenseRequest = CreateQBOExpenseRequest()
                        request.docId = receipt.id
                        request.imageUrl = receipt.url
                        request.vendorName = receipt.vendorName
                        request.vendorAddress = receipt.vendorAddress
                        var innerRequest: CreateQBOExpenseRequest.PushExpenses = CreateQBOExpenseRequest.PushExpenses()
                        var CurrencyRef: CreateQBOExpenseRequest.PushExpenses.CurrencyRef = CreateQBOExpenseRequest.PushExpenses.CurrencyRef()
                        var AccountRef: CreateQBOExpenseRequest.PushExpenses.AccountRef = CreateQBOExpenseRequest.PushExpenses.AccountRef()
                        var EntityRef: CreateQBOExpenseRequest.PushExpenses.EntityRef = CreateQBOExpenseRequest.PushExpenses.EntityRef()
                        innerRequest.txnDate = ProjectUtils.changeStringDateFormat(
                            receipt.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        innerRequest.totalAmt = receipt.totalAmount
                        // Every expense is sent with the same payment type and the same fixed
                        // account below, whatever the receipt says.
                        innerRequest.paymentType = "Cash"
                        CurrencyRef.value = receipt.currency
                        innerRequest.currencyRef = CurrencyRef
                        // The entity ref is attached with none of its fields set.
                        innerRequest.entityRef = EntityRef
                        AccountRef.name = "Checking"
                        AccountRef.value = "30"
                        innerRequest.accountRef = AccountRef
                        var line: ArrayList<CreateQBOExpenseRequest.PushExpenses.Line> =
                            ArrayList<CreateQBOExpenseRequest.PushExpenses.Line>()
                        receipt.lineItems?.forEach {
                            var lineLI: CreateQBOExpenseRequest.PushExpenses.Line = CreateQBOExpenseRequest.PushExpenses.Line()
                            var AccountBasedExpenseLineDetail: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail =
                                CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail()
                            var AccountRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef =
                                CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef()
                            var CustomerRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef =
                                CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef()
                            lineLI.id = null
                            lineLI.detailType = "AccountBasedExpenseLineDetail"
                            lineLI.description =
                                "Name: ${it.itemName?.trim()} | Qty: ${it.qty?.trim()} | Tax Amount: ${it.taxAmount?.trim()} | Total Price: ${it.totalPrice?.trim()}"
                            if (receipt.clientId != null && receipt.clientId != 0) {
                                AccountBasedExpenseLineDetail.billableStatus = "Billable"
                                CustomerRef.value = receipt.clientId.toString()
                            } else
                                CustomerRef.value = null
                            AccountRef.value = if (it.freshBooksCategoryId.isNullOrEmpty()) "-1" else it.freshBooksCategoryId
                            AccountRef.name = if (it.freshBooksCategory.isNullOrEmpty()) "" else it.freshBooksCategory
                            AccountBasedExpenseLineDetail.AccountRef = AccountRef
                            AccountBasedExpenseLineDetail.CustomerRef = CustomerRef
                            lineLI.accountBasedExpenseLineDetail = AccountBasedExpenseLineDetail
                            // Tax-exclusive items are pushed with the tax added to the total price
                            if (it.isTaxInclusive == true) {
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format(it.totalPrice?.toDouble()).toDouble())
                                lineLI.amount = price
                            } else {
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format(it.taxAmount?.toDouble()?.plus(it.totalPrice?.toDouble()!!)).toDouble())
                                lineLI.amount = price
                            }
                            line.add(lineLI)
                        }
                        innerRequest.line = line
                        request.pushExpenses = innerRequest
                        list.add(request)
                    }
                    policyRequest =
                        ApiConnection.createQBOBatchMultiExpenses(
                            userId,
                            list
                        )
                }

                // The progress dialog is shown only once the request is built. Both callbacks hide
                // it again.
                showHideDialogChild(true)
                policyRequest.enqueue(object :
                    Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        println("MMC Receipt createQBOBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                        showHideDialogChild(false)
                        // Any HTTP code other than 200 only hides the progress dialog. No message
                        // is shown and the list is kept.
                        if (response.code() == 200) {
                            try {
                                val baseResponse = response.body()
                                // Both the success flag and a body status code of 200 are
                                // required. Anything else shows the server message in a dialog
                                // with an empty title and leaves the list unchanged.
                                if (baseResponse?.success == true && baseResponse.statuscode == 200) {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        baseResponse.message
                                    )
                                    if (baseResponse.success == true) {
                                        // Removes the pushed receipts by ReceiptModel equality.
                                        // Then it redraws the whole adapter and asks the parent to
                                        // refresh its ready count.
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()
                                        // The cast throws if the parent is any other fragment
                                        // type. The inner catch swallows that after the list has
                                        // already been updated.
                                        parentFragment?.let {
                                            (it as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }

                                } else
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        baseResponse?.message
                                    )
                            } catch (e: Exception) {
                                println("createQBOBatchMultiExpenses$e")
                            }

                        }
                    }

                    // A transport failure shows the generic error dialog and keeps every receipt
                    // in the list, so the same selection can be pushed again.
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
                e.printStackTrace()
            }
        } else
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
    }
}
