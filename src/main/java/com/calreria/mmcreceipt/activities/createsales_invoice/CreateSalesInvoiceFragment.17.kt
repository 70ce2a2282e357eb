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
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {

    private var isTaxInclusive: Boolean = false
    private lateinit var lineitemarryalist: ArrayList<LineItem>
    private lateinit var invoice_name_et: EditText
    private lateinit var vendor_name_et: EditText
    private lateinit var create_date_tv: TextView
    private lateinit var customer_address: EditText
    private lateinit var phone_et: EditText
    private var getAllCurrencyResponseAL: ArrayList<GetAllCurrencyResponse>? = null
    private var selectedCurrencyPosition = 0

    // Builds a Xero sales invoice from the form and pushes it in a batch request.
    private fun receiptDataPushToXero(filepath: String){
        if (!NetworkUtil.isOnline(requireContext())){
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }else{
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                // The batch endpoint takes a list, so the single invoice is wrapped in a
                // one-element list.
                val customersArrayList = ArrayList<CreateXeroBillRequest>()
                customersArrayList.clear()
                val data = CreateXeroBillRequest()
                // A non-numeric filepath leaves docId null instead of throwing.
                data.docId = filepath.toIntOrNull()
                data.vendorName = vendor_name_et.text?.trim()?.toString()
                data.vendorAddress = customer_address.text.trim().toString()
                data.companyId = companyId
                data.clientId = "0"
                data.phoneNumber = phone_et.text?.trim()?.toString()

                val pushBillXero = PushBillXero()
                // The date shown on screen is dd.MM.yyyy and is converted to the yyyy-MM-dd form
                // the request expects. The due date below reuses the same date.
                pushBillXero.date = ProjectUtils.changeStringDateFormat(
                    create_date_tv.text?.trim()?.toString(),
                    "dd.MM.yyyy",
                    "yyyy-MM-dd"
                )
                pushBillXero.dueDate = ProjectUtils.changeStringDateFormat(
                    create_date_tv.text?.trim()?.toString(),
                    "dd.MM.yyyy",
                    "yyyy-MM-dd"
                )
                pushBillXero.status = "AUTHORISED"

                // This is null when the currency list has not loaded. An index outside the list
                // throws, the catch below swallows it, and nothing is sent.
                pushBillXero.currencyCode = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code

                // ACCREC is Xero's receivable type, so this goes out as a sales invoice rather
                // than a bill.
                pushBillXero.type = "ACCREC"
                pushBillXero.invoiceNumber = invoice_name_et.text?.trim()?.toString()

                if (isTaxInclusive) {
                    pushBillXero.lineAmountTypes = "Inclusive"
                } else {
                    pushBillXero.lineAmountTypes = "Exclusive"
                }
                val lineArrayList = ArrayList<PushBillXero.Line?>()
                lineArrayList.clear()
                for (lineItem in lineitemarryalist) {
                    val line = PushBillXero.Line()
                    // Unit price is derived from the line total divided by the quantity
                    val price = lineItem.qty?.let { qty -> lineItem.totalPrice?.let { it.toDouble() / qty.toFloat() } }
                    // The price is total divided by quantity, e.g. total 30 and qty 4 give 7.5. If
                    // either is null, price is null and the string "null" is sent; a qty of 0
                    // yields Infinity or NaN.
                    line.unitAmount = price.toString()
                    line.quantity = lineItem.qty
                    // Lines without a category are sent with account code "-1" rather than an
                    // empty value.
                    line.accountCode = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) "-1" else lineItem.freshBooksCategoryId
                    line.description = lineItem.itemName?.trim()?.toString()
                    line.taxAmount = lineItem.taxAmount
                    line.taxRate = lineItem.freshBooksTaxPercent?.toDouble()
                    line.taxType = lineItem.taxGroupId
                    line.taxName = lineItem.taxGroupName
                    lineArrayList.add(line)
                }
                pushBillXero.line = lineArrayList
                data.pushBillXero = pushBillXero
                customersArrayList.add(data)

                //call api XeroBill
                val call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>> =
                    ApiConnection.createXeroBatchMultiBills(customersArrayList)
                // The progress is shown only once the request is built, so a failure while
                // building never leaves it on screen. Both callbacks hide it.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>>, response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>>) {
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())

                        // Only HTTP 200 is handled further. Codes other than 200 and 500 just
                        // close the progress without a message.
                        if (response.code() == 200) {
                            val loginRes = response.body()
                            if (loginRes?.success == true) {
                                ProjectUtils.showToast(requireContext(), loginRes?.message)
                                if (loginRes?.success == true){
                                    // After success, this opens the upload screen on the pushed
                                    // tab.
                                    findNavController().navigate(R.id.nav_view_upload_sales_invoice, bundleOf("goToTab" to getString(R.string.tab_title_pushed)))
                                }
                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), "", loginRes?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes?>?>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt createXeroBatchMultiExpenses error " + t.message)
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
        }

    }

}
