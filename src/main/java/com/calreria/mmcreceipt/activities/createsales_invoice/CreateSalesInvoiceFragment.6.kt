package com.calreria.mmcreceipt.activities.createsales_invoice

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.CreateReceiptModel
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ManualInvoiceResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Form screen for entering a manual sales invoice, sending it to the server and passing the saved
 * result on to the chosen accounting service.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {


    private lateinit var invoice_name_et: EditText
    private lateinit var customer_address: EditText
    private lateinit var phone_et: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var sub_total_et: EditText
    private lateinit var vendor_name_et: EditText
    private var currencySP : SearchableSpinner? = null
    private var currencyAL : ArrayList<String>? = null
    /**
     * Index into currencyAL. A value below zero means no currency is selected.
     */
    private var selectedCurrencyPosition : Int = 0
    private lateinit var create_date_tv: TextView
    private lateinit var edit_note1: EditText
    private var QboTaxResponseAL: ArrayList<QBOTaxGroup>? = null
    private var lineitemarryalist: ArrayList<LineItem>? = null
    /**
     * Index into QboTaxResponseAL. It is read only for QuickBooks in the US region.
     */
    private var selectedCatPositiontaxgroup: Int = 0
    private var isTaxInclusive: Boolean = false

    // Checks the form fields in order; when all are filled and the device is online, sends the
    // manual invoice and hands the result to the selected accounting integration.
     private fun createsalesinvoice() {
            // Fields are checked in screen order. Only the first empty one gets focus and an
            // error, and nothing is sent until all pass.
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
            }
             else if (TextUtils.isEmpty(customer_address.text.toString().trim())) {
                customer_address.requestFocus()
                customer_address.isCursorVisible = true
                customer_address.error = getString(R.string.error_customer_address)
            } else if (TextUtils.isEmpty(phone_et.text.toString().trim())) {
                phone_et.requestFocus()
                phone_et.isCursorVisible = true
                phone_et.error = getString(R.string.error_phone_number_blank)
            } else if (TextUtils.isEmpty(tax_amount_et.text.toString().trim())) {
                tax_amount_et.requestFocus()
                tax_amount_et.isCursorVisible = true
                tax_amount_et.error = getString(R.string.error_tax_amount)
            } else if (TextUtils.isEmpty(total_amount_et.text.toString().trim())) {
                total_amount_et.requestFocus()
                total_amount_et.isCursorVisible = true
                total_amount_et.error = getString(R.string.error_total_amount)
            } else if (selectedCurrencyPosition < 0) {
                currencySP?.requestFocus()
                ProjectUtils.showToast(requireContext(), getString(R.string.error_currency))
            } else {

                // When offline, nothing is built or sent, and only a dialog is shown.
                if (NetworkUtil.isOnline(requireContext())) {
                    try {
                        // Company id and email come from stored preferences, not from the form.
                        val company = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                        val email = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                        val create_invoice = CreateReceiptModel()
                        // Only the vendor name is trimmed. The address, phone and bill number go
                        // as typed.
                        create_invoice.setVendorName(vendor_name_et.text?.toString()?.trim())
                        create_invoice.setVendorAddress(customer_address.text.toString())
                        create_invoice.setPhoneNumber(phone_et.text.toString())
                        create_invoice.setCurrency(currencyAL?.get(selectedCurrencyPosition))
                        // Sub-total is not among the checked fields, so it may be sent as empty
                        // text.
                        create_invoice.setSubTotal(sub_total_et.text?.toString()?.trim())
                        // Non-numeric text throws NumberFormatException here. The catch at the end
                        // only prints it, so no request is sent and the user sees no message.
                        create_invoice.setTaxAmount(tax_amount_et.text?.toString()?.trim()?.toDouble())
                        create_invoice.setTotalAmount(total_amount_et.text?.toString()?.trim()?.toDouble())
                        create_invoice.setTaxInclusive(isTaxInclusive)
                        create_invoice.setCompanyId(company)
                        create_invoice.setEmailId(email)
                        create_invoice.setBillNumber(invoice_name_et.text.toString())
                          // The date shown as day.month.year is rewritten as year-month-day before
                          // sending.
                          create_invoice.setBillDate(ProjectUtils.changeStringDateFormatForFreshBooks(create_date_tv.text?.toString()?.trim(), SimpleDateFormat("dd.MM.yyyy"), "yyyy-MM-dd"))
                        create_invoice.setIsManualInvoice(true)
                        if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "QuickBook") {
                            if (AppSharedPref.getStringPreferences(
                                    requireContext(), "quickBooksOnlineRegion") == "US"
                            ) {
                                // The tax group is attached only for QuickBooks in the US region.
                                // It is read by the spinner index, so the tax group list must
                                // already be loaded.
                                create_invoice.setTaxRateId(QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.id)
                                create_invoice.setTaxRate(QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name)
                            }
                        }

                        create_invoice.setNote(edit_note1.text.toString())
                        val items: MutableList<CreateReceiptModel.ReceiptItemDetail> = ArrayList()
                        items.clear()
                        // Line items must be loaded before this runs. A null list throws, and the
                        // catch below ends the send.
                        for (app in lineitemarryalist!!) {
                            val name = CreateReceiptModel.ReceiptItemDetail()
                            val Accountname = CreateReceiptModel.ReceiptItemDetail.TrackingCategory()


                            name.setSumOfTotalPrice(app.getTotalPrice()?.toDouble())

                            name.setId(0)
                            name.setReceiptId(0)
                            name.setItemName(app.getItemName())
                            name.setTaxGroupId(app.getTaxGroupId())
                            name.setTaxGroupName(app.getTaxGroupName())
                            name.setClassId(app.getClassId())
                            name.setClassName(app.getClass_2())
                            name.setTaxCodeId(app.getTaxCodeId())
                            // Rounds to two decimals by formatting and parsing again, so 7.456 is
                            // sent as 7.46. Locale.US keeps the dot as the decimal separator,
                            // which the parse back to Double needs.
                            name.setFreshBooksTaxPercent(String.format(Locale.US, "%.2f",app.getFreshBooksTaxPercent()?.toDouble()).toDouble())
                            name.setTaxAmount(String.format(Locale.US, "%.2f",app.getTaxAmount()?.toDouble()).toDouble())
                            name.setQty(app.getQty())

                            // A null or empty FreshBooks category is sent as "-1" rather than left
                            // blank.
                            name.setFreshBooksCategoryId(if(app.getFreshBooksCategoryId().isNullOrEmpty()) {"-1" } else {app.getFreshBooksCategoryId()})


                            name.setIsTaxInclusive(app.isTaxInclusive())


                            name.setTotalPrice(app.getTotalPrice())
                            name.setFreshBooksTaxName(app.getFreshBooksTaxName())
                            name.setFreshBooksCategory(app.getFreshBooksCategory())

                            // A line without a tracking category gets an empty one, so the copy
                            // below always has a source and every line carries a tracking category
                            // object.
                            val trackingCategory: TrackingCategory =
                                if (app.getTrackingCategory() != null) app.getTrackingCategory()!! else TrackingCategory()

                            Accountname.setOptionId1(trackingCategory.getOptionId1())
                            Accountname.setOptionName1(trackingCategory.getOptionName1())
                            Accountname.setOptionId2(trackingCategory.getOptionId2())
                            Accountname.setOptionName2(trackingCategory.getOptionName2())
                            Accountname.setTrackingCategoryId1(trackingCategory.getTrackingCategoryId1())
                            Accountname.setTrackingCategoryId2(trackingCategory.getTrackingCategoryId2())
                            Accountname.setTrackingCategoryName2(trackingCategory.getTrackingCategoryName2())
                            Accountname.setTrackingCategoryName1(trackingCategory.getTrackingCategoryName1())
                            name.setTrackingCategory(Accountname)
                            items.add(name)
                        }
                        create_invoice.setLine(items)
                        val API_CREATE_RECEIPT =
                            ApiConnection.CreateManualInvoice(create_invoice)
                        // The progress dialog is shown before enqueue. Both onResponse and
                        // onFailure close it.
                        DialogUtil.showProgress(requireActivity())
                        API_CREATE_RECEIPT.enqueue(object :
                            Callback<ManualInvoiceResponse?> {
                            override fun onResponse(
                                call: Call<ManualInvoiceResponse?>,
                                response: Response<ManualInvoiceResponse?>
                            ) {
                                println("MMC Receipt save Receipt success " + Gson().toJson(response.body()) + "/n" + response.body())
                                // The progress dialog is closed before any branching, so every
                                // response path clears it.
                                DialogUtil.hideProgress(requireActivity())
                                // Only status 200 reaches the messages below. Any other status
                                // ends after the progress dialog is closed.
                                if (response.code() == 200) {
                                    // A 200 response with a false success flag or no body still
                                    // counts as a failure, and the server message is shown.
                                    if (response.body() != null && response.body()!!.getSuccess()
                                    ) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            response.body()!!.getMessage()
                                        )
                                        // The saved invoice data goes to the push method for the
                                        // stored integration. Unknown or missing values fall to
                                        // the dialog below.
                                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                                            "Reckon" -> {

                                                receiptDataPushToReckon(response.body()!!.getData())
                                            }
                                            "QuickBook" -> {
                                                receiptDataPushToQBO(response.body()!!.getData())

                                            }
                                            //for Xero Accounting
                                            "Xero" -> {
                                                receiptDataPushToXero(response.body()!!.getData())
                                            }
                                            "FreshBooks" -> {
                                                receiptDataPushToFreshBooks(response.body()!!.getData())
                                            }
                                            "ZarMoney" -> {
                                                receiptDataPushToZarMoney(response.body()!!.getData())
                                            }
                                            else ->

                                                DialogUtil.showTwoButtonDialog(
                                                    requireContext(), "",
                                                    requireContext().getString(R.string.accounting_validation_error_message_invoice),
                                                    "ok",
                                                    requireContext().getString(R.string.cancel),
                                                    object : DialogUtil.OnAlertOptionSelection {
                                                        override fun onPositiveButtonClick() {
                                                            // The OK button leaves the screen. Cancel keeps the
                                                            // form open as it is.
                                                            requireActivity().finish()
                                                        }

                                                        override fun onNegativeButtonClick() {
                                                        }
                                                    }
                                                )

                                        }


                                    } else {

                                        DialogUtil.showOkButtonDialog(
                                            requireContext(), "",
                                            response.body()?.getMessage()
                                        )
                                    }
                                }
                            }

                            override fun onFailure(
                                call: Call<ManualInvoiceResponse?>,
                                t: Throwable
                            ) {
                                // Network or parsing failures close the progress dialog and show a
                                // generic message.
                                DialogUtil.hideProgress(requireActivity())
                                println("MMC Receipt create Receipt error " + t.message)
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }
                        })
                    } catch (ex: Exception) {
                          ex.printStackTrace()
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(), getString(R.string.msg_net_not_found_title),
                        getString(R.string.msg_net_not_found_message)
                    )
                }
            }

    }


}
