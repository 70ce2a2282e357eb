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

class ReadyDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {

	private val df: DecimalFormat = DecimalFormat()
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = null

	companion object {
		var sortBy: String? = "Time"
		var sortByType: String? = "Date"
	}

	// Pushes the approved receipts to Zar Money as a batch of bills or cash expenses.
	private fun approveBatchReceiptsZarmoney(
		approveReceiptModelList: List<ReceiptModel>,
		documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>, pushType: String
	) {
		// When offline, only a dialog is shown and no request is built.
		if (NetworkUtil.isOnline(this@ReadyDocumentsFragment.requireContext())) {
			try {
				val userCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
				val call: Call<FreshBooksGenricResponse<BaseResponse>>
				// Any pushType other than exactly "Push as bill" is sent as cash expenses.
				if (pushType == "Push as bill") {
					val billsList = ArrayList<CreateZarMoneyBillRequest>()
					billsList.clear()
					for (receiptModel in approveReceiptModelList) {
						val bill = CreateZarMoneyBillRequest()
						bill.docId = receiptModel.id
						bill.imageUrl = receiptModel.url
						// The time of day is dropped; only the yyyy-MM-dd part is sent.
						bill.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
						// The due date is always the same as the bill date.
						bill.dueDate = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
						bill.purchaseType = "Bill"
						// The reference number is a random value from 0 to 999999 and is not taken
						// from the receipt.
						bill.refNr = Random().nextInt(1000000).toString()
						bill.vendorName = receiptModel.vendorName
						bill.vendorAddress =
							receiptModel.vendorAddress

						val lines = ArrayList<CreateZarMoneyBillRequest.Line>()
						lines.clear()
						if (receiptModel.lineItems != null) {
							val lineItemRes = receiptModel.lineItems
							for (lineItem in lineItemRes!!) {
								val line = CreateZarMoneyBillRequest.Line()
								line.id = null
								line.lineType = "Account"
								// An empty or missing qty becomes 1.0, so the cost below is
								// divided by 1 and equals the whole total.
								line.quantity = (if (lineItem.qty.isNullOrEmpty()) 1.0 else lineItem.qty?.toFloat())?.toFloat()
								// Unit cost: tax-inclusive totals are divided as is, otherwise the tax is added first
								if(lineItem.isTaxInclusive == true) {
									// Tax-inclusive unit cost is the total divided by the
									// quantity, passed through df and parsed back. For example, a
									// total of "30" with qty "3" gives 10.0. An empty total sends
									// 0.0.
									line.cost = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { lineItem.totalPrice?.toDouble()?.div(it) }).toDouble()
								} else
									line.cost = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { (lineItem.taxAmount?.toDouble()?.let { tax -> lineItem.totalPrice?.toDouble()?.plus(tax) })?.div(it) }).toDouble()

								val account = CreateZarMoneyBillRequest.Line.Account()
								// Lines with no category id are sent with account id -1.
								account.id = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
								account.name = lineItem.freshBooksCategory
								account.active = false
								line.account = account
								lines.add(line)
							}
						}

						val site = CreateZarMoneyBillRequest.Site()
						val vendor = CreateZarMoneyBillRequest.Vendor()

						site.id = 1

						bill.lines = lines
						bill.site = site
						bill.vendor = vendor

						billsList.add(bill)

					}

					call = ApiConnection.createZarMoneyBatchMultiBills(
						userCompanyId,
						billsList
					)

				} else {
					val expensesList = ArrayList<CreateZarMoneyExpenseRequest>()
					expensesList.clear()
					for (receiptModel in approveReceiptModelList) {
						val expense = CreateZarMoneyExpenseRequest()
						expense.docId = receiptModel.id
						expense.imageUrl = receiptModel.url
						expense.createdBy = null
						expense.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
						expense.expenseType = "CashExpense"
						expense.vendorName =
							receiptModel.vendorName
						expense.vendorAddress =
							receiptModel.vendorAddress

						val lines = ArrayList<CreateZarMoneyExpenseRequest.Line>()
						lines.clear()
						if (receiptModel.lineItems != null) {
							val lineItemRes = receiptModel.lineItems
							for (lineItem in lineItemRes!!) {
								val line = CreateZarMoneyExpenseRequest.Line()
								line.id = null
								line.lineType = "Account"
								line.quantity = (if (lineItem.qty.isNullOrEmpty()) 1.0 else lineItem.qty?.toFloat())?.toFloat()
                                if(lineItem.isTaxInclusive == true) {
	                                line.cost =
		                                if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { lineItem.totalPrice?.toDouble()?.div(it) }).toDouble()
                                } else
	                                line.cost = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { (lineItem.taxAmount?.toDouble()?.let { tax -> lineItem.totalPrice?.toDouble()?.plus(tax) })?.div(it) }).toDouble()

								// The memo keeps the raw trimmed strings, so missing values appear
								// as "null".
								line.memo =
									"Name: ${lineItem.itemName?.trim()} | Qty: ${lineItem.qty?.trim()} | Tax Amount: ${lineItem.taxAmount?.trim()} | Total Price: ${lineItem.totalPrice?.trim()}"

								val account = CreateZarMoneyExpenseRequest.Account()
								account.id = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
								account.name = lineItem.freshBooksCategory
								account.active = false
								line.account = account
								lines.add(line)
							}
						}

						// The expense is paid from the company's cash account
						val account = CreateZarMoneyExpenseRequest.Account()
						// This stays null if the categories list was never loaded or has no
						// "CashAccount" entry.
						account.id = zarMoneyCategoriesResponseAL?.firstOrNull { it.accountType == "CashAccount" }?.id

						val site = CreateZarMoneyExpenseRequest.Site()
                        val vendor = CreateZarMoneyExpenseRequest.Vendor()

						site.id = 1

						expense.lines = lines
						expense.account = account
						expense.site = site
						expense.vendor = vendor

						expensesList.add(expense)

					}

					call = ApiConnection.createZarMoneyBatchMultiExpenses(
						userCompanyId,
						expensesList
					)

				}


				// The progress dialog is hidden again in both onResponse and onFailure.
				showHideDialogChild(true)
				call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
					override fun onResponse(
						call: Call<FreshBooksGenricResponse<BaseResponse>>,
						response: Response<FreshBooksGenricResponse<BaseResponse>>
					) {
						val logStr =
							"MMC Receipt createZarmoneyBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body().toString()}"
						println(logStr)
						showHideDialogChild(false)

						// Other HTTP codes only hide the dialog; no message is shown.
						if (response.code() == 200) {
							try {
								val baseResponse = response.body()

								// Success needs both the success flag and a statuscode of 200 in
								// the body. Otherwise the server's message is shown and the list
								// is left untouched.
								if (baseResponse?.success != true || baseResponse?.statuscode != 200)
									DialogUtil.showOkButtonDialog(
										requireContext(),
										"",
										baseResponse?.message
									)
								else {
									ProjectUtils.showToast(requireContext(), baseResponse?.message)
									if (baseResponse?.success == true) {
										// The pushed receipts are removed from the shown list only
										// after the server confirms. removeAll matches them by
										// equals.
										documentsAL.removeAll(approveReceiptModelList)
										documentsAdapter.notifyDataSetChanged()
										// The unread count is refreshed only when there is a
										// parent fragment, and that parent is cast to
										// HomeFragment.
										if (parentFragment != null)
											(parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
									}

								}
							} catch (e: Exception) {
								println("createZarMoneyBatchMultiExpenses$e")
							}
						}


					}

					override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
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
