/*
 * Shows a dialog for entering or changing one bill line item, writes the entered values into the
 * passed LineItem and hands that item to the caller's listener. onCreateView reads the active
 * integration from shared preferences in several passes. The first pass sets which tax and
 * category fields are visible. The second attaches tax, class, tracking and classification
 * spinners to adapters over lists that the loader calls fill. The third shows a starting tax
 * amount, and the view is finished by preselecting the line item's category and attaching watchers
 * and click handlers. Spinner listeners only record positions in fields, and onSaveClick later
 * reads those positions as indexes into the matching response lists, so each display list must
 * stay in step with its response list. Xero tracking options, Reckon classifications and the last
 * picked Xero category live in the companion object and are shared across instances.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.calreria.mmcreceipt.MMCReceiptApplication
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.ReceiptTypeImagesAdapter
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.AllClass
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.Option
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.ReckonTaxGroup
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.DecimalDigitsInputFilter
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Dialog for adding or editing one line item while creating a bill. T is the category response
 * type of the active integration. categoriesResponseAL is read by category spinner position, in
 * step with categoryAL. lineItem is changed in place and handed to mSaveClickListener on save.
 * Each element of categoriesResponseAL is cast to the response type of the integration stored
 * under "prefKeyIntegrationWith", so T must match that integration. A mismatch throws
 * ClassCastException inside the try blocks, where it is printed and the line item's category id
 * and name stay unchanged.
 */
class LIneItemAddEditDialogCreateBill<T>(
    val receipt: ReceiptModel?,
    val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
    val categoryAL: ArrayList<String>?,
    val categoriesResponseAL: ArrayList<T>,
    val mContext: Context,
    val lineItem: LineItem,
    val optionClickListner: OnOptionClickListner2
) : DialogFragment() {

    // The fragment manager recreates a shown dialog (after a rotation or a restart) through this
    // constructor; without its caller's data and listener the dialog closes in onCreate.
    constructor() : this(null, null, null, ArrayList(), MMCReceiptApplication.appContext, LineItem(), object : OnOptionClickListner2 { override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {} })

    /**
     * Built in onCreateView over categoryAL, so the spinner rows are the categoryAL strings in
     * order and a row's position doubles as the index read from categoriesResponseAL.
     */
    private lateinit var catAdapter: ArrayAdapter<String>
    /**
     * Holds the same listener object as optionClickListner; onSaveClick calls optionClickListner
     * directly rather than going through this field.
     */
    private var mSaveClickListener: OnOptionClickListner2? =
        optionClickListner
    /**
     * Pages the receipt images in the slider; created in onCreateView from receiptUrlList, the
     * activity and the receipt id.
     */
    private lateinit var receiptTypeImagesAdapter: ReceiptTypeImagesAdapter
    /**
     * Spinner positions of the current choices, read by the save handler. Each starts at 0.
     * Index into categoriesResponseAL. A negative value, or the "Select category" row that all
     * lists but QuickBooks Online's and Reckon's lead with, means no category is chosen and blocks
     * saving.
     */
    private var selectedCatPosition = 0
    /**
     * Position picked in the tax spinner. It indexes QboTaxResponseAL for Xero and QuickBooks
     * Online, and reckonTaxResponseAL for Reckon. The start value 0 is the first row, which after
     * a Xero category pick is the "Select Tax" placeholder entry.
     */
    private var selectedCatPositiontaxgroup = 0
    /**
     * Set while preselecting the line item's existing category: its index in categoriesResponseAL
     * when the lookup finds it, otherwise 0.
     */
    private var selectedCatPositionOld = 0

    /**
     * Position picked in the QuickBooks Online class spinner. Outside the US region, onSaveClick
     * reads allClassResponseAL at this index.
     */
    private var selectedCatPositionclass = 0

    val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    /**
     * Class names shown in the QuickBooks Online class spinner. Row i names allClassResponseAL[i],
     * so both lists must be filled together and in the same order.
     */
    private var allClassAL: ArrayList<String>? = ArrayList()
    /**
     * Class objects read at selectedCatPositionclass, both when the class spinner changes and on
     * save.
     */
    private var allClassResponseAL = ArrayList<AllClass>()
    /**
     * Assigned only on the QuickBooks Online path of onCreateView. Under any other integration it
     * stays uninitialized, and reading it throws.
     */
    private lateinit var classAdapter: ArrayAdapter<String>
    /**
     * Adapter over qboTaxAL for the tax spinner, assigned on the Xero and QuickBooks Online paths.
     * The Xero category listener calls notifyDataSetChanged on it after rebuilding qboTaxAL in
     * place.
     */
    private lateinit var qBoTaxAdapter: ArrayAdapter<String>
    /**
     * Adapter over taxNamesAL for the Reckon tax spinner; assigned only on the Reckon path.
     */
    private lateinit var reckonTaxAdapter: ArrayAdapter<String>

    /**
     * Position in the first Xero tracking spinner. onSaveClick copies the option at this index
     * from xeroOptionResponseAL only when the position is above 0.
     */
    private var selectedtrackingoption1 = 0
    /**
     * Position in the disabled Reckon classification spinner. It is read from
     * reckonClassificationResponseAL on save only when no classification id is stored in
     * preferences; 0 is skipped.
     */
    private var selectedClassificationPosition = 0
    /**
     * Position in the second Xero tracking spinner, read from xeroOptionResponseAL1 on save when
     * it is above 0.
     */
    private var selectedtrackingoption2 = 0

    private val taxPercent = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
        // setStyle only takes effect if it is called before onCreateDialog builds the dialog,
        // which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
    }

    /**
     * Builds the whole form in one pass: visibility by region and integration, tax and tracking
     * spinners with their loader calls, a first tax amount from the line item, the receipt images,
     * the category spinner and its preselection, the text watchers, and the save and dismiss
     * handlers. The tax lists are locals captured by the listeners, the loader calls and saveLine,
     * so all of them work on the same list instances.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val dialogview = inflater.inflate(R.layout.line_item_dialog_create_bill, container, false)
        // Local lists captured by the spinner listeners, the loader calls and saveLine. Each
        // display list must be filled in step with its response list, because one spinner position
        // indexes both: taxNamesAL goes with reckonTaxResponseAL, and qboTaxAL goes with
        // QboTaxResponseAL.
        val taxNamesAL = ArrayList<String>()
        var reckonTaxResponseAL: ArrayList<ReckonTaxGroup>? = ArrayList()
        var qboTaxAL: ArrayList<String>? = ArrayList()
        var QboTaxResponseAL: ArrayList<QBOTaxGroup>? = ArrayList()
        // Assigning filters replaces the field's whole filter array, so any filters declared in
        // the layout are dropped and only this DecimalDigitsInputFilter applies. Each of the three
        // numeric fields gets its own pair of limits.
        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).filters = arrayOf(
            DecimalDigitsInputFilter(
                3,
                3
            )
        )
        dialogview.findViewById<EditText>(R.id.line_item_price_et).filters = arrayOf(
            DecimalDigitsInputFilter(
                15,
                4
            )
        )
        dialogview.findViewById<EditText>(R.id.line_item_qty_et).filters = arrayOf(
            DecimalDigitsInputFilter(
                14,
                5
            )
        )
        // Prefills name and quantity from the line item. An edit starts from its stored values,
        // and an add starts from whatever the new LineItem holds.
        dialogview.findViewById<EditText>(R.id.line_item_et).setText(lineItem.itemName)
        dialogview.findViewById<EditText>(R.id.line_item_qty_et).setText(lineItem.qty)

        // First pass over the integration: only visibility and labels. Adapters and listeners come
        // in the second pass, and starting tax amounts in the third.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "QuickBook" -> {
                // For QuickBooks Online the stored region picks the layout. A region other than
                // the six listed leaves the layout defaults unchanged.
                when (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "quickBooksOnlineRegion"
                )) {
                    "US" -> {
                        // The US region hides every tax control plus the tracking row and the
                        // select-category views, so no tax group is chosen here. onSaveClick
                        // likewise skips tax group and class for US.
                        dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).visibility = View.GONE
                        dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility = View.GONE
                        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility =
                            View.GONE
                        dialogview.findViewById<RelativeLayout>(R.id.createBill_track_category).visibility =
                            View.GONE
                        dialogview.findViewById<TextView>(R.id.select_category_tv).visibility = View.GONE
                        dialogview.findViewById<EditText>(R.id.categorySP).visibility = View.GONE
                    }
                    "IN" -> {
                        // Regions with tax groups show the tax spinner in place of the free
                        // percent field. IN also hides the tracking category row, while GB, FR, CA
                        // and AU instead show lll_category.
                        dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text = "Select Tax"
                        dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility =
                            View.VISIBLE
                        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility =
                            View.GONE
                        dialogview.findViewById<RelativeLayout>(R.id.createBill_track_category).visibility =
                            View.GONE
                    }
                    "GB" -> {
                        dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text = "Select Tax"
                        dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility =
                            View.VISIBLE
                        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility =
                            View.GONE
                        dialogview.findViewById<RelativeLayout>(R.id.lll_category).visibility = View.VISIBLE
                    }
                    "FR" -> {
                        dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text = "Select Tax"
                        dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility =
                            View.VISIBLE
                        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility =
                            View.GONE
                        dialogview.findViewById<RelativeLayout>(R.id.lll_category).visibility = View.VISIBLE
                    }
                    "CA" -> {
                        dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text = "Select Tax"
                        dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility =
                            View.VISIBLE
                        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility =
                            View.GONE
                        dialogview.findViewById<RelativeLayout>(R.id.lll_category).visibility = View.VISIBLE
                    }
                    "AU" -> {
                        dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text = "Select Tax"
                        dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility =
                            View.VISIBLE
                        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility =
                            View.GONE
                        dialogview.findViewById<RelativeLayout>(R.id.lll_category).visibility = View.VISIBLE
                    }
                }
            }
            "Xero" -> {
                // Xero and Reckon pick tax from a spinner, so the percent field is hidden on both
                // paths.
                dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text =
                    getString(R.string.select_tax)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility =
                    View.VISIBLE
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility = View.GONE
            }
            "Reckon" -> {
                dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text = "Select Tax"
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility = View.VISIBLE
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility = View.GONE
            }
            else -> {
                // Any integration other than QuickBooks Online, Xero and Reckon takes a typed tax
                // percentage, including an unset preference.
                dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text =
                    getString(R.string.tax_percentage)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility = View.GONE
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility = View.VISIBLE
                // A stored percent is shown again when editing; a null percent leaves the field as
                // the layout has it.
                if (lineItem.freshBooksTaxPercent != null) {
                    dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
                        .setText(lineItem.freshBooksTaxPercent.toString())
                }
            }
        }
        // Second pass: attaches adapters and listeners to the spinners this integration uses, and
        // starts the loads for their lists. Integrations other than Xero, QuickBooks Online and
        // Reckon get nothing here.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Xero" -> {
                // The adapter wraps qboTaxAL itself, not a copy, so entries later added to that
                // list show up once notifyDataSetChanged runs. The cast needs qboTaxAL to be
                // non-null, which its local initializer provides.
                qBoTaxAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, qboTaxAL as List<String>)
                qBoTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).adapter = qBoTaxAdapter
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).isSelected = false
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?, position: Int,
                        id: Long
                    ) {
                        // Runs on a user pick and also whenever the spinner settles on a new
                        // selection after its data changes. The displayed tax amount is therefore
                        // recomputed each time the selected tax group changes.
                        selectedCatPositiontaxgroup = position
                        // Stores the chosen rate as text under "prefKeytaxGrouprate"; a group with
                        // a null rate stores null.
                        AppSharedPref.setStringPreferences(
                            requireContext(),
                            "prefKeytaxGrouprate",
                            QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString()
                        )
                        // print to console what's selected in every step
                        Log.v(
                            "Selected Role ",
                            "$selectedCatPositiontaxgroup / ${QboTaxResponseAL?.get(selectedCatPositiontaxgroup)}"
                        )
                        var taxAmount: Double? = null
                        var computePreTaxPrice: Double? = null
                        // Read fresh from preferences on every pick, so a change to this flag made
                        // elsewhere applies to the next selection.
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")
                        try {
                            // Comparing with true sends both false and null down the tax-exclusive
                            // branch.
                            if (true == isTaxInclusive) {
                                // For an inclusive price, the tax is backed out of the total:
                                // preTax = total / (1 + rate/100) and tax = total - preTax. With
                                // total 110 and rate 10, preTax = 110 / 1.1 = 100 and tax = 10,
                                // shown as 10.0 after rounding to two places.
                                val taxGroupRates = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate
                                // the price already holds the tax: split it into the pre-tax part and the tax
                                computePreTaxPrice = taxGroupRates
                                    ?.let { (1.00f + (it / 100f)) }
                                    ?.let {
                                        lineItem.totalPrice?.toDouble()
                                            ?.div(it)
                                    }
                                // taxAmount stays null when either the rate or the total was
                                // missing, and the tax field then keeps its previous text.
                                if (computePreTaxPrice != null ) {
                                    taxAmount = computePreTaxPrice.let { lineItem.totalPrice?.toDouble()?.minus(it) }
                                }
                                if (taxAmount != null) {
                                    dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                        ProjectUtils.roundWithPrecision(taxAmount,2)
                                            .toString()
                                    )
                                }
                                dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                    getString(R.string.tax_amount_inclusive)
                                // lineItem is the caller's own object, so this flag changes it
                                // even if the dialog is later dismissed without saving.
                                lineItem.isTaxInclusive = true
                            } else {
                                // Exclusive mode shows the line item's stored tax amount rounded
                                // to two places instead of computing one from the rate.
                                if (lineItem.taxAmount != null) {
                                    dialogview?.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                        ProjectUtils.roundWithPrecision(lineItem.taxAmount!!.toDouble(),2)
                                            .toString()
                                    )
                                }
                                dialogview?.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                    getString(R.string.tax_amount_exclusive)
                                lineItem.isTaxInclusive = false
                            }
                        } catch (e: Exception) {

                        }
                        // Rewrites the price field with two decimals on every tax pick. The price
                        // watcher attached later in onCreateView is notified of this text change.
                        if (lineItem.totalPrice != null) {
                            dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                ?.setText(df.format(lineItem.totalPrice?.toDouble()))
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                // No category type or id is passed here, so the full tax list is loaded; this
                // dialog's category listener narrows it on pick.
                getXeroTaxGroupApi(
                    mContext, qboTaxAL, QboTaxResponseAL, qBoTaxAdapter, lineItem, dialogview.findViewById<Spinner>(
                        R.id.line_item_taxlisttt
                    ), null, null, selectedCatPosition
                )
                // Both Xero tracking adapters wrap the companion lists xeroOptionAL and
                // xeroOptionAL1 and are stored in the companion, so they outlive this dialog. They
                // are built on the application context, and onDestroyView detaches them from the
                // spinners.
                xeroOptionlistAdapter = ArrayAdapter(
                    requireContext().applicationContext,
                    R.layout.spinner_item_left, xeroOptionAL as List<String>
                )
                xeroOptionlistAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).adapter =
                    xeroOptionlistAdapter
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).isSelected =
                    false
                dialogview.findViewById<SearchableSpinner?>(R.id.create_bill_option_list_sp)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?, position: Int,
                        id: Long
                    ) {
                        // Only the position is kept here; onSaveClick maps it to an option from
                        // xeroOptionResponseAL.
                        selectedtrackingoption1 = position


                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                xeroOptionlistAdapter1 = ArrayAdapter(
                    requireContext().applicationContext,
                    R.layout.spinner_item_left, xeroOptionAL1 as List<String>
                )
                xeroOptionlistAdapter1.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<SearchableSpinner>(R.id.createBillOption_list_sp1).adapter =
                    xeroOptionlistAdapter1
                dialogview.findViewById<SearchableSpinner>(R.id.createBillOption_list_sp1).isSelected =
                    false
                dialogview.findViewById<SearchableSpinner?>(R.id.createBillOption_list_sp1)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?, position: Int,
                        id: Long
                    ) {
                        selectedtrackingoption2 = position
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                // The tracking spinner positions are read against xeroOptionResponseAL and
                // xeroOptionResponseAL1 at save time, so each of those lists must stay in step
                // with its display list xeroOptionAL or xeroOptionAL1.
                getMMCXeroTrackingCategories(mContext, dialogview, lineItem)
            }
            "QuickBook" -> {

                // QuickBooks Online uses the same qboTaxAL and QboTaxResponseAL pair as Xero.
                // Because the category listener narrows the list only for Xero, this tax list is
                // never filtered by category type.
                qBoTaxAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, qboTaxAL as List<String>)
                qBoTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).adapter = qBoTaxAdapter
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).isSelected = false
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view1: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Same back-out arithmetic as the Xero listener. Only the exclusive
                            // display differs: it uses String.format with two places instead of
                            // roundWithPrecision.
                            selectedCatPositiontaxgroup = position
                            AppSharedPref.setStringPreferences(
                                requireContext(),
                                "prefKeytaxGrouprate",
                                QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString()
                            )
                            // print to console what's selected in every step
                            Log.v(
                                "Selected Role ",
                                "$selectedCatPositiontaxgroup / ${QboTaxResponseAL?.get(selectedCatPositiontaxgroup)}"
                            )
                            var taxAmount: Double? = null
                            var computePreTaxPrice: Double? = null
                            val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                                requireContext(),
                                "isTaxInclusive"
                            )
                            try {
                                if (true == isTaxInclusive) {
                                    val taxGroupRates = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)
                                    computePreTaxPrice = taxGroupRates?.rate
                                        ?.let { (1.00f + (it / 100f)) }
                                        ?.let {
                                            lineItem.totalPrice?.toDouble()?.div(it)
                                        }
                                    if (computePreTaxPrice != null) {
                                        taxAmount =
                                            computePreTaxPrice.let { lineItem.totalPrice?.toDouble()?.minus(it) }
                                    }
                                    if (taxAmount != null) {
                                        dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                            ProjectUtils.roundWithPrecision(taxAmount,2)
                                                .toString()
                                        )
                                    }
                                    dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                        getString(R.string.tax_amount_inclusive)
                                    lineItem.isTaxInclusive = true
                                } else {
                                    if (lineItem.taxAmount != null) {
                                        // String.format uses Locale.US, so the decimal separator
                                        // is always a dot.
                                        dialogview?.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                            String.format(Locale.US, "%.2f", lineItem.taxAmount?.toDouble())
                                        )
                                    }
                                    dialogview?.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                        getString(R.string.tax_amount_exclusive)
                                    lineItem.isTaxInclusive = false
                                }
                            } catch (e: Exception) {

                            }
                            if (lineItem.totalPrice != null) {
                                dialogview?.findViewById<EditText>(R.id.line_item_price_et)
                                    ?.setText(df.format(lineItem.totalPrice?.toDouble()))
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                getMMCQBOTaxGroupApi(
                    mContext, qboTaxAL, QboTaxResponseAL, qBoTaxAdapter,
                    lineItem, dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt)
                )

                // The class adapter wraps allClassAL directly. The class listener and onSaveClick
                // index allClassResponseAL with the same position, so the load must fill both
                // lists in the same order.
                classAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, allClassAL as List<String>)
                classAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<Spinner>(R.id.line_item_cls_sp).adapter = classAdapter

                dialogview.findViewById<Spinner>(R.id.line_item_cls_sp).isSelected = false
                dialogview.findViewById<Spinner>(R.id.line_item_cls_sp)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?, position: Int,
                            id: Long
                        ) {
                            // Stores the picked class's name under "prefKeyClassname" on every
                            // selection; a class without a name stores null.
                            selectedCatPositionclass = position
                            AppSharedPref.setStringPreferences(
                                requireContext(),
                                "prefKeyClassname",
                                allClassResponseAL?.get(selectedCatPositionclass)?.name
                            )
                            // print to console what's selected in every step
                            Log.v(
                                "Selected Role ",
                                "$selectedCatPositionclass / ${allClassResponseAL?.get(selectedCatPositionclass)}"
                            )
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                getMMCAllClassApi(
                    mContext, allClassAL, allClassResponseAL, classAdapter, lineItem,
                    dialogview.findViewById<Spinner>(R.id.line_item_cls_sp)
                )

            }
            "Reckon" -> {
                // Reckon reuses the second tracking category row for classification, relabelled
                // and drawn in grey.
                dialogview.findViewById<RelativeLayout>(R.id.createBill_track_category1).visibility = View.VISIBLE
                dialogview.findViewById<TextView>(R.id.billTrack_cat_tv1).text = mContext.getString(R.string.classification_category)
                dialogview.findViewById<TextView>(R.id.billTrack_cat_tv1)
                    .setTextColor(mContext.getColor(R.color.colorGray1))
                // taxNamesAL and reckonTaxResponseAL form a pair and are passed together to
                // getMMCReckonTaxGroupApi. The listener indexes the response list by the position
                // shown in the name list.
                reckonTaxAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, taxNamesAL)
                reckonTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).adapter = reckonTaxAdapter
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).isSelected = false
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?, position: Int,
                        id: Long
                    ) {
                        selectedCatPositiontaxgroup = position
                        AppSharedPref.setStringPreferences(
                            requireContext(),
                            "prefKeytaxGrouprate",
                            reckonTaxResponseAL?.get(selectedCatPositiontaxgroup)?.taxRate?.toString()
                        )
                        // print to console what's selected in every step
                        Log.v(
                            "Selected Role ",
                            "$selectedCatPositiontaxgroup / ${reckonTaxResponseAL?.get(selectedCatPositiontaxgroup)}"
                        )
                        var taxAmount: Double? = null
                        var computePreTaxPrice: Double? = null
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                            requireContext(),
                            "isTaxInclusive"
                        )
                        try {
                            // Same back-out as the other listeners but at four places. With total
                            // 105 and taxRate 5, preTax = 105 / 1.05 = 100 and tax = 5. The
                            // exclusive branch below still rounds the stored amount to two places.
                            if (true == isTaxInclusive) {
                                val taxGroupRates = reckonTaxResponseAL?.get(selectedCatPositiontaxgroup)
                                computePreTaxPrice = taxGroupRates?.taxRate
                                    ?.let { (1.00f + (it / 100f)) }
                                    ?.let {
                                        lineItem.totalPrice?.toDouble()?.div(it)
                                    }
                                if (computePreTaxPrice != null) {
                                    taxAmount =
                                        computePreTaxPrice.let { lineItem.totalPrice?.toDouble()?.minus(it) }
                                }
                                if (taxAmount != null) {
                                    dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                        ProjectUtils.roundWithPrecision(taxAmount,4).toString()
                                    )
                                }
                                dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                    getString(R.string.tax_amount_inclusive)
                                lineItem.isTaxInclusive = true
                            } else {
                                if (lineItem.taxAmount != null) {
                                    dialogview?.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                        ProjectUtils.roundWithPrecision(lineItem.taxAmount!!.toDouble(),2)
                                            .toString()
                                    )
                                }
                                dialogview?.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                    getString(R.string.tax_amount_exclusive)
                               lineItem.isTaxInclusive = false
                            }
                        } catch (e: Exception) {

                        }
                        // The price is rewritten at four places, matching the precision
                        // onSaveClick stores for Reckon.
                        if (lineItem.totalPrice != null) {
                            dialogview?.findViewById<EditText>(R.id.line_item_price_et)
                                ?.setText(
                                    ProjectUtils.roundWithPrecision(lineItem.totalPrice!!.toDouble(),4).toString()
                                )
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                getMMCReckonTaxGroupApi(
                    dialogview, mContext, taxNamesAL, reckonTaxResponseAL, reckonTaxAdapter, lineItem,
                    dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt))
                // Reckon Classification
                reckonClassificationAdapter = ArrayAdapter(
                    requireContext().applicationContext,
                    R.layout.spinner_item_left, reckonClassificationAL as List<String>
                )
                // The classification adapter is stored in the companion and wraps the companion
                // list reckonClassificationAL, so its rows persist across dialogs until that list
                // is refilled.
                reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).adapter =
                    reckonClassificationAdapter
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).isSelected =
                    false
                // The classification spinner is disabled, so its position changes only from code.
                // At save time, a classification id stored in preferences takes precedence over
                // it.
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).isEnabled =
                    false
                dialogview.findViewById<SearchableSpinner?>(R.id.create_bill_option_list_sp)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?, position: Int,
                        id: Long
                    ) {
                        // Read on save only when no classification id is stored in preferences,
                        // and only when it is above 0.
                        selectedClassificationPosition = position
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }
        // Third pass: shows a starting tax amount computed from the line item's own tax percent,
        // before any tax group is picked. For Xero, QuickBooks Online and Reckon, a later spinner
        // selection overwrites these fields using the chosen group's rate.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "QuickBook" -> {
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                            requireContext(),
                            "isTaxInclusive"
                        )
                        var taxAmount: Double? = null
                        if (true == isTaxInclusive) {  // Check if true (not null or false)
                            // Backs the tax out of an inclusive total using freshBooksTaxPercent.
                            // With percent 5 and total 105, the divisor is 5/100 + 1 = 1.05,
                            // preTax is 100, and the field shows 5.00. The percent is a Float, so
                            // div(100) is a fractional division, not an integer one.
                            val computePreTaxPrice = lineItem.freshBooksTaxPercent
                                ?.div(100)
                                ?.toDouble()
                                ?.plus(1)
                                ?.let {
                                    lineItem.totalPrice?.toDouble()
                                        ?.div(it)
                                }

                            if (computePreTaxPrice != null) {
                                taxAmount = lineItem.totalPrice?.toDouble()?.minus(computePreTaxPrice)
                            }
                            if (taxAmount != null) {
                                dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                    ?.setText(df.format(taxAmount))
                            }
                            // Unlike the spinner listeners, this pass only changes the label and
                            // the field; it leaves lineItem.isTaxInclusive as it is.
                            dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                getString(R.string.tax_amount_inclusive)
                        } else {
                            // This branch has no try, so taxAmount and totalPrice must be null or
                            // numeric text here.
                            if (lineItem.taxAmount != null) {
                                dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                    ?.setText(df.format(lineItem.taxAmount?.toDouble()))
                            }
                            dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                getString(R.string.tax_amount_exclusive)
                        }
                        if (lineItem.totalPrice != null) {
                            dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                ?.setText(df.format(lineItem.totalPrice?.toDouble()))
                        }
                    }
                    "Reckon" -> {
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                            requireContext(),
                            "isTaxInclusive"
                        )
                        var taxAmount: Double? = null
                        // Reckon wraps the computation in a try, so a non-numeric total or amount
                        // leaves the fields untouched. The inclusive tax is shown at four places
                        // instead of through df.
                        try {
                            if (true == isTaxInclusive) {  // Check if true (not null or false)
                                val computePreTaxPrice = lineItem.freshBooksTaxPercent
                                    ?.div(100)
                                    ?.toDouble()
                                    ?.plus(1)
                                    ?.let {
                                        lineItem.totalPrice?.toDouble()
                                            ?.div(it)
                                    }

                                if (computePreTaxPrice != null) {
                                    taxAmount = lineItem.totalPrice?.toDouble()?.minus(computePreTaxPrice)
                                }
                                if (taxAmount != null) {
                                    dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                        ?.setText(ProjectUtils.roundWithPrecision(taxAmount,4).toString())
                                }
                                dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                    getString(R.string.tax_amount_inclusive)
                            } else {
                                if (lineItem.taxAmount != null) {
                                    dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                        ?.setText(df.format(lineItem.taxAmount?.toDouble()))
                                }
                                dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                    getString(R.string.tax_amount_exclusive)
                            }
                        } catch (e: Exception) {
                        }
                        if (lineItem.totalPrice != null) {
                            dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                ?.setText(
                                    ProjectUtils.roundWithPrecision(lineItem.totalPrice!!.toDouble(),4).toString()
                                )
                        }
                    }
                    "Xero" -> {
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                            requireContext(),
                            "isTaxInclusive"
                        )
                        var taxAmount: Double? = null
                        // Identical to the QuickBooks Online pass: Double arithmetic with
                        // two-place df output.
                        if (true == isTaxInclusive) {  // Check if true (not null or false)
                            val computePreTaxPrice = lineItem.freshBooksTaxPercent
                                ?.div(100)
                                ?.toDouble()
                                ?.plus(1)
                                ?.let {
                                    lineItem.totalPrice?.toDouble()
                                        ?.div(it)
                                }

                            if (computePreTaxPrice != null) {
                                taxAmount = lineItem.totalPrice?.toDouble()?.minus(computePreTaxPrice)
                            }
                            if (taxAmount != null) {
                                dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                    ?.setText(df.format(taxAmount))
                            }
                            dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                getString(R.string.tax_amount_inclusive)
                        } else {
                            if (lineItem.taxAmount != null) {
                                dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                    ?.setText(df.format(lineItem.taxAmount?.toDouble()))
                            }
                            dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                getString(R.string.tax_amount_exclusive)
                        }
                        if (lineItem.totalPrice != null) {
                            dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                ?.setText(df.format(lineItem.totalPrice?.toDouble()))
                        }
                    }
                    else -> {
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                            requireContext(),
                            "isTaxInclusive"
                        )
                        var taxAmount: Double? = null
                        if (true == isTaxInclusive) {  // Check if true (not null or false)
                            // The default path does the arithmetic in Float: percent/100f + 1f.
                            // The divisor therefore carries Float rounding (1.05f is not exactly
                            // 1.05) before the Double total is divided by it. df's two places hide
                            // the difference for ordinary amounts.
                            val computePreTaxPrice = lineItem.freshBooksTaxPercent
                                ?.div(100.00f)
                                ?.plus(1.00f)
                                ?.let {
                                    lineItem.totalPrice?.toDouble()
                                        ?.div(it)
                                }

                            if (computePreTaxPrice != null) {
                                taxAmount = lineItem.totalPrice?.toDouble()?.minus(computePreTaxPrice)
                            }
                            if (taxAmount != null) {
                                dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                    ?.setText(df.format(taxAmount))
                            }
                            dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                getString(R.string.tax_amount_inclusive)
                        } else {
                            if (lineItem.taxAmount != null) {
                                dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                                    ?.setText(df.format(lineItem.taxAmount?.toDouble()))
                            }
                            dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv).text =
                                getString(R.string.tax_amount_exclusive)
                        }
                        if (lineItem.totalPrice != null) {
                            dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                ?.setText(df.format(lineItem.totalPrice?.toDouble()))
                        }
                    }
            }

        // The image adapter receives the activity as well as the context; the receipt id is null
        // when the dialog was built without a receipt.
        receiptTypeImagesAdapter =
            ReceiptTypeImagesAdapter(requireContext(), requireActivity(), receiptUrlList, receipt?.id, "LineItemAddEditDialog")
        dialogview.findViewById<ViewPager2>(R.id.receipt_slider_view_pager).apply {
            adapter = receiptTypeImagesAdapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
        }
        // TabLayoutMediator creates one tab per page and keeps tab and page selection in step.
        // With autoRefresh true, it rebuilds the tabs when the adapter's data changes. The empty
        // configure block leaves the tabs untitled, so they act as dots. The tab layout is found
        // through the pager's root view.
        TabLayoutMediator(dialogview.findViewById<ViewPager2>(R.id.receipt_slider_view_pager).rootView.findViewById<TabLayout>(R.id.image_slider_dots_tab_layout), dialogview.findViewById<ViewPager2>(R.id.receipt_slider_view_pager), true) { tab, position ->
        }.attach()

        // categoryAL must be non-null here, because casting null to List<String> throws.
        catAdapter = ArrayAdapter(requireContext() ,R.layout.spinner_item_left, categoryAL as List<String>)
        catAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)

        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp).adapter = catAdapter
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp).isSelected = false
        // prompt and setTitle label the spinner's chooser. setSelection(0) starts on the first
        // row, which the listener shows greyed out as "Select category".
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp).prompt =
            getString(R.string.select_cateogry)
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)?.setTitle("Categories")
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)?.setSelection(0);

        // The category listener is attached after setSelection(0), and it runs when the spinner
        // reports its selection. Any row above 0 becomes selectedCatPosition. For Xero, that pick
        // also narrows the tax spinner to taxes valid for the category's type.
        dialogview.findViewById<SearchableSpinner?>(R.id.line_item_category_sp)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, position: Int,
                    id: Long
                ) {
                    // Row 0 is the placeholder: its row view is relabelled and greyed, and
                    // selectedCatPosition keeps its previous value. The cast requires the row
                    // layout's view to be a TextView.
                    if (position == 0) {
                        (view as TextView).text = "Select category"
                        view.setTextColor(ContextCompat.getColor(mContext, android.R.color.darker_gray))
                    } else {
                        selectedCatPosition = position
                        // Only Xero reacts beyond recording the position. It stores the category
                        // id and type in the companion, then rebuilds the tax list for that type.
                        if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyIntegrationWith"
                        ) == "Xero") {
                            // Writes the companion fields catid and xeroCatType, which every
                            // instance of this dialog shares.
                            catid = (categoriesResponseAL?.get(selectedCatPosition) as XeroCategoriesResponse).freshBooksCategoryId
                            xeroCatType = (categoriesResponseAL.get(selectedCatPosition) as XeroCategoriesResponse).categoryType
                            // keep only the taxes that apply to the selected category type
                            var xeroTaxFilterAL: List<QBOTaxGroup>? = xeroTaxFilter
                            // Each category type keeps only the taxes whose matching canApplyTo
                            // flag is true; a null flag counts as false. A type outside the five
                            // listed keeps the full xeroTaxFilter. For example, an EXPENSE
                            // category keeps a tax with canApplyToExpenses true and drops one
                            // whose flag is false or null.
                            if (xeroCatType.equals("EXPENSE")) {
                                if (xeroTaxFilterAL != null) {
                                    xeroTaxFilterAL = xeroTaxFilter?.filter { qboTaxGroup ->
                                        qboTaxGroup.canApplyToExpenses == true
                                    }
                                }
                            } else if (xeroCatType.equals("LIABILITY")) {
                                xeroTaxFilterAL = xeroTaxFilter?.filter { qboTaxGroup ->
                                    qboTaxGroup.canApplyToLiabilities == true
                                }
                            } else if (xeroCatType.equals("ASSET")) {
                                xeroTaxFilterAL = xeroTaxFilter?.filter { qboTaxGroup ->
                                    qboTaxGroup.canApplyToAssets == true
                                } as ArrayList<QBOTaxGroup>
                            } else if (xeroCatType.equals("EQUITY")) {
                                xeroTaxFilterAL = xeroTaxFilter?.filter { qboTaxGroup ->
                                    qboTaxGroup.canApplyToEquity == true
                                } as ArrayList<QBOTaxGroup>
                            } else if (xeroCatType.equals("REVENUE")) {
                                xeroTaxFilterAL = xeroTaxFilter?.filter { qboTaxGroup ->
                                    qboTaxGroup.canApplyToRevenue == true
                                } as ArrayList<QBOTaxGroup>
                            }
                            // The pair is rebuilt in place, not replaced, because qBoTaxAdapter
                            // and the save path hold these same list instances. Index 0 of both
                            // lists is a placeholder entry named "Select Tax" with rate 0.0, so
                            // real taxes start at position 1.
                            qboTaxAL?.clear()
                            QboTaxResponseAL?.clear()
                            qboTaxAL?.add(0, "Select Tax")
                            QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","", "",0.0))
                            for (qboTaxGroup in xeroTaxFilterAL!!) {
                                qboTaxAL?.add(qboTaxGroup.name)
                                QboTaxResponseAL?.add(qboTaxGroup)
                            }
                            qBoTaxAdapter.notifyDataSetChanged()
                        }

                    }
                }
                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }

        if (lineItem != null) {
            // Preselects the line item's existing category. A bare response object carrying only
            // the stored id is searched for with contains and indexOf, which use equals, so a
            // match depends on how each response class defines equality. The cast to T is
            // unchecked and cannot fail here. An integration not listed gets no preselection.
            when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                "FreshBooks" -> {
                    val tempobj = FreshBooksCategoriesResponse.Category()
                    // FreshBooks and ZarMoney ids are Ints. toInt throws on a stored id that is
                    // not a whole number, and a null id gives a null key.
                    tempobj.categoryid = lineItem?.freshBooksCategoryId?.toInt()
                    if (categoriesResponseAL.contains(tempobj as T)) {
                        selectedCatPositionOld = categoriesResponseAL.indexOf(tempobj)
                        selectedCatPosition = selectedCatPositionOld
                        // setSelection(pos, false) selects without animation. The category
                        // listener then runs for that row, so for Xero the tax list is narrowed to
                        // the stored category's type.
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(selectedCatPosition, false);
                    } else {
                        // Not found: the spinner goes to the placeholder row 0, and
                        // selectedCatPosition keeps whatever value it already had.
                        selectedCatPositionOld = 0
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(0, false);
                    }
                }
                "Xero" -> {
                    val tempobj = XeroCategoriesResponse()
                    tempobj.id = lineItem?.freshBooksCategoryId
                    if (categoriesResponseAL.contains(tempobj as T)) {
                        selectedCatPositionOld = categoriesResponseAL.indexOf(tempobj)
                        selectedCatPosition = selectedCatPositionOld
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(selectedCatPosition, false);
                    } else {
                        selectedCatPositionOld = 0
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(0, false);
                    }
                }
                "QuickBook" -> {
                    val tempobj = QBOCategoriesResponse()
                    tempobj.id = lineItem?.freshBooksCategoryId
                    if (categoriesResponseAL.contains(tempobj as T)) {
                        selectedCatPositionOld = categoriesResponseAL.indexOf(tempobj)
                        selectedCatPosition = selectedCatPositionOld
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(selectedCatPosition, false);
                    } else {
                        selectedCatPositionOld = 0
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(0, false);
                    }
                }
                "ZarMoney" -> {
                    val tempobj = ZarMoneyCategoriesResponse()
                    tempobj.id = lineItem?.freshBooksCategoryId?.toInt()
                    if (categoriesResponseAL.contains(tempobj as T)) {
                        selectedCatPositionOld = categoriesResponseAL.indexOf(tempobj)
                        selectedCatPosition = selectedCatPositionOld
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(selectedCatPosition, false);
                    } else {
                        selectedCatPositionOld = 0
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(0, false);
                    }
                }
                "QuickBooksDesktop" -> {
                    val tempobj = QBODesktopCategoriesResponse()
                    tempobj.id = lineItem?.freshBooksCategoryId
                    if (categoriesResponseAL.contains(tempobj as T)) {
                        selectedCatPositionOld = categoriesResponseAL.indexOf(tempobj)
                        selectedCatPosition = selectedCatPositionOld
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(selectedCatPosition, false);
                    } else {
                        selectedCatPositionOld = 0
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(0, false);
                    }

                }
                "Reckon" -> {
                    val tempobj = ReckonCategoriesResponse()
                    tempobj.id = lineItem?.freshBooksCategoryId
                    if (categoriesResponseAL.contains(tempobj as T)) {
                        selectedCatPositionOld = categoriesResponseAL.indexOf(tempobj)
                        selectedCatPosition = selectedCatPositionOld
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(selectedCatPosition, false);
                    } else {
                        selectedCatPositionOld = 0
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(0, false);
                    }
                }
            }
        } else {
            dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp).setSelection(0, false)
        }
        // Tax amount and price accept digits, a decimal point and a minus sign, so negative
        // amounts can be typed.
        dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).inputType = InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        dialogview.findViewById<EditText>(R.id.line_item_price_et).inputType = InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        // Each integration gets its own price watcher, and each receives the view and this dialog.
        // Because they are attached after the prefills above, those earlier setText calls do not
        // reach them, but the spinner listeners' later price rewrites do.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
           "Xero" -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(LineItemPriceTaxRoundedWatcher(dialogview, this))
            }
            "QuickBook" -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(LineItemPriceTaxFormattedWatcher(dialogview, this))
            }
            "Reckon" -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(LineItemPriceTaxWatcher(dialogview, this))
            }
            else -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(LineItemTaxPercentWatcher(dialogview, this))
            }
        }
        // The quantity and tax percent watchers are attached for every integration, even where the
        // percent field is hidden.
        dialogview.findViewById<EditText>(R.id.line_item_qty_et).addTextChangedListener(LineItemQtyWatcher(dialogview))
        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).addTextChangedListener(LineItemTaxPercentPriceWatcher(dialogview, this))
        // Saving checks the fields and fills the line (onSaveClick) for every integration.
        val saveLine = { button: View -> onSaveClick(dialogview, Ref.ObjectRef<ArrayList<QBOTaxGroup>?>().apply { element = QboTaxResponseAL },
            Ref.ObjectRef<ArrayList<ReckonTaxGroup>?>().apply { element = reckonTaxResponseAL }, button) }
        // The save button applies a quick gate per integration and shows the same toast for any
        // failure. Only after the gate passes does onSaveClick run its field-by-field checks.
        dialogview.findViewById<TextView>(R.id.line_item_add_update_tv1).setOnClickListener {
            // Integrations without a case here, such as ZarMoney and QuickBooks Desktop, go
            // straight to onSaveClick.
            when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                "FreshBooks" -> {
                    // FreshBooks requires a category row other than 0, a non-empty name, and a
                    // price other than the exact texts "0.00", "0.0", "0" and "0.". Other zero
                    // spellings such as "00", and an empty price, pass this gate and are left to
                    // onSaveClick.
                    if (selectedCatPosition != 0 && dialogview.findViewById<EditText>(R.id.line_item_et).text.isNotEmpty() && !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")) {
                        saveLine(it)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
                "QuickBook" -> {
                    // selectedCatPositiontaxgroup is a non-null Int, so its first test always
                    // holds; this gate rests on the name and the price text alone.
                    if (selectedCatPositiontaxgroup != null && dialogview.findViewById<EditText>(R.id.line_item_et)?.text?.isNotEmpty() == true &&
                        !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0"
                                || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")
                    ) {
                        saveLine(it)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
                "Xero" -> {
                    if (selectedCatPositiontaxgroup != null && dialogview.findViewById<EditText>(R.id.line_item_et)?.text?.isNotEmpty() == true &&
                        !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0"
                                || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")
                    ) {
                        saveLine(it)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
                "Reckon" -> {
                    // Reckon additionally rejects an empty price at this gate.
                    if (selectedCatPositiontaxgroup != null && dialogview.findViewById<EditText>(R.id.line_item_et)?.text?.isNotEmpty() == true &&
                        dialogview.findViewById<EditText>(R.id.line_item_price_et).text.isNotEmpty() &&
                        !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0"
                                || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")
                    ) {
                        saveLine(it)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
                else -> saveLine(it)
            }
        }
        dialogview.findViewById<ImageView>(R.id.iv_dismiss).setOnClickListener {
            dismiss()
        }

        // A back press cancels the dialog, but a touch outside it does not.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        // requestFeature has to come before the window gets its content. onCreateView runs before
        // the fragment places this view into the dialog.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.show()
        // Cancelling dismisses every DialogFragment in the activity's fragment manager, this one
        // included. Exceptions, such as requireActivity failing on a detached fragment, are
        // swallowed.
        dialog?.setOnCancelListener {
            try {
                for (frag in (requireActivity().supportFragmentManager.fragments ?: ArrayList())) {
                    if (frag is DialogFragment) {
                        (frag as DialogFragment).dismiss()
                    }
                }
            } catch (ex: Exception) {
            }
        }
        return dialogview
    }


    // Validates the line item form, fills the line item for the current integration and hands it to the listener
    fun onSaveClick(dialogView: View, qboTaxResponseAL: Ref.ObjectRef<ArrayList<QBOTaxGroup>?>, reckonTaxResponseAL: Ref.ObjectRef<ArrayList<ReckonTaxGroup>?>, view: View?) {
        // item name
        if (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            ) == "FreshBooks"
        ) {
            // The FreshBooks checks run in order and stop at the first failure, which gets focus
            // and an error: name, category, quantity present, quantity above 0, tax percent
            // present, then price present.
            if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                )
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_et).error =
                    getString(R.string.error_name)
                //item category
            } else if (selectedCatPosition < 0 || categoryAL?.getOrNull(selectedCatPosition) == getString(R.string.select_cateogry)) {
                // When categoriesResponseAL is empty, the OK dialog with
                // freshbooks_validation_error_message replaces the category toast.
                if (!(categoriesResponseAL != null && categoriesResponseAL!!.size == 0)) {
                    ProjectUtils.showToast(
                        requireContext(),
                        getString(R.string.error_category)
                    )
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        getString(R.string.freshbooks_validation_error_message)
                    )
                }
                dialogView.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                    .requestFocus()
                //qty
            } else if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                )
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).error =
                    getString(R.string.error_qty)
            } else if (dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString()
                    .trim().toDouble() <= 0
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).error =
                    getString(R.string.error_qty_valid)
            } else if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                        .trim()
                )
            ) {
                // The tax percent is required only on this FreshBooks path; the other integrations
                // skip this check.
                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).isCursorVisible =
                    true
                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).error =
                    getString(R.string.error_tax_percentage)
                //price
            } else if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                        .trim()
                )
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_price_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_price_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_price_et).error =
                    getString(R.string.error_price)
            } else {
                // All checks passed, so the fields are now copied from the form into the line
                // item.
                lineItem.itemName =
                    dialogView.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                when (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                )) {

                    "FreshBooks" -> {
                        try {
                            // An empty categoriesResponseAL keeps the stored category; otherwise
                            // the entry at selectedCatPosition is cast to
                            // FreshBooksCategoriesResponse.Category. Anything thrown inside this
                            // try, including a bad tax percent, is printed and skips the rest of
                            // the try, leaving those fields as they were.
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as FreshBooksCategoriesResponse.Category).categoryid.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as FreshBooksCategoriesResponse.Category).category.toString()
                            lineItem.freshBooksTaxPercent =
                                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                    .trim().toFloat()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        // The price parse sits outside the try, so the price text must be numeric
                        // by this point.
                        val priceTextfreshBooks =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        // The tax amount is saved as the raw trimmed text, with no formatting.
                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        // totalPrice is df's text, so 12.5 gives "12.50". sumOfTotalPrice parses
                        // that text back, so it carries the same two-place rounding: 12.5.
                        lineItem.totalPrice = df.format(priceTextfreshBooks)
                        lineItem.sumOfTotalPrice = df.format(priceTextfreshBooks).toDouble()
                    }

                    "Xero" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as XeroCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as XeroCategoriesResponse).name.toString()
                            lineItem.freshBooksTaxPercent =
                                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                    .trim().toFloat()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        val priceTextXero =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextXero)
                        lineItem.sumOfTotalPrice = df.format(priceTextXero).toDouble()
                    }

                    "QuickBook" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as QBOCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as QBOCategoriesResponse).fullyQualifiedName.toString()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }


                        // tax group
                        lineItem.taxGroupName = qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.name
                        lineItem.taxGroupId =  qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.id
                        lineItem.freshBooksTaxPercent = qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.rate?.toFloat()


                        val priceTextQB =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextQB)
                        lineItem.sumOfTotalPrice = df.format(priceTextQB).toDouble()
                    }
                    "ZarMoney" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as ZarMoneyCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as ZarMoneyCategoriesResponse).name.toString()
                            lineItem.freshBooksTaxPercent =
                                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                    .trim().toFloat()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        val priceTextZarMoney =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextZarMoney)
                        lineItem.sumOfTotalPrice = df.format(priceTextZarMoney).toDouble()
                    }
                    "Reckon" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as ReckonCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as ReckonCategoriesResponse).name.toString()

                            // tax group
                            lineItem.taxGroupName = reckonTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.name
                            lineItem.taxGroupId =  reckonTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.id
                            lineItem.freshBooksTaxPercent = reckonTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.taxRate?.toFloat()

                            val priceTextReckon =
                                dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                    .trim().toDouble()

                            lineItem.taxAmount =
                                dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                    .trim()
                            lineItem.totalPrice = df.format(priceTextReckon)
                            lineItem.sumOfTotalPrice = df.format(priceTextReckon).toDouble()
                        }
                        catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    else -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategoryId.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategory.toString()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                        lineItem.freshBooksTaxPercent =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                .trim().toFloat()

                        val priceTextDefault =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextDefault)
                        lineItem.sumOfTotalPrice = df.format(priceTextDefault).toDouble()
                    }
                }
                // Quantity is saved as trimmed text, without formatting.
                lineItem.qty = dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                // receiptId is null when the dialog was built without a receipt.
                lineItem.receiptId = receipt?.id
                // Hands the line item and the live dialog to the listener; this method does not
                // dismiss the dialog itself. If there is no dialog, let yields null and !! throws.
                dialog?.let { optionClickListner.onAddEditUpdateClick(lineItem, it) }!!
            }
        } else {
            // Other integrations run the same checks minus the tax percent: name, category,
            // quantity present, quantity above 0, then price present.
            if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                )
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_et).error =
                    getString(R.string.error_name)
            }
            //item category
            else if (selectedCatPosition < 0 || categoryAL?.getOrNull(selectedCatPosition) == getString(R.string.select_cateogry)) {
                if (!(categoriesResponseAL != null && categoriesResponseAL!!.size == 0)) {
                    ProjectUtils.showToast(
                        requireContext(),
                        getString(R.string.error_category)
                    )
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        getString(R.string.freshbooks_validation_error_message)
                    )
                }
                dialogView.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                    .requestFocus()
            }
            //qty
            else if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                )
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).error =
                    getString(R.string.error_qty)
            } else if (dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString()
                    .trim().toDouble() <= 0
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).error =
                    getString(R.string.error_qty_valid)
            }
            //price
            else if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                        .trim()
                )
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_price_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_price_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_price_et).error =
                    getString(R.string.error_price)
            } else {
                // From here on, each integration copies its own set of fields; only the name,
                // quantity and receipt id are shared by all.
                lineItem.itemName =
                    dialogView.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                when (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                )) {

                    "FreshBooks" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as FreshBooksCategoriesResponse.Category).categoryid.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as FreshBooksCategoriesResponse.Category).category.toString()
                            lineItem.freshBooksTaxPercent =
                                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                    .trim().toFloat()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        val priceTextfreshBooks =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextfreshBooks)
                        lineItem.sumOfTotalPrice = df.format(priceTextfreshBooks).toDouble()
                    }

                    "Xero" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as XeroCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as XeroCategoriesResponse).name.toString()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        // tax group
                        lineItem.taxGroupName = qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.name
                        // The tax group's id and rate come from the tax response list at the
                        // spinner position. After a category pick, position 0 is the placeholder
                        // entry.
                        lineItem.taxGroupId = qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.id
                        lineItem.freshBooksTaxPercent =
                            qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.rate?.toFloat()

                        // tracking category 1
                        val trackingCategory1 = lineItem.trackingCategory
                            ?: TrackingCategory()

                        // The tracking category is the line item's own object when it has one, so
                        // a slot whose spinner sits at 0 keeps its earlier option. Only positions
                        // above 0 overwrite a slot.
                        if (xeroOptionResponseAL != null) {
                            if (selectedtrackingoption1 > 0) {
                                val selectedOptionList =
                                    xeroOptionResponseAL.get(selectedtrackingoption1)
                                trackingCategory1.optionId1 =
                                    selectedOptionList.trackingOptionID
                                trackingCategory1.optionName1 =
                                    selectedOptionList.name
                                trackingCategory1.trackingCategoryName1 =
                                    selectedOptionList.trackingCategoryName
                                trackingCategory1.trackingCategoryId1 =
                                    selectedOptionList.trackingCategoryID
                            }
                        }
                        // tracking category 2
                        if (xeroOptionResponseAL1 != null) {
                            if (selectedtrackingoption2 > 0) {
                                // Second slot: same rule, using xeroOptionResponseAL1 and the
                                // second spinner's position.
                                val selectedOptionList =
                                    xeroOptionResponseAL1[selectedtrackingoption2]
                                trackingCategory1.optionId2 =
                                    selectedOptionList.trackingOptionID
                                trackingCategory1.optionName2 =
                                    selectedOptionList.name
                                trackingCategory1.trackingCategoryName2 =
                                    selectedOptionList.trackingCategoryName
                                trackingCategory1.trackingCategoryId2 =
                                    selectedOptionList.trackingCategoryID
                            }
                        }

                        // The reassignment matters when a new TrackingCategory was created above.
                        lineItem.trackingCategory = trackingCategory1

                        val priceTextXero =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextXero)
                        lineItem.sumOfTotalPrice = df.format(priceTextXero).toDouble()
                    }

                    "QuickBooksDesktop" -> {
                        // QuickBooks Desktop stores only the category, the optional percent, the
                        // price and the tax amount, with no tax group or tracking.
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as QBODesktopCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as QBODesktopCategoriesResponse).name.toString()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                        // The tax percent is optional on this path: a field that is empty or not
                        // a number counts as 0 (no tax).
                        lineItem.freshBooksTaxPercent =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                .trim().toFloatOrNull() ?: 0f

                        val priceTextQBO =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextQBO)
                        lineItem.sumOfTotalPrice = df.format(priceTextQBO).toDouble()
                    }

                    "QuickBook" -> {
                        // For QuickBooks Online, the category's fullyQualifiedName is saved as the
                        // category name.
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as QBOCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as QBOCategoriesResponse).fullyQualifiedName.toString()

                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                        // tax group and class are only sent outside the US region
                        if (AppSharedPref.getStringPreferences(
                                requireContext(),
                                "quickBooksOnlineRegion"
                            ) != "US"
                        ) {
                            // tax group
                            if (qboTaxResponseAL.element != null && (qboTaxResponseAL.element as ArrayList<QBOTaxGroup>).size > 0) {
                                // Runs only with a non-empty tax list. Name, id, rate, tax code id
                                // and taxrate all come from the one entry at
                                // selectedCatPositiontaxgroup.
                                lineItem.taxGroupName =
                                    (qboTaxResponseAL.element as ArrayList<QBOTaxGroup>)[selectedCatPositiontaxgroup].name
                                lineItem.taxGroupId =
                                    (qboTaxResponseAL.element as ArrayList<QBOTaxGroup>)[selectedCatPositiontaxgroup].id
                                lineItem.freshBooksTaxPercent =
                                    (qboTaxResponseAL.element as ArrayList<QBOTaxGroup>)[selectedCatPositiontaxgroup].rate?.toFloat()
                                lineItem.taxCodeId = qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.taxCodeId
                                lineItem.taxrate =  qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.rate
                            }

                            // class
                            if (allClassResponseAL != null) {
                                // The class is copied only from a non-empty class list, and its
                                // fullyQualifiedName becomes the line's class.
                                if (allClassResponseAL!!.size > 0) {
                                    lineItem.`class` =
                                        allClassResponseAL!![selectedCatPositionclass].fullyQualifiedName
                                    lineItem.classId =
                                        allClassResponseAL?.get(selectedCatPositionclass)?.id
                                }
                            }
                        }

                        val priceTextQBO =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextQBO)
                        lineItem.sumOfTotalPrice = df.format(priceTextQBO).toDouble()
                    }

                    "ZarMoney" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as ZarMoneyCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as ZarMoneyCategoriesResponse).name.toString()
                            // ZarMoney's percent parse sits inside the try, so a bad value keeps
                            // the previous percent while the category is already updated.
                            lineItem.freshBooksTaxPercent =
                                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                    .trim().toFloat()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        val priceTextZarMoney =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextZarMoney)
                        lineItem.sumOfTotalPrice = df.format(priceTextZarMoney).toDouble()
                    }

                    "Reckon" -> {
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as ReckonCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as ReckonCategoriesResponse).name.toString()
                        }
                        catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        // tax group
                        lineItem.taxGroupName = reckonTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.name
                        // Reckon's tax group comes from reckonTaxResponseAL at the spinner
                        // position, and these reads sit outside the try.
                        lineItem.taxGroupId =  reckonTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.id
                        lineItem.freshBooksTaxPercent = reckonTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.taxRate?.toFloat()

                        // tracking category 1
                        val trackingCategory1 =
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyClassificationId"
                            )
                        val trackingCategory1Name =
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyClassificationName"
                            )
                        // A stored classification id wins over the disabled spinner. The id counts
                        // as missing when it is null or the literal text "null". Only then is the
                        // spinner position used, and position 0 leaves the existing values alone.
                        if (trackingCategory1 == null || trackingCategory1 == "null") {
                            val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()
                            val trackingCategory2 = trackingCategory.apply {
                                if (reckonClassificationResponseAL != null && selectedClassificationPosition > 0) {
                                    trackingCategoryName1 =
                                        reckonClassificationResponseAL[selectedClassificationPosition].name.toString()
                                    trackingCategoryId1 =
                                        reckonClassificationResponseAL[selectedClassificationPosition].classificationId.toString()
                                }
                            }
                            lineItem.trackingCategory = trackingCategory2
                        } else {
                            // The stored id and name overwrite slot 1 of the line item's tracking
                            // category, or of a new one when it had none.
                            val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()
                            trackingCategory.trackingCategoryName1 = trackingCategory1Name
                            trackingCategory.trackingCategoryId1 = trackingCategory1
                            lineItem.trackingCategory = trackingCategory
                        }
                        val priceTextReckon =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        // Reckon keeps four decimal places in both totalPrice and sumOfTotalPrice
                        // via roundWithPrecision, where the other paths use df's two.
                        lineItem.totalPrice =
                            ProjectUtils.roundWithPrecision(priceTextReckon, 4).toString()
                        lineItem.sumOfTotalPrice =
                            ProjectUtils.roundWithPrecision(priceTextReckon, 4)

                    }


                    else -> {

                        try {
                            // DefaultMMCCategoryResponse is the category model for any integration
                            // without its own case.
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategoryId.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategory.toString()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                        // The tax percent is optional on this path: a field that is empty or not
                        // a number counts as 0 (no tax).
                        lineItem.freshBooksTaxPercent =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                .trim().toFloatOrNull() ?: 0f

                        val priceTextDefault =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        lineItem.totalPrice = df.format(priceTextDefault)
                        lineItem.sumOfTotalPrice = df.format(priceTextDefault).toDouble()
                    }
                }
                lineItem.qty =
                    dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                lineItem.receiptId = receipt?.id
                // Same handover as the FreshBooks branch: the listener receives the changed line
                // item together with the dialog.
                dialog?.let { optionClickListner.onAddEditUpdateClick(lineItem, it) }!!
            }
        }
    }

  /**
   * Only delegates to DialogFragment.show; onDismiss and onCreateDialog below likewise just call
   * super.
   */
  override fun show(manager: FragmentManager, tag: String?) {
    super.show(manager, tag)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    super.onCreateDialog(
      savedInstanceState
    )

  override fun onDestroyView() {
    // The companion adapters outlive this dialog; taking them off the spinners drops the
    // spinners' observers, so the adapters no longer reach this dialog's views or activity.
    view?.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp)?.adapter = null
    view?.findViewById<SearchableSpinner>(R.id.createBillOption_list_sp1)?.adapter = null
    super.onDestroyView()
  }

    /**
     * These fields are shared by every instance whatever T is, and they outlive a dismissed
     * dialog, so one dialog's values stay visible to the next until reassigned.
     * Companion state is shared by every instance and outlives a single dialog. The lateinit
     * adapters are reassigned each time onCreateView takes the Xero or Reckon path. Reading one
     * before any such assignment throws. xeroTaxFilter is the full tax list that the category
     * listener narrows for each category type.
     * These lists live in the companion object, so every instance of this dialog shares them and
     * they keep their contents after a dialog closes. The selected positions below index into
     * whatever was loaded last.
     */
    companion object {
    /**
     * Dismisses the fragment's dialog if it has one; the view argument is ignored.
     */
    private fun dismissOnClick(fragment: LIneItemAddEditDialogCreateBill<*>, view: View) =
      fragment.dialog?.dismiss()

    private fun dismissOnDismiss(fragment: LIneItemAddEditDialogCreateBill<*>, di: DialogInterface) {
      fragment.dialog?.dismiss()
    }

    private fun configureTab(tab: TabLayout.Tab, i: Int) {
    }

    /**
     * Id of the last Xero category picked in any instance; null until the first pick.
     */
    var catid: String? =null
        /**
         * Type of the last Xero category picked, compared against EXPENSE, LIABILITY, ASSET,
         * EQUITY and REVENUE when narrowing the tax list.
         */
        var xeroCatType: String? = null
    lateinit var reckonClassificationAdapter: ArrayAdapter<String>
    lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
    lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
        /**
         * Unfiltered Xero tax list. The category listener builds its narrowed list from this one
         * with filter, which returns a new list and leaves this one unchanged.
         */
        var xeroTaxFilter: ArrayList<QBOTaxGroup> = ArrayList()
        /**
         * Rows of the first Xero tracking spinner: row i describes xeroOptionResponseAL[i], so
         * both must be filled in the same order.
         */
        var xeroOptionAL = ArrayList<String>()
        var xeroOptionResponseAL = ArrayList<Option>()
        /**
         * Rows of the second Xero tracking spinner, in step with xeroOptionResponseAL1.
         */
        var xeroOptionAL1 = ArrayList<String>()
        var xeroOptionResponseAL1 = ArrayList<Option>()
        /**
         * Rows of the Reckon classification spinner, in step with reckonClassificationResponseAL,
         * which onSaveClick reads by position.
         */
        var reckonClassificationAL = ArrayList<String>()
        var reckonClassificationResponseAL = ArrayList<ReckonClassificationResponse>()
    }

}
