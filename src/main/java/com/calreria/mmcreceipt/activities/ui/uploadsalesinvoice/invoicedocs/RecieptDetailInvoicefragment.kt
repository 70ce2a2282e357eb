package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.UpdateReceiptStatusRequest
import com.calreria.mmcreceipt.model.UpdateReceiptStatusResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sales invoice detail screen (nav_receipt_salesinvoicedetail), opened from a row of the sales
 * invoice lists with "receiptDetail" (the ReceiptModel) and "dynamicTitle" (the vendor name or
 * "Receipt Details", which the navigation graph also shows as the toolbar title).
 *
 * It shows the invoice's main fields, saves the edited ones and selects the FreshBooks business
 * the company pushes to.
 */
class RecieptDetailInvoicefragment : Fragment() {

    private var receiptModel: ReceiptModel? = null
    private val df = DecimalFormat("0.00")

    private lateinit var vendorNameET: EditText
    private lateinit var billNumberET: EditText
    private lateinit var vendorAddressET: EditText
    private lateinit var phoneNumberET: EditText
    private lateinit var noteET: EditText

    /**
     * Position picked in the FreshBooks business chooser. -1 means nothing is picked.
     */
    var selectedBusinessPosition: Int? = -1

    /**
     * The FreshBooks businesses the chooser lists, indexed by selectedBusinessPosition.
     */
    var freshBooksBusinessesResponseAL: ArrayList<FreshBooksBusinessMembersResponse>? = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_reciept_detail_invoice, container, false)

        receiptModel = arguments?.getParcelable("receiptDetail")
        val dynamicTitle = RecieptDetailInvoicefragmentArgs.fromBundle(requireArguments()).dynamicTitle

        vendorNameET = rootView.findViewById(R.id.vendor_name_et)
        billNumberET = rootView.findViewById(R.id.bill_number_et)
        vendorAddressET = rootView.findViewById(R.id.vendor_address_et)
        phoneNumberET = rootView.findViewById(R.id.phone_number_et)
        noteET = rootView.findViewById(R.id.note_et)

        // The title carries the vendor name when the list had one, so it also fills an empty
        // vendor field.
        vendorNameET.setText(receiptModel?.vendorName ?: dynamicTitle)
        billNumberET.setText(receiptModel?.billNumber)
        vendorAddressET.setText(receiptModel?.vendorAddress)
        phoneNumberET.setText(receiptModel?.phoneNumber)
        noteET.setText(receiptModel?.note)

        // Dates, amounts and status are shown as the lists show them.
        rootView.findViewById<TextView>(R.id.bill_date_tv).text =
            ProjectUtils.changeStringDateFormatWithLocale(
                receiptModel?.billDate.toString(),
                "yyyy-MM-dd'T'HH:mm:ss",
                "dd.MM.yyyy"
            ).trim()
        val symbol = if (!receiptModel?.symbol.isNullOrEmpty()) receiptModel?.symbol else ""
        rootView.findViewById<TextView>(R.id.total_amount_tv).text =
            "$symbol${df.format(receiptModel?.totalAmount ?: 0.0)}"
        rootView.findViewById<TextView>(R.id.tax_amount_tv).text =
            "$symbol${df.format(receiptModel?.taxAmount ?: 0.0)}"
        rootView.findViewById<TextView>(R.id.currency_tv).text = receiptModel?.currency ?: ""
        rootView.findViewById<TextView>(R.id.category_tv).text =
            receiptModel?.category?.trim() ?: "Uncategorized"
        rootView.findViewById<TextView>(R.id.status_tv).text = receiptModel?.status ?: ""

        rootView.findViewById<ImageView>(R.id.receipt_iv).setOnClickListener {
            ProjectUtils.openFullImage(requireActivity(), receiptModel?.url)
        }
        rootView.findViewById<TextView>(R.id.save_tv).setOnClickListener {
            updateReceiptDetails(false, "")
        }
        return rootView
    }

    /**
     * Saves the shown invoice with the edited vendor name, bill number, address, phone and note;
     * every other field is sent back as it came. On success the server message is shown and the
     * screen returns to the list.
     *
     * isPush and pushType ("Push as bill") mark a save made before a push. The push from this
     * screen is not built yet, so both kinds of call only save.
     */
    fun updateReceiptDetails(isPush: Boolean, pushType: String) {
        val receipt = receiptModel ?: return
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val updateReceiptStatusRequest = UpdateReceiptStatusRequest(
                    billDate = receipt.billDate,
                    billNumber = billNumberET.text.toString().trim(),
                    description = receipt.description,
                    lineItems = receipt.lineItems,
                    id = receipt.id,
                    taxAmount = receipt.taxAmount,
                    taxType = receipt.taxType,
                    totalAmount = receipt.totalAmount,
                    vendorName = vendorNameET.text.toString().trim(),
                    vendorAddress = vendorAddressET.text.toString().trim(),
                    phoneNumber = phoneNumberET.text.toString().trim(),
                    clientId = receipt.clientId,
                    currency = receipt.currency,
                    markAsBillable = receipt.markAsBillable,
                    subtotal = receipt.subtotal,
                    categoryId = receipt.categoryId,
                    category = receipt.category,
                    includeReceiptFB = receipt.includeReceiptFB,
                    markupPercentFB = receipt.markupPercentFB,
                    addMarkupFB = receipt.addMarkupFB,
                    isTaxInclusive = receipt.isTaxInclusive,
                    note = noteET.text.toString().trim(),
                    paymentAccountId = receipt.paymentAccountId,
                    paymentAccount = receipt.paymentAccount,
                    taxRateId = receipt.taxRateId,
                    taxRate = receipt.taxRate
                )
                val call = ApiConnection.updateUserReceiptData(updateReceiptStatusRequest)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<UpdateReceiptStatusResponse> {
                    override fun onResponse(
                        call: Call<UpdateReceiptStatusResponse>,
                        response: Response<UpdateReceiptStatusResponse>
                    ) {
                        println("MMC Receipt updateReceiptDetails ($isPush, $pushType) success ${Gson().toJson(response.body())}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val updateResponse = response.body()
                            if (updateResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(), updateResponse.message)
                                findNavController().popBackStack()
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(), "", updateResponse?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<UpdateReceiptStatusResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt updateReceiptDetails error ${t.message}")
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

    /**
     * Makes the chosen business the company's FreshBooks business, as the account settings screen
     * does.
     */
    fun selectFreshBooksBusiness(business: FreshBooksBusinessMembersResponse) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.updateFreshbookBusinessAccountId(
                    business.accountId.toString(),
                    business.id,
                    business.name.toString(),
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    true,
                    business.canPushFreshBooksBill,
                    "FreshBooks",
                    true
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        println("MMC Receipt selectFreshBooksBusiness success ${Gson().toJson(response.body())}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            ProjectUtils.showToast(
                                requireContext(),
                                "<b>${business.name}</b> connected successfully."
                            )
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt selectFreshBooksBusiness error ${t.message}")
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
