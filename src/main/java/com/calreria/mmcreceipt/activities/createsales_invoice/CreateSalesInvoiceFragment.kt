/*
 * Builds a sales invoice on screen and sends it to the server, then on to the connected accounting
 * integration. On creation the views are bound and currencies are fetched; the currency callback
 * starts the category load for the integration, which for "QuickBook" goes on to customers and tax
 * groups and for "Reckon" to classifications. Line items live in lineitemarryalist: the add, edit
 * and delete paths change that list, notify the integration's adapter and recompute the subtotal,
 * tax and total fields. Save posts a manual invoice and opens the ready tab. Push checks more
 * fields, posts the same manual invoice, then passes the response data to the integration's own
 * push request.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.calreria.mmcreceipt.adpter.LineItemAEDListener
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest
import com.calreria.mmcreceipt.model.CreateReceiptModel
import com.calreria.mmcreceipt.model.CreateReceiptModel.ReceiptItemDetail
import com.calreria.mmcreceipt.model.CreateReckonSalesinvoiceRequest
import com.calreria.mmcreceipt.model.CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.FreshBooksInvoiceRequest
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ManualInvoiceResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Screen for building a sales invoice from a receipt's line items. The integration stored under
 * "prefKeyIntegrationWith" picks the category lists, the push label and which optional controls
 * are shown.
 * Serves as the click listener for its own views; date_imv, save_tv, line_item_add_iv, push_tv and
 * create_date_tv all pass this in onCreateView.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private var param1: String? = null
    private lateinit var rootView: View
    private lateinit var date_imv: ImageView
    /**
     * Mirrors the tax-inclusive switch and the "isTaxInclusive" preference. The total calculations
     * and the tax-group recalculation branch on it, as do the "QuickBook", "Reckon" and "Xero"
     * push requests, to treat line prices as including or excluding tax.
     */
    private var isTaxInclusive  = false
    /**
     * Stays false in this class and is handed to each LineItemAdapter that initview builds.
     */
    private var isExpenseOrBill =false
    private lateinit var sub_total_et: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var tax_inclusive_cb: SwitchCompat
    private lateinit var save_tv: TextView
    private lateinit var vendor_name_et: EditText
    private lateinit var customer_address: EditText
    private lateinit var phone_et: EditText
    private lateinit var invoice_name_et: EditText
    private var currencySP: SearchableSpinner? = null
    private var tax_sp: Spinner? = null
    private lateinit var edit_note1: EditText
    private lateinit var classification_sp: Spinner
    private lateinit var noLineItemTV: TextView
    private lateinit var lineItemRV: RecyclerView
    private lateinit var line_item_add_iv: ImageView
    private lateinit var create_date_tv: TextView
    private lateinit var push_tv: TextView
    private lateinit var currency_symbol_subtotal: TextView
    private lateinit var currency_symbol_tax: TextView
    private lateinit var currency_symbol_total: TextView
    private lateinit var currencyAdapter: ArrayAdapter<String>
    private  lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Source of LineItem ids: addLineItem gives the current value to each new item and then
     * increments it, so items added here get 0, 1, 2 and so on. updateLineItemInUI finds the
     * edited item by this id, so two items must not share one.
     */
    var nextLineItemId = 0
    private lateinit var xeroVendorItemAdapter: ArrayAdapter<String>
    private lateinit var qBoTaxAdapter: ArrayAdapter<String>
    lateinit var reckonClassificationAdapter: ArrayAdapter<String>
    /**
     * Receipt whose url, taxRate, markAsBillable, clientId, lineItems and amounts are read by this
     * screen. Every read goes through a safe call, so while it is null each of those reads yields
     * null.
     */
    private var receiptModel: ReceiptModel? = null
    /**
     * Written by checkTaxValidation as taxPercent percent of the subtotal field; a subtotal of
     * 200.00 gives about 60.0.
     */
    private var validTaxAmountCal = 0.00
    private var isDateChanged = false
    private lateinit var l_selectTax: LinearLayout
    /**
     * One line item adapter per integration. initview creates only the one matching
     * "prefKeyIntegrationWith", and every later access picks the adapter by that same preference,
     * so the other lateinit adapters stay unset and must not be touched.
     */
    private lateinit var defaultMMCCatlineItemAdapter: LineItemAdapter<DefaultMMCCategoryResponse>
    private lateinit var freshBooksCatlineItemAdapter: LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>
    /**
     * Holds the last date picked; showDatePicker opens on it, so the picker starts at the current
     * date until a date is chosen.
     */
    private var mCalendar: Calendar = Calendar.getInstance()
    /**
     * Currency code labels for the spinner, kept at the same indexes as getAllCurrencyResponseAL.
     * Both are cleared and refilled together in the currency callback, so one position picks the
     * same currency in each.
     */
    private var currencyAL = ArrayList<String>()
    private var getAllCurrencyResponseAL = ArrayList<GetAllCurrencyResponse>()
    /**
     * -1 means no currency chosen. Save and push stop with a toast while it is negative; once they
     * pass, the push builders index the currency lists with it.
     */
    private var selectedCurrencyPosition = -1
    private var selectedCurrencyPositionOld = -1
    /**
     * Each integration keeps a label list for the adapter and a response list at the same indexes.
     * For "Reckon", "Xero", "QuickBook", "FreshBooks" and "ZarMoney", index 0 holds the "Select
     * category" label paired with an "Uncategorized" response.
     */
    private var reckonCategoryAL = ArrayList<String>()
    private var reckonCategoriesResponseAL = ArrayList<ReckonCategoriesResponse>()
    private var xeroCategoryAL = ArrayList<String>()
    private var xeroCategoriesResponseAL = ArrayList<XeroCategoriesResponse>()
    private var xeroCustomerAL = ArrayList<String>()
    private var xeroCustomersResponseAL = ArrayList<XeroCustomersResponse>()
    private var vendorAL = ArrayList<String>()
    private var xeroVendorResponseAL = ArrayList<XeroCustomersResponse>()
    /**
     * Passed to each adapter and to each line item dialog; this class keeps it as an empty list.
     */
    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse> = ArrayList()
    private var lineitemResponseAL = ArrayList<LineItem>()
    /**
     * The invoice's line items. The adapters of the named integrations are built on this list, so
     * each change here is followed by the matching notify call, and every save and push request
     * reads its lines from it.
     */
    var lineitemarryalist = ArrayList<LineItem>()
    private var qboCategoryAL = ArrayList<String>()
    private var qboCategoriesResponseAL = ArrayList<QBOCategoriesResponse>()
    private var qboCustomerAL = ArrayList<String>()
    private var qboCustomersResponseAL = ArrayList<QBOCustomersResponse>()
    /**
     * Customer position found in getMMCQBOCustomers from receiptModel's clientId for a billable
     * receipt; it stays -1 otherwise.
     */
    private var selectedCustomerPosition = -1
    private var selectedCustomerPositionOld = -1
    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    /**
     * The property read by checkTaxValidation; the local taxPercent values inside
     * calSubTotalWithLineItemsCopy shadow it.
     */
    private val taxPercent = 30
    private var zarMoneyCategoryAL = ArrayList<String>()
    private var zarMoneyCategoriesResponseAL = ArrayList<ZarMoneyCategoriesResponse>()
    private var freshBooksCategoryAL = ArrayList<String>()
    private var freshBooksCategoriesResponseAL = ArrayList<FreshBooksCategoriesResponse.Category>()
    private var freshBooksBusinessesResponseAL = ArrayList<FreshBooksBusinessMembersResponse>()
    private var selectedBusinessPosition = -1
    private var isAuthorizeWithFreshBooks: Boolean? = false
    private var defaultMMCCategoryAL = ArrayList<String>()
    private var defaultMMCCategoriesResponseAL = ArrayList<DefaultMMCCategoryResponse>()
    /**
     * Tax spinner labels and QBOTaxGroup entries at the same indexes. Index 0 is the "Select Tax"
     * label paired with a group built in getMMCQBOTaxGroupApi, and selectedCatPositiontaxgroup
     * indexes both lists.
     */
    private var qboTaxAL = ArrayList<String>()
    private var QboTaxResponseAL = ArrayList<QBOTaxGroup>()
    /**
     * Tax spinner position, -1 before any selection. Read by updatelintiemtaxamount,
     * updatelintiemtax and the US "QuickBook" branches of save and push.
     */
    private var selectedCatPositiontaxgroup = -1
    private var selectedQboTaxPositionOld = -1
    /**
     * Classification labels and responses at the same indexes, filled by
     * getReckonClassificationCategories with "Select classification" at index 0. The spinner
     * adapter made in getTrackingClassification is built on this label list.
     */
    var receiptReckonClassificationAL: ArrayList<String>? = ArrayList()
    var receiptReckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList()
    /**
     * Classification spinner position: above 0 is a real classification, 0 is the "Select
     * classification" entry and -1 means nothing is selected.
     */
    private var selectedCatPositionclassification = -1
    private var selectedCatPositionclassificationOld = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the optional "param1" argument; a fragment opened without arguments leaves param1
        // null.
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
    // rootView must be set before initview, because initview looks up classification_sp and the
    // classification row through rootView rather than through its parameter.
    rootView = inflater.inflate(R.layout.fragment_create_sales_invoice, container, false)

        // initview runs before the listeners below because it assigns push_tv and create_date_tv
        // and builds the line item adapter that the later network callbacks notify.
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
        currencySP = rootView.findViewById(R.id.currencySP)
        tax_sp = rootView.findViewById(R.id.tax_sp)
        edit_note1 = rootView.findViewById(R.id.edit_note1)
        currency_symbol_subtotal = rootView.findViewById(R.id.currency_symbol_subtotal)
        currency_symbol_tax = rootView.findViewById(R.id.currency_symbol_tax)
        currency_symbol_total = rootView.findViewById(R.id.currency_symbol_total)

        isExpenseOrBill = false
        // Restores the switch from the "isTaxInclusive" preference, which watchTaxInclusive writes
        // on each tap and a successful save resets to false.
        if (true == AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")) {
            isTaxInclusive = true
          tax_inclusive_cb.isChecked = true
        } else {
            isTaxInclusive = false
        tax_inclusive_cb.isChecked = false
        }
        // All five clickable views route their taps to onClick on this fragment.
        date_imv.setOnClickListener(this)
        save_tv.setOnClickListener(this)
        line_item_add_iv = rootView.findViewById(R.id.line_item_add_iv)
        line_item_add_iv.setOnClickListener(this)
        push_tv.setOnClickListener(this)
        create_date_tv.setOnClickListener(this)
        // Starts the load chain. Retrofit delivers its callbacks later on the main thread, after
        // setUpAllSpinner below has created currencyAdapter, which the currency callback notifies.
        // When offline it shows a dialog and no list is loaded.
        getMMCFreshbooksAllCurrecny()
       // Binds the currency spinner, and for "QuickBook" also the tax spinner, to their label
       // lists.
       setUpAllSpinner(rootView)
        // Registers the switch listener that stores the new state and recomputes totals on each
        // tap.
        watchTaxInclusive()

        return rootView
    }

    /**
     * Binds the remaining views, builds the line item adapter for the integration, applies the
     * push label and optional rows, and installs the keyboard-hiding touch listener and the
     * back-press confirmation. onCreateView calls it with rootView.
     */
    private fun initview(root: View) {
        create_date_tv = root.findViewById(R.id.create_date_tv)
        lineItemRV = root.findViewById(R.id.line_item_rv)
        noLineItemTV = root.findViewById(R.id.no_line_item_tv)
        push_tv = root.findViewById(R.id.push_tv)
        l_selectTax = root.findViewById(R.id.linear_selectTax)
        // Looked up through rootView; onCreateView passes rootView as root, so both name the same
        // view.
        classification_sp = rootView.findViewById(R.id.classification_sp)

        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        lineItemRV.layoutManager = linearLayoutManager

        // The line item adapter is built from the categories of the connected integration
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "QuickBook" -> {
                // The "QuickBook" adapter receives lineitemarryalist and both QuickBook category
                // lists. This fragment later fills those lists and calls the adapter's notify
                // methods; delete and update taps come back through the listener to
                // deleteLineItems and updateLineItemInUI.
                qboCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    qboCategoryAL, qboCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = qboCatlineItemAdapter
            }

            "Xero" -> {
                // Same wiring for "Xero", over the Xero category lists.
                xeroCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    xeroCategoryAL, xeroCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = xeroCatlineItemAdapter
            }

            "Reckon" -> {
                // Same wiring for "Reckon", over the Reckon category lists; this branch also sets
                // up the classification spinner.
                reckonCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    reckonCategoryAL, reckonCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = reckonCatlineItemAdapter

                // The classification adapter must exist before the Reckon category callback runs,
                // because that callback starts the classification request whose own callback
                // notifies reckonClassificationAdapter.
                getTrackingClassification(root)

            }
            "ZarMoney" -> {
                // Same wiring for "ZarMoney", over the ZarMoney category lists.
                zarMoneyCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    zarMoneyCategoryAL, zarMoneyCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = zarMoneyCatlineItemAdapter
            }
            "FreshBooks" -> {
                // Same wiring for "FreshBooks", over the FreshBooks category lists.
                freshBooksCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    freshBooksCategoryAL, freshBooksCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = freshBooksCatlineItemAdapter

            }
            else -> {
                // Any other integration value, including none, uses the default category lists.
                // This adapter is given receiptModel?.lineItems as its item list instead of
                // lineitemarryalist, while addLineItem, deleteLineItems and updateLineItemInUI
                // change lineitemarryalist and then notify it.
                defaultMMCCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, receiptModel?.lineItems,
                    defaultMMCCategoryAL, defaultMMCCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = defaultMMCCatlineItemAdapter
            }

        }

        // Second pass over the same preference, to set the push label and show or hide the
        // optional rows.
        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )) {
            "QuickBook" -> {
                // Regions not listed below leave linear_selectTax as the layout defines it.
                root.findViewById<TextView>(R.id.push_tv).text = "Push to QuickBooks"
                // Tax selection is only offered for US QuickBooks Online companies
                when (AppSharedPref.getStringPreferences(requireContext(), "quickBooksOnlineRegion"))
                {
                    "AU" -> {
                        l_selectTax.visibility = View.GONE
                    }

                    "CA" -> {
                        l_selectTax.visibility = View.GONE
                    }

                    "US" -> {
                        l_selectTax.visibility = View.VISIBLE
                    }

                    "GB" -> {
                        l_selectTax.visibility = View.GONE

                    }

                    "FR" -> {
                        l_selectTax.visibility = View.GONE

                    }

                    "IN" -> {
                        l_selectTax.visibility = View.GONE

                    }
                }

            }

            "Xero" -> {
                root.findViewById<TextView>(R.id.push_tv).text = "Push to Xero"

            }

            "FreshBooks" -> {
                root.findViewById<TextView>(R.id.push_tv).text = "Push to Freshbook"

            }

            "Reckon" -> {

                root.findViewById<TextView>(R.id.push_tv).text = "Push to Reckon"
                // The classification row is shown only for "Reckon", the only integration whose
                // classification spinner gets an adapter, through getTrackingClassification.
                rootView.findViewById<LinearLayout>(R.id.sales_selectClassi).visibility =
                    View.VISIBLE
            }

            "ZarMoney" -> {
                // With push hidden, "ZarMoney" invoices can be saved but not pushed from this
                // screen.
                root.findViewById<TextView>(R.id.push_tv).visibility = View.GONE
                root.findViewById<TextView>(R.id.push_tv).text = "Push to Zarmoney"

            }

            "QuickBooksDesktop" -> {
                // For "QuickBooksDesktop" both buttons are hidden, so nothing can be saved or
                // pushed here; openLineItemDialog also falls to its account settings prompt for
                // this value.
                root.findViewById<TextView>(R.id.push_tv).visibility = View.GONE
                root.findViewById<TextView>(R.id.save_tv).visibility = View.GONE
            }

            else -> {
                // Without a known integration the label names none; tapping push then reaches
                // pushReciept's last branch, which offers to open account settings.
                root.findViewById<TextView>(R.id.push_tv).text = "Push to "

            }
        }

        // Any touch on the list closes the soft keyboard; returning false lets the RecyclerView
        // still handle the touch, so scrolling and row taps keep working.
        lineItemRV.setOnTouchListener { view, _ ->
            val inputMethodManager = requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            false
        }

        // Registered with the fragment as lifecycle owner, so the callback is dropped when the
        // fragment is destroyed. Confirming finishes the whole activity rather than popping this
        // fragment; declining keeps the screen open.
        requireActivity().onBackPressedDispatcher.addCallback(this@CreateSalesInvoiceFragment) {
            DialogUtil.showTwoButtonDialog(requireContext(),
                "",
                requireContext().getString(R.string.confirm_to_back_page),
                requireContext().getString(R.string.yes),
                requireContext().getString(R.string.no),
                object : DialogUtil.OnAlertOptionSelection {
                    override fun onPositiveButtonSelected() {
                        requireActivity().finish()
                    }

                    override fun onNegativeButtonSelected() {

                    }

                })
        }
    }

    // Keeps the parent from intercepting touches while the line item list has focus,
    // releasing it again on scroll events
    private fun onLineItemTouch(view: View, event: MotionEvent): Boolean {
        if (lineItemRV.hasFocus()) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_MASK strips the pointer index bits, so the comparison also holds for events
            // from a second pointer.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                view.parent.requestDisallowInterceptTouchEvent(false)
                // Scroll events are consumed here after handing interception back to the parent;
                // every other event returns false and goes on to normal handling.
                return true
            }
        }
        return false
    }

    /**
     * Creates the classification spinner adapter over receiptReckonClassificationAL, which is
     * still empty here; getReckonClassificationCategories fills that list later and notifies this
     * adapter.
     */
    private  fun getTrackingClassification(root: View) {

        reckonClassificationAdapter =
            ArrayAdapter<String>(
                requireContext(),
                R.layout.spinner_item,
                receiptReckonClassificationAL as List<String>
            )

        reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        classification_sp?.adapter = reckonClassificationAdapter
        classification_sp?.isSelected = false

        classification_sp?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(arg0: AdapterView<*>?) {
                // A cleared selection resets both positions to -1.
                selectedCatPositionclassification = -1
                selectedCatPositionclassificationOld = -1

            }

            override fun onItemSelected(
                arg0: AdapterView<*>?, arg1: View?,
                position: Int, id: Long
            ) {
                selectedCatPositionclassification = position

                println("selectedCatPositionclassification" + selectedCatPositionclassification)
                // Index 0 is the "Select classification" entry: choosing it stores null in both
                // classification preferences, while a real entry is copied to every line item.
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
        }
    }

    /**
     * Copies the selected classification's name and id into tracking slot 1 of each line item and
     * stores them in "prefKeyClassificationId" and "prefKeyClassificationName".
     * receiptDataPushToReckon later sends trackingCategoryId1 of the last line item as the invoice
     * classification.
     */
    private fun updatelintiemclassificationCategory() {

        for (tt in lineitemarryalist) {

            // Works on the item's existing tracking category, or on a new TrackingCategory when
            // the item has none.
            var trackingCategory: TrackingCategory =
                tt.trackingCategory ?: TrackingCategory()

            // An entry whose classificationId is null changes nothing for this item.
            if (receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId != null) {

                trackingCategory.trackingCategoryName1 =
                    receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.name
                trackingCategory.trackingCategoryId1 =
                    receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId

                // Both preferences are written inside the loop, so with no line items nothing is
                // stored and the adapter is not refreshed.
                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyClassificationId",
                    trackingCategory.trackingCategoryId1
                )
                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyClassificationName",
                    trackingCategory.trackingCategoryName1
                )

                reckonCatlineItemAdapter.notifyDataSetChanged()
            }

        }

    }

    /**
     * Dispatches taps from the five views registered in onCreateView; the date icon and the date
     * text both open the picker. Push asks for a confirmation naming the integration before
     * pushReciept runs; with no known integration pushReciept is called at once and shows its
     * account settings prompt.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.date_imv -> {
                showDatePicker()
            }

            R.id.line_item_add_iv -> {
                openLineItemDialog()
            }
            R.id.save_tv -> {
                saveRecieptdetails()
            }
            R.id.push_tv -> {
                when (AppSharedPref.getStringPreferences(
                    requireContext(), "prefKeyIntegrationWith")) {

                    "Reckon" -> {

                        showPopupInvoice("Reckon")

                    }
                    "QuickBook" -> {

                        showPopupInvoice("QuickBook")

                    }
                    "Xero" -> {

                        showPopupInvoice("Xero")

                    }
                    "FreshBooks" -> {

                        showPopupInvoice("FreshBooks")

                    }
                    "ZarMoney" -> {

                        showPopupInvoice("ZarMoney")

                    }else -> {

                        pushReciept()

                    }
                    }

            }
            R.id.create_date_tv -> {

                showDatePicker()
            }

        }
    }

    /**
     * Confirmation before pushing. The integration name passed as freshbooks sits between the two
     * string resources, so "Xero" gives the confirm text, " Xero ", then the invoice text; Yes
     * calls pushReciept and No only closes the dialog.
     */
    private fun showPopupInvoice(freshbooks: String) {
        DialogUtil.showTwoButtonDialog(
            requireContext(),
            "",
            requireContext().getString(R.string.confirm_to_push_bill_msg) + " " + freshbooks + " " + requireContext().getString(
                R.string.invoice_msg
            ),
            requireContext().getString(R.string.yes),
            requireContext().getString(R.string.no),
            object : DialogUtil.OnAlertOptionSelection {
                override fun onPositiveButtonSelected() {
                    pushReciept()
                }

                override fun onNegativeButtonSelected() {
                }
            }
        )
    }

    private fun deleteLineItems(lineItem: LineItem) {
        // The position is read before removal, because notifyItemRemoved needs where the item was;
        // if the item is absent, indexOf returns -1 and remove changes nothing.
        val Index = lineitemarryalist.indexOf(lineItem)
        lineitemarryalist.remove(lineItem)

        // Notifies the adapter of the current integration, the same one initview attached to the
        // list.
        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )
        ) {
            "Reckon" -> {
                reckonCatlineItemAdapter.notifyItemRemoved(Index)
            }
            "QuickBook" -> {
                qboCatlineItemAdapter.notifyItemRemoved(Index)
            }
            "Xero" -> {
                xeroCatlineItemAdapter.notifyItemRemoved(Index)
            }
            "FreshBooks" -> {
                freshBooksCatlineItemAdapter.notifyItemRemoved(Index)
            }

            "ZarMoney" -> {
                zarMoneyCatlineItemAdapter.notifyItemRemoved(Index)
            }
            else -> {
                defaultMMCCatlineItemAdapter.notifyItemRemoved(Index)
            }

        }
        // Totals are recomputed from the remaining items. For "Reckon" and "QuickBook", deleting
        // the last item leaves the three amount fields showing their previous values, since
        // calSubTotalWithLineItems changes nothing there for an empty list.
        calSubTotalWithLineItems()
        // Switches to the empty-state text once the list is empty.
        showHideNoLineItem()
    }

    /**
     * Each named integration goes through createsalesinvoice, which checks the form, stores the
     * manual invoice and then calls that integration's push. Any other value offers to navigate to
     * account settings.
     */
    private fun pushReciept() {
        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )) {

            "Reckon" -> {

                createsalesinvoice()

            }

            "QuickBook" -> {
                createsalesinvoice()

            }
            "Xero" -> {
                createsalesinvoice()

            }
            "FreshBooks" -> {
                createsalesinvoice()

            }
            "ZarMoney" -> {
                createsalesinvoice()

            }
            else -> {

                DialogUtil.showTwoButtonDialog(requireContext(),
                    "",
                    requireContext().getString(R.string.accounting_validation_error_message_invoice),
                    "ok",
                    requireContext().getString(R.string.cancel),
                    object : DialogUtil.OnAlertOptionSelection {
                        override fun onPositiveButtonSelected() {
                            findNavController().navigate(R.id.nav_account_setting)
                        }

                        override fun onNegativeButtonSelected() {
                        }
                    }
                )
            }
        }
    }

    /**
     * Builds one CreateQBOSalesInvoiceRequest from the form and line items and posts it as a
     * one-element batch with the company id. documentId is the manual invoice response data;
     * toIntOrNull makes docId null when it is not a number.
     */
    private fun receiptDataPushToQBO(documentId : String) {

        // Offline, a dialog is shown and nothing is built or sent.
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
            return
        }
        try {
            val companyId = AppSharedPref.getIntPreferences(
                requireContext(), "prefKeyUserCompanyId")
            AppSharedPref.getStringPreferences(
                requireContext(), "prefKeyUserEmail")

            val expensesList =
                ArrayList<CreateQBOSalesInvoiceRequest>()
            expensesList.clear()

            val expensess = CreateQBOSalesInvoiceRequest()
            expensess.docId = documentId.toIntOrNull()
            expensess.imageUrl = receiptModel?.url
            expensess.vendorName = vendor_name_et.text?.trim()?.toString()
            expensess.vendorAddress = customer_address.text.toString()
            expensess.subTotal = sub_total_et.text?.trim()?.toString()
            expensess.taxAmount = tax_amount_et.text?.toString()

            val expenses = CreateQBOSalesInvoiceRequest.PushSalesInvoice()
            val currencyRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.CurrencyRef()
            val customerRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.CustomerRef()
            val customerMemo = CreateQBOSalesInvoiceRequest.PushSalesInvoice.CustomerMemo()
            var txnTaxDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail()
            var txnTaxCodeRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TxnTaxCodeRef()

            // The screen shows dates as dd.MM.yyyy while the request takes yyyy-MM-dd; the due
            // date is the same as the transaction date.
            expenses.txnDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.trim()?.toString() ,"dd.MM.yyyy", "yyyy-MM-dd")
            expenses.dueDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.trim()?.toString() ,"dd.MM.yyyy", "yyyy-MM-dd")
            if(isTaxInclusive) {
                expenses.globalTaxCalculation = "TaxInclusive"
            }else {
                expenses.globalTaxCalculation = "TaxExcluded"
            }
            // createsalesinvoice has already stopped when no currency was chosen, so the position
            // indexes a real currency here.
            currencyRef.value = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
            customerMemo.value = edit_note1.text?.trim()?.toString()

            expenses.currencyRef = currencyRef
            expenses.customerRef = customerRef
            expenses.customerMemo = customerMemo
            expenses.docNumber = invoice_name_et.text.toString()
            expenses.taxAmount = tax_amount_et.text?.trim()?.toString()?.toDouble()
            expenses.subtotal = sub_total_et.text?.trim()?.toString()
            // Tax code name carries the tax rate as a percentage of the subtotal
            val taxRatio = expenses.taxAmount?.div(expenses.subtotal!!.toDouble())
            // For example, a tax amount of 15.0 on a subtotal of "100.00" gives a ratio of 0.15
            // and the name "Other Tax 15.00".
            txnTaxCodeRef.name = ("Other Tax "+ df.format(taxRatio?.times(100)))
            // Only US companies send the selected tax group's taxCodeId; other regions send an
            // empty value here and rely on the per-line codes set below.
            if(AppSharedPref.getStringPreferences(
                    requireContext(),
                    "quickBooksOnlineRegion"
                ) == "US") {
                txnTaxCodeRef.value = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.taxCodeId
            }else {
                txnTaxCodeRef.value = ""
            }
            txnTaxDetail.txnTaxCodeRef = txnTaxCodeRef
            txnTaxDetail.totalTax = tax_amount_et.text?.trim()?.toString()?.toDouble()
            expenses.txnTaxDetail = txnTaxDetail
            val taxLineDetailList : ArrayList<CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine> = arrayListOf()

            val expensesItemLineDetailedit : ArrayList<CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line> = arrayListOf()
            expensesItemLineDetailedit.clear()
            // Each line item yields one sales line and one tax line, collected into
            // expensesItemLineDetailedit and taxLineDetailList.
            for(expenseLine in lineitemarryalist) {
                val expensesLineList = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line()
                val accountBasedExpenseLineDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail()
                val accountRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail.AccountRef()
                val expensesCustomerRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail.CustomerRef()
                val salesItemLineDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.SalesItemLineDetail()
                val ClassRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.AccountBasedExpenseLineDetail.ClassRef()
                val TaxCodeRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.SalesItemLineDetail.TaxCodeRef()
                val ItemRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.Line.SalesItemLineDetail.ItemRef()
                val taxLine = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine()
                val taxLineDetail = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine.TaxLineDetail()
                val taxLineDetailCustomField = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine.CustomField()
                val taxRateRef = CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()
                expensesLineList.id = "0"
                expensesLineList.detailType = "SalesItemLineDetail"
                expensesLineList.description = expenseLine.itemName?.trim()
                // Missing ids and names are sent as a single space or an empty string rather than
                // null.
                accountRef.value = if (expenseLine.freshBooksCategoryId.isNullOrEmpty()) {
                    " "
                }else {
                    expenseLine.freshBooksCategoryId
                }
                accountRef.name = if (expenseLine.freshBooksCategory.isNullOrEmpty()) {
                    ""
                } else {
                    expenseLine.freshBooksCategory
                }
                ClassRef.name = if (expenseLine.class_2.isNullOrEmpty()) {
                    " "
                } else {
                    expenseLine.class_2
                }
                ClassRef.value = if (expenseLine.classId.isNullOrEmpty()) {
                    " "
                } else {
                    expenseLine.classId
                }
                TaxCodeRef.name = if (expenseLine.taxGroupName.isNullOrEmpty()) {
                    " "
                } else {
                    expenseLine.taxGroupName
                }
                ItemRef.name = expenseLine.itemName
                taxLineDetailCustomField.taxCode = if (expenseLine.taxGroupName.isNullOrEmpty()) {
                    " "
                }else {
                    expenseLine.taxGroupName
                }
                taxLineDetailCustomField.taxCodeId = if (expenseLine.taxCodeId.isNullOrEmpty()) {
                    " "
                }else {
                    expenseLine.taxCodeId
                }
                accountBasedExpenseLineDetail.accountRef = accountRef
                accountBasedExpenseLineDetail.customerRef = expensesCustomerRef
                expensesLineList.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                salesItemLineDetail.taxCodeRef = TaxCodeRef
                salesItemLineDetail.itemRef = ItemRef
                expensesLineList.salesItemLineDetail = salesItemLineDetail
                // An empty quantity counts as 1.
                salesItemLineDetail.qty = if (expenseLine.qty.isNullOrEmpty()) 1.0 else expenseLine.qty?.toDouble()
                salesItemLineDetail.serviceDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.trim()?.toString() ,"dd.MM.yyyy", "yyyy-MM-dd")
                // Unit price is the line total divided by the quantity, rounded to two places: a
                // total of "10.00" with qty "3" gives 3.3333… and then 3.33. An empty quantity
                // divides by 1 and an empty total gives 0.0.
                salesItemLineDetail.unitPrice = if (expenseLine.totalPrice.isNullOrEmpty()) 0.0 else df.format(expenseLine.totalPrice!!.toDouble() / (if (expenseLine.qty.isNullOrEmpty()) 1f else expenseLine.qty!!.toFloat())).toDouble()
                // The line amount is the full total rounded to two places, not the unit price
                // times the quantity.
                expensesLineList.amount = if (expenseLine.totalPrice.isNullOrEmpty()) 0.0 else df.format(expenseLine.totalPrice!!.toDouble()).toDouble()
                expensesItemLineDetailedit.add(expensesLineList)

                // US: every tax line uses the chosen tax group's id as its rate, and the line's
                // tax code is "NON" when the item is tax inclusive and "TAX" otherwise. Other
                // regions use the item's own taxCodeId and taxGroupId, with a space when either is
                // missing.
                if(AppSharedPref.getStringPreferences(
                        requireContext(),
                        "quickBooksOnlineRegion"
                    ) == "US") {
                    taxRateRef.value = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.id
                    taxRateRef.name = ""
                    if (expenseLine.isTaxInclusive == true) {
                        // TaxCodeRef was attached to salesItemLineDetail above; setting its value
                        // now still reaches the request because both refer to the same object.
                        TaxCodeRef.value = "NON"
                    } else {
                        TaxCodeRef.value = "TAX"
                    }
                }else {
                    TaxCodeRef.value = if (expenseLine.taxCodeId.isNullOrEmpty()) " " else expenseLine.taxCodeId
                    taxRateRef.name = ""
                    taxRateRef.value = if (expenseLine.taxGroupId.isNullOrEmpty()) " " else expenseLine.taxGroupId
                }
                taxLineDetail.taxRateRef = taxRateRef
                taxLineDetail.percentBased = true
                // The tax line carries the item's freshBooksTaxPercent as a percent-based rate,
                // and its amount is the line total rounded to two places.
                taxLineDetail.taxPercent = expenseLine.freshBooksTaxPercent
                taxLine.detailType = "TaxLineDetail"
                taxLine.amount = if (expenseLine.totalPrice.isNullOrEmpty()) 0.0  else df.format(expenseLine.totalPrice!!.toDouble()).toDouble()
                taxLine.taxLineDetail = taxLineDetail
                taxLine.customField = taxLineDetailCustomField
                taxLineDetailList.add(taxLine)
                // Reassigned on each pass, but always to the same list, which keeps growing.
                txnTaxDetail.taxLine = taxLineDetailList
            }
            expenses.txnTaxDetail = txnTaxDetail
            expenses.line = expensesItemLineDetailedit

            expensess.pushSalesInvoice = expenses

            expensesList.add(expensess)

            val call: Call<FreshBooksGenricResponse<BaseResponse>> =
                ApiConnection.createQBOBatchMultiSalesInvoice(companyId, expensesList)
            // The progress dialog opens only once the request is fully built, so errors while
            // building leave no dialog open; each callback path hides it.
            DialogUtil.showProgress(requireActivity())
            call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                override fun onResponse(
                    call: Call<FreshBooksGenricResponse<BaseResponse>>,
                    response: Response<FreshBooksGenricResponse<BaseResponse>>
                ) {
                    // A 500 shows an error dialog and then falls through; statuses other than 200
                    // and 500 only close the progress dialog.
                    if (response.code() == 500){
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong),
                            getString(R.string.something_went_wrong_message))
                    }
                    println("MMC Receipt createQBOBatchMultisalessisis success " + Gson().toJson(response.body()) + "/n" + (response.body()))
                    DialogUtil.hideProgress(requireActivity())
                    if (response.code() == 200) {
                        // On success a toast shows the server message and the user is taken to the
                        // sales invoice list with the pushed tab selected; otherwise the server
                        // message is shown in a dialog.
                        if (response.body()?.success == true) {
                            ProjectUtils.showToast(requireContext(), response.body()?.message)
                            if(response.body()?.success == true) {
                                val bundle = bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                findNavController().navigate(R.id.nav_view_upload_sales_invoice,bundle)
                            }
                        }else {
                            DialogUtil.showOkButtonDialog(requireContext(),"",response.body()?.message)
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
    }

    // Checks the form fields in order; when all are filled and the device is online, sends the
    // manual invoice and hands the result to the selected accounting integration.
     private fun createsalesinvoice() {
            // Checks run in this order: date, invoice number, vendor name, address, phone, tax
            // amount, total amount, currency. Only the first missing value is flagged, with focus
            // and either a toast or the field's error text, and nothing is sent until all pass;
            // the subtotal is not checked.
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

                // Offline, only a dialog is shown.
                if (NetworkUtil.isOnline(requireContext())) {
                    try {
                        val company = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                        val email = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                        // The manual invoice is sent first, before any integration push; its
                        // response data becomes the docId of the push request.
                        val create_invoice = CreateReceiptModel()
                        create_invoice.vendorName = (vendor_name_et.text?.toString()?.trim())
                        create_invoice.vendorAddress = (customer_address.text.toString())
                        create_invoice.phoneNumber = (phone_et.text.toString())
                        // The currency is sent as the code string from the spinner labels.
                        create_invoice.currency = (currencyAL?.get(selectedCurrencyPosition))
                        create_invoice.subTotal = (sub_total_et.text?.toString()?.trim())
                        // Non-numeric text throws NumberFormatException here. The catch at the end
                        // shows an error dialog, so no request is sent.
                        create_invoice.taxAmount = (tax_amount_et.text?.toString()?.trim()?.toDouble())
                        create_invoice.totalAmount = (total_amount_et.text?.toString()?.trim()?.toDouble())
                        create_invoice.isTaxInclusive = (isTaxInclusive)
                        create_invoice.companyId = (company)
                        create_invoice.emailId = (email)
                        create_invoice.billNumber = (invoice_name_et.text.toString())
                          // The date is parsed as dd.MM.yyyy with the device's default locale
                          // before conversion to yyyy-MM-dd.
                          create_invoice.billDate = (ProjectUtils.changeStringDateFormatForFreshBooks(create_date_tv.text?.toString()?.trim(), SimpleDateFormat("dd.MM.yyyy"), "yyyy-MM-dd"))
                        create_invoice.IsManualInvoice = (true)
                        // A tax rate is sent only for "QuickBook" companies in the US region,
                        // taken from the tax spinner selection.
                        if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "QuickBook") {
                            if (AppSharedPref.getStringPreferences(
                                    requireContext(), "quickBooksOnlineRegion") == "US"
                            ) {
                                create_invoice.taxRateId = (QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.id)
                                create_invoice.taxRate = (QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name)
                            }
                        }

                        create_invoice.note = (edit_note1.text.toString())
                        val items: MutableList<CreateReceiptModel.ReceiptItemDetail> = ArrayList()
                        items.clear()
                        // Each line item becomes a ReceiptItemDetail with Id and ReceiptId 0.
                        for (app in lineitemarryalist!!) {
                            val name = CreateReceiptModel.ReceiptItemDetail()
                            val Accountname = CreateReceiptModel.ReceiptItemDetail.TrackingCategory()

                            name.SumOfTotalPrice = (app.totalPrice?.toDouble())

                            name.Id = (0)
                            name.ReceiptId = (0)
                            name.ItemName = (app.itemName)
                            name.TaxGroupId = (app.taxGroupId)
                            name.TaxGroupName = (app.taxGroupName)
                            name.classId = (app.classId)
                            name.className = (app.class_2)
                            name.taxCodeId = (app.taxCodeId)
                            // Percent and tax are rounded to two places through a Locale.US
                            // string, so 7.125 becomes "7.13" and then 7.13. A null value formats
                            // as "null", fails to parse, and ends in the catch's error dialog.
                            name.FreshBooksTaxPercent = (String.format(Locale.US, "%.2f",app.freshBooksTaxPercent?.toDouble()).toDouble())
                            name.TaxAmount = (String.format(Locale.US, "%.2f",app.taxAmount?.toDouble()).toDouble())
                            name.Qty = (app.qty)

                            // Items without a category are sent with "-1".
                            name.FreshBooksCategoryId = (if(app.freshBooksCategoryId.isNullOrEmpty()) {"-1" } else {app.freshBooksCategoryId})

                            name.IsTaxInclusive = (app.isTaxInclusive)

                            name.TotalPrice = (app.totalPrice)
                            name.FreshBooksTaxName = (app.freshBooksTaxName)
                            name.FreshBooksCategory = (app.freshBooksCategory)

                            // The line item's TrackingCategory is copied field by field into the
                            // request's own nested type, using a new TrackingCategory's values
                            // when the item has none.
                            val trackingCategory: TrackingCategory =
                                if (app.trackingCategory != null) app.trackingCategory!! else TrackingCategory()

                            Accountname.optionId1 = (trackingCategory.optionId1)
                            Accountname.optionName1 = (trackingCategory.optionName1)
                            Accountname.optionId2 = (trackingCategory.optionId2)
                            Accountname.optionName2 = (trackingCategory.optionName2)
                            Accountname.trackingCategoryId1 = (trackingCategory.trackingCategoryId1)
                            Accountname.trackingCategoryId2 = (trackingCategory.trackingCategoryId2)
                            Accountname.trackingCategoryName2 = (trackingCategory.trackingCategoryName2)
                            Accountname.trackingCategoryName1 = (trackingCategory.trackingCategoryName1)
                            name.trackingCategory = (Accountname)
                            items.add(name)
                        }
                        create_invoice.line = (items)
                        // The same endpoint saveRecieptdetails uses; here a successful answer
                        // leads on to the integration push.
                        val API_CREATE_RECEIPT =
                            ApiConnection.CreateManualInvoice(create_invoice)
                        // The progress dialog opens just before the request, and each callback
                        // path hides it.
                        DialogUtil.showProgress(requireActivity())
                        API_CREATE_RECEIPT.enqueue(object :
                            Callback<ManualInvoiceResponse?> {
                            override fun onResponse(
                                call: Call<ManualInvoiceResponse?>,
                                response: Response<ManualInvoiceResponse?>
                            ) {
                                println("MMC Receipt save Receipt success " + Gson().toJson(response.body()) + "/n" + response.body())
                                DialogUtil.hideProgress(requireActivity())
                                // Only a 200 with a non-null, successful body continues to the
                                // integration push; a 200 otherwise shows the server message, and
                                // any other status just closes the progress dialog.
                                if (response.code() == 200) {
                                    if (response.body() != null && response.body()!!.success
                                    ) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            response.body()!!.message
                                        )
                                        // The response data string goes to the push chosen by the
                                        // same preference, which sends it as docId.
                                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                                            "Reckon" -> {

                                                receiptDataPushToReckon(response.body()!!.data)
                                            }
                                            "QuickBook" -> {
                                                receiptDataPushToQBO(response.body()!!.data)

                                            }
                                            //for Xero Accounting
                                            "Xero" -> {
                                                receiptDataPushToXero(response.body()!!.data)
                                            }
                                            "FreshBooks" -> {
                                                receiptDataPushToFreshBooks(response.body()!!.data)
                                            }
                                            "ZarMoney" -> {
                                                receiptDataPushToZarMoney(response.body()!!.data)
                                            }
                                            else ->

                                                DialogUtil.showTwoButtonDialog(
                                                    requireContext(), "",
                                                    requireContext().getString(R.string.accounting_validation_error_message_invoice),
                                                    "ok",
                                                    requireContext().getString(R.string.cancel),
                                                    object : DialogUtil.OnAlertOptionSelection {
                                                        override fun onPositiveButtonSelected() {
                                                            requireActivity().finish()
                                                        }

                                                        override fun onNegativeButtonSelected() {
                                                        }
                                                    }
                                                )

                                        }

                                    } else {

                                        DialogUtil.showOkButtonDialog(
                                            requireContext(), "",
                                            response.body()?.message
                                        )
                                    }
                                }
                            }

                            override fun onFailure(
                                call: Call<ManualInvoiceResponse?>,
                                t: Throwable
                            ) {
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
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(), getString(R.string.msg_net_not_found_title),
                        getString(R.string.msg_net_not_found_message)
                    )
                }
            }

    }

    /**
     * Builds one CreateReckonSalesinvoiceRequest from the form and line items and posts it as a
     * one-element list. transID is the manual invoice response data and becomes docId, or null
     * when it is not a number; line amounts, line tax and invoice totals are derived per item
     * below.
     */
    private fun receiptDataPushToReckon(transID: String) {

        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val createReckonSalesRequestArrayList = java.util.ArrayList<CreateReckonSalesinvoiceRequest>()
                createReckonSalesRequestArrayList.clear()

                val createReckonSalesRequest = CreateReckonSalesinvoiceRequest()
                createReckonSalesRequest.docId = transID.toIntOrNull()
                createReckonSalesRequest.imageUrl = receiptModel?.url
                createReckonSalesRequest.vendorName = vendor_name_et.text?.toString()?.trim()
                createReckonSalesRequest.vendorAddress = customer_address.text.toString().trim()

                createReckonSalesRequest.companyId = companyId
                createReckonSalesRequest.phoneNumber = phone_et.text?.toString()?.trim()
                createReckonSalesRequest.clientId = "0"

                val pushreceiptReckon = PushSalesInvoiceReckon()

                // Invoice and due dates are the same picked date in yyyy-MM-dd.
                pushreceiptReckon.invoiceDate = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushreceiptReckon.dueDate =
                    ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()?.trim(),"dd.MM.yyyy","yyyy-MM-dd")
                pushreceiptReckon.reference = invoice_name_et.text?.toString()?.trim()
                pushreceiptReckon.notes = edit_note1.text.toString().trim()

                // invoiceTaxD sums each line's tax, invoiceAmountD builds the invoice amount, and
                // lineNoI numbers the lines from 1.
                var classificationId_: String? = null
                var invoiceTaxD: Double? = 0.0
                var invoiceAmountD: Double? = 0.0
                var lineNoI: Int? = 1
                val lineI = java.util.ArrayList<PushSalesInvoiceReckon.LineItem>()
                lineI.clear()
                for (element in lineitemarryalist) {
                    val line = PushSalesInvoiceReckon.LineItem()
                    line.amount = element.totalPrice?.toDouble()

                    if (element.isTaxInclusive == true) {
                        // In the tax-inclusive case, the invoice amount is the entered total amount
                        invoiceAmountD =
                            total_amount_et.text.toString().trim().toDouble()
                        // The ex-tax amount is the total price minus the item's tax, rounded to
                        // two places, and the line tax is then the total minus that figure. For a
                        // total of 110 and tax 10, amountExTax is 100.0 and 10.0 is passed to
                        // roundWithPrecision.
                        var temp = element.taxAmount?.toDouble()?.let { element.totalPrice?.toDouble()?.minus(it) }
                        line.amountExTax = df.format(temp).toDouble()
                        line.amountExTax = df.format(temp).toDouble()
                        line.invoiceDiscountedAmountExTax = df.format(temp).toDouble()

                        temp = line.invoiceDiscountedAmountExTax?.let { line.amount?.minus(it) }
                        line.taxAmount = ProjectUtils.roundWithPrecision(temp!!, 2)
                        line.invoiceDiscountedTaxAmount =  line.taxAmount

                    } else {
                        // In the tax-exclusive case, each line's total price plus its tax is added to the invoice amount
                        val lastTotalPrice: Double? = element.taxAmount?.let {
                            // Tax is truncated, not rounded, to two places with RoundingMode.DOWN:
                            // a total of 100 with tax "7.259" adds 107.25 to the invoice amount.
                            BigDecimal(it).setScale(2, RoundingMode.DOWN).toDouble()
                        }?.let { element.totalPrice?.toDouble()?.plus(it) }
                        invoiceAmountD = invoiceAmountD?.plus(lastTotalPrice ?: 0.0)

                        // The line's ex-tax amount is its whole price, since prices here exclude
                        // tax.
                        line.amountExTax = ProjectUtils.roundWithPrecision(line.amount!!, 4)
                        line.invoiceDiscountedAmountExTax = line.amount
                        // The line tax uses the same truncation, so "7.259" is sent as 7.25.
                        line.taxAmount = BigDecimal(element.taxAmount!!).setScale(2, RoundingMode.DOWN).toDouble()
                        line.invoiceDiscountedTaxAmount =  line.taxAmount
                    }

                    // Overwritten for each item, so the invoice classification comes from the last
                    // line item's trackingCategoryId1.
                    classificationId_ = (element.trackingCategory ?: TrackingCategory()).trackingCategoryId1

                    // The invoice tax is the sum of the line taxes.
                    invoiceTaxD =  invoiceTaxD?.plus(ProjectUtils.roundWithPrecision( line.taxAmount!!, 4))
                    line.quantity = element.qty?.toDouble()
                    line.accountId = if(element.freshBooksCategoryId.isNullOrEmpty()){
                        "-1"
                    }else{
                        element.freshBooksCategoryId
                    }
                    line.description = element.itemName?.trim()
                    line.taxGroupId = element.taxGroupId
                    line.hasDataForPosting = true
                    // Lines are numbered 1, 2, 3 in list order.
                    if(lineNoI != null) {
                        line.lineNo = lineNoI
                        lineNoI += 1
                    }
                    lineI.add(line)

                }

                pushreceiptReckon.classificationId = classificationId_

                if(isTaxInclusive){
                    pushreceiptReckon.amountTaxStatus = 2
                }else{
                    pushreceiptReckon.amountTaxStatus = 3
                }

                // Invoice tax is rounded to two places and the invoice amount to four, both
                // through Locale.US strings: 7.256 becomes 7.26 and 107.25 stays 107.25.
                pushreceiptReckon.invoiceTax = String.format(Locale.US, "%.2f", invoiceTaxD).toDouble()
                pushreceiptReckon.invoiceAmount = String.format(Locale.US, "%.4f", invoiceAmountD).toDouble()
                pushreceiptReckon.line = lineI
                createReckonSalesRequest.pushSalesInvoiceReckon = pushreceiptReckon
                createReckonSalesRequestArrayList.add(createReckonSalesRequest)

                val call =
                    ApiConnection.createReckonSalesInvoice(createReckonSalesRequestArrayList)

                // The progress dialog opens only after building succeeds, and each callback path
                // closes it.
                DialogUtil.showProgress(requireActivity())

                call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>,
                        response: Response<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>
                    ) {
                        // A 500 shows an error dialog and falls through; statuses other than 200
                        // and 500 then only close the progress dialog.
                        if(response.code()==500){
                            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("MMC Receipt createReckonnn success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200 ) {
                         val genricResponse = response.body()
                            // Success shows the server message and opens the sales invoice list on
                            // the pushed tab; otherwise the message is shown in a dialog.
                            if (genricResponse?.success==true) {
                                ProjectUtils.showToast(requireContext(), genricResponse?.message)
                               if(genricResponse?.success==true){
                                   val bundle = bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                   findNavController().navigate(R.id.nav_view_upload_sales_invoice, bundle)
                               }
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(),"", genricResponse?.message)
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Building errors, such as a null tax amount on an exclusive line, end here with
                // only a stack trace and no dialog.
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Stores the invoice through CreateManualInvoice without pushing it to an integration.
     */
    private fun saveRecieptdetails() {
        // Same checks as createsalesinvoice up to the phone number, then the currency; tax and
        // total are not required here because empty fields are sent as 0.0.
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

                // Empty fields send 0.0. Text that is not a number, including only spaces, throws
                // and ends in the catch's error dialog without a request.
                createReceiptModel.taxAmount = tax_amount_et.text?.toString()?.takeIf { it.isNotEmpty() }?.trim()?.toDouble() ?: 0.0
                createReceiptModel.totalAmount = total_amount_et.text?.toString()?.takeIf { it.isNotEmpty() }?.trim()?.toDouble() ?: 0.0

                // Line6: isTaxInclusive (checkbox)
                createReceiptModel.isTaxInclusive = isTaxInclusive

                createReceiptModel.companyId = user_company_id
                createReceiptModel.emailId = user_email_id
                createReceiptModel.billNumber = invoice_name_et.text.toString();
                // Converted from dd.MM.yyyy, parsed with the default locale, to yyyy-MM-dd.
                createReceiptModel.billDate = ProjectUtils.changeStringDateFormatForFreshBooks(create_date_tv.text?.toString()?.trim()
                        , SimpleDateFormat("dd.MM.yyyy"),"yyyy-MM-dd")
                // Marks the record as a manual invoice, as createsalesinvoice does.
                createReceiptModel.IsManualInvoice = true
                // US "QuickBook" companies also send the chosen tax group's id and name.
                if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "QuickBook") {
                    if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "quickBooksOnlineRegion"
                        ) == "US"
                    ) {
                        createReceiptModel.taxRateId = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.id
                        createReceiptModel.taxRate = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name
                    }
                }

                createReceiptModel.note = edit_note1.text.toString()
                val receiptItemDetailARr = ArrayList<CreateReceiptModel.ReceiptItemDetail>()
                receiptItemDetailARr.clear()
                // Each line item is copied the same way as in createsalesinvoice, with "-1" for a
                // missing category and two-place rounding of percent and tax.
                for (tempobj in lineitemarryalist) {
                    val receiptItemDetail = ReceiptItemDetail()

                    val trackingCategoryReceipt = ReceiptItemDetail.TrackingCategory()

                    receiptItemDetail.SumOfTotalPrice = tempobj.totalPrice?.toDouble()
                    receiptItemDetail.Id = 0
                    receiptItemDetail.ReceiptId = 0
                    receiptItemDetail.ItemName = tempobj.itemName

                    receiptItemDetail.TaxGroupId = tempobj.taxGroupId
                    receiptItemDetail.TaxGroupName = tempobj.taxGroupName
                    receiptItemDetail.classId = tempobj.classId
                    receiptItemDetail.className = tempobj.class_2

                    receiptItemDetail.taxCodeId = tempobj.taxCodeId
                    receiptItemDetail.FreshBooksTaxPercent = (String.format(Locale.US, "%.2f", tempobj.freshBooksTaxPercent?.toDouble())).toDouble()
                    receiptItemDetail.TaxAmount = (String.format(Locale.US, "%.2f", tempobj.taxAmount?.toDouble())).toDouble()
                    receiptItemDetail.Qty = tempobj.qty
                    receiptItemDetail.FreshBooksCategoryId =
                        if (tempobj.freshBooksCategoryId.isNullOrEmpty()) "-1" else tempobj.freshBooksCategoryId

                    receiptItemDetail.IsTaxInclusive =
                        tempobj.isTaxInclusive;
                    receiptItemDetail.TotalPrice =
                        tempobj.totalPrice;
                    receiptItemDetail.FreshBooksTaxName = tempobj.freshBooksTaxName
                    receiptItemDetail.FreshBooksCategory = tempobj.freshBooksCategory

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
                // The progress dialog opens after building, and each callback closes it.
                DialogUtil.showProgress(requireActivity())
                responseAPI.enqueue(object : Callback<ManualInvoiceResponse?> {
                    override fun onResponse(
                        call: Call<ManualInvoiceResponse?>,
                        response: Response<ManualInvoiceResponse?>
                    ) {
                        println("MMC Receipt save Receipt success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val CreateReceiptModelRes = response.body()
                            // A null body or success false shows the server message and the screen
                            // stays as it is.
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
                                    // After a successful save the tax-inclusive state and its
                                    // preference go back to false, so the next screen starts
                                    // exclusive. The user lands on the ready tab, while a
                                    // successful push opens the pushed tab.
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
                // Building errors, for example tax text that is not a number, show a generic error
                // and send nothing.
                e.printStackTrace()
                DialogUtil.showOkButtonDialog(
                    requireContext(), getString(R.string.something_went_wrong_title),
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

    /**
     * Opens a date picker on mCalendar's date and writes the choice back into mCalendar and
     * create_date_tv. Nothing opens when the fragment has no activity.
     */
    private fun showDatePicker() {
        var mYear = mCalendar.get(Calendar.YEAR)
        var mMonth = mCalendar.get(Calendar.MONTH)
        var mDay = mCalendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog: DatePickerDialog?
        if (activity != null) {
            datePickerDialog = DatePickerDialog(
                activity!!,
                R.style.DatePickerTheme,
                { _, selectedYear, selectedMonth, selectedDay ->
                    mCalendar.set(selectedYear, selectedMonth, selectedDay)
                    // dd.MM.yyyy is the pattern every save and push path parses back from
                    // create_date_tv.
                    val strDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(
                        mCalendar.time
                    )

                    // Once a date is set the icon is hidden; create_date_tv also opens the picker,
                    // so the date can still be changed.
                    date_imv.visibility = View.GONE
                    create_date_tv.text = strDate
                    mYear = selectedYear
                    mMonth = selectedMonth
                    mDay = selectedDay

                    SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault()
                    ).format(mCalendar.time)
                },
                mYear,
                mMonth,
                mDay
            )
            datePickerDialog.show()
        }
    }

    /**
     * Loads the currency list for the spinner, preselects the company's default currency and its
     * symbol, then starts the category load for the integration. The category load runs from both
     * the response and the failure callback; offline, neither runs and a dialog is shown.
     */
    private fun getMMCFreshbooksAllCurrecny() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<List<GetAllCurrencyResponse>> = ApiConnection.getAllCurrency()

                // The progress dialog opens here and both callbacks close it before the category
                // request opens its own.
                DialogUtil.showProgress(requireActivity())

                call.enqueue(object : Callback<List<GetAllCurrencyResponse>> {
                    override fun onResponse(
                        call: Call<List<GetAllCurrencyResponse>>,
                        response: Response<List<GetAllCurrencyResponse>>
                    ) {
                        println(
                            "MMC Receipt getMMCFreshbooksAllCurrecny success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )

                        DialogUtil.hideProgress(requireActivity())
                        // Only a 200 with a non-empty list replaces the lists; otherwise they stay
                        // as they were.
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                val getAllCurrencyListing =
                                    response.body() as List<GetAllCurrencyResponse>
                                if (getAllCurrencyListing.isNotEmpty()) {
                                    currencyAL?.clear()
                                    getAllCurrencyResponseAL?.clear()

                                    // Labels and responses are added in the same order, which
                                    // keeps their indexes aligned.
                                    for (currency in getAllCurrencyListing) {
                                        currencyAL?.add(currency.code.toString())
                                        getAllCurrencyResponseAL?.add(currency)
                                    }
                                    currencyAdapter.notifyDataSetChanged()

                                    // Preselection happens only when
                                    // "prefKeyUserCompanyDefaultCurrency" is among the codes;
                                    // otherwise the spinner keeps its position.
                                    if (currencyAL?.contains(
                                            AppSharedPref.getStringPreferences(
                                                requireContext(),
                                                "prefKeyUserCompanyDefaultCurrency"
                                            )
                                        )!!
                                    ) {
                                        // Looked up by equality with a response holding only the default currency code
                                        val userCompanyDefaultCurrency =
                                            GetAllCurrencyResponse()
                                        userCompanyDefaultCurrency.code = AppSharedPref.getStringPreferences(
                                            requireContext(),
                                            "prefKeyUserCompanyDefaultCurrency"
                                        )

                                        if (getAllCurrencyResponseAL?.contains(
                                                userCompanyDefaultCurrency
                                            )!!
                                        ) {

                                            // The symbols of the three amount fields are set only
                                            // when this object lookup matches.
                                            selectedCurrencyPosition =
                                                getAllCurrencyResponseAL?.indexOf(
                                                    userCompanyDefaultCurrency
                                                )!!
                                            currencySP?.setSelection(
                                                this@CreateSalesInvoiceFragment.selectedCurrencyPosition,
                                                false
                                            )

                                            currency_symbol_subtotal.setText(
                                                getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.symbol
                                            )
                                            currency_symbol_tax.setText(
                                                getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.symbol
                                            )
                                            currency_symbol_total.setText(
                                                getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.symbol
                                            )

                                            Log.e(
                                                "selectedCurPosition",
                                                selectedCurrencyPosition.toString() + " / " + getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.code
                                            )
                                        }

                                        // The position is then taken again by code string from
                                        // currencyAL, so the selection does not depend on the
                                        // object lookup above.
                                        selectedCurrencyPosition =
                                            currencyAL?.indexOf(
                                                AppSharedPref.getStringPreferences(
                                                    requireContext(),
                                                    "prefKeyUserCompanyDefaultCurrency"
                                                )
                                            )!!
                                        currencySP?.setSelection(
                                            this@CreateSalesInvoiceFragment.selectedCurrencyPosition,
                                            false
                                        )
                                        Log.e(
                                            "SelectedCurrency",
                                            selectedCurrencyPosition.toString() + " / " + currencyAL?.get(
                                                selectedCurrencyPosition
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        // Started from this callback rather than from onCreateView, so the
                        // category request follows the currency request and its progress dialog.
                        when (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyIntegrationWith"
                        )) {
                            "Reckon" -> getMMCReckonCategories()

                            "QuickBook" -> getMMCQBOCategories()

                            "Xero" -> getMMCXeroCategories()

                            "FreshBooks" -> getMMCFreshBooksCategories()

                            "ZarMoney" -> getMMCZarMoneyCategories()

                            else -> getMMCDefaultCategories()
                        }
                    }

                    // On failure the category load still runs, and the error dialog comes after
                    // it.
                    override fun onFailure(
                        call: Call<List<GetAllCurrencyResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCFreshbooksAllCurrecny error " + t.message)

                        when (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyIntegrationWith"
                        )) {
                            "Reckon" -> getMMCReckonCategories()

                            "QuickBook" -> getMMCQBOCategories()

                            "Xero" -> getMMCXeroCategories()

                            "FreshBooks" -> getMMCFreshBooksCategories()

                            "ZarMoney" -> getMMCZarMoneyCategories()

                            else -> getMMCDefaultCategories()
                        }

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // An error before the request is queued prints the stack trace, and no category
                // load follows.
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
     * Binds the currency spinner and, for "QuickBook" only, the tax spinner. The adapters are
     * created over the label lists that the network callbacks later fill and notify.
     */
    private fun setUpAllSpinner(rootView: View) {
        currencyAdapter = ArrayAdapter(
            requireContext(),
            R.layout.spinner_item, currencyAL!!
        )
        currencyAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        currencySP?.adapter = currencyAdapter
        // Position 0 is requested while currencyAL is still empty; the real selection comes from
        // the currency callback.
        currencySP?.setSelection(0, false)
        currencySP?.setTitle(getString(R.string.select_currency))
        currencySP?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // A cleared selection makes save and push stop at the currency check.
                selectedCurrencyPosition = -1
                selectedCurrencyPositionOld = -1
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Each pick stores its position, which indexes both currency lists.
                selectedCurrencyPosition = pos
            }

        }

        var SelectedIntegActName = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )

        // Other integrations leave the tax spinner without an adapter or listener.
        if (SelectedIntegActName == "QuickBook") {
            qBoTaxAdapter = ArrayAdapter(
                requireContext(),
                R.layout.spinner_item, qboTaxAL!!
            )
            qBoTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
            rootView.findViewById<Spinner>(R.id.tax_sp).adapter = qBoTaxAdapter
            rootView.findViewById<Spinner>(R.id.tax_sp).isSelected = false
            rootView.findViewById<Spinner>(R.id.tax_sp)?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        selectedCatPositiontaxgroup = -1
                        selectedQboTaxPositionOld = -1
                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        // Every tax pick reapplies the group's rate to all line items and
                        // recomputes the totals through updatelintiemtaxamount.
                        selectedCatPositiontaxgroup = pos
                        updatelintiemtaxamount()

                    }

                }
        }
    }

    //update taxamount according to selected item
    private fun updatelintiemtaxamount() {
        //calculate line item tax and set in item
        for (item in lineitemarryalist!!) {
            // Items are left unchanged when the selected group has no rate.
            if (QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toFloat() != null) {
                var taxratepercent: Float =
                    QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toFloat()!!
                var taxAmount = 0.0
                // Inclusive: tax = total − total / (1 + rate/100), so 110 at 10 gives 10.0 after
                // rounding. Exclusive: tax = rate × total / 100, so 100 at 10 gives 10.0. The
                // switch state is also copied onto the item.
                if (isTaxInclusive) {
                    taxAmount = item.totalPrice!!.toDouble() - (item.totalPrice!!.toDouble() / (1 + (taxratepercent.toDouble() / 100)))
                    item.isTaxInclusive = true
                } else {
                    taxAmount = (taxratepercent.toDouble() * item.totalPrice!!.toDouble()) / 100
                    item.isTaxInclusive = false
                }

                // Fixed locale so the rounded text always parses back as a Double
                val formTaxamount = String.format(Locale.US, "%.2f", taxAmount).toDouble()
                item.taxAmount = formTaxamount.toString()
                // The group's rate, name and id become the item's percent, group name and group
                // id, which the totals and push requests read.
                item.freshBooksTaxPercent = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.rate?.toFloat()
                item.taxGroupName = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.name
                item.taxGroupId = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.id
                item.taxrate = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.rate
                // The rate and group name are stored in "prefKeyTaxRateUs" and
                // "prefKeyTaxGroupName" once per item, with the same values each time.
                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyTaxRateUs",
                    QboTaxResponseAL?.get(
                        selectedCatPositiontaxgroup
                    )?.rate?.toString()
                )
                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyTaxGroupName",
                    QboTaxResponseAL?.get(
                        selectedCatPositiontaxgroup
                    )?.name
                )
                // The refresh and the totals run once per item. For "QuickBook",
                // calSubTotalWithLineItems recomputes each item's taxAmount from
                // freshBooksTaxPercent, replacing the value set above.
                qboCatlineItemAdapter.notifyDataSetChanged()
                calSubTotalWithLineItems()
            }
        }
    }

    /**
     * Loads the tax groups from getQBOTaxGroupApi into qboTaxAL and QboTaxResponseAL and
     * preselects the group named by receiptModel's taxRate. Reached from getMMCQBOCustomers;
     * offline it returns without a dialog, and a failure is only logged.
     */
    private fun getMMCQBOTaxGroupApi() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                var userid =
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                val apiCall = ApiConnection.getQBOTaxGroupApi(userid, false)
                DialogUtil.showProgress(requireActivity())
                apiCall.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>
                    ) {
                        println("MMC Receipt qbo Tax group api invoice success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        // Any 200 clears both lists; they are refilled only for a successful body
                        // with statuscode 200 and a non-empty list.
                        if (response.code() == 200) {
                            var resModel = response.body()
                            qboTaxAL?.clear()
                            QboTaxResponseAL?.clear()
                            if (resModel != null) {
                                if (resModel.success == true) {
                                    if (resModel.statuscode != null && resModel.statuscode == 200) {
                                        // Groups are sorted by name, and "Select Tax" with its
                                        // paired group is put at index 0 so spinner and response
                                        // indexes match.
                                        var taxlist = resModel.data?.sortedBy { it.name }
                                        if (taxlist != null && taxlist.size > 0) {
                                            qboTaxAL?.add(0, "Select Tax")
                                            QboTaxResponseAL?.add(
                                                0, QBOTaxGroup(
                                                    "",
                                                    "NA",
                                                    "", "",
                                                    null
                                                )
                                            )

                                            for (item in taxlist) {
                                                qboTaxAL?.add(item.name)
                                                QboTaxResponseAL?.add(item)
                                            }
                                            qBoTaxAdapter.notifyDataSetChanged()

                                            // The first lookup matches by equality against a group
                                            // holding only the name. The loop after it then
                                            // selects by comparing names directly; with several
                                            // equal names the last one wins.
                                            if (receiptModel?.taxRate != null) {
                                                var changecam = QBOTaxGroup()
                                                changecam.name = receiptModel?.taxRate!!
                                                if (QboTaxResponseAL!!.contains(
                                                        changecam
                                                    )
                                                ) {
                                                    selectedCatPositiontaxgroup =
                                                        QboTaxResponseAL!!.indexOf(changecam)
                                                    selectedQboTaxPositionOld =
                                                        selectedCatPositiontaxgroup
                                                    tax_sp?.setSelection(
                                                        selectedCatPositiontaxgroup,
                                                        false
                                                    )
                                                }
                                            }

                                            if (QboTaxResponseAL != null) {
                                                for (i in 0 until QboTaxResponseAL!!.size) {
                                                    if (QboTaxResponseAL!!.get(i).name == receiptModel?.taxRate) {
                                                        tax_sp?.setSelection(i, false)
                                                    }
                                                }
                                            }
                                        }//end if
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt QBO Tax group api error " + t.message)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the add dialog with the current integration's category lists and a new empty LineItem;
     * the dialog's confirm returns through addLineItem. Adding is allowed only while
     * "prefKeyIsLineItemProcess" is true, otherwise an alert explains how to enable line item
     * processing; without a known integration it offers account settings.
     */
    private fun openLineItemDialog() {
        when(AppSharedPref.getStringPreferences(requireContext(),"prefKeyIntegrationWith")){

            "Reckon" ->{

                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,reckonCategoryAL,reckonCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    // Shown as a child of this fragment under the tag "MMCRECEIPT".
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "QuickBook" ->{
                // For "QuickBook", the current tax selection is stored in preferences before the
                // dialog opens.
                updatelintiemtax()
                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,qboCategoryAL,qboCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "Xero" ->{
                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,xeroCategoryAL,xeroCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "FreshBooks" ->{

                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,freshBooksCategoryAL,freshBooksCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "ZarMoney" ->{
                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,zarMoneyCategoryAL,zarMoneyCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            else ->{
                DialogUtil.showTwoButtonDialog(requireContext(),"", requireContext().getString(R.string.accounting_validation_error_message_invoice),"ok",  requireContext().getString(R.string.cancel), object :
                    DialogUtil.OnAlertOptionSelection {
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
     * Appends the item from the add dialog, notifies the current adapter of the insertion, scrolls
     * to it, updates the empty-state view and the totals, and closes the dialog last.
     */
    private fun addLineItem(lineItem: LineItem, dialog: Dialog) {
        // Ids come from nextLineItemId, so the first item added gets 0 and the counter moves to 1.
        lineItem.id = nextLineItemId++
        lineitemarryalist.add(lineItem)
        // Position of the item just appended
        val index = lineitemarryalist.size - 1
        when(AppSharedPref.getStringPreferences(requireContext(),"prefKeyIntegrationWith")){

            "Reckon" ->{
                reckonCatlineItemAdapter.notifyItemInserted(index)
            }
            "QuickBook" ->{
                qboCatlineItemAdapter.notifyItemInserted(index)
            }
            "Xero" ->{
                xeroCatlineItemAdapter.notifyItemInserted(index)
            }
            "FreshBooks" ->{
                freshBooksCatlineItemAdapter.notifyItemInserted(index)
            }
            "ZarMoney" ->{
                zarMoneyCatlineItemAdapter.notifyItemInserted(index)
            }
            else ->{
                defaultMMCCatlineItemAdapter.notifyItemInserted(index)
            }
        }
        // Scrolls to the new last row.
        lineItemRV.smoothScrollToPosition(index)
        showHideNoLineItem()
        calSubTotalWithLineItems()
        dialog.dismiss()
    }

    /**
     * Stores the rate and name of the selected QuickBooks tax group
     * when the QuickBooks Online region is US
     */
    private fun updatelintiemtax() {
        if(AppSharedPref.getStringPreferences(requireContext(),"quickBooksOnlineRegion")=="US")
        {
            // With no tax chosen the index is -1, get throws, and the empty catch leaves both
            // preferences unchanged.
            try {
                // A group whose rate is null stores nothing.
                if (QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString() != null) {
                    AppSharedPref.setStringPreferences(requireContext(), "prefKeyTaxRateUs", QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString())
                    AppSharedPref.setStringPreferences(requireContext(), "prefKeyTaxGroupName", QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name)
                }
            }catch (ex:Exception){

            }

        }
    }

    /**
     * Shows the list when it has items and the empty-state text otherwise; called after each add
     * and delete.
     */
    private fun showHideNoLineItem() {
        if (lineitemarryalist.isEmpty()) {
            lineItemRV.visibility = View.GONE
            noLineItemTV.visibility = View.VISIBLE
        } else {
            lineItemRV.visibility = View.VISIBLE
            noLineItemTV.visibility = View.GONE
        }
    }

    /**
     * Loads the accounts from getReckonAccounts as line item categories, sorted by name with
     * "Select category" first, and notifies the Reckon adapter. After any response it starts
     * getReckonClassificationCategories; a network failure only shows an error dialog.
     */
    private fun getMMCReckonCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val strCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val jobCall = ApiConnection.getReckonAccounts(strCompanyId)
                DialogUtil.showProgress(requireActivity())
                jobCall.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCReckonCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val respData = response.body()
                            // Any 200 clears both lists first; an unsuccessful body leaves them
                            // empty and shows its message.
                            reckonCategoryAL?.clear()
                            reckonCategoriesResponseAL?.clear()
                            if (respData?.success == true && respData.statuscode == 200) {
                                val list = respData.data?.sortedWith(compareBy { it.name })
                                if (list != null && list.size > 0) {
                                    reckonCategoryAL?.add(0, "Select category")
                                    // The "Uncategorized" response at index 0 keeps label and
                                    // response indexes aligned.
                                    reckonCategoriesResponseAL?.add(0,ReckonCategoriesResponse(" ","","","Uncategorized"))
                                    list.forEach {
                                        reckonCategoryAL?.add(it.name.toString())
                                        reckonCategoriesResponseAL?.add(it)
                                    }
                                    reckonCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), respData?.message)

                            }
                        }
                        getReckonClassificationCategories()
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )                    }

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
     * Loads the accounts from getXeroAccounts as categories, sorted by name with "Select category"
     * at index 0, and notifies the Xero adapter; no further request follows.
     */
    private fun getMMCXeroCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val strCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val jobCall = ApiConnection.getXeroAccounts(strCompanyId)
                DialogUtil.showProgress(requireActivity())
                jobCall.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val respData = response.body()
                            // Cleared on any 200; an unsuccessful body shows its message as a
                            // toast.
                            xeroCategoryAL?.clear()
                            xeroCategoriesResponseAL?.clear()
                            if (respData?.success == true && respData.statuscode == 200) {
                                val list = respData.data?.sortedWith(compareBy { it.name })
                                if (list != null && list.size > 0) {
                                    xeroCategoryAL?.add(0, "Select category")
                                    xeroCategoriesResponseAL?.add(0,XeroCategoriesResponse("","","","Uncategorized"))
                                    list.forEach {
                                        xeroCategoryAL?.add(it.name.toString())
                                        xeroCategoriesResponseAL?.add(it)
                                    }
                                    xeroCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                ProjectUtils.showToast(requireContext(), respData?.message)

                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )                    }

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
     * Loads categories sorted by fullyQualifiedName with "Select category" at index 0, then starts
     * getMMCQBOCustomers from both the response and the failure callback, so customers and tax
     * groups load even when this request fails.
     */
    private fun getMMCQBOCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val strCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val jobCall = ApiConnection.getQBOCategories(strCompanyId)
                DialogUtil.showProgress(requireActivity())
                jobCall.enqueue(object : retrofit2.Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val respData = response.body()
                            qboCategoryAL?.clear()
                            qboCategoriesResponseAL?.clear()
                            if (respData?.success == true && respData.statuscode == 200) {
                                val list = respData.data?.sortedWith(compareBy { it.fullyQualifiedName })
                                if (list != null && list.size > 0) {
                                    qboCategoryAL?.add(0, "Select category")
                                    qboCategoriesResponseAL?.add(0,QBOCategoriesResponse("Uncategorized", ""))
                                    list.forEach {
                                        qboCategoryAL?.add(it.fullyQualifiedName.toString())
                                        qboCategoriesResponseAL?.add(it)
                                    }
                                    qboCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    // Here the toast is shown for a successful but empty list; an
                                    // unsuccessful body shows nothing.
                                    ProjectUtils.showToast(requireContext(), respData.message)

                                }
                            }
                        }
                        getMMCQBOCustomers()
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        getMMCQBOCustomers()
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

    //region CUSTOMERS/CLIENTS WORK SECTION
    private fun getMMCQBOCustomers() {
        // Loads the customers, then the tax groups. Offline it shows a dialog and stops, so the
        // tax groups are not loaded either.
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        try {
            val userCompanyId = AppSharedPref.getIntPreferences(
                requireContext(),
                "prefKeyUserCompanyId"
            )
            val call = ApiConnection.getQBOCustomers(userCompanyId)
            // The progress dialog opens only when receiptModel exists and is not billable;
            // hideProgress in the callbacks runs either way.
            if (receiptModel?.markAsBillable == false)
                DialogUtil.showProgress(requireActivity())
            call.enqueue(
                object :
                    Callback<FreshBooksGenricResponse<List<QBOCustomersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        qbCusResponse: Response<FreshBooksGenricResponse<List<QBOCustomersResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCustomers success ${Gson().toJson(qbCusResponse.body())}/n" + qbCusResponse.body())
                        DialogUtil.hideProgress(requireActivity())

                        if (qbCusResponse.code() == 200) {
                            val qboCustomersResponseObjectRes = qbCusResponse.body()
                            // Any 200 clears both customer lists before refilling them.
                            qboCustomerAL?.clear()
                            qboCustomersResponseAL?.clear()
                            if (qboCustomersResponseObjectRes?.success == true &&
                                qboCustomersResponseObjectRes.statuscode == 200
                            ) {
                                qboCustomersResponseObjectRes.data?.sortedWith(compareBy<QBOCustomersResponse> { it.fullyQualifiedName })?.let {
                                    if (it.size > 0) {
                                        for (items in it) {
                                            qboCustomerAL?.add(items.fullyQualifiedName.toString())
                                            qboCustomersResponseAL?.add(items)
                                        }
                                        // For a billable receipt with a clientId, the customer
                                        // with that id is selected and its name shown; if none
                                        // matches, the first customer is used.
                                        if (receiptModel?.markAsBillable == true) {
                                            if (receiptModel?.clientId != null) {
                                                Log.v("clientId ***",receiptModel?.clientId.toString()+"")
                                                val qboCustoMatchModel = QBOCustomersResponse()
                                                qboCustoMatchModel.id = receiptModel?.clientId.toString()
                                                // contains and indexOf compare against an object
                                                // that holds only the id.
                                                if(qboCustomersResponseAL!!.contains(qboCustoMatchModel)){
                                                    selectedCustomerPosition = qboCustomersResponseAL!!.indexOf(qboCustoMatchModel)
                                                    selectedCustomerPositionOld = selectedCustomerPosition
                                                    rootView.findViewById<TextView>(R.id.customer_name_tv).text = qboCustomersResponseAL?.firstOrNull { it.id == receiptModel?.clientId.toString() }?.fullyQualifiedName
                                                    Log.e("selectedCustPosition","$selectedCustomerPosition / ${qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName}")
                                                }else{
                                                    selectedCustomerPosition = 0
                                                    rootView.findViewById<TextView>(R.id.customer_name_tv).text = qboCustomersResponseAL?.get(selectedCustomerPosition)?.fullyQualifiedName
                                                }

                                            }
                                        }
                                    }
                                }
                                //Get Tax Group List
                                getMMCQBOTaxGroupApi()
                                // Success returns here after starting the tax group request; an
                                // unsuccessful body shows its message first, and a non-200 status
                                // goes straight to the tax group request below.
                                return
                            }else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    qboCustomersResponseObjectRes?.message
                                )
                            }
                        }
                        //Get Tax Group List
                        getMMCQBOTaxGroupApi()
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>,
                        t: Throwable
                    ) {
                        // A network failure shows "no" in mark_as_billable_tv and an error dialog,
                        // and the tax group request is not started.
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCQBOCustomers error " + t.message)
                        rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text =
                            getString(R.string.no)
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

    /**
     * Applies an edit from the line item dialog to the stored item with the same id, then
     * refreshes that row and the totals.
     */
    private fun updateLineItemInUI(item: LineItem, dialog: Dialog) {
        // The stored item is found by id, since the edited item may be a different object.
        val li = lineitemarryalist.firstOrNull { it.id == item.id }
        val lineitemPosition = lineitemarryalist.indexOf(li)
        // Only these nine fields are copied; tracking category, class and the tax-inclusive flag
        // stay as stored. When no item has the id, nothing is copied.
        li?.apply {
            itemName = item.itemName
            qty = item.qty
            freshBooksCategoryId = item.freshBooksCategoryId
            freshBooksCategory = item.freshBooksCategory
            taxAmount = item.taxAmount
            freshBooksTaxPercent = item.freshBooksTaxPercent
            totalPrice = item.totalPrice
            taxGroupId = item.taxGroupId
            taxGroupName = item.taxGroupName
        }

        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )) {
            "Xero" -> xeroCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "QuickBook" -> qboCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "FreshBooks" -> freshBooksCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "Reckon" -> reckonCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyItemChanged(lineitemPosition)
            else -> defaultMMCCatlineItemAdapter.notifyItemChanged(lineitemPosition)
        }
        // The dialog is closed before the totals are recomputed.
        dialog.dismiss()
        calSubTotalWithLineItems()
    }

    // Works out the subtotal, tax and total fields from the line items for the selected integration
    @SuppressLint("SetTextI18n")
    private fun calSubTotalWithLineItems() {
        // Three branches: "Reckon" rounds with roundWithPrecision to four places, while
        // "QuickBook" and all others round with df to two. Each also writes every item's taxAmount
        // and isTaxInclusive from the switch state, so the stored items follow the last recompute.
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
        if (integrationWith == "Reckon") {
            // With no items this branch changes nothing, so the amount fields keep their last
            // values.
            if (lineitemarryalist.isNullOrEmpty().not()) {
                var total = 0.0
                var taxAmount = 0.0
                // Inclusive: the price already contains tax, so subtotal = price / (1 + p/100) and
                // tax = subtotal × p/100. A price of 110 at p 10 gives about 100 and about 10; the
                // Float percent makes the far decimals differ.
                if (isTaxInclusive) {
                    for (item in lineitemarryalist!!) {
                        item.isTaxInclusive = true
                        item.taxAmount?.toDouble()
                        item.totalPrice?.toDouble()

                        // Line total with the included tax taken out
                        val subTotal = item.freshBooksTaxPercent?.let {
                            val itemTaxPercent = 1 + it.div(100.0F)
                            item.totalPrice?.toDouble()?.div(itemTaxPercent)
                        }
                        val taxInclusiveLineItemsTaxSum = item.freshBooksTaxPercent?.div(100.0F)?.let {
                            subTotal?.times(it)
                        }

                        // The item keeps its tax at four places.
                        item.taxAmount = ProjectUtils.roundWithPrecision(taxInclusiveLineItemsTaxSum!!, 4).toString()
                        total += subTotal ?: 0.0
                        taxAmount += taxInclusiveLineItemsTaxSum
                        // The fields are rewritten on every pass, and after the last item they
                        // hold the totals for the whole list. The total is the subtotal read back
                        // from its field plus the rounded tax sum.
                        sub_total_et.setText(ProjectUtils.roundWithPrecision(total, 4).toString())
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += ProjectUtils.roundWithPrecision(taxAmount, 4)
                        total_amount_et.setText(ProjectUtils.roundWithPrecision(grandTotal, 4).toString())
                    }
                    tax_amount_et.setText(ProjectUtils.roundWithPrecision(taxAmount, 4).toString())
                    // Reads the subtotal field just written.
                    checkTaxValidation()
                } else {

                    // Exclusive: tax = p × price / 100, kept as a four-place Locale.US string, so
                    // 100 at p 7.5 stores "7.5". The subtotal is the sum of prices, and the total
                    // adds the tax field to it.
                    for (item in lineitemarryalist!!) {
                        val itemTaxPercent = item.freshBooksTaxPercent?.toDouble()
                        val itemTotal = item.totalPrice!!.toDouble()
                        val itemTax = itemTaxPercent?.times(itemTotal)?.div(100.0F)
                        item.taxAmount = String.format(Locale.US, "%.4f", itemTax).toDouble().toString()
                        item.isTaxInclusive = false
                        total += item.totalPrice?.toDouble() ?: 0.0
                        taxAmount += item.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(ProjectUtils.roundWithPrecision(total, 4).toString())
                        tax_amount_et.setText(ProjectUtils.roundWithPrecision(taxAmount, 4).toString())
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(ProjectUtils.roundWithPrecision(grandTotal, 4).toString())

                    }
                    tax_amount_et.setText(ProjectUtils.roundWithPrecision(taxAmount, 4).toString())
                    checkTaxValidation()
                }
            }
        } else if (integrationWith == "QuickBook") {
            // As for "Reckon", an empty list changes nothing here.
            if (lineitemarryalist.isNullOrEmpty().not()) {
                var total = 0.0
                var taxAmount = 0.0
                if (isTaxInclusive) {
                    // Inclusive as for "Reckon", but each item's subtotal and tax are rounded with
                    // df before summing: 110 at p 10 adds 100.00 and 10.00. The item's taxAmount
                    // keeps the unrounded value.
                    for (item in lineitemarryalist!!) {
                        item.isTaxInclusive = true
                        item.taxAmount?.toDouble()
                        item.totalPrice?.toDouble()
                        val subTotal = item.freshBooksTaxPercent?.let {
                            val itemTaxPercent = 1 + it.div(100.0F)
                            item.totalPrice?.toDouble()?.div(itemTaxPercent)
                        }
                        val taxInclusiveLineItemsTaxSum = item.freshBooksTaxPercent?.div(100.0F)?.let {
                            subTotal?.times(it)
                        }
                        item.taxAmount = taxInclusiveLineItemsTaxSum.toString()
                        val newTotal = df.format(subTotal).toDoubleOrNull() ?: 0.0
                        total += newTotal
                        val newtaxAmount = df.format(taxInclusiveLineItemsTaxSum).toDoubleOrNull() ?: 0.0
                        taxAmount += newtaxAmount
                        sub_total_et.setText(df.format(total))
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += taxAmount
                        total_amount_et.setText(df.format(grandTotal))

                    }
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                } else {
                    // Exclusive: each item's tax is rounded to two places with roundWithPrecision
                    // before it is stored and summed; the fields are formatted with df.
                    for (item in lineitemarryalist!!) {
                        val itemTaxPercent = item.freshBooksTaxPercent?.toDouble()
                        val itemTotal = item.totalPrice!!.toDouble()
                        val itemTax = itemTaxPercent?.times(itemTotal)?.div(100.0F)
                        item.taxAmount = ProjectUtils.roundWithPrecision(itemTax!!, 2).toString()
                        item.isTaxInclusive = false
                        total += item.totalPrice?.toDouble() ?: 0.0
                        taxAmount += item.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(df.format(total))
                        tax_amount_et.setText(df.format(taxAmount))
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(df.format(grandTotal))

                    }
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                }
            }
        } else {
            if (lineitemarryalist.isNullOrEmpty().not()) {
                var total = 0.0
                var taxAmount = 0.0
                if (isTaxInclusive) {
                    // Other integrations, inclusive: the same per-item df rounding as "QuickBook";
                    // after the loop the three fields are written once more from the sums, with
                    // the total taken from the two field texts.
                    for (item in lineitemarryalist!!) {
                        item.isTaxInclusive = true
                        item.taxAmount?.toDouble()
                        item.totalPrice?.toDouble()
                        val subTotal = item.freshBooksTaxPercent?.let {
                            val itemTaxPercent = 1 + it.div(100.0F)
                            item.totalPrice?.toDouble()?.div(itemTaxPercent)
                        }
                        val taxInclusiveLineItemsTaxSum = item.freshBooksTaxPercent?.div(100.0F)?.let {
                            subTotal?.times(it)
                        }
                        item.taxAmount = taxInclusiveLineItemsTaxSum.toString()
                        val newTotal = df.format(subTotal).toDoubleOrNull() ?: 0.0
                        total += newTotal
                        val newtaxAmount = df.format(taxInclusiveLineItemsTaxSum).toDoubleOrNull() ?: 0.0
                        taxAmount += newtaxAmount
                        sub_total_et.setText(df.format(total))
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += taxAmount
                        total_amount_et.setText(df.format(grandTotal))

                    }
                    sub_total_et.setText(df.format(total))
                    tax_amount_et.setText(df.format(taxAmount))
                    total = sub_total_et.text.toString().toDouble()
                    total += tax_amount_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(total))
                    checkTaxValidation()
                } else {
                    // Exclusive: item tax is stored unrounded, and the fields are written once
                    // after the loop; prices 100 and 50 at p 10 give 150.00, 15.00 and 165.00.
                    for (item in lineitemarryalist!!) {
                        val itemTaxPercent = item.freshBooksTaxPercent?.toDouble()
                        val itemTotal = item.totalPrice!!.toDouble()
                        val itemTax = itemTaxPercent?.times(itemTotal)?.div(100.0F)
                        item.taxAmount = itemTax.toString()
                        item.isTaxInclusive = false
                        total += item.totalPrice?.toDouble() ?: 0.0
                        taxAmount += item.taxAmount?.toDouble() ?: 0.0
                    }
                    sub_total_et.setText(df.format(total))
                    tax_amount_et.setText(df.format(taxAmount))
                    total = sub_total_et.text.toString().toDouble()
                    total += tax_amount_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(total))
                    checkTaxValidation()
                }
            } else {
                // No items: the typed subtotal stays. An empty subtotal gets focus; otherwise
                // checkTaxValidation reads it.
                if (TextUtils.isEmpty(sub_total_et.text.toString().trim())) {
                    sub_total_et.requestFocus()
                    sub_total_et.isCursorVisible = true
                } else {
                    checkTaxValidation()
                }
            }
        }

    }

    /**
     * Sets validTaxAmountCal to taxPercent percent of the subtotal field: "200.00" gives about
     * 60.0, since taxPercent / 100.00f is the Float 0.3. An empty or non-numeric field throws
     * NumberFormatException.
     */
    private fun checkTaxValidation() {
        validTaxAmountCal = sub_total_et.text.toString().trim()
            .toDouble() * (taxPercent / 100.00f)
    }

    /**
     * Wires the tax-inclusive switch: each tap stores the new state in isTaxInclusive and the
     * "isTaxInclusive" preference, refreshes the current adapter and recomputes the totals.
     */
    private fun watchTaxInclusive() {
        try {
            // A click listener fires on user taps, not on the isChecked assignment in
            // onCreateView, so restoring the switch recomputes nothing. The try here wraps only
            // the registration; exceptions thrown later inside the listener are not caught by it.
            tax_inclusive_cb.setOnClickListener {
                when {
                    tax_inclusive_cb.isChecked -> {
                        isTaxInclusive = true
                        AppSharedPref.setBooleanPreferences(requireContext(), "isTaxInclusive",
                            isTaxInclusive)
                    }
                    else -> {
                        isTaxInclusive = false
                        AppSharedPref.setBooleanPreferences(requireContext(), "isTaxInclusive",
                            isTaxInclusive)
                    }
                }

                // Refresh the line items of the active integration
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "Reckon" -> {
                        reckonCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "QuickBook" -> {
                        qboCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "Xero" -> {
                        xeroCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "FreshBooks" -> {
                        freshBooksCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "ZarMoney" -> {
                        zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                    }
                }

                // Totals are recomputed for every integration, including those with no adapter
                // refresh above.
                calSubTotalWithLineItems()
            }
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Recalculates the sub-total, tax and total fields from the line items or the receipt,
    // depending on the integration in use.
    private fun calSubTotalWithLineItemsCopy() {
        // Unlike calSubTotalWithLineItems, the "Reckon" and "QuickBook" branches here rewrite each
        // item's stored totalPrice, and an empty list falls back to receiptModel's subtotal,
        // taxAmount and totalAmount.
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
        when (integrationWith) {
            "Reckon" -> {
                val lineItems = lineitemarryalist
                if (lineItems != null && lineItems.isNotEmpty()) {
                    var totalSubtotal = 0.0
                    var totalTaxAmount = 0.0

                    if (true == isTaxInclusive) {
                        for (item in lineItems) {

                            item.isTaxInclusive = true

                            // Inclusive: the item's tax is added into its totalPrice, so 100 with
                            // tax 10 becomes "110.0"; the subtotal and total fields both show the
                            // sum of these new prices.
                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() + item.taxAmount.toString().toDouble()
                            item.totalPrice = totalTaxAmountString.toString()

                            val taxamount = item.taxAmount?.toDouble()
                            val totalPrice = item.totalPrice?.toDouble()
                            totalSubtotal += df.format(totalPrice).toDoubleOrNull() ?: 0.0
                             totalTaxAmount += df.format(taxamount).toDoubleOrNull() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            total_amount_et.setText(df.format(total))
                        }
                    } else {

                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent?.toDouble()
                            val totalPrice = item.totalPrice!!.toDouble()

                            val taxamount = if (taxPercent != null) {
                                taxPercent * totalPrice / 100f
                            } else null

                            String.format("%.2f", taxamount).toDouble()

                            item.isTaxInclusive = false
                            // Exclusive: the item's tax is subtracted from its totalPrice, so 110
                            // with tax 10 becomes "100.0"; the subtotal sums the new prices and
                            // the total adds the current tax field text.
                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() - item.taxAmount.toString().toDouble()
                            item.totalPrice = totalTaxAmountString.toString()

                            totalSubtotal += item.totalPrice?.toDouble() ?: 0.0
                            totalTaxAmount += item.taxAmount?.toDouble() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            total_amount_et.setText(df.format(total + tax_amount_et.text.toString().toDouble()))
                        }
                    }

                    // The tax field is set from the summed item taxes after the loop.
                    tax_amount_et.setText(df.format(totalTaxAmount))
                    checkTaxValidation()
                } else {
                    // Handle case where lineItems list is null or empty
                    sub_total_et.setText(df.format(receiptModel?.subtotal))
                    tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                    total_amount_et.setText(df.format(receiptModel?.totalAmount))
                    checkTaxValidation()
                }

            }

            "QuickBook" -> {
                // Same steps as the "Reckon" branch.
                val lineItems = lineitemarryalist
                if (lineItems != null && lineItems.isNotEmpty()) {
                    var totalSubtotal = 0.0
                    var totalTaxAmount = 0.0

                    if (true == isTaxInclusive) {
                        for (item in lineItems) {
                            item.isTaxInclusive = true

                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() + item.taxAmount.toString().toDouble()
                            item.totalPrice = totalTaxAmountString.toString()

                            val taxamount = item.taxAmount?.toDouble()
                            val totalPrice = item.totalPrice?.toDouble()
                            totalSubtotal += df.format(totalPrice).toDoubleOrNull() ?: 0.0
                             totalTaxAmount += df.format(taxamount).toDoubleOrNull() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            total_amount_et.setText(df.format(total))
                        }
                    } else {
                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent?.toDouble()
                            val totalPrice = item.totalPrice!!.toDouble()

                            val taxamount = if (taxPercent != null) {
                                taxPercent * totalPrice / 100f
                            } else null

                            String.format("%.2f", taxamount).toDouble()

                            item.isTaxInclusive = false
                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() - item.taxAmount.toString().toDouble()
                            item.totalPrice = totalTaxAmountString.toString()

                            totalSubtotal += item.totalPrice?.toDouble() ?: 0.0
                            totalTaxAmount += item.taxAmount?.toDouble() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            total_amount_et.setText(df.format(total + tax_amount_et.text.toString().toDouble()))
                        }
                    }

                    tax_amount_et.setText(df.format(totalTaxAmount))
                    checkTaxValidation()
                } else {
                    sub_total_et.setText(df.format(receiptModel?.subtotal))
                    tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                    total_amount_et.setText(df.format(receiptModel?.totalAmount))
                    checkTaxValidation()
                }

            }

            else -> {
                val lineItems = lineitemarryalist
                if (lineItems != null && lineItems.isNotEmpty()) {
                    var totalSubtotal = 0.0
                    var totalTaxAmount = 0.0

                    // Other integrations, inclusive: subtotal = price / (1 + p/100), and tax =
                    // price minus the two-place subtotal, so 110 at p 10 gives 100.00 and 10.00.
                    // Stored prices are not changed here.
                    if (true == isTaxInclusive) {
                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent
                            val subtotal = item.totalPrice?.let {
                                taxPercent?.let { fb -> (it.toDouble() / (1 + fb / 100)) }
                            }
                            val taxAmount = subtotal?.let {
                                item.totalPrice?.let { totalPrice ->
                                    totalPrice.toDouble() - df.format(subtotal).toDouble()
                                }
                            }

                            item.taxAmount = df.format(taxAmount).toString()

                            item.isTaxInclusive = true

                            totalSubtotal += df.format(subtotal).toDoubleOrNull() ?: 0.0
                            totalTaxAmount += df.format(taxAmount).toDoubleOrNull() ?: 0.0
                        }
                    } else {
                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent?.toDouble()
                            val totalPrice = item.totalPrice!!.toDouble()

                            // Exclusive: tax = p × price / 100, stored unrounded.
                            val tax = if (taxPercent != null) {
                                taxPercent * totalPrice / 100f
                            } else null

                            item.taxAmount = tax.toString()

                            item.isTaxInclusive = false

                            totalSubtotal += item.totalPrice?.toDouble() ?: 0.0
                            totalTaxAmount += item.taxAmount?.toDouble() ?: 0.0
                        }
                    }

                    // The fields are written once from the sums; the total is parsed back from the
                    // two fields.
                    sub_total_et.setText(df.format(totalSubtotal))
                    tax_amount_et.setText(df.format(totalTaxAmount))
                    val total = sub_total_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(total + tax_amount_et.text.toString().toDouble()))
                    checkTaxValidation()
                } else {
                    // No items: the same fallback as in calSubTotalWithLineItems.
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

    // Builds a Xero sales invoice from the form and pushes it in a batch request.
    private fun receiptDataPushToXero(filepath: String){
        // Offline only shows a dialog. Otherwise one CreateXeroBillRequest is built from the form
        // and line items and posted as a one-element batch; filepath is the manual invoice
        // response data and becomes docId, or null when it is not a number.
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
                val customersArrayList = ArrayList<CreateXeroBillRequest>()
                customersArrayList.clear()
                val data = CreateXeroBillRequest()
                data.docId = filepath.toIntOrNull()
                data.vendorName = vendor_name_et.text?.trim()?.toString()
                data.vendorAddress = customer_address.text.trim().toString()
                data.companyId = companyId
                // clientId is fixed at "0"; the customer goes by name, address and phone.
                data.clientId = "0"
                data.phoneNumber = phone_et.text?.trim()?.toString()

                val pushBillXero = PushBillXero()
                // Date and due date are the same picked date in yyyy-MM-dd.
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

                // The currency code comes from the selected currency, which createsalesinvoice has
                // already required.
                pushBillXero.currencyCode = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code

                pushBillXero.type = "ACCREC"
                pushBillXero.invoiceNumber = invoice_name_et.text?.trim()?.toString()

                // Line amounts are declared inclusive or exclusive from the switch.
                if (isTaxInclusive) {
                    pushBillXero.lineAmountTypes = "Inclusive"
                } else {
                    pushBillXero.lineAmountTypes = "Exclusive"
                }
                val lineArrayList = ArrayList<PushBillXero.Line>()
                lineArrayList.clear()
                for (lineItem in lineitemarryalist) {
                    val line = PushBillXero.Line()
                    // Unit price is derived from the line total divided by the quantity
                    val price = lineItem.qty?.let { qty -> lineItem.totalPrice?.let { it.toDouble() / qty.toFloat() } }
                    // The unit amount is the unrounded Double as a string: a total of "10.00" with
                    // qty "3" gives "3.3333333333333335", and a null quantity or total gives
                    // "null".
                    line.unitAmount = price.toString()
                    line.quantity = lineItem.qty
                    // Items without a category send "-1" as account code.
                    line.accountCode = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) "-1" else lineItem.freshBooksCategoryId
                    line.description = lineItem.itemName?.trim()
                    // The tax amount is the item's stored string; its percent becomes taxRate, its
                    // group id taxType and its group name taxName.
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
                val call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>> =
                    ApiConnection.createXeroBatchMultiBills(customersArrayList)
                // The progress dialog opens after building, and every callback path closes it.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateXeroBillRes>>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>, response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes>>>) {
                        // A 500 shows an error dialog and falls through; statuses other than 200
                        // and 500 only close the progress dialog.
                        if (response.code() == 500) {
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                        println("MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())

                        if (response.code() == 200) {
                            val loginRes = response.body()
                            // Success toasts the message and opens the sales invoice list on the
                            // pushed tab; otherwise the message is shown in a dialog.
                            if (loginRes?.success == true) {
                                ProjectUtils.showToast(requireContext(), loginRes?.message)
                                if (loginRes?.success == true){
                                    findNavController().navigate(R.id.nav_view_upload_sales_invoice, bundleOf("goToTab" to getString(R.string.tab_title_pushed)))
                                }
                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), "", loginRes?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>, t: Throwable) {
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
                // Building errors only print a stack trace.
                e.printStackTrace()
            }
        }

    }

    // push to FreshBooks
    private fun receiptDataPushToFreshBooks(receiptAction: String) {
        // Builds one FreshBooksInvoiceRequest and posts it as a one-element batch together with
        // the company id held in usernameStr. receiptAction is the manual invoice response data
        // and becomes docId, or null when it is not a number; offline only a dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val usernameStr = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val FreshBooksBatchSalesInvoiceAL = ArrayList<FreshBooksInvoiceRequest>()
                FreshBooksBatchSalesInvoiceAL.clear()

                val freshBooksInvoiceRequest = FreshBooksInvoiceRequest()
                freshBooksInvoiceRequest.docId=receiptAction.toIntOrNull()
                freshBooksInvoiceRequest.vendor=  vendor_name_et.text?.toString()?.trim()
                freshBooksInvoiceRequest.url = receiptModel?.url
                freshBooksInvoiceRequest.phoneNumber=phone_et.text?.toString()?.trim()
                freshBooksInvoiceRequest.vendorAddress=customer_address.text.toString()

                val freshBooksInvoiceDeatilsRequest = FreshBooksInvoiceRequest.Invoice()
                // The invoice currency and create date come from the selected currency and the
                // picked date.
                freshBooksInvoiceDeatilsRequest.currency_code = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
                freshBooksInvoiceDeatilsRequest.create_date = ProjectUtils.changeStringDateFormat(create_date_tv.text?.toString()
                    ?.trim(), "dd.MM.yyyy", "yyyy-MM-dd")

                val freshBooksInvoiceDeatilsAL = ArrayList<FreshBooksInvoiceRequest.Invoice.lines>()
                freshBooksInvoiceDeatilsAL.clear()

                lineitemarryalist.forEach { lineItem ->
                    val objFreshBooksInvoiceDeatilsRequest = FreshBooksInvoiceRequest.Invoice.lines()
                    val array = ArrayList<String>()
                    array.clear()

                    // Unit Cost
                    val lineModelUnitCost = FreshBooksInvoiceRequest.Invoice.lines.unit_cost()
                    lineModelUnitCost.code= getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code
                    // Unit cost is the unrounded total divided by the quantity, as a string:
                    // "10.00" with qty "4" gives "2.5", and a null quantity or total gives "null".
                    lineModelUnitCost.amount = lineItem.qty?.let { lineItem.totalPrice?.toDouble()?.div(it.toFloat()) }.toString()

                    // Line Data
                    objFreshBooksInvoiceDeatilsRequest.qty = lineItem.qty?.toDouble()
                    objFreshBooksInvoiceDeatilsRequest.type = "0"
                    objFreshBooksInvoiceDeatilsRequest.name= lineItem.itemName
                    objFreshBooksInvoiceDeatilsRequest.description = lineItem.itemName?.trim()
                    // taxAmount1 carries the item's tax percent, not an amount, under the fixed
                    // name "Other Tax".
                    objFreshBooksInvoiceDeatilsRequest.taxAmount1 = lineItem.freshBooksTaxPercent?.toDouble()
                    objFreshBooksInvoiceDeatilsRequest.taxName1= "Other Tax"
                    objFreshBooksInvoiceDeatilsRequest.Unit_cost = lineModelUnitCost

                    freshBooksInvoiceDeatilsAL.add(objFreshBooksInvoiceDeatilsRequest)

                }

                freshBooksInvoiceDeatilsRequest.linesInvoice = freshBooksInvoiceDeatilsAL

                freshBooksInvoiceRequest.invoice = freshBooksInvoiceDeatilsRequest
                FreshBooksBatchSalesInvoiceAL.add(freshBooksInvoiceRequest)

                /* prepare api to call */
                val call = ApiConnection.createFreshBooksBatchSalesInvoice(usernameStr, FreshBooksBatchSalesInvoiceAL)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(
                    object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                        override fun onResponse(call: Call<FreshBooksGenricResponse<BaseResponse>>, response: Response<FreshBooksGenricResponse<BaseResponse>>) {
                            // A 500 shows an error dialog and falls through.
                            if (response.code() == 500) {
                                DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong),getString(R.string.something_went_wrong_message))
                            }
                             println("MMC Receipt receiptDataPushToFreshBooks success "+
                                     Gson().toJson(response.body())+"/n" + response.body().toString())

                            DialogUtil.hideProgress(requireActivity())
                            //try to get response code
                            if (response.code() == 200) {
                                //check for success
                                if (response.body()?.success==true&&response.body()?.statuscode==200) {
                                    ProjectUtils.showToast(requireContext(), response.body()?.message)

                                    if (response.body()?.success==true) {
                                        val bundle = bundleOf("goToTab" to getString(R.string.tab_title_pushed))
                                        findNavController().navigate(R.id.nav_view_upload_sales_invoice,bundle)
                                    }

                                } else {
                                    // Statuscode 406 shows the server message and 403 a fixed
                                    // authorization message; both offer a button that opens
                                    // account settings through the listener classes. Other codes
                                    // show the message.
                                    when (response.body()?.statuscode) {
                                        406 -> {
                                            DialogUtil.showTwoButtonDialog(
                                                requireContext(), "", response.body()?.message,requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel)
                                                , ReceiptPushAccountSettingsListener(this@CreateSalesInvoiceFragment))
                                        }
                                        403 -> {
                                            DialogUtil.showTwoButtonDialog(
                                                requireContext(), "",requireContext().getString(R.string.freshbooks_authorize_check_message),requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel)
                                                , ReceiptPushRetryAccountSettingsListener(this@CreateSalesInvoiceFragment))
                                        }
                                        else -> {
                                            DialogUtil.showOkButtonDialog(
                                                requireContext(), "", response.body()?.message)
                                        }
                                    }

                                }
                            }
                        }

                        override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                            DialogUtil.hideProgress(requireActivity())
                            println("MMC Receipt receiptDataPushToFreshBooks error "+ t.message)
                            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title),getString(R.string.something_went_wrong_message))
                        }
                    })
            } catch (e: Exception) {
                // Building errors only print a stack trace.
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
     * Method to get the FreshBooks categories list
     */
    private fun getMMCFreshBooksCategories() {
        // Categories keep the order the server sends, with no sort. Offline only a dialog is
        // shown, and a network failure shows an error dialog.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.getFreshBooksCategories(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<FreshBooksCategoriesResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        response: Response<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>
                    ) {
                        println("MMC Receipt getMMCFreshBooksCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val output = response.body()
                            freshBooksCategoryAL?.clear()
                            freshBooksCategoriesResponseAL?.clear()
                            if (output?.success == true && output.statuscode == 200) {
                                // A successful response with no categories leaves the cleared
                                // lists empty and shows a toast.
                                if (output.data?.categories != null && output.data?.categories!!.size > 0) {

                                    // The "Select category" label and the "Uncategorized" Category
                                    // both go to index 0 so the two lists stay aligned.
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
                                            "", 0
                                        )
                                    )
                                    for (categories in output.data?.categories!!) {
                                        freshBooksCategoryAL?.add(categories?.category.toString())
                                        freshBooksCategoriesResponseAL?.add(categories)
                                    }
                                    freshBooksCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        getString(R.string.no_freshbooks_category)
                                    )
                                }

                            } else if (output?.statuscode == 403) {

                                // Statuscode 403 shows the authorization message and 406 the
                                // server message; both dialogs' positive buttons open account
                                // settings.
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    FreshBooksCategoriesAccountSettingsListener(this@CreateSalesInvoiceFragment)
                                )
                            } else if (output?.statuscode == 406) {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    output?.message,
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    FreshBooksCategoriesRetryAccountSettingsListener(this@CreateSalesInvoiceFragment)
                                )

                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    output?.message,
                                )
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCFreshBooksCategories error " + t.message)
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
     * Method to get the Zar Money categories list
     */
    private fun getMMCZarMoneyCategories() {
        // Offline only a dialog is shown; a network failure shows an error dialog.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.getZarMoneyCategories(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val output = response.body()
                            zarMoneyCategoryAL?.clear()
                            zarMoneyCategoriesResponseAL?.clear()
                            // An unsuccessful body shows nothing, and the lists stay cleared.
                            if (output?.success == true && output?.statuscode == 200) {
                                val data = output?.data?.sortedBy { it?.name }
                                if (data != null && data.size > 0) {
                                    // Payable and receivable accounts are not offered as categories
                                    var dataToShow = data.filter {
                                        it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable"
                                    }
                                    // The "Select category" entry is added even when the filter
                                    // leaves no accounts, so the list may then hold only that
                                    // entry.
                                    zarMoneyCategoryAL?.add(0, "Select category")
                                    zarMoneyCategoriesResponseAL?.add(
                                        0, ZarMoneyCategoriesResponse(
                                            "",
                                            "",
                                            false,
                                            null,
                                            null,
                                            0,
                                            "Uncategorized"
                                        )
                                    )
                                    for (categories in dataToShow) {
                                        zarMoneyCategoryAL?.add(categories?.name.toString())
                                        zarMoneyCategoriesResponseAL?.add(categories)
                                    }
                                    zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                                } else {
                                    // A successful but empty list shows the server message as a
                                    // toast.
                                    ProjectUtils.showToast(requireContext(), output?.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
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
     * Loads the default categories sorted by freshBooksCategory and notifies the default adapter.
     * Unlike the integration lists, no "Select category" entry is inserted, so index 0 is the
     * first category from the server.
     */
    private fun getMMCDefaultCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>> =
                    ApiConnection.getMMCDefaultCategory(companyId)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>
                    ) {
                        println("MMC Receipt getMMCDefault categories success " + Gson().toJson(response.body())+"/n"+response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val resp: FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>? =
                                response.body()
                            defaultMMCCategoryAL?.clear()
                            defaultMMCCategoriesResponseAL?.clear()
                            if (resp != null && resp.success == true && resp.statuscode == 200) {
                                val list: List<DefaultMMCCategoryResponse>? =
                                    resp.data?.sortedWith(compareBy<DefaultMMCCategoryResponse> { it.freshBooksCategory })
                                if (list != null && list.size > 0) {
                                    for (item: DefaultMMCCategoryResponse in list) {
                                        defaultMMCCategoryAL?.add(item.freshBooksCategory.toString())
                                        defaultMMCCategoriesResponseAL?.add(item)
                                    }
                                    defaultMMCCatlineItemAdapter.notifyDataSetChanged()
                                }
                            } else {
                                // An unsuccessful body shows its message as a toast.
                                ProjectUtils.showToast(requireContext(), resp?.message)
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCDefault categories error " + t.message)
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
     * Loads the classifications into the classification spinner and preselects the one named in
     * receiptModel's first line item. It runs without a progress dialog, and offline and failure
     * cases show nothing to the user.
     */
    private fun getReckonClassificationCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                val call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> =
                    ApiConnection.getReckonClassificationCategories(companyId)

                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>
                    ) {

                        println("MMC Receipt getMMCReckonsales classification api success " + Gson().toJson(response.body())+"/n"+response.body())

                        if (response.code() == 200) {
                            // Any 200 clears both lists before refilling them.
                            receiptReckonClassificationAL?.clear()
                            receiptReckonClassificationResponseAL?.clear()

                            if ((response.body() != null) && (response.body()?.success == true) && (response.body()?.statuscode == 200)) {
                                val list = response.body()?.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })
                                if (list != null && list.size > 0) {
                                    val listOrd: List<ReckonClassificationResponse>? =
                                        response.body()?.data?.sortedWith(compareBy<ReckonClassificationResponse> { it.name })
                                    if (listOrd != null && listOrd.size > 0) {
                                        // "Select classification" and its paired response go first
                                        // so spinner positions match response indexes.
                                        receiptReckonClassificationAL?.add(0, "Select classification")
                                        receiptReckonClassificationResponseAL?.add(0,
                                            ReckonClassificationResponse(
                                                "",
                                                 "",
                                                "",
                                                " ",
                                                ""))
                                        for (item: ReckonClassificationResponse in listOrd) {
                                            receiptReckonClassificationAL?.add(item.name.toString())
                                            receiptReckonClassificationResponseAL?.add(item)
                                        }
                                        reckonClassificationAdapter.notifyDataSetChanged()
                                        // The name to preselect is trackingCategoryName1 of
                                        // receiptModel's first line item, or of a new
                                        // TrackingCategory when there is none.
                                        val tracking : TrackingCategory = receiptModel?.lineItems?.getOrNull(0)?.trackingCategory ?: TrackingCategory()
                                        if(receiptReckonClassificationResponseAL != null){

                                            // Each non-matching entry before the match selects 0;
                                            // the first match selects its own index and stops the
                                            // loop. With no match the spinner ends on 0.
                                            for (i in 0 until receiptReckonClassificationResponseAL!!.size) {
                                                Log.e("NUMBER", receiptReckonClassificationResponseAL!![i].toString())
                                                if (receiptReckonClassificationResponseAL!![i].name == tracking.trackingCategoryName1) {
                                                    classification_sp?.setSelection(i, false)
                                                    println("reckonclassif$i")
                                                    break
                                                } else {
                                                    classification_sp?.setSelection(0, false)
                                                    println("reckonclassifielse")
                                                }
                                            }
                                        }else{
                                            classification_sp?.setSelection(0, false)
                                        }
                                    } else {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            response.body()?.message
                                        )
                                    }

                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCreckon Tax group api error " + t.message)
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun receiptDataPushToZarMoney(data: String) {

    }

}
