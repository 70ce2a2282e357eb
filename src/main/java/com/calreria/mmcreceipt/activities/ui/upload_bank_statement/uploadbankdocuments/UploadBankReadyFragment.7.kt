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
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {

    /**
     * Companion fields are shared by every instance of this fragment, so a sort choice outlives
     * any single instance.
     */
    companion object {
        var sortByType: String? = null
        var sortBy: String? = null
    }

    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse>? = null
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = null

    /**
     * Sends every receipt in approveReceiptModelList to Xero in one batch request, then removes
     * them from documentsAL and refreshes the adapter when the server reports success.
     */
    private fun approveBatchReceiptsXero(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int? =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                // Only "Push as bill" builds and sends a request. Any other pushType does nothing
                // and shows nothing.
                if (pushType == "Push as bill") {
                    val requestList = ArrayList<CreateXeroBillRequest>()
                    requestList.clear()
                    for (item in approveReceiptModelList) {
                        val request = CreateXeroBillRequest()
                        request.docId = item.id
                        request.imageUrl = item.url
                        request.vendorName = item.vendorName
                        request.vendorAddress = item.vendorAddress
                        request.companyId = companyId
                        request.phoneNumber = item.phoneNumber
                        println("clientidid" + item.clientId)
                        // A clientId of 0 is treated the same as a missing one and sent as null.
                        if (item.clientId != null && item.clientId != 0) {
                            request.clientId = item.clientId.toString()
                        }else {
                            request.clientId = null
                        }
                        val xero = CreateXeroBillRequest.PushBillXero()
                        // Both date and dueDate come from billDate with the time-of-day part
                        // dropped, so the bill is due on the day it is dated.
                        xero.date = ProjectUtils.changeStringDateFormat(
                            item.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        xero.dueDate = ProjectUtils.changeStringDateFormat(
                            item.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        xero.status = "AUTHORISED"
                        xero.currencyCode = item.currency
                        xero.type = "ACCREC"
                        // A null or empty billNumber leaves invoiceNumber unset instead of sending
                        // an empty value.
                        if (!item.billNumber.isNullOrEmpty()) {
                            xero.invoiceNumber = item.billNumber
                        }
                        // A null isTaxInclusive counts as false, so those lines go out as
                        // "Exclusive".
                        if (item.isTaxInclusive == true) {
                            xero.lineAmountTypes = "Inclusive"
                        } else {
                            xero.lineAmountTypes = "Exclusive"
                        }
                        val listLine = ArrayList<CreateXeroBillRequest.PushBillXero.Line>()
                        listLine.clear()
                        item.lineItems?.forEach { item2 ->
                            val line = CreateXeroBillRequest.PushBillXero.Line()
                            // Unit price is derived from the line total and the quantity
                            var price: Double? = null
                            if (item2.qty != null && item2.totalPrice != null) {
                                // Total divided by quantity, for example a totalPrice of 30 and a
                                // qty of 4 gives 7.5. A qty of 0 gives Infinity, or NaN when the
                                // total is also 0, because this is floating-point division.
                                price = item2.totalPrice?.toDouble()!! / item2.qty?.toFloat()!!
                            }
                            // When qty or totalPrice is missing, price stays null and the text
                            // "null" is sent as unitAmount.
                            line.unitAmount = price.toString()
                            line.quantity = item2.qty
                            line.accountCode =
                                if (item2.freshBooksCategoryId.isNullOrEmpty()) "-1" else item2.freshBooksCategoryId
                            line.description = item2.itemName?.trim()
                            line.taxAmount = item2.taxAmount
                            line.taxRate = item2.freshBooksTaxPercent?.toDouble()
                            listLine.add(line)
                        }
                        xero.line = listLine
                        request.pushBillXero = xero
                        requestList.add(request)
                    }
                    val call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>> =
                        ApiConnection.createXeroBatchMultiBills(requestList)
                    // The progress dialog is shown only after the request list is built, and both
                    // callbacks below hide it again.
                    showHideDialogChild(true)
                    call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateXeroBillRes>>?> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>?>,
                            response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes>>?>
                        ) {
                            println(
                                "MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(
                                    response.body()
                                ) + "/n" + response.body()
                            )
                            showHideDialogChild(false)
                            // Non-200 HTTP responses are ignored here apart from hiding the
                            // dialog. No message is shown.
                            if (response.code() == 200) {
                                try {
                                    val responseObject = response.body()
                                    // The body must report success and its own statuscode of 200.
                                    // Otherwise its message is shown in a dialog.
                                    if (responseObject?.success == true && responseObject?.statuscode == 200) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            responseObject?.message
                                        )
                                        if (responseObject?.success == true) {
                                            // Every receipt in the batch is removed, matched by
                                            // ReceiptModel equality, without checking the
                                            // per-receipt results in the response.
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            // A parent that is not an UploadBankStatementFragment
                                            // makes this cast throw, and the catch below only
                                            // prints it.
                                            if (parentFragment != null) {
                                                (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(), "", responseObject?.message
                                        )
                                    }
                                } catch (e: Exception) {
                                    println("createXeroBatchMultiExpenses" + e)
                                }
                            }
                        }

                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>?>,
                            t: Throwable
                        ) {
                            showHideDialogChild(false)
                            println("MMC Receipt createXeroBatchMultiExpenses error " + t.message)
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                }
            } catch (e: Exception) {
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
     * Loads ZarMoney categories for the stored company into zarMoneyCategoriesResponseAL, sorted
     * by name.
     */
    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?> =
                    ApiConnection.getZarMoneyCategories(companyId)

                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>
                    ) {
                        println(
                            "MMC Receipt getMMCZarMoneyCategories success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )
                        if (response.code() == 200) {
                            val responseObject = response.body()
                            // The old list is cleared before success is checked, so a failed body
                            // leaves it empty. If the list is null, clear and addAll do nothing.
                            zarMoneyCategoriesResponseAL?.clear()
                            if (responseObject?.success == true && responseObject.statuscode == 200) {
                                // compareBy puts categories with a null name first.
                                val list = responseObject.data?.sortedWith(compareBy { it.name })
                                // An empty or missing data list shows the server message instead.
                                if (list != null && list.size > 0) {
                                    // AccountsPayable and AccountsReceivable accounts are left
                                    // out. If every category is of those types, the list stays
                                    // empty and no message is shown.
                                    zarMoneyCategoriesResponseAL?.addAll(list.filterNot { it.accountType == "AccountsPayable" || it.accountType == "AccountsReceivable" })
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(), responseObject.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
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
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Loads QBO categories for the stored company into qboCategoriesResponseAL, sorted by name.
     * Unlike the ZarMoney list, no account types are filtered out.
     */
    private fun getMMCQBOCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?> =
                    ApiConnection.getQBOCategories(companyId)

                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>
                    ) {
                        println(
                            "MMC Receipt getMMCQBOCategories success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )
                        if (response.code() == 200) {
                            val responseObject = response.body()
                            // The old list is cleared before success is checked, so a failed body
                            // leaves it empty.
                            qboCategoriesResponseAL?.clear()
                            if (responseObject?.success == true && responseObject.statuscode == 200) {
                                val list = responseObject.data?.sortedWith(compareBy { it.name })
                                if (list != null && list.size > 0) {
                                    qboCategoriesResponseAL?.addAll(list)
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(), responseObject.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCQBOCategories error " + t.message)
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
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

}
