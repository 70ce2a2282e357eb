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
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadBankReadyFragment : Fragment(),
    View.OnClickListener, OnUpdateNoteItemClickListener2 {

    /**
     * One formatter, built from the default locale, is shared by every cost calculation in this
     * fragment.
     */
    private val df = DecimalFormat()

    /**
     * Read only for its "CashAccount" entry when expenses are built. It stays null until filled.
     */
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = null

    /**
     * Sends every selected receipt as one batch. With "Push as bill" each receipt becomes a bill,
     * and with any other value it becomes a cash expense. While offline, only a dialog is shown.
     */
    private fun approveBatchReceiptsZarmoney(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            // Any exception while building the requests, such as a NumberFormatException from
            // toFloat or toInt on a line item, is caught below, so nothing is sent and no progress
            // dialog appears.
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                val call: Call<FreshBooksGenricResponse<BaseResponse?>?>
                // The comparison is exact and case sensitive, so any other text takes the expense
                // path.
                if (pushType.equals("Push as bill")) {
                    val approveBatchReceipts = ArrayList<CreateZarMoneyBillRequest>()

                    approveBatchReceipts.clear()
                    for ((index, receiptModel) in approveReceiptModelList.withIndex()) {

                        val approveBatchReceipt = CreateZarMoneyBillRequest()
                        approveBatchReceipt.docId = receiptModel.id
                        approveBatchReceipt.imageUrl = receiptModel.url
                        // Both the date and the due date come from billDate, cut from
                        // "yyyy-MM-dd'T'HH:mm:ss" down to "yyyy-MM-dd".
                        approveBatchReceipt.date = ProjectUtils.changeStringDateFormatMS(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        approveBatchReceipt.dueDate = ProjectUtils.changeStringDateFormatMS(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        approveBatchReceipt.purchaseType = "Bill"
                        // A random reference from 0 to 999999, drawn for each bill.
                        approveBatchReceipt.refNr = Random().nextInt((1000000)).toString()
                        approveBatchReceipt.vendorName = receiptModel.vendorName
                        approveBatchReceipt.vendorAddress = receiptModel.vendorAddress


                        val lst3: ArrayList<CreateZarMoneyBillRequest.Line> = ArrayList()
                        lst3.clear()
                        receiptModel.lineItems?.forEachIndexed { index, item ->
                            val lst = CreateZarMoneyBillRequest.Line()

                            lst.id = null
                            lst.lineType = "Account"
                            // A null or empty qty counts as one unit here, while the cost below
                            // divides by the parsed qty text itself.
                            lst.quantity = if (item.qty.isNullOrEmpty()) (1.0).toFloat() else {
                                item.qty?.toFloat()
                            }
                            // Unit cost: the total price per quantity, with tax added when it is not included
                            if (item.isTaxInclusive == true) {
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    // Example with tax included: totalPrice "12" and qty "3" give
                                    // 12 / 3 = 4.0. The quotient goes through df's text form and
                                    // back to a Double, so it carries only the digits df prints.
                                    df.format(item.qty?.toFloat()?.let { qty ->
                                        item.totalPrice?.toDouble()?.div(qty)
                                    }).toDouble()
                                }
                            } else {
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    // Example with tax excluded: totalPrice "12", taxAmount "1.5"
                                    // and qty "3" give (12 + 1.5) / 3 = 4.5. An empty totalPrice
                                    // skips the division and gives a cost of 0.0.
                                    df.format(item.qty?.toFloat()?.let { qty ->
                                        item.taxAmount?.toDouble()?.let { tax ->
                                            item.totalPrice?.toDouble()?.plus(tax)
                                        }?.div(qty)
                                    }).toDouble()
                                }
                            }


                            val account1 = CreateZarMoneyBillRequest.Line.Account()
                            // An empty or missing category id is sent as -1; any other text must
                            // parse as an Int.
                            account1.id =
                                if (item.freshBooksCategoryId.isNullOrEmpty()) -1 else {
                                    item.freshBooksCategoryId?.toInt()
                                }
                            account1.name = item.freshBooksCategory
                            account1.isActive = false

                            lst.account = account1

                            lst3.add(lst)
                        }

                        val site1 = CreateZarMoneyBillRequest.Site()
                        site1.id = 1

                        val vendor1 = CreateZarMoneyBillRequest.Vendor()

                        approveBatchReceipt.lines = lst3;
                        approveBatchReceipt.site = site1
                        approveBatchReceipt.vendor = vendor1

                        approveBatchReceipts.add(approveBatchReceipt)
                    }
                    call =
                        ApiConnection.createZarMoneyBatchMultiBills(
                            userCompanyId,
                            approveBatchReceipts
                        )
                } else {
                    val approveBatchReceipts = ArrayList<CreateZarMoneyExpenseRequest>()

                    approveBatchReceipts.clear()
                    for ((index, receiptModel) in approveReceiptModelList.withIndex()) {

                        val approveBatchReceipt = CreateZarMoneyExpenseRequest()
                        approveBatchReceipt.docId = receiptModel.id
                        approveBatchReceipt.imageUrl = receiptModel.url
                        approveBatchReceipt.createdBy = null
                        approveBatchReceipt.date = ProjectUtils.changeStringDateFormatMS(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )

                        approveBatchReceipt.expenseType = "CashExpense"
                        approveBatchReceipt.vendorName = receiptModel.vendorName
                        approveBatchReceipt.vendorAddress = receiptModel.vendorAddress


                        val lst3: ArrayList<CreateZarMoneyExpenseRequest.Line> = ArrayList()
                        lst3.clear()
                        receiptModel.lineItems?.forEachIndexed { index, item ->
                            val lst = CreateZarMoneyExpenseRequest.Line()

                            lst.id = null
                            lst.lineType = "Account"
                            lst.quantity = if (item.qty.isNullOrEmpty()) (1.0).toFloat() else {
                                item.qty?.toFloat()
                            }
                            // Unit cost: the total price per quantity, with tax added when it is not included
                            if (item.isTaxInclusive == true) {
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    df.format(item.qty?.toFloat()?.let { qty ->
                                        item.totalPrice?.toDouble()?.div(qty)
                                    }).toDouble()
                                }
                            } else {
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    df.format(item.qty?.toFloat()?.let { qty ->
                                        item.taxAmount?.toDouble()?.let { tax ->
                                            item.totalPrice?.toDouble()?.plus(tax)
                                        }?.div(qty)
                                    }).toDouble()
                                }
                            }

                            // Expense lines get a memo built from the raw item fields, and bill
                            // lines get none. A null field prints as "null" in the template.
                            lst.memo = "Name: ${item.itemName?.trim()}" +
                                    " | Qty: ${item.qty?.trim()}" +
                                    " | Tax Amount: ${item.taxAmount?.trim()}" +
                                    " | Total Price: ${item.totalPrice?.trim()}"


                            val account1 = CreateZarMoneyExpenseRequest.Account()
                            account1.id =
                                if (item.freshBooksCategoryId.isNullOrEmpty()) -1 else {
                                    item.freshBooksCategoryId?.toInt()
                                }
                            account1.name = item.freshBooksCategory
                            account1.isActive = false

                            lst.account = account1

                            lst3.add(lst)
                        }

                        val account2 = CreateZarMoneyExpenseRequest.Account()

                        val site1 = CreateZarMoneyExpenseRequest.Site()

                        val vendor1 = CreateZarMoneyExpenseRequest.Vendor()

                        // The expense is paid from the first cash account
                        account2.id =
                            zarMoneyCategoriesResponseAL?.firstOrNull { it.accountType == "CashAccount" }?.id

                        site1.id = 1

                        approveBatchReceipt.lines = lst3;
                        approveBatchReceipt.account = account2
                        approveBatchReceipt.site = site1
                        approveBatchReceipt.vendor = vendor1

                        approveBatchReceipts.add(approveBatchReceipt)
                    }
                    call =
                        ApiConnection.createZarMoneyBatchMultiExpenses(
                            userCompanyId,
                            approveBatchReceipts
                        )
                }


                // The progress dialog is shown only once a request has been built, and both
                // callbacks hide it again.
                showHideDialogChild(true)
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse?>?> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse?>?>,
                        response: Response<FreshBooksGenricResponse<BaseResponse?>?>
                    ) {

                        println(
                            "MMC Receipt createZarmoneyBatchMultiExpenses success ${
                                Gson().toJson(
                                    response.body()
                                )
                            }/n${
                                response.body().toString()
                            }"
                        )
                        showHideDialogChild(false)
                        // For any HTTP code other than 200, the progress dialog is hidden and
                        // nothing else is shown.
                        if (response.code() == 200) {
                            try {
                                val batchResponse = response.body()
                                if (batchResponse?.success == true) {
                                    var hasError = false
                                    // Rows leave the list only when the body reports success and a
                                    // status code of exactly 200; success with a missing status
                                    // code shows the server message in a dialog instead of
                                    // removing anything.
                                    hasError = if (batchResponse?.statuscode != null) {
                                        batchResponse?.statuscode == 200
                                    } else {
                                        false
                                    }
                                    if (hasError) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            batchResponse?.message
                                        )
                                        if (batchResponse?.success == true) {
                                            // Removal relies on ReceiptModel equality, so the
                                            // pushed receipts leave the shown list before the
                                            // adapter redraws.
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            // A parent fragment is cast to
                                            // UploadBankStatementFragment so its unread and ready
                                            // counts refresh after the push.
                                            if (parentFragment != null) {
                                                val uploadBankStatementFragment =
                                                    parentFragment as UploadBankStatementFragment
                                                uploadBankStatementFragment.getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(),
                                            "",
                                            batchResponse?.message
                                        )
                                    }
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        batchResponse?.message
                                    )
                                }
                            } catch (e: Exception) {
                                println("createZarMoneyBatchMultiExpenses$e")
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse?>?>,
                        t: Throwable
                    ) {
                        showHideDialogChild(false)
                        println("MMC Receipt createZarMoneyBatchMultiExpenses error " + t.message)
                        // A transport failure shows the generic dialog, and the receipts stay in
                        // the list.
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace();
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
     * The sort settings live in the companion, so every instance of this fragment shares them and
     * they outlast a single view.
     */
    companion object {
        private var sortBy: String? = null
        private var sortByType: String? = null

        fun getSortByType(): String? {
            return sortByType
        }

        fun setSortByType(sortByType: String?) {
            Companion.sortByType = sortByType
        }

        fun getSortBy(): String? {
            return sortBy
        }

        fun setSortBy(sortBy: String?) {
            Companion.sortBy = sortBy
        }
    }
}
