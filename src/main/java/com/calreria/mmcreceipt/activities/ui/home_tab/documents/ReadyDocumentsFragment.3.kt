package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.annotation.SuppressLint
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
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateMultipleExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadyDocumentsFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener {

    /**
     * Sent as taxPercent1 on every expense, so the rate is always 0 and the tax is carried only as
     * the separate taxAmount1 value.
     */
    private val taxPercent = 0

    /**
     * These sort settings live in the companion object, so every instance of this fragment shares
     * them and they outlast any single fragment.
     */
    companion object {
        private var sortBy: String? = ""
        fun getSortByType(): String? {
            return sortByType
        }

        fun setSortByType(sortByType: String?) {
            this.sortByType = sortByType
        }

        private var sortByType: String? = ""
        fun getSortBy(): String? {
            return sortBy
        }

        fun setSortBy(sortBy: String?) {
            this.sortBy = sortBy
        }
    }

    // Pushes the approved receipts to FreshBooks in one batch, either as bills or as expenses.
    private fun approveBatchReceiptsFreshBooks(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        // The connectivity check comes first, so no request is built and no progress dialog is
        // shown while offline.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val tenantDefaultCurrency = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserCompanyDefaultCurrency"
                )
                // Only the exact text "Push as bill" creates bills; any other pushType, including
                // a misspelled one, pushes the receipts as expenses.
                val service: Call<FreshBooksGenricResponse<BaseResponse>> =
                    if (pushType == "Push as bill") {
                        val paramList = ArrayList<CreateBillRequest>()
                        paramList.clear()
                        for ((index, model: ReceiptModel) in approveReceiptModelList.withIndex()) {
                            val param =
                                CreateBillRequest()
                            param.docId = model.id
                            param.vendor = model.vendorName
                            param.url = model.url
                            val bill = CreateBillRequest.Bill()
                            bill.billNumber = model.billNumber
                            // A receipt without its own currency falls back to the company default
                            // currency stored in preferences.
                            bill.currencyCode = model.currency ?: tenantDefaultCurrency
                            // The bill date goes through two conversions: from
                            // "yyyy-MM-dd'T'HH:mm:ss" to "dd.MM.yyyy", then to "yyyy-MM-dd". The
                            // time part is dropped and the result keeps only the day.
                            bill.issueDate = ProjectUtils.changeStringDateFormatForFreshBooks(
                                ProjectUtils.changeStringDateFormat(
                                    model.billDate?.trim(),
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "dd.MM.yyyy"
                                ),
                                SimpleDateFormat("dd.MM.yyyy"),
                                "yyyy-MM-dd"
                            )
                            param.bill = bill
                            paramList.add(param)
                        }

                        // Bill items carry no company id, so the company is passed once with the
                        // batch call. The expense branch does the reverse and sets companyId on
                        // every item.
                        ApiConnection.createFreshBooksBatchMultiBill(companyId, paramList)

                    } else {

                        val paramList = ArrayList<CreateMultipleExpenseRequest>()
                        paramList.clear()

                        for ((index, model: ReceiptModel) in approveReceiptModelList.withIndex()) {
                            val param = CreateMultipleExpenseRequest()

                            param.companyId = companyId
                            param.docId = model.id
                            param.url = model.url
                            // A null clientId and a clientId of 0 both mean no client, and then
                            // the expense is not billable.
                            if (model.clientId == null || model.clientId == 0) {
                                param.billable = false
                            } else {
                                param.billable = true
                            }
                            val e = CreateExpenseRequest.Expense()
                            // 'staffid','amount','taxAmount1','clientid','vendor','date','categoryid','notes'
                            e.vendor = model.vendorName?.trim()

                            val formattedBillDate = ProjectUtils.changeStringDateFormat(
                                model.billDate?.trim(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            )
                            e.date = ProjectUtils.changeStringDateFormatForFreshBooks(
                                formattedBillDate,
                                SimpleDateFormat("dd.MM.yyyy"),
                                "yyyy-MM-dd"
                            )


                            e.categoryid = "${model.categoryId}"
                            e.categoryName = "${model.category}"
                            e.notes = model.description?.trim()
                            // When the receipt has no tax type, the tax line is named "Total
                            // Taxes".
                            e.taxName1 = model.taxType ?: "Total Taxes"
                            e.taxPercent1 = taxPercent
                            val amount = CreateExpenseRequest.Expense.Amount()
                            amount.amount = model.totalAmount.toString().trim()
                            amount.code = model.currency ?: tenantDefaultCurrency
                            e.amount = amount
                            val taxAmount = CreateExpenseRequest.Expense.TaxAmount1()
                            taxAmount.amount = model.taxAmount.toString().trim()
                            taxAmount.code = model.currency ?: tenantDefaultCurrency
                            e.taxAmount1 = taxAmount
                            e.staffid = 1
                            if (model.clientId != null && model.clientId != 0) {
                                // This line runs only when clientId is neither null nor 0, which
                                // matches the billable flag set above.
                                e.clientid = model.clientId as Int
                            }
                            e.includeReceipt = model.includeReceiptFB

                            // A markup percent is sent only when addMarkupFB is exactly true. A
                            // null or false value leaves it unset.
                            if (model.addMarkupFB == true) {
                                e.markupPercent = model.markupPercentFB
                            }

                            param.expense = e

                            paramList.add(param)

                            println(
                                "date data ${model.billDate?.trim()}" +
                                        "  |  ${e.date}" +
                                        "  |  $formattedBillDate"
                            )
                        }
                        ApiConnection.createFreshBooksBatchMultiExpenses(paramList)
                    }
                // The progress dialog is shown only once the request is fully built. Both
                // callbacks hide it again.
                showHideDialogChild(true)
                service.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        println(
                            "Demo Ledger createFreshBooksBatchMultiExpenses success ${
                                Gson().toJson(
                                    response.body()
                                )
                            }" + "/n" + "${response.body().toString()}"
                        )
                        showHideDialogChild(false)
                        // Only HTTP 200 is handled further. Any other status code just hides the
                        // progress dialog.
                        if (response.code() == 200) {
                            try {
                                val response = response.body()
                                // Success needs both the success flag and a body statuscode of
                                // 200. Otherwise the body statuscode chooses which dialog is
                                // shown.
                                if (response?.success == true && response?.statuscode == 200) {

                                    ProjectUtils.showToast(
                                        requireContext(),
                                        response?.message
                                    )
                                    if (response?.success == true) {

                                        // remove data from list
                                        documentsAL.removeAll(approveReceiptModelList)

                                        // The receipts are removed from the shared list before the
                                        // adapter is notified, so the pushed rows disappear in one
                                        // refresh.
                                        documentsAdapter.notifyDataSetChanged()
                                        // The parent fragment is cast to HomeFragment so that its
                                        // ready-receipt count is refreshed after the removal.
                                        if (parentFragment != null) {
                                            (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    // A 403 shows a fixed reconnect message. A 406 shows the
                                    // server's own message with the same reconnect option. Any
                                    // other status shows the server message with only an OK
                                    // button.
                                    if (response?.statuscode == 403) {
                                        DialogUtil.showTwoButtonDialog(
                                            requireContext(),
                                            "",
                                            requireContext().getString(R.string.freshbooks_authorize_check_message),
                                            requireContext().getString(R.string.connect_with_freshbooks),
                                            requireContext().getString(R.string.cancel),
                                            object :
                                                DialogUtil.OnAlertOptionSelection {
                                                override fun onClickOkButton() {
                                                    connectOnFreshbooks()
                                                }
                                            })
                                    } else if (response?.statuscode == 406) {
                                        DialogUtil.showTwoButtonDialog(
                                            requireContext(),
                                            "",
                                            response!!.message,
                                            requireContext().getString(R.string.connect_with_freshbooks),
                                            requireContext().getString(R.string.cancel),
                                            object :
                                                DialogUtil.OnAlertOptionSelection {
                                                override fun onClickOkButton() {
                                                    connectOnFreshbooks()
                                                }
                                            })

                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(),
                                            "",
                                            response?.message
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                println("createFreshBooksBatchMultiExpenses$e")
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        showHideDialogChild(false)
                        println("Demo Ledger createFreshBooksBatchMultiExpenses error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // An exception thrown while the request is being built or enqueued is only
                // printed. No dialog appears, and if it happens before the progress dialog is
                // shown, that dialog never appears.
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
