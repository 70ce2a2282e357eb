package com.calreria.mmcreceipt.activities.createsales_invoice

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.databinding.FragmentCreateSalesInvoiceBinding
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.CreateReceiptModel
import com.calreria.mmcreceipt.model.CreateReceiptModel.ReceiptItemDetail
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ManualInvoiceResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.AppUtility
import com.calreria.mmcreceipt.utility.DateSpinnerUtils
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import java.io.File
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Form for creating a manual sales invoice. It validates the header fields, sums the line items
 * into subtotal, tax and total, and posts the invoice through ApiConnection.CreateManualInvoice.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {

    private var pdffile: File? = null
    private var base64 = ""
    private val mFilePath = ""

    private lateinit var lineitemarryalist: ArrayList<LineItem>
    private var isTaxInclusive = false
    private var selectedCategoryToPosition = 0

    private var QboTaxResponseAL: ArrayList<QBOTaxGroup>? = null
    private var selectedCatPositiontaxgroup = 0
    private var currencySP: SearchableSpinner? = null
    private lateinit var vendor_name_et: EditText
    private lateinit var customer_address: EditText
    private lateinit var phone_et: EditText
    private var currencyAL: ArrayList<String>? = null
    private var selectedCurrencyPosition = 0
    private lateinit var create_date_tv: TextView
    private lateinit var invoice_name_et: EditText

    private lateinit var edit_note1: EditText
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // PERMISSION is reassigned on every view creation with camera and external-storage read.
        PERMISSION = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )


        binding = FragmentCreateSalesInvoiceBinding.inflate(inflater, container, false)
        root = binding.root
        init()
        return root
    }


    private fun init() {
        try {
            lineitemarryalist = ArrayList()
            binding.includeToolBar.backIV.setOnClickListener(this)
            binding.includeToolBar.titleTV.text =
                requireContext().resources.getString(R.string.Sales_Invoice)
            // An empty picker string means no date was chosen yet, so today's date is shown.
            if (DateSpinnerUtils.datePickerFromString == "") {
                binding.textDate.text = ProjectUtils.getCurrentDateAsDDMMYYYY()
            } else {
                binding.textDate.text = DateSpinnerUtils.datePickerFromString
            }
            vendor_name_et = root.findViewById(R.id.vendor_name_et)
            customer_address = root.findViewById(R.id.customer_address)
            phone_et = root.findViewById(R.id.phone_et)
            create_date_tv = root.findViewById(R.id.create_date_tv)
            invoice_name_et = root.findViewById(R.id.invoice_name_et)

            // With an expired plan the save button still gets the click listener and shows the
            // plan-expired text. With an active plan, sub-users get no listener, so saving does
            // nothing for them.
            if (ProjectUtils.isAppExpired()) {
                binding.saveInvoice.setOnClickListener(this)
                binding.saveInvoice.text =
                    requireContext().resources.getString(R.string.plan_expired)
            } else {
                if (!ProjectUtils.getIsSubUsers(requireContext()))
                    binding.saveInvoice.setOnClickListener(this)
            }


            sub_total_et = root.findViewById(R.id.sub_total_et)
            tax_amount_et = root.findViewById(R.id.tax_amount_et)
            total_amount_et = root.findViewById(R.id.total_amount_et)

            edit_note1 = root.findViewById(R.id.edit_note1)      // note field from view
            currencySP = root.findViewById(R.id.currencySP)       // currency spinner from view
            binding.optionScan.setOnClickListener(this)
            binding.textDate.setOnClickListener(this)
            binding.selectTaxGroup.setOnClickListener(this)
            // The view model's currency list is loaded before the spinner is filled from
            // ProjectUtils.CurrencyArrayList.
            viewModel.fetchCurrencyListFromLocalStorage()
            getCurrencyListFromLocalStorage()
            getPrice()
            // The tax group selector and its heading are shown only for the QuickBook integration.
            if (viewModel.integrationName == "QuickBook") {
                binding.selectTaxGroup.visibility = View.VISIBLE
                binding.taxHeading.visibility = View.VISIBLE
            } else {
                binding.selectTaxGroup.visibility = View.GONE
                binding.taxHeading.visibility = View.GONE
            }

            val adapter = ArrayAdapter(
                requireContext(),
                R.layout.list_item, resources.getStringArray(R.array.receipt_category)
            )
            binding.autoCompleteCategory.setAdapter(adapter)

            GetQBOTaxGroup()
            binding.toggleButton.setBackgroundWithTint(
                R.drawable.toggle_background,
                R.color.white
            )
            // Both branches pass the same drawable and colour, so only the 200 ms animation and
            // toggle movement change the look.
            binding.toggleButton.setOnCheckedChangeListener { _, isChecked ->
                binding.toggleButton.changeBackgroundColorWithAnimation(
                    if (isChecked) R.drawable.toggle_background else R.drawable.toggle_background,
                    if (isChecked) R.color.white else R.color.white,
                    200
                )

                binding.toggleButton.moveToggle(200)
                // Each item is recalculated before getPrice runs, so the footer totals reflect the
                // new tax-inclusive flag instead of the old item amounts.
                lifecycleScope.launch {
                    lineitemarryalist.forEach {
                        it.isTaxInclusive = isChecked
                        calculateTotal(it)
                    }

                    viewModel.updateState { copy(taxIncluded = isChecked) }
                    getPrice()

                }
            }
        } catch (e: Exception) {
            println("CreateSalesInvoiceFragment init() error:" + e.message)
        }
    }

    /**
     * Totals are recomputed on every resume, so changes to line items made while the fragment was
     * away show up here.
     */
    override fun onResume() {
        super.onResume()
        getPrice()
    }

    private fun getCurrencyListFromLocalStorage() {
        try {
            currencyAL = ArrayList()
            // A null CurrencyArrayList throws here. The catch then leaves the spinner without an
            // adapter.
            for (obj in ProjectUtils.CurrencyArrayList!!) {
                currencyAL!!.add(obj.currencyName)
            }
            // indexOf returns -1 if the default currency is missing, and that value later blocks
            // saving.
            selectedCurrencyPosition =
                currencyAL!!.indexOf(ProjectUtils.getUserDefaultCurrency(requireContext()))
            val adapter: ArrayAdapter<*> =
                AppUtility.getCommanArrayAdapter(requireContext(), currencyAL!!)
            currencySP!!.adapter = adapter
            currencySP!!.setSelection(selectedCurrencyPosition)
            currencySP!!.onItemSelectedListener = object : OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    selectedCurrencyPosition = position
                    // With QuickBook, changing the currency fetches the tax groups again.
                    if (viewModel.integrationName == "QuickBook") GetQBOTaxGroup() else {
                        if (viewModel.integrationName == "xero" || viewModel.integrationName == "FreshBooks") {
                            if (viewModel.currencyList != null)
                                viewModel.currencyList.filter { it.isoCurrencyCode == currencyAL!![position] }
                                    .firstOrNull()?.categories
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        } catch (e: Exception) {
            println("error in saveRecieptdetails catch part:" + e.message)
        }
    }

    /**
     * Totals come from each line item's totalPrice and taxAmount strings; blank or null values
     * count as zero. When isTaxInclusive is true the tax is already inside the line prices, so the
     * total equals the subtotal. For example, lines of 10.00 and 5.00 with tax 1.50 and 0.75 give
     * subtotal 15.00 and tax 2.25; the total is 17.25 when exclusive and 15.00 when inclusive. A
     * non-numeric value throws, and the catch leaves the three fields holding their previous text.
     */
    private fun getPrice() {
        try {
            if (lineitemarryalist.isNotEmpty()) {
                var subTotal = 0.0        // without tax
                var taxTotal = 0.0        // tax amount
                var total = 0.0           // total including tax

                for (item in lineitemarryalist) {
                    item.totalPrice
                        ?.takeIf { it.isNotBlank() }
                        ?.let {
                            subTotal += it.toDouble()
                        }

                    item.taxAmount
                        ?.takeIf { it.isNotBlank() }
                        ?.let {
                            taxTotal += it.toDouble()
                        }
                }
                // This flag is the fragment field, not the per-item flag that the toggle updates.
                if (isTaxInclusive)
                    total = subTotal
                else
                    total = taxTotal.plus(subTotal)
                binding.subTotalEt.setText(String.format("%.2f", subTotal))
                binding.taxAmountEt.setText(String.format("%.2f", taxTotal))
                binding.totalAmountEt.setText(String.format("%.2f", total))
            } else {
                // With no line items, all three totals read "0.00".
                binding.subTotalEt.setText("0.00");        // without tax
                binding.taxAmountEt.setText("0.00");
                binding.totalAmountEt.setText("0.00");
            }
        } catch (e: java.lang.Exception) {
            println("getPrice() in CreateSalesInvoiceAct :" + e.message);
        }
    }

    private fun saveRecieptdetails() {
        // The fields are checked in screen order. Only the first empty one gets focus and an
        // error, and nothing is sent until every check passes and the device is online.
        if (TextUtils.isEmpty(create_date_tv.text.toString().trim())) {
            create_date_tv.requestFocus()
            ProjectUtils.showToast(requireContext(), getString(R.string.error_date))
        } else if (TextUtils.isEmpty(
                invoice_name_et.text.toString().trim()
            )
        ) {
            invoice_name_et.requestFocus()
            invoice_name_et.isCursorVisible = true
            invoice_name_et.error = getString(R.string.error_invoice)
        } else if (TextUtils.isEmpty(
                vendor_name_et.text.toString().trim()
            )
        ) {
            vendor_name_et.requestFocus()
            vendor_name_et.isCursorVisible = true
            vendor_name_et.error = getString(R.string.error_vendor_name)
        } else if (TextUtils.isEmpty(
                customer_address.text.toString().trim()
            )
        ) {
            customer_address.requestFocus()
            customer_address.isCursorVisible = true
            customer_address.error = getString(R.string.error_customer_address)


        } else if (TextUtils.isEmpty(
                phone_et.text.toString().trim()
            )
        ) {
            phone_et.requestFocus()
            phone_et.isCursorVisible = true
            phone_et.error = getString(R.string.error_phone_number_blank)
        } else if (selectedCurrencyPosition < 0) {
            currencySP?.requestFocus()
            ProjectUtils.showToast(requireContext(), getString(R.string.error_currency))
        } else if (NetworkUtil.isOnline(requireContext())) {
            var responseAPI: Call<ManualInvoiceResponse>? = null

            try {
                val user_company_id =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val user_email_id =
                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                val createReceiptModel = CreateReceiptModel()

                // Line1: vendor name
                createReceiptModel.vendorName = vendor_name_et.text?.toString()?.trim()

                // Line2: customer address
                createReceiptModel.vendorAddress = customer_address.text.toString()

                // Line3: phone number
                createReceiptModel.phoneNumber = phone_et.text.toString()

                // Line4: currency drop down meu
                createReceiptModel.currency = currencyAL?.get(selectedCurrencyPosition)

                // Line5: sub total
                createReceiptModel.subTotal = sub_total_et.text?.toString()?.takeIf { it.isNotEmpty() }?.trim() ?: "0.0"


                createReceiptModel.taxAmount = tax_amount_et.text?.toString()?.takeIf { it.isNotEmpty() }?.trim()?.toDouble() ?: 0.0
                createReceiptModel.totalAmount = total_amount_et.text?.toString()?.takeIf { it.isNotEmpty() }?.trim()?.toDouble() ?: 0.0

                // Line6: isTaxInclusive (checkbox)
                createReceiptModel.taxInclusive = isTaxInclusive

                createReceiptModel.companyId = user_company_id
                createReceiptModel.emailId = user_email_id
                createReceiptModel.billNumber = invoice_name_et.text.toString();
                // The date shown as day.month.year with dots is sent in year-month-day form with
                // dashes.
                createReceiptModel.billDate = ProjectUtils.changeStringDateFormatForFreshBooks(create_date_tv.text?.toString()?.trim()
                        , SimpleDateFormat("dd.MM.yyyy"),"yyyy-MM-dd")
                createReceiptModel.isManualInvoice = true
                // The tax rate id and name are set only for a QuickBook integration in the US
                // region; otherwise they stay unset on the request. The integration is read from
                // shared preferences here, not from viewModel.integrationName.
                if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "QuickBook") {
                    if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "quickBooksOnlineRegion"
                        ) == "US"
                    ) {
                        // selectedCatPositiontaxgroup must be a valid index into QboTaxResponseAL
                        // when that list is non-null. If the list is null, both fields become
                        // null.
                        createReceiptModel.taxRateId = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.id
                        createReceiptModel.taxRate = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name
                    }
                }

                createReceiptModel.note = edit_note1.text.toString()
                val receiptItemDetailARr = ArrayList<CreateReceiptModel.ReceiptItemDetail>()
                receiptItemDetailARr.clear()
                // Each line item is copied into a fresh ReceiptItemDetail. The list is rebuilt on
                // every save, so repeated saves do not accumulate lines.
                for (tempobj in lineitemarryalist) {
                    val receiptItemDetail = ReceiptItemDetail()

                    val trackingCategoryReceipt = ReceiptItemDetail.TrackingCategory()

                    receiptItemDetail.sumOfTotalPrice = tempobj.totalPrice?.toDouble()
                    receiptItemDetail.id = 0
                    receiptItemDetail.receiptId = 0
                    receiptItemDetail.itemName = tempobj.itemName

                    receiptItemDetail.taxGroupId = tempobj.taxGroupId
                    receiptItemDetail.taxGroupName = tempobj.taxGroupName
                    receiptItemDetail.classId = tempobj.classId
                    receiptItemDetail.className = tempobj.class_2

                    receiptItemDetail.taxCodeId = tempobj.taxCodeId
                    // Each amount is rounded to two decimals by formatting and parsing again, so
                    // 1.2345 is sent as 1.23.
                    receiptItemDetail.freshBooksTaxPercent = (String.format("%.2f", tempobj.freshBooksTaxPercent?.toDouble())).toDouble()
                    receiptItemDetail.taxAmount = (String.format("%.2f", tempobj.taxAmount?.toDouble())).toDouble()
                    receiptItemDetail.qty = tempobj.qty
                    // When a line has no category id, "-1" is sent rather than an empty or null
                    // value.
                    receiptItemDetail.freshBooksCategoryId =
                        if (tempobj.freshBooksCategoryId.isNullOrEmpty()) "-1" else tempobj.freshBooksCategoryId

                    receiptItemDetail.isTaxInclusive =
                        tempobj.isTaxInclusive;
                    receiptItemDetail.totalPrice =
                        tempobj.totalPrice;
                    receiptItemDetail.freshBooksTaxName = tempobj.freshBooksTaxName
                    receiptItemDetail.freshBooksCategory = tempobj.freshBooksCategory

                    // copy the line item's tracking category (or an empty one) into the request type
                    val trackingCategory = tempobj.trackingCategory ?: TrackingCategory()
                    trackingCategoryReceipt.optionId1 = trackingCategory.optionId1
                    trackingCategoryReceipt.optionName1 = trackingCategory.optionName1
                    trackingCategoryReceipt.optionId2 = trackingCategory.optionId2
                    trackingCategoryReceipt.optionName2 = trackingCategory.optionName2
                    trackingCategoryReceipt.trackingCategoryId1 = trackingCategory.trackingCategoryId1
                    trackingCategoryReceipt.trackingCategoryId2 = trackingCategory.trackingCategoryId2
                    trackingCategoryReceipt.trackingCategoryName2 = trackingCategory.trackingCategoryName2
                    trackingCategoryReceipt.trackingCategoryName1 = trackingCategory.trackingCategoryName1
                    receiptItemDetail.trackingCategory = trackingCategoryReceipt

                    receiptItemDetailARr.add(receiptItemDetail)
                }

                createReceiptModel.line = receiptItemDetailARr
                responseAPI = ApiConnection.CreateManualInvoice(createReceiptModel)
                // The progress dialog is shown before enqueue, and each callback hides it first.
                DialogUtil.showProgress(requireActivity())
                responseAPI.enqueue(object : Callback<ManualInvoiceResponse?> {
                    override fun onResponse(
                        call: Call<ManualInvoiceResponse?>,
                        response: Response<ManualInvoiceResponse?>
                    ) {
                        println("MMC Receipt save Receipt success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        // For HTTP 200, a null body or success false shows the server message in a
                        // dialog. Other status codes only hide the progress dialog.
                        if (response.code() == 200) {
                            val CreateReceiptModelRes = response.body()
                            if (CreateReceiptModelRes == null || !CreateReceiptModelRes.success) {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    CreateReceiptModelRes?.message
                                )
                            } else if (CreateReceiptModelRes.success) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    CreateReceiptModelRes.message
                                )
                                if (CreateReceiptModelRes.success) {
                                    // After a successful save, the stored tax-inclusive preference
                                    // is reset to false. The user is then taken to the upload
                                    // screen with the ready tab selected through "goToTab".
                                    isTaxInclusive= false
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "isTaxInclusive",
                                        isTaxInclusive
                                    )
                                    findNavController()
                                        .navigate(
                                            R.id.nav_view_upload_sales_invoice,
                                            bundleOf("goToTab" to getString(R.string.tab_title_ready))
                                        )

                                }

                            }
                        }
                    }

                    // A network failure shows a generic error dialog, and the form keeps its
                    // contents for another try.
                    override fun onFailure(call: Call<ManualInvoiceResponse?>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt create Receipt error ${t.message}")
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
