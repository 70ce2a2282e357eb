package com.calreria.mmcreceipt.activities.ui.createbill

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.PaymentMethodResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.SearchableSpinner
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

// Fragment for the bill and expense entry screen.
class CreateBill : Fragment(), View.OnClickListener {
    private var param1: String? = null

    /**
     * Each lateinit view must be assigned before its first read. A read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vendor_name_et: EditText
    private lateinit var invoice_name_et: EditText
    private lateinit var create_date_tv: TextView
    private lateinit var customer_address: EditText
    private lateinit var date_imv: ImageView
    private lateinit var phone_et: EditText
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText
    private lateinit var tax_inclusive_cb: SwitchCompat
    private lateinit var classification_sp: Spinner
    private lateinit var payment_sp: Spinner
    private lateinit var edit_note1: EditText
    private lateinit var customer_name_tv: TextView
    private lateinit var noLineItemTV: TextView
    private lateinit var currency_symbol_subtotal: TextView
    private lateinit var currency_symbol_tax: TextView
    private lateinit var currency_symbol_total: TextView
    private lateinit var push_as_bill_tv: TextView
    private lateinit var push_as_expense_tv: TextView
    private lateinit var mark_as_billable_rl: RelativeLayout
    private lateinit var mark_as_billable_tv: TextView
    private lateinit var line_item_add_iv: ImageView

    private lateinit var currencyAdapter: ArrayAdapter<String>
    private lateinit var paymentSpinnerAdapter: ArrayAdapter<String>
    private lateinit var xeroVendorItemAdapter:ArrayAdapter<String>
    lateinit var reckonClassificationAdapter:ArrayAdapter<String>
    /**
     * Holds the time the fragment instance was built, in the default time zone. It does not
     * advance on its own.
     */
    private var mCalendar: Calendar = Calendar.getInstance()

    private lateinit var currencySP: SearchableSpinner

    private var currencyAL = ArrayList<String>()
    private var getAllCurrencyResponseAL = ArrayList<GetAllCurrencyResponse>()
    /**
     * -1 means no currency is selected. Check for it before indexing currencyAL or
     * getAllCurrencyResponseAL, because index -1 throws.
     */
    private var selectedCurrencyPosition = -1
    private var selectedCurrencyPositionOld = -1

    private lateinit var reckonCatlineItemAdapter:LIneitemAdapterCreateBill<ReckonCategoriesResponse>
    private var reckonCategoryAL = ArrayList<String>()
    private var reckonCategoriesResponseAL = ArrayList<ReckonCategoriesResponse>()

    private lateinit var xeroCatlineItemAdapter:LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private var xeroCategoryAL = ArrayList<String>()
    private var xeroCategoriesResponseAL = ArrayList<XeroCategoriesResponse>()

    private var xeroCustomerAL = ArrayList<String>()
    private var xeroCustomersResponseAL = ArrayList<XeroCustomersResponse>()

    private var vendorAL = ArrayList<String>()
    private var xeroVendorResponseAL = ArrayList<XeroCustomersResponse>()

    /**
     * Nullable although it starts empty, so every read needs a null check.
     */
    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse>? = ArrayList<GetImageUrlsByReceiptIdResponse>()

    /**
     * Starts as an empty list but can be set to null. Null-check it before iterating.
     */
    private var recieptmodellist: ArrayList<ReceiptModel>? = ArrayList<ReceiptModel>()


    var lineitemarryalist = ArrayList<LineItem>()

    var linint = 0

    private lateinit var qboCatlineItemAdapter:LIneitemAdapterCreateBill<QBOCategoriesResponse>
    private var qboCategoryAL = ArrayList<String>()
    private var qboCategoriesResponseAL = ArrayList<QBOCategoriesResponse>()
    private var qboCustomerAL = ArrayList<String>()
    private var qboCustomersResponseAL = ArrayList<QBOCustomersResponse>()

    private lateinit var qboDesktopCatlineItemAdapter:LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>
    private var qboCategoryDesktopAL = ArrayList<String>()
    private var qboCategoriesDesktopResponseAL = ArrayList<QBODesktopCategoriesResponse>()
    private var qboDesktopCustomerAL = ArrayList<String>()
    private var qboDesktopCustomersResponseAL = ArrayList<QBOCustomersResponse>()

    /**
     * -1 means no customer is selected, so guard any list lookup against it.
     */
    private var selectedCustomerPosition = -1
    private var selectedCustomerPositionOld = -1
    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var rootView: View

    private var isDateChanged = false
    private var isTaxInclusive = false
    private var isMarkBillableChange = false
    /**
     * Always prints two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00". Rounding is
     * half-even, so 0.125 gives "0.12". Separators follow the default locale, so the output may
     * use a comma.
     */
    private val df = DecimalFormat("0.00")
    private var validTaxAmountCal = 0.00
    private val taxPercent = 30
    private lateinit var lineItemRV: RecyclerView
    private lateinit var save_tv: TextView

    private lateinit var zarMoneyCatlineItemAdapter:LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>
    private var zarMoneyCategoryAL = ArrayList<String>()
    private var zarMoneyCategoriesResponseAL = ArrayList<ZarMoneyCategoriesResponse>()

    private lateinit var freshBooksCatlineItemAdapter:LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private var freshBooksCategoryAL = ArrayList<String>()
    private var freshBooksCategoriesResponseAL = ArrayList<FreshBooksCategoriesResponse.Category>()
    private var freshBooksBusinessesResponseAL = ArrayList<FreshBooksBusinessMembersResponse>()
    /**
     * -1 means no business is selected and must not be used as an index.
     */
    private var selectedBusinessPosition = -1
    /**
     * Nullable, so null is a third state besides true and false. A check written as "== true"
     * treats null as false.
     */
    private var isAuthorizeWithFreshBooks: Boolean? = false



    private lateinit var defaultMMCCatlineItemAdapter:LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>
    private var defaultMMCCategoryAL = ArrayList<String>()
    private var defaultMMCCategoriesResponseAL = ArrayList<DefaultMMCCategoryResponse>()
    private var freshBooksCustomerAL = ArrayList<String>()
    private var freshBooksCustomersResponseAL = ArrayList<FreshBooksCustomersResponse>()

    private var isExpenseOrBill = true




    /**
     * -1 means no payment method is selected. Check for it before indexing paymentmethodAL.
     */
    private var selectedCatPositionpayment = -1

    private var selectedPaymentPositionOld = -1
    private var paymentmethodAL = ArrayList<String>()
    private var paymentmethodALResponseAL = ArrayList<PaymentMethodResponse>()

    /**
     * Nullable rather than lateinit, so null means the layout has not been looked up. Access it
     * through a safe call.
     */
    private  var l_paymentAccount1:LinearLayout? = null



    var receiptReckonClassificationAL: ArrayList<String>? = ArrayList<String>()
    var receiptReckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList<ReckonClassificationResponse>()
    /**
     * -1 means no classification is selected. Guard lookups into the classification lists with it.
     */
    private var selectedCatPositionclassification = -1
    private var selectedCatPositionclassificationOld = -1
    private lateinit var receiptModel: ReceiptModel

    /**
     * This runs before the view exists, so only the arguments bundle is read here. None of the
     * lateinit views may be touched yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is created without a bundle, and getString returns
        // null for a missing key. In both cases param1 stays null.
        arguments?.let {
            param1 = it.getString("param1")
        }
    }


}
