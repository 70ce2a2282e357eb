/*
 * Shows one receipt for editing and pushes it to the company's accounting integration.
 * onCreateView builds the views and adapters and fills the form from the argument's receipt. It
 * then starts loading the full receipt, the currencies and the integration's lists; each load
 * refills lists that LineItemAdapter and the spinners share, in place, and refreshes the form
 * without counting that as an edit. The back button compares formState with shownState to find
 * unsaved edits. pushReceipt runs only after a successful save has copied the edits into
 * receiptModel, which every push method reads; a FreshBooks push continues only after the auth
 * check, the business chooser and selectFreshBooksBusiness.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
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
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapter
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateQBOBillRequest
import com.calreria.mmcreceipt.model.CreateQBOExpenseRequest
import com.calreria.mmcreceipt.model.CreateReckonBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.PaymentMethodResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.UpdateReceiptStatusRequest
import com.calreria.mmcreceipt.model.UpdateReceiptStatusResponse
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.enqueue
import com.calreria.mmcreceipt.utility.lineItemAEDListener
import com.calreria.mmcreceipt.utility.loadIntegrationList
import com.calreria.mmcreceipt.utility.loadDocument
import com.calreria.mmcreceipt.utility.removeLineItem
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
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
import java.util.Random
import retrofit2.Call

/**
 * Detail screen of one receipt, opened from a home row with the "receiptDetail" (ReceiptModel) and
 * "dynamicTitle" arguments. It shows the receipt's images, vendor, date, numbers, currency, payment
 * account, billable customer, tax-inclusive switch, totals and line items, with the choices of the
 * company's integration ("prefKeyIntegrationWith"), and clears the receipt's unread mark. Save sends
 * the edits through updateUserReceiptData; a push saves first, then pushes the receipt as a bill or
 * an expense (FreshBooks asks for the business first).
 */
class ReceiptDetailFragment : Fragment(), View.OnClickListener {

    /**
     * These views are looked up in onCreateView; as lateinit properties they throw
     * UninitializedPropertyAccessException if they are read before that.
     */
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
    private lateinit var customer_name_tv: TextView
    private lateinit var mark_as_billable_tv: TextView
    private lateinit var currencySP: SearchableSpinner
    private lateinit var payment_sp: Spinner
    private lateinit var classification_sp: Spinner
    private lateinit var lineItemRV: RecyclerView
    private lateinit var noLineItemTV: TextView
    /**
     * Created in setUpAllSpinner over the label lists themselves. Clearing and refilling a list,
     * then calling notifyDataSetChanged, is what changes a spinner's entries.
     */
    private lateinit var currencyAdapter: ArrayAdapter<String>
    private lateinit var paymentSpinnerAdapter: ArrayAdapter<String>
    private lateinit var vendorAdapter: ArrayAdapter<String>
    private lateinit var classificationAdapter: ArrayAdapter<String>
    /**
     * Built in onCreateView with the argument's receipt, then built again with the loaded receipt
     * when getReceiptById returns.
     */
    private lateinit var lineItemAdapter: LineItemAdapter<Any>

    /**
     * Set from the arguments, then replaced by the receipt that loadDocument returns. A successful
     * save copies the edited values into it, and the push methods read from it, not from the
     * views.
     */
    private var receiptModel: ReceiptModel? = null
    /**
     * The image list and the line item list are passed by reference to LineItemAdapter and the
     * line item dialog. They are cleared and refilled, never reassigned, so those holders see the
     * changes.
     */
    private var receiptUrlList = ArrayList<GetImageUrlsByReceiptIdResponse>()
    private var lineitemarryalist = ArrayList<LineItem>()

    /**
     * The integration's categories: labels for the line item dialog, and the responses of the
     * integration's own type (QBOCategoriesResponse, FreshBooksCategoriesResponse.Category or
     * DefaultMMCCategoryResponse), which LineItemAdapter and LineItemAddEditDialog cast to that type.
     */
    private var categoryAL = ArrayList<String>()
    private var categoriesResponseAL = ArrayList<Any>()
    private var vendorAL = ArrayList<String>()
    /** The integration's customers for MarkAsBiilableDialog: QBOCustomersResponse or FreshBooksCustomersResponse. */
    private var customerAL = ArrayList<String>()
    private var customersResponseAL = ArrayList<Any>()
    private var currencyAL = ArrayList<String>()
    /**
     * Filled in the same loop as currencyAL, so a position means the same currency in both lists.
     */
    private var getAllCurrencyResponseAL = ArrayList<GetAllCurrencyResponse>()
    private var paymentmethodAL = ArrayList<String>()
    private var paymentmethodALResponseAL = ArrayList<PaymentMethodResponse>()
    /**
     * A value of -1 means nothing is chosen. The spinner listeners and the select helpers set
     * these values, and formState includes them, so a change of choice counts as an unsaved edit.
     */
    private var selectedCurrencyPosition = -1
    private var selectedCatPositionpayment = -1
    /** Reckon's classifications for the whole bill, after a "Select classification" entry. */
    private var classificationAL = ArrayList<String>()
    /**
     * Position 0 holds the placeholder entry, which has only a name. classifyLineItems treats
     * position 0 as "no classification".
     */
    private var classificationResponseAL = ArrayList<ReckonClassificationResponse>()
    private var selectedClassificationPosition = -1

    /**
     * Starts at the current date and then keeps the last date picked. The receipt's own date is
     * not loaded into it, so the picker first opens on today.
     */
    private var mCalendar: Calendar = Calendar.getInstance()
    /**
     * Mirrors the switch. Totals, saved line items and the save request all read it.
     */
    private var isTaxInclusive = false
    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

    /** What the form held when it was last shown or saved; leaving with anything else asks first. */
    private var shownState = ""

    /**
     * "Push as bill" or "Push as expense", kept from updateReceiptDetails until the FreshBooks
     * business has been chosen.
     */
    private var pushType = ""

    /**
     * Position in freshBooksBusinessesResponseAL of the business picked in the chooser; -1 when
     * none is picked.
     */
    var selectedBusinessPosition: Int? = -1
    /**
     * Filled by getFreshBooksBusinessMembers and given by reference to the chooser's adapter.
     */
    var freshBooksBusinessesResponseAL = ArrayList<FreshBooksBusinessMembersResponse>()

    /**
     * Both getters read the preferences on every access and call requireContext, so they need an
     * attached fragment. Any integration value not matched below, including null, takes the
     * default branches.
     */
    private val integrationWith get() = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
    private val companyId get() = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the argument, receiptModel stays null; showReceiptDetails then leaves the form
        // empty and shownState stays "".
        arguments?.let {
            receiptModel = it.getParcelable("receiptDetail")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_receipt_detail, container, false)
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
        customer_name_tv = rootView.findViewById(R.id.customer_name_tv)
        mark_as_billable_tv = rootView.findViewById(R.id.mark_as_billable_tv)
        currencySP = rootView.findViewById(R.id.currency_sp)
        payment_sp = rootView.findViewById(R.id.payment_sp)
        classification_sp = rootView.findViewById(R.id.classification_sp)
        lineItemRV = rootView.findViewById(R.id.line_item_rv)
        noLineItemTV = rootView.findViewById(R.id.no_line_item_tv)

        // The title is the vendor name the row passed, or "Receipt Details" when none was passed.
        arguments?.let {
            activity?.findViewById<Toolbar>(R.id.toolbar)
                ?.setTitle(ReceiptDetailFragmentArgs.fromBundle(it).dynamicTitle)
        }

        // Every one of these views sends its clicks to onClick, which chooses the action by view
        // id.
        for (id in listOf(R.id.save_tv, R.id.push_as_bill_tv, R.id.push_as_expense_tv, R.id.line_item_add_iv,
                R.id.mark_as_billable_tv, R.id.create_date_tv, R.id.date_imv)) {
            rootView.findViewById<View>(id).setOnClickListener(this)
        }
        // Billable customers and payment accounts exist only where the integration keeps them.
        if (integrationWith in listOf("QuickBook", "FreshBooks", "Xero", "QuickBooksDesktop")) {
            rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
        }
        // Only the "QuickBook" integration shows the payment account; selectPaymentAccount still
        // runs for the others.
        if (integrationWith == "QuickBook") {
            rootView.findViewById<LinearLayout>(R.id.l_paymentAccount1).visibility = View.VISIBLE
        }
        if (integrationWith == "Reckon") {
            rootView.findViewById<LinearLayout>(R.id.bill_selectClassi).visibility = View.VISIBLE
        }
        // This must come before showReceiptDetails, because the select helpers call setSelection
        // on these spinners and read their lists.
        setUpAllSpinner()
        // The adapter must exist before showReceiptDetails, which notifies it; the delete and save
        // callbacks lead to showLineItems.
        lineItemAdapter = LineItemAdapter(requireActivity(), receiptUrlList, receiptModel, lineitemarryalist,
            categoryAL, categoriesResponseAL, true, lineItemAEDListener(::deleteLineItems, ::saveLineItem))
        lineItemRV.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        lineItemRV.adapter = lineItemAdapter
        // Toggling the switch recomputes subtotal, tax and total from the line items, which
        // replaces any amounts typed into those fields.
        tax_inclusive_cb.setOnClickListener {
            isTaxInclusive = tax_inclusive_cb.isChecked
            calSubTotalWithLineItems()
            lineItemAdapter.notifyDataSetChanged()
        }

        showReceiptDetails()
        // The callback is tied to the view's lifecycle owner, so it goes away with the view.
        // formState joins the editable texts, the tax flag, the three spinner positions and the
        // receipt's billable fields with "|", so any change to one of them makes the strings
        // differ and the dialog offers to save or discard.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (formState() != shownState) {
                DialogUtil.showTwoButtonDialog(requireContext(), "", getString(R.string.update_or_exit_message),
                    getString(R.string.save), getString(R.string.discard), UpdateOrExitListener(this@ReceiptDetailFragment))
            } else {
                findNavController().popBackStack()
            }
        }
        // These three loads finish in any order. Each callback refreshes the form and moves
        // shownState only when the form had no unsaved edits before.
        getReceiptById()
        getMMCFreshbooksAllCurrecny()
        loadIntegrationLists()
        return rootView
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.create_date_tv, R.id.date_imv -> showDatePicker()
            R.id.save_tv -> updateReceiptDetails(false, "")
            R.id.push_as_bill_tv -> confirmPush("Push as bill", getString(R.string.bill))
            R.id.push_as_expense_tv -> confirmPush("Push as expense", getString(R.string.expense))
            // A new line item carries only the receipt's id; saveLineItem stores it.
            R.id.line_item_add_iv -> showLineItemDialog(receiptModel, receiptUrlList, categoryAL, categoriesResponseAL,
                LineItem(receiptId = receiptModel?.id), true, ::saveLineItem)
            R.id.mark_as_billable_tv -> openMarkAsBillableDialog()
        }
    }

    /**
     * Fills the form from the receipt. The server's date "yyyy-MM-dd'T'HH:mm:ss" is shown as
     * "dd.MM.yyyy".
     */
    private fun showReceiptDetails() {
        // There is nothing to show without a receipt.
        val receipt = receiptModel ?: return
        vendor_name_et.setText(receipt.vendorName)
        invoice_name_et.setText(receipt.billNumber)
        customer_address.setText(receipt.vendorAddress)
        phone_et.setText(receipt.phoneNumber)
        // The server sends the date with a time, and the field shows only the day;
        // updateReceiptDetails converts it back with the same two patterns.
        create_date_tv.text = ProjectUtils.changeStringDateFormat(receipt.billDate?.trim(), "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy")
        sub_total_et.setText(receipt.subtotal)
        // The subtotal is set as the received text, while tax and total go through df; for
        // example, a tax of 5.0 shows as "5.00".
        tax_amount_et.setText(receipt.taxAmount?.let { df.format(it) })
        total_amount_et.setText(receipt.totalAmount?.let { df.format(it) })
        edit_note.setText(receipt.note)
        // A null flag counts as not tax-inclusive.
        isTaxInclusive = receipt.isTaxInclusive == true
        tax_inclusive_cb.isChecked = isTaxInclusive
        for (symbolId in listOf(R.id.currency_symbol_subtotal, R.id.currency_symbol_tax, R.id.currency_symbol_total)) {
            rootView.findViewById<TextView>(symbolId).text = receipt.symbol
        }
        showMarkAsBillable()
        // The list is refilled in place; it now holds the receipt's own line item objects, so
        // edits to them also reach receiptModel.
        lineitemarryalist.clear()
        receipt.lineItems?.let { lineitemarryalist.addAll(it) }
        lineItemAdapter.notifyDataSetChanged()
        showHideNoLineItem()
        // The select helpers run after the line items are filled, because selectClassification
        // reads the first line item.
        selectCurrency()
        selectPaymentAccount()
        selectClassification()
        // Taken last, after every field and selection is set, so a freshly shown form has no
        // unsaved edits.
        shownState = formState()
    }

    /** The edited values that saving sends, to tell whether there is anything unsaved. */
    private fun formState(): String = listOf(vendor_name_et.text, invoice_name_et.text, customer_address.text,
        phone_et.text, create_date_tv.text, sub_total_et.text, tax_amount_et.text, total_amount_et.text,
        edit_note.text, isTaxInclusive, selectedCurrencyPosition, selectedCatPositionpayment, selectedClassificationPosition,
        receiptModel?.markAsBillable, receiptModel?.clientId, receiptModel?.markupPercentFB).joinToString("|")

    /**
     * Called again whenever a list arrives, because the customer list may come after the receipt.
     */
    private fun showMarkAsBillable() {
        val receipt = receiptModel ?: return
        mark_as_billable_tv.text = getString(if (receipt.markAsBillable == true) R.string.yes else R.string.no)
        // Gson may read the id as a number. For example, 12 becomes the Double 12.0, whose text
        // "12.0" loses its suffix to become "12", so it can be compared with the customers' text
        // ids.
        val clientId = receipt.clientId?.toString()?.removeSuffix(".0")
        // The first customer of the shown integration types whose id matches gives the name; other
        // types give nothing.
        val name = customersResponseAL.firstNotNullOfOrNull {
            when (it) {
                is QBOCustomersResponse -> it.fullyQualifiedName.takeIf { _ -> it.id == clientId }
                is FreshBooksCustomersResponse -> it.organization.takeIf { _ -> it.id.toString() == clientId }
                is XeroCustomersResponse -> it.name.takeIf { _ -> it.contactID == clientId }
                else -> null
            }
        }
        // Without the billable mark, or without a matching customer, the field shows the
        // invoice-later text.
        customer_name_tv.text = if (receipt.markAsBillable == true && name != null) name else getString(R.string.customer_invoice_later)
    }

    private fun showHideNoLineItem() {
        // Exactly one of the list and the empty message is visible.
        lineItemRV.visibility = if (lineitemarryalist.isEmpty()) View.GONE else View.VISIBLE
        noLineItemTV.visibility = if (lineitemarryalist.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showDatePicker() {
        // The month given by the picker starts at 0, as Calendar's does, so it goes straight into
        // the calendar.
        DatePickerDialog(requireContext(), { _, year, monthOfYear, dayOfMonth ->
            mCalendar[year, monthOfYear] = dayOfMonth
            // The text uses the same "dd.MM.yyyy" pattern that the save reads back.
            create_date_tv.text = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(mCalendar.time)
        }, mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH], mCalendar[Calendar.DAY_OF_MONTH]).show()
    }

    private fun setUpAllSpinner() {
        // Each lambda stores the reported position; a change of currency or payment account has no
        // other effect until save.
        currencyAdapter = spinnerAdapter(currencySP, currencyAL) { selectedCurrencyPosition = it }
        currencySP.title = getString(R.string.select_currency)
        paymentSpinnerAdapter = spinnerAdapter(payment_sp, paymentmethodAL) { selectedCatPositionpayment = it }
        // Choosing a classification also rewrites the tracking category of the line items, through
        // classifyLineItems.
        classificationAdapter = spinnerAdapter(classification_sp, classificationAL) {
            selectedClassificationPosition = it
            classifyLineItems()
        }
        // The adapter keeps its own copy: once the field has filtered it (setting the vendor's name
        // does), only its own clear/addAll reach the suggestions.
        vendorAdapter = ArrayAdapter(requireContext(), R.layout.custom_dropdown_item, ArrayList<String>())
        vendor_name_et.setAdapter(vendorAdapter)
    }

    /** [spinner] showing [labels]; [select] gets the chosen position, or -1 when none is. */
    private fun spinnerAdapter(spinner: Spinner, labels: List<String>, select: (Int) -> Unit): ArrayAdapter<String> {
        // The adapter wraps the given list itself, which is why the loads refill the label lists
        // and then call notifyDataSetChanged.
        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, labels)
        adapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // When nothing is selected the position becomes -1; for the currency,
            // validationMessage then refuses to save.
            override fun onNothingSelected(parent: AdapterView<*>?) = select(-1)

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = select(position)
        }
        return adapter
    }

    /**
     * Selects the receipt's currency, or the company's default when the receipt has none; a spinner
     * shows its first entry when neither is in the list.
     */
    private fun selectCurrency() {
        val code = receiptModel?.currency ?: AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompanyDefaultCurrency")
        // indexOf gives -1 for a code that is missing, and the floor of 0 then picks the first
        // entry when the list has any. For example, "EUR" against ["AUD","USD"] gives -1 and then
        // 0, so "AUD" is picked. An empty list keeps -1, and no selection is made.
        selectedCurrencyPosition = currencyAL.indexOf(code).coerceAtLeast(if (currencyAL.isEmpty()) -1 else 0)
        if (selectedCurrencyPosition > -1) currencySP.setSelection(selectedCurrencyPosition, false)
    }

    /** The classification of the first line item, or "Select classification" when it has none. */
    private fun selectClassification() {
        val name = lineitemarryalist.firstOrNull()?.trackingCategory?.trackingCategoryName1
        // A missing or unmatched name falls back to position 0, the placeholder, once the list is
        // loaded.
        selectedClassificationPosition = classificationResponseAL.indexOfFirst { it.name == name }
            .coerceAtLeast(if (classificationResponseAL.isEmpty()) -1 else 0)
        if (selectedClassificationPosition > -1) classification_sp.setSelection(selectedClassificationPosition, false)
    }

    /**
     * The chosen classification goes to every line item, and the line item dialog starts from it;
     * "Select classification" chooses none.
     */
    private fun classifyLineItems() {
        // Positions 0 (the placeholder) and -1 both give null.
        val classification = classificationResponseAL.getOrNull(selectedClassificationPosition)?.takeIf { selectedClassificationPosition > 0 }
        // Both preferences are written every time, with null when there is no classification, so
        // the line item dialog does not start from an older choice.
        AppSharedPref.setStringPreferences(requireContext(), "prefKeyClassificationId", classification?.classificationId)
        AppSharedPref.setStringPreferences(requireContext(), "prefKeyClassificationName", classification?.name)
        if (classification == null) return
        // The line items are changed in place, and they are the same objects held by the adapter
        // and by receiptModel. The saved request sends them, and the Reckon push reads
        // trackingCategoryId1 from them.
        for (lineItem in lineitemarryalist) {
            val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()
            trackingCategory.trackingCategoryId1 = classification.classificationId
            trackingCategory.trackingCategoryName1 = classification.name
            lineItem.trackingCategory = trackingCategory
        }
    }

    private fun selectPaymentAccount() {
        // The receipt's payment account is matched by id; an unmatched id falls back to the first
        // account, and an empty list keeps -1.
        selectedCatPositionpayment = paymentmethodALResponseAL.indexOfFirst { it.id == receiptModel?.paymentAccountId }
            .coerceAtLeast(if (paymentmethodALResponseAL.isEmpty()) -1 else 0)
        if (selectedCatPositionpayment > -1) payment_sp.setSelection(selectedCatPositionpayment, false)
    }

    /**
     * Loads the receipt with its line items, clears its unread mark, and loads its images into the
     * pager.
     */
    private fun getReceiptById() = whenOnline {
        // loadDocument gets a getter for the current receipt and hands the loaded receipt to this
        // callback.
        loadDocument(receiptModel?.id, receiptUrlList, rootView, { receiptModel }) {
            receiptModel = it
            // The adapter is built again so that it is constructed with the loaded receipt, not
            // the one from the argument.
            lineItemAdapter = LineItemAdapter(requireActivity(), receiptUrlList, receiptModel, lineitemarryalist,
                categoryAL, categoriesResponseAL, true, lineItemAEDListener(::deleteLineItems, ::saveLineItem))
            lineItemRV.adapter = lineItemAdapter
            // This rewrites every field from the loaded receipt and takes a new shownState,
            // replacing anything typed before it arrived.
            showReceiptDetails()
        }
    }

    /** The currencies for the spinner, with the receipt's currency selected. */
    private fun getMMCFreshbooksAllCurrecny() = whenOnline {
        // The body replaces both currency lists; a null body leaves them empty.
        enqueue(ApiConnection.getAllCurrency(), "getMMCFreshbooksAllCurrecny", false) { body ->
            currencyAL.clear()
            getAllCurrencyResponseAL.clear()
            // The code's toString turns a null code into the text "null".
            body?.forEach {
                currencyAL.add(it.code.toString())
                getAllCurrencyResponseAL.add(it)
            }
            currencyAdapter.notifyDataSetChanged()
            // The check is made before reselecting. When the form was unedited, the new currency
            // choice becomes the shown state; when it had edits, they still count as unsaved.
            val unchanged = formState() == shownState
            selectCurrency()
            if (unchanged) shownState = formState()
        }
    }

    /**
     * The integration's categories, vendors, customers and payment accounts, each sorted by its
     * comparator. Without an integration the app's own categories serve the line items.
     */
    private fun loadIntegrationLists() = whenOnline {
        // Every branch starts its calls together; each loadList callback refreshes the whole form
        // on its own.
        when (integrationWith) {
            "QuickBook" -> {
                loadList(ApiConnection.getQBOCategories(companyId), { it }, categoriesResponseAL, categoryAL,
                    MMCQBOCategoriesComparator()) { it.fullyQualifiedName }
                // Vendors keep only their names; their responses go into a list that is discarded.
                loadList(ApiConnection.getQuickBookVendor(companyId), { it }, ArrayList(), vendorAL,
                    MMCQBOVendorComparator()) { it.name }
                loadList(ApiConnection.getQBOCustomers(companyId), { it }, customersResponseAL, customerAL,
                    MMCQBOCustomersComparator()) { it.fullyQualifiedName }
                loadList(ApiConnection.getMMCPaymentAccount(companyId), { it }, paymentmethodALResponseAL, paymentmethodAL,
                    MMCPaymentMethodComparator()) { it.fullyQualifiedName }
            }
            "Xero" -> {
                loadList(ApiConnection.getXeroAccounts(companyId), { it }, categoriesResponseAL, categoryAL,
                    XeroCategoriesComparator()) { it.name }
                loadList(ApiConnection.getXeroVendors(companyId, true), { it }, ArrayList(), vendorAL,
                    XeroVendorCustomersComparator()) { it.name }
                loadList(ApiConnection.getXeroVendors(companyId, false), { it }, customersResponseAL, customerAL,
                    XeroVendorCustomersComparator()) { it.name }
            }
            "Reckon" -> {
                loadList(ApiConnection.getReckonAccounts(companyId), { it }, categoriesResponseAL, categoryAL,
                    ReckonCategoriesComparator()) { it.name }
                loadList(ApiConnection.getReckonVendors(companyId), { it }, ArrayList(), vendorAL,
                    ReckonVendorsComparator()) { it.name }
                // The placeholder is added first and the rest are sorted here, so no comparator is
                // passed; the placeholder stays at position 0.
                loadList(ApiConnection.getReckonClassificationCategories(companyId),
                    { listOf(ReckonClassificationResponse(name = "Select classification")) + it.orEmpty().sortedWith(ReckonClassificationComparator()) },
                    classificationResponseAL, classificationAL, null) { it.name }
            }
            "ZarMoney" -> loadList(ApiConnection.getZarMoneyCategories(companyId), { it }, categoriesResponseAL, categoryAL,
                ZarMoneyCategoriesComparator()) { it.name }
            "QuickBooksDesktop" -> {
                loadList(ApiConnection.getMMCGETQuickbookDesktopCategory(companyId), { it }, categoriesResponseAL, categoryAL,
                    QboDesktopCategoriesComparator()) { it.name }
                loadList(ApiConnection.getQuickBooksDesktopCustomer(companyId), { it }, customersResponseAL, customerAL,
                    MMCQBODesktopCustomersComparator()) { it.fullyQualifiedName }
            }
            "FreshBooks" -> {
                // FreshBooks categories arrive wrapped, so the items lambda takes the categories
                // field, which may be null. The 403 and 406 listeners are passed only for
                // FreshBooks categories and customers.
                loadList(ApiConnection.getFreshBooksCategories(companyId), { it?.categories }, categoriesResponseAL, categoryAL,
                    null, MMCFreshBooksCategoriesReconnectListener(this), MMCFreshBooksCategoriesIncompleteSettingsListener(this)) { it.category }
                loadList(ApiConnection.getFreshBooksVendorsList(companyId), { it }, ArrayList(), vendorAL,
                    MMCFreshBookVendorNameComparator()) { it.name }
                loadList(ApiConnection.getFreshBooksCustomers(companyId), { it }, customersResponseAL, customerAL,
                    MMCFreshBooksCustomersOrganizationComparator(), MMCFreshBooksCustomersReconnectListener(this),
                    MMCFreshBooksCustomersIncompleteSettingsListener(this)) { it.organization }
            }
            else -> loadList(ApiConnection.getMMCDefaultCategory(companyId), { it }, categoriesResponseAL, categoryAL,
                DefaultMMCCategoriesFreshBooksCategoryComparator()) { it.freshBooksCategory }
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
        // This runs after any one list has loaded, whichever it is, so it refreshes every view
        // that shows a list.
        val unchanged = formState() == shownState
        // The vendor suggestions are copied anew each time, because the field's adapter no longer
        // reads vendorAL once it has filtered.
        vendorAdapter.clear()
        vendorAdapter.addAll(vendorAL)
        paymentSpinnerAdapter.notifyDataSetChanged()
        selectPaymentAccount()
        classificationAdapter.notifyDataSetChanged()
        selectClassification()
        showMarkAsBillable()
        lineItemAdapter.notifyDataSetChanged()
        // shownState moves only when the form had no unsaved edits before this refresh.
        if (unchanged) shownState = formState()
    }

    /**
     * storeLineItem gets the tax flag and hands the stored list to showLineItems.
     */
    private fun saveLineItem(lineItem: LineItem, dialog: Dialog) =
        storeLineItem(lineItem, receiptModel?.id, isTaxInclusive, dialog, ::showLineItems)

    /**
     * After removal, the stored list comes back through showLineItems.
     */
    private fun deleteLineItems(item: LineItem) = removeLineItem(item, receiptModel?.id, ::showLineItems)

    /** The stored line items, then the subtotal, tax and total from them. */
    private fun showLineItems(lines: List<LineItem>?) {
        // The list is refilled in place, so LineItemAdapter and the dialog see the new items.
        lineitemarryalist.clear()
        lines?.let { lineitemarryalist.addAll(it) }
        // receiptModel gets a copy, so that the next clear of lineitemarryalist does not empty the
        // receipt's list as well.
        receiptModel?.lineItems = ArrayList(lineitemarryalist)
        // The totals are recomputed from the new lines, overwriting the subtotal, tax and total
        // fields.
        calSubTotalWithLineItems()
        lineItemAdapter.notifyDataSetChanged()
        showHideNoLineItem()
    }

    private fun calSubTotalWithLineItems() =
        showLineItemTotals(lineitemarryalist, isTaxInclusive, sub_total_et, tax_amount_et, total_amount_et)

    /** MarkAsBiilableDialog edits the receipt's billable fields; the screen shows them on its return. */
    private fun openMarkAsBillableDialog() {
        // The dialog is given the receipt itself and the customer lists, so its changes land
        // directly in receiptModel and then in formState.
        MarkAsBiilableDialog(receiptModel, customerAL, customersResponseAL, object : OnMarkAsBillableOptionClickListner {
            override fun onBackListener(receipt: ReceiptModel?, position: Int) {
                // A billable mark that comes back with position -1 is cleared, so the screen does
                // not show Yes without a customer.
                if (receipt?.markAsBillable == true && position == -1) receipt.markAsBillable = false
                showMarkAsBillable()
            }
        }).show(childFragmentManager, "MMCRECEIPT")
    }

    private fun confirmPush(pushType: String, what: String) {
        // The message joins the confirmation text, the integration name and the bill or expense
        // word. The pushType handed to the listener is the exact text that pushReceipt and the
        // push methods compare.
        DialogUtil.showTwoButtonDialog(
            requireContext(), "",
            getString(R.string.confirm_to_push_bill_msg) + " " + integrationWith + " " + what,
            getString(R.string.yes), getString(R.string.no),
            FreshBooksPushConfirmListener(this, pushType)
        )
    }

    /** The first message of the form's checks, or null when it may be saved. */
    private fun validationMessage(): String? = when {
        // The first failing check wins; for example, a blank date and a blank vendor report only
        // the date error. The subtotal is not checked.
        create_date_tv.text.isNullOrBlank() -> getString(R.string.error_date)
        vendor_name_et.text.isNullOrBlank() -> getString(R.string.error_vendor_name)
        selectedCurrencyPosition < 0 -> getString(R.string.error_currency)
        // Tax and total must parse as Double, so "12,50" fails while "12.50" passes.
        tax_amount_et.text.toString().toDoubleOrNull() == null -> getString(R.string.error_tax_amount)
        total_amount_et.text.toString().toDoubleOrNull() == null -> getString(R.string.error_total_amount)
        else -> null
    }

    /**
     * Saves the edited receipt. Without a push the screen is left afterwards; with a push the
     * receipt is pushed next as pushType to the company's integration.
     */
    fun updateReceiptDetails(isPush: Boolean, pushType: String) {
        // Validation runs before whenOnline, so an invalid form shows its toast without any
        // network step.
        val message = validationMessage()
        if (message != null) {
            ProjectUtils.showToast(requireContext(), message)
            return
        }
        whenOnline {
            val receipt = receiptModel!!
            // A position of -1 gives null here, and the receipt's own payment account is then sent
            // unchanged.
            val payment = paymentmethodALResponseAL.getOrNull(selectedCatPositionpayment)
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
                paymentAccountId = payment?.id ?: receipt.paymentAccountId,
                paymentAccount = payment?.fullyQualifiedName ?: receipt.paymentAccount,
                taxRateId = receipt.taxRateId,
                taxRate = receipt.taxRate
            )
            // A failed save changes nothing in receiptModel and leaves the edits unsaved.
            enqueue(ApiConnection.updateUserReceiptData(request), "updateReceiptDetails") { body: UpdateReceiptStatusResponse? ->
                if (body?.success == true) {
                    // The screen's receipt (which the line item rows also hold) follows what was saved,
                    // so a push sends the edited values.
                    receipt.vendorName = request.vendorName
                    // Only the fields the form edits are copied; the billable fields are already
                    // in the receipt, because the dialog edits it directly.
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
                    receipt.paymentAccountId = request.paymentAccountId
                    receipt.paymentAccount = request.paymentAccount
                    receipt.lineItems = ArrayList(lineitemarryalist)
                    // After this the back button no longer asks about saving.
                    shownState = formState()
                    // The push type is kept in the field because a FreshBooks push goes on after
                    // further dialogs and calls, which read it later.
                    if (isPush) {
                        this.pushType = pushType
                        pushReceipt()
                    } else {
                        // A plain save shows the server's message and leaves the screen; a push
                        // stays on it until onPushed navigates.
                        ProjectUtils.showToast(requireContext(), body.message)
                        findNavController().popBackStack()
                    }
                } else {
                    // A null body shows the dialog with a null message.
                    DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
                }
            }
        }
    }

    /**
     * Pushes the saved receipt to the company's integration: FreshBooks once it is authorised and its
     * business chosen, the others straight away (Xero and Reckon take bills only, QuickBooks Desktop
     * a bill that its connector picks up later); without an integration the user is offered account
     * settings.
     */
    private fun pushReceipt() {
        // Each branch reads the receipt as just saved. Any value not listed, including null, ends
        // in the settings dialog.
        when (integrationWith) {
            "QuickBook" -> receiptDataPushToQBO()
            "QuickBooksDesktop" -> receiptDataPushToQBO(desktop = true)
            "Xero" -> receiptDataPushToXero()
            "Reckon" -> receiptDataPushToReckon()
            "ZarMoney" -> receiptDataPushToZarMoney()
            "FreshBooks" -> whenOnline {
                // Only a true body continues to the business list; false, null or a failed call
                // offers account settings.
                enqueue(ApiConnection.freshBooksAuthCheck(companyId), "freshBooksAuthCheck") { authorized ->
                    if (authorized == true) getFreshBooksBusinessMembers()
                    else showSettingsDialog(getString(R.string.freshbooks_authorize_check_message), FreshBooksAuthAccountSettingsListener(this))
                }
            }
            else -> showSettingsDialog(getString(R.string.accounting_validation_error_message), UpdateReceiptSettingsNavListener(this))
        }
    }

    /**
     * A push counts only when the body says success with statuscode 200: the upload screen then
     * opens on [tab] (the Pushed tab, or Ready for a queued push). 403 means the integration must be
     * connected again, 406 that its settings are incomplete; both offer account settings.
     */
    private fun onPushed(success: Boolean?, statuscode: Int?, message: String?, on403: DialogUtil.OnAlertOptionSelection,
                         on406: DialogUtil.OnAlertOptionSelection, tab: Int = R.string.tab_title_pushed) {
        // Both conditions are needed: success with any status code other than 200 falls through to
        // the 403, 406 or plain message branches.
        if (success == true && statuscode == 200) {
            ProjectUtils.showToast(requireContext(), message)
            // The upload screen is told which tab to open by the tab's title text.
            findNavController().navigate(
                ReceiptDetailFragmentDirections.actionNavReceiptDetailToNavViewUpload().actionId,
                bundleOf("goToTab" to getString(tab))
            )
        } else if (statuscode == 403) {
            // 403 and 406 differ only in the listener that answers the dialog.
            showSettingsDialog(message, on403)
        } else if (statuscode == 406) {
            showSettingsDialog(message, on406)
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), "", message)
        }
    }

    /**
     * The receipt as a QuickBooks bill or expense; the line amounts include the tax unless
     * tax-inclusive. QuickBooks Desktop takes the same bill with the line totals as they are, queued
     * for its connector: the receipt stays ready.
     */
    private fun receiptDataPushToQBO(desktop: Boolean = false) = whenOnline {
        val receipt = receiptModel!!
        // The client id comes from clientIdOf, where 12.0 gives "12" and 0.0 gives "0", which
        // becomes null. Only a billable receipt with such an id sets customerRef and the
        // "Billable" status.
        val billable = receipt.markAsBillable == true && clientIdOf(receipt) != null
        // The time part is dropped for the transaction date, which is also used as the due date.
        val txnDate = ProjectUtils.changeStringDateFormat(receipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        val taxCalculation = if (receipt.isTaxInclusive == true) "TaxInclusive" else "TaxExcluded"
        fun amount(lineItem: LineItem): Double {
            // A line whose total price is missing or is not a number gets the amount 0.0.
            val price = lineItem.totalPrice?.toDoubleOrNull() ?: return 0.0
            // For example, a total price of "10" and a tax of "1.5" on a receipt that is not
            // tax-inclusive give 11.5. Tax-inclusive receipts and Desktop pushes send 10.0.
            return df.format(if (receipt.isTaxInclusive == true || desktop) price else price + (lineItem.taxAmount?.toDoubleOrNull() ?: 0.0)).toDouble()
        }
        // QuickBooks Desktop always gets a bill, whatever push type was chosen.
        val call = if (pushType == "Push as bill" || desktop) {
            val request = CreateQBOBillRequest(vendorName = receipt.vendorName, vendorAddress = receipt.vendorAddress,
                imageUrl = receipt.url, docId = receipt.id, paymentAccountId = receipt.paymentAccountId)
            request.pushBill = CreateQBOBillRequest.PushBill(txnDate = txnDate, dueDate = txnDate, totalAmt = receipt.totalAmount,
                vendorRef = CreateQBOBillRequest.PushBill.VendorRef(receipt.vendorName),
                currencyRef = CreateQBOBillRequest.PushBill.CurrencyRef(receipt.currency), docNumber = receipt.billNumber,
                privateNote = receipt.note, globalTaxCalculation = taxCalculation,
                txnTaxDetail = CreateQBOBillRequest.PushBill.TxnTaxDetail(totalTax = receipt.taxAmount),
                line = receipt.lineItems.orEmpty().map { lineItem ->
                    val detail = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail(
                        accountRef = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef(
                            lineItem.freshBooksCategoryId.takeUnless { it.isNullOrEmpty() } ?: " ", lineItem.freshBooksCategory ?: ""),
                        customerRef = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef(
                            if (billable) clientIdOf(receipt) else null),
                        taxCodeRef = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef(
                            lineItem.taxGroupName ?: " ", lineItem.taxCodeId ?: " "),
                        classRef = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.ClassRef(
                            lineItem.`class` ?: " ", lineItem.classId ?: " "))
                    // Lines that are not billable leave billableStatus unset.
                    if (billable) detail.billableStatus = "Billable"
                    CreateQBOBillRequest.PushBill.Line(accountBasedExpenseLineDetail = detail, amount = amount(lineItem),
                        detailType = "AccountBasedExpenseLineDetail", description = description(lineItem), id = lineItem.id.toString())
                })
            // Both calls take a list holding only this receipt's request.
            if (desktop) ApiConnection.createQBODesktopBatchMultiBills(companyId, listOf(request))
            else ApiConnection.createQBOBatchMultiBills(companyId, listOf(request))
        } else {
            // The expense builds a CreateQBOExpenseRequest with the same line rules as the bill,
            // but its account is the receipt's payment account.
            val request = CreateQBOExpenseRequest()
            request.docId = receipt.id
            request.imageUrl = receipt.url
            request.vendorName = receipt.vendorName
            request.vendorAddress = receipt.vendorAddress
            val expense = CreateQBOExpenseRequest.PushExpenses()
            expense.txnDate = txnDate
            expense.totalAmt = receipt.totalAmount
            // The payment type is fixed at "Cash", and entityRef is sent empty.
            expense.paymentType = "Cash"
            expense.globalTaxCalculation = taxCalculation
            expense.currencyRef = CreateQBOExpenseRequest.PushExpenses.CurrencyRef().apply { value = receipt.currency }
            expense.entityRef = CreateQBOExpenseRequest.PushExpenses.EntityRef()
            expense.accountRef = CreateQBOExpenseRequest.PushExpenses.AccountRef().apply {
                name = receipt.paymentAccount
                value = receipt.paymentAccountId
            }
            expense.txnTaxDetail = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail().apply { totalTax = receipt.taxAmount }
            expense.privateNote = receipt.note
            expense.line = receipt.lineItems.orEmpty().map { lineItem ->
                val detail = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail()
                detail.accountRef = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef().apply {
                    // An empty or missing category id is sent as a single space, and a missing
                    // name as "".
                    value = lineItem.freshBooksCategoryId.takeUnless { it.isNullOrEmpty() } ?: " "
                    name = lineItem.freshBooksCategory ?: ""
                }
                detail.customerRef = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef().apply {
                    value = if (billable) clientIdOf(receipt) else null
                }
                if (billable) detail.billableStatus = "Billable"
                detail.classRef = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.ClassRef().apply {
                    name = lineItem.`class` ?: " "
                    value = lineItem.classId ?: " "
                }
                detail.taxCodeRef = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.TaxCodeRef().apply {
                    name = lineItem.taxGroupName ?: " "
                    value = lineItem.taxCodeId ?: " "
                }
                CreateQBOExpenseRequest.PushExpenses.Line().apply {
                    accountBasedExpenseLineDetail = detail
                    amount = amount(lineItem)
                    detailType = "AccountBasedExpenseLineDetail"
                    description = description(lineItem)
                    id = lineItem.id.toString()
                }
            }
            request.pushExpenses = expense
            ApiConnection.createQBOBatchMultiExpenses(companyId, listOf(request))
        }
        enqueue(call, "receiptDataPushToQBO") {
            // The same listener answers both 403 and 406; a Desktop push lands on the Ready tab,
            // the others on the Pushed tab.
            onPushed(it?.success, it?.statuscode, it?.message, UpdateReceiptSettingsNavListener2(this), UpdateReceiptSettingsNavListener2(this),
                if (desktop) R.string.tab_title_ready else R.string.tab_title_pushed)
        }
    }

    /**
     * Null fields print as "null" in the concatenation. For example, item "Pen", quantity "2", tax
     * "0.2" and total "4" give "Name: Pen | Qty: 2 | Tax Amount: 0.2 | Total Price: 4".
     */
    private fun description(lineItem: LineItem) = "Name: " + lineItem.itemName?.trim() + " | Qty: " + lineItem.qty?.trim() +
            " | Tax Amount: " + lineItem.taxAmount?.trim() + " | Total Price: " + lineItem.totalPrice?.trim()

    /** The receipt's client as the Xero and Reckon bills send it: none when it has none or 0. */
    private fun clientIdOf(receipt: ReceiptModel) = receipt.clientId?.toString()?.removeSuffix(".0")?.takeUnless { it == "0" }

    /**
     * The receipt as a Xero bill: each line's unit amount is its total over its quantity, with the
     * line's tracking options.
     */
    private fun receiptDataPushToXero() = whenOnline {
        val receipt = receiptModel!!
        // Like the QuickBooks push, the bill's date doubles as its due date, and the time part is
        // dropped.
        val date = ProjectUtils.changeStringDateFormat(receipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        // An empty bill number is sent as null; the bill is sent as "ACCPAY" with the status
        // "AUTHORISED".
        val bill = CreateXeroBillRequest.PushBillXero(type = "ACCPAY", date = date, dueDate = date,
            lineAmountTypes = if (receipt.isTaxInclusive == true) "Inclusive" else "Exclusive",
            invoiceNumber = receipt.billNumber?.takeUnless { it.isEmpty() }, currencyCode = receipt.currency, status = "AUTHORISED",
            line = receipt.lineItems.orEmpty().map { lineItem ->
                val tracking = lineItem.trackingCategory ?: TrackingCategory()
                // For example, a total price of "10" and a quantity of "4" give a unit amount of
                // 10.0 / 4 = 2.5, sent as "2.5". A missing or unreadable quantity divides by 1,
                // and a missing total counts as 0.0.
                val qty = lineItem.qty
                val totalPrice = lineItem.totalPrice
                CreateXeroBillRequest.PushBillXero.Line(description = lineItem.itemName?.trim(), quantity = qty,
                    unitAmount = ((totalPrice?.toDoubleOrNull() ?: 0.0) / (qty?.toFloatOrNull() ?: 1f)).toString(),
                    accountCode = lineItem.freshBooksCategoryId.takeUnless { it.isNullOrEmpty() } ?: "-1",
                    taxType = lineItem.taxGroupId, taxName = lineItem.taxGroupName, taxAmount = lineItem.taxAmount,
                    taxRate = lineItem.freshBooksTaxPercent?.toDouble(),
                    trackingCategory = listOfNotNull(
                        tracking.optionId1?.let {
                            // A tracking entry is sent only when its option id is set, so a line
                            // carries zero, one or two of them.
                            CreateXeroBillRequest.PushBillXero.Line.Tracking(tracking.optionName1, tracking.trackingCategoryName1, tracking.trackingCategoryId1, it)
                        },
                        tracking.optionId2?.let {
                            CreateXeroBillRequest.PushBillXero.Line.Tracking(tracking.optionName2, tracking.trackingCategoryName2, tracking.trackingCategoryId2, it)
                        }))
            })
        // The client id goes through clientIdOf, so none is sent when it is missing or 0; the bill
        // travels inside a one-item list.
        val request = CreateXeroBillRequest(vendorName = receipt.vendorName, note = receipt.note, phoneNumber = receipt.phoneNumber,
            imageUrl = receipt.url, docId = receipt.id, vendorAddress = receipt.vendorAddress, clientId = clientIdOf(receipt),
            companyId = companyId, pushBillXero = bill)
        enqueue(ApiConnection.createXeroBatchMultiBills(listOf(request)), "receiptDataPushToXero") {
            onPushed(it?.success, it?.statuscode, it?.message, UpdateReceiptSettingsNavListener2(this), UpdateReceiptSettingsNavListener2(this))
        }
    }

    /**
     * The receipt as a Reckon bill: tax-inclusive, each line's amount before tax is its total less
     * its tax (amount tax status 2); otherwise its total, the tax added to the bill's amount (3).
     * The bill takes the classification of its last line.
     */
    private fun receiptDataPushToReckon() = whenOnline {
        // The Reckon bill is built from the saved receipt.
        val receipt = receiptModel!!
        val inclusive = receipt.isTaxInclusive == true
        val date = ProjectUtils.changeStringDateFormat(receipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        var billTax = 0.0
        var billAmount = 0.0
        // lineNo is counted from 1 in the line order.
        val lines = receipt.lineItems.orEmpty().mapIndexed { index, lineItem ->
            val price = lineItem.totalPrice?.toDoubleOrNull() ?: 0.0
            val tax = lineItem.taxAmount?.toDoubleOrNull() ?: 0.0
            // For example, a price of 11 with a tax of 1 gives 10.0 when tax-inclusive and 11.0
            // otherwise.
            val amountExTax = df.format(if (inclusive) price - tax else price).toDouble()
            // The bill's tax and amount are summed before rounding and are rounded once at the
            // end.
            billTax += tax
            // In the same example the bill amount grows by 11 when tax-inclusive and by 12
            // otherwise.
            billAmount += if (inclusive) price else price + tax
            // An empty or missing category id is sent as "-1"; the line amount is the total price
            // as given, or null when it is not a number.
            CreateReckonBillRequest.PushBillReckon.Line(accountId = lineItem.freshBooksCategoryId.takeUnless { it.isNullOrEmpty() } ?: "-1",
                lineNo = index + 1, description = lineItem.itemName?.trim(), quantity = lineItem.qty?.toDoubleOrNull(),
                taxGroupId = lineItem.taxGroupId, taxAmount = df.format(tax).toDouble(), amountExTax = amountExTax,
                amount = lineItem.totalPrice?.toDoubleOrNull(), invoiceDiscountedAmountExTax = amountExTax,
                invoiceDiscountedTaxAmount = df.format(tax).toDouble(), hasDataForPosting = true)
        }
        // A missing bill number is sent as ""; the classification comes from the last line, and
        // with no lines it is null.
        val bill = CreateReckonBillRequest.PushBillReckon(billAmount = df.format(billAmount).toDouble(), billTax = df.format(billTax).toDouble(),
            billDate = date, dueDate = date, reference = receipt.billNumber ?: "", amountTaxStatus = if (inclusive) 2 else 3,
            notes = receipt.note, line = lines, classificationId = receipt.lineItems?.lastOrNull()?.trackingCategory?.trackingCategoryId1)
        val request = CreateReckonBillRequest(pushBillReckon = bill, vendorName = receipt.vendorName, phoneNumber = receipt.phoneNumber,
            imageUrl = receipt.url, docId = receipt.id, vendorAddress = receipt.vendorAddress, clientId = clientIdOf(receipt), companyId = companyId)
        enqueue(ApiConnection.createReckonBatchMultiBills(listOf(request)), "receiptDataPushToReckon") {
            onPushed(it?.success, it?.statuscode, it?.message, UpdateReceiptSettingsNavListener2(this), UpdateReceiptSettingsNavListener2(this))
        }
    }

    /**
     * The receipt as a ZarMoney bill or cash expense: each line's unit cost is its total (with its
     * tax unless tax-inclusive) over its quantity; an expense is paid from the company's cash
     * account among the categories.
     */
    private fun receiptDataPushToZarMoney() = whenOnline {
        // The ZarMoney bill or expense is built from the saved receipt.
        val receipt = receiptModel!!
        // This push uses changeStringDateFormatMS rather than the helper used by the other pushes.
        val date = ProjectUtils.changeStringDateFormatMS(receipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        // An empty or missing quantity counts as 1.
        fun quantity(lineItem: LineItem) = if (lineItem.qty.isNullOrEmpty()) 1f else lineItem.qty!!.toFloat()
        // For example, a price of 10 and a tax of 2 on a receipt that is not tax-inclusive, with a
        // quantity of 4, give 12 / 4 = 3.0. A missing or unreadable price gives 0.0.
        fun cost(lineItem: LineItem): Double {
            val price = lineItem.totalPrice?.toDoubleOrNull() ?: return 0.0
            val total = if (receipt.isTaxInclusive == true) price else price + (lineItem.taxAmount?.toDoubleOrNull() ?: 0.0)
            return df.format(total / quantity(lineItem)).toDouble()
        }
        // A category id that is not a whole number becomes -1.
        fun accountId(lineItem: LineItem) = lineItem.freshBooksCategoryId?.toIntOrNull() ?: -1
        // Any push type other than "Push as bill" builds an expense.
        val call = if (pushType == "Push as bill") {
            // The reference number is random, from 0 to 999999, and the site id is fixed at 1.
            val bill = CreateZarMoneyBillRequest(date = date, docId = receipt.id, dueDate = date, imageUrl = receipt.url,
                purchaseType = "Bill", refNr = Random().nextInt(1000000).toString(), site = CreateZarMoneyBillRequest.Site(1),
                vendor = CreateZarMoneyBillRequest.Vendor(), vendorAddress = receipt.vendorAddress, vendorName = receipt.vendorName,
                lines = receipt.lineItems.orEmpty().map { lineItem ->
                    CreateZarMoneyBillRequest.Line(account = CreateZarMoneyBillRequest.Line.Account(id = accountId(lineItem),
                        name = lineItem.freshBooksCategory), cost = cost(lineItem), lineType = "Account", quantity = quantity(lineItem))
                })
            ApiConnection.createZarMoneyBatchMultiBills(companyId, listOf(bill))
        } else {
            // The first loaded category whose account type is "CashAccount" pays the expense;
            // without one, the account id is null.
            val cash = categoriesResponseAL.filterIsInstance<ZarMoneyCategoriesResponse>().firstOrNull { it.accountType == "CashAccount" }
            // Expense lines also carry the description text as their memo.
            val expense = CreateZarMoneyExpenseRequest(account = CreateZarMoneyExpenseRequest.Account(id = cash?.id), date = date,
                docId = receipt.id, expenseType = "CashExpense", imageUrl = receipt.url, site = CreateZarMoneyExpenseRequest.Site(id = 1),
                vendor = CreateZarMoneyExpenseRequest.Vendor(), vendorName = receipt.vendorName, vendorAddress = receipt.vendorAddress,
                lines = receipt.lineItems.orEmpty().map { lineItem ->
                    CreateZarMoneyExpenseRequest.Line(account = CreateZarMoneyExpenseRequest.Account(id = accountId(lineItem),
                        name = lineItem.freshBooksCategory), cost = cost(lineItem), lineType = "Account", memo = description(lineItem),
                        quantity = quantity(lineItem))
                })
            ApiConnection.createZarMoneyBatchMultiExpenses(companyId, listOf(expense))
        }
        enqueue(call, "receiptDataPushToZarMoney") {
            onPushed(it?.success, it?.statuscode, it?.message, UpdateReceiptSettingsNavListener2(this), UpdateReceiptSettingsNavListener2(this))
        }
    }

    /**
     * Loads the company's FreshBooks businesses into freshBooksBusinessesResponseAL, sorted by name,
     * and opens the chooser with the currently selected business ticked.
     */
    private fun getFreshBooksBusinessMembers() = whenOnline {
        // The user's type and email preferences go with the call; either may be null.
        val loginType: String? = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
        val emailOrPhone: String? = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
        enqueue(ApiConnection.getFreshBooksBusinessMembers(companyId, loginType, emailOrPhone), "getFreshBooksBusinessMembers") { body ->
            if (body?.success == true && body.statuscode == 200) {
                freshBooksBusinessesResponseAL.clear()
                // A null data field leaves the list empty, which leads to the settings dialog
                // below.
                body.data?.let { freshBooksBusinessesResponseAL.addAll(it.sortedWith(FreshBooksBusinessMembersNameComparator())) }
                if (freshBooksBusinessesResponseAL.size > 0) {
                    // This gives -1 when no business is flagged as selected, and the chooser then
                    // starts with none ticked.
                    selectedBusinessPosition = freshBooksBusinessesResponseAL.indexOfFirst { it.isSelected == true }
                    showFreshBooksBusinessChooser()
                } else {
                    // No business is connected yet; account settings is where one is chosen.
                    showSettingsDialog(getString(R.string.error_select_company), FreshBooksBusinessMembersEmptyListener(this))
                }
            } else if (body?.statuscode == 403) {
                // A 403 asks the user to authorise FreshBooks again; any other failure shows the
                // server's message.
                showSettingsDialog(getString(R.string.freshbooks_authorize_check_message), FreshBooksBusinessMembersReconnectListener(this))
            } else {
                showSettingsDialog(body?.message, FreshBooksBusinessMembersErrorListener(this))
            }
        }
    }

    /**
     * The chooser's Done button goes through FreshBooksBusinessMembersSelectClickListener, which
     * calls selectFreshBooksBusiness with the ticked business.
     */
    private fun showFreshBooksBusinessChooser() {
        // The chooser is a plain dialog over the shared business list.
        val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_select_business)
        val rvBusinesses: RecyclerView = dialog.findViewById(R.id.business_members_rv)
        val businessListRVAdapter = BusinessListRVAdapter(
            requireContext(),
            freshBooksBusinessesResponseAL,
            ReceiptDetailFragment::class.java.name,
            FreshBooksBusinessMembersSubscribeClickListener()
        )
        // A null position is passed as -1.
        businessListRVAdapter.setSelectedBusinessPosition(selectedBusinessPosition ?: -1)
        rvBusinesses.adapter = businessListRVAdapter
        rvBusinesses.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Back cancels the dialog, but a touch outside it does not; closing it without Done stops
        // the push, while pushType is kept.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        // The close icon dismisses the dialog without choosing a business.
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        // Done is handled by the listener, which gets this fragment, the adapter (for the ticked
        // business) and the dialog.
        dialog.findViewById<TextView>(R.id.btn_done).setOnClickListener(
            FreshBooksBusinessMembersSelectClickListener(this, businessListRVAdapter, dialog)
        )
        dialog.show()
    }

    /**
     * Makes the chosen business the company's FreshBooks business, then pushes the receipt to it.
     */
    fun selectFreshBooksBusiness(business: FreshBooksBusinessMembersResponse) = whenOnline {
        // The call sends the business's account id, id and name with the company id and the
        // integration name "FreshBooks".
        val call: Call<BaseResponse> = ApiConnection.updateFreshbookBusinessAccountId(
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
                // A null bill flag is stored as false.
                AppSharedPref.setBooleanPreferences(requireContext(), "prefKeyCanPushFreshbooksBill", business.canPushFreshBooksBill == true)
                pushToFreshBooks()
            } else {
                DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
            }
        }
    }

    /**
     * Pushes the saved receipt to FreshBooks: "Push as bill" creates a bill, anything else an
     * expense, billable to the receipt's client when it has one.
     */
    private fun pushToFreshBooks() = whenOnline {
        // The FreshBooks request is built from the saved receipt.
        val receipt = receiptModel!!
        // A receipt without a currency uses the company's default currency.
        val currency = receipt.currency
            ?: AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompanyDefaultCurrency")
        val date = ProjectUtils.changeStringDateFormat(receipt.billDate?.trim(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        // The bill request carries only the document, vendor, image, bill number, currency and
        // issue date; it has no lines or amounts.
        if (pushType == "Push as bill") {
            val bill = CreateBillRequest(
                docId = receipt.id,
                vendor = receipt.vendorName,
                url = receipt.url,
                bill = CreateBillRequest.Bill(billNumber = receipt.billNumber, currencyCode = currency, issueDate = date)
            )
            enqueue(ApiConnection.createFreshBooksBatchMultiBill(companyId, listOf(bill)), "pushToFreshBooks bill") {
                onPushed(it?.success, it?.statuscode, it?.message, ReceiptPushFreshBooksSettingsListener(this), ReceiptPushFreshBooksSettingsListener2(this))
            }
        } else {
            // A billable receipt with a client is billed to that client. Gson reads the id as a
            // number of any kind, or as text.
            val clientId = (receipt.clientId as? Number)?.toInt() ?: receipt.clientId?.toString()?.toIntOrNull()
            // For example, 12.0 read as a Double gives 12, and the text "12" gives 12, but the
            // text "12.0" gives null, so the receipt is not billable. An id of 0 is not billable
            // either.
            val isBillable = receipt.markAsBillable == true && clientId != null && clientId != 0
            // The category comes from the first line item, else from the receipt itself. A missing
            // tax type is sent as "Total Taxes", and the staff id is fixed at 1.
            val expense = CreateExpenseRequest.Expense(
                vendor = receipt.vendorName?.trim(),
                date = date,
                categoryid = receipt.lineItems?.firstOrNull()?.freshBooksCategoryId ?: receipt.categoryId,
                categoryName = receipt.lineItems?.firstOrNull()?.freshBooksCategory ?: receipt.category,
                notes = receipt.description?.trim(),
                taxName1 = receipt.taxType ?: "Total Taxes",
                amount = CreateExpenseRequest.Expense.Amount(receipt.totalAmount?.toString(), currency),
                taxAmount1 = CreateExpenseRequest.Expense.TaxAmount1(receipt.taxAmount?.toString(), currency),
                staffid = 1
            )
            // Client, include-receipt and markup are set only on a billable expense.
            if (isBillable) {
                expense.clientid = clientId
                expense.includeReceipt = receipt.includeReceiptFB
                // The markup percent is sent only when addMarkupFB is true; otherwise it is 0.0.
                expense.markupPercent = if (receipt.addMarkupFB == true) receipt.markupPercentFB else 0.0
            }
            // A missing image url is sent as "", and a missing receipt id as 0.
            val call = ApiConnection.createFreshBooksExpense(companyId, receipt.url ?: "", isBillable, receipt.id ?: 0,
                CreateExpenseRequest(expense))
            enqueue(call, "pushToFreshBooks expense") {
                onPushed(it?.success, it?.statuscode, it?.message, ReceiptPushFreshBooksSettingsListener(this), ReceiptPushFreshBooksSettingsListener2(this))
            }
        }
    }
}
