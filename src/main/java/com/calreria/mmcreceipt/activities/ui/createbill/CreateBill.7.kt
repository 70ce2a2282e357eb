package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateQBOBillRequest
import com.calreria.mmcreceipt.model.CreateQBOBillRequest.PushBill
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import retrofit2.Call

class CreateBill : Fragment(), View.OnClickListener {

    private var getAllCurrencyResponseAL: ArrayList<GetAllCurrencyResponse>? = ArrayList()

    private lateinit var vendor_name_et: EditText
    private lateinit var invoice_name_et: EditText
    private lateinit var customer_address: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var create_date_tv: TextView

    private var selectedCurrencyPosition: Int = 0

    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private var isTaxInclusive: Boolean = false
    /**
     * Keeps at most two decimals with HALF_EVEN rounding and drops trailing zeros, e.g. 2.125
     * gives "2.12", 2.375 gives "2.38" and 5.0 gives "5".
     */
    private val df: DecimalFormat = DecimalFormat("#.##")

    // Builds a bill from the form and its line items and pushes it to the server.
    private fun receiptDataPushToQBO(data: String, pushType: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mUserCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                // The endpoint takes a batch, but this list only ever holds the one request built
                // below.
                val createQBOBillRequest: ArrayList<CreateQBOBillRequest> = ArrayList()
                createQBOBillRequest.clear()

                val createQBOBillRequestModel = CreateQBOBillRequest()
                val pushBill = PushBill()
                val lineList = java.util.ArrayList<PushBill.Line>()
                val txnTaxDetail = PushBill.TxnTaxDetail()


                // A non-numeric id gives a null docId rather than throwing.
                createQBOBillRequestModel.docId = data.toIntOrNull()
                createQBOBillRequestModel.vendorName = vendor_name_et.text?.toString()?.trim()
                createQBOBillRequestModel.vendorAddress = customer_address.text?.toString()?.trim()


                // Both dates come from the same field and expect dd.MM.yyyy input, converted to
                // yyyy-MM-dd.
                pushBill.txnDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                pushBill.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                // An empty or non-numeric total throws NumberFormatException here. The catch at
                // the bottom only prints the trace, so nothing is sent and no dialog is shown.
                pushBill.totalAmt = total_amount_et.text?.toString()?.trim()?.toDouble()
                val currencyRefvalue = PushBill.CurrencyRef()
                // An empty currency list or an out-of-range position throws here and ends in the
                // catch. A null list leaves the currency code null.
                currencyRefvalue.value = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
                pushBill.currencyRef = currencyRefvalue

                val taxRefvalue = PushBill.VendorRef()

                // Sent as raw field text, neither trimmed nor parsed.
                txnTaxDetail.totalTax = tax_amount_et.text.toString()
                taxRefvalue.value = vendor_name_et.text?.toString()?.trim()
                pushBill.vendorRef = taxRefvalue

                pushBill.docNumber = invoice_name_et.text.toString()

                pushBill.privateNote = requireView().findViewById<EditText>(R.id.edit_note)?.text?.toString()?.trim()
                // Reads the stored preference; the isTaxInclusive field of this class is not
                // consulted.
                if (AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive") == true) {
                    pushBill.globalTaxCalculation = "TaxInclusive"
                } else {
                    pushBill.globalTaxCalculation = "TaxExcluded"
                }

                val taxLineList = java.util.ArrayList<PushBill.TxnTaxDetail.TaxLine>()

                lineList.clear()
                for (lineItem in lineitemarryalist) {
                    val accountBasedExpenseLineDetail = PushBill.Line.AccountBasedExpenseLineDetail()
                    val accountRef = PushBill.Line.AccountBasedExpenseLineDetail.AccountRef()
                    val customerRef = PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef()
                    val classRef = PushBill.Line.AccountBasedExpenseLineDetail.ClassRef()
                    val taxCodeRef = PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef()
                    val markupInfo = PushBill.Line.AccountBasedExpenseLineDetail.MarkupInfo()
                    val taxLine = PushBill.TxnTaxDetail.TaxLine()
                    val customField = PushBill.TxnTaxDetail.TaxLine.CustomField()
                    val taxLineDetail = PushBill.TxnTaxDetail.TaxLine.TaxLineDetail()
                    val taxRateRef = PushBill.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()

                    val line = PushBill.Line()

                    // Every line is sent with id "0".
                    line.id = "0"
                    line.detailType = "AccountBasedExpenseLineDetail"
                    line.description = "Name: " + lineItem.itemName?.trim() + " " + "| Qty: " + lineItem.qty?.trim() + " " + "| Tax Amount: " + lineItem.taxAmount?.trim() + " " + "| Total Price: " + lineItem.totalPrice?.trim()
                    // The line is billable to the client only when a real client id is stored
                    if (AppSharedPref.getStringPreferences(requireContext(), "clientId") != null && !AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.isNullOrBlank() && !(AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.toInt() == 0) && !(AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.toInt() == -1)) {
                        // Reached only when the stored client id is a number other than 0 and -1.
                        // A non-numeric id throws in the check above, which aborts the whole push
                        // through the catch.
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            accountBasedExpenseLineDetail.billableStatus = "Billable"
                            // billableStatus and the customer are set only on this path. Otherwise
                            // the line has no customer and its billable status is left untouched.
                            customerRef.value = AppSharedPref.getStringPreferences(requireContext(), "clientId").toString()
                        } else {
                            customerRef.value = null
                        }
                    } else {
                        customerRef.value = null
                    }
                    // Items without a category get "-1" as the account value and an empty name.
                    // Class and tax fields below use a single space instead.
                    accountRef.value = if (lineItem.freshBooksCategoryId == null || lineItem.freshBooksCategoryId.isNullOrEmpty())
                        "-1"
                    else
                        lineItem.freshBooksCategoryId
                    accountRef.name = if (lineItem.freshBooksCategory == null || lineItem.freshBooksCategory.isNullOrEmpty())
                        ""
                    else
                        lineItem.freshBooksCategory
                    classRef.name = if (lineItem.class_2 == null || lineItem.class_2.isNullOrEmpty())
                        " "
                    else
                        lineItem.class_2
                    classRef.value = if (lineItem.classId == null || lineItem.classId.isNullOrEmpty())
                        " "
                    else
                        lineItem.classId
                    taxCodeRef.name = if (lineItem.taxGroupName == null || lineItem.taxGroupName.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxGroupName
                    taxCodeRef.value = if (lineItem.taxCodeId == null || lineItem.taxCodeId.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxCodeId

                    customField.taxCode = if (lineItem.taxGroupName == null || lineItem.taxGroupName.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxGroupName
                    customField.taxCodeId = if (lineItem.taxCodeId == null || lineItem.taxCodeId.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxCodeId


                    if (AppSharedPref.getBooleanPreferences(requireContext(), "markup") == true) {
                        // If markupPercentFB is missing, the percent is null. If it is
                        // non-numeric, the push aborts through the catch.
                        markupInfo.percent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")?.toDouble()
                    } else {
                        markupInfo.percent = 0.0
                    }
                    accountBasedExpenseLineDetail.classRef = classRef
                    accountBasedExpenseLineDetail.taxCodeRef = taxCodeRef
                    accountBasedExpenseLineDetail.markupInfo = markupInfo
                    accountBasedExpenseLineDetail.accountRef = accountRef
                    accountBasedExpenseLineDetail.customerRef = customerRef

                    line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                    // Both branches set the same rounded total price. The flag changes only the
                    // log label.
                    if (lineItem.isTaxInclusive == true) {
                        line.amount = if (lineItem.totalPrice.isNullOrEmpty())
                            0.0
                        else
                            df.format(lineItem.totalPrice?.toDouble()).toDouble()
                        println("inamount" + line.amount)
                    } else {
                        line.amount = if (lineItem.totalPrice.isNullOrEmpty())
                            0.0
                        else
                            df.format(lineItem.totalPrice?.toDouble()).toDouble()
                        println("examount" + line.amount)
                    }



                    taxRateRef.value = if (lineItem.taxGroupId == null || lineItem.taxGroupId.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxGroupId
                    taxRateRef.name = ""
                    taxLineDetail.taxRateRef = taxRateRef
                    taxLineDetail.percentBased = true
                    taxLineDetail.taxPercent = lineItem.freshBooksTaxPercent
                    taxLine.detailType = "TaxLineDetail"
                    // Each tax line carries the item's rounded total price, the same value as the
                    // line amount, not the item's tax amount.
                    taxLine.amount = if (lineItem.totalPrice.isNullOrEmpty())
                        0.0
                    else
                        df.format(lineItem.totalPrice?.toDouble()).toDouble()
                    taxLine.taxLineDetail = taxLineDetail
                    taxLine.customField = customField
                    taxLineList.add(taxLine)

                    // The same list is reassigned on every pass. With no line items the bill goes
                    // out with an empty line list and no tax lines.
                    txnTaxDetail.taxLine = taxLineList

                    lineList.add(line)
                }

                pushBill.txnTaxDetail = txnTaxDetail
                pushBill.line = lineList
                createQBOBillRequestModel.pushBill = pushBill

                createQBOBillRequest.add(createQBOBillRequestModel)

                val call = ApiConnection.createQBOBatchMultiBills(
                        mUserCompanyId,
                        createQBOBillRequest
                )
                // Shown only after the request object is built, so a throw above never leaves the
                // progress visible. Both callbacks hide it.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<BaseResponse>> {

                    override fun onResponse(
                            call: Call<FreshBooksGenricResponse<BaseResponse>>,
                            response: retrofit2.Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        // A 500 shows a dialog and then still falls through to hide the progress.
                        // Codes other than 200 and 500 only hide it, with no message.
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong),
                                    getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("MMC Receipt createQBOBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val baseResponse: FreshBooksGenricResponse<BaseResponse>? = response.body()

                            if (baseResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(), baseResponse.message)
                                if (baseResponse?.success == true) {
                                    // Resets the billable flag after a successful push, so the
                                    // next bill starts non-billable.
                                    AppSharedPref.setBooleanPreferences(requireContext(), "markAsBillable", false)
                                    // Opens the upload screen on its pushed tab.
                                    findNavController().navigate(R.id.nav_view_upload, bundleOf("goToTab" to getString(R.string.tab_title_pushed)))
                                }
                            } else {
                                // Also reached when a 200 response has no body, in which case the
                                // message is null.
                                DialogUtil.showOkButtonDialog(requireContext(), "", baseResponse?.message)
                            }
                        }
                    }

                    override fun onFailure(
                            call: Call<FreshBooksGenricResponse<BaseResponse>>,
                            t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt createQBOBatchMultiExpenses error " + t.message)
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
