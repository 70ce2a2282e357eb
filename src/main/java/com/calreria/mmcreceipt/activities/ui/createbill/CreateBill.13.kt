package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.TextUtils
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
 * Screen for entering a manual bill and sending it to the server. Its line items, payment accounts
 * and currency list are held in the fields below.
 */
class CreateBill : Fragment(), View.OnClickListener {
  private lateinit var create_date_tv: TextView
  private lateinit var customer_address: EditText
  private lateinit var edit_note1: EditText
  private lateinit var invoice_name_et: EditText
  private lateinit var phone_et: EditText
  private lateinit var sub_total_et: EditText
  private lateinit var tax_amount_et: EditText
  private lateinit var total_amount_et: EditText
  private lateinit var vendor_name_et: EditText

  private var lineitemarryalist = java.util.ArrayList<LineItem>()

  private var paymentmethodALResponseAL: ArrayList<PaymentMethodResponse>? = java.util.ArrayList<PaymentMethodResponse>()
  /**
   * Index into paymentmethodALResponseAL, used only for the "QuickBook" integration.
   */
  private var selectedCatPositionpayment = 0

  private var currencyAL: ArrayList<String>? = null
  private var currencySP: SearchableSpinner? = null
  /**
   * Index into currencyAL; a negative value blocks saving.
   */
  private var selectedCurrencyPosition = 0

  /**
   * Sent with the bill and reset to false, in memory and in preferences, after a successful save.
   */
  private var isTaxInclusive = false

  /**
   * Validates the bill form fields, builds the manual bill request from them and sends it,
   * handling the server's answer.
   */
  private fun saveRecieptdetails() {
    // Checks run in this order, and only the first empty field gets focus and an error. The date
    // is a TextView, so it reports through a toast instead of an inline error.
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
    } else if (selectedCurrencyPosition < 0) {
      currencySP?.requestFocus()
      ProjectUtils.showToast(requireContext(), getString(R.string.error_currency))
    }
    else {
      // When offline, only a dialog is shown and nothing is built or sent.
      if (NetworkUtil.isOnline(requireContext())) {
        try {
          // Company id and email come from stored preferences, not from the form.
          val intPreferences = AppSharedPref.getIntPreferences(
            requireContext(),
            "prefKeyUserCompanyId"
          )
          val stringPreferences = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyUserEmail"
          )
          val createReceiptBillModel = CreateReceiptBillModel()
          createReceiptBillModel.setVendorName(vendor_name_et.getText()?.toString()?.trim())
          createReceiptBillModel.setVendorAddress(customer_address.getText().toString());
          createReceiptBillModel.setPhoneNumber(phone_et.getText().toString());
          // A null currencyAL sends a null currency. A position past its end throws and is caught
          // below.
          createReceiptBillModel.setCurrency(currencyAL?.get(selectedCurrencyPosition))
          if (sub_total_et.getText()?.toString().isNullOrEmpty()) {
            createReceiptBillModel.setSubTotal(0.0.toString())
          } else {
            createReceiptBillModel.setSubTotal(sub_total_et.getText()?.toString()?.trim())
          }
          if (tax_amount_et.getText()?.toString().isNullOrEmpty()) {
            createReceiptBillModel.setTaxAmount(0.0)
          } else {
            createReceiptBillModel.setTaxAmount(tax_amount_et.getText()?.toString()?.trim()
                ?.toDouble())
          }
          if (total_amount_et.getText()?.toString().isNullOrEmpty()) {
            createReceiptBillModel.setTotalAmount(0.0)
          } else {
            createReceiptBillModel.setTotalAmount(total_amount_et.getText()?.toString()
                ?.trim()?.toDouble())
          }
          createReceiptBillModel.setTaxInclusive(isTaxInclusive)
          createReceiptBillModel.setCompanyId(intPreferences)
          createReceiptBillModel.setEmailId(stringPreferences)
          createReceiptBillModel.setBillNumber(invoice_name_et.getText().toString())
          // The date field is read as dd.MM.yyyy and sent as yyyy-MM-dd, so day, month and year
          // are reversed and the dots become dashes.
          createReceiptBillModel.setBillDate(
            ProjectUtils.changeStringDateFormatForFreshBooks(
              create_date_tv.getText()?.toString()?.trim(),
              SimpleDateFormat("dd.MM.yyyy"),
              "yyyy-MM-dd"
            )
          )
          createReceiptBillModel.setIsManualBill(true)
          createReceiptBillModel.setNote(edit_note1.getText().toString());

          val currentIntegration = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
          )
          // Billable and markup fields are set only for "FreshBooks", "Xero" and "QuickBook". Any
          // other integration value, or null, leaves them unset on the model.
          if (currentIntegration != null) when (currentIntegration) {
            "FreshBooks" -> {
              val isMarkAsBillableFB =
                AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
              val markupPercentageFB =
                AppSharedPref.getStringPreferences(
                  requireContext(),
                  "markupPercentFB"
                )
              val isAddMarkupFB =
                AppSharedPref.getBooleanPreferences(requireContext(), "markup")
              createReceiptBillModel.setMarkAsBillable(isMarkAsBillableFB)
              // The customer id comes from the "clientId" preference and is attached only when the
              // bill is marked billable.
              if (isMarkAsBillableFB) {
                val customerId = AppSharedPref.getStringPreferences(
                  requireContext(),
                  "clientId"
                )
                createReceiptBillModel.setMarkAsBillable(true)
                createReceiptBillModel.setCustomerId(
                  customerId
                )
              }
              // Without markup the percent is forced to 0.0, whatever "markupPercentFB" holds.
              if (isAddMarkupFB) {
                createReceiptBillModel.setAddMarkup(true)
                createReceiptBillModel.setMarkupPercent(markupPercentageFB?.toDouble())
              } else {
                createReceiptBillModel.setAddMarkup(false)
                createReceiptBillModel.setMarkupPercent(0.0)
              }
            }
            "Xero" -> {
              val isMarkAsBillableFB =
                AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
              val markupPercentageFB =
                AppSharedPref.getStringPreferences(
                  requireContext(),
                  "markupPercentFB"
                )
              val isAddMarkupFB =
                AppSharedPref.getBooleanPreferences(requireContext(), "markup")
              createReceiptBillModel.setMarkAsBillable(isMarkAsBillableFB)
              if (isMarkAsBillableFB) {
                val customerId = AppSharedPref.getStringPreferences(
                  requireContext(),
                  "clientId"
                )
                createReceiptBillModel.setMarkAsBillable(true)
                createReceiptBillModel.setCustomerId(
                  customerId
                )
              }
              if (isAddMarkupFB) {
                createReceiptBillModel.setAddMarkup(true)
                createReceiptBillModel.setMarkupPercent(markupPercentageFB?.toDouble())
              } else {
                createReceiptBillModel.setAddMarkup(false)
                createReceiptBillModel.setMarkupPercent(0.0)
              }
            }
            "QuickBook" -> {
              // Payment account fields are set only when the list holds at least one entry.
              // selectedCatPositionpayment must then be a valid index into it.
              if (paymentmethodALResponseAL != null) {
                if (paymentmethodALResponseAL?.size!! > 0) {
                  var paymentAccountId = paymentmethodALResponseAL?.get(selectedCatPositionpayment)?.id
                  // A null or empty account id is sent as a single space. A null name is sent as
                  // "".
                  if (paymentAccountId.isNullOrEmpty()) {
                    paymentAccountId = " "
                  }
                  createReceiptBillModel.setPaymentAccountId(paymentAccountId)
                  var paymentAccount =
                    paymentmethodALResponseAL?.get(selectedCatPositionpayment)?.fullyQualifiedName
                  if (paymentAccount == null) {
                    paymentAccount = ""
                  }
                  createReceiptBillModel.setPaymentAccount(paymentAccount)
                }
              }


              val isMarkAsBillableFB =
                AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
              val markupPercentageFB =
                AppSharedPref.getStringPreferences(
                  requireContext(),
                  "markupPercentFB"
                )
              val isAddMarkupFB =
                AppSharedPref.getBooleanPreferences(requireContext(), "markup")
              createReceiptBillModel.setMarkAsBillable(isMarkAsBillableFB)
              if (isMarkAsBillableFB) {
                val customerId = AppSharedPref.getStringPreferences(
                  requireContext(),
                  "clientId"
                )
                createReceiptBillModel.setMarkAsBillable(true)
                createReceiptBillModel.setCustomerId(
                  customerId
                )
              }
              if (isAddMarkupFB) {
                createReceiptBillModel.setAddMarkup(true)
                createReceiptBillModel.setMarkupPercent(markupPercentageFB?.toDouble())
              } else {
                createReceiptBillModel.setAddMarkup(false)
                createReceiptBillModel.setMarkupPercent(0.0)
              }
            }
            else -> {}
          }
          val createReceiptBillModelLineItemList: MutableList<CreateReceiptBillModel.ReceiptItemDetail> =
            java.util.ArrayList<CreateReceiptBillModel.ReceiptItemDetail>()

          createReceiptBillModelLineItemList.clear()
          // Each entry of lineitemarryalist becomes one request line. An empty list sends the bill
          // with no lines.
          for (i in lineitemarryalist.indices) {
            val receiptItemDetail = CreateReceiptBillModel.ReceiptItemDetail()
            val trackingCategory = CreateReceiptBillModel.ReceiptItemDetail.TrackingCategory()
            receiptItemDetail.setSumOfTotalPrice(
              lineitemarryalist.get(
                i
              ).getTotalPrice()?.toDouble()
            )
            receiptItemDetail.setId(0)
            receiptItemDetail.setReceiptId(0)
            receiptItemDetail.setItemName(lineitemarryalist.get(i).getItemName())
            receiptItemDetail.setTaxGroupId(lineitemarryalist.get(i).getTaxGroupId())
            receiptItemDetail.setTaxGroupName(lineitemarryalist.get(i).getTaxGroupName())
            receiptItemDetail.setClassId(lineitemarryalist.get(i).getClassId())
            receiptItemDetail.setClassName(lineitemarryalist.get(i).getClass_2())
            receiptItemDetail.setTaxCodeId(lineitemarryalist.get(i).getTaxCodeId())
            // Percent and tax amount are rounded to two decimals
            receiptItemDetail.setFreshBooksTaxPercent(
              java.lang.Double
                .parseDouble(
                  String.format(
                    "%.2f",
                    lineitemarryalist.get(i).getFreshBooksTaxPercent()?.toDouble()
                  )
                )
            )
            receiptItemDetail.setTaxAmount(
              java.lang.Double.parseDouble(
                String.format(
                  "%.2f",
                  lineitemarryalist.get(i).getTaxAmount()?.toDouble()
                )
              )
            )
            receiptItemDetail.setQty(lineitemarryalist.get(i).getQty())
            // A missing category is sent as "-1"
            receiptItemDetail.setFreshBooksCategoryId(
              if (lineitemarryalist.get(i).getFreshBooksCategoryId()
                  .isNullOrEmpty()
              ) "-1" else lineitemarryalist.get(i).getFreshBooksCategoryId()
            )
            receiptItemDetail.setIsTaxInclusive(lineitemarryalist.get(i).isTaxInclusive())
            receiptItemDetail.setTotalPrice(lineitemarryalist.get(i).getTotalPrice())
            receiptItemDetail.setFreshBooksTaxName(lineitemarryalist.get(i).getFreshBooksTaxName())
            receiptItemDetail.setFreshBooksCategory(lineitemarryalist.get(i).getFreshBooksCategory())
            // A line with no tracking category gets a fresh TrackingCategory, so its fields copy
            // across as that object's defaults. Fields are copied one by one into the request's
            // own nested type.
            val trackingCategoryTemp: TrackingCategory =
              if (lineitemarryalist.get(i).getTrackingCategory() != null) lineitemarryalist.get(i)
                .getTrackingCategory()!! else TrackingCategory()
            trackingCategory.setOptionId1(trackingCategoryTemp.getOptionId1())
            trackingCategory.setOptionName1(trackingCategoryTemp.getOptionName1())
            trackingCategory.setOptionId2(trackingCategoryTemp.getOptionId2())
            trackingCategory.setOptionName2(trackingCategoryTemp.getOptionName2())
            trackingCategory.setTrackingCategoryId1(trackingCategoryTemp.getTrackingCategoryId1())
            trackingCategory.setTrackingCategoryId2(trackingCategoryTemp.getTrackingCategoryId2())
            trackingCategory.setTrackingCategoryName2(trackingCategoryTemp.getTrackingCategoryName2())
            trackingCategory.setTrackingCategoryName1(trackingCategoryTemp.getTrackingCategoryName1())
            receiptItemDetail.setTrackingCategory(trackingCategory)
            createReceiptBillModelLineItemList.add(receiptItemDetail)
          }
          createReceiptBillModel.setLine(createReceiptBillModelLineItemList)
          val manualInvoiceResponseCall: Call<ManualInvoiceResponse> =
            ApiConnection.createManualBill(createReceiptBillModel)
          // The progress dialog is shown only once the request is built. Both callbacks hide it
          // before doing anything else.
          DialogUtil.showProgress(requireActivity())
          manualInvoiceResponseCall.enqueue(object :
            Callback<ManualInvoiceResponse> {
            override fun onResponse(
              call: Call<ManualInvoiceResponse>,
              response: Response<ManualInvoiceResponse>
            ) {
              println("MMC Receipt save Receipt success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
              DialogUtil.hideProgress(requireActivity())
              // Only status 200 is acted on. Any other status just closes the progress dialog,
              // with no message shown.
              if (response.code() == 200) {
                val manualInvoiceResponse: ManualInvoiceResponse? = response.body()
                // A null body or a null success flag counts as failure, so the server's message,
                // possibly null, goes into the dialog.
                val isSuccess = manualInvoiceResponse?.success ?: false
                if (isSuccess) {
                  ProjectUtils.showToast(requireContext(), manualInvoiceResponse?.message)
                  if (isSuccess) {
                    // Both stored flags go back to false. The markAsBillable preference read in
                    // the integration branches therefore stays false on the next save until
                    // something sets it again.
                    isTaxInclusive = false
                    AppSharedPref.setBooleanPreferences(requireContext(), "isTaxInclusive",
                      isTaxInclusive)
                    AppSharedPref.setBooleanPreferences(requireContext(), "markAsBillable", false)

                    // After a successful save, the upload screen opens on the tab titled by
                    // R.string.tab_title_ready.
                    findNavController().navigate(
                      R.id.nav_view_upload,
                      bundleOf("goToTab" to getString(R.string.tab_title_ready)),
                    )
                  }
                } else {
                  DialogUtil.showOkButtonDialog(requireContext(), "", manualInvoiceResponse?.message)
                }
              }
            }

            override fun onFailure(call: Call<ManualInvoiceResponse>, t: Throwable) {
              DialogUtil.hideProgress(requireActivity())
              println("MMC Receipt create Receipt error " + t.message)
              DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.something_went_wrong_title),
                getString(R.string.something_went_wrong_message))
            }
          })
        } catch (e: Exception) {
          e.printStackTrace()
        }
      } else DialogUtil.showOkButtonDialog(requireContext(),
        getString(R.string.msg_net_not_found_title),
        getString(R.string.msg_net_not_found_message))
    }
  }

}
