package com.calreria.mmcreceipt.activities.createsales_invoice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.SearchableSpinner
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Serves as the click listener for its own views; date_imv, save_tv, line_item_add_iv, push_tv and
 * create_date_tv all pass this in onCreateView.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private var param1: String? = null
    private lateinit var rootView: View
    private lateinit var date_imv: ImageView
    private var isTaxInclusive  = false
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

    var linint = 0

    private lateinit var xeroVendorItemAdapter: ArrayAdapter<String>
    private lateinit var qBoTaxAdapter: ArrayAdapter<String>
    lateinit var reckonClassificationAdapter: ArrayAdapter<String>

    private lateinit var receiptModel:ReceiptModel
    private var validTaxAmountCal = 0.00

    private var isDateChanged = false
    private lateinit var l_selectTax: LinearLayout

    private lateinit var defaultMMCCatlineItemAdapter: LineItemAdapter<DefaultMMCCategoryResponse>
    private lateinit var freshBooksCatlineItemAdapter: LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>

    /**
     * Captured when the fragment is constructed, in the default time zone and locale, so it holds
     * that moment until changed.
     */
    private var mCalendar: Calendar = Calendar.getInstance()
    private var currencyAL = ArrayList<String>()
    private var getAllCurrencyResponseAL = ArrayList<GetAllCurrencyResponse>()
    /**
     * -1 lies outside every list index and marks that nothing is selected yet; the matching Old
     * field starts the same way.
     */
    private var selectedCurrencyPosition = -1
    private var selectedCurrencyPositionOld = -1
    private var reckonCategoryAL = ArrayList<String>()
    private var reckonCategoriesResponseAL = ArrayList<ReckonCategoriesResponse>()
    private var xeroCategoryAL = ArrayList<String>()
    private var xeroCategoriesResponseAL = ArrayList<XeroCategoriesResponse>()
    private var xeroCustomerAL = ArrayList<String>()
    private var xeroCustomersResponseAL = ArrayList<XeroCustomersResponse>()
    private var vendorAL = ArrayList<String>()
    private var xeroVendorResponseAL = ArrayList<XeroCustomersResponse>()
    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse> = ArrayList()
    private var lineitemResponseAL = ArrayList<LineItem>()
    var lineitemarryalist = ArrayList<LineItem>()
    private var qboCategoryAL = ArrayList<String>()
    private var qboCategoriesResponseAL = ArrayList<QBOCategoriesResponse>()
    private var qboCustomerAL = ArrayList<String>()
    private var qboCustomersResponseAL = ArrayList<QBOCustomersResponse>()
    /**
     * -1 lies outside every list index, as with the currency position.
     */
    private var selectedCustomerPosition = -1
    private var selectedCustomerPositionOld = -1
    /**
     * Always two decimals, no grouping, default HALF_EVEN rounding: 12.5 gives "12.50", 1234.5
     * gives "1234.50", 0.125 gives "0.12".
     */
    private val df = DecimalFormat("0.00")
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
    private var qboTaxAL = ArrayList<String>()
    private var QboTaxResponseAL = ArrayList<QBOTaxGroup>()
    /**
     * -1 lies outside every list index; selectedQboTaxPositionOld starts the same way.
     */
    private var selectedCatPositiontaxgroup = -1
    private var selectedQboTaxPositionOld = -1
    /**
     * Public and nullable, unlike the other lists, so readers must handle null.
     */
    var receiptReckonClassificationAL: ArrayList<String>? = ArrayList()
    var receiptReckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList()
    /**
     * -1 lies outside every list index; the Old field starts the same way.
     */
    private var selectedCatPositionclassification = -1
    private var selectedCatPositionclassificationOld = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // param1 stays null when there are no arguments or the key is absent.
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself; attaching here as well would give the view a second parent and throw.
    rootView = inflater.inflate(R.layout.fragment_create_sales_invoice, container, false)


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

        // Fields outlive the view, so this reset and the tax-inclusive read below run again each
        // time the view is rebuilt, such as on return from the back stack.
        isExpenseOrBill = false
        // Comparing against true means any result that is not true, including null if the call can
        // return one, leaves tax-inclusive off.
        if (true == AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")) {
            isTaxInclusive = true
          tax_inclusive_cb.isChecked = true
        } else {
            isTaxInclusive = false
        tax_inclusive_cb.isChecked = false
        }
        // Every registered view routes to the same onClick, which must tell the views apart by
        // their id.
        date_imv.setOnClickListener(this)
        save_tv.setOnClickListener(this)
        line_item_add_iv = rootView.findViewById(R.id.line_item_add_iv)
        line_item_add_iv.setOnClickListener(this)
        // push_tv and create_date_tv are lateinit but are not looked up in this method, so they
        // must be assigned before this point; reading a lateinit property before assignment throws
        // UninitializedPropertyAccessException.
        push_tv.setOnClickListener(this)
        create_date_tv.setOnClickListener(this)
        getMMCFreshbooksAllCurrecny()
       setUpAllSpinner(rootView)
        watchTaxInclusive()


        return rootView
    }


}
