/*
 * Drives the manual bill form. onCreateView inflates the layout, and initview picks the line item
 * adapter and the visible rows from "prefKeyIntegrationWith". A chain of Retrofit calls then fills
 * the pickers: currency first, then payment accounts and the integration's categories, then
 * customers or Reckon classifications. The line items live in one list that the adapter, the add
 * and edit dialogs and the request builders all share; each add, edit or delete changes it in
 * place, notifies the active adapter and recomputes the subtotal, tax and total fields. Save only
 * stores a manual bill. Push first stores it through createsalesinvoice and, on success, hands the
 * returned id to the builder for the current integration, which posts a one-item batch and opens
 * the uploads screen. State shared with other screens ("markAsBillable", "clientId",
 * "isTaxInclusive", the markup settings) is kept in AppSharedPref rather than in fields.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.FreshBooksAuthorizationWebActivity
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.adpter.LineItemAEDListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateQBOBillRequest
import com.calreria.mmcreceipt.model.CreateQBOBillRequest.PushBill
import com.calreria.mmcreceipt.model.CreateReceiptBillModel
import com.calreria.mmcreceipt.model.CreateReckonBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero.Line
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero.Line.Tracking
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ManualInvoiceResponse
import com.calreria.mmcreceipt.model.PaymentMethodResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Key for the first fragment argument. onCreate reads the same key as the literal "param1" rather
 * than through this constant.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

// Fragment for the bill and expense entry screen.
/**
 * Fragment for the bill form. The fragment itself is the click listener for every clickable view,
 * so one onClick handles all of them.
 *
 * Screen for building a bill from a receipt. Which accounting integration is in use is read from
 * the "prefKeyIntegrationWith" preference, and that choice decides both the line item adapter and
 * which controls are shown.
 *
 * Fragment that lets the user pick a billable customer from the provider named in the
 * "prefKeyIntegrationWith" preference.
 *
 * Fragment that turns the entered receipt fields and line items into a bill request and sends it
 * with the BatchMultiBills call, then opens the uploads screen on success.
 *
 * Fragment for entering a bill by hand; it sends the bill through ApiConnection and then hands the
 * saved result to the push step for the chosen integration.
 *
 * Screen for entering a manual bill and sending it to the server. Its line items, payment accounts
 * and currency list are held in the fields below.
 *
 * Fragment that sets up the bill's date and currency controls and loads currency,
 * payment method and category data.
 *
 * Fragment for building a bill out of line items. Each accounting integration has its own category
 * lists and its own line item adapter, chosen by the "prefKeyIntegrationWith" preference.
 *
 * This fragment builds a bill from line items and keeps the subtotal, tax and total fields in step
 * with them.
 *
 * Handles the tax validation amount, the tax-inclusive switch and the refresh
 * of the line item adapters.
 *
 * Screen that builds a bill from the receipt and user input and pushes it to FreshBooks. It also
 * loads categories and then customers.
 *
 * Among other things, this fragment loads the ZarMoney and default MMC category
 * lists from the server into their line item adapters, and builds the notes
 * text for pushing an expense.
 *
 * Loads Xero customers or vendors and Reckon classification categories
 * and updates the bill screen from their responses.
 *
 * Fragment that loads the QuickBooks Desktop categories and customers and fills the related
 * lists and views.
 */
class CreateBill : Fragment(), View.OnClickListener {
    /**
     * Filled from the "param1" argument in onCreate. It stays null when the fragment is created
     * without an arguments bundle.
     */
    private var param1: String? = null
    /**
     * Form fields bound in onCreateView after initview has run. They are lateinit, so reading them
     * before onCreateView finishes binding throws UninitializedPropertyAccessException.
     */
    private lateinit var vendor_name_et: EditText
    private lateinit var invoice_name_et: EditText
    /**
     * Bound in initview rather than in onCreateView. It holds the bill date as dd.MM.yyyy text
     * written by showDatePicker, and every validator and request builder reads the date back from
     * this text.
     */
    private lateinit var create_date_tv: TextView
    private lateinit var customer_address: EditText
    private lateinit var date_imv: ImageView
    private lateinit var phone_et: EditText
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText
    /**
     * Switch for tax-inclusive pricing. Its starting state comes from the "isTaxInclusive"
     * preference, and watchTaxInclusive saves each change back to that preference.
     */
    private lateinit var tax_inclusive_cb: SwitchCompat
    /**
     * Bound in initview. It only gets an adapter when the integration is "Reckon", through
     * getTrackingClassification, so the other integrations leave it without data.
     */
    private var classification_sp: Spinner? = null
    /**
     * Gets its adapter in getpaymentmethod. Its row is made visible only for "QuickBook", although
     * the payment accounts are loaded for every integration.
     */
    private var payment_sp: Spinner? = null
    private lateinit var edit_note1: EditText
    private lateinit var customer_name_tv: TextView
    // Views and adapters, set up in initview
    private lateinit var noLineItemTV: TextView
    private lateinit var currency_symbol_subtotal: TextView
    private lateinit var currency_symbol_tax: TextView
    private lateinit var currency_symbol_total: TextView
    /**
     * Bound in initview, where its visibility is also set per integration. A click goes through
     * onClick to a confirmation (showpopupbill) or straight to pushReciept.
     */
    private lateinit var push_as_bill_tv: TextView
    private lateinit var push_as_expense_tv: TextView
    private lateinit var mark_as_billable_rl: RelativeLayout
    private lateinit var mark_as_billable_tv: TextView
    private lateinit var line_item_add_iv: ImageView
    /**
     * Created in setUpAllSpinner over currencyAL itself, so the currency callback can clear and
     * refill that list and then notify this adapter without building a new one.
     */
    private lateinit var currencyAdapter: ArrayAdapter<String>
    /**
     * Created in getpaymentmethod over paymentmethodAL. getMMCPaymentMethod refills that list and
     * notifies this adapter.
     */
    private lateinit var paymentSpinnerAdapter: ArrayAdapter<String>
    private lateinit var xeroVendorItemAdapter:ArrayAdapter<String>
    /**
     * Assigned only in getTrackingClassification, which runs for "Reckon".
     * getReckonClassificationCategories notifies it, and that call is also reached only through
     * the Reckon category load.
     */
    lateinit var reckonClassificationAdapter:ArrayAdapter<String>
    /**
     * Starts at the current time. showDatePicker opens at this calendar's date and writes the
     * picked date back, so reopening the picker starts at the last choice.
     */
    private var mCalendar: Calendar = Calendar.getInstance()
    private var currencySP: SearchableSpinner? = null
    /**
     * Currency codes shown by the currency spinner. The list is filled in the same order as
     * getAllCurrencyResponseAL, so one spinner position picks the matching entry in both lists.
     */
    private var currencyAL = ArrayList<String>()
    /**
     * Full currency records, including the symbols written next to the amount fields. The push
     * builders take the currency code from here at selectedCurrencyPosition.
     */
    private var getAllCurrencyResponseAL = ArrayList<GetAllCurrencyResponse>()
    /**
     * -1 means no currency is selected. Check for it before indexing currencyAL or
     * getAllCurrencyResponseAL, because index -1 throws. Index into currencyAL; a negative value
     * blocks saving.
     */
    private var selectedCurrencyPosition = -1
    /**
     * Reset to -1 together with selectedCurrencyPosition when the spinner reports that nothing is
     * selected.
     */
    private var selectedCurrencyPositionOld = -1
    /* ------------------------  Manage Line Item -------------------------- */
    private lateinit var reckonCatlineItemAdapter:LIneitemAdapterCreateBill<ReckonCategoriesResponse>
    /**
     * Names shown in the Reckon category picker, paired by index with reckonCategoriesResponseAL.
     * Unlike the other integrations, no "Select category" entry is put at index 0, so row i is
     * category i.
     */
    private var reckonCategoryAL = ArrayList<String>()
    private var reckonCategoriesResponseAL = ArrayList<ReckonCategoriesResponse>()
    /**
     * Created in initview for "Xero" over xeroCategoryAL and xeroCategoriesResponseAL.
     * getMMCXeroCategories fills those lists and notifies this adapter.
     */
    private lateinit var xeroCatlineItemAdapter:LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private var xeroCategoryAL = ArrayList<String>()
    private var xeroCategoriesResponseAL = ArrayList<XeroCategoriesResponse>()
    /**
     * Each provider keeps a string list and a response list, and both go to the dialog as a pair.
     * Paired with xeroCustomersResponseAL. The name at index i belongs to the contact at index i.
     */
    private var xeroCustomerAL = ArrayList<String>()
    /**
     * getMMCXeroVendorCustomers looks up the receipt's client by building a response object that
     * holds only contactID and calling contains and indexOf. Whether that lookup finds the client
     * depends on how XeroCustomersResponse defines equality.
     */
    private var xeroCustomersResponseAL = ArrayList<XeroCustomersResponse>()
    /**
     * Supplier names, filled only when getMMCXeroVendorCustomers runs with isSupplier true, which
     * initview starts for "Xero". The list is paired by index with xeroVendorResponseAL.
     */
    private var vendorAL = ArrayList<String>()
    private var xeroVendorResponseAL = ArrayList<XeroCustomersResponse>()
    /**
     * Handed to every line item adapter and every add dialog. It starts as an empty list.
     */
    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse>? = ArrayList<GetImageUrlsByReceiptIdResponse>()
    private var recieptmodellist: ArrayList<ReceiptModel>? = ArrayList<ReceiptModel>()
    /**
     * The one list of line items. Every adapter is built over this same list object, so add,
     * delete and update change it in place and then notify the adapter instead of giving it a new
     * list. The request builders walk it in this order.
     */
    var lineitemarryalist = ArrayList<LineItem>()
    /**
     * Source of LineItem.id. addLineItem takes the current value and then increments it, so ids
     * run 0, 1, 2 and so on. Ids are not reused after a delete, and updateLineItemInUI finds rows
     * by this id.
     */
    var nextLineItemId = 0
    /**
     * Only the adapter matching the integration is ever assigned in initview. Reading any of the
     * others throws UninitializedPropertyAccessException, so code touching these fields must first
     * check the same preference.
     * These are lateinit. Notifying an adapter that was never assigned throws
     * UninitializedPropertyAccessException, so the adapter for the current integration must be set
     * before any line item is added.
     */
    private lateinit var qboCatlineItemAdapter:LIneitemAdapterCreateBill<QBOCategoriesResponse>
    /**
     * QuickBooks category names and records, paired by index and sorted by fullyQualifiedName. No
     * "Select category" entry is added, so the picker starts with a real account.
     */
    private var qboCategoryAL = ArrayList<String>()
    private var qboCategoriesResponseAL = ArrayList<QBOCategoriesResponse>()
    /**
     * QuickBooks customer names and records for the billable dialog, paired by index and sorted by
     * fullyQualifiedName in getMMCQBOCustomers.
     */
    private var qboCustomerAL = ArrayList<String>()
    private var qboCustomersResponseAL = ArrayList<QBOCustomersResponse>()
    /**
     * Desktop counterparts of the QuickBooks lists. The category pair starts with a "Select
     * category" / "Uncategorized" entry, and the customer pair has no such entry.
     */
    private lateinit var qboDesktopCatlineItemAdapter:LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>
    private var qboCategoryDesktopAL = ArrayList<String>()
    private var qboCategoriesDesktopResponseAL = ArrayList<QBODesktopCategoriesResponse>()
    private var qboDesktopCustomerAL = ArrayList<String>()
    private var qboDesktopCustomersResponseAL = ArrayList<QBOCustomersResponse>()
    /**
     * -1 means no customer is selected, so guard any list lookup against it.
     * Holds the dialog position of the chosen customer, or -1 once the receipt is marked not
     * billable.
     * This is an index into xeroCustomersResponseAL. It is 0 when the saved client is not in the
     * loaded list.
     */
    private var selectedCustomerPosition = -1
    /**
     * Set equal to selectedCustomerPosition only when the saved client is found in the loaded
     * list.
     * Indexes into qboDesktopCustomersResponseAL; the old value is updated only when the saved
     * client is found.
     */
    private var selectedCustomerPositionOld = -1
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Assigned in onCreateView before initview runs. initview and the network callbacks look views
     * up through this field rather than through their own parameters.
     */
    private lateinit var rootView: View
    private var isDateChanged = false
    /**
     * Mirrors the "isTaxInclusive" preference. It is loaded in onCreateView, changed by the
     * switch, and reset to false after a successful save. calSubTotalWithLineItems,
     * createsalesinvoice and the Reckon builder read it.
     */
    private var isTaxInclusive = false
    /**
     * Set by the back-press callback when the billable label disagrees with the "markAsBillable"
     * preference.
     */
    private var isMarkBillableChange = false
    /**
     * Always prints two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00". Rounding is
     * half-even, so 0.125 gives "0.12". The decimal separator is always a dot, whatever the
     * device locale.
     */
    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    /**
     * Written only by checkTaxValidation as the subtotal field value times taxPercent / 100f.
     */
    private var validTaxAmountCal = 0.00
    /**
     * Fixed at 30 and read only by checkTaxValidation. The line item tax is worked out from each
     * item's own freshBooksTaxPercent, not from this value.
     */
    private val taxPercent = 30
    private lateinit var lineItemRV: RecyclerView
    private lateinit var save_tv: TextView
    private lateinit var zarMoneyCatlineItemAdapter:LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>
    private var zarMoneyCategoryAL = ArrayList<String>()
    private var zarMoneyCategoriesResponseAL = ArrayList<ZarMoneyCategoriesResponse>()
    /**
     * FreshBooks category adapter and lists. Index 0 holds a "Select category" name paired with an
     * "Uncategorized" record, added by getMMCFreshBooksCategories.
     */
    private lateinit var freshBooksCatlineItemAdapter:LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private var freshBooksCategoryAL = ArrayList<String>()
    private var freshBooksCategoriesResponseAL = ArrayList<FreshBooksCategoriesResponse.Category>()
    private var freshBooksBusinessesResponseAL = ArrayList<FreshBooksBusinessMembersResponse>()
    private var selectedBusinessPosition = -1
    private var isAuthorizeWithFreshBooks: Boolean? = false
    /**
     * Adapter for any integration value that matches none of the named ones, a null preference
     * included. Its lists start with a "Select category" / "Uncategorized" pair once
     * getMMCDefaultCategories succeeds.
     */
    private lateinit var defaultMMCCatlineItemAdapter:LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>
    private var defaultMMCCategoryAL = ArrayList<String>()
    private var defaultMMCCategoriesResponseAL = ArrayList<DefaultMMCCategoryResponse>()
    /**
     * FreshBooks customer names and records, paired by index and sorted by organization.
     * FreshBooks ids are Ints, so both the dialog callback and the preselection compare them as
     * numbers.
     */
    private var freshBooksCustomerAL = ArrayList<String>()
    private var freshBooksCustomersResponseAL = ArrayList<FreshBooksCustomersResponse>()
    /**
     * Passed to every adapter when initview builds it. onCreateView sets it to true again only
     * after initview has read it, so the adapters receive the initial value, which is also true.
     */
    private var isExpenseOrBill = true
    /**
     * -1 means no payment method is selected. Check for it before indexing paymentmethodAL.
     * Index into paymentmethodALResponseAL, used only for the "QuickBook" integration.
     */
    private var selectedCatPositionpayment = -1
    private var selectedPaymentPositionOld = -1
    /**
     * Payment account names and records, paired by index. When accounts exist, index 0 is a
     * "Select payment method" entry with an empty id and name, so spinner position i maps to
     * record i.
     */
    private var paymentmethodAL = ArrayList<String>()
    private var paymentmethodALResponseAL = ArrayList<PaymentMethodResponse>()
    private  var l_paymentAccount1:LinearLayout? = null
    /**
     * Reckon classification names and records for classification_sp. Once loaded, index 0 is the
     * "Select classification" entry, so spinner position i maps to record i.
     */
    var receiptReckonClassificationAL: ArrayList<String>? = ArrayList<String>()
    var receiptReckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList<ReckonClassificationResponse>()
    /**
     * Spinner position of the chosen Reckon classification. 0 is the "Select classification"
     * entry, and choosing it clears both stored classification preferences instead of touching the
     * line items.
     */
    private var selectedCatPositionclassification = -1
    private var selectedCatPositionclassificationOld = -1
    /**
     * Every read goes through a safe call or a null check. While it is null, the image url and
     * clientId values sent in requests are null, and the branches that preselect a customer,
     * payment account or classification from it are skipped.
     */
    private var receiptModel: ReceiptModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was created without a bundle, and then param1 keeps
        // its null value.
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the layout and assigns rootView before initview runs, because initview looks up
        // classification_sp and the per-integration rows through rootView rather than through its
        // root parameter.
        rootView = inflater.inflate(R.layout.fragment_create_bill, container, false)
        // Must run before the loaders started below. It creates the line item adapter that those
        // loaders notify and binds create_date_tv and push_as_bill_tv, which get their click
        // listeners further down.
        initview(rootView)

        date_imv = rootView.findViewById(R.id.date_imv)
        sub_total_et = rootView.findViewById(R.id.sub_total_et)
        tax_amount_et = rootView.findViewById(R.id.tax_amount_et)
        total_amount_et = rootView.findViewById(R.id.total_amount_et)
        tax_inclusive_cb = rootView.findViewById(R.id.tax_inclusive_cb)
        save_tv = rootView.findViewById(R.id.save_tv)
        vendor_name_et = rootView.findViewById(R.id.vendor_name_et)
        customer_address = rootView.findViewById(R.id.customer_address)
        phone_et = rootView.findViewById(R.id.phone_et)
        invoice_name_et = rootView.findViewById(R.id.invoice_name_et)
        currencySP = rootView.findViewById(R.id.currency_sp)
        customer_name_tv = rootView.findViewById(R.id.customer_name_tv)
        mark_as_billable_tv = rootView.findViewById(R.id.mark_as_billable_tv)
        currency_symbol_subtotal = rootView.findViewById(R.id.currency_symbol_subtotal)
        currency_symbol_tax = rootView.findViewById(R.id.currency_symbol_tax)
        currency_symbol_total = rootView.findViewById(R.id.currency_symbol_total)
        edit_note1 = rootView.findViewById(R.id.edit_note)
        payment_sp = rootView.findViewById(R.id.payment_sp)
        l_paymentAccount1 = rootView.findViewById(R.id.l_paymentAccount1)

        isExpenseOrBill = true

        AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
        // The "markAsBillable" preference decides the starting label. When it is true only the
        // label reads Yes. Otherwise the label reads No and the customer line shows the
        // invoice-later text. The back handler later compares the label with this same preference.
        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable") == true) {
            rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text =
                getString(R.string.yes)
        } else {
            rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text = getString(R.string.no)
            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                getString(R.string.customer_invoice_later)
        }

         // Restores the tax-inclusive choice from the preference, so the field and the switch
         // agree with the value that calSubTotalWithLineItems and the request builders read.
         if (AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive") == true) {
             isTaxInclusive = true
             tax_inclusive_cb.isChecked = true
        } else {
             isTaxInclusive = false
             tax_inclusive_cb.isChecked = false
        }

        // The fragment is the one listener for the date icon, save, add, push, billable label and
        // date text. onClick tells them apart by view id.
        rootView.findViewById<ImageView>(R.id.date_imv).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.save_tv).setOnClickListener(this)
        line_item_add_iv = rootView.findViewById(R.id.line_item_add_iv)
        line_item_add_iv.setOnClickListener(this)
        push_as_bill_tv.setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).setOnClickListener(this)
        create_date_tv.setOnClickListener(this)

        // Starts the load chain. Its callback fetches payment accounts and the integration's
        // categories, and some category loaders then fetch customers or classifications. Retrofit
        // delivers the callback on the main thread after onCreateView returns, so setUpAllSpinner
        // below has already created the adapters the callback notifies.
        getMMCFreshbooksAllCurrecny()

        // Creates currencyAdapter and paymentSpinnerAdapter. The currency and payment callbacks
        // notify them, so this call must stay in onCreateView.
        setUpAllSpinner(rootView)
        // Installs the switch listener. tax_inclusive_cb was bound earlier in this method, which
        // this call needs.
        watchTaxInclusive()
        return rootView
    }

    // Sets up the views, the line item adapter for the chosen integration,
    // the per-integration visibility and the back-press handling.
    private fun initview(root: View) {
        // Bound here, before onCreateView binds the rest of the form. onCreateView adds its click
        // listener after initview returns.
        create_date_tv = root.findViewById<TextView>(R.id.create_date_tv)
        lineItemRV = root.findViewById<RecyclerView>(R.id.line_item_rv)
        noLineItemTV = root.findViewById<TextView>(R.id.no_line_item_tv)
        push_as_bill_tv = root.findViewById<TextView>(R.id.push_as_bill_tv)
        // Uses rootView, not root. Both refer to the same inflated view, because onCreateView
        // assigns rootView before calling initview.
        classification_sp = rootView.findViewById<Spinner>(R.id.classification_sp)


        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        lineItemRV.layoutManager = linearLayoutManager

        // Builds exactly one adapter, over the shared lineitemarryalist and that integration's
        // category lists, which are still empty at this point; the loaders fill and notify them
        // later. Any value that matches no branch, null included, falls to the default MMC
        // adapter. deleteLineItems, addLineItem, updateLineItemInUI and watchTaxInclusive use the
        // same fallback.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Xero" -> {
                xeroCatlineItemAdapter = LIneitemAdapterCreateBill<XeroCategoriesResponse>(
                    mContext = requireContext(),
                    receipt = receiptModel,
                    receiptUrlList = receiptUrlList,
                    lineItemList = lineitemarryalist,
                    categoryAL = xeroCategoryAL,
                    categoriesResponseAL = xeroCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        // Delete and edit events from a row come back to the fragment, which owns
                        // the list and the totals. Every integration's adapter gets this same pair
                        // of callbacks.
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = xeroCatlineItemAdapter
                // For "Xero" the suppliers load as soon as the view is built (isSupplier = true).
                // The customer list loads later, from getMMCXeroCategories, with isSupplier =
                // false.
                getMMCXeroVendorCustomers(true)
            }

            "QuickBook" -> {
                qboCatlineItemAdapter = LIneitemAdapterCreateBill<QBOCategoriesResponse>(
                    mContext = requireContext(),
                    receipt = receiptModel,
                    receiptUrlList = receiptUrlList,
                    lineItemList = lineitemarryalist,
                    categoryAL = qboCategoryAL,
                    categoriesResponseAL = qboCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = qboCatlineItemAdapter
            }

            "QuickBooksDesktop" -> {
                qboDesktopCatlineItemAdapter = LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>(
                    mContext = requireContext(),
                    receipt = receiptModel,
                    receiptUrlList = receiptUrlList,
                    lineItemList = lineitemarryalist,
                    categoryAL = qboCategoryDesktopAL,
                    categoriesResponseAL = qboCategoriesDesktopResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = qboDesktopCatlineItemAdapter
            }

            "Reckon" -> {
                reckonCatlineItemAdapter = LIneitemAdapterCreateBill<ReckonCategoriesResponse>(
                    mContext = requireContext(),
                    receipt = receiptModel,
                    receiptUrlList = receiptUrlList,
                    lineItemList = lineitemarryalist,
                    categoryAL = reckonCategoryAL,
                    categoriesResponseAL = reckonCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = reckonCatlineItemAdapter
                // Attaches the classification spinner adapter now, so that
                // getReckonClassificationCategories, reached after the Reckon category load, has
                // an adapter to notify.
                getTrackingClassification(root)
            }

            "FreshBooks" -> {
                freshBooksCatlineItemAdapter = LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>(
                    mContext = requireContext(),
                    receipt = receiptModel,
                    receiptUrlList = receiptUrlList,
                    lineItemList = lineitemarryalist,
                    categoryAL = freshBooksCategoryAL,
                    categoriesResponseAL = freshBooksCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = freshBooksCatlineItemAdapter
            }

            "ZarMoney" -> {
                zarMoneyCatlineItemAdapter = LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>(
                    mContext = requireContext(),
                    receipt = receiptModel,
                    receiptUrlList = receiptUrlList,
                    lineItemList = lineitemarryalist,
                    categoryAL = zarMoneyCategoryAL,
                    categoriesResponseAL = zarMoneyCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = zarMoneyCatlineItemAdapter
            }

            else -> {
                // Default case for MMC or other integrations
                defaultMMCCatlineItemAdapter = LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>(
                    mContext = requireContext(),
                    receipt = receiptModel,
                    receiptUrlList = receiptUrlList,
                    lineItemList = lineitemarryalist,
                    categoryAL = defaultMMCCategoryAL,
                    categoriesResponseAL = defaultMMCCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = defaultMMCCatlineItemAdapter
            }
        }

        // Second pass over the same preference, which sets the visible rows. A view this pass does
        // not touch keeps the visibility it has in the layout.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Xero" -> {
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            "QuickBook" -> {
                // Only "QuickBook" shows the payment account row. The payment spinner's position
                // feeds paymentAccountId when the bill is saved or pushed.
                rootView.findViewById<LinearLayout>(R.id.l_paymentAccount1).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            "Reckon" -> {
                // Reckon hides the billable row and shows the classification row. The
                // classification spinner's choice is copied into every line item's tracking slot
                // 1.
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.bill_selectClassi).visibility = View.VISIBLE
            }

            "FreshBooks" -> {
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            "ZarMoney" -> {
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.GONE
            }

            "QuickBooksDesktop" -> {
                rootView.findViewById<LinearLayout>(R.id.l_paymentAccount1).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            else -> {
                // Integration values with no push handler still get the push button. Tapping it
                // leads pushReciept to show the account settings prompt.
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
            }
        }

        // While a finger is down, the parent is asked not to intercept, so the list can scroll
        // inside the outer scroller. On ACTION_UP interception is allowed again. The result is
        // true only when the event targets line_item_rv and the list's own onTouchEvent consumes
        // it.
        lineItemRV.setOnTouchListener { v, event -> // 'v' is View, nullable
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Disallow NestedScrollView to intercept touch events.
                    v?.parent?.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_UP -> {
                    // Allow NestedScrollView to intercept touch events.
                    v?.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }

            // Handle RecyclerView touch events.
            v?.id == R.id.line_item_rv && v.onTouchEvent(event)
        }
        // addCallback(this) ties the callback to the fragment's lifecycle, so it stops handling
        // back presses once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // isMarkBillableChange becomes true when the label disagrees with the stored
            // preference: the preference is true but the label reads No, or the preference is
            // false but the label reads Yes. The comparison ignores case and surrounding spaces.
            isMarkBillableChange = false
            if (true == AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                if (rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text.toString().trim().equals("No", ignoreCase = true)) {
                    isMarkBillableChange = true
                }
            }
            else {
                if (rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text.toString().trim().equals("Yes", ignoreCase = true)) {
                    isMarkBillableChange = true
                }
            }
            // The dialog's Yes first clears "markAsBillable", so the next form starts unbillable,
            // and then hands over to InitViewPopBackListener. No only hands over.
            val popBackListener = InitViewPopBackListener(this@CreateBill)
            DialogUtil.showTwoButtonDialog(requireContext(), "", requireContext().getString(R.string.confirm_to_back_page), requireContext().getString(R.string.yes), requireContext().getString(R.string.no),
                object : DialogUtil.OnAlertOptionSelection {
                    override fun onPositiveButtonSelected() {
                        AppSharedPref.setBooleanPreferences(requireContext(), "markAsBillable", false)
                        popBackListener.onPositiveButtonSelected()
                    }

                    override fun onNegativeButtonSelected() {
                        popBackListener.onNegativeButtonSelected()
                    }
                })
        }
    }

    // Lets the line item list take touch events while it has focus, and hands scroll events back to the parent.
    private fun onLineItemTouch(view: View, event: MotionEvent): Boolean {
        // Acts only while the list has focus. It first blocks parent interception, and for
        // ACTION_SCROLL (after masking with ACTION_MASK) it allows interception again and reports
        // the event as consumed. Every other case returns false.
        if (lineItemRV.hasFocus()) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            val action = event.action
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_SCROLL -> {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    return true
                }
            }

        }
        return false
    }

    private fun getTrackingClassification(root: View) {
        // The adapter wraps receiptReckonClassificationAL itself, so
        // getReckonClassificationCategories can refill that list and notify without building a new
        // adapter.
        reckonClassificationAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, receiptReckonClassificationAL as List<String>)
        reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        classification_sp?.let {
            it.adapter = reckonClassificationAdapter
        }

        classification_sp?.isSelected = false
        classification_sp?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The spinner reports a position, and because the response list holds the same
                // "Select classification" entry at index 0, the position is also the index into
                // receiptReckonClassificationResponseAL.
                selectedCatPositionclassification = position
                println("selectedCatPositioncreatebill$selectedCatPositionclassification")
                // A position above 0 is a real classification, and
                // updatelintiemclassificationCategory copies it into the line items. Position 0
                // stores null for both preferences.
                if (selectedCatPositionclassification > 0) {
                    updatelintiemclassificationCategory()
                } else {
                    AppSharedPref.setStringPreferences(
                        requireContext(),
                        "prefKeyClassificationId",
                        null
                    )
                    AppSharedPref.setStringPreferences(
                        requireContext(),
                        "prefKeyClassificationName",
                        null
                    )

                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // Both positions go back to -1 when the spinner has no selection.
                selectedCatPositionclassification = -1
                selectedCatPositionclassificationOld = -1
            }
        }
    }

    /**
     * For each line item, writes the selected classification's name and id into slot 1 of its
     * tracking category and stores both values in preferences. With no line items the loop body
     * never runs, so the preferences keep their previous values.
     */
    private fun updatelintiemclassificationCategory() {
        for (lineitem in lineitemarryalist) {
            val trackingCategory = lineitem.trackingCategory ?: TrackingCategory()
            // Indexes the response list with the spinner position. The caller only arrives here
            // with a position above 0, so the placeholder at index 0 is never used.
            val categoryId = receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId ?: null
            if (categoryId != null) {
                trackingCategory.trackingCategoryName1 = receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.name ?: null
                trackingCategory.trackingCategoryId1 = receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId ?: null

                AppSharedPref.setStringPreferences(requireContext(), "prefKeyClassificationId", trackingCategory.trackingCategoryId1)
                AppSharedPref.setStringPreferences(requireContext(), "prefKeyClassificationName", trackingCategory.trackingCategoryName1)
                // Notifies the Reckon adapter. It exists because the classification spinner is
                // only wired up for "Reckon".
                reckonCatlineItemAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Routes clicks from every view registered in onCreateView. The date text and the date icon
     * both open the date picker. A null view or an unknown id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.create_date_tv, R.id.date_imv ->
                showDatePicker()

            R.id.line_item_add_iv ->
                openLineItemDialog()

            R.id.save_tv ->
                saveRecieptdetails()

            // Integrations with a push handler get a confirmation first, and "QuickBooksDesktop"
            // is labelled "QuickBook" in that dialog. Other values go straight to pushReciept,
            // which shows the account settings prompt instead of pushing.
            R.id.push_as_bill_tv -> {

                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {

                    "Reckon" -> showpopupbill("Reckon")
                    "QuickBook" -> showpopupbill("QuickBook")
                    "Xero" -> showpopupbill("Xero")
                    "FreshBooks" -> showpopupbill("FreshBooks")
                    "ZarMoney" -> showpopupbill("ZarMoney")
                    "QuickBooksDesktop" -> showpopupbill("QuickBook")
                    else -> pushReciept("Push as bill")
                }
            }
            R.id.mark_as_billable_tv ->
                openMarkAsBillableDialog()
        }


    }

    /**
     * Builds the message "<confirm text> <qbo> <bill text>" and pushes only on Yes. qbo only
     * labels the message: pushReciept reads the integration from preferences again.
     */
    private fun showpopupbill(qbo :String) {
        DialogUtil.showTwoButtonDialog(
            requireContext(),
            "",
            getString(R.string.confirm_to_push_bill_msg) + " " +qbo + " " + getString(R.string.bill),
            getString(R.string.yes),
            getString(R.string.no),
            object : DialogUtil.OnAlertOptionSelection {
                override fun onPositiveButtonSelected() {
                    pushReciept("Push as bill")
                }

                override fun onNegativeButtonSelected() {
                }
            })
    }

    private fun getpaymentmethod() {
        // Called from setUpAllSpinner, so payment_sp has this adapter before getMMCPaymentMethod
        // fills paymentmethodAL and notifies. The adapter wraps that list object, so refilling it
        // and notifying updates the spinner.
        paymentSpinnerAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, paymentmethodAL as List<String>)
        paymentSpinnerAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        payment_sp?.let { it.adapter = paymentSpinnerAdapter }

        payment_sp?.isSelected = false
        payment_sp?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Stored as a raw spinner position. 0 is either the "Select payment method" row or
                // the "No Payment Account Found" row, and the save and push code index
                // paymentmethodALResponseAL with this value.
                selectedCatPositionpayment = position
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                selectedCatPositionpayment = -1
                selectedPaymentPositionOld = -1
            }
        }
    }

    private fun deleteLineItems(item: LineItem) {

        // The position is taken before the removal, because notifyItemRemoved needs the row's old
        // index. If the item is not in the list, pos is -1 and remove leaves the list unchanged.
        val pos = lineitemarryalist.indexOf(item)
        lineitemarryalist.remove(item)

        // Notifies the adapter for the integration chosen in initview. The branches match
        // initview's, so the adapter named here is the one that was created.
        when(AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {

            "Reckon" -> reckonCatlineItemAdapter.notifyItemRemoved(pos)
            "QuickBook" -> qboCatlineItemAdapter.notifyItemRemoved(pos)
            "Xero" -> xeroCatlineItemAdapter.notifyItemRemoved(pos)
            "FreshBooks" -> freshBooksCatlineItemAdapter.notifyItemRemoved(pos)
            "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyItemRemoved(pos)
            "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter.notifyItemRemoved(pos)
            else -> defaultMMCCatlineItemAdapter.notifyItemRemoved(pos)

        }

        // Recomputes the totals from the remaining items, then switches between the list and the
        // "no line items" text.
        calSubTotalWithLineItems()
        showHideNoLineItem()
    }

    /**
     * Every integration with a push handler goes through createsalesinvoice, which first stores
     * the manual bill and then passes pushType on to the push method for that integration. Any
     * other value shows a prompt whose ok button opens nav_account_setting.
     */
    private fun pushReciept(pushType: String) {

        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> { createsalesinvoice(pushType) }
            "QuickBook" -> { createsalesinvoice(pushType)}
            "Xero" -> { createsalesinvoice(pushType) }
            "FreshBooks" -> { createsalesinvoice(pushType) }
            "ZarMoney" -> { createsalesinvoice(pushType) }
            "QuickBooksDesktop" -> { createsalesinvoice(pushType) }
            else -> {
                DialogUtil.showTwoButtonDialog(
                    requireContext(),
                    "",
                    getString(R.string.accounting_validation_error_message_invoice),
                    "ok",
                    getString(R.string.cancel),
                    object : DialogUtil.OnAlertOptionSelection {
                        override fun onPositiveButtonSelected() {
                            findNavController().navigate(R.id.nav_account_setting)
                        }

                        override fun onNegativeButtonSelected() {
                        }
                    })
            }
        }

    }

    /**
     * Opens the customer picker for "QuickBook", "Xero", "FreshBooks" and "QuickBooksDesktop",
     * passing that integration's paired name and record lists. "Reckon", "ZarMoney" and other
     * values do nothing here. Each callback branches on the "markAsBillable" preference as it
     * stands when the dialog calls back.
     */
    private fun openMarkAsBillableDialog() {
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "QuickBook" -> {
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, qboCustomerAL, qboCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            // Billable: keeps the dialog position, stores clientId for the push
                            // builders, and shows the customer's name. The name is found by id in
                            // the record list, so a clientId that matches no record leaves the
                            // label empty.
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId)
                            customer_name_tv.text = qboCustomersResponseAL?.find { it.id == clientId }?.fullyQualifiedName
                            mark_as_billable_tv.text = getString(R.string.yes)
                        } else {
                            // Not billable: clears the position to -1 and shows the invoice-later
                            // text and No, so the push builders send no customer.
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })
                // Shown on childFragmentManager under the tag "MMCRECEIPT", the same tag the line
                // item dialogs use.
                customerListFragment.show(childFragmentManager, "MMCRECEIPT")
            }

            "Xero" -> {
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, xeroCustomerAL, xeroCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId)
                            customer_name_tv.text = xeroCustomersResponseAL?.find { it.contactID == clientId }?.name
                            mark_as_billable_tv.text = getString(R.string.yes)

                        } else {
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })
                customerListFragment.show(childFragmentManager, "MMCRECEIPT")
            }

            "FreshBooks" -> {
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, freshBooksCustomerAL, freshBooksCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId)
                            // FreshBooks customer ids are numeric, so the selected id is parsed before comparing
                            customer_name_tv.text = freshBooksCustomersResponseAL?.find { it.id == clientId.toInt() }?.organization
                            mark_as_billable_tv.text = getString(R.string.yes)

                        } else {
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })

                customerListFragment.show(childFragmentManager, "MMCRECEIPT")

            }

            "QuickBooksDesktop" -> {
                val customerListFragment = MarkAsBiilableDialogCreateBill(receiptModel, qboDesktopCustomerAL, qboDesktopCustomersResponseAL, object : OnMarkAsBillableOptionClickListner1 {
                    override fun onBackListener(clientId: String, position: Int) {
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            selectedCustomerPosition = position
                            AppSharedPref.setStringPreferences(requireContext(), "clientId", clientId)
                            customer_name_tv.text = qboDesktopCustomersResponseAL?.find { it.id == clientId }?.fullyQualifiedName
                            mark_as_billable_tv.text = getString(R.string.yes)
                        } else {
                            selectedCustomerPosition = -1
                            customer_name_tv.text = getString(R.string.customer_invoice_later)
                            mark_as_billable_tv.text = getString(R.string.no)
                        }
                    }
                })
                customerListFragment.show(childFragmentManager, "MMCRECEIPT")
            }
        }
    }

    // Builds a bill from the form and its line items and pushes it to the server.
    private fun receiptDataPushToQBO(data: String, pushType: String) {
        // Offline, it shows the no-network dialog and sends nothing. The whole build sits inside
        // try, so a failed parse, such as a non-numeric total, is only printed, and no request or
        // progress dialog appears.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mUserCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                // The endpoint takes a batch, and this method always sends a list with one
                // request.
                val createQBOBillRequest: ArrayList<CreateQBOBillRequest> = ArrayList()
                createQBOBillRequest.clear()

                val createQBOBillRequestModel = CreateQBOBillRequest()
                val pushBill = PushBill()
                val lineList = java.util.ArrayList<PushBill.Line>()
                val txnTaxDetail = PushBill.TxnTaxDetail()


                // data is the id that createManualBill returned. A non-numeric value gives docId
                // null.
                createQBOBillRequestModel.docId = data.toIntOrNull()
                createQBOBillRequestModel.vendorName = vendor_name_et.text?.toString()?.trim()
                createQBOBillRequestModel.vendorAddress = customer_address.text?.toString()?.trim()


                // The dd.MM.yyyy text from the date picker is converted to yyyy-MM-dd for both
                // fields, so the due date always equals the transaction date.
                pushBill.txnDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                pushBill.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                pushBill.totalAmt = total_amount_et.text?.toString()?.trim()?.toDouble()
                val currencyRefvalue = PushBill.CurrencyRef()
                // The currency code comes from the record list at the spinner position.
                // createsalesinvoice has already rejected a negative position.
                currencyRefvalue.value = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
                pushBill.currencyRef = currencyRefvalue

                val taxRefvalue = PushBill.VendorRef()

                txnTaxDetail.totalTax = tax_amount_et.text.toString()
                // The vendor reference carries the typed vendor name, not an id from a vendor
                // list.
                taxRefvalue.value = vendor_name_et.text?.toString()?.trim()
                pushBill.vendorRef = taxRefvalue

                pushBill.docNumber = invoice_name_et.text.toString()

                pushBill.privateNote = requireView().findViewById<EditText>(R.id.edit_note)?.text?.toString()?.trim()
                // The global tax mode follows the stored switch state, not the isTaxInclusive flag
                // on each item.
                if (AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive") == true) {
                    pushBill.globalTaxCalculation = "TaxInclusive"
                } else {
                    pushBill.globalTaxCalculation = "TaxExcluded"
                }

                val taxLineList = java.util.ArrayList<PushBill.TxnTaxDetail.TaxLine>()

                lineList.clear()
                // Each line item yields one expense line and one tax line, in list order. An empty
                // list sends a bill with no lines and no tax lines.
                for (lineItem in lineitemarryalist) {
                    val accountBasedExpenseLineDetail = PushBill.Line.AccountBasedExpenseLineDetail()
                    val accountRef = PushBill.Line.AccountBasedExpenseLineDetail.AccountRef()
                    val customerRef = PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef()
                    val classRef = PushBill.Line.AccountBasedExpenseLineDetail.ClassRef()
                    val taxCodeRef = PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef()
                    val markupInfo = PushBill.Line.AccountBasedExpenseLineDetail.MarkupInfo()
                    val taxLine = PushBill.TxnTaxDetail.TaxLine()
                    val customField = PushBill.TxnTaxDetail.TaxLine.CustomField()
                    val taxLineDetail = PushBill.TxnTaxDetail.TaxLine.TaxLineDetail()
                    val taxRateRef = PushBill.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()

                    val line = PushBill.Line()

                    line.id = "0"
                    line.detailType = "AccountBasedExpenseLineDetail"
                    // The description packs name, quantity, tax and total into one string. A null
                    // field prints as the text "null", e.g. "Name: Pen | Qty: 2 | Tax Amount: null
                    // | Total Price: 4.00".
                    line.description = "Name: " + lineItem.itemName?.trim() + " " + "| Qty: " + lineItem.qty?.trim() + " " + "| Tax Amount: " + lineItem.taxAmount?.trim() + " " + "| Total Price: " + lineItem.totalPrice?.trim()
                    // The line is billable to the client only when a real client id is stored
                    if (AppSharedPref.getStringPreferences(requireContext(), "clientId") != null && !AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.isNullOrBlank() && !(AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.toInt() == 0) && !(AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.toInt() == -1)) {
                        // The billable status and the customer are set only when "markAsBillable"
                        // is also on; otherwise customerRef stays null. The clientId checks above
                        // call toInt, so a non-numeric stored id throws and the catch ends the
                        // whole push.
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                            accountBasedExpenseLineDetail.billableStatus = "Billable"
                            customerRef.value = AppSharedPref.getStringPreferences(requireContext(), "clientId").toString()
                        } else {
                            customerRef.value = null
                        }
                    } else {
                        customerRef.value = null
                    }
                    // An empty category id becomes "-1", the same id the other push builders send
                    // when an item has no category.
                    accountRef.value = if (lineItem.freshBooksCategoryId == null || lineItem.freshBooksCategoryId.isNullOrEmpty())
                        "-1"
                    else
                        lineItem.freshBooksCategoryId
                    accountRef.name = if (lineItem.freshBooksCategory == null || lineItem.freshBooksCategory.isNullOrEmpty())
                        ""
                    else
                        lineItem.freshBooksCategory
                    // Missing class and tax code values are sent as a single space, not as null or
                    // an empty string.
                    classRef.name = if (lineItem.class_2 == null || lineItem.class_2.isNullOrEmpty())
                        " "
                    else
                        lineItem.class_2
                    classRef.value = if (lineItem.classId == null || lineItem.classId.isNullOrEmpty())
                        " "
                    else
                        lineItem.classId
                    taxCodeRef.name = if (lineItem.taxGroupName == null || lineItem.taxGroupName.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxGroupName
                    taxCodeRef.value = if (lineItem.taxCodeId == null || lineItem.taxCodeId.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxCodeId

                    customField.taxCode = if (lineItem.taxGroupName == null || lineItem.taxGroupName.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxGroupName
                    customField.taxCodeId = if (lineItem.taxCodeId == null || lineItem.taxCodeId.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxCodeId


                    // The markup percent is read from "markupPercentFB" only when "markup" is on.
                    // A missing string gives null, and a non-numeric one throws.
                    if (AppSharedPref.getBooleanPreferences(requireContext(), "markup") == true) {
                        markupInfo.percent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")?.toDouble()
                    } else {
                        markupInfo.percent = 0.0
                    }
                    accountBasedExpenseLineDetail.classRef = classRef
                    accountBasedExpenseLineDetail.taxCodeRef = taxCodeRef
                    accountBasedExpenseLineDetail.markupInfo = markupInfo
                    accountBasedExpenseLineDetail.accountRef = accountRef
                    accountBasedExpenseLineDetail.customerRef = customerRef

                    line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                    // Both branches give the same amount: the line total formatted by df and
                    // parsed back, e.g. "3.14159" becomes 3.14. An empty total becomes 0.0. Only
                    // the label in the debug print differs.
                    if (lineItem.isTaxInclusive == true) {
                        line.amount = if (lineItem.totalPrice.isNullOrEmpty())
                            0.0
                        else
                            df.format(lineItem.totalPrice?.toDouble()).toDouble()
                        println("inamount" + line.amount)
                    } else {
                        line.amount = if (lineItem.totalPrice.isNullOrEmpty())
                            0.0
                        else
                            df.format(lineItem.totalPrice?.toDouble()).toDouble()
                        println("examount" + line.amount)
                    }



                    // The tax rate reference carries the item's taxGroupId, or a space when it has
                    // none, and percentBased is always true.
                    taxRateRef.value = if (lineItem.taxGroupId == null || lineItem.taxGroupId.isNullOrEmpty())
                        " "
                    else
                        lineItem.taxGroupId
                    taxRateRef.name = ""
                    taxLineDetail.taxRateRef = taxRateRef
                    taxLineDetail.percentBased = true
                    taxLineDetail.taxPercent = lineItem.freshBooksTaxPercent
                    taxLine.detailType = "TaxLineDetail"
                    // The tax line amount uses the same two-decimal line total as line.amount.
                    taxLine.amount = if (lineItem.totalPrice.isNullOrEmpty())
                        0.0
                    else
                        df.format(lineItem.totalPrice?.toDouble()).toDouble()
                    taxLine.taxLineDetail = taxLineDetail
                    taxLine.customField = customField
                    taxLineList.add(taxLine)

                    // Assigned on every pass with the same growing list, so after the loop it
                    // holds every tax line.
                    txnTaxDetail.taxLine = taxLineList

                    lineList.add(line)
                }

                pushBill.txnTaxDetail = txnTaxDetail
                pushBill.line = lineList
                createQBOBillRequestModel.pushBill = pushBill

                createQBOBillRequest.add(createQBOBillRequestModel)

                val call = ApiConnection.createQBOBatchMultiBills(
                        mUserCompanyId,
                        createQBOBillRequest
                )
                // The progress dialog appears only after the request is fully built. onResponse
                // and onFailure each hide it.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<BaseResponse>> {

                    override fun onResponse(
                            call: Call<FreshBooksGenricResponse<BaseResponse>>,
                            response: retrofit2.Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        // A 500 shows an error dialog and then carries on: the progress is hidden
                        // next, and the 200 branch is skipped.
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong),
                                    getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("MMC Receipt createQBOBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val baseResponse: FreshBooksGenricResponse<BaseResponse>? = response.body()

                            // Success clears "markAsBillable" and opens the uploads screen on the
                            // pushed tab. A 200 whose body is not successful shows the server
                            // message. Any code other than 200 or 500 only closes the progress.
                            if (baseResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(), baseResponse.message)
                                if (baseResponse?.success == true) {
                                    AppSharedPref.setBooleanPreferences(requireContext(), "markAsBillable", false)
                                    findNavController().navigate(R.id.nav_view_upload, bundleOf("goToTab" to getString(R.string.tab_title_pushed)))
                                }
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(), "", baseResponse?.message)
                            }
                        }
                    }

                    override fun onFailure(
                            call: Call<FreshBooksGenricResponse<BaseResponse>>,
                            t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt createQBOBatchMultiExpenses error " + t.message)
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

        //  todo send data to QuickBooks desktop as the Bill, using API: BatchMultiBills
  private fun receiptDataPushToQBOdesktop(data: String, pushType: String) {
    // Builds the same request shape as receiptDataPushToQBO, with these differences:
    // billableStatus is set to null even when billable, the endpoint is
    // createQBODesktopBatchMultiBills, and on success it opens the ready tab without clearing
    // "markAsBillable".
    val context: Context = requireContext()
    if (NetworkUtil.isOnline(context)) {

        try {
            val intCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

            val qboBillRequestAL = ArrayList<CreateQBOBillRequest>()
            qboBillRequestAL.clear()
            val qboDesktopRequest = CreateQBOBillRequest()
            // data is the id from createManualBill. A non-numeric value gives docId null.
            qboDesktopRequest.docId = data.toIntOrNull()
            qboDesktopRequest.vendorName = vendor_name_et.text?.toString()?.trim()
            qboDesktopRequest.vendorAddress = customer_address.text?.toString()?.trim()

            val pushBill = CreateQBOBillRequest.PushBill()
            // Both dates are converted from the dd.MM.yyyy picker text to yyyy-MM-dd, so the due
            // date equals the transaction date.
            pushBill.txnDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
            pushBill.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
            pushBill.totalAmt = total_amount_et.text?.toString()?.trim()?.toDouble()

            val currencyRef = CreateQBOBillRequest.PushBill.CurrencyRef()
            // The currency code is taken at the spinner position, which createsalesinvoice has
            // checked is non-negative.
            currencyRef.value = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
            pushBill.currencyRef = currencyRef

            val txnTaxDetail = CreateQBOBillRequest.PushBill.TxnTaxDetail()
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
            // One expense line and one tax line per item, in list order. The description follows
            // the same "Name | Qty | Tax Amount | Total Price" pattern as the QBO builder.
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
                // A stored clientId of "0" or "-1" counts as no client. toInt throws on a
                // non-numeric id, and the catch then ends the push.
                if (AppSharedPref.getStringPreferences(requireContext(), "clientId") != null
                    && !AppSharedPref.getStringPreferences(requireContext(), "clientId")!!.isBlank()
                    && AppSharedPref.getStringPreferences(requireContext(), "clientId")?.toInt() !=0
                    && AppSharedPref.getStringPreferences(requireContext(), "clientId")?.toInt() !=-1
                ) {
                    if (AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")){
                        // Billable lines send the customer but leave billableStatus null, unlike
                        // receiptDataPushToQBO.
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
                // A category id that is null or empty becomes "-1", and a missing category name
                // becomes an empty string.
                if (lineitemarryalist[i].freshBooksCategoryId.isNullOrEmpty())
                    accountRef.value = "-1"
                else
                    accountRef.value = lineitemarryalist[i].freshBooksCategoryId
                if (lineitemarryalist[i].freshBooksCategory.isNullOrEmpty())
                    accountRef.name = ""
                else
                    accountRef.name = lineitemarryalist[i].freshBooksCategory


                val classRef = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.ClassRef()

                // Missing class and tax code values are sent as a single space.
                if (lineitemarryalist[i].class_2.isNullOrEmpty())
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
                // The markup percent is parsed from "markupPercentFB" only when "markup" is on;
                // otherwise it is 0.0.
                if (AppSharedPref.getBooleanPreferences(requireContext(), "markup")){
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
                    // Both branches give the line total formatted by df and parsed back, or 0.0
                    // when it is empty. Only the tax-inclusive branch prints it.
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
                // The rate reference carries taxGroupId, or a single space when it is missing.
                taxRateRef.value = if (lineitemarryalist[i].taxGroupId.isNullOrEmpty()) " " else lineitemarryalist[i].taxGroupId
                taxRateRef.name = ""

                // store tax rate value in taxlinetail
                taxLineDetail.taxRateRef = taxRateRef
                taxLineDetail.percentBased = true
                taxLineDetail.taxPercent = lineitemarryalist[i].freshBooksTaxPercent

                // store tax line detail in taxline
                taxline.detailType = "TaxLineDetail"
                // The tax line amount is the same two-decimal line total as line.amount.
                taxline.amount = if (lineitemarryalist[i].totalPrice.isNullOrEmpty()) 0.0 else
                    df.format(lineitemarryalist[i].totalPrice?.toDouble()).toDouble()
                taxline.taxLineDetail = taxLineDetail

                // todo add custom field to store tax details
                taxline.customField = txnTaxDetailsCF

                // add taxlines
                taxLineAL.add(taxline)

                // The same list is reassigned on each pass, so after the loop it holds every tax
                // line.
                txnTaxDetail.taxLine = taxLineAL

                // add line item
                lineAL.add(line)

            }
            pushBill.txnTaxDetail = txnTaxDetail

            pushBill.line = lineAL
            qboDesktopRequest.pushBill = pushBill

            qboBillRequestAL.add(qboDesktopRequest)

            val call: Call<FreshBooksGenricResponse<BaseResponse>> =
                ApiConnection.createQBODesktopBatchMultiBills(intCompanyId, qboBillRequestAL)

            // The progress dialog appears only once the request is built, and both callbacks hide
            // it.
            DialogUtil.showProgress(requireActivity())
            call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                override fun onResponse(
                    call: Call<FreshBooksGenricResponse<BaseResponse>>, response: Response<FreshBooksGenricResponse<BaseResponse>>
                ) {
                    // A 500 shows an error dialog, then the method goes on to hide the progress
                    // and skips the 200 branch.
                    if (response.code() == 500){
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong),
                            getString(R.string.something_went_wrong_message))
                    }

                    println("MMC Receipt createQBOBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body().toString()}")

                    if(requireActivity()!=null){
                        DialogUtil.hideProgress(requireActivity())
                    }

                    if (response.code() == 200) {
                        val genericResponse = response.body()
                        // Success shows the server message as a toast and opens the uploads screen
                        // on the ready tab, where the QBO builder opens the pushed tab.
                        // "markAsBillable" is left as it is.
                        if (genericResponse?.success == true) {
                            ProjectUtils.showToast(requireContext(), genericResponse.message)
                            if (genericResponse?.success == true) {
                                // todo redirect to the uploads/receipt queue in the ready tab
                                val bundle = bundleOf(
                                    "goToTab" to getString(R.string.tab_title_ready)
                                )
                                findNavController().navigate(R.id.nav_view_upload, bundle)
                            }
                        } else {
                            // A 200 whose body is not successful shows the server's message.
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                "",
                                genericResponse?.message
                            )
                        }
                    }
                }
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

    // Loads the company's payment accounts from the server and fills the payment spinner.
    private fun getMMCPaymentMethod(){
        // Called from the currency callback for every integration, not only "QuickBook". The
        // spinner row itself is visible only for "QuickBook".
        if(NetworkUtil.isOnline(requireContext())){
            try {
                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                ApiConnection.getMMCPaymentAccount(userId).enqueue(object : Callback<FreshBooksGenricResponse<List<PaymentMethodResponse>>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<PaymentMethodResponse>>>, response: Response<FreshBooksGenricResponse<List<PaymentMethodResponse>>>) {

                        println("MMC Receipt getMMCDefault categories success " + Gson().toJson(response.body()) + "/n" + response.body())

                        if (response.code() == 200) {
                            val paymentMethodResponse = response.body()

                            // Both lists are cleared before the success check, so any non-success
                            // response empties them before the fallback row is added.
                            paymentmethodAL?.clear()
                            paymentmethodALResponseAL?.clear()
                            // Requires success and a statuscode of 200 inside the body, as well as
                            // HTTP 200.
                            if (paymentMethodResponse != null && paymentMethodResponse.success == true && paymentMethodResponse.statuscode == 200){
                                val accountlistdata = paymentMethodResponse.data

                                // Sorted by fullyQualifiedName. Under compareBy a null name sorts
                                // before the others.
                                val paymentmethodresponsealSorted = accountlistdata?.sortedWith(compareBy { it.fullyQualifiedName })

                                if (paymentmethodresponsealSorted != null && paymentmethodresponsealSorted.size>0) {
                                    // The entry at index 0 of both lists keeps spinner position
                                    // and record index aligned: with accounts A and B, position 1
                                    // is A and position 2 is B.
                                    paymentmethodAL?.add(0, "Select payment method")
                                    paymentmethodALResponseAL?.add(0, PaymentMethodResponse("", "", "", null, null))
                                    for (i in paymentmethodresponsealSorted) {
                                        paymentmethodAL?.add(i.fullyQualifiedName.toString())
                                        paymentmethodALResponseAL?.add(i)

                                    }
                                    paymentSpinnerAdapter.notifyDataSetChanged()

                                    // Preselects the receipt's stored payment account by looking
                                    // up a record that holds only the name. Whether contains finds
                                    // it depends on how PaymentMethodResponse defines equality.
                                    if (receiptModel?.paymentAccount != null) {
                                        val createClientResponse = PaymentMethodResponse()
                                        createClientResponse.fullyQualifiedName = receiptModel?.paymentAccount
                                        if (paymentmethodALResponseAL!!.contains(createClientResponse)) {
                                            selectedCatPositionpayment = paymentmethodALResponseAL!!.indexOf(createClientResponse)
                                            selectedPaymentPositionOld = selectedCatPositionpayment
                                            payment_sp?.setSelection(selectedCatPositionpayment, false)
                                        }
                                    }

                                    // A second pass compares names directly and selects every
                                    // matching row in turn, so the last match wins. It sets the
                                    // spinner only; selectedCatPositionpayment changes through the
                                    // spinner's listener.
                                    if (paymentmethodALResponseAL != null){
                                        for (i in 0 until paymentmethodALResponseAL!!.size){
                                            Log.e("NUMBER",paymentmethodALResponseAL!!.get(i).toString())
                                            if (paymentmethodALResponseAL!!.get(i).fullyQualifiedName.equals(receiptModel?.paymentAccount)){
                                                payment_sp?.setSelection(i, false)
                                            }

                                        }
                                    }

                                } else {
                                    // Success with an empty account list only shows the server
                                    // message; the spinner keeps the cleared, empty list.
                                    ProjectUtils.showToast(requireContext(), paymentMethodResponse.message)
                                }
                            }else {

                                // Failure leaves one "No Payment Account Found" row at index 0,
                                // paired with a record that has an empty id.
                                paymentmethodAL?.add(0, "No Payment Account Found")
                                paymentmethodALResponseAL?.add(0, PaymentMethodResponse("", "No Payment Account Found", "", null, null))
                                val accountlistdata = ArrayList<PaymentMethodResponse>()

                                for (i in accountlistdata) {
                                    paymentmethodAL?.add(i.fullyQualifiedName.toString())
                                    paymentmethodALResponseAL?.add(i)

                                }
                                paymentSpinnerAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    // On transport failure the spinner keeps whatever it held, and the generic
                    // error dialog is shown.
                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<PaymentMethodResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCDefault categories error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    // Validates the manual bill form, sends it to the server and pushes the saved bill
    // to the accounting integration the user has chosen.
    private fun createsalesinvoice(pushType : String) {
        // The checks run in order and stop at the first problem: date, bill number, vendor,
        // address, phone, tax, total, currency. Text fields get focus and an inline error, while
        // the date and the currency get a toast.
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
                    // The currency is sent as the code text from currencyAL, indexed with the
                    // position the check above has required to be non-negative.
                    createReceiptBillModel.currency = this.currencyAL?.get(this.selectedCurrencyPosition)
                    createReceiptBillModel.subTotal = sub_total_et.text?.toString()?.trim()
                    createReceiptBillModel.taxAmount = tax_amount_et.text?.toString()?.trim()?.toDouble()
                    createReceiptBillModel.totalAmount = total_amount_et.text?.toString()?.trim()?.toDouble()
                    createReceiptBillModel.isTaxInclusive = isTaxInclusive
                    createReceiptBillModel.companyId = companyId
                    createReceiptBillModel.emailId = email
                    createReceiptBillModel.billNumber = invoice_name_et.getText().toString()

                    // The date is converted from the picker's dd.MM.yyyy text to yyyy-MM-dd.
                    createReceiptBillModel.billDate = ProjectUtils.changeStringDateFormatForFreshBooks(
                        create_date_tv.text?.toString()?.trim(),
                        SimpleDateFormat("dd.MM.yyyy"),
                        "yyyy-MM-dd")
                    createReceiptBillModel.IsManualBill = (true)
                    createReceiptBillModel.note = (edit_note1.getText().toString())
                    val integrationWith =
                        AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")

                    // Per-integration extras. Only "QuickBook" sends a payment account.
                    // "QuickBook", "Xero", "FreshBooks" and "QuickBooksDesktop" send the billable
                    // and markup fields. Other values send only the common fields.
                    if(integrationWith != null) {
                        when (integrationWith) {
                            "QuickBook" -> {
                                // The payment account comes from the spinner position, where 0 is
                                // the row with an empty id and name. With no row selected (-1),
                                // get throws, and the catch shows the generic error dialog.
                                createReceiptBillModel.paymentAccountId = (paymentmethodALResponseAL?.get(
                                    selectedCatPositionpayment)?.id ?: "")
                                createReceiptBillModel.paymentAccount = (paymentmethodALResponseAL?.get(
                                    selectedCatPositionpayment)?.fullyQualifiedName ?: "")

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.MarkAsBillable = (markAsBillable)

                                // CustomerId is the stored "clientId" exactly as saved, which may
                                // be null if no customer was ever picked.
                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.MarkAsBillable = (true)
                                    createReceiptBillModel.CustomerId = (customerId)

                                }

                                // When markup is on, the percent is parsed from "markupPercentFB"
                                // (null stays null); otherwise AddMarkup is false and the percent
                                // 0.0.
                                if (markup) {
                                    createReceiptBillModel.AddMarkup = (true)
                                    createReceiptBillModel.MarkupPercent = (markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.AddMarkup = (false)
                                    createReceiptBillModel.MarkupPercent = (0.0)
                                }
                            }
                            "Xero" -> {

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.MarkAsBillable = (markAsBillable)

                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.MarkAsBillable = (true)
                                    createReceiptBillModel.CustomerId = (customerId)

                                }

                                if (markup) {
                                    createReceiptBillModel.AddMarkup = (true)
                                    createReceiptBillModel.MarkupPercent = (markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.AddMarkup = (false)
                                    createReceiptBillModel.MarkupPercent = (0.0)
                                }
                            }
                            "FreshBooks" -> {

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.MarkAsBillable = (markAsBillable)

                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.MarkAsBillable = (true)
                                    createReceiptBillModel.CustomerId = (customerId)

                                }

                                if (markup) {
                                    createReceiptBillModel.AddMarkup = (true)
                                    createReceiptBillModel.MarkupPercent = (markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.AddMarkup = (false)
                                    createReceiptBillModel.MarkupPercent = (0.0)
                                }
                            }
                            "QuickBooksDesktop" -> {

                                val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                val markupPercent = AppSharedPref.getStringPreferences(requireContext(), "markupPercentFB")
                                val markup = AppSharedPref.getBooleanPreferences(requireContext(), "markup")

                                createReceiptBillModel.MarkAsBillable = (markAsBillable)

                                if (markAsBillable) {
                                    val customerId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                    createReceiptBillModel.MarkAsBillable = (true)
                                    createReceiptBillModel.CustomerId = (customerId)

                                }

                                if (markup) {
                                    createReceiptBillModel.AddMarkup = (true)
                                    createReceiptBillModel.MarkupPercent = (markupPercent?.toDouble())
                                } else {
                                    createReceiptBillModel.AddMarkup = (false)
                                    createReceiptBillModel.MarkupPercent = (0.0)
                                }
                            }

                        }
                    }


                    val dataReceiptItemReqModels =
                        java.util.ArrayList<CreateReceiptBillModel.ReceiptItemDetail>()
                    dataReceiptItemReqModels.clear()

                    // Each line item becomes a ReceiptItemDetail with Id and ReceiptId 0.
                    // className comes from it.`class` here, while saveRecieptdetails reads
                    // class_2.
                    lineitemarryalist.forEach {
                        val dataReceiptItemReqModel =  CreateReceiptBillModel.ReceiptItemDetail()
                        val trackingCategory= CreateReceiptBillModel.ReceiptItemDetail.TrackingCategory()
                        dataReceiptItemReqModel.SumOfTotalPrice = it.totalPrice?.toDouble()
                        dataReceiptItemReqModel.Id=0
                        dataReceiptItemReqModel.ReceiptId=0
                        dataReceiptItemReqModel.ItemName = it.itemName
                        dataReceiptItemReqModel.TaxGroupId = it.taxGroupId
                        dataReceiptItemReqModel.TaxGroupName = it.taxGroupName
                        dataReceiptItemReqModel.classId = it.classId
                        dataReceiptItemReqModel.className = it.`class`
                        dataReceiptItemReqModel.taxCodeId = it.taxCodeId
                        dataReceiptItemReqModel.FreshBooksTaxPercent = "%.2f".format(Locale.US, it.freshBooksTaxPercent?.toDouble()).toDouble()
                        // taxAmount uses !!, so an item without a tax amount throws, and the catch
                        // shows the generic error dialog.
                        dataReceiptItemReqModel.TaxAmount = ProjectUtils.roundWithPrecision(it.taxAmount!!.toDouble(),4)
                        dataReceiptItemReqModel.Qty = it.qty
                        // An empty category id is sent as "-1", the same value the push builders
                        // use.
                        dataReceiptItemReqModel.FreshBooksCategoryId = if (it.freshBooksCategoryId.isNullOrEmpty()
                        ) "-1" else  it.freshBooksCategoryId
                        dataReceiptItemReqModel.IsTaxInclusive = (it.isTaxInclusive)
                        dataReceiptItemReqModel.TotalPrice = it.totalPrice
                        dataReceiptItemReqModel.FreshBooksTaxName = it.freshBooksTaxName

                        dataReceiptItemReqModel.FreshBooksCategory = it.freshBooksCategory

                        // An item without a tracking category gets an empty one, so every detail
                        // carries a tracking object, possibly with all fields null.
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
                    // The progress dialog appears only after the request is built, and both
                    // callbacks hide it.
                    DialogUtil.showProgress(requireActivity())

                    call.enqueue(object : Callback<ManualInvoiceResponse?> {
                        override fun onResponse(
                            call: Call<ManualInvoiceResponse?>,
                            response: Response<ManualInvoiceResponse?>
                        ) {
                            println("MMC Receipt save Receipt success " + Gson().toJson(response.body())+ "/n" +(response.body()).toString())
                            DialogUtil.hideProgress(requireActivity())
                            if (response.code() == 200) {
                                val invoiceModelResp = response.body()
                                // Only a 200 with success true moves on. The returned data is
                                // passed to the push builder, which uses it as the docId.
                                if (invoiceModelResp != null && invoiceModelResp.success
                                ) {
                                    ProjectUtils.showToast(requireContext(),invoiceModelResp?.message)

                                    if (invoiceModelResp != null && invoiceModelResp.success) {
                                        // The integration is read from preferences again at
                                        // response time, and pushType is passed through unchanged
                                        // to the chosen builder.
                                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                                            "Reckon" ->receiptDataPushToReckon(invoiceModelResp.data,pushType)

                                            "QuickBook" -> receiptDataPushToQBO(invoiceModelResp.data,pushType)

                                            "Xero" ->receiptDataPushToXero(invoiceModelResp.data,pushType)

                                            "FreshBooks" ->
                                                receiptDataPushToFreshBooks(invoiceModelResp.data, pushType)

                                            "ZarMoney" ->receiptDataPushToZarMoney(invoiceModelResp.data, pushType)

                                            "QuickBooksDesktop" ->receiptDataPushToQBOdesktop(invoiceModelResp.data,pushType)
                                            else-> {
                                                // An integration value with no push handler leads to
                                                // this dialog, whose buttons are handled by
                                                // SalesInvoiceSettingsListener.
                                                DialogUtil.showTwoButtonDialog(
                                                    requireContext(),
                                                    "",
                                                    requireContext().getString(R.string.accounting_validation_error_message_invoice),
                                                    "ok",
                                                    requireContext().getString(R.string.cancel),
                                                    SalesInvoiceSettingsListener(this@CreateBill)
                                                )
                                            }

                                        }
                                    }

                                } else {
                                    // A 200 whose body is not successful shows the server message,
                                    // and nothing is pushed.
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        invoiceModelResp?.message
                                    )
                                }
                            }
                        }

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
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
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

    //get the data and send to server
    private fun receiptDataPushToZarMoney(data:String, pushType:String) {

        // Offline, it shows the no-network dialog. Failures while building the request are only
        // printed.
        if (NetworkUtil.isOnline(requireContext())) {

            try{

                var companyID = AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId")
                var batchDetail: ArrayList<CreateZarMoneyBillRequest> = ArrayList()
                batchDetail.clear()

               var pushdata= CreateZarMoneyBillRequest()

                // data is the id from createManualBill. A non-numeric value gives docId null.
                pushdata.docId = data.toIntOrNull()
                pushdata.imageUrl = receiptModel?.url
                // Both dates come from the picker text through changeStringDateFormatMS, a
                // different converter from the one the other push builders use.
                pushdata.date =  ProjectUtils.changeStringDateFormatMS(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushdata.dueDate = ProjectUtils.changeStringDateFormatMS(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushdata.purchaseType  = "Bill"
                // The reference is a random whole number from 0 to 999999 as text, so each push of
                // the same bill gets a new reference.
                pushdata.refNr = Random().nextInt(1000000).toString()
                pushdata.vendorName = vendor_name_et.text?.toString()?.trim()
                pushdata.vendorAddress = customer_address.text.toString()


                val listdatareq: ArrayList<CreateZarMoneyBillRequest.Line> = ArrayList()
                listdatareq.clear()
                for(i in lineitemarryalist!!) {

                    val linedata = CreateZarMoneyBillRequest.Line()
                    linedata.id = null
                    linedata.lineType = "Account"
                    // An empty quantity becomes 1. A non-numeric quantity throws in toFloat, and
                    // the catch ends the push.
                    linedata.quantity = if(i.qty.isNullOrEmpty()) 1F else i.qty!!.toFloat()

                    // unit cost: total / qty when tax is included, otherwise (total + tax) / qty
                    if(i.isTaxInclusive == true){
                        // Worked numbers. Tax-inclusive: total 11.00, qty 2 gives 5.5. Exclusive:
                        // total 10.00, tax 1.00, qty 2 gives (1.00 + 10.00) / 2 = 5.5. Both go
                        // through df, so the cost has at most two decimals.
                        linedata.cost = if(i?.totalPrice.isNullOrEmpty()) 0.0  else "${df.format(i?.qty?.toFloat()?.let { i?.totalPrice?.toDouble()?.div(it) })}".toDouble()
                    } else {
                        linedata.cost = if(i?.totalPrice.isNullOrEmpty()) 0.0  else "${df.format(i?.qty?.toFloat()?.let { i?.taxAmount?.toDouble()?.plus(i?.totalPrice!!.toDouble())?.div(it) })}".toDouble()
                    }

                    val line2 = CreateZarMoneyBillRequest.Line.Account()
                    // The account id is parsed to Int, and -1 is used when the item has no
                    // category. A non-numeric id throws.
                    line2.id = if(i.freshBooksCategoryId.isNullOrEmpty()) -1 else i.freshBooksCategoryId!!.toInt()
                    line2.name = i.freshBooksCategory
                    line2.active = false
                    linedata.account = line2

                    listdatareq.add(linedata)

                }


                val siteobj  = CreateZarMoneyBillRequest.Site()
                val customerobj  = CreateZarMoneyBillRequest.Vendor()

                // The site id is always 1. The vendor object is sent empty, so the vendor is given
                // only by vendorName and vendorAddress.
                siteobj.id  =   1
                pushdata.lines = listdatareq


                pushdata.site = siteobj
                pushdata.vendor = customerobj


                // The endpoint takes a batch, and this sends a list of one.
                batchDetail.add(pushdata)

                val call = ApiConnection.createZarMoneyBatchMultiBills(companyID, batchDetail)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(

                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {

                        // A 500 shows an error dialog, then the code goes on to hide the progress
                        // and skips the 200 branch.
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println(
                            "MMC Receipt receiptDataPushToZarMoney success "
                                    + Gson().toJson(response.body())+"/n"+response.body().toString()
                        )

                        DialogUtil.hideProgress(requireActivity())

                        if (response.code() == 200) {
                            val res = response.body()

                            // Success opens the uploads screen on the pushed tab. "markAsBillable"
                            // is not cleared here.
                            if (res?.success == true) {
                                ProjectUtils.showToast(requireContext(), res?.message)
                                if(res?.success == true){
                                    findNavController().navigate(
                                        R.id.nav_view_upload,
                                        bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                    )
                                }


                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), "",
                                    res?.message
                                )
                            }
                        }

                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt receiptDataPushToZarMoney error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e:Exception){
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

    private fun receiptDataPushToReckon(data: String, pushType: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mCompanyId=AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                // Only "Push as bill" builds a request. Any other pushType leaves the method
                // without a request or a dialog.
                if (pushType == "Push as bill") {
                    val invoices: MutableList<CreateReckonBillRequest> = ArrayList()
                    invoices.clear()
                    val mExpensesObj = CreateReckonBillRequest()
                    mExpensesObj.docId=data.toIntOrNull()
                    mExpensesObj.imageUrl=receiptModel?.url
                    mExpensesObj.vendorName = vendor_name_et.text?.toString()?.trim()
                    mExpensesObj.vendorAddress = customer_address.text.toString()
                    mExpensesObj.companyId = mCompanyId
                    mExpensesObj.phoneNumber = phone_et.text?.toString()?.trim()

                    // The client comes from the receipt model, not from the "clientId" preference
                    // the other builders use. A null or 0 client sends null.
                    if (receiptModel?.clientId != null && receiptModel?.clientId != 0) {
                        mExpensesObj.clientId = receiptModel?.clientId.toString()
                    } else {
                        mExpensesObj.clientId = null

                    }

                    val pushBillReckon= CreateReckonBillRequest.PushBillReckon()

                    // Both dates come from the dd.MM.yyyy picker text converted to yyyy-MM-dd, and
                    // the bill number is sent as reference.
                    pushBillReckon.billDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                    pushBillReckon.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy","yyyy-MM-dd")
                    pushBillReckon.reference = invoice_name_et.text.toString()
                    // classificationId ends as the last item's tracking slot-1 id. amount adds up
                    // the per-line tax, and amountWithTax the gross bill amount.
                    var classificationId: String? = null
                    var amount: Double? = 0.0
                    var amountWithTax: Double? = 0.0
                    val billLineItems:MutableList<CreateReckonBillRequest.PushBillReckon.Line> = ArrayList()
                    billLineItems.clear()
                    // Line numbers start at 1 and count up by one per item. m is never null, so
                    // every line gets a number.
                    var m :Int?=1
                    for (lineItem in lineitemarryalist) {
                        val mLine= CreateReckonBillRequest.PushBillReckon.Line()
                        mLine.amount=(lineItem.totalPrice?.toDouble())
                        // Tax-inclusive: amountWithTax is set, not added, to the total field's
                        // value on each pass, so it ends as the form total. Per line, the ex-tax
                        // amount is total minus tax, e.g. 11.00 − 1.00 = 10.00, and the line tax
                        // is the amount minus that two-decimal ex-tax value, 1.00.
                        if (lineItem.isTaxInclusive == true) {

                            amountWithTax = total_amount_et.text.trim().toString().toDouble()

                            mLine.amountExTax=(ProjectUtils.roundWithPrecision(lineItem.taxAmount?.toDouble()?.let { lineItem.totalPrice?.toDouble()?.minus(it) }!!,4))
                            mLine.invoiceDiscountedAmountExTax = df.format(lineItem.taxAmount?.toDouble()?.let { lineItem.totalPrice?.toDouble()?.minus(it) }).toDouble()
                            mLine.taxAmount=(ProjectUtils.roundWithPrecision(mLine.invoiceDiscountedAmountExTax?.let { mLine.amount?.minus(it) }!!,2))
                            mLine.invoiceDiscountedTaxAmount = mLine.taxAmount
                        } else {
                            // Exclusive: the tax is cut to two decimals (RoundingMode.DOWN), so
                            // 1.239 becomes 1.23. amountWithTax adds each line's total plus that
                            // cut tax, e.g. 10.00 + 1.23 = 11.23.
                            val taxAmountTrunc=BigDecimal(lineItem.taxAmount!!).setScale(2, RoundingMode.DOWN).toDouble()
                            amountWithTax = amountWithTax?.plus(lineItem.totalPrice?.toDouble()?.plus(taxAmountTrunc) ?: 0.0)
                            mLine.amountExTax=(ProjectUtils.roundWithPrecision(mLine.amount!!,4))
                            mLine.invoiceDiscountedAmountExTax = df.format(mLine.amount).toDouble()
                            val truncatedNumber=BigDecimal(lineItem.taxAmount!!).setScale(2, RoundingMode.DOWN)
                            mLine.taxAmount= truncatedNumber.toDouble()
                            println("truncatedNumber$truncatedNumber")
                            mLine.invoiceDiscountedTaxAmount = mLine.taxAmount
                        }
                        val mTrackingCategory=lineItem.trackingCategory?:TrackingCategory()
                        classificationId = mTrackingCategory.trackingCategoryId1
                        // The bill tax adds each line's tax after it goes through
                        // roundWithPrecision with 4.
                        val roundedTax = ProjectUtils.roundWithPrecision(mLine.taxAmount!!,4)
                        amount = amount?.plus(roundedTax)
                        mLine.quantity=(lineItem.qty?.toDouble())
                        // A category id that is null or empty becomes "-1". The description is the
                        // trimmed item name.
                        mLine.accountId= if (lineItem.freshBooksCategoryId.isNullOrEmpty()) "-1" else lineItem.freshBooksCategoryId
                        mLine.description=lineItem.itemName?.trim()
                        mLine.taxGroupId=lineItem.taxGroupId
                        mLine.hasDataForPosting = true

                        if (m != null) {
                            mLine.lineNo=m
                            m = m?.plus(1)
                        }

                        billLineItems.add(mLine)
                    }


                    pushBillReckon.classificationId=(classificationId)
                    // amountTaxStatus depends only on the fragment's isTaxInclusive flag, not on
                    // each item's own flag.
                    if (isTaxInclusive){
                        pushBillReckon.amountTaxStatus=(2)
                    }else{
                        pushBillReckon.amountTaxStatus=(3)
                    }
                    // Both bill totals are formatted with four decimals in the US locale and
                    // parsed back, e.g. 1.23456 becomes 1.2346.
                    pushBillReckon.billTax=(String.format(Locale.US, "%.4f", amount).toDouble())
                    pushBillReckon.billAmount=(String.format(Locale.US, "%.4f", amountWithTax).toDouble())
                    pushBillReckon.line=(billLineItems)

                    mExpensesObj.pushBillReckon=pushBillReckon
                    invoices.add(mExpensesObj)

                    // Unlike the other batch calls, this endpoint takes no company id argument;
                    // companyId travels inside the request object.
                    val call= ApiConnection.createReckonBatchMultiBills(invoices)
                    DialogUtil.showProgress(requireActivity())
                    call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>{
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>,
                            response: Response<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>,
                        ) {
                            if (response.code() == 500) {
                                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong), getString(R.string.something_went_wrong_message))
                            }
                            println(("MMC Receipt createreckonbill success ${Gson().toJson(response.body())}/n${response.body()}"))
                            DialogUtil.hideProgress(requireActivity())
                            // Success opens the uploads screen on the pushed tab, and
                            // "markAsBillable" is left unchanged. A 200 whose body is not
                            // successful shows the server message.
                            if (response.code() == 200) {

                                val mResponse = response.body()
                                if (mResponse?.success==true) {

                                    ProjectUtils.showToast(requireContext(), mResponse?.message)
                                    if (mResponse?.success==true){
                                        findNavController().navigate(
                                            R.id.nav_view_upload, bundleOf("goToTab" to
                                            getString(R.string.tab_title_pushed)))
                                    }
                                } else {
                                    DialogUtil.showOkButtonDialog(requireContext(), "", mResponse?.message)
                                }
                            }
                        }

                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>,
                            t: Throwable,
                        ) {
                            DialogUtil.hideProgress(requireActivity())
                            println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }

                    })
                }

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
   * Validates the bill form fields, builds the manual bill request from them and sends it,
   * handling the server's answer.
   */
  private fun saveRecieptdetails() {
    // Same validation order as createsalesinvoice, without the tax and total checks. Empty amounts
    // are sent as 0.0 below.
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
      // Offline, it shows the no-network dialog. The catch below only prints, so a failure while
      // building the request shows nothing to the user.
      if (NetworkUtil.isOnline(requireContext())) {
        try {
          val intPreferences = AppSharedPref.getIntPreferences(
            requireContext(),
            "prefKeyUserCompanyId"
          )
          val stringPreferences = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyUserEmail"
          )
          val createReceiptBillModel = CreateReceiptBillModel()
          createReceiptBillModel.vendorName = (vendor_name_et.getText()?.toString()?.trim())
          createReceiptBillModel.vendorAddress = (customer_address.getText().toString());
          createReceiptBillModel.phoneNumber = (phone_et.getText().toString());
          // The currency code is indexed with the position the check above has required to be
          // non-negative.
          createReceiptBillModel.currency = (currencyAL?.get(selectedCurrencyPosition))
          if (sub_total_et.getText()?.toString().isNullOrEmpty()) {
            createReceiptBillModel.subTotal = (0.0.toString())
          } else {
            createReceiptBillModel.subTotal = (sub_total_et.getText()?.toString()?.trim())
          }
          if (tax_amount_et.getText()?.toString().isNullOrEmpty()) {
            createReceiptBillModel.taxAmount = (0.0)
          } else {
            createReceiptBillModel.taxAmount = (tax_amount_et.getText()?.toString()?.trim()
                ?.toDouble())
          }
          if (total_amount_et.getText()?.toString().isNullOrEmpty()) {
            createReceiptBillModel.totalAmount = (0.0)
          } else {
            createReceiptBillModel.totalAmount = (total_amount_et.getText()?.toString()
                ?.trim()?.toDouble())
          }
          createReceiptBillModel.isTaxInclusive = (isTaxInclusive)
          createReceiptBillModel.companyId = (intPreferences)
          createReceiptBillModel.emailId = (stringPreferences)
          createReceiptBillModel.billNumber = (invoice_name_et.getText().toString())
          // The date is converted from dd.MM.yyyy to yyyy-MM-dd.
          createReceiptBillModel.billDate = (
            ProjectUtils.changeStringDateFormatForFreshBooks(
              create_date_tv.getText()?.toString()?.trim(),
              SimpleDateFormat("dd.MM.yyyy"),
              "yyyy-MM-dd"
            )
          )
          createReceiptBillModel.IsManualBill = (true)
          createReceiptBillModel.note = (edit_note1.getText().toString());

          val currentIntegration = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
          )
          // Extras only for "FreshBooks", "Xero" and "QuickBook". "QuickBooksDesktop" gets the
          // billable and markup fields in createsalesinvoice but not here.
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
              createReceiptBillModel.MarkAsBillable = (isMarkAsBillableFB)
              // When billable, CustomerId is the stored "clientId" exactly as saved, possibly
              // null.
              if (isMarkAsBillableFB) {
                val customerId = AppSharedPref.getStringPreferences(
                  requireContext(),
                  "clientId"
                )
                createReceiptBillModel.MarkAsBillable = (true)
                createReceiptBillModel.CustomerId = (
                  customerId
                )
              }
              // Markup on: the percent is parsed from "markupPercentFB", and null stays null.
              // Markup off: AddMarkup is false and the percent 0.0.
              if (isAddMarkupFB) {
                createReceiptBillModel.AddMarkup = (true)
                createReceiptBillModel.MarkupPercent = (markupPercentageFB?.toDouble())
              } else {
                createReceiptBillModel.AddMarkup = (false)
                createReceiptBillModel.MarkupPercent = (0.0)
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
              createReceiptBillModel.MarkAsBillable = (isMarkAsBillableFB)
              if (isMarkAsBillableFB) {
                val customerId = AppSharedPref.getStringPreferences(
                  requireContext(),
                  "clientId"
                )
                createReceiptBillModel.MarkAsBillable = (true)
                createReceiptBillModel.CustomerId = (
                  customerId
                )
              }
              if (isAddMarkupFB) {
                createReceiptBillModel.AddMarkup = (true)
                createReceiptBillModel.MarkupPercent = (markupPercentageFB?.toDouble())
              } else {
                createReceiptBillModel.AddMarkup = (false)
                createReceiptBillModel.MarkupPercent = (0.0)
              }
            }
            "QuickBook" -> {
              // The payment account is sent only when the list has entries. An empty id becomes a
              // single space, and a missing name an empty string. A position of -1 makes get
              // throw, and the catch only prints it.
              if (paymentmethodALResponseAL != null) {
                if (paymentmethodALResponseAL?.size!! > 0) {
                  var paymentAccountId = paymentmethodALResponseAL?.get(selectedCatPositionpayment)?.id
                  if (paymentAccountId.isNullOrEmpty()) {
                    paymentAccountId = " "
                  }
                  createReceiptBillModel.paymentAccountId = (paymentAccountId)
                  var paymentAccount =
                    paymentmethodALResponseAL?.get(selectedCatPositionpayment)?.fullyQualifiedName
                  if (paymentAccount == null) {
                    paymentAccount = ""
                  }
                  createReceiptBillModel.paymentAccount = (paymentAccount)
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
              createReceiptBillModel.MarkAsBillable = (isMarkAsBillableFB)
              if (isMarkAsBillableFB) {
                val customerId = AppSharedPref.getStringPreferences(
                  requireContext(),
                  "clientId"
                )
                createReceiptBillModel.MarkAsBillable = (true)
                createReceiptBillModel.CustomerId = (
                  customerId
                )
              }
              if (isAddMarkupFB) {
                createReceiptBillModel.AddMarkup = (true)
                createReceiptBillModel.MarkupPercent = (markupPercentageFB?.toDouble())
              } else {
                createReceiptBillModel.AddMarkup = (false)
                createReceiptBillModel.MarkupPercent = (0.0)
              }
            }
            else -> {}
          }
          val createReceiptBillModelLineItemList: MutableList<CreateReceiptBillModel.ReceiptItemDetail> =
            java.util.ArrayList<CreateReceiptBillModel.ReceiptItemDetail>()

          createReceiptBillModelLineItemList.clear()
          // Each item becomes a detail with Id and ReceiptId 0. Unlike createsalesinvoice,
          // className here comes from class_2.
          for (i in lineitemarryalist.indices) {
            val receiptItemDetail = CreateReceiptBillModel.ReceiptItemDetail()
            val trackingCategory = CreateReceiptBillModel.ReceiptItemDetail.TrackingCategory()
            receiptItemDetail.SumOfTotalPrice = (
              lineitemarryalist.get(
                i
              ).totalPrice?.toDouble()
            )
            receiptItemDetail.Id = (0)
            receiptItemDetail.ReceiptId = (0)
            receiptItemDetail.ItemName = (lineitemarryalist.get(i).itemName)
            receiptItemDetail.TaxGroupId = (lineitemarryalist.get(i).taxGroupId)
            receiptItemDetail.TaxGroupName = (lineitemarryalist.get(i).taxGroupName)
            receiptItemDetail.classId = (lineitemarryalist.get(i).classId)
            receiptItemDetail.className = (lineitemarryalist.get(i).class_2)
            receiptItemDetail.taxCodeId = (lineitemarryalist.get(i).taxCodeId)
            // Percent and tax amount are rounded to two decimals
            receiptItemDetail.FreshBooksTaxPercent = (
              java.lang.Double
                .parseDouble(
                  String.format(Locale.US,
                    "%.2f",
                    lineitemarryalist.get(i).freshBooksTaxPercent?.toDouble()
                  )
                )
            )
            // "%.2f" rounds half up, so a tax of 0.125 is sent as 0.13. A null tax formats as
            // "null", and parseDouble then throws.
            receiptItemDetail.TaxAmount = (
              java.lang.Double.parseDouble(
                String.format(Locale.US,
                  "%.2f",
                  lineitemarryalist.get(i).taxAmount?.toDouble()
                )
              )
            )
            receiptItemDetail.Qty = (lineitemarryalist.get(i).qty)
            // A missing category is sent as "-1"
            receiptItemDetail.FreshBooksCategoryId = (
              if (lineitemarryalist.get(i).freshBooksCategoryId
                  .isNullOrEmpty()
              ) "-1" else lineitemarryalist.get(i).freshBooksCategoryId
            )
            // The item's own inclusive flag is sent per line, as set by the dialog watchers or by
            // calSubTotalWithLineItems.
            receiptItemDetail.IsTaxInclusive = (lineitemarryalist.get(i).isTaxInclusive)
            receiptItemDetail.TotalPrice = (lineitemarryalist.get(i).totalPrice)
            receiptItemDetail.FreshBooksTaxName = (lineitemarryalist.get(i).freshBooksTaxName)
            receiptItemDetail.FreshBooksCategory = (lineitemarryalist.get(i).freshBooksCategory)
            // An item without a tracking category sends an empty one, so the request always
            // carries a tracking object.
            val trackingCategoryTemp: TrackingCategory =
              if (lineitemarryalist.get(i).trackingCategory != null) lineitemarryalist.get(i)
                .trackingCategory!! else TrackingCategory()
            trackingCategory.optionId1 = (trackingCategoryTemp.optionId1)
            trackingCategory.optionName1 = (trackingCategoryTemp.optionName1)
            trackingCategory.optionId2 = (trackingCategoryTemp.optionId2)
            trackingCategory.optionName2 = (trackingCategoryTemp.optionName2)
            trackingCategory.trackingCategoryId1 = (trackingCategoryTemp.trackingCategoryId1)
            trackingCategory.trackingCategoryId2 = (trackingCategoryTemp.trackingCategoryId2)
            trackingCategory.trackingCategoryName2 = (trackingCategoryTemp.trackingCategoryName2)
            trackingCategory.trackingCategoryName1 = (trackingCategoryTemp.trackingCategoryName1)
            receiptItemDetail.trackingCategory = (trackingCategory)
            createReceiptBillModelLineItemList.add(receiptItemDetail)
          }
          createReceiptBillModel.line = (createReceiptBillModelLineItemList)
          val manualInvoiceResponseCall: Call<ManualInvoiceResponse> =
            ApiConnection.createManualBill(createReceiptBillModel)
          // The progress dialog appears after the request is built, and both callbacks hide it.
          DialogUtil.showProgress(requireActivity())
          manualInvoiceResponseCall.enqueue(object :
            Callback<ManualInvoiceResponse> {
            override fun onResponse(
              call: Call<ManualInvoiceResponse>,
              response: Response<ManualInvoiceResponse>
            ) {
              println("MMC Receipt save Receipt success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
              DialogUtil.hideProgress(requireActivity())
              // On success, isTaxInclusive is reset to false in both field and preference,
              // "markAsBillable" is cleared, and the uploads screen opens on the ready tab. The
              // bill is only stored; nothing is pushed to an integration.
              if (response.code() == 200) {
                val manualInvoiceResponse: ManualInvoiceResponse? = response.body()
                val isSuccess = manualInvoiceResponse?.success ?: false
                if (isSuccess) {
                  ProjectUtils.showToast(requireContext(), manualInvoiceResponse?.message)
                  if (isSuccess) {
                    isTaxInclusive = false
                    AppSharedPref.setBooleanPreferences(requireContext(), "isTaxInclusive",
                      isTaxInclusive)
                    AppSharedPref.setBooleanPreferences(requireContext(), "markAsBillable", false)

                    findNavController().navigate(
                      R.id.nav_view_upload,
                      bundleOf("goToTab" to getString(R.string.tab_title_ready)),
                    )
                  }
                } else {
                  // A 200 whose body is not successful shows the server message. Codes other than
                  // 200 only close the progress.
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

    /**
     * The picker opens at mCalendar's date. Months are zero-based, as Calendar expects. The pick
     * is written back into mCalendar, so the next opening starts there.
     */
    private fun showDatePicker() {
        var mYear = mCalendar[Calendar.YEAR]
        var mMonth = mCalendar[Calendar.MONTH]
        var mDay = mCalendar[Calendar.DAY_OF_MONTH]

        // activity is null once the fragment is detached, and then no dialog opens.
        val dialog: DatePickerDialog? = activity?.let {
            DatePickerDialog(
                it,
                R.style.DatePickerTheme,
                { _, year, monthOfYear, dayOfMonth ->
                    mCalendar[year, monthOfYear] = dayOfMonth
                    // The dd.MM.yyyy pattern must match what the validators and every request
                    // builder parse back from create_date_tv.
                    val myFormat = "dd.MM.yyyy"
                    val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
                    val formattedDate = sdf.format(mCalendar.time)
                    // The calendar icon is hidden once a date is chosen. The date text stays
                    // clickable for later changes.
                    date_imv.visibility = View.GONE
                    create_date_tv.text = formattedDate

                    // These assignments only change the local copies captured by the lambda. The
                    // next opening reads mCalendar again instead.
                    mYear = year
                    mMonth = monthOfYear
                    mDay = dayOfMonth

                }, mYear, mMonth, mDay
            )
        }
        dialog?.show()


    }

    private fun getMMCFreshbooksAllCurrecny() {
        // Offline, it shows the no-network dialog, and none of the later loads start.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.getAllCurrency()
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<List<GetAllCurrencyResponse>> {
                    override fun onResponse(
                        call: Call<List<GetAllCurrencyResponse>>,
                        response: Response<List<GetAllCurrencyResponse>>
                    ) {
                        // The callback can arrive after the fragment has left its activity, and
                        // requireContext and requireActivity would then throw, so it returns
                        // early.
                        if (!isAdded) return
                        println("MMC Receipt getMMCFreshbooksAllCurrecny success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())

                        println("mmcdefault currency" + AppSharedPref.getStringPreferences(requireContext(),
                            "prefKeyUserCompanyDefaultCurrency")
                        )
                        if (response.code() == 200) {
                            val mainDetailsAL = response.body()
                            // A null or empty body leaves both currency lists as they were.
                            if (mainDetailsAL != null && mainDetailsAL.isNotEmpty()) {
                                currencyAL?.clear()
                                getAllCurrencyResponseAL?.clear()
                                for (item in mainDetailsAL) {
                                    currencyAL?.add(item.code.toString())
                                    getAllCurrencyResponseAL?.add(item)
                                }
                                currencyAdapter.notifyDataSetChanged()

                                // Preselects the company default currency from
                                // "prefKeyUserCompanyDefaultCurrency", but only when that code is
                                // in the list.
                                if (currencyAL!!.contains(AppSharedPref.getStringPreferences(requireContext(),
                                        "prefKeyUserCompanyDefaultCurrency"))){
                                    val abc = GetAllCurrencyResponse()
                                    abc.code = AppSharedPref.getStringPreferences(requireContext(),
                                        "prefKeyUserCompanyDefaultCurrency")


                                    // The first lookup relies on record equality for a record
                                    // holding only the code, and it also fills the three currency
                                    // symbols. If that lookup fails, the symbols stay unset, but
                                    // the position is still set from currencyAL below.
                                    if (getAllCurrencyResponseAL!!.contains(abc)){
                                        selectedCurrencyPosition = getAllCurrencyResponseAL!!.indexOf(abc)
                                        currencySP?.setSelection(selectedCurrencyPosition,false)
                                        currency_symbol_subtotal.text = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.symbol
                                        currency_symbol_tax.text = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.symbol
                                        currency_symbol_total.text = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.symbol

                                        Log.e("selectedCurPosition", "$selectedCurrencyPosition / "+
                                                getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code)
                                    }

                                    // The position is set again by the code's index in currencyAL.
                                    // The two lists are in the same order, so it matches the
                                    // record index.
                                    selectedCurrencyPosition = currencyAL!!.indexOf(AppSharedPref.getStringPreferences(requireContext(),
                                        "prefKeyUserCompanyDefaultCurrency"))

                                    currencySP?.setSelection(selectedCurrencyPosition,false)

                                    Log.e("SelectedCurrency", "$selectedCurrencyPosition / ${currencyAL?.get(selectedCurrencyPosition)}")
                                }
                            }
                        }

                   // Payment accounts and categories load after any HTTP response, whatever its
                   // code. On transport failure only the categories load.
                   getMMCPaymentMethod()

                        // Loads the category list for the integration. Several of these loaders,
                        // when they finish, go on to load customers or Reckon classifications.
                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) { // Local Category
                            "Reckon" -> {
                                getMMCReckonCategories()
                            }
                            "QuickBook" -> {
                                getMMCQBOCategories()
                            }
                            "Xero" ->{
                                getMMCXeroCategories()
                            }
                            "FreshBooks" -> {
                                getMMCFreshBooksCategories()
                            }
                            "ZarMoney" -> {
                                getMMCZarMoneyCategories()
                            }
                            "QuickBooksDesktop" -> {
                                getMMCQboDesktopCategories()
                            }
                            else -> {
                                getMMCDefaultCategories()
                            }
                        }


                    }

                    override fun onFailure(
                        call: Call<List<GetAllCurrencyResponse>>,
                        t: Throwable
                    ) {
                        // On failure the categories still load for the active integration, so the
                        // line item picker has data, and then the generic error dialog is shown.
                        if (!isAdded) return
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCFreshbooksAllCurrecny error " + t.message)


                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) { // Local Category
                            "Reckon" -> {
                                getMMCReckonCategories()
                            }
                            "QuickBook" -> {
                                getMMCQBOCategories()
                            }
                            "Xero" ->{
                                getMMCXeroCategories()
                            }
                            "FreshBooks" -> {
                                getMMCFreshBooksCategories()
                            }
                            "ZarMoney" -> {
                                getMMCZarMoneyCategories()
                            }
                            "QuickBooksDesktop" -> {
                                getMMCQboDesktopCategories()
                            }
                            else -> {
                                getMMCDefaultCategories()
                            }
                        }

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
                requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    private fun setUpAllSpinner(rootView: View) {
        // The adapter wraps currencyAL itself, so the currency callback refills that list and only
        // needs to notify.
        currencyAdapter =
            ArrayAdapter(requireContext(), R.layout.spinner_item, currencyAL as List<String>)
        currencyAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        currencySP?.adapter = currencyAdapter
        currencySP?.setSelection(0, false)
        currencySP?.title = getString(R.string.select_currency)

        currencySP?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    selectedCurrencyPosition = -1
                    selectedCurrencyPositionOld = -1
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position is also the index into getAllCurrencyResponseAL, because both
                    // lists are filled in the same order.
                    selectedCurrencyPosition = position
                }
            }
            // Sets up the payment spinner as well, so both spinner adapters exist before their
            // loaders respond.
            getpaymentmethod()
    }

    private fun openLineItemDialog() {
        // Each branch opens the add dialog with that integration's paired category lists and an
        // empty LineItem. A saved line comes back through addLineItem.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> {
                // When "prefKeyIsLineItemProcess" is not true (false or missing), an alert with
                // HTML markup explains the setting instead of opening the dialog.
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    // context is null once detached, and then nothing opens.
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            reckonCategoryAL,
                            reckonCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }
                            }
                        ).show(childFragmentManager, "MMCRECEIPT")
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "QuickBook" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            qboCategoryAL,
                            qboCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "Xero" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            xeroCategoryAL,
                            xeroCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "FreshBooks" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            freshBooksCategoryAL,
                            freshBooksCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }
                            }
                        ).show(childFragmentManager, "MMCRECEIPT")
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "ZarMoney" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            zarMoneyCategoryAL,
                            zarMoneyCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "QuickBooksDesktop" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            qboCategoryDesktopAL,
                            qboCategoriesDesktopResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            else -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            defaultMMCCategoryAL,
                            defaultMMCCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }
                            }
                        ).show(childFragmentManager, "MMCRECEIPT")
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
        }
    }

    /**
     * Gives the item the next id, appends it, notifies the active adapter of the insert, scrolls
     * to it, updates the empty-state view and the totals, then closes the dialog. The id has to be
     * set here for updateLineItemInUI to find the item later.
     */
    private fun addLineItem(lineItem: LineItem, dialog: Dialog) {
        lineItem.id = nextLineItemId++
        lineitemarryalist.add(lineItem)
        // Position of the item just appended: the first item gives 0, the second gives 1.
        val itemPosition: Int = lineitemarryalist.size - 1
        // Uses the same integration switch as initview, so the adapter notified here is the one
        // that exists.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> reckonCatlineItemAdapter.notifyItemInserted(itemPosition)
            "QuickBook" -> qboCatlineItemAdapter.notifyItemInserted(itemPosition)
            "Xero" -> xeroCatlineItemAdapter.notifyItemInserted(itemPosition)
            "FreshBooks" -> freshBooksCatlineItemAdapter.notifyItemInserted(itemPosition)
            "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyItemInserted(itemPosition)
            "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter.notifyItemInserted(itemPosition)
            else -> defaultMMCCatlineItemAdapter.notifyItemInserted(itemPosition)
        }

        lineItemRV.smoothScrollToPosition(itemPosition)

        showHideNoLineItem()
        calSubTotalWithLineItems()
        // Dismissed last, so the dialog stays open if any step above throws.
        dialog.dismiss()
    }

    private fun showHideNoLineItem() {
        // An empty list hides the RecyclerView and shows the "no line items" text; otherwise it is
        // the other way round.
        if (lineitemarryalist.isEmpty()) {
            lineItemRV.visibility = View.GONE
            noLineItemTV.visibility = View.VISIBLE
        } else {
            lineItemRV.visibility = View.VISIBLE
            noLineItemTV.visibility = View.GONE
        }
    }

    private fun getMMCReckonCategories() {
        // Offline, it shows the no-network dialog, and the classification load does not start.
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> = ApiConnection.getReckonAccounts(
                    userId
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCReckonCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val reckonGenricResponse = response.body()
                            // Both lists are cleared before the success check, so an error
                            // response leaves the Reckon picker empty.
                            reckonCategoryAL?.clear()
                            reckonCategoriesResponseAL?.clear()
                            if (reckonGenricResponse != null && reckonGenricResponse.success == true && reckonGenricResponse.statuscode == 200) {
                                val fbDataList = reckonGenricResponse.data
                                // Sorted by name. No "Select category" entry is added, so row i is
                                // category i.
                                val categoryList =
                                    fbDataList?.sortedWith(compareBy { it.name })
                                if (categoryList != null && categoryList.isNotEmpty()) {
                                    for (categoriesResponse in categoryList) {
                                        reckonCategoryAL?.add(categoriesResponse.name.toString())
                                        reckonCategoriesResponseAL?.add(categoriesResponse)
                                    }
                                    // Notifies the Reckon adapter that initview created over these
                                    // same lists.
                                    reckonCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), reckonGenricResponse?.message)
                            }
                        }
                        // The classification load starts after any HTTP response, errors included.
                        // On transport failure it does not start.
                        getReckonClassificationCategories();

                    }


                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
                        )

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(), getString(R.string.msg_net_not_found_title), getString(
                    R.string.msg_net_not_found_message
                )
            )
        }

    }

    private fun getMMCXeroCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> = ApiConnection.getXeroAccounts(
                    userId
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val xeroGenricResponse = response.body()
                            // Both lists are cleared before the success check, so an error
                            // response leaves only empty lists.
                            xeroCategoryAL?.clear()
                            xeroCategoriesResponseAL?.clear()
                            if (xeroGenricResponse != null && xeroGenricResponse.success == true && xeroGenricResponse.statuscode == 200) {
                                val fbDataList = xeroGenricResponse.data
                                val categoryList =
                                    fbDataList?.sortedWith(compareBy { it.name })
                                if (categoryList != null && categoryList.isNotEmpty()) {
                                    // Placeholder entry shown first in the category picker
                                    xeroCategoryAL?.add(0, "Select category")
                                    // An empty record at index 0 keeps the record list aligned
                                    // with the "Select category" name.
                                    xeroCategoriesResponseAL?.add(0, XeroCategoriesResponse("", "", "", ""))
                                    for (categoriesResponse in categoryList) {
                                        xeroCategoryAL?.add(categoriesResponse.name.toString())
                                        xeroCategoriesResponseAL?.add(categoriesResponse)
                                    }
                                    xeroCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), xeroGenricResponse?.message)
                            }
                        }
                        // Customers load after the categories whatever the outcome, onFailure
                        // included, and always with isSupplier false.
                        getMMCXeroVendorCustomers(false);
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        getMMCXeroVendorCustomers(false);
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
                        )

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(), getString(R.string.msg_net_not_found_title), getString(
                    R.string.msg_net_not_found_message
                )
            )
        }

    }

    private fun getMMCQBOCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> = ApiConnection.getQBOCategories(
                    userId
                )
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val qboGenricResponse = response.body()
                            // Both lists are cleared first. Categories are sorted by
                            // fullyQualifiedName, and no "Select category" entry is added.
                            qboCategoryAL?.clear()
                            qboCategoriesResponseAL?.clear()
                            if (qboGenricResponse != null && qboGenricResponse.success == true) {
                                if (qboGenricResponse.statuscode == 200) {
                                    val fbDataList = qboGenricResponse.data
                                    val categoryList =
                                        fbDataList?.sortedWith(compareBy { it.fullyQualifiedName })
                                    if (categoryList != null && categoryList.isNotEmpty()) {
                                        for (categoriesResponse in categoryList) {
                                            qboCategoryAL?.add(categoriesResponse.fullyQualifiedName.toString())
                                            qboCategoriesResponseAL?.add(categoriesResponse)
                                        }
                                        qboCatlineItemAdapter.notifyDataSetChanged()
                                    }
                                    else
                                    {
                                        // Success with an empty list shows the server message. A
                                        // non-success body shows nothing.
                                        ProjectUtils.showToast(requireContext(), qboGenricResponse.message)
                                    }
                                }
                            }
                        }
                        // Customers load after any HTTP response, and also after a transport
                        // failure.
                        getMMCQBOCustomers();
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        getMMCQBOCustomers();
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
                        )

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(), getString(R.string.msg_net_not_found_title), getString(
                    R.string.msg_net_not_found_message
                )
            )
        }

    }

    private fun getMMCQBOCustomers() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val prefKeyUserCompanyId: Int = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val mCall: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>> =
                    ApiConnection.getQBOCustomers(prefKeyUserCompanyId)
                // The progress dialog is shown only when the receipt model says not billable. With
                // a null model or a billable receipt the load runs without one, though onResponse
                // still calls hideProgress.
                if (receiptModel?.markAsBillable == false) {
                    DialogUtil.showProgress(requireActivity())
                }
                mCall.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<QBOCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCustomersResponse>>>
                    ) {
                        println(
                            "MMC Receipt getMMCQBOCustomers success " + Gson().toJson(response.body())
                                .toString() + "/n" + response.body()
                        )
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val freshBooksGenricResponse: FreshBooksGenricResponse<List<QBOCustomersResponse>>? =
                                response.body()
                            qboCustomerAL?.clear()
                            qboCustomersResponseAL?.clear()
                            // Only a body with success true and statuscode 200 returns early.
                            // Every other body that arrives with HTTP 200 falls through to the
                            // message dialog below.
                            if (freshBooksGenricResponse?.success == true) {
                                if (freshBooksGenricResponse?.statuscode == 200) {
                                    val qboCustomersResponseAL1: List<QBOCustomersResponse>? =
                                        freshBooksGenricResponse?.data?.sortedBy{
                                            it.fullyQualifiedName
                                        }
                                    // Sorted by fullyQualifiedName. With success but an empty list
                                    // nothing is preselected, and the early return still skips the
                                    // dialog.
                                    if (qboCustomersResponseAL1 != null && qboCustomersResponseAL1.size > 0) {
                                        for (item in qboCustomersResponseAL1) {
                                            qboCustomerAL?.add(item.fullyQualifiedName.toString())
                                            qboCustomersResponseAL?.add(item)
                                        }

                                        val clientId = AppSharedPref.getStringPreferences(
                                            requireContext(),
                                            "clientId"

                                        )
                                        // Preselection uses the "clientId" preference, not the
                                        // receipt model.
                                        if (AppSharedPref.getBooleanPreferences(
                                                requireContext(),
                                                "markAsBillable"
                                            )
                                            && clientId != null
                                        ) {
                                            Log.v("clientId ***", "" + clientId)
                                            // Look up the stored client by id to preselect it
                                            val qboCustomersResponse = QBOCustomersResponse()
                                            qboCustomersResponse.id = clientId
                                            // contains and indexOf compare a record holding only
                                            // the id, so whether the stored client is found
                                            // depends on how QBOCustomersResponse defines
                                            // equality.
                                            if (qboCustomersResponseAL!!.contains(
                                                    qboCustomersResponse
                                                )
                                            ) {
                                                selectedCustomerPosition =
                                                    qboCustomersResponseAL!!.indexOf(
                                                        qboCustomersResponse
                                                    )
                                                selectedCustomerPositionOld =
                                                    selectedCustomerPosition

                                                rootView.findViewById<TextView>(R.id.customer_name_tv)
                                                    .text =
                                                    qboCustomersResponseAL?.firstOrNull {
                                                        it.id  == clientId
                                                    }?.fullyQualifiedName
                                                Log.e(
                                                    "selectedCustPosition",
                                                    ("" + selectedCustomerPosition) + " / " + qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                                )
                                            } else {
                                                // Stored client not in the list: position 0 is
                                                // chosen and its name shown, while the stored
                                                // "clientId" stays as it was.
                                                selectedCustomerPosition = 0
                                                rootView.findViewById<TextView>(R.id.customer_name_tv)
                                                    .text = qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                            }
                                        } else {
                                            // Not billable, or no stored client: the customer line
                                            // shows the invoice-later text.
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                getString(R.string.customer_invoice_later)
                                        }
                                    }
                                    return
                                }
                            }
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                "",
                                freshBooksGenricResponse?.message
                            )
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCQBOCustomers error " + t.message)
                        // On failure the billable label is forced to No. The "markAsBillable"
                        // preference itself is not changed.
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv)
                            .setText(getString(R.string.no))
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

    private fun updateLineItemInUI(li: LineItem, dialog: Dialog) {

        // Finds the row by the id addLineItem assigned, because the edited copy li may be a
        // different object from the one in the list.
        val item = lineitemarryalist.firstOrNull {
            it.id == li.id
        }


        // indexOf gives -1 when no row has that id. The copies below then do nothing, because item
        // is null.
        val ArryPOS: Int = lineitemarryalist.indexOf(item)

        // Copies exactly nine fields: itemName, qty, freshBooksCategoryId, freshBooksCategory,
        // taxAmount, freshBooksTaxPercent, totalPrice, taxGroupId and taxGroupName. The class, tax
        // code, tracking and inclusive flag keep their stored values.
        item?.itemName = li.itemName
        item?.qty = li.qty
        item?.freshBooksCategoryId = li.freshBooksCategoryId
        item?.freshBooksCategory = li.freshBooksCategory
        item?.taxAmount = li.taxAmount
        item?.freshBooksTaxPercent = li.freshBooksTaxPercent
        item?.totalPrice = li.totalPrice
        item?.taxGroupId = li.taxGroupId
        item?.taxGroupName = li.taxGroupName


        // Refresh the row in the adapter of the active integration
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> reckonCatlineItemAdapter
            "QuickBook" ->  qboCatlineItemAdapter
            "Xero" -> xeroCatlineItemAdapter
            "FreshBooks" -> freshBooksCatlineItemAdapter
            "ZarMoney" -> zarMoneyCatlineItemAdapter
            "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter
            else -> defaultMMCCatlineItemAdapter
        }.notifyItemChanged(ArryPOS)

        // The dialog closes before the totals are recomputed, and calSubTotalWithLineItems may
        // then rewrite taxAmount on each item.
        dialog.dismiss()
        calSubTotalWithLineItems()
    }

    // Recalculates the sub total, tax and total amounts from the line items for each integration mode.
    private fun calSubTotalWithLineItems1() {
        var subTotalAmount: Double
        var taxAmount: Double
        var taxAmt: Double? = null
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
        when {
            // "Reckon" and "QuickBook" use the same rules. All other values, including "Xero", use
            // the last branch.
            integrationWith == "Reckon" -> {
                if (lineitemarryalist.isNullOrEmpty().not()) {
                    taxAmount = 0.0
                    subTotalAmount = 0.0
                    // Tax-inclusive: each item's total and stored tax are added as they are. The
                    // total field equals the subtotal, e.g. items of 11.00 and 5.50 give subtotal
                    // and total 16.50.
                    if (isTaxInclusive) {
                        for (lineItem in lineitemarryalist!!) {
                            lineItem.isTaxInclusive = true
                            val taxAmt = lineItem.taxAmount?.toDouble()
                            val totalAmt = lineItem.totalPrice?.toDouble()
                            subTotalAmount += df.format(totalAmt).toDoubleOrNull() ?: 0.0
                            taxAmount += df.format(taxAmt).toDoubleOrNull() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            var totalAmount = sub_total_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    } else {
                        // Exclusive: each item's tax is recomputed from its percent, e.g. 10
                        // percent of 20.00 is stored as "2.0". The fields then read subtotal
                        // 20.00, tax 2.00, total 22.00.
                        for (lineItem in lineitemarryalist!!) {
                            val taxPercent = lineItem.freshBooksTaxPercent?.toDouble()
                            val totalPrice = lineItem.totalPrice!!.toDouble()
                            taxAmt = taxPercent?.times(totalPrice)?.div(100)
                            val taxAmountValue = String.format("%.2f", taxAmt).toDouble().toString()
                            lineItem.taxAmount = taxAmountValue
                            lineItem.isTaxInclusive = false
                            subTotalAmount += lineItem.totalPrice?.toDouble() ?: 0.0
                            taxAmount += lineItem.taxAmount?.toDouble() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            tax_amount_et.setText(df.format(taxAmount))
                            var totalAmount =
                                sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    }
                    // The tax field is written once more after the loop, so on the inclusive path
                    // it shows the summed stored tax.
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                }
            }
            integrationWith == "QuickBook" -> {
                if (lineitemarryalist.isNullOrEmpty().not()) {
                    taxAmount = 0.0
                    subTotalAmount = 0.0
                    if (isTaxInclusive) {
                        for (lineItem in lineitemarryalist!!) {
                            lineItem.isTaxInclusive = true
                            val taxAmt = lineItem.taxAmount?.toDouble()
                            val totalAmt = lineItem.totalPrice?.toDouble()
                            subTotalAmount += df.format(totalAmt).toDoubleOrNull() ?: 0.0
                            taxAmount += df.format(taxAmt).toDoubleOrNull() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            var totalAmount = sub_total_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    } else {
                        for (lineItem in lineitemarryalist!!) {
                            val taxPercent = lineItem.freshBooksTaxPercent?.toDouble()
                            val totalPrice = lineItem.totalPrice!!.toDouble()
                            taxAmt = taxPercent?.times(totalPrice)?.div(100)
                            val taxAmountValue = String.format("%.2f", taxAmt).toDouble().toString()
                            lineItem.taxAmount = taxAmountValue
                            lineItem.isTaxInclusive = false
                            subTotalAmount += lineItem.totalPrice?.toDouble() ?: 0.0
                            taxAmount += lineItem.taxAmount?.toDouble() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            tax_amount_et.setText(df.format(taxAmount))
                            var totalAmount =
                                sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    }
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                }
            }
            else -> {
                var taxPercent: Double? = null
                var totalAmount: Double
                if (lineitemarryalist.isNullOrEmpty().not()) {
                    taxAmount = 0.0
                    subTotalAmount = 0.0
                    // Backs the tax out of a tax-inclusive price. Percent 100 on 20.00 gives an
                    // ex-tax amount of 10.00 and a tax of 10.00. The subtotal adds the ex-tax
                    // amounts, and the total is subtotal plus tax.
                    if (isTaxInclusive) {
                        for (lineItem in lineitemarryalist!!) {
                            val taxPercent =
                                lineItem.freshBooksTaxPercent?.div(100)?.plus(1)
                            taxAmt = taxPercent?.let { lineItem.totalPrice?.toDouble()?.div(it) }
                            val percentOfTheTotalAmt = taxAmt?.let {
                                lineItem.totalPrice?.toDouble()?.minus(df.format(it).toDouble())
                            }
                            lineItem.taxAmount =
                                df.format(percentOfTheTotalAmt).toString()
                            lineItem.isTaxInclusive = true
                            subTotalAmount += df.format(taxAmt).toDoubleOrNull() ?: 0.0
                            taxAmount += df.format(percentOfTheTotalAmt).toDoubleOrNull() ?: 0.0
                        }
                    } else {
                        // Exclusive: the tax is percent × price / 100, stored unrounded as text.
                        // The fields show df's two-decimal sums.
                        for (lineItem in lineitemarryalist!!) {
                            taxPercent = lineItem.freshBooksTaxPercent?.toDouble()
                            val totalPrice = lineItem.totalPrice!!.toDouble()
                            taxAmt = taxPercent?.times(totalPrice)?.div(100)
                            lineItem.taxAmount = taxAmt.toString()
                            lineItem.isTaxInclusive = false
                            subTotalAmount += lineItem.totalPrice?.toDouble() ?: 0.0
                            taxAmount += lineItem.taxAmount?.toDouble() ?: 0.0
                        }
                    }
                    sub_total_et.setText(df.format(subTotalAmount))
                    tax_amount_et.setText(df.format(taxAmount))
                    totalAmount =
                        sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(totalAmount))
                    checkTaxValidation()
                } else {
                    // With no items and an empty subtotal field, the field takes focus; otherwise
                    // checkTaxValidation runs on the typed subtotal.
                    if (TextUtils.isEmpty(sub_total_et.text.toString().trim())) {
                        sub_total_et.requestFocus()
                        sub_total_et.isCursorVisible = true
                    } else {
                        checkTaxValidation()
                    }
                }
            }
        }

    }

    /**
     *  This method is used to calculate the sub_total amount of the Line Items. If any
     *  line item is generated that was shown in the sub total amount.
     */
    private fun calSubTotalWithLineItems() {
        // The branch depends on the integration. "QuickBook" and "Xero" share two-decimal rules.
        // "Reckon" passes its values through roundWithPrecision with 4. All other values
        // ("QuickBooksDesktop", "FreshBooks", "ZarMoney" and the default) use the last branch.
        // Each branch also rewrites taxAmount and isTaxInclusive on every item, so the stored
        // per-item tax follows the switch.
        when (AppSharedPref.getStringPreferences(
            requireContext(), "prefKeyIntegrationWith"
        )) {
            "QuickBook", "Xero" -> {
                var totalVal: Double = 0.toDouble()
                var tax_amount: Double = 0.toDouble()
                // With no items this branch writes nothing, so the three fields keep their
                // previous values.
                if (!lineitemarryalist.isNullOrEmpty()) {
                    // The entered price includes the tax. The ex-tax amount is price / (1 +
                    // percent / 100) and the tax is ex-tax × percent / 100, e.g. 11.00 at 10
                    // percent gives about 10.00 and 1.00.
                    if (isTaxInclusive) {
                        for (lineItem: LineItem in lineitemarryalist) {
                            lineItem.isTaxInclusive = true
                            val freshBooksTaxAmount: Double?
                            if (lineItem.taxAmount != null) {
                                freshBooksTaxAmount = lineItem.taxAmount?.toDouble()
                            } else {
                                freshBooksTaxAmount = 0.0
                            }
                            val totalPriceAmount: Double?
                            if (lineItem.totalPrice != null) {
                                totalPriceAmount = lineItem.totalPrice?.toDouble()
                            } else {
                                totalPriceAmount = 0.0
                            }

                            // The entered price already contains the tax, so take it back out
                            var exclusiveTotal: Double? = null
                            if (lineItem.freshBooksTaxPercent != null) {
                                exclusiveTotal = lineItem.totalPrice?.toDouble()
                                    ?.div((1 + lineItem.freshBooksTaxPercent!!.div(100f)))
                            }
                            var taxAmount: Double? = null
                            val freshBooksTaxPercent = lineItem.freshBooksTaxPercent?.div(100f)
                            if (freshBooksTaxPercent != null && exclusiveTotal != null) {
                                taxAmount = exclusiveTotal.times(freshBooksTaxPercent)
                            }
                            // The item keeps the unrounded tax as text. Only the running sums add
                            // each value after df has formatted it to two decimals.
                            lineItem.taxAmount = taxAmount.toString()


                            // The subtotal and total fields are rewritten on every pass, so after
                            // the last item they cover all items. On this path the tax field is
                            // written only after the loop.
                            totalVal =
                                totalVal + (df.format(exclusiveTotal).toDoubleOrNull() ?: 0.0)
                            tax_amount =
                                tax_amount + (df.format(taxAmount).toDoubleOrNull() ?: 0.0)
                            sub_total_et.setText(
                                df.format(totalVal)
                            )
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount
                            total_amount_et.setText(
                                df.format(totalAmount)
                            )
                        }
                    } else {
                        // Exclusive: the tax is percent × price / 100, rounded half up to two
                        // decimals in the US locale. For example, 7.5 percent of 19.99 is 1.49925,
                        // stored as "1.5" and shown as 1.50.
                        for (lineItem: LineItem in lineitemarryalist) {

                            val freshBooksTaxAmount: Double?
                            if (lineItem.freshBooksTaxPercent != null) {
                                freshBooksTaxAmount =
                                    lineItem.freshBooksTaxPercent?.toDouble()
                            } else {
                                freshBooksTaxAmount = null
                            }
                            var taxAmount: Double? = freshBooksTaxAmount?.times(
                                lineItem.totalPrice?.toDouble()!!
                            )?.div(100f)
                            lineItem.taxAmount = String.format(Locale.US, "%.2f", taxAmount).toDouble().toString()
                            lineItem.isTaxInclusive = false
                            totalVal =
                                totalVal + (lineItem.totalPrice?.toDouble() ?: 0.toDouble())
                            tax_amount =
                                tax_amount + (lineItem.taxAmount?.toDouble() ?: 0.toDouble())
                            sub_total_et.setText(
                                df.format(
                                    totalVal
                                )
                            )
                            tax_amount_et.setText(
                                df.format(
                                    tax_amount
                                )
                            )
                            // The total is read back from the two fields just written, so it is
                            // the sum of the two displayed two-decimal values.
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(
                                df.format(
                                    totalAmount
                                )
                            )
                        }
                    }
                    // Written again after the loop, so the field also shows the final tax on the
                    // inclusive path, where the loop never writes it.
                    tax_amount_et.setText(
                        df.format(
                            tax_amount
                        )
                    )
                    // Runs last because it reads the subtotal field written above.
                    checkTaxValidation()
                }
            }
            "Reckon" -> {
                var totalVal: Double = 0.toDouble()
                var tax_amount: Double = 0.toDouble()
                if (!lineitemarryalist.isNullOrEmpty()) {
                    // Same inclusive split as above, but the values go through roundWithPrecision
                    // with 4 and reach the fields through toString rather than df, so they are not
                    // shown in df's fixed two-decimal form.
                    if (isTaxInclusive) {
                        for (lineItem: LineItem in lineitemarryalist) {
                            lineItem.isTaxInclusive = true
                            val freshBooksTaxAmount: Double?
                            if (lineItem.taxAmount != null) {
                                freshBooksTaxAmount = lineItem.taxAmount?.toDouble()
                            } else {
                                freshBooksTaxAmount = 0.0
                            }
                            val totalPriceAmount: Double?
                            if (lineItem.totalPrice != null) {
                                totalPriceAmount = lineItem.totalPrice?.toDouble()
                            } else {
                                totalPriceAmount = 0.0
                            }

                            // The entered price already contains the tax, so take it back out
                            var exclusiveTotal: Double? = null
                            if (lineItem.freshBooksTaxPercent != null) {
                                exclusiveTotal = lineItem.totalPrice?.toDouble()
                                    ?.div((1 + lineItem.freshBooksTaxPercent!!.div(100f)))
                            }
                            var taxAmount: Double? = null
                            val freshBooksTaxPercent = lineItem.freshBooksTaxPercent?.div(100f)
                            if (freshBooksTaxPercent != null && exclusiveTotal != null) {
                                taxAmount = exclusiveTotal.times(freshBooksTaxPercent)
                            }
                            lineItem.taxAmount = ProjectUtils.roundWithPrecision(
                                taxAmount!!, 4
                            ).toString()



                            totalVal = totalVal + (exclusiveTotal ?: 0.0)
                            tax_amount = tax_amount + taxAmount

                            sub_total_et.setText(
                                ProjectUtils.roundWithPrecision(totalVal, 4).toString()
                            )
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + ProjectUtils.roundWithPrecision(tax_amount, 4)
                            total_amount_et.setText(
                                ProjectUtils.roundWithPrecision(totalAmount, 4).toString()
                            )
                        }
                    } else {
                        // Exclusive: the per-item tax is formatted with four decimals in the US
                        // locale, e.g. 7.5 percent of 19.99 is kept as 1.4993. The running fields
                        // go through roundWithPrecision with 4.
                        for (lineItem: LineItem in lineitemarryalist) {

                            val freshBooksTaxAmount: Double?
                            if (lineItem.freshBooksTaxPercent != null) {
                                freshBooksTaxAmount =
                                    lineItem.freshBooksTaxPercent?.toDouble()
                            } else {
                                freshBooksTaxAmount = null
                            }
                            var taxAmount: Double? = freshBooksTaxAmount?.times(
                                lineItem.totalPrice?.toDouble()!!
                            )?.div(100f)
                            lineItem.taxAmount = String.format(Locale.US, "%.4f", taxAmount).toDouble().toString()
                            lineItem.isTaxInclusive = false
                            totalVal =
                                totalVal + (lineItem.totalPrice?.toDouble() ?: 0.toDouble())
                            tax_amount =
                                tax_amount + (lineItem.taxAmount?.toDouble() ?: 0.toDouble())
                            sub_total_et.setText(
                                ProjectUtils.roundWithPrecision(totalVal, 4).toString()
                            )
                            tax_amount_et.setText(
                                ProjectUtils.roundWithPrecision(tax_amount, 4).toString()
                            )
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(
                                ProjectUtils.roundWithPrecision(totalAmount, 4).toString()
                            )
                        }
                    }
                    tax_amount_et.setText(
                        ProjectUtils.roundWithPrecision(tax_amount, 4).toString()
                    )
                    checkTaxValidation()
                }
            }
            else -> {
                var totalVal: Double = 0.toDouble()
                var tax_amount: Double = 0.toDouble()
                if (!lineitemarryalist.isNullOrEmpty()) {
                    // Same inclusive split as the QuickBook and Xero branch, but the three fields
                    // are written once after the loop instead of on each pass.
                    if (isTaxInclusive) {
                        for (lineItem: LineItem in lineitemarryalist) {
                            lineItem.isTaxInclusive = true
                            val freshBooksTaxAmount: Double?
                            if (lineItem.taxAmount != null) {
                                freshBooksTaxAmount = lineItem.taxAmount?.toDouble()
                            } else {
                                freshBooksTaxAmount = 0.0
                            }
                            val totalPriceAmount: Double?
                            if (lineItem.totalPrice != null) {
                                totalPriceAmount = lineItem.totalPrice?.toDouble()
                            } else {
                                totalPriceAmount = 0.0
                            }

                            // The entered price already contains the tax, so take it back out
                            var exclusiveTotal: Double? = null
                            if (lineItem.freshBooksTaxPercent != null) {
                                exclusiveTotal = lineItem.totalPrice?.toDouble()
                                    ?.div((1 + lineItem.freshBooksTaxPercent!!.div(100f)))
                            }
                            var taxAmount: Double? = null
                            val freshBooksTaxPercent = lineItem.freshBooksTaxPercent?.div(100f)
                            if (freshBooksTaxPercent != null && exclusiveTotal != null) {
                                taxAmount = exclusiveTotal.times(freshBooksTaxPercent)
                            }
                            lineItem.taxAmount = taxAmount.toString()


                            totalVal =
                                totalVal + (df.format(exclusiveTotal).toDoubleOrNull() ?: 0.0)
                            tax_amount =
                                tax_amount + (df.format(taxAmount).toDoubleOrNull() ?: 0.0)
                            sub_total_et.setText(
                                df.format(totalVal)
                            )
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount
                            total_amount_et.setText(
                                df.format(totalAmount)
                            )
                        }
                    } else {
                        // Exclusive: the tax is stored unrounded, e.g. 7.5 percent of 19.99 is
                        // kept as about 1.49925. The tax field shows df's two-decimal, half-even
                        // form of the sum.
                        for (lineItem: LineItem in lineitemarryalist) {

                            val freshBooksTaxAmount: Double?
                            if (lineItem.freshBooksTaxPercent != null) {
                                freshBooksTaxAmount =
                                    lineItem.freshBooksTaxPercent?.toDouble()
                            } else {
                                freshBooksTaxAmount = null
                            }
                            var taxAmount: Double? = freshBooksTaxAmount?.times(
                                lineItem.totalPrice?.toDouble()!!
                            )?.div(100f)

                            lineItem.taxAmount = taxAmount.toString()
                            lineItem.isTaxInclusive = false
                            totalVal =
                                totalVal + (lineItem.totalPrice?.toDouble() ?: 0.toDouble())
                            tax_amount =
                                tax_amount + (lineItem.taxAmount?.toDouble() ?: 0.toDouble())
                        }
                    }
                    sub_total_et.setText(
                        df.format(totalVal)
                    )
                    tax_amount_et.setText(
                        df.format(tax_amount)
                    )
                    // The total is read back from the two formatted fields, e.g. 19.99 + 1.50 =
                    // 21.49.
                    val totalAmount =
                        sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString()
                            .toDouble()
                    total_amount_et.setText(
                        df.format(totalAmount)
                    )
                    checkTaxValidation()
                } else if (TextUtils.isEmpty(sub_total_et.text.toString().trim())) {

                    // With no items and an empty subtotal, focus moves to the subtotal so the user
                    // can type one.
                    sub_total_et.requestFocus()
                    sub_total_et.isCursorVisible = true
                } else {

                    checkTaxValidation()
                }
            }
        }
    }

    private fun checkTaxValidation() {
        // Reads the subtotal field, so it must run after that field is written. An empty or
        // non-numeric field throws NumberFormatException. For example, 150.00 gives about 45.0,
        // because the factor is the Float 0.3f.
        validTaxAmountCal =
                sub_total_et.text.toString().trim().toDouble() * (taxPercent / 100f)
    }

    private fun watchTaxInclusive() {
        // The try only guards registering the listener. Exceptions thrown later inside the click
        // handler are not caught here.
        try {
            // Stores the switch state, refreshes the adapter of the current integration and recalculates the subtotal
            tax_inclusive_cb.setOnClickListener {
                // The switch state is saved to the preference, because the line item watchers and
                // the request builders read "isTaxInclusive" from preferences rather than from
                // this field.
                if (tax_inclusive_cb.isChecked){
                    isTaxInclusive=true
                    AppSharedPref.setBooleanPreferences(requireContext(),
                        "isTaxInclusive",isTaxInclusive)
                }else{
                    isTaxInclusive=false
                    AppSharedPref.setBooleanPreferences(requireContext(),
                        "isTaxInclusive",isTaxInclusive)
                }
                // Refreshes the rows of the active adapter; calSubTotalWithLineItems then rewrites
                // each item's tax and the three fields.
                when (AppSharedPref.getStringPreferences(requireContext(),
                    "prefKeyIntegrationWith")) {
                    "Reckon" -> reckonCatlineItemAdapter.notifyDataSetChanged()
                    "QuickBook" -> qboCatlineItemAdapter.notifyDataSetChanged()
                    "Xero" -> xeroCatlineItemAdapter.notifyDataSetChanged()
                    "FreshBooks" -> freshBooksCatlineItemAdapter.notifyDataSetChanged()
                    "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                    "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter.notifyDataSetChanged()
                    else -> defaultMMCCatlineItemAdapter.notifyDataSetChanged()
                }
                calSubTotalWithLineItems()
            }
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Recalculates the subtotal, tax and total amounts from the line items or the receipt
    // model, depending on the integration in use and whether tax is inclusive, then
    // validates the tax.
    private fun calSubTotalWithLineItemsCopy() {
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")

        // Tax-inclusive here means the tax is added into each stored total: 10.00 plus 1.00
        // becomes "11.0". The exclusive branch subtracts it again, so 11.0 minus 1.0 becomes
        // "10.0".
        if (integrationWith == "Reckon") {
            if (!lineitemarryalist.isNullOrEmpty()) {
                if (isTaxInclusive) {
                    var isTaxInclusiTrue=0.0
                    var isTaxInclusivefalse=0.0
                    for (s in lineitemarryalist!!) {
                        s.isTaxInclusive = true
                        s.totalPrice = (s.totalPrice.toString().toDouble() + s.taxAmount.toString().toDouble()).toString()
                        isTaxInclusiTrue += df.format(s.taxAmount?.toDouble()).toDoubleOrNull() ?: 0.0
                        isTaxInclusivefalse += df.format(s.totalPrice?.toDouble()).toDoubleOrNull() ?: 0.0
                        sub_total_et.setText(df.format(isTaxInclusivefalse))
                        total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble()))
                    }
                    tax_amount_et.setText(df.format(isTaxInclusiTrue))
                } else {
                    var istrue = 0.0
                    var isfalse = 0.0
                    for (s in lineitemarryalist!!) {
                        val taxPercent = s.freshBooksTaxPercent?.toDouble()
                        val totalPrice = s.totalPrice!!.toDouble()
                        val lineItemex = taxPercent?.times(totalPrice)?.div(100.0f)
                        "%.2f".format(lineItemex).toDouble()
                        s.isTaxInclusive = false
                        s.totalPrice = (s.totalPrice.toString().toDouble() - s.taxAmount.toString().toDouble()).toString()
                        isfalse += s.totalPrice?.toDouble() ?: 0.0
                        istrue += s.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(df.format(isfalse))
                        val val1 = sub_total_et.text.toString().toDouble()
                        val val2 = tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(df.format(val1 + val2))
                    }
                    tax_amount_et.setText(df.format(istrue))
                }
                checkTaxValidation()
            } else {
                // With no items the fields are filled from the receipt model's stored subtotal,
                // tax and total through df.
                sub_total_et.setText(df.format(receiptModel?.subtotal))
                tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                total_amount_et.setText(df.format(receiptModel?.totalAmount))
                checkTaxValidation()
            }
        } else if (integrationWith == "QuickBook") {
            if (!lineitemarryalist.isNullOrEmpty()) {
                if (isTaxInclusive) {
                    var isTaxInclusiTrue=0.0
                    var isTaxInclusivefalse=0.0
                    for (s in lineitemarryalist!!) {
                        s.isTaxInclusive = true
                        s.totalPrice = (s.totalPrice.toString().toDouble() + s.taxAmount.toString().toDouble()).toString()
                        isTaxInclusiTrue += df.format(s.taxAmount?.toDouble()).toDoubleOrNull() ?: 0.0
                        isTaxInclusivefalse += df.format(s.totalPrice?.toDouble()).toDoubleOrNull() ?: 0.0
                        sub_total_et.setText(df.format(isTaxInclusivefalse))
                        total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble()))
                    }
                    tax_amount_et.setText(df.format(isTaxInclusiTrue))
                } else {
                    var istrue = 0.0
                    var isfalse = 0.0
                    for (s in lineitemarryalist!!) {
                        val taxPercent = s.freshBooksTaxPercent?.toDouble()
                        val totalPrice = s.totalPrice!!.toDouble()
                        val lineItemex = taxPercent?.times(totalPrice)?.div(100.0f)
                        "%.2f".format(lineItemex).toDouble()
                        s.isTaxInclusive = false
                        s.totalPrice = (s.totalPrice.toString().toDouble() - s.taxAmount.toString().toDouble()).toString()
                        isfalse += s.totalPrice?.toDouble() ?: 0.0
                        istrue += s.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(df.format(isfalse))
                        val val1 = sub_total_et.text.toString().toDouble()
                        val val2 = tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(df.format(val1 + val2))
                    }
                    tax_amount_et.setText(df.format(istrue))
                }
                checkTaxValidation()
            } else {
                sub_total_et.setText(df.format(receiptModel?.subtotal))
                tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                total_amount_et.setText(df.format(receiptModel?.totalAmount))
                checkTaxValidation()
            }
        } else {
            if (!lineitemarryalist.isNullOrEmpty()) {
                if (isTaxInclusive) {
                    var istrue = 0.0
                    var isfalse = 0.0

                    // Worked example: percent 100 on 20.00 gives a divisor of 2, an ex-tax amount
                    // of 10.0 and a tax of 20.00 − 10.00 = 10.00. Sums add the two-decimal values.
                    for (s in lineitemarryalist!!) {
                        val lineItemName = s.freshBooksTaxPercent
                        val value1 = lineItemName?.let { 1 + (it / 100.0f) }
                        val value2 = value1?.let { s.totalPrice?.toDouble()?.div(it) }
                        val value3 = value2?.let { s.totalPrice?.toDouble()?.minus(df.format(it).toDouble()) }
                        s.taxAmount = df.format(value3).toString()
                        s.isTaxInclusive = true
                        isfalse += df.format(value2).toDoubleOrNull() ?: 0.0
                        istrue += df.format(value3).toDoubleOrNull() ?: 0.0
                    }
                    sub_total_et.setText(df.format(isfalse))
                    tax_amount_et.setText(df.format(istrue))
                    total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()))
                    checkTaxValidation()
                } else {
                    var istrue = 0.0
                    var isfalse = 0.0
                    for (s in lineitemarryalist!!) {
                        // Exclusive: the tax is percent × price / 100, stored unrounded. The
                        // fields show df's two-decimal sums, and the total is the sum of the shown
                        // values.
                        val lineItemex = s.freshBooksTaxPercent
                        val totalPrice = s.totalPrice!!.toDouble()
                        val value1 = lineItemex?.toDouble()?.times(totalPrice)?.div(100.0f)
                        s.taxAmount = value1.toString()
                        s.isTaxInclusive = false
                        isfalse += s.totalPrice?.toDouble() ?: 0.0
                        istrue += s.taxAmount?.toDouble() ?: 0.0
                    }
                    sub_total_et.setText(df.format(isfalse))
                    tax_amount_et.setText(df.format(istrue))
                    total_amount_et.setText(df.format(sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()))
                    checkTaxValidation()
                }
            } else {
                if (TextUtils.isEmpty(sub_total_et.text.toString().trim())) {
                    sub_total_et.requestFocus()
                    sub_total_et.isCursorVisible = true
                } else {
                    checkTaxValidation()
                }
            }
        }


    }

    private fun receiptDataPushToXero(expenseLineId: String, setAs: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val sharedPrefCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                // Only "Push as bill" builds a request. Any other value leaves the method without
                // a request or a dialog.
                if(setAs == "Push as bill") {
                    val listRequest: MutableList<CreateXeroBillRequest> = ArrayList()

                    listRequest.clear()

                    val createXeroBillRequest = CreateXeroBillRequest()

                    // expenseLineId is the id from createManualBill. A non-numeric value gives
                    // docId null.
                    createXeroBillRequest.docId = expenseLineId.toIntOrNull()
                    createXeroBillRequest.imageUrl = receiptModel?.url
                    createXeroBillRequest.vendorName = vendor_name_et.text?.toString()?.trim()
                    createXeroBillRequest.vendorAddress = customer_address.text.toString()
                    createXeroBillRequest.companyId = sharedPrefCompanyId
                    createXeroBillRequest.phoneNumber = phone_et.text?.toString()?.trim()

                    // The client comes from the "clientId" preference. Null and "0" send null,
                    // while any other value, "-1" included, is passed through.
                    val sharedPrefClientId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                    if (sharedPrefClientId != null && sharedPrefClientId!="0") {
                        createXeroBillRequest.clientId = sharedPrefClientId
                    } else {
                        createXeroBillRequest.clientId = null
                    }

                    val pushBillXero = CreateXeroBillRequest.PushBillXero()

                    pushBillXero.date = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                    pushBillXero.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")
                    // Status "AUTHORISED" and type "ACCPAY" are always sent, so every push creates
                    // the same kind of document.
                    pushBillXero.status = "AUTHORISED"
                    // The currency record is taken at the spinner position, which
                    // createsalesinvoice has required to be non-negative.
                    val selectedCurrency = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)
                    pushBillXero.currencyCode = selectedCurrency?.code
                    pushBillXero.type = "ACCPAY"
                    pushBillXero.invoiceNumber = invoice_name_et.text.toString()
                    val isSettingsTaxInclusive =
                        AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")
                    // The line amount type follows the stored switch state, not each item's own
                    // flag.
                    pushBillXero.lineAmountTypes = if (isSettingsTaxInclusive == true) {
                        "Inclusive"
                    }else {
                        "Exclusive"
                    }

                    val tempLineItemArrayList: MutableList<Line> = ArrayList()
                    tempLineItemArrayList.clear()
                    for (j in lineitemarryalist.indices) {
                        val trackingsCategoryArraylist: MutableList<Tracking> = ArrayList()
                        trackingsCategoryArraylist.clear()
                        val line = Line()
                        // Unit price is derived from the line total and the quantity
                        val qty = lineitemarryalist[j].qty
                        val totalPrice = lineitemarryalist[j].totalPrice
                        // Worked example: total "12.00" and qty "3" give 4.0, sent as "4.0". With
                        // a null qty or total, unitAmount is the text "null".
                        val per_item_price = if (qty != null && totalPrice != null) {
                            totalPrice.toDouble()/qty.toFloat()
                        } else {
                            null
                        }
                        line.unitAmount = per_item_price.toString()
                        line.quantity = lineitemarryalist[j].qty
                        // A category id that is null or empty is sent as account code "-1".
                        var itemAccountCode = lineitemarryalist[j].freshBooksCategoryId
                        if (itemAccountCode.isNullOrEmpty()) {
                            line.accountCode = "-1"
                        }else {
                            line.accountCode = itemAccountCode
                        }
                        line.description = lineitemarryalist[j].itemName?.trim()
                        line.taxAmount = lineitemarryalist[j].taxAmount
                        line.taxRate = (lineitemarryalist[j].freshBooksTaxPercent)?.toDouble()
                        line.taxType = lineitemarryalist[j].taxGroupId
                        line.taxName = lineitemarryalist[j].taxGroupName

                        val trackingCategory = lineitemarryalist[j].trackingCategory ?: TrackingCategory()
                        val mLineTrackingOptionId1 = trackingCategory.optionId1
                        val mLineTrackingOptionId2 = trackingCategory.optionId2
                        val mLineTrackingOptionName1 = trackingCategory.optionName1
                        val mLineTrackingCategoryId1 = trackingCategory.trackingCategoryId1
                        val mLineTrackingCategoryId2 = trackingCategory.trackingCategoryId2

                        // Tracking slot 1 is inserted at the front and slot 2 appended, so slot 1
                        // comes first when both exist. A slot is sent only when its option id is
                        // set.
                        if (mLineTrackingOptionId1 != null) {
                            val tracking = Tracking()
                            tracking.option = mLineTrackingOptionName1
                            tracking.name = trackingCategory.trackingCategoryName1
                            tracking.trackingOptionID = mLineTrackingOptionId1
                            tracking.trackingCategoryID = mLineTrackingCategoryId1
                            trackingsCategoryArraylist.add(0, tracking)
                        }

                        if (mLineTrackingOptionId2 != null) {
                            val tracking = Tracking()
                            tracking.option = trackingCategory.optionName2
                            tracking.name = trackingCategory.trackingCategoryName2
                            tracking.trackingOptionID = mLineTrackingOptionId2
                            tracking.trackingCategoryID = mLineTrackingCategoryId2
                            trackingsCategoryArraylist.add(tracking)
                        }

                        line.trackingCategory = trackingsCategoryArraylist
                        tempLineItemArrayList.add(line)
                    }

                    pushBillXero.line = tempLineItemArrayList

                    createXeroBillRequest.pushBillXero = pushBillXero

                    listRequest.add(createXeroBillRequest)

                    // This endpoint takes no company id argument; companyId is carried inside the
                    // request.
                    val call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>> = ApiConnection.createXeroBatchMultiBills(listRequest)
                    DialogUtil.showProgress(requireActivity())
                    call.enqueue(object :
                        Callback<FreshBooksGenricResponse<List<CreateXeroBillRes>>> {
                        override fun onFailure(call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>, t: Throwable) {
                            DialogUtil.hideProgress(requireActivity())
                            println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }

                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>,
                            response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes>>>
                        ) {

                            // A 500 shows an error dialog, then the code goes on to hide the
                            // progress and skips the 200 branch.
                            if(response.code() == 500) {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }

                            println("MMC Receipt createXeroBatchMultiExpenses success ${Gson().toJson(response.body())}"+"/n"+response.body())

                            DialogUtil.hideProgress(requireActivity())
                            if (response.code() == 200) {
                                var createXeroBatchMultiExpenseRes = response.body()
                                // Success opens the uploads screen on the pushed tab, and
                                // "markAsBillable" is left as it is.
                                if(createXeroBatchMultiExpenseRes?.success == true) {
                                    ProjectUtils.showToast(requireContext(),createXeroBatchMultiExpenseRes.message)
                                    if(createXeroBatchMultiExpenseRes?.success == true) {
                                        findNavController().navigate(
                                            R.id.nav_view_upload,
                                            bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                        )
                                    }
                                }else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        createXeroBatchMultiExpenseRes?.message
                                    )
                                }
                            }
                        }
                    })
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    private fun receiptDataPushToFreshBooks(docId: String, pushType: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcFreshBooksTokenId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                val billArray: ArrayList<CreateBillRequest> = arrayListOf()
                billArray.clear()
                // Only docId, vendor, image url, bill number, currency code and issue date are
                // sent. Line items, amounts and tax are not part of this request.
                val bill =
                    CreateBillRequest(
                        docId = docId.toIntOrNull(),
                        vendor = vendor_name_et.text?.toString()?.trim(),
                        url = receiptModel?.url,
                        bill = CreateBillRequest.Bill(
                            billNumber = invoice_name_et.text?.toString()?.trim(),
                            currencyCode = currencyAL?.get(selectedCurrencyPosition),
                            issueDate = ProjectUtils.changeStringDateFormatForFreshBooks(
                                create_date_tv.text?.toString()?.trim(),
                                SimpleDateFormat("dd.MM.yyyy"),
                                "yyyy-MM-dd"
                            )
                        )
                    )
                billArray.add(bill)

                val call: Call<FreshBooksGenricResponse<BaseResponse>> =
                    ApiConnection.createFreshBooksBatchMultiBill(mmcFreshBooksTokenId, billArray)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("Contoso Scan receiptDataPushToFreshBooks success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val body = response.body()
                            // Success needs statuscode 200 in the body as well as HTTP 200. It
                            // clears "markAsBillable" and opens the pushed tab.
                            if (body?.success == true && body.statuscode == 200) {
                                ProjectUtils.showToast(requireContext(), body.message)
                                if (body.success == true) {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "markAsBillable",
                                        false
                                    )

                                    findNavController().navigate(
                                        R.id.nav_view_upload, bundleOf(
                                            "goToTab" to getString(R.string.tab_title_pushed)
                                        )
                                    )
                                }
                            } else if (body?.statuscode == 403) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    object : DialogUtil.OnAlertOptionSelection {
                                        override fun onPositiveButtonSelected() {}
                                        override fun onNegativeButtonSelected() {
                                        }
                                    })
                            } else {
                                if (body?.statuscode == 406) {
                                    DialogUtil.showTwoButtonDialog(
                                        requireContext(),
                                        "",
                                        body.message,
                                        requireContext().getString(R.string.connect_with_freshbooks),
                                        requireContext().getString(R.string.cancel),
                                        object : DialogUtil.OnAlertOptionSelection {
                                            override fun onPositiveButtonSelected() {}
                                            override fun onNegativeButtonSelected() {
                                            }
                                        })
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        body?.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("Contoso Scan receiptDataPushToFreshBooks error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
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

    private fun getMMCFreshBooksCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcFreshBooksTokenId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>> =
                    ApiConnection.getFreshBooksCategories(mmcFreshBooksTokenId)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<FreshBooksCategoriesResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        response: Response<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>
                    ) {
                        println("Contoso Scan getMMCFreshBooksCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val body = response.body()
                            // Both lists are cleared before the success check, so any error
                            // response leaves the FreshBooks picker empty.
                            freshBooksCategoryAL?.clear()
                            freshBooksCategoriesResponseAL?.clear()
                            if (body?.success == true && body.statuscode == 200) {
                                val data = body.data
                                // A "Select category" name paired with an "Uncategorized" record
                                // goes first, keeping the two lists aligned with the picker rows.
                                if (data?.categories != null && data.categories!!.size > 0) {
                                    freshBooksCategoryAL?.add(0, "Select category")
                                    freshBooksCategoriesResponseAL?.add(
                                        0,
                                        FreshBooksCategoriesResponse.Category(
                                            "Uncategorized",
                                            0,
                                            "",
                                            null,
                                            null,
                                            false,
                                            0,
                                            "",
                                            0
                                        )
                                    )
                                    data.categories!!.forEach {
                                        freshBooksCategoryAL?.add(it.category.toString())
                                        freshBooksCategoriesResponseAL?.add(it)
                                    }
                                    freshBooksCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        getString(R.string.no_freshbooks_category)
                                    )
                                }

                                // Success loads the customers and returns, so the call at the end
                                // of onResponse does not run a second time. Error bodies and other
                                // HTTP codes reach that later call instead, and a transport
                                // failure starts it from onFailure.
                                getMMCFreshBooksCustomers()
                                return
                            } else if (body?.statuscode == 403) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    object : DialogUtil.OnAlertOptionSelection {
                                        override fun onPositiveButtonSelected() {}
                                        override fun onNegativeButtonSelected() {
                                        }
                                    })
                            } else {
                                // 406 shows the server's own message with the connect prompt.
                                // Other failures show only the message.
                                if (body?.statuscode == 406) {
                                    DialogUtil.showTwoButtonDialog(
                                        requireContext(),
                                        "",
                                        body.message,
                                        requireContext().getString(R.string.connect_with_freshbooks),
                                        requireContext().getString(R.string.cancel),
                                        object : DialogUtil.OnAlertOptionSelection {
                                            override fun onPositiveButtonSelected() {}
                                            override fun onNegativeButtonSelected() {
                                            }
                                        })
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        body?.message
                                    )
                                }
                            }
                        }
                        getMMCFreshBooksCustomers()
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        getMMCFreshBooksCustomers()
                        println("Contoso Scan getMMCFreshBooksCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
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

    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcCompanyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call = ApiConnection.getZarMoneyCategories(mmcCompanyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())

                        if (response.code() == 200) {
                            val genericResponse = response.body()
                            // Both lists are cleared first. ZarMoney has no customer load after
                            // its categories.
                            zarMoneyCategoryAL?.clear()
                            zarMoneyCategoriesResponseAL?.clear()
                            if (genericResponse?.success == true &&
                                genericResponse.statuscode == 200
                            ) {
                                // Sorted by name before the filter below, so the order survives
                                // the filtering.
                                val responseList = genericResponse.data
                                    ?.sortedWith(compareBy<ZarMoneyCategoriesResponse> { it.name })

                                if (!responseList.isNullOrEmpty()) {
                                    // leave out accounts payable and accounts receivable categories
                                    responseList.filter {
                                        it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable"
                                    }.also {
                                        zarMoneyCategoryAL?.add(0, "Select category")
                                        zarMoneyCategoriesResponseAL?.add(
                                            0,
                                            ZarMoneyCategoriesResponse(
                                                "", "", false, null, null, 0, "Uncategorized"
                                            )
                                        )
                                        for (i in 0 until it.size) {
                                            zarMoneyCategoryAL?.add(it[i].name.toString())
                                            zarMoneyCategoriesResponseAL?.add(it[i])
                                        }
                                    }.also {
                                        zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                                    }
                                } else {
                                    // handle null or empty list
                                    ProjectUtils.showToast(requireContext(), genericResponse.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>, t: Throwable) {
                        // Handle failure case here
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCZarMoneyCategories error ${t.message}")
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

    private fun getMMCDefaultCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcCompanyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call = ApiConnection.getMMCDefaultCategory(mmcCompanyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>
                    ) {
                        println("MMC Receipt getMMCDefault categories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())

                        if (response.code() == 200) {
                            val genericResponse = response.body()
                            // Both lists are cleared first. Categories are sorted by
                            // freshBooksCategory.
                            defaultMMCCategoryAL?.clear()
                            defaultMMCCategoriesResponseAL?.clear()
                            if (genericResponse?.success == true && genericResponse?.statuscode == 200) {
                                val responseList = genericResponse.data
                                    ?.sortedWith(compareBy<DefaultMMCCategoryResponse> { it.freshBooksCategory })

                                if (!responseList.isNullOrEmpty()) {
                                    responseList.also {
                                        // "Select category" is paired with an "Uncategorized"
                                        // record at index 0. Success with an empty list adds
                                        // nothing and shows no message.
                                        defaultMMCCategoryAL?.add(0, "Select category")
                                        defaultMMCCategoriesResponseAL?.add(
                                            0,
                                            DefaultMMCCategoryResponse(" ", "Uncategorized")
                                        )
                                        for (i in 0 until it.size) {
                                            defaultMMCCategoryAL?.add(it[i].freshBooksCategory.toString())
                                            defaultMMCCategoriesResponseAL?.add(it[i])
                                        }
                                    }.also {
                                        defaultMMCCatlineItemAdapter.notifyDataSetChanged()
                                    }
                                }
                            } else {
                                // handle an unsuccessful response
                                ProjectUtils.showToast(requireContext(), genericResponse?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>, t: Throwable) {
                        // Handle failure case here
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCDefault categories error ${t.message}")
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
     * Builds one line per item in the same "Name: … | Qty: … | Tax Amount: … | Total Price: …"
     * form as the QBO line descriptions, each ending in a newline. For example, Pen, 2, 0.20, 2.20
     * gives "Name: Pen | Qty: 2 | Tax Amount: 0.20 | Total Price: 2.20\n". An empty list gives "".
     */
    private fun createNotesForPushAsExpense(): String {
        var notes = ""
        if (!lineitemarryalist.isNullOrEmpty()) {
            for (i in lineitemarryalist!!) {
                notes = "${notes}Name: ${i.itemName?.trim()} | Qty: ${i.qty?.trim()} | Tax Amount: ${i.taxAmount?.trim()} | Total Price: ${i.totalPrice?.trim()}\n"
            }
        }
        return notes
    }

    // Loads the FreshBooks customers, then picks the receipt's customer and shows it
    private fun getMMCFreshBooksCustomers() {

        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val userID = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                var call: Call<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>> =
                    ApiConnection.getFreshBooksCustomers(userID)

                // The progress dialog is shown only when the receipt is explicitly not billable,
                // though hideProgress still runs on every response.
                if (receiptModel != null && receiptModel!!.markAsBillable == false) {
                    DialogUtil.showProgress(requireActivity())
                }


                // queing the async job here
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>>
                    ) {
                        val logMsgResponse =
                            "MMC Receipt getMMCFreshBooksCustomers success ${Gson().toJson(response.body())}/n${response.body()}"
                        println(logMsgResponse)
                        DialogUtil.hideProgress(requireActivity())

                        // checking the response code from the server
                        if (response.code() == 200) {

                            val customersResponse = response.body()
                            // Both lists are cleared before the success check, so error responses
                            // leave the customer picker empty.
                            freshBooksCustomerAL?.clear()
                            freshBooksCustomersResponseAL?.clear()
                            if (customersResponse?.success == true && customersResponse.statuscode == 200) {

                                // Sorted by organization, the name the picker shows.
                                var customerList: List<FreshBooksCustomersResponse>? =
                                    customersResponse.data?.sortedWith(
                                        compareBy { it.organization }
                                    )

                                var freshbooknami = "freshbooknami$customerList"
                                println(freshbooknami)
                                if (customerList != null && customerList.size > 0) {
                                    // fill the lists with the customer names and the customers

                                    for (customer in customerList) {
                                        freshBooksCustomerAL?.add(customer.organization.toString())
                                        freshBooksCustomersResponseAL?.add(customer)

                                    }
                                    // Preselection uses the receipt model's clientId, not the
                                    // "clientId" preference. It is cast to Int, because FreshBooks
                                    // ids are numbers.
                                    if (receiptModel != null && receiptModel?.markAsBillable == true && receiptModel?.clientId != null) {
                                        Log.v(
                                            "clientId ***",
                                            "" + receiptModel?.clientId
                                        )
                                        // check whether the list of customers contains
                                        // the customer selected for the receipt
                                        val obj = FreshBooksCustomersResponse()
                                        obj.id = receiptModel?.clientId as Int

                                        // Lookup through equality on a record holding only the id.
                                        // Whether it matches depends on how
                                        // FreshBooksCustomersResponse defines equality.
                                        if (freshBooksCustomersResponseAL!!.contains(obj)) {
                                            selectedCustomerPosition =
                                                freshBooksCustomersResponseAL!!.indexOf(
                                                    obj
                                                )
                                            selectedCustomerPositionOld =
                                                selectedCustomerPosition

                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                freshBooksCustomersResponseAL?.find { it.id == receiptModel?.clientId }?.organization

                                            Log.e(
                                                "selectedCustPosition",
                                                "$selectedCustomerPosition / ${
                                                    freshBooksCustomersResponseAL?.get(
                                                        selectedCustomerPosition
                                                    )?.organization
                                                }"
                                            )
                                        } else {
                                            // Client not found in the list: position 0 is chosen
                                            // and its organization shown.
                                            selectedCustomerPosition = 0
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                freshBooksCustomersResponseAL?.get(
                                                    selectedCustomerPosition
                                                )?.organization
                                        }

                                    } else {
                                        // Receipt not billable, or no client: the customer line
                                        // shows the invoice-later text.
                                        rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                            getString(R.string.customer_invoice_later)
                                    }
                                }
                            } else if (customersResponse?.statuscode == 403) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(), "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel), object :
                                        DialogUtil.OnAlertOptionSelection {
                                        // The popup dismisses itself before this runs; then the
                                        // authorization screen starts.
                                        override fun onPositiveButtonSelected() {
                                                Intent(
                                                    requireContext(),
                                                    FreshBooksAuthorizationWebActivity::class.java
                                                ).apply {
                                                    startActivity(this)
                                                }
                                        }

                                        override fun onNegativeButtonSelected() {
                                        }
                                    })
                            } else if (customersResponse?.statuscode == 406) {
                                // 406 shows the same connect prompt as 403, but with the server's
                                // own message, and its Yes opens the same authorization screen.
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(), "",
                                    customersResponse.message,
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel), object :
                                        DialogUtil.OnAlertOptionSelection {
                                        override fun onPositiveButtonSelected() {
                                                Intent(
                                                    requireContext(),
                                                    FreshBooksAuthorizationWebActivity::class.java
                                                ).apply {
                                                    startActivity(this)
                                                }
                                        }

                                        override fun onNegativeButtonSelected() {
                                        }
                                    })
                            }
                            else{
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), "",
                                    customersResponse?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        val logMsgResponse = "MMC Receipt getMMCFreshBooksCustomers error ${t.message}"
                        println(logMsgResponse)
                        // On failure the billable label is forced to No, and the preference is
                        // left unchanged.
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text = getString(R.string.no)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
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
                getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message)
            )
        }
    }

    private fun getMMCXeroVendorCustomers(isSupplier: Boolean) {
        if(NetworkUtil.isOnline(requireContext())){
            try {
                // isSupplier picks which pair of lists is filled. true fills vendorAL and
                // xeroVendorResponseAL. false fills the customer lists used by the billable
                // dialog.
                val mmcAuthTokenModal = ApiConnection.getXeroVendors(AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId"),isSupplier)
                // Progress is shown only for the customer load of a receipt explicitly marked not
                // billable, and hideProgress still runs on every response.
                if (receiptModel?.markAsBillable == false&&!isSupplier) {
                    DialogUtil.showProgress(requireActivity())
                }
                mmcAuthTokenModal.enqueue(object : Callback<FreshBooksGenricResponse<List<XeroCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCustomersResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCustomers success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val data = response.body()

                            // Only the pair being loaded is cleared, so a supplier load never
                            // empties the customer lists.
                            if(isSupplier){
                                vendorAL!!.clear()
                                xeroVendorResponseAL?.clear()
                            }else{
                                xeroCustomerAL?.clear()
                                xeroCustomersResponseAL?.clear()
                            }
                            if (data?.success == true && data.statuscode != null && data.statuscode == 200) {
                                // Contacts are sorted by name for both kinds.
                                val contacts = data.data?.sortedWith(compareBy<XeroCustomersResponse> { it.name })

                                if (contacts != null && contacts.isNotEmpty()) {
                                    for (contact in contacts) {
                                        if(isSupplier){
                                            vendorAL?.add(contact.name.toString())
                                            xeroVendorResponseAL?.add(contact)
                                        }else{
                                            xeroCustomerAL?.add(contact.name.toString())
                                            xeroCustomersResponseAL?.add(contact)
                                        }
                                    }
                                    if(isSupplier){
                                        receiptModel?.vendorName
                                    }else{
                                        // Customer preselection uses the receipt model's clientId
                                        // compared as contactID text, not the "clientId"
                                        // preference.
                                        if (receiptModel?.markAsBillable == true && receiptModel?.clientId != null) {
                                            Log.v("clientId ***","${receiptModel?.clientId}")
                                            var xeroCustomersResponse =  XeroCustomersResponse()
                                            xeroCustomersResponse.contactID = receiptModel?.clientId.toString()
                                            // Whether contains finds the client depends on how
                                            // XeroCustomersResponse defines equality for a record
                                            // holding only contactID.
                                            if (xeroCustomersResponseAL!!.contains(xeroCustomersResponse)) {
                                                selectedCustomerPosition = xeroCustomersResponseAL!!.indexOf(xeroCustomersResponse)
                                                selectedCustomerPositionOld = selectedCustomerPosition

                                                rootView.findViewById<TextView>(R.id.customer_name_tv).setText(xeroCustomersResponseAL?.find { it.contactID == receiptModel?.clientId.toString() }?.name)
                                                Log.e("selectedCustPosition","${selectedCustomerPosition} / ${xeroCustomersResponseAL?.get(selectedCustomerPosition)?.name}")
                                            }
                                            else
                                            {
                                                // Client not in the list: position 0 is chosen and
                                                // its name shown.
                                                selectedCustomerPosition = 0
                                                rootView.findViewById<TextView>(R.id.customer_name_tv).text = xeroCustomersResponseAL?.get(selectedCustomerPosition)?.name
                                            }
                                        }else{
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).setText(getString(R.string.customer_invoice_later))
                                        }
                                    }
                                }
                            } else {
                                // A non-success body shows the server message, and the cleared
                                // pair stays empty.
                                DialogUtil.showOkButtonDialog(requireContext(),"",data?.message)
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCustomers error ${t.message}")
                        // The billable label is forced to No on a failure of either load, supplier
                        // or customer.
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).setText(getString(R.string.no))
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }else{
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title),getString(R.string.msg_net_not_found_message))
        }

    }

    private fun getReckonClassificationCategories() {
        // Offline, it returns silently with no dialog, unlike the other loaders.
        if(NetworkUtil.isOnline(requireContext())) {
            try {
                val mmcReckonClassificationTokenModal =
                    ApiConnection.getReckonClassificationCategories(AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"))
                // No progress dialog and no failure dialog are shown; a transport failure is only
                // printed.
                mmcReckonClassificationTokenModal.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>
                    ) {
                        println("MMC Receipt getMMCReckon classification api success ${Gson().toJson(response.body())}/n${response.body()}")

                        if (response.code() == 200) {

                            // Both lists are cleared before the success checks, so any error
                            // response leaves only empty lists.
                            receiptReckonClassificationAL?.clear()
                            receiptReckonClassificationResponseAL?.clear()
                            val data = response.body()
                            if (data?.success == true) {
                                if (data.statuscode != null && data.statuscode == 200) {
                                    val contacts = data.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })

                                    if (contacts != null && contacts.isNotEmpty()) {
                                        val contacts2 = data.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })
                                        if (contacts2 != null && contacts2.isNotEmpty()) {

                                            // First entry is the "nothing selected" placeholder
                                            receiptReckonClassificationAL?.add(0, "Select classification")
                                            // An empty record at index 0 keeps the records aligned
                                            // with the spinner rows.
                                            receiptReckonClassificationResponseAL?.add(0, ReckonClassificationResponse("", "", "", "", ""))

                                            for (contact in contacts2) {
                                                receiptReckonClassificationAL?.add(contact.name.toString())
                                                receiptReckonClassificationResponseAL?.add(contact)
                                            }
                                            // Notifies the adapter that getTrackingClassification
                                            // attached to classification_sp.
                                            reckonClassificationAdapter.notifyDataSetChanged()

                                            // Preselection reads the first line item's tracking
                                            // category from the receipt model. A null model or
                                            // null lineItems gives an empty category, which
                                            // matches no row.
                                            val reckonClassification =
                                                receiptModel?.lineItems?.get(0)?.trackingCategory ?: TrackingCategory()

                                            if(receiptReckonClassificationResponseAL!=null) {
                                                for (i in 0 until receiptReckonClassificationResponseAL!!.size) {
                                                    Log.e(
                                                        "NUMBER",
                                                        receiptReckonClassificationResponseAL!!.get(i).toString()
                                                    )
                                                    // Rows are compared by name against the slot-1 name,
                                                    // and the last match wins. The spinner's listener
                                                    // then copies the chosen classification into the
                                                    // line items.
                                                    if (receiptReckonClassificationResponseAL!!.get(i).name.equals(reckonClassification.trackingCategoryName1)) {
                                                        classification_sp?.setSelection(i, false)
                                                        println("firstsetp")
                                                    }
                                                }
                                            }
                                        } else {
                                            ProjectUtils.showToast(requireContext(), data.message)
                                        }

                                    }
                                }
                            }
                        }
                    }


                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCreckon Tax group api error ${t.message}")

                    }


                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * get Categories from MMCQB desktop
     */
    private fun getMMCQboDesktopCategories() {

        if (NetworkUtil.isOnline(requireContext())) {

            try {
                val userCompanyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val apiQboCategories: Call<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>> =
                    ApiConnection.getMMCGETQuickbookDesktopCategory(
                        userCompanyId
                    )

                DialogUtil.showProgress(requireActivity())
                apiQboCategories.enqueue(object : Callback<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>>
                    ) {

                        println("MMC Receipt getMMCQBOCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (requireActivity() != null) {
                            DialogUtil.hideProgress(requireActivity())
                        }
                        if (response.code() == 200) {
                            val apiQBODesktopCategories: FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>? =
                                response.body()
                            // Both lists are cleared first. Categories are sorted by name, with
                            // "Select category" paired with an "Uncategorized" record at index 0.
                            qboCategoryDesktopAL?.clear()
                            qboCategoriesDesktopResponseAL?.clear()
                            if (apiQBODesktopCategories != null && apiQBODesktopCategories.success == true) {
                                val statuscode: Int? = apiQBODesktopCategories.statuscode
                                if (statuscode == 200) {
                                    val qboCategories: List<QBODesktopCategoriesResponse>? =
                                        apiQBODesktopCategories.data?.sortedWith(
                                            compareBy { it.name }
                                        )
                                    if (qboCategories != null && qboCategories.size > 0) {
                                        qboCategoryDesktopAL?.add(0, "Select category")
                                        qboCategoriesDesktopResponseAL?.add(
                                            0, QBODesktopCategoriesResponse("Uncategorized", "")
                                        )
                                        for (qboCategoriesObj in qboCategories) {
                                            qboCategoryDesktopAL?.add(qboCategoriesObj.name.toString())
                                            qboCategoriesDesktopResponseAL?.add(qboCategoriesObj)

                                        }
                                        qboDesktopCatlineItemAdapter.notifyDataSetChanged()
                                    } else {
                                        // Success with an empty list shows the server message as a
                                        // toast.
                                        ProjectUtils.showToast(requireContext(), apiQBODesktopCategories.message)
                                    }
                                }
                            }
                        }


                        // Desktop customers load after any HTTP response, and also from onFailure.
                        getMMCQBODesktopCustomers()
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        getMMCQBODesktopCustomers()
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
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
     * get Customers from MMCQB desktop
     */
    private fun getMMCQBODesktopCustomers() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val apiQBOCustomers: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>> =
                    ApiConnection.getQuickBooksDesktopCustomer(userCompanyId)

                // The progress dialog is shown only when the receipt is explicitly not billable.
                if (receiptModel?.markAsBillable == false) {
                    DialogUtil.showProgress(requireActivity())
                }
                apiQBOCustomers.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCustomersResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCustomers success " + Gson().toJson(response.body()) + "/n" + response.body())
                        // Hides the progress only while the fragment is attached, because
                        // requireActivity throws otherwise.
                        if (isAdded && requireActivity() != null) {
                            DialogUtil.hideProgress(requireActivity())
                        }
                        if (response.code() == 200) {
                            val apiQBODesktopCustomer: FreshBooksGenricResponse<List<QBOCustomersResponse>>? = response.body()

                            // Both lists are cleared before the checks, so error responses leave
                            // the customer picker empty.
                            qboDesktopCustomerAL?.clear()
                            qboDesktopCustomersResponseAL?.clear()
                            if (apiQBODesktopCustomer != null && apiQBODesktopCustomer.success == true) {
                                if (apiQBODesktopCustomer.statuscode == 200) {

                                    val qboCustomers: List<QBOCustomersResponse>? =
                                        apiQBODesktopCustomer.data?.sortedWith(
                                            compareBy { it.fullyQualifiedName }
                                        )

                                    if (qboCustomers != null && qboCustomers.size > 0) {
                                        for (qboCustomerObj in qboCustomers) {
                                            qboDesktopCustomerAL?.add(qboCustomerObj.fullyQualifiedName.toString())
                                            qboDesktopCustomersResponseAL?.add(qboCustomerObj)

                                        }

                                        // Preselection uses the "clientId" preference and runs
                                        // only while "markAsBillable" is true.
                                        val clientId = AppSharedPref.getStringPreferences(requireContext(), "clientId")
                                        val markAsBillable = AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")
                                        if (markAsBillable && clientId != null) {
                                            Log.v("clientId ***", "" + clientId)
                                            val clientUID = QBOCustomersResponse()
                                            clientUID.id = clientId
                                            // Whether contains finds the stored client depends on
                                            // how QBOCustomersResponse defines equality for a
                                            // record holding only the id.
                                            if (qboDesktopCustomersResponseAL!!.contains(clientUID)) {

                                                selectedCustomerPosition =
                                                    qboDesktopCustomersResponseAL!!.indexOf(clientUID)
                                                selectedCustomerPositionOld = selectedCustomerPosition
                                                rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                    qboDesktopCustomersResponseAL?.find {
                                                        it.id == clientId
                                                    }?.fullyQualifiedName

                                                Log.e(
                                                    "selectedCustPosition",
                                                    "" + selectedCustomerPosition + " / " + qboDesktopCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                                )

                                            } else {
                                                // Client not in the list: position 0 is chosen and
                                                // its name shown, while the preference keeps the old
                                                // id.
                                                selectedCustomerPosition = 0
                                                rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                    qboDesktopCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                            }
                                        } else {
                                            rootView.findViewById<TextView>(R.id.customer_name_tv).text =
                                                getString(R.string.customer_invoice_later)
                                        }


                                    }
                                } else {
                                    // A statuscode other than 200 in a successful body shows the
                                    // server message. A body that is not successful shows it too.
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        apiQBODesktopCustomer.message
                                    )
                                }

                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    apiQBODesktopCustomer?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCQBOCustomers error " + t.message)
                        // On failure the billable label is forced to No; the preference itself is
                        // not changed.
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text = getString(R.string.no)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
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
