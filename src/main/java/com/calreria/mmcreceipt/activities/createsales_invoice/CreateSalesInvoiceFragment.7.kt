package com.calreria.mmcreceipt.activities.createsales_invoice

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
import com.calreria.mmcreceipt.model.CreateReckonSalesinvoiceRequest
import com.calreria.mmcreceipt.model.CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon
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

// This part of the fragment pushes the receipt's data to Reckon as a sales invoice:
// it builds the request from the form fields and line items, sends it, and handles the response.
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {

    private var receiptModel: ReceiptModel? = null
   private lateinit var invoice_name_et: EditText
    private lateinit var create_date_tv: TextView
    private lateinit var vendor_name_et: EditText
    private lateinit var customer_address: EditText
    private lateinit var phone_et: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var edit_note1: EditText
    private var isTaxInclusive: Boolean = false
    private lateinit var df: DecimalFormat
    private lateinit var lineitemarryalist: ArrayList<LineItem>

    private fun receiptDataPushToReckon(transID: String) {

        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val createReckonSalesRequestArrayList = java.util.ArrayList<CreateReckonSalesinvoiceRequest>()
                createReckonSalesRequestArrayList.clear()

                val createReckonSalesRequest = CreateReckonSalesinvoiceRequest()
                // docId is null when transID is not a whole number.
                createReckonSalesRequest.docId = transID.toIntOrNull()
                createReckonSalesRequest.imageUrl = receiptModel?.url
                createReckonSalesRequest.vendorName = vendor_name_et.text?.toString()?.trim()
                createReckonSalesRequest.vendorAddress = customer_address.text.toString().trim()

                createReckonSalesRequest.companyId = companyId
                createReckonSalesRequest.phoneNumber = phone_et.text?.toString()?.trim()
                createReckonSalesRequest.clientId = "0"

                val pushreceiptReckon = PushSalesInvoiceReckon()

                // dd.MM.yyyy text from the form becomes yyyy-MM-dd. The due date is always the
                // same as the invoice date.
                pushreceiptReckon.invoiceDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushreceiptReckon.dueDate =
                    ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushreceiptReckon.reference = invoice_name_et.text?.toString()?.trim()
                pushreceiptReckon.notes = edit_note1.text.toString().trim()

                var classificationId_: String? = null
                var invoiceTaxD: Double? = 0.0
                var invoiceAmountD: Double? = 0.0
                var lineNoI: Int? = 1
                val lineI = java.util.ArrayList<PushSalesInvoiceReckon.LineItem>()
                lineI.clear()
                for (element in lineitemarryalist) {
                    val line = PushSalesInvoiceReckon.LineItem()
                    line.amount = element.totalPrice?.toDouble()

                    if (element.isTaxInclusive == true) {
                        // In the tax-inclusive case, the invoice amount is the entered total amount
                        invoiceAmountD =
                            total_amount_et.text.toString().trim().toDouble()
                        // Ex-tax is price minus tax, e.g. totalPrice 110 and taxAmount 10 give
                        // 100.
                        var temp = element.taxAmount?.toDouble()?.let { element.totalPrice?.toDouble()?.minus(it) }
                        line.amountExTax = df.format(temp).toDouble()
                        line.amountExTax = df.format(temp).toDouble()
                        line.invoiceDiscountedAmountExTax = df.format(temp).toDouble()

                        // Tax is taken back from the df-rounded ex-tax value, so ex-tax plus tax
                        // still equals amount after rounding.
                        temp = line.invoiceDiscountedAmountExTax?.let { line.amount?.minus(it) }
                        // Throws if either price or tax is missing; the catch below swallows it,
                        // so nothing is sent and no dialog is shown.
                        line.taxAmount = ProjectUtils.roundWithPrecision(temp!!, 2)
                        line.invoiceDiscountedTaxAmount =  line.taxAmount

                    } else {
                        // In the tax-exclusive case, each line's total price plus its tax is added to the invoice amount
                        val lastTotalPrice: Double? = element.taxAmount?.let {
                            // RoundingMode.DOWN truncates, e.g. 5.009 becomes 5.00. With
                            // totalPrice 50 this line adds 55.00.
                            BigDecimal(it).setScale(2, RoundingMode.DOWN).toDouble()
                        }?.let { element.totalPrice?.toDouble()?.plus(it) }
                        // A line with no tax or no price adds nothing to the invoice amount.
                        invoiceAmountD = invoiceAmountD?.plus(lastTotalPrice ?: 0.0)

                        line.amountExTax = ProjectUtils.roundWithPrecision(line.amount!!, 4)
                        line.invoiceDiscountedAmountExTax = line.amount
                        // Unlike the lines above, a missing taxAmount throws here and aborts the
                        // whole push.
                        line.taxAmount = BigDecimal(element.taxAmount!!).setScale(2, RoundingMode.DOWN).toDouble()
                        line.invoiceDiscountedTaxAmount =  line.taxAmount
                    }

                    // Overwritten on each pass, so the last line's category is sent. A line
                    // without a category yields a default TrackingCategory's id.
                    classificationId_ = (element.trackingCategory ?: TrackingCategory()).trackingCategoryId1

                    // Each line's tax is rounded to 4 places before summing; the total is cut to 2
                    // places later.
                    invoiceTaxD =  invoiceTaxD?.plus(ProjectUtils.roundWithPrecision( line.taxAmount!!, 4))
                    line.quantity = element.qty?.toDouble()
                    // "-1" is sent when the category id is null or empty.
                    line.accountId = if(element.freshBooksCategoryId.isNullOrEmpty()){
                        "-1"
                    }else{
                        element.freshBooksCategoryId
                    }
                    line.description = element.itemName?.trim()
                    line.taxGroupId = element.taxGroupId
                    line.hasDataForPosting = true
                    // Line numbers start at 1 and follow list order.
                    if(lineNoI != null) {
                        line.lineNo = lineNoI
                        lineNoI += 1
                    }
                    lineI.add(line)

                }

                pushreceiptReckon.classificationId = classificationId_

                // Chosen from the fragment-level flag, not from each line's own isTaxInclusive.
                if(isTaxInclusive){
                    pushreceiptReckon.amountTaxStatus = 2
                }else{
                    pushreceiptReckon.amountTaxStatus = 3
                }


                // "%.2f" rounds the sum, e.g. 3.14159 becomes 3.14.
                pushreceiptReckon.invoiceTax = String.format("%.2f", invoiceTaxD).toDouble()
                pushreceiptReckon.invoiceAmount = String.format("%.4f", invoiceAmountD).toDouble()
                pushreceiptReckon.line = lineI
                createReckonSalesRequest.pushSalesInvoiceReckon = pushreceiptReckon
                createReckonSalesRequestArrayList.add(createReckonSalesRequest)

                val call =
                    ApiConnection.createReckonSalesInvoice(createReckonSalesRequestArrayList)

                // The progress dialog appears only after the request has been built, so a build
                // failure leaves no spinner to hide.
                DialogUtil.showProgress(requireActivity())

                call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>,
                        response: Response<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>
                    ) {
                        // A 500 shows a dialog but falls through, so the progress dialog is still
                        // hidden below.
                        if(response.code()==500){
                            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("MMC Receipt createReckonnn success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        // Codes other than 200 and 500 only hide the progress dialog, with no
                        // message to the user.
                        if (response.code() == 200 ) {
                         val genricResponse = response.body()
                            if (genricResponse?.success==true) {
                                ProjectUtils.showToast(requireContext(), genricResponse?.message)
                               if(genricResponse?.success==true){
                                   // After success, opens the upload screen on the pushed tab.
                                   val bundle = bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                   findNavController().navigate(R.id.nav_view_upload_sales_invoice, bundle)
                               }
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(),"", genricResponse?.message)
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>,
                        t: Throwable
                    ) {
                        // The progress dialog must be hidden here too, or it stays up after a
                        // network failure.
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }
}
