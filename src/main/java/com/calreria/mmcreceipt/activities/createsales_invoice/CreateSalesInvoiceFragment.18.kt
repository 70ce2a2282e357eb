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
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.FreshBooksInvoiceRequest
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This screen builds one FreshBooks sales invoice from the entered fields and line items, then
 * pushes it.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {

    private lateinit var create_date_tv: TextView

    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()

    private var getAllCurrencyResponseAL: ArrayList<GetAllCurrencyResponse>? = null
    private var selectedCurrencyPosition = 0

    private var receiptModel : ReceiptModel?=null

    private lateinit var phone_et : EditText
    private lateinit var customer_address : EditText
    private lateinit var vendor_name_et : EditText

    // push to FreshBooks
    private fun receiptDataPushToFreshBooks(receiptAction: String) {
        // When offline, no request is built and only the no-network dialog appears.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The stored company id is sent as the first argument of the batch call.
                val usernameStr = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val FreshBooksBatchSalesInvoiceAL = ArrayList<FreshBooksInvoiceRequest>()
                FreshBooksBatchSalesInvoiceAL.clear()

                val freshBooksInvoiceRequest = FreshBooksInvoiceRequest()
                // A receiptAction that is not a plain integer leaves docId null instead of
                // failing.
                freshBooksInvoiceRequest.docId=receiptAction.toIntOrNull()
                freshBooksInvoiceRequest.vendor=  vendor_name_et.text?.toString()?.trim()
                freshBooksInvoiceRequest.url = receiptModel?.url
                freshBooksInvoiceRequest.phoneNumber=phone_et.text?.toString()?.trim()
                freshBooksInvoiceRequest.vendorAddress=customer_address.text.toString()

                val freshBooksInvoiceDeatilsRequest = FreshBooksInvoiceRequest.Invoice()
                // An out-of-range selectedCurrencyPosition throws here. The catch below only
                // prints the stack trace, so the user sees no dialog.
                freshBooksInvoiceDeatilsRequest.currency_code = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
                // The screen shows dates as dd.MM.yyyy, and the request needs yyyy-MM-dd.
                freshBooksInvoiceDeatilsRequest.create_date = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()
                    ?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")

                val freshBooksInvoiceDeatilsAL = ArrayList<FreshBooksInvoiceRequest.Invoice.lines>()
                freshBooksInvoiceDeatilsAL.clear()

                // Each receipt line item becomes one invoice line, priced in the same currency as
                // the invoice.
                lineitemarryalist.forEach { lineItem ->
                    val objFreshBooksInvoiceDeatilsRequest = FreshBooksInvoiceRequest.Invoice.lines()
                    val array = ArrayList<String>()
                    array.clear()

                    // Unit Cost
                    val lineModelUnitCost = FreshBooksInvoiceRequest.Invoice.lines.unit_cost()
                    lineModelUnitCost.code= getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
                    // Unit cost is the line total divided by quantity, so a total of 30 with qty 4
                    // becomes "7.5". A null qty gives the string "null", and a qty of 0 gives
                    // "Infinity" or "NaN" rather than throwing.
                    lineModelUnitCost.amount = lineItem.qty?.let { lineItem.totalPrice?.toDouble()?.div(it.toFloat()) }.toString()

                    // Line Data
                    objFreshBooksInvoiceDeatilsRequest.qty = lineItem.qty?.toDouble()
                    objFreshBooksInvoiceDeatilsRequest.type = "0"
                    objFreshBooksInvoiceDeatilsRequest.name= lineItem.itemName
                    objFreshBooksInvoiceDeatilsRequest.description = lineItem.itemName?.trim()
                    objFreshBooksInvoiceDeatilsRequest.taxAmount1 = lineItem.freshBooksTaxPercent?.toDouble()
                    objFreshBooksInvoiceDeatilsRequest.taxName1= "Other Tax"
                    objFreshBooksInvoiceDeatilsRequest.unit_cost = lineModelUnitCost

                    freshBooksInvoiceDeatilsAL.add(objFreshBooksInvoiceDeatilsRequest)

                }

                freshBooksInvoiceDeatilsRequest.linesInvoice = freshBooksInvoiceDeatilsAL

                freshBooksInvoiceRequest.invoice = freshBooksInvoiceDeatilsRequest
                // The batch endpoint takes a list, but this call always sends exactly one invoice.
                FreshBooksBatchSalesInvoiceAL.add(freshBooksInvoiceRequest)

                /* prepare api to call */
                val call = ApiConnection.createFreshBooksBatchSalesInvoice(usernameStr, FreshBooksBatchSalesInvoiceAL)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(
                    object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                        override fun onResponse(call: Call<FreshBooksGenricResponse<BaseResponse>>, response: Response<FreshBooksGenricResponse<BaseResponse>>) {
                            // A 500 shows the generic error. Because it is not 200, no success or
                            // statuscode handling follows.
                            if (response.code() == 500) {
                                DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong),getString(R.string.something_went_wrong_message))
                            }
                             println("MMC Receipt receiptDataPushToFreshBooks success "+
                                     Gson().toJson(response.body())+"/n" + response.body().toString())

                            // Progress is hidden before any branching, so every onResponse path
                            // dismisses it, including the 500 case above.
                            DialogUtil.hideProgress(requireActivity())
                            //try to get response code
                            if (response.code() == 200) {
                                //check for success
                                if (response.body()?.success==true&&response.body()?.statuscode==200) {
                                    ProjectUtils.showToast(requireContext(), response.body()?.message)

                                    if (response.body()?.success==true) {
                                        // goToTab tells the upload screen to open on its pushed
                                        // tab.
                                        val bundle = bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                        findNavController().navigate(R.id.nav_view_upload_sales_invoice,bundle)
                                    }

                                } else {
                                    // Here the body's statuscode picks the dialog. 406 offers to
                                    // connect with FreshBooks, 403 asks to authorize, and any
                                    // other code just shows the server message.
                                    when (response.body()?.statuscode) {
                                        406 -> {
                                            DialogUtil.showTwoButtonDialog(
                                                requireContext(), "", response.body()?.message,requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel)
                                                , FreshBooksConnectSelection(this@CreateSalesInvoiceFragment))
                                        }
                                        403 -> {
                                            DialogUtil.showTwoButtonDialog(
                                                requireContext(), "",requireContext().getString(R.string.freshbooks_authorize_check_message),requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel)
                                                , FreshBooksAuthorizeSelection(this@CreateSalesInvoiceFragment))
                                        }
                                        else -> {
                                            DialogUtil.showOkButtonDialog(
                                                requireContext(), "", response.body()?.message)
                                        }
                                    }

                                }
                            }
                        }

                        // Transport failures, such as no connection or an unparseable body, hide
                        // progress and show the generic error.
                        override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                            DialogUtil.hideProgress(requireActivity())
                            println("MMC Receipt receiptDataPushToFreshBooks error "+ t.message)
                            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title),getString(R.string.something_went_wrong_message))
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
