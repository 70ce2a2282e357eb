package com.calreria.mmcreceipt.activities.ui.createbill

import android.content.Context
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
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment that turns the entered receipt fields and line items into a bill request and sends it
 * with the BatchMultiBills call, then opens the uploads screen on success.
 */
class CreateBill : Fragment(), View.OnClickListener {

    private var isTaxInclusive = false // used to check whether the tax is excluded or included
    var getAllCurrencyResponseAL: ArrayList<GetAllCurrencyResponse>? = null

    private lateinit var vendor_name_et: EditText
    private lateinit var customer_address: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var tax_amount_et: EditText
    private var selectedCurrencyPosition: Int = 0
    private lateinit var invoice_name_et: EditText
    private lateinit var create_date_tv: TextView

    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private lateinit var df: DecimalFormat


        //  todo send data to QuickBooks desktop as the Bill, using API: BatchMultiBills
  private fun receiptDataPushToQBOdesktop(data: String, pushType: String) {
    val context: Context = requireContext()
    // When offline, no request is built; the user only sees the no-network dialog.
    if (NetworkUtil.isOnline(context)) {

        try {
            val intCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

            val qboBillRequestAL = ArrayList<CreateQBOBillRequest>()
            qboBillRequestAL.clear()
            val qboDesktopRequest = CreateQBOBillRequest()
            // A docId that is not an integer is sent as null rather than failing.
            qboDesktopRequest.docId = data.toIntOrNull()
            qboDesktopRequest.vendorName = vendor_name_et.text?.toString()?.trim()
            qboDesktopRequest.vendorAddress = customer_address.text?.toString()?.trim()

            val pushBill = CreateQBOBillRequest.PushBill()
            // The screen date is converted from dd.MM.yyyy to yyyy-MM-dd, and the same value is
            // used for both txnDate and dueDate.
            pushBill.txnDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
            pushBill.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
            // An empty or non-numeric total throws NumberFormatException. The catch below only
            // prints it, so nothing is sent and the user gets no message.
            pushBill.totalAmt = total_amount_et.text?.toString()?.trim()?.toDouble()

            val currencyRef = CreateQBOBillRequest.PushBill.CurrencyRef()
            // A null currency list sends a null code. A position past the end of the list throws
            // and aborts the push.
            currencyRef.value = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
            pushBill.currencyRef = currencyRef

            val txnTaxDetail = CreateQBOBillRequest.PushBill.TxnTaxDetail()
            // Tax is sent as the raw, untrimmed text, not as a number.
            txnTaxDetail.totalTax = tax_amount_et.text.toString()
            val vendorRef = CreateQBOBillRequest.PushBill.VendorRef()
            vendorRef.value = vendor_name_et.text?.toString()?.trim()
            pushBill.vendorRef = vendorRef
            pushBill.docNumber = invoice_name_et.text.toString()
            pushBill.privateNote =
                requireView().findViewById<EditText>(R.id.edit_note)?.text?.toString()?.trim()

            // Tax Inclusive & Excluded
            if (AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")){
                pushBill.globalTaxCalculation = "TaxInclusive"
            }else{
                pushBill.globalTaxCalculation = "TaxExcluded"
            }

            val taxLineAL = ArrayList<CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine>()
            val lineAL = ArrayList<CreateQBOBillRequest.PushBill.Line>()
            lineAL.clear()
            // With no line items, the bill carries an empty line list and txnTaxDetail gets no
            // taxLine.
            for (i in lineitemarryalist.indices) {
                val line = CreateQBOBillRequest.PushBill.Line()
                line.id = "0"
                line.detailType = "AccountBasedExpenseLineDetail"
                line.description =
                    "Name: ${lineitemarryalist[i].itemName?.trim()} | Qty: ${lineitemarryalist[i].qty?.trim()} | Tax " +
                            "Amount: ${lineitemarryalist[i].taxAmount?.trim()} | Total Price: ${lineitemarryalist[i].totalPrice?.trim()}"

                val accountBasedExpenseLineDetail =
                    CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail()
                val customerRef = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef()
                // The preference is re-read for every item but gives the same result each time. A
                // non-blank clientId that is not an integer throws in toInt and aborts the whole
                // push.
                if (AppSharedPref.getStringPreferences(requireContext(), "clientId") != null
                    && !AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.isBlank()
                    && AppSharedPref.getStringPreferences(requireContext(), "clientId")?.toInt() !=0
                    && AppSharedPref.getStringPreferences(requireContext(), "clientId")?.toInt() !=-1
                ) {
                    // The customer is attached only when marking as billable is enabled and
                    // clientId is neither 0 nor -1. Otherwise customerRef is null.
                    if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")){
                        accountBasedExpenseLineDetail.billableStatus = null
                        customerRef.value = AppSharedPref.getStringPreferences(requireContext(), "clientId").toString()
                    }else{
                        customerRef.value = null
                    }
                } else {
                    customerRef.value = null
                }

                val accountRef =
                    CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef()
                if (lineitemarryalist[i].freshBooksCategoryId.isNullOrEmpty())
                    // A missing category id is sent as "-1".
                    accountRef.value = "-1"
                else
                    accountRef.value = lineitemarryalist[i].freshBooksCategoryId
                if (lineitemarryalist[i].freshBooksCategory.isNullOrEmpty())
                    accountRef.name = ""
                else
                    accountRef.name = lineitemarryalist[i].freshBooksCategory


                val classRef = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.ClassRef()

                if (lineitemarryalist[i].class_2.isNullOrEmpty())
                    // A missing class name or id is sent as a single space, not as empty or null.
                    classRef.name = " "
                else
                    classRef.name = lineitemarryalist[i].class_2

                if (lineitemarryalist[i].classId.isNullOrEmpty())
                    classRef.value = " "
                else
                    classRef.value = lineitemarryalist[i].classId

                val taxCodeRef =
                    CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef()

                if (lineitemarryalist[i].taxGroupName.isNullOrEmpty())
                    taxCodeRef.name = " "
                else
                    taxCodeRef.name = lineitemarryalist[i].taxGroupName

                if (lineitemarryalist[i].taxCodeId.isNullOrEmpty())
                    taxCodeRef.value = " "
                else
                    taxCodeRef.value = lineitemarryalist[i].taxCodeId


                // Custom field holding the tax code details of the item
                val txnTaxDetailsCF = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.CustomField()
                txnTaxDetailsCF.taxCode = if (lineitemarryalist[i].taxGroupName.isNullOrEmpty()) " " else lineitemarryalist[i].taxGroupName
                txnTaxDetailsCF.taxCodeId = if (lineitemarryalist[i].taxCodeId.isNullOrEmpty()) " " else lineitemarryalist[i].taxCodeId

                val markupInfo =
                    CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.MarkupInfo()
                if (AppSharedPref.getBooleanPreferences(requireContext(), "markup")){
                    // If the markup percent preference is null, the percent is null; if it is not
                    // numeric, it throws and aborts the push.
                    markupInfo.percent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")?.toDouble()
                }else{
                    markupInfo.percent = 0.0
                }

                accountBasedExpenseLineDetail.classRef = classRef
                accountBasedExpenseLineDetail.taxCodeRef = taxCodeRef
                accountBasedExpenseLineDetail.markupInfo = markupInfo
                accountBasedExpenseLineDetail.accountRef = accountRef
                accountBasedExpenseLineDetail.customerRef = customerRef
                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail

                // todo for Amount in item line
                if (lineitemarryalist[i].isTaxInclusive == true){
                    // The price is formatted with df and parsed back, so the amount follows df's
                    // rounding. An empty totalPrice gives 0.0.
                    line.amount= if (lineitemarryalist[i].totalPrice.isNullOrEmpty()) 0.0 else
                        df.format(lineitemarryalist[i].totalPrice?.toDouble()).toDouble()
                    println("inamount${line.amount}")

                }else{
                    line.amount= if (lineitemarryalist[i].totalPrice.isNullOrEmpty()) 0.0 else
                        df.format(lineitemarryalist[i].totalPrice?.toDouble()).toDouble()
                }


                // todo txnTaxDetail > taxLine
                // create tax line
                val taxline = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine()

                // create taxlinedetail to store tax rate id & percent
                val taxLineDetail = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail()

                // create taxRatRef to store rate id
                val taxRateRef = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()
                taxRateRef.value = if (lineitemarryalist[i].taxGroupId.isNullOrEmpty()) " " else lineitemarryalist[i].taxGroupId
                taxRateRef.name = ""

                // store tax rate value in taxlinetail
                taxLineDetail.taxRateRef = taxRateRef
                taxLineDetail.percentBased = true
                taxLineDetail.taxPercent = lineitemarryalist[i].freshBooksTaxPercent

                // store tax line detail in taxline
                taxline.detailType = "TaxLineDetail"
                // The tax line carries the item's totalPrice, the same value as its expense line,
                // not taxAmount.
                taxline.amount = if (lineitemarryalist[i].totalPrice.isNullOrEmpty()) 0.0 else
                    df.format(lineitemarryalist[i].totalPrice?.toDouble()).toDouble()
                taxline.taxLineDetail = taxLineDetail

                // todo add custom field to store tax details
                taxline.customField = txnTaxDetailsCF

                // add taxlines
                taxLineAL.add(taxline)

                // This is the same list every pass, so after the loop it holds one tax line per
                // item, in item order.
                txnTaxDetail.taxLine = taxLineAL

                // add line item
                lineAL.add(line)

            }
            pushBill.txnTaxDetail = txnTaxDetail

            pushBill.line = lineAL
            qboDesktopRequest.pushBill = pushBill

            // The batch always holds exactly one bill.
            qboBillRequestAL.add(qboDesktopRequest)

            val call: Call<FreshBooksGenricResponse<BaseResponse>> =
                ApiConnection.createQBODesktopBatchMultiBills(intCompanyId, qboBillRequestAL)

            // The progress dialog is shown only after building succeeds. Each callback hides it.
            DialogUtil.showProgress(requireActivity())
            call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                override fun onResponse(
                    call: Call<FreshBooksGenricResponse<BaseResponse>>, response: Response<FreshBooksGenricResponse<BaseResponse>>
                ) {
                    // A 500 shows the error dialog and then falls through. Since it is not 200, no
                    // further handling happens.
                    if (response.code() == 500){
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong),
                            getString(R.string.something_went_wrong_message))
                    }

                    println("MMC Receipt createQBOBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body().toString()}")

                    if(requireActivity()!=null){
                        DialogUtil.hideProgress(requireActivity())
                    }

                    // Only 200 is handled further. Other non-500 codes just close the progress
                    // dialog silently.
                    if (response.code() == 200) {
                        val genericResponse = response.body()
                        if (genericResponse?.success == true) {
                            ProjectUtils.showToast(requireContext(), genericResponse.message)
                            if (genericResponse?.success == true) {
                                // todo redirect to the uploads/receipt queue in the ready tab
                                val bundle = bundleOf(
                                    "goToTab" to getString(R.string.tab_title_ready)
                                )
                                // Opens the uploads screen with the ready tab selected through the
                                // goToTab argument.
                                findNavController().navigate(R.id.nav_view_upload, bundle)
                            }
                        } else {
                            // A reply with success false or null shows the server message with an
                            // empty title.
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                "",
                                genericResponse?.message
                            )
                        }
                    }
                }
                // Network or parse failures hide progress and show the generic error dialog.
                override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                    DialogUtil.hideProgress(requireActivity())
                    println("MMC Receipt createQBOBatchMultiExpenses error ${t.message}")
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
            })
        } catch (e: Exception) {
            // Any exception while building the request ends the push here, before the progress
            // dialog appears.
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
