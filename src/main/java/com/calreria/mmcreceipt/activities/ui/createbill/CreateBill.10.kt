package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.CreateReceiptBillModel
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ManualInvoiceResponse
import com.calreria.mmcreceipt.model.PaymentMethodResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment for entering a bill by hand; it sends the bill through ApiConnection and then hands the
 * saved result to the push step for the chosen integration.
 */
class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var create_date_tv: TextView
    private var currencySP: SearchableSpinner? = null
    private lateinit var customer_address: EditText
    private lateinit var edit_note1: EditText
    private lateinit var invoice_name_et: EditText
    private var isTaxInclusive = false
    private lateinit var phone_et: EditText
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var vendor_name_et: EditText
    private var currencyAL: ArrayList<String>? = null
    private var selectedCurrencyPosition: Int = 0
    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private var selectedCatPositionpayment: Int = 0
    private var paymentmethodALResponseAL: ArrayList<PaymentMethodResponse>? = null

    // Validates the manual bill form, sends it to the server and pushes the saved bill
    // to the accounting integration the user has chosen.
    private fun createsalesinvoice(pushType : String) {
        // The checks run in this order and stop at the first blank field, so only one error shows
        // at a time. The sub-total and the note are never required.
        if (TextUtils.isEmpty(create_date_tv.text.toString().trim())) {
            create_date_tv.requestFocus()

            ProjectUtils.showToast(requireContext(), getString(R.string.error_date))
        } else if (TextUtils.isEmpty(invoice_name_et.text.toString().trim())) {
            invoice_name_et.requestFocus()
            invoice_name_et.isCursorVisible = true
            invoice_name_et.error = getString(R.string.error_invoice)
        } else if (TextUtils.isEmpty(vendor_name_et.text.toString().trim())) {
            vendor_name_et.requestFocus()
            vendor_name_et.isCursorVisible = true
            vendor_name_et.error = getString(R.string.error_vendor_name)
        } else if (TextUtils.isEmpty(customer_address.text.toString().trim())) {
            customer_address.requestFocus()
            customer_address.isCursorVisible = true
            customer_address.error = getString(R.string.error_customer_address)
        } else if (TextUtils.isEmpty(phone_et.text.toString().trim())) {
            phone_et.requestFocus()
            phone_et.isCursorVisible = true
            phone_et.error = getString(R.string.error_phone_number_blank)
        }
        else if (TextUtils.isEmpty(tax_amount_et.text.toString().trim())) {
            tax_amount_et.requestFocus()
            tax_amount_et.isCursorVisible = true
            tax_amount_et.error = getString(R.string.error_tax_amount)
        }else if (TextUtils.isEmpty(total_amount_et.text.toString().trim())) {
            total_amount_et.requestFocus()
            total_amount_et.isCursorVisible = true
            total_amount_et.error = getString(R.string.error_total_amount)
        } else if (selectedCurrencyPosition < 0) {
            currencySP?.requestFocus()
            ProjectUtils.showToast(requireContext(), getString(R.string.error_currency))
        } else {
            // When offline, no model is built and no request is sent; only the dialog below
            // appears.
            if (NetworkUtil.isOnline(requireContext())) {
                try {
                    val companyId =
                        AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                    val email =
                        AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")



                    val createReceiptBillModel = CreateReceiptBillModel()
                    createReceiptBillModel.vendorName = vendor_name_et.text?.toString()?.trim()
                    createReceiptBillModel.vendorAddress = customer_address.getText().toString()
                    createReceiptBillModel.phoneNumber = phone_et.getText().toString()
                    // If currencyAL is null, the currency is sent as null rather than failing
                    // here.
                    createReceiptBillModel.currency = this.currencyAL?.get(this.selectedCurrencyPosition)
                    createReceiptBillModel.subTotal = sub_total_et.text?.toString()?.trim()
                    createReceiptBillModel.taxAmount = tax_amount_et.text?.toString()?.trim()?.toDouble()
                    createReceiptBillModel.totalAmount = total_amount_et.text?.toString()?.trim()?.toDouble()
                    createReceiptBillModel.taxInclusive = isTaxInclusive
                    createReceiptBillModel.companyId = companyId
                    createReceiptBillModel.emailId = email
                    createReceiptBillModel.billNumber = invoice_name_et.getText().toString()

                    // The picker text is read as day.month.year and sent as year-month-day, which
                    // puts the year first and pads the fields with zeros.
                    createReceiptBillModel.billDate = ProjectUtils.changeStringDateFormatForFreshBooks(
                        create_date_tv.text?.toString()?.trim(),
                        SimpleDateFormat("dd.MM.yyyy"),
                        "yyyy-MM-dd")
                    createReceiptBillModel.setIsManualBill(true)
                    createReceiptBillModel.setNote(edit_note1.getText().toString())
                    val integrationWith =
                        AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")

                    // Only these four integration values set billable and markup fields. Any other
                    // value, including Reckon and ZarMoney, leaves them unset on the model.
                    if(integrationWith != null) {
                        when (integrationWith) {
                            "QuickBook" -> {
                                // A null payment-method list sends an empty id and name. An index
                                // outside the list throws and is caught below.
                                createReceiptBillModel.setPaymentAccountId(paymentmethodALResponseAL?.get(
                                    selectedCatPositionpayment)?.getId() ?: "")
                                createReceiptBillModel.setPaymentAccount(paymentmethodALResponseAL?.get(
                                    selectedCatPositionpayment)?.getFullyQualifiedName() ?: "")

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                // All four integrations read the same "markupPercentFB" key. A
                                // null value is sent as a null percent, and a non-numeric value
                                // throws.
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.setMarkAsBillable(markAsBillable)

                                // The billable customer comes from the stored "clientId" and is
                                // attached only when billable is on.
                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.setMarkAsBillable(true)
                                    createReceiptBillModel.setCustomerId(customerId)

                                }

                                if (markup) {
                                    createReceiptBillModel.setAddMarkup(true)
                                    createReceiptBillModel.setMarkupPercent(markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.setAddMarkup(false)
                                    createReceiptBillModel.setMarkupPercent(0.0)
                                }
                            }
                            "Xero" -> {

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.setMarkAsBillable(markAsBillable)

                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.setMarkAsBillable(true)
                                    createReceiptBillModel.setCustomerId(customerId)

                                }

                                if (markup) {
                                    createReceiptBillModel.setAddMarkup(true)
                                    createReceiptBillModel.setMarkupPercent(markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.setAddMarkup(false)
                                    createReceiptBillModel.setMarkupPercent(0.0)
                                }
                            }
                            "FreshBooks" -> {

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.setMarkAsBillable(markAsBillable)

                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.setMarkAsBillable(true)
                                    createReceiptBillModel.setCustomerId(customerId)

                                }

                                if (markup) {
                                    createReceiptBillModel.setAddMarkup(true)
                                    createReceiptBillModel.setMarkupPercent(markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.setAddMarkup(false)
                                    createReceiptBillModel.setMarkupPercent(0.0)
                                }
                            }
                            "QuickBooksDesktop" -> {

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.setMarkAsBillable(markAsBillable)

                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.setMarkAsBillable(true)
                                    createReceiptBillModel.setCustomerId(customerId)

                                }

                                if (markup) {
                                    createReceiptBillModel.setAddMarkup(true)
                                    createReceiptBillModel.setMarkupPercent(markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.setAddMarkup(false)
                                    createReceiptBillModel.setMarkupPercent(0.0)
                                }
                            }

                        }
                    }


                    val dataReceiptItemReqModels =
                        java.util.ArrayList<CreateReceiptBillModel.ReceiptItemDetail>()
                    dataReceiptItemReqModels.clear()

                    lineitemarryalist.forEach {
                        val dataReceiptItemReqModel =  CreateReceiptBillModel.ReceiptItemDetail()
                        val trackingCategory= CreateReceiptBillModel.ReceiptItemDetail.TrackingCategory()
                        dataReceiptItemReqModel.sumOfTotalPrice = it.totalPrice?.toDouble()
                        // Line ids and receiptId are always sent as 0 on this path.
                        dataReceiptItemReqModel.id=0
                        dataReceiptItemReqModel.receiptId=0
                        dataReceiptItemReqModel.itemName = it.itemName
                        dataReceiptItemReqModel.taxGroupId = it.taxGroupId
                        dataReceiptItemReqModel.taxGroupName = it.taxGroupName
                        dataReceiptItemReqModel.classId = it.classId
                        dataReceiptItemReqModel.className = it.`class`
                        dataReceiptItemReqModel.taxCodeId = it.taxCodeId
                        // The value is rounded to two decimals through its text form, so 7.125
                        // becomes "7.13" and then 7.13.
                        dataReceiptItemReqModel.freshBooksTaxPercent = "%.2f".format(it.freshBooksTaxPercent?.toDouble()).toDouble()
                        // The !! throws for a line with no tax amount. The outer catch then drops
                        // the whole request, not just that line.
                        dataReceiptItemReqModel.taxAmount = ProjectUtils.roundWithPrecision(it.taxAmount!!.toDouble(),4)
                        dataReceiptItemReqModel.qty = it.qty
                        // An empty or null category id is sent as "-1".
                        dataReceiptItemReqModel.freshBooksCategoryId = if (it.freshBooksCategoryId.isNullOrEmpty()
                        ) "-1" else  it.freshBooksCategoryId
                        dataReceiptItemReqModel.setIsTaxInclusive(it.isTaxInclusive)
                        dataReceiptItemReqModel.totalPrice = it.totalPrice
                        dataReceiptItemReqModel.freshBooksTaxName = it.freshBooksTaxName

                        dataReceiptItemReqModel.freshBooksCategory = it.freshBooksCategory

                        // A line with no tracking category still gets a tracking object, with
                        // every field copied from an empty TrackingCategory.
                        val dataItem = it.trackingCategory ?: TrackingCategory()
                        trackingCategory.optionId1 =dataItem.optionId1
                        trackingCategory.optionName1 =dataItem.optionName1
                        trackingCategory.optionId2 = dataItem.optionId2
                        trackingCategory.optionName2 = dataItem.optionName2
                        trackingCategory.trackingCategoryId1 = dataItem.trackingCategoryId1
                        trackingCategory.trackingCategoryId2 = dataItem.trackingCategoryId2
                        trackingCategory.trackingCategoryName2 =dataItem.trackingCategoryName2
                        trackingCategory.trackingCategoryName1 = dataItem.trackingCategoryName1
                        dataReceiptItemReqModel.trackingCategory = trackingCategory
                        dataReceiptItemReqModels.add(dataReceiptItemReqModel)
                    }


                    createReceiptBillModel.line = dataReceiptItemReqModels


                    val call =
                        ApiConnection.createManualBill(createReceiptBillModel)
                    // The progress dialog opens only after the call is built. Each callback below
                    // closes it, and an exception thrown before this line never shows it.
                    DialogUtil.showProgress(requireActivity())

                    call.enqueue(object : Callback<ManualInvoiceResponse?> {
                        override fun onResponse(
                            call: Call<ManualInvoiceResponse?>,
                            response: Response<ManualInvoiceResponse?>
                        ) {
                            println("MMC Receipt save Receipt success " + Gson().toJson(response.body())+ "/n" +(response.body()).toString())
                            DialogUtil.hideProgress(requireActivity())
                            // Only HTTP 200 is acted on. Any other code closes the progress dialog
                            // and shows nothing.
                            if (response.code() == 200) {
                                val invoiceModelResp = response.body()
                                if (invoiceModelResp != null && invoiceModelResp.getSuccess()
                                ) {
                                    ProjectUtils.showToast(requireContext(),invoiceModelResp?.getMessage())

                                    // The integration is read again when the response arrives, so
                                    // the push target follows the stored value at that moment.
                                    // This covers six integrations, while the request builder
                                    // above handles four.
                                    if (invoiceModelResp != null && invoiceModelResp.getSuccess()) {
                                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                                            "Reckon" ->receiptDataPushToReckon(invoiceModelResp.getData(),pushType)

                                            "QuickBook" -> receiptDataPushToQBO(invoiceModelResp.getData(),pushType)

                                            "Xero" ->receiptDataPushToXero(invoiceModelResp.getData(),pushType)

                                            "FreshBooks" ->
                                                receiptDataPushToFreshBooks(invoiceModelResp.getData(), pushType)

                                            "ZarMoney" ->receiptDataPushToZarMoney(invoiceModelResp.getData(), pushType)

                                            "QuickBooksDesktop" ->receiptDataPushToQBOdesktop(invoiceModelResp.getData(),pushType)
                                            else-> {
                                                // An integration value with no push handler leads to
                                                // this dialog, whose buttons are handled by
                                                // CreateSalesInvoiceOptionSelection.
                                                DialogUtil.showTwoButtonDialog(
                                                    requireContext(),
                                                    "",
                                                    requireContext().getString(R.string.accounting_validation_error_message_invoice),
                                                    "ok",
                                                    requireContext().getString(R.string.cancel),
                                                    CreateSalesInvoiceOptionSelection(this@CreateBill)
                                                )
                                            }

                                        }
                                    }

                                } else {
                                    // A 200 response with success false or an empty body shows the
                                    // server's message, which may be null.
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        invoiceModelResp?.getMessage()
                                    )
                                }
                            }
                        }

                        // Transport failures get a generic dialog; the exception message goes only
                        // to stdout.
                        override fun onFailure(call: Call<ManualInvoiceResponse?>, t: Throwable) {
                            DialogUtil.hideProgress(requireActivity())

                            println("MMC Receipt create Receipt error " + t.message)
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
}
