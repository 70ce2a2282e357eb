package com.calreria.mmcreceipt.activities.ui.createbill

import android.content.Context
import android.os.Bundle
import android.text.InputType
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
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.receipt_detail.LineItemAddEditDialog
import com.calreria.mmcreceipt.adpter.ReceiptTypeImagesAdapter
import com.calreria.mmcreceipt.model.AllClass
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonTaxGroup
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.DecimalDigitsInputFilter
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import java.text.DecimalFormat

/**
 * Dialog for adding or editing one line item while creating a bill. T is the category response
 * type of the active integration. categoriesResponseAL is read by category spinner position, in
 * step with categoryAL. lineItem is changed in place and handed to mSaveClickListener on save.
 */
class LIneItemAddEditDialogCreateBill<T>(
    private val receipt: ReceiptModel?,
    private val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>,
    private val categoryAL: ArrayList<String>?,
    val categoriesResponseAL: ArrayList<T>,
    val mContext: Context,
    val lineItem: LineItem
) : DialogFragment() {

    private lateinit var catAdapter: ArrayAdapter<String>
    private var mSaveClickListener: SaveClickListener? =
        null
    private lateinit var receiptTypeImagesAdapter: ReceiptTypeImagesAdapter
    /**
     * Spinner positions of the current choices, read by the save handler. Each starts at 0.
     */
    private var selectedCatPosition = 0
    private var selectedCatPositiontaxgroup = 0
    private var selectedCatPositionOld = 0
    private var selectedCatPositionclass = 0
    /**
     * Formats with at most two decimals and no trailing zeros, so 12.50 shows as 12.5 and 3.0 as
     * 3. The decimal separator follows the device locale.
     */
    val df = DecimalFormat("#.##")
    /**
     * Class labels and the AllClass entries behind them. A spinner position indexes both lists, so
     * they must stay the same length and order.
     */
    private var allClassAL: ArrayList<String>? = ArrayList()
    private var allClassResponseAL: ArrayList<AllClass?>? = ArrayList()
    private lateinit var classAdapter: ArrayAdapter<String>
    private lateinit var qBoTaxAdapter: ArrayAdapter<String>
    private lateinit var catAdapter2: ArrayAdapter<String>
    private var selectedtrackingoption1: Int = 0
    private var selectedClassificationPosition: Int = 0
    private var selectedtrackingoption2: Int = 0


    /**
     * Companion state is shared by every instance and outlives a single dialog. The lateinit
     * adapters are reassigned each time onCreateView takes the Xero or Reckon path. Reading one
     * before any such assignment throws. xeroTaxFilter is the full tax list that the category
     * listener narrows for each category type.
     */
    companion object {
        var xeroTaxFilter: ArrayList<QBOTaxGroup>? = ArrayList()
        private var xeroOptionAL: ArrayList<String>? = ArrayList()
        private var xeroOptionAL1: ArrayList<String>? = ArrayList()
        private var reckonClassificationAL: ArrayList<String>? = ArrayList()
        var xeroCatType: String? = ""
        var catid: String? = ""
        lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
        lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
        lateinit var reckonClassificationAdapter: ArrayAdapter<String>
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val dialogview = inflater.inflate(R.layout.line_item_dialog_create_bill, container, false)
        // Local lists captured by the spinner listeners below. Each label list backs a tax spinner
        // and must stay parallel to its response list, since a selected position is read back from
        // the response list.
        val taxNamesAL = ArrayList<String>()
        var reckonTaxResponseAL: ArrayList<ReckonTaxGroup?>? = ArrayList()
        var qboTaxAL: ArrayList<String>? = ArrayList()
        var QboTaxResponseAL: ArrayList<QBOTaxGroup?>? = ArrayList()
        // TextView.setText passes text through the installed filters as well as typed input. The
        // filters are set first so the prefilled values below are held to the same digit limits.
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
        // The name and quantity are filled before QtyWatcher is attached further down, so this
        // initial fill does not run it.
        dialogview.findViewById<EditText>(R.id.line_item_et).setText(lineItem.itemName)
        dialogview.findViewById<EditText>(R.id.line_item_qty_et).setText(lineItem.qty)

        // Shows either a tax spinner or a free tax percent field, depending on the integration.
        // For QuickBook, only the listed regions change visibility; any other region keeps the
        // layout defaults. The US region hides tax and category entry altogether.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "QuickBook" -> {
                when (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "quickBooksOnlineRegion"
                )) {
                    "US" -> {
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
                dialogview.findViewById<TextView>(R.id.selectaxorprcnttv).text =
                    getString(R.string.tax_percentage)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).visibility = View.GONE
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).visibility = View.VISIBLE
                // Other integrations take a plain tax percentage, prefilled from the line when it
                // has one.
                if (lineItem.freshBooksTaxPercent != null) {
                    dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
                        .setText(lineItem.freshBooksTaxPercent.toString())
                }
            }
        }
        // Wires each integration's spinners to empty lists and a listener, then hands the lists
        // and adapter to the API call that follows.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Xero" -> {
                qBoTaxAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_left, qboTaxAL as List<String>)
                qBoTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).adapter = qBoTaxAdapter
                // isSelected is the view's highlighted state. It does not change which item the
                // spinner has chosen.
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).isSelected = false
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?, position: Int,
                        id: Long
                    ) {
                        // Each selection stores the chosen group's rate under prefKeytaxGrouprate
                        // as text, or null when the entry or its rate is null.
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
                        // In inclusive mode the stored total already holds the tax, so it is split
                        // using the selected group's percentage rate. A total of 110 at rate 10
                        // gives 110 / 1.10 = 100 before tax and a tax amount of 10. In exclusive
                        // mode the line's stored tax amount is shown instead.
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(requireContext(), "isTaxInclusive")
                        // Anything thrown in here is swallowed, such as a position with no entry
                        // in QboTaxResponseAL or a total that does not parse as a number. The tax
                        // field is then left as it was, and the price is still rewritten below.
                        try {
                            if (true == isTaxInclusive) {
                                val taxGroupRates = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate
                                // the price already holds the tax: split it into the pre-tax part and the tax
                                computePreTaxPrice = taxGroupRates
                                    ?.let { (1.00f + (it / 100f)) }
                                    ?.let {
                                        lineItem.totalPrice?.toDouble()
                                            ?.div(it)
                                    }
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
                                // The selection sets taxInclusive on the line as a side effect.
                                // The save handler later overwrites this value.
                                lineItem.taxInclusive = true
                            } else {
                                if (lineItem.taxAmount != null) {
                                    dialogview?.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                        ProjectUtils.roundWithPrecision(lineItem.taxAmount!!.toDouble(),2)
                                            .toString()
                                    )
                                }
                                dialogview?.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                    getString(R.string.tax_amount_exclusive)
                                lineItem.taxInclusive = false
                            }
                        } catch (e: Exception) {

                        }
                        // A spinner reports its selection after layout. By then the price watcher
                        // attached near the end of onCreateView is in place, so this setText also
                        // runs that watcher.
                        if (lineItem.totalPrice != null) {
                            dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                ?.setText(df.format(lineItem.totalPrice?.toDouble()))
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                // The category type and id passed here come from LineItemAddEditDialog's
                // companion. They are not the catid and xeroCatType that this dialog's category
                // listener writes.
                getXeroTaxGroupApi(
                    mContext, qboTaxAL, QboTaxResponseAL, qBoTaxAdapter, lineItem, dialogview.findViewById<Spinner>(
                        R.id.line_item_taxlisttt
                    ), LineItemAddEditDialog.xeroCatType, LineItemAddEditDialog.catid, selectedCatPosition
                )
                xeroOptionlistAdapter = ArrayAdapter(
                    requireContext(),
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
                        selectedtrackingoption1 = position


                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                xeroOptionlistAdapter1 = ArrayAdapter(
                    requireContext(),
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
                getMMCXeroTrackingCategories(mContext, dialogview, lineItem)
            }
            "QuickBook" -> {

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
                                    // Same split as the Xero listener: a rate of 20 on a total of
                                    // 120 gives 100 before tax and a tax amount of 20.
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
                                    lineItem.taxInclusive = true
                                } else {
                                    if (lineItem.taxAmount != null) {
                                        // String.format uses the default locale, so the decimal
                                        // separator follows the device.
                                        dialogview?.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                            String.format("%.2f", lineItem.taxAmount?.toDouble())
                                        )
                                    }
                                    dialogview?.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                        getString(R.string.tax_amount_exclusive)
                                    lineItem.taxInclusive = false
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
                            selectedCatPositionclass = position
                            AppSharedPref.setStringPreferences(
                                requireContext(),
                                "prefKeyClassname",
                                allClassResponseAL?.get(selectedCatPositionclass)?.name?.toString()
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
                // Reckon reuses the tracking-category row and option spinner to show a
                // classification.
                dialogview.findViewById<RelativeLayout>(R.id.createBill_track_category1).visibility = View.VISIBLE
                dialogview.findViewById<TextView>(R.id.billTrack_cat_tv1).text = mContext.getString(R.string.classification_category)
                dialogview.findViewById<TextView>(R.id.billTrack_cat_tv1)
                    .setTextColor(mContext.getColor(R.color.colorGray1))
                catAdapter2 = ArrayAdapter(requireContext(), R.layout.spinner_item_left, taxNamesAL)
                catAdapter2.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt).adapter = catAdapter2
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
                                    // Reckon keeps four decimals for the tax amount and price,
                                    // where the other integrations show two.
                                    dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                        ProjectUtils.roundWithPrecision(taxAmount,4).toString()
                                    )
                                }
                                dialogview.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                    getString(R.string.tax_amount_inclusive)
                                lineItem.taxInclusive = true
                            } else {
                                if (lineItem.taxAmount != null) {
                                    dialogview?.findViewById<EditText>(R.id.line_item_tax_amount_et)?.setText(
                                        ProjectUtils.roundWithPrecision(lineItem.taxAmount!!.toDouble(),2)
                                            .toString()
                                    )
                                }
                                dialogview?.findViewById<TextView>(R.id.line_item_tax_amount_tv)?.text =
                                    getString(R.string.tax_amount_exclusive)
                               lineItem.taxInclusive = false
                            }
                        } catch (e: Exception) {

                        }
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
                    dialogview, mContext, taxNamesAL, reckonTaxResponseAL, catAdapter2, lineItem,
                    dialogview.findViewById<Spinner>(R.id.line_item_taxlisttt))
                // Reckon Classification
                reckonClassificationAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.spinner_item_left, reckonClassificationAL as List<String>
                )
                reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).adapter =
                    reckonClassificationAdapter
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).isSelected =
                    false
                // The classification spinner is disabled, so the user cannot change its selection.
                dialogview.findViewById<SearchableSpinner>(R.id.create_bill_option_list_sp).isEnabled =
                    false
                dialogview.findViewById<SearchableSpinner?>(R.id.create_bill_option_list_sp)
                    ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?, position: Int,
                        id: Long
                    ) {
                        selectedClassificationPosition = position
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }
        // Sets the initial tax amount from the line's own freshBooksTaxPercent rather than from a
        // tax group, using the same split. Percent 10 on a total of 110 gives 110 / 1.1 = 100 and
        // a tax of 10. In inclusive mode, a null percent or total leaves the tax field empty. This
        // block runs before any tax spinner selection is delivered. For Xero, QuickBook and
        // Reckon, the listener's result replaces what is written here once a selection arrives.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "QuickBook" -> {
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                            requireContext(),
                            "isTaxInclusive"
                        )
                        var taxAmount: Double? = null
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
                    "Reckon" -> {
                        val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                            requireContext(),
                            "isTaxInclusive"
                        )
                        var taxAmount: Double? = null
                        // Only the Reckon branch catches here. A total that does not parse leaves
                        // the tax field unset, and the code still falls through to the price fill.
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

        receiptTypeImagesAdapter =
            ReceiptTypeImagesAdapter(requireContext(), requireActivity(), receiptUrlList, receipt?.id, "LineItemAddEditDialog")
        dialogview.findViewById<ViewPager2>(R.id.receipt_slider_view_pager).apply {
            adapter = receiptTypeImagesAdapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
        }
        // dialogview is inflated without a parent, so rootView is dialogview itself here. The
        // empty configuration leaves one unlabelled tab per receipt image. autoRefresh rebuilds
        // the tabs when the adapter's contents change.
        TabLayoutMediator(dialogview.findViewById<ViewPager2>(R.id.receipt_slider_view_pager).rootView.findViewById<TabLayout>(R.id.image_slider_dots_tab_layout), dialogview.findViewById<ViewPager2>(R.id.receipt_slider_view_pager), true) { tab, position ->
        }.attach()

        // categoryAL must be non-null, because the cast to List<String> throws on null.
        catAdapter = ArrayAdapter(requireContext() ,R.layout.spinner_item_left, categoryAL as List<String>)
        catAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)

        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp).adapter = catAdapter
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp).isSelected = false
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp).prompt =
            getString(R.string.select_cateogry)
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)?.setTitle("Categories")
        // Selection is reset to position 0 before the listener is attached. The saved category is
        // restored further down.
        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)?.setSelection(0);

        dialogview.findViewById<SearchableSpinner?>(R.id.line_item_category_sp)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, position: Int,
                    id: Long
                ) {
                    // Position 0 is the placeholder row: its view is relabelled and greyed.
                    // selectedCatPosition keeps whatever it held before, so choosing the
                    // placeholder after a real category does not clear that choice.
                    if (position == 0) {
                        (view as TextView).text = "Select category"
                        view.setTextColor(ContextCompat.getColor(mContext, android.R.color.darker_gray))
                    } else {
                        selectedCatPosition = position
                        if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyIntegrationWith"
                        ) == "Xero") {
                            // categoriesResponseAL must be index-aligned with categoryAL. For Xero
                            // every entry must be a XeroCategoriesResponse, or the cast throws.
                            catid = (categoriesResponseAL?.get(selectedCatPosition) as XeroCategoriesResponse).freshBooksCategoryId
                            xeroCatType = (categoriesResponseAL.get(selectedCatPosition) as XeroCategoriesResponse).categoryType
                            // keep only the taxes that apply to the selected category type
                            var xeroTaxFilterAL: List<QBOTaxGroup>? = xeroTaxFilter
                            // Keeps only the tax groups that apply to the picked category type. A
                            // type not listed here leaves the whole of xeroTaxFilter.
                            // xeroTaxFilter must be non-null at this point, because the ASSET,
                            // EQUITY and REVENUE casts and the !! below do not accept null.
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
                            // qboTaxAL and QboTaxResponseAL are rebuilt in place because
                            // qBoTaxAdapter was built over qboTaxAL itself. Assigning a new list
                            // here would leave the spinner showing the old entries. Both lists get
                            // an entry at index 0, so a spinner position still indexes the
                            // matching QBOTaxGroup. With three groups kept by the filter, each
                            // list holds four entries and position 3 reads the third group.
                            qboTaxAL?.clear()
                            QboTaxResponseAL?.clear()
                            qboTaxAL?.add(0, "Select Tax")
                            QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","", "",0.0))
                            for (qboTaxGroup in xeroTaxFilterAL!!) {
                                qboTaxAL?.add(qboTaxGroup.name.toString())
                                QboTaxResponseAL?.add(qboTaxGroup)
                            }
                            qBoTaxAdapter.notifyDataSetChanged()
                        }

                    }
                }
                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }

        if (lineItem != null) {
            when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                "FreshBooks" -> {
                    // The saved category is found by building a probe that carries only its id,
                    // then asking contains and indexOf. Both compare with equals, so a match
                    // depends on how the response type defines equals. The cast to T is unchecked
                    // because of erasure, so a list of another response type yields no match and
                    // the selection falls back to 0. toInt() needs freshBooksCategoryId to be
                    // numeric or null; an empty string throws.
                    val tempobj = FreshBooksCategoriesResponse.Category()
                    tempobj.categoryid = lineItem?.freshBooksCategoryId?.toInt()
                    if (categoriesResponseAL.contains(tempobj as T)) {
                        selectedCatPositionOld = categoriesResponseAL.indexOf(tempobj)
                        selectedCatPosition = selectedCatPositionOld
                        // setSelection with animate set to false still makes the spinner report
                        // this position after layout, so the category listener runs for the
                        // restored category. For Xero, that rebuilds the tax list for the restored
                        // category's type. selectedCatPosition is set here too, so a save made
                        // before that report still uses the restored position.
                        dialogview.findViewById<SearchableSpinner>(R.id.line_item_category_sp)
                            .setSelection(selectedCatPosition, false);
                    } else {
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
        // Signed decimal keyboards, so a minus sign can be typed into the tax amount and price.
        dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).inputType = InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        dialogview.findViewById<EditText>(R.id.line_item_price_et).inputType = InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        // Each integration gets its own price watcher. It is attached only now, so the prefills
        // above do not trigger it; later setText calls from the tax spinner listeners do.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
           "Xero" -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(PriceWatcherXero(dialogview, this))
            }
            "QuickBook" -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(PriceWatcherQuickBook(dialogview, this))
            }
            "Reckon" -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(PriceWatcherReckon(dialogview, this))
            }
            else -> {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).addTextChangedListener(PriceWatcherDefault(dialogview, this))
            }
        }
        dialogview.findViewById<EditText>(R.id.line_item_qty_et).addTextChangedListener(QtyWatcher(dialogview))
        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).addTextChangedListener(TaxPercentWatcher(dialogview, this))
        dialogview.findViewById<TextView>(R.id.line_item_add_update_tv1).setOnClickListener {
            when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                "FreshBooks" -> {
                    // FreshBooks requires a category other than the placeholder at 0, a
                    // description and a price. Only the exact texts 0.00, 0.0, 0 and 0. count as
                    // zero, so 0.000 or an empty price passes. Reckon alone also checks that the
                    // price is non-empty.
                    if (selectedCatPosition != 0 && dialogview.findViewById<EditText>(R.id.line_item_et).text.isNotEmpty() && !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")) {
                        lineItem.receiptId = receipt?.id
                        lineItem.itemName =
                            dialogview.findViewById<EditText>(R.id.line_item_et).text.toString()
                        lineItem.totalPrice =
                            dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                        // An empty percent field stores null. Otherwise the text must parse as a
                        // Float.
                        lineItem.freshBooksTaxPercent =
                            if (dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.isNotEmpty())dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().toFloat() else null
                        lineItem.qty =
                            dialogview.findViewById<EditText>(R.id.line_item_qty_et).text.toString()
                        lineItem.costOfGoodsSoldCategoryId =
                            (categoriesResponseAL[selectedCatPosition] as FreshBooksCategoriesResponse.Category).categoryid.toString()
                        lineItem.categoryName =
                            (categoriesResponseAL[selectedCatPosition] as FreshBooksCategoriesResponse.Category?)?.accountName
                                .toString()
                        // A line without an id is saved as added, and one with an id as edited.
                        if (lineItem.id == null) {
                            lineItem.toLocationType = LineItem.LocationType.LINE_ITEM_ADDED
                        } else {
                            lineItem.toLocationType = LineItem.LocationType.LINE_ITEM_EDITED
                        }
                        mSaveClickListener?.onSaveClick(lineItem)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
                "QuickBook" -> {
                    // selectedCatPositiontaxgroup is a non-null Int, so this test always holds.
                    // The save is gated only by a non-empty description and a price other than the
                    // listed zero spellings. No category or tax choice is required.
                    if (selectedCatPositiontaxgroup != null && dialogview.findViewById<EditText>(R.id.line_item_et)?.text?.isNotEmpty() == true &&
                        !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0"
                                || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")
                    ) {
                        lineItem.receiptId = receipt?.id
                        lineItem.itemName = dialogview.findViewById<EditText>(R.id.line_item_et).text.toString()
                        lineItem.totalPrice = dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                        lineItem.qty = dialogview.findViewById<EditText>(R.id.line_item_qty_et).text.toString()
                        lineItem.categoryName = dialogview.findViewById<EditText>(R.id.categorySP).text.toString()
                        // This overwrites the taxInclusive value set by the tax spinner listener.
                        // It becomes false only when the tax percent field holds text, and that
                        // field is hidden for every QuickBook region handled above.
                        lineItem.taxInclusive = if (dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.isNotEmpty())false else true
                        lineItem.itemTaxamount =
                            if (dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).text.isNotEmpty())dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString() else null
                       // getOrNull gives null for a position past the end of the list, which
                       // leaves freshBooksCategoryId and accountRef as they were. An entry of
                       // another type fails the cast.
                       if (selectedCatPosition >= 0 ) {
                           if ((categoriesResponseAL.getOrNull(selectedCatPosition) as QBOCategoriesResponse?) != null) {
                                lineItem.freshBooksCategoryId =
                                    (categoriesResponseAL.getOrNull(selectedCatPosition) as QBOCategoriesResponse?)?.id ?: ""

                               lineItem.accountRef = AllClass(
                                   (categoriesResponseAL.getOrNull(selectedCatPosition) as QBOCategoriesResponse?)?.id
                                       .toString(), (categoriesResponseAL.getOrNull(selectedCatPosition) as QBOCategoriesResponse?)?.accountName.toString()
                               )

                           }
                       }
                        // getOrNull gives null when the class position has no entry, so classRef
                        // is then null as well.
                        lineItem.classRef = if (selectedCatPositionclass >= 0 && allClassResponseAL?.isNotEmpty() == true ) allClassResponseAL?.getOrNull(selectedCatPositionclass) else null
                            // A class labelled NA clears classRefId, while classRef above still
                            // takes the entry at the selected position.
                            if (classAdapter.getItem(dialogview.findViewById<Spinner>(R.id.line_item_cls_sp)
                                    .selectedItemPosition) == "NA") {
                                    lineItem.classRefId = null
                                }

                                // taxCode holds the group's rate and taxCodeId its id, both as
                                // text. A null rate or id becomes the text "null". get throws if
                                // the list has no entry at selectedCatPositiontaxgroup.
                                lineItem.taxCode = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate.toString()
                                lineItem.taxCodeId = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.id.toString()
                        if (lineItem.id == null) {
                            lineItem.toLocationType = LineItem.LocationType.LINE_ITEM_ADDED
                        } else {
                            lineItem.toLocationType =  LineItem.LocationType.LINE_ITEM_EDITED
                        }
                        mSaveClickListener?.onSaveClick(lineItem)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
                "Xero" -> {
                    if (selectedCatPositiontaxgroup != null && dialogview.findViewById<EditText>(R.id.line_item_et)?.text?.isNotEmpty() == true &&
                        !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0"
                                || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")
                    ) {
                        lineItem.receiptId = receipt?.id
                        lineItem.itemName = dialogview.findViewById<EditText>(R.id.line_item_et).text.toString()
                        lineItem.totalPrice = dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                        lineItem.qty = dialogview.findViewById<EditText>(R.id.line_item_qty_et).text.toString()
                        lineItem.categoryName = dialogview.findViewById<EditText>(R.id.categorySP).text.toString()
                        lineItem.taxInclusive = if (dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.isNotEmpty())false else true
                        lineItem.itemTaxamount =
                            if (dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).text.isNotEmpty())dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString() else null
                       if (selectedCatPosition >= 0) {
                           if ((categoriesResponseAL.getOrNull(selectedCatPosition) as XeroCategoriesResponse?) != null) {
                                lineItem.freshBooksCategoryId =
                                    (categoriesResponseAL.getOrNull(selectedCatPosition) as XeroCategoriesResponse?)?.id

                               lineItem.accountRef = AllClass(
                                   (categoriesResponseAL.getOrNull(selectedCatPosition) as XeroCategoriesResponse?)?.id
                                       .toString(), (categoriesResponseAL.getOrNull(selectedCatPosition) as XeroCategoriesResponse?)?.name.toString()
                               )

                           }
                       }
                        lineItem.classRef = if (selectedCatPositionclass >= 0 && allClassResponseAL?.isNotEmpty() == true ) allClassResponseAL?.getOrNull(selectedCatPositionclass) else null
                                    lineItem.classRefId = null
                            // Xero sends the tax group's name as taxCode with an empty taxCodeId,
                            // and always clears classRefId.
                            lineItem.taxCode = QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name
                            lineItem.taxCodeId = ""
                        if (lineItem.id == null) {
                            lineItem.toLocationType = LineItem.LocationType.LINE_ITEM_ADDED
                        } else {
                            lineItem.toLocationType =  LineItem.LocationType.LINE_ITEM_EDITED
                        }
                        mSaveClickListener?.onSaveClick(lineItem)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
                "Reckon" -> {
                    if (selectedCatPositiontaxgroup != null && dialogview.findViewById<EditText>(R.id.line_item_et)?.text?.isNotEmpty() == true &&
                        dialogview.findViewById<EditText>(R.id.line_item_price_et).text.isNotEmpty() &&
                        !(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.00"  || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.0"
                                || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0" || dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString() == "0.")
                    ) {
                        lineItem.receiptId = receipt?.id
                        lineItem.itemName = dialogview.findViewById<EditText>(R.id.line_item_et).text.toString()
                        lineItem.totalPrice = dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                        lineItem.qty = dialogview.findViewById<EditText>(R.id.line_item_qty_et).text.toString()
                        lineItem.categoryName = dialogview.findViewById<EditText>(R.id.categorySP).text.toString()
                        // Reckon decides taxInclusive from the tax amount field, not the tax
                        // percent field used for QuickBook and Xero. Any text there gives false.
                        lineItem.taxInclusive =  if (dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).text.isNotEmpty())false else true
                        lineItem.itemTaxamount =
                            if (dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).text.isNotEmpty())dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString() else null

                        if (selectedCatPosition >= 0 ) {
                            if ((categoriesResponseAL.getOrNull(selectedCatPosition) as ReckonCategoriesResponse?) != null) {
                                lineItem.freshBooksCategoryId =
                                    (categoriesResponseAL.getOrNull(selectedCatPosition) as ReckonCategoriesResponse?)?.id ?: ""

                                lineItem.accountRef = AllClass(
                                    (categoriesResponseAL.getOrNull(selectedCatPosition) as ReckonCategoriesResponse?)?.id
                                        .toString(), (categoriesResponseAL.getOrNull(selectedCatPosition) as ReckonCategoriesResponse?)?.name.toString()
                                )

                            }
                        }
                        lineItem.categortyRefId = null
                        lineItem.classRef = if (selectedCatPositionclass >= 0 && allClassResponseAL?.isNotEmpty() == true ) allClassResponseAL?.getOrNull(selectedCatPositionclass) else null
                            lineItem.classRefId = null
                        lineItem.taxCode = reckonTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name
                        lineItem.taxCodeId = ""
                        if (lineItem.id == null) {
                            lineItem.toLocationType = LineItem.LocationType.LINE_ITEM_ADDED
                        } else {
                            lineItem.toLocationType = LineItem.LocationType.LINE_ITEM_EDITED
                        }
                        mSaveClickListener?.onSaveClick(lineItem)
                    } else {
                        Toast.makeText(requireActivity(), "Please select ${getString(R.string.cateogry)} and enter ${getString(R.string.description)} and Price to add lineItem", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        dialogview.findViewById<ImageView>(R.id.iv_dismiss).setOnClickListener {
            dismiss()
        }

        // Back cancels the dialog; a touch outside it does not.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        // The title feature must be requested before the dialog's content is set. DialogFragment
        // installs the view returned below as content after onCreateView.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.show()
        // Cancelling dismisses every DialogFragment in the activity's fragment manager, not only
        // this one. Any failure is swallowed, such as requireActivity throwing when the fragment
        // has no activity.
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

}
