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
import com.calreria.mmcreceipt.model.CreateReckonBillRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateBill : Fragment(), View.OnClickListener {
    private lateinit var customer_address: EditText
    private lateinit var phone_et: EditText
    private lateinit var vendor_name_et: EditText
    private lateinit var create_date_tv: TextView
    private lateinit var invoice_name_et: EditText
    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private lateinit var total_amount_et: EditText
    private var receiptModel: ReceiptModel?=null
    private var isTaxInclusive=false

    private val df = DecimalFormat("##0.0000")

    /**
     * Builds one bill from the form and line items and posts it. Only "Push as bill" does
     * anything. Offline shows a dialog and nothing is sent. Any exception, such as a null tax
     * amount, is only printed, and no request is made.
     */
    private fun receiptDataPushToReckon(data: String, pushType: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mCompanyId=AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                if (pushType == "Push as bill") {
                    val invoices: MutableList<CreateReckonBillRequest> = ArrayList()
                    invoices.clear()
                    val mExpensesObj = CreateReckonBillRequest()
                    mExpensesObj.docId=data.toIntOrNull()
                    mExpensesObj.imageUrl=receiptModel?.url
                    mExpensesObj.vendorName = vendor_name_et.text?.toString()?.trim()
                    mExpensesObj.vendorAddress = customer_address.text.toString()
                    mExpensesObj.companyId = mCompanyId
                    mExpensesObj.phoneNumber = phone_et.text?.toString()?.trim()

                    // A client id of 0 is treated the same as no client and sent as null.
                    if (receiptModel?.clientId != null && receiptModel?.clientId != 0) {
                        mExpensesObj.clientId = receiptModel?.clientId.toString()
                    } else {
                        mExpensesObj.clientId = null

                    }

                    val pushBillReckon= CreateReckonBillRequest.PushBillReckon()

                    // Bill and due date are the same. Both are converted from dd.MM.yyyy to
                    // yyyy-MM-dd.
                    pushBillReckon.billDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                    pushBillReckon.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy","yyyy-MM-dd")
                    pushBillReckon.reference = invoice_name_et.text.toString()
                    var classificationId: String? = null
                    var amount: Double? = 0.0
                    var amountWithTax: Double? = 0.0
                    val billLineItems:MutableList<CreateReckonBillRequest.PushBillReckon.Line> = ArrayList()
                    billLineItems.clear()
                    var m :Int?=1
                    for (lineItem in lineitemarryalist) {
                        val mLine= CreateReckonBillRequest.PushBillReckon.Line()
                        mLine.amount=(lineItem.totalPrice?.toDouble())
                        if (lineItem.isTaxInclusive == true) {

                            // For a tax-inclusive line, the bill total is replaced with the form's
                            // total field rather than summed, so each inclusive line overwrites
                            // it. A blank or non-numeric field throws here and ends in the outer
                            // catch.
                            amountWithTax = total_amount_et.text.trim().toString().toDouble()

                            // Ex-tax is the line total minus its tax, at 4 places. For example,
                            // 11.00 minus 1.00 gives 10.0000. The tax is then recomputed from that
                            // ex-tax value at 2 places, so the parts always add back to the line
                            // amount.
                            mLine.amountExTax=(ProjectUtils.roundWithPrecision(lineItem.taxAmount?.toDouble()?.let { lineItem.totalPrice?.toDouble()?.minus(it) }!!,4))
                            mLine.invoiceDiscountedAmountExTax = df.format(lineItem.taxAmount?.toDouble()?.let { lineItem.totalPrice?.toDouble()?.minus(it) }).toDouble()
                            mLine.taxAmount=(ProjectUtils.roundWithPrecision(mLine.invoiceDiscountedAmountExTax?.let { mLine.amount?.minus(it) }!!,2))
                            mLine.invoiceDiscountedTaxAmount = mLine.taxAmount
                        } else {
                            // Exclusive tax is truncated, not rounded. For example, 1.239 becomes
                            // 1.23. A price of 10 with that tax adds 11.23 to the bill total.
                            val taxAmountTrunc=BigDecimal(lineItem.taxAmount!!).setScale(2, RoundingMode.DOWN).toDouble()
                            amountWithTax = amountWithTax?.plus(lineItem.totalPrice?.toDouble()?.plus(taxAmountTrunc) ?: 0.0)
                            mLine.amountExTax=(ProjectUtils.roundWithPrecision(mLine.amount!!,4))
                            mLine.invoiceDiscountedAmountExTax = df.format(mLine.amount).toDouble()
                            val truncatedNumber=BigDecimal(lineItem.taxAmount!!).setScale(2, RoundingMode.DOWN)
                            mLine.taxAmount= truncatedNumber.toDouble()
                            println("truncatedNumber$truncatedNumber")
                            mLine.invoiceDiscountedTaxAmount = mLine.taxAmount
                        }
                        val mTrackingCategory=lineItem.trackingCategory?:TrackingCategory()
                        // Only the last line's tracking category survives, so that line's
                        // classification applies to the whole bill.
                        classificationId = mTrackingCategory.trackingCategoryId1
                        val roundedTax = ProjectUtils.roundWithPrecision(mLine.taxAmount!!,4)
                        // This running sum is the bill's tax, not its amount. It is sent as
                        // billTax.
                        amount = amount?.plus(roundedTax)
                        mLine.quantity=(lineItem.qty?.toDouble())
                        // Lines with no category are sent with account "-1".
                        mLine.accountId= if (lineItem.freshBooksCategoryId.isNullOrEmpty()) "-1" else lineItem.freshBooksCategoryId
                        mLine.description=lineItem.itemName?.trim()
                        mLine.taxGroupId=lineItem.taxGroupId
                        mLine.hasDataForPosting = true

                        // Line numbers start at 1 and follow list order.
                        if (m != null) {
                            mLine.lineNo=m
                            m = m?.plus(1)
                        }

                        billLineItems.add(mLine)
                    }


                    pushBillReckon.classificationId=(classificationId)
                    // This uses the fragment-level flag, not each line's own isTaxInclusive.
                    if (isTaxInclusive){
                        pushBillReckon.amountTaxStatus=(2)
                    }else{
                        pushBillReckon.amountTaxStatus=(3)
                    }
                    // Both totals are cut to 4 decimals before sending.
                    pushBillReckon.billTax=(String.format("%.4f", amount).toDouble())
                    pushBillReckon.billAmount=(String.format("%.4f", amountWithTax).toDouble())
                    pushBillReckon.line=(billLineItems)

                    mExpensesObj.pushBillReckon=pushBillReckon
                    invoices.add(mExpensesObj)

                    // The batch endpoint gets a list holding this single bill.
                    val call= ApiConnection.createReckonBatchMultiBills(invoices)
                    // The progress dialog is hidden in both onResponse and onFailure.
                    DialogUtil.showProgress(requireActivity())
                    call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>{
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>,
                            response: Response<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>,
                        ) {
                            // A 500 shows a generic error. Other non-200 codes only hide the
                            // progress.
                            if (response.code() == 500) {
                                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong), getString(R.string.something_went_wrong_message))
                            }
                            println(("MMC Receipt createreckonbill success ${Gson().toJson(response.body())}/n${response.body()}"))
                            DialogUtil.hideProgress(requireActivity())
                            if (response.code() == 200) {

                                val mResponse = response.body()
                                // On success the user goes to the upload screen with the pushed
                                // tab selected. Otherwise the server message is shown with an
                                // empty title.
                                if (mResponse?.success==true) {

                                    ProjectUtils.showToast(requireContext(), mResponse?.message)
                                    if (mResponse?.success==true){
                                        findNavController().navigate(
                                            R.id.nav_view_upload, bundleOf("goToTab" to
                                            getString(R.string.tab_title_pushed)))
                                    }
                                } else {
                                    DialogUtil.showOkButtonDialog(requireContext(), "", mResponse?.message)
                                }
                            }
                        }

                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>,
                            t: Throwable,
                        ) {
                            DialogUtil.hideProgress(requireActivity())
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
