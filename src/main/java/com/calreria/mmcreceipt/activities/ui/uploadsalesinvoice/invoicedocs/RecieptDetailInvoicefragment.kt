package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.receipt_detail.ReceiptDetailFragment
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapter
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.UpdateReceiptStatusRequest
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import com.calreria.mmcreceipt.utility.enqueue
import com.calreria.mmcreceipt.utility.lineItemAEDListener
import com.calreria.mmcreceipt.utility.loadIntegrationList
import com.calreria.mmcreceipt.utility.loadDocument
import com.calreria.mmcreceipt.utility.removeLineItem
import com.calreria.mmcreceipt.utility.showLineItemDialog
import com.calreria.mmcreceipt.utility.showLineItemTotals
import com.calreria.mmcreceipt.utility.showSettingsDialog
import com.calreria.mmcreceipt.utility.storeLineItem
import com.calreria.mmcreceipt.utility.whenOnline
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit2.Call

/**
 * Detail screen of one sales invoice (nav_receipt_salesinvoicedetail), opened from a row of the
 * sales invoice lists with the "receiptDetail" (ReceiptModel) and "dynamicTitle" arguments. As
 * ReceiptDetailFragment does for a receipt, it shows the invoice's images, customer, number,
 * address, phone, date, currency, tax-inclusive switch, totals and line items with the categories
 * of the company's integration ("prefKeyIntegrationWith"), and clears its unread mark. Save sends
 * the edits through updateUserReceiptData; a push saves first, then pushes the invoice as a sales
 * invoice, built as the Ready tab builds its batch (FreshBooks asks for the business first).
 */
class RecieptDetailInvoicefragment : Fragment(), View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var vendor_name_et: AutoCompleteTextView
    private lateinit var invoice_name_et: EditText
    private lateinit var create_date_tv: TextView
    private lateinit var customer_address: EditText
    private lateinit var phone_et: EditText
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var tax_inclusive_cb: SwitchCompat
    private lateinit var edit_note: EditText
    private lateinit var currencySP: SearchableSpinner
    private lateinit var lineItemRV: RecyclerView
    private lateinit var noLineItemTV: TextView
    private lateinit var currencyAdapter: ArrayAdapter<String>
    private lateinit var customerAdapter: ArrayAdapter<String>
    private lateinit var lineItemAdapter: LineItemAdapter<Any>

    private var receiptModel: ReceiptModel? = null
    private var receiptUrlList = ArrayList<GetImageUrlsByReceiptIdResponse>()
    private var lineitemarryalist = ArrayList<LineItem>()

    /**
     * The integration's categories: labels for the line item dialog, and the responses of the
     * integration's own type, which LineItemAdapter and LineItemAddEditDialog cast to that type.
     */
    private var categoryAL = ArrayList<String>()
    private var categoriesResponseAL = ArrayList<Any>()
    /** The integration's customers, offered while the customer's name is typed. */
    private var customerAL = ArrayList<String>()
    private var currencyAL = ArrayList<String>()
    private var selectedCurrencyPosition = -1

    private var mCalendar: Calendar = Calendar.getInstance()
    private var isTaxInclusive = false
    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

    /** What the form held when it was last shown or saved; leaving with anything else asks first. */
    private var shownState = ""

    /**
     * Position in freshBooksBusinessesResponseAL of the business picked in the chooser; -1 when
     * none is picked.
     */
    var selectedBusinessPosition: Int? = -1
    var freshBooksBusinessesResponseAL: ArrayList<FreshBooksBusinessMembersResponse>? = ArrayList()

    private val integrationWith get() = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
    private val companyId get() = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            receiptModel = it.getParcelable("receiptDetail")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_reciept_detail_invoice, container, false)
        vendor_name_et = rootView.findViewById(R.id.vendor_name_et)
        invoice_name_et = rootView.findViewById(R.id.invoice_name_et)
        create_date_tv = rootView.findViewById(R.id.create_date_tv)
        customer_address = rootView.findViewById(R.id.customer_address)
        phone_et = rootView.findViewById(R.id.phone_et)
        sub_total_et = rootView.findViewById(R.id.sub_total_et)
        tax_amount_et = rootView.findViewById(R.id.tax_amount_et)
        total_amount_et = rootView.findViewById(R.id.total_amount_et)
        tax_inclusive_cb = rootView.findViewById(R.id.tax_inclusive_cb)
        edit_note = rootView.findViewById(R.id.edit_note)
        currencySP = rootView.findViewById(R.id.currency_sp)
        lineItemRV = rootView.findViewById(R.id.line_item_rv)
        noLineItemTV = rootView.findViewById(R.id.no_line_item_tv)

        // The title is the customer name the row passed, or "Receipt Details" when none was passed.
        arguments?.let {
            activity?.findViewById<Toolbar>(R.id.toolbar)
                ?.setTitle(RecieptDetailInvoicefragmentArgs.fromBundle(it).dynamicTitle)
        }

        for (id in listOf(R.id.save_tv, R.id.push_tv, R.id.line_item_add_iv, R.id.create_date_tv, R.id.date_imv)) {
            rootView.findViewById<View>(id).setOnClickListener(this)
        }
        setUpAllSpinner()
        lineItemAdapter = LineItemAdapter(requireActivity(), receiptUrlList, receiptModel, lineitemarryalist,
            categoryAL, categoriesResponseAL, false, lineItemAEDListener(::deleteLineItems, ::saveLineItem))
        lineItemRV.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        lineItemRV.adapter = lineItemAdapter
        tax_inclusive_cb.setOnClickListener {
            isTaxInclusive = tax_inclusive_cb.isChecked
            calSubTotalWithLineItems()
            lineItemAdapter.notifyDataSetChanged()
        }

        showReceiptDetails()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (formState() != shownState) {
                DialogUtil.showTwoButtonDialog(requireContext(), "", getString(R.string.update_or_exit_message),
                    getString(R.string.save), getString(R.string.discard), ReceiptCallbackSelectionOne(this@RecieptDetailInvoicefragment))
            } else {
                findNavController().popBackStack()
            }
        }
        getReceiptById()
        getMMCFreshbooksAllCurrecny()
        loadIntegrationLists()
        return rootView
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.create_date_tv, R.id.date_imv -> showDatePicker()
            R.id.save_tv -> updateReceiptDetails(false, "")
            R.id.push_tv -> DialogUtil.showTwoButtonDialog(
                requireContext(), "",
                getString(R.string.confirm_to_push_bill_msg) + " " + integrationWith + " " + getString(R.string.invoice_msg),
                getString(R.string.yes), getString(R.string.no),
                FreshBooksAuthPushSelection(this, "Push as bill")
            )
            R.id.line_item_add_iv -> showLineItemDialog(receiptModel, receiptUrlList, categoryAL, categoriesResponseAL,
                LineItem(receiptId = receiptModel?.id), false, ::saveLineItem)
        }
    }

    /**
     * Fills the form from the invoice. The server's date "yyyy-MM-dd'T'HH:mm:ss" is shown as
     * "dd.MM.yyyy".
     */
    private fun showReceiptDetails() {
        val receipt = receiptModel ?: return
        vendor_name_et.setText(receipt.vendorName)
        invoice_name_et.setText(receipt.billNumber)
        customer_address.setText(receipt.vendorAddress)
        phone_et.setText(receipt.phoneNumber)
        create_date_tv.text = ProjectUtils.changeStringDateFormat(receipt.billDate?.trim(), "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy")
        sub_total_et.setText(receipt.subtotal)
        tax_amount_et.setText(receipt.taxAmount?.let { df.format(it) })
        total_amount_et.setText(receipt.totalAmount?.let { df.format(it) })
        edit_note.setText(receipt.note)
        isTaxInclusive = receipt.isTaxInclusive == true
        tax_inclusive_cb.isChecked = isTaxInclusive
        for (symbolId in listOf(R.id.currency_symbol_subtotal, R.id.currency_symbol_tax, R.id.currency_symbol_total)) {
            rootView.findViewById<TextView>(symbolId).text = receipt.symbol
        }
        lineitemarryalist.clear()
        receipt.lineItems?.let { lineitemarryalist.addAll(it) }
        lineItemAdapter.notifyDataSetChanged()
        showHideNoLineItem()
        selectCurrency()
        shownState = formState()
    }

    /** The edited values that saving sends, to tell whether there is anything unsaved. */
    private fun formState(): String = listOf(vendor_name_et.text, invoice_name_et.text, customer_address.text,
        phone_et.text, create_date_tv.text, sub_total_et.text, tax_amount_et.text, total_amount_et.text,
        edit_note.text, isTaxInclusive, selectedCurrencyPosition).joinToString("|")

    private fun showHideNoLineItem() {
        lineItemRV.visibility = if (lineitemarryalist.isEmpty()) View.GONE else View.VISIBLE
        noLineItemTV.visibility = if (lineitemarryalist.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showDatePicker() {
        DatePickerDialog(requireContext(), { _, year, monthOfYear, dayOfMonth ->
            mCalendar[year, monthOfYear] = dayOfMonth
            create_date_tv.text = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(mCalendar.time)
        }, mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH], mCalendar[Calendar.DAY_OF_MONTH]).show()
    }

    private fun setUpAllSpinner() {
        currencyAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, currencyAL as List<String>)
        currencyAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        currencySP.adapter = currencyAdapter
        currencySP.title = getString(R.string.select_currency)
        currencySP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedCurrencyPosition = -1
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedCurrencyPosition = position
            }
        }
        customerAdapter = ArrayAdapter(requireContext(), R.layout.custom_dropdown_item, customerAL)
        vendor_name_et.setAdapter(customerAdapter)
    }

    /**
     * Selects the invoice's currency, or the company's default when it has none; a spinner shows
     * its first entry when neither is in the list.
     */
    private fun selectCurrency() {
        val code = receiptModel?.currency ?: AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompanyDefaultCurrency")
        selectedCurrencyPosition = currencyAL.indexOf(code).coerceAtLeast(if (currencyAL.isEmpty()) -1 else 0)
        if (selectedCurrencyPosition > -1) currencySP.setSelection(selectedCurrencyPosition, false)
    }

    /**
     * Loads the invoice with its line items, clears its unread mark, and loads its images into the
     * pager.
     */
    private fun getReceiptById() = whenOnline {
        loadDocument(receiptModel?.id, receiptUrlList, rootView, { receiptModel }) {
            receiptModel = it
            lineItemAdapter = LineItemAdapter(requireActivity(), receiptUrlList, receiptModel, lineitemarryalist,
                categoryAL, categoriesResponseAL, false, lineItemAEDListener(::deleteLineItems, ::saveLineItem))
            lineItemRV.adapter = lineItemAdapter
            showReceiptDetails()
        }
    }

    /** The currencies for the spinner, with the invoice's currency selected. */
    private fun getMMCFreshbooksAllCurrecny() = whenOnline {
        enqueue(ApiConnection.getAllCurrency(), "getMMCFreshbooksAllCurrecny", false) { body ->
            currencyAL.clear()
            body?.forEach { currencyAL.add(it.code.toString()) }
            currencyAdapter.notifyDataSetChanged()
            val unchanged = formState() == shownState
            selectCurrency()
            if (unchanged) shownState = formState()
        }
    }

    /**
     * The integration's income categories for the line items and its customers, each sorted by
     * its comparator. Without an integration the app's own categories serve the line items.
     */
    private fun loadIntegrationLists() = whenOnline {
        when (integrationWith) {
            "QuickBook" -> {
                loadList(ApiConnection.getQBOCategories(companyId), { it }, categoriesResponseAL, categoryAL,
                    QBOCategoriesComparator()) { it.fullyQualifiedName }
                loadList(ApiConnection.getQBOCustomers(companyId), { it }, ArrayList(), customerAL,
                    QBOCustomersComparator()) { it.fullyQualifiedName }
            }
            "Xero" -> {
                loadList(ApiConnection.getXeroAccounts(companyId), { it }, categoriesResponseAL, categoryAL,
                    XeroCategoryNameComparator()) { it.name }
                loadList(ApiConnection.getXeroVendors(companyId, false), { it }, ArrayList(), customerAL,
                    XeroCustomersComparator()) { it.name }
            }
            "Reckon" -> loadList(ApiConnection.getReckonAccounts(companyId), { it }, categoriesResponseAL, categoryAL,
                ReckonCategoryNameComparator()) { it.name }
            "FreshBooks" -> {
                loadList(ApiConnection.getFreshBooksCategories(companyId), { it?.categories }, categoriesResponseAL, categoryAL,
                    null, MMCCategoriesAccountAlertA(this), MMCCategoriesAccountAlertB(this)) { it.category }
                loadList(ApiConnection.getFreshBooksCustomers(companyId), { it }, ArrayList(), customerAL,
                    FreshBooksCustomersComparator(), MMCCustomersAccountAlertA(this), MMCCustomersAccountAlertB(this)) { it.organization }
            }
            else -> loadList(ApiConnection.getMMCDefaultCategory(companyId), { it }, categoriesResponseAL, categoryAL,
                DefaultMMCCategoryComparator()) { it.freshBooksCategory }
        }
    }

    /**
     * Fills [responses] (sorted by [comparator]) and their [labels] from one list call of the
     * integration, then refreshes what shows them. A 403 (not connected) or 406 answer offers
     * account settings through [on403] / [on406].
     */
    private fun <R, T> loadList(
        call: Call<FreshBooksGenricResponse<R>>,
        items: (R?) -> List<T>?,
        responses: ArrayList<in T>,
        labels: ArrayList<String>,
        comparator: Comparator<T>?,
        on403: DialogUtil.OnAlertOptionSelection? = null,
        on406: DialogUtil.OnAlertOptionSelection? = null,
        label: (T) -> String?
    ) = loadIntegrationList(call, items, responses, labels, comparator, on403, on406, label) {
        customerAdapter.notifyDataSetChanged()
        lineItemAdapter.notifyDataSetChanged()
    }

    private fun saveLineItem(lineItem: LineItem, dialog: Dialog) =
        storeLineItem(lineItem, receiptModel?.id, isTaxInclusive, dialog, ::showLineItems)

    private fun deleteLineItems(item: LineItem) = removeLineItem(item, receiptModel?.id, ::showLineItems)

    /** The stored line items, then the subtotal, tax and total from them. */
    private fun showLineItems(lines: List<LineItem>?) {
        lineitemarryalist.clear()
        lines?.let { lineitemarryalist.addAll(it) }
        receiptModel?.lineItems = ArrayList(lineitemarryalist)
        calSubTotalWithLineItems()
        lineItemAdapter.notifyDataSetChanged()
        showHideNoLineItem()
    }

    private fun calSubTotalWithLineItems() =
        showLineItemTotals(lineitemarryalist, isTaxInclusive, sub_total_et, tax_amount_et, total_amount_et)

    /** The first message of the form's checks, or null when it may be saved. */
    private fun validationMessage(): String? = when {
        create_date_tv.text.isNullOrBlank() -> getString(R.string.error_date)
        invoice_name_et.text.isNullOrBlank() -> getString(R.string.error_invoice)
        vendor_name_et.text.isNullOrBlank() -> getString(R.string.error_vendor_name)
        selectedCurrencyPosition < 0 -> getString(R.string.error_currency)
        tax_amount_et.text.toString().toDoubleOrNull() == null -> getString(R.string.error_tax_amount)
        total_amount_et.text.toString().toDoubleOrNull() == null -> getString(R.string.error_total_amount)
        else -> null
    }

    /**
     * Saves the edited invoice. Without a push the screen is left afterwards; with a push the
     * invoice is pushed next to the company's integration (a sales invoice's pushType is always
     * "Push as bill", as on the Ready tab).
     */
    fun updateReceiptDetails(isPush: Boolean, pushType: String) {
        val message = validationMessage()
        if (message != null) {
            ProjectUtils.showToast(requireContext(), message)
            return
        }
        whenOnline {
            val receipt = receiptModel!!
            val request = UpdateReceiptStatusRequest(
                id = receipt.id,
                vendorName = vendor_name_et.text?.toString()?.trim(),
                billDate = ProjectUtils.changeStringDateFormat(create_date_tv.text.toString().trim(), "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss"),
                billNumber = invoice_name_et.text?.toString()?.trim(),
                description = receipt.description,
                lineItems = lineitemarryalist,
                subtotal = sub_total_et.text?.toString()?.trim(),
                taxAmount = tax_amount_et.text.toString().toDouble(),
                totalAmount = total_amount_et.text.toString().toDouble(),
                taxType = receipt.taxType,
                vendorAddress = customer_address.text?.toString()?.trim(),
                phoneNumber = phone_et.text?.toString()?.trim(),
                clientId = receipt.clientId,
                currency = currencyAL[selectedCurrencyPosition],
                markAsBillable = receipt.markAsBillable,
                categoryId = receipt.categoryId,
                category = receipt.category,
                includeReceiptFB = receipt.includeReceiptFB,
                markupPercentFB = receipt.markupPercentFB,
                addMarkupFB = receipt.addMarkupFB,
                isTaxInclusive = isTaxInclusive,
                note = edit_note.text?.toString()?.trim(),
                paymentAccountId = receipt.paymentAccountId,
                paymentAccount = receipt.paymentAccount,
                taxRateId = receipt.taxRateId,
                taxRate = receipt.taxRate
            )
            enqueue(ApiConnection.updateUserReceiptData(request), "updateReceiptDetails") { body ->
                if (body?.success == true) {
                    // The screen's invoice follows what was saved, so a push sends the edited values.
                    receipt.vendorName = request.vendorName
                    receipt.billDate = request.billDate
                    receipt.billNumber = request.billNumber
                    receipt.subtotal = request.subtotal
                    receipt.taxAmount = request.taxAmount
                    receipt.totalAmount = request.totalAmount
                    receipt.vendorAddress = request.vendorAddress
                    receipt.phoneNumber = request.phoneNumber
                    receipt.currency = request.currency
                    receipt.isTaxInclusive = isTaxInclusive
                    receipt.note = request.note
                    receipt.lineItems = ArrayList(lineitemarryalist)
                    shownState = formState()
                    if (isPush) {
                        pushInvoice()
                    } else {
                        ProjectUtils.showToast(requireContext(), body.message)
                        findNavController().popBackStack()
                    }
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
                }
            }
        }
    }

    /**
     * Pushes the saved invoice to the company's integration as a sales invoice: QuickBooks, Xero and
     * Reckon straight away, FreshBooks once it is authorised and its business chosen; otherwise the
     * user is offered account settings.
     */
    private fun pushInvoice() = whenOnline {
        val invoices = listOf(receiptModel!!)
        when (integrationWith) {
            "QuickBook" -> enqueue(ApiConnection.createQBOBatchMultiSalesInvoice(companyId,
                ReadysalesFragment.qboSalesInvoiceRequests(requireContext(), invoices)), "pushInvoice QuickBook") { onPushed(it) }
            "Xero" -> enqueue(ApiConnection.createXeroBatchMultiBills(
                ReadysalesFragment.xeroSalesInvoiceRequests(companyId, invoices)), "pushInvoice Xero") { onPushed(it) }
            "Reckon" -> enqueue(ApiConnection.createReckonSalesInvoice(
                ReadysalesFragment.reckonSalesInvoiceRequests(companyId, invoices)), "pushInvoice Reckon") { onPushed(it) }
            "FreshBooks" -> enqueue(ApiConnection.freshBooksAuthCheck(companyId), "freshBooksAuthCheck") { authorized ->
                if (authorized == true) getFreshBooksBusinessMembers()
                else showSettingsDialog(getString(R.string.freshbooks_authorize_check_message), FreshBooksAuthSettingsSelection(this))
            }
            else -> showSettingsDialog(getString(R.string.accounting_validation_error_message_invoice), FreshBooksPushIgnoreSelection(this))
        }
    }

    /**
     * A push counts only when the body says success with statuscode 200: the sales screen then
     * opens on its Pushed tab. 403 means the integration must be connected again, 406 that its
     * settings are incomplete; both offer account settings.
     */
    private fun onPushed(body: FreshBooksGenricResponse<*>?) {
        if (body?.success == true && body.statuscode == 200) {
            ProjectUtils.showToast(requireContext(), body.message)
            findNavController().navigate(
                RecieptDetailInvoicefragmentDirections.actionNavReceiptDetailToNavViewUpload().actionId,
                bundleOf("goToTab" to getString(R.string.tab_title_pushed))
            )
        } else if (body?.statuscode == 403 || body?.statuscode == 406) {
            showSettingsDialog(body.message, FreshBooksPushSettingsSelection(this))
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
        }
    }

    /**
     * Loads the company's FreshBooks businesses into freshBooksBusinessesResponseAL, sorted by name,
     * and opens the chooser with the currently selected business ticked.
     */
    private fun getFreshBooksBusinessMembers() = whenOnline {
        val loginType: String? = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
        val emailOrPhone: String? = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
        enqueue(ApiConnection.getFreshBooksBusinessMembers(companyId, loginType, emailOrPhone), "getFreshBooksBusinessMembers") { body ->
            if (body?.success == true && body.statuscode == 200) {
                val businesses = body.data.orEmpty().sortedWith(FreshBooksBusinessMembersComparator())
                freshBooksBusinessesResponseAL = ArrayList(businesses)
                if (businesses.isNotEmpty()) {
                    selectedBusinessPosition = businesses.indexOfFirst { it.isSelected == true }
                    showFreshBooksBusinessChooser()
                } else {
                    // No business is connected yet; account settings is where one is chosen.
                    showSettingsDialog(getString(R.string.error_select_company), FreshBooksMembersAccountAlertC(this))
                }
            } else if (body?.statuscode == 403) {
                showSettingsDialog(getString(R.string.freshbooks_authorize_check_message), FreshBooksMembersAccountAlertA(this))
            } else {
                showSettingsDialog(body?.message, FreshBooksMembersAccountAlertB(this))
            }
        }
    }

    /**
     * The chooser's Done button goes through BusinessSelectClickListener, which calls
     * selectFreshBooksBusiness with the ticked business. Its rows are ticked as the receipt
     * detail's are.
     */
    private fun showFreshBooksBusinessChooser() {
        val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_select_business)
        val rvBusinesses: RecyclerView = dialog.findViewById(R.id.business_members_rv)
        val businessListRVAdapter = BusinessListRVAdapter(
            requireContext(),
            freshBooksBusinessesResponseAL!!,
            ReceiptDetailFragment::class.java.name,
            BusinessSubscribeClickListener()
        )
        businessListRVAdapter.setSelectedBusinessPosition(selectedBusinessPosition ?: -1)
        rvBusinesses.adapter = businessListRVAdapter
        rvBusinesses.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.btn_done).setOnClickListener(
            BusinessSelectClickListener(this, businessListRVAdapter, dialog)
        )
        dialog.show()
    }

    /**
     * Makes the chosen business the company's FreshBooks business, then pushes the invoice to it.
     */
    fun selectFreshBooksBusiness(business: FreshBooksBusinessMembersResponse) = whenOnline {
        val call = ApiConnection.updateFreshbookBusinessAccountId(
            business.accountId.toString(),
            business.id,
            business.name.toString(),
            companyId,
            true,
            business.canPushFreshBooksBill,
            "FreshBooks",
            true
        )
        enqueue(call, "selectFreshBooksBusiness") { body ->
            if (body?.success == true) {
                AppSharedPref.setBooleanPreferences(requireContext(), "prefKeyCanPushFreshbooksBill", business.canPushFreshBooksBill == true)
                enqueue(ApiConnection.createFreshBooksBatchSalesInvoice(companyId,
                    ReadysalesFragment.freshBooksSalesInvoiceRequests(listOf(receiptModel!!))), "pushInvoice FreshBooks") { onPushed(it) }
            } else {
                DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
            }
        }
    }
}
