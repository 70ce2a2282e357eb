package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calreria.mmcreceipt.R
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
import com.calreria.mmcreceipt.utility.ProjectUtils.roundWithPrecision
import kotlinx.android.synthetic.main.fragment_line_item_add_edit.view.*
import java.text.DecimalFormat

// Dialog for adding or editing a receipt line item: it sets up the tax, category and class
// spinners for the active integration, fills in the amounts and wires the listeners.
class LineItemAddEditDialog<T>(
    val receipt: ReceiptModel?,
    private val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>,
    private val categoryAL: ArrayList<String>?,
    val categoriesResponseAL: ArrayList<T>?,
    val mContext: Context,
    val lineItem: LineItem,
    private val isExpenseOrBill: Boolean
) : DialogFragment() {

    private lateinit var catAdapter: ArrayAdapter<String>
    private lateinit var catAdapter2: ArrayAdapter<String>
    private lateinit var qBoTaxAdapter: ArrayAdapter<String>
    private lateinit var classAdapter: ArrayAdapter<String>
    private lateinit var receiptTypeImagesAdapter: ReceiptTypeImagesAdapter
    /**
     * selectedCatPositionOld records the category position found when the dialog opened, while
     * selectedCatPosition follows the user's later picks.
     */
    private var selectedCatPosition = 0
    private var selectedCatPositionOld = 0
    private var selectedClassificationPosition = 0
    private var selectedCatPositiontaxgroup = 0
    private var selectedCatPositionclass = 0
    private var selectedtrackingoption1 = 0
    private var selectedtrackingoption2 = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_line_item_add_edit, container, false).apply {
            var qboTaxAL: ArrayList<String>? = ArrayList()
            var qboTaxResponseAL: ArrayList<QBOTaxGroup>? = ArrayList()
            val reckonTaxAL = ArrayList<String>()
            var reckonTaxResponseAL: ArrayList<ReckonTaxGroup>? = ArrayList()
            val allClassAL = ArrayList<String>()
            var allClassResponseAL: ArrayList<AllClass>? = ArrayList()

            line_item_tax_percent_et.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 3))

            line_item_price_et.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(15, 4))

            line_item_qty_et.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(14, 5))


            // The name and quantity are prefilled from the line item before any watcher is
            // attached, so these writes trigger no recalculation.
            line_item_et.setText(lineItem.itemName)
            line_item_qty_et.setText(lineItem.qty)

            // The integration key is read from preferences again before each switch below, and
            // every branch keys off the same literal names.
            var integrationWith = AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )

            // This switch only changes which tax controls are visible for the active integration.
            // Regions and integrations that are not listed keep the visibility from the layout.
            when (integrationWith) {
                "Xero" -> {
                    selectaxorprcnttv.text = getString(R.string.select_tax)
                    line_item_taxlisttt.visibility = View.VISIBLE
                    line_item_tax_percent_et.visibility = View.GONE
                }
                "QuickBook" -> {
                    when (AppSharedPref.getStringPreferences(
                        this@LineItemAddEditDialog.requireContext(),
                        "quickBooksOnlineRegion"
                    )) {
                        "US" -> {
                            // A US QuickBook expense or bill hides tax and category entry
                            // altogether. In other US cases the tax spinner and amount are shown
                            // but disabled and greyed, so they can be read but not edited.
                            if (isExpenseOrBill) {
                                selectaxorprcnttv.visibility = View.GONE
                                line_item_taxlisttt.visibility = View.GONE
                                line_item_tax_percent_et.visibility = View.GONE
                                lll_category.visibility = View.GONE
                                line_item_tax_amount_tv.visibility = View.GONE
                                line_item_tax_amount_et.visibility = View.GONE
                            } else {
                                selectaxorprcnttv.visibility = View.VISIBLE
                                selectaxorprcnttv.text = "Select Tax"
                                selectaxorprcnttv.isEnabled = false
                                selectaxorprcnttv.setTextColor(this@LineItemAddEditDialog.requireContext().resources.getColor(R.color.colorGray))
                                line_item_taxlisttt.visibility = View.VISIBLE
                                line_item_tax_percent_et.visibility = View.GONE
                                line_item_taxlisttt.isEnabled = false
                                line_item_taxlisttt.isClickable = false

                                lll_category.visibility = View.GONE
                                line_item_tax_amount_tv.visibility = View.VISIBLE
                                line_item_tax_amount_tv.setTextColor(this@LineItemAddEditDialog.requireContext().resources.getColor(R.color.colorGray))
                                line_item_tax_amount_et.visibility = View.VISIBLE
                                line_item_tax_amount_et.isEnabled = false
                                line_item_tax_amount_et.isClickable = false
                            }
                        }
                        "GB" -> {
                            if (isExpenseOrBill) {
                                selectaxorprcnttv.text = "Select Tax"
                                line_item_taxlisttt.visibility = View.VISIBLE
                                line_item_tax_percent_et.visibility = View.GONE
                                lll_category.visibility = View.VISIBLE

                            } else {
                                selectaxorprcnttv.text = "Select Tax"
                                line_item_taxlisttt.visibility = View.VISIBLE
                                line_item_tax_percent_et.visibility = View.GONE
                            }
                        }
                        "FR" -> {
                            selectaxorprcnttv.text = "Select Tax"
                            line_item_taxlisttt.visibility = View.VISIBLE
                            line_item_tax_percent_et.visibility = View.GONE
                            lll_category.visibility = View.VISIBLE
                        }
                        "CA" -> {
                            lll_category.visibility = View.VISIBLE
                            selectaxorprcnttv.text = "Select Tax"
                            line_item_taxlisttt.visibility = View.VISIBLE
                            line_item_tax_percent_et.visibility = View.GONE
                        }
                        "AU" -> {
                            lll_category.visibility = View.VISIBLE
                            selectaxorprcnttv.text = "Select Tax"
                            line_item_taxlisttt.visibility = View.VISIBLE
                            line_item_tax_percent_et.visibility = View.GONE
                        }
                        "IN" -> {

                            if (isExpenseOrBill) {
                                selectaxorprcnttv.text = "Select Tax"
                                line_item_taxlisttt.visibility = View.VISIBLE
                                line_item_tax_percent_et.visibility = View.GONE
                                lll_category.visibility = View.GONE
                            } else {
                                selectaxorprcnttv.text = "Select Tax"
                                line_item_taxlisttt.visibility = View.VISIBLE
                                line_item_tax_percent_et.visibility = View.GONE
                                lll_category.visibility = View.GONE
                            }
                        }
                    }
                }
                "Reckon" -> {
                    selectaxorprcnttv.text = getString(R.string.select_tax)
                    line_item_taxlisttt.visibility = View.VISIBLE
                    line_item_tax_percent_et.visibility = View.GONE
                }
                else -> {
                    lll_category.visibility = View.GONE
                    line_item_taxlisttt.visibility = View.GONE
                    selectaxorprcnttv.text = getString(R.string.tax_percentage)
                    line_item_tax_percent_et.visibility = View.VISIBLE
                    // Only this branch shows the tax-percent field. It is prefilled when the line
                    // item has a stored percentage.
                    if (lineItem.freshBooksTaxPercent != null)
                        line_item_tax_percent_et.setText(lineItem.freshBooksTaxPercent.toString())
                }
            }
            // This signed-decimal input type applies to Xero and QuickBook. The Reckon and default
            // branches further down replace it.
            line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED
            line_item_price_et.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED


            when (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )) {
                "Xero" -> {
                    qBoTaxAdapter =
                        ArrayAdapter(
                            requireContext(),
                            R.layout.spinner_item_left,
                            qboTaxAL as List<String>
                        )
                    qBoTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                    line_item_taxlisttt.adapter =
                        qBoTaxAdapter

                    line_item_taxlisttt.isSelected = false


                    line_item_taxlisttt?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {
                                // The chosen group's rate is stored under "prefKeytaxGrouprate" on
                                // every selection, including the placeholder at position 0.
                                selectedCatPositiontaxgroup = p2
                                AppSharedPref.setStringPreferences(
                                    requireContext(),
                                    "prefKeytaxGrouprate",
                                    qboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString()
                                )
                                Log.v(
                                    "Selected Role ",
                                    "${selectedCatPositiontaxgroup} / ${qboTaxResponseAL?.get(
                                        selectedCatPositiontaxgroup
                                    )}"
                                )


                                try {

                                    if (receipt?.isTaxInclusive == true) {

                                        // Despite its name, this holds the net amount before tax,
                                        // total / (1 + rate/100), and the tax is the total minus
                                        // that net. For example, a total of 115 at rate 15 gives a
                                        // net of 100 and a tax of 15.
                                        var taxPercent = qboTaxResponseAL?.get(
                                            selectedCatPositiontaxgroup
                                        )?.rate?.let { rate ->
                                            lineItem.totalPrice?.toDouble()?.div(1 + (rate / 100.0))
                                        }
                                        var taxAmount = taxPercent?.let {
                                            lineItem.totalPrice?.toDouble()?.minus(taxPercent)
                                        }
                                        taxAmount?.let { taxAmount ->
                                                line_item_tax_amount_et?.setText(roundWithPrecision(taxAmount,2).toString())
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_inclusive)
                                        // The receipt's inclusive flag is copied onto the line
                                        // item here, each time a tax group is selected.
                                        lineItem.isTaxInclusive = true
                                    } else {
                                        lineItem.taxAmount?.let {
                                            line_item_tax_amount_et?.setText(roundWithPrecision(it.toDouble(), 2).toString())
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_exclusive)
                                        lineItem.isTaxInclusive = false
                                    }
                                } catch (e: Exception) {
                                }

                                // The price field is rewritten from the stored total on every tax
                                // selection, rounded to 2 places. Any unsaved edit to the price is
                                // replaced.
                                lineItem.totalPrice?.let {
                                    line_item_price_et?.setText(roundWithPrecision(it.toDouble(), 2).toString())
                                }
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {

                            }
                        }
                    // catid, xeroCatType and selectedCatPosition are read as they stand now,
                    // before this dialog's category listener has run. catid and xeroCatType live
                    // in the companion, so they can carry whatever an earlier dialog left there.
                    getXeroTaxGroupApi(
                        this@LineItemAddEditDialog.mContext,
                        qboTaxAL,
                        qboTaxResponseAL,
                        qBoTaxAdapter,
                        lineItem, line_item_taxlisttt, isExpenseOrBill, xeroCatType, catid,
                        selectedCatPosition
                    )



                    // The two tracking-option spinners are bound to the shared companion lists.
                    // Only the selected positions are kept here, in selectedtrackingoption1 and
                    // selectedtrackingoption2.
                    xeroOptionlistAdapter = ArrayAdapter(
                        requireContext(),
                        R.layout.spinner_item_left,
                        xeroOptionAL as List<String>
                    )

                    xeroOptionlistAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                    option_list_sp.adapter = xeroOptionlistAdapter
                    option_list_sp.isSelected = false

                    option_list_sp?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                                selectedtrackingoption1 = p2
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {
                            }
                        }

                    xeroOptionlistAdapter1 = ArrayAdapter(
                        requireContext(),
                        R.layout.spinner_item_left,
                        xeroOptionAL1 as List<String>
                    )
                    xeroOptionlistAdapter1.setDropDownViewResource(R.layout.custom_dropdown_item)
                    option_list_sp1.adapter = xeroOptionlistAdapter1
                    option_list_sp1.isSelected = false

                    option_list_sp1?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                                selectedtrackingoption2= p2
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {
                            }
                        }



                    // This receives the root view, so it can reach the tracking spinners it fills.
                    getMMCXeroTrackingCategories(
                        mContext,
                        this,
                        lineItem
                    )

                }
                "QuickBook" -> {
                    qBoTaxAdapter = ArrayAdapter(
                        requireContext(),
                        R.layout.spinner_item_left,
                        qboTaxAL as List<String>
                    )

                    qBoTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                    line_item_taxlisttt.adapter = qBoTaxAdapter
                    line_item_taxlisttt.isSelected = false
                    line_item_taxlisttt?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {
                                // The position indexes qboTaxResponseAL, so the adapter's labels
                                // must stay in step with that list.
                                selectedCatPositiontaxgroup = p2
                                AppSharedPref.setStringPreferences(
                                    requireContext(),
                                    "prefKeytaxGrouprate",
                                    qboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString()
                                )
                                Log.v(
                                    "Selected Role ",
                                    "${selectedCatPositiontaxgroup} / ${qboTaxResponseAL?.get(
                                        selectedCatPositiontaxgroup
                                    )}"
                                )

                                try {

                                    if (receipt?.isTaxInclusive == true) {

                                        // The inclusive split works the same way as in the Xero
                                        // branch: the net is total / (1 + rate/100) and the tax is
                                        // the total minus the net.
                                        var taxPercent = qboTaxResponseAL?.get(
                                            selectedCatPositiontaxgroup
                                        )?.rate?.let { rate ->
                                            lineItem.totalPrice?.toDouble()?.div(1 + (rate / 100.0))
                                        }
                                        var taxAmount = taxPercent?.let {
                                            lineItem.totalPrice?.toDouble()?.minus(taxPercent)
                                        }
                                        // The amount is written with "%.2f", which takes the
                                        // decimal separator from the default locale. The other
                                        // branches use roundWithPrecision for this.
                                        taxAmount?.let { taxAmount ->
                                            line_item_tax_amount_et?.setText("%.2f".format(taxAmount))
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_inclusive)
                                        lineItem.isTaxInclusive = true
                                    } else {
                                        lineItem.taxAmount?.let {
                                            line_item_tax_amount_et?.setText(roundWithPrecision(it.toDouble(), 2).toString())
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_exclusive)
                                        lineItem.isTaxInclusive = false
                                    }
                                } catch (e: Exception) {
                                }

                                lineItem.totalPrice?.let {
                                    line_item_price_et?.setText(roundWithPrecision(it.toDouble(), 2).toString())
                                }
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {

                            }
                        }
                    // This receives the label list, response list and adapter that the listener
                    // above indexes by position.
                    getMMCQBOTaxGroupApi(
                        this@LineItemAddEditDialog.mContext,
                        qboTaxAL,
                        qboTaxResponseAL,
                        qBoTaxAdapter,
                        lineItem,
                        line_item_taxlisttt,
                        isExpenseOrBill
                    )

                    classAdapter =
                        ArrayAdapter(
                            requireContext(),
                            R.layout.spinner_item_left,
                            allClassAL
                        )

                    classAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                    line_item_cls_sp.adapter =
                        classAdapter
                    line_item_cls_sp.isSelected = false


                    line_item_cls_sp?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {
                                // The position indexes allClassResponseAL, so allClassAL must stay
                                // aligned with it. The chosen name is stored under
                                // "prefKeyClassname".
                                selectedCatPositionclass = p2
                                AppSharedPref.setStringPreferences(
                                    requireContext(),
                                    "prefKeyClassname",
                                    allClassResponseAL?.get(selectedCatPositionclass)?.name?.toString()
                                )

                                Log.v(
                                    "Selected Role ",
                                    "${selectedCatPositionclass} / ${allClassResponseAL?.get(
                                        selectedCatPositionclass
                                    )}"
                                )
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {

                            }
                        }
                    // This receives the same class lists and adapter that the listener above
                    // reads.
                    getMMCAllClassApi(
                        this@LineItemAddEditDialog.mContext,
                        allClassAL,
                        allClassResponseAL,
                        classAdapter,
                        lineItem,
                        line_item_cls_sp
                    )
                }
                "Reckon" -> {
                    // Reckon uses the first tracking row to show the classification category in
                    // grey.
                    ll_track_category1.visibility = View.VISIBLE
                    track_cat_tv1.text =
                        this@LineItemAddEditDialog.mContext.getString(R.string.classification_category)
                    track_cat_tv1.setTextColor(this@LineItemAddEditDialog.mContext.getColor(R.color.colorGray1))

                    catAdapter2 =
                        ArrayAdapter(
                            requireContext(),
                            R.layout.spinner_item_left,
                            reckonTaxAL
                        )

                    catAdapter2.setDropDownViewResource(R.layout.custom_dropdown_item)
                    line_item_taxlisttt.adapter =
                        catAdapter2

                    line_item_taxlisttt.isSelected = false


                    line_item_taxlisttt?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {
                                // Reckon groups expose taxRate rather than rate. The value stored
                                // under "prefKeytaxGrouprate" comes from that field.
                                selectedCatPositiontaxgroup = p2
                                AppSharedPref.setStringPreferences(
                                    requireContext(),
                                    "prefKeytaxGrouprate",
                                    reckonTaxResponseAL?.get(selectedCatPositiontaxgroup)?.taxRate?.toString()
                                )
                                Log.v(
                                    "Selected Role ",
                                    "${selectedCatPositiontaxgroup} / ${reckonTaxResponseAL?.get(
                                        selectedCatPositiontaxgroup
                                    )}"
                                )


                                try {

                                    if (receipt?.isTaxInclusive == true) {

                                        // The Reckon split uses taxRate in place of rate. The
                                        // inclusive tax and the price are shown to 4 places, while
                                        // the exclusive tax is shown to 2.
                                        var taxPercent = reckonTaxResponseAL?.get(
                                            selectedCatPositiontaxgroup
                                        )?.taxRate?.let { rate ->
                                            lineItem.totalPrice?.toDouble()?.div(1 + (rate / 100.0))
                                        }
                                        var taxAmount = taxPercent?.let {
                                            lineItem.totalPrice?.toDouble()?.minus(taxPercent)
                                        }
                                        taxAmount?.let { taxAmount ->
                                            line_item_tax_amount_et?.setText(
                                                roundWithPrecision(
                                                    taxAmount,
                                                    4
                                                ).toString()
                                            )
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_inclusive)
                                        lineItem.isTaxInclusive = true
                                    } else {
                                        lineItem.taxAmount?.let {
                                            line_item_tax_amount_et?.setText(
                                                roundWithPrecision(
                                                    it.toDouble(),
                                                    2
                                                ).toString()
                                            )
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_exclusive)
                                        lineItem.isTaxInclusive = false
                                    }
                                } catch (e: Exception) {
                                }

                                // The price is rewritten to 4 places on each tax selection, in
                                // line with the Reckon price field's 4-place formatting.
                                lineItem.totalPrice?.let {
                                    line_item_price_et?.setText(
                                        roundWithPrecision(
                                            it.toDouble(),
                                            4
                                        ).toString()
                                    )
                                }
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {

                            }
                        }

                    // This receives the same Reckon lists and adapter that the listener above
                    // reads by position.
                    getMMCReckonTaxGroupApi(
                        mContext,
                        reckonTaxAL,
                        reckonTaxResponseAL,
                        catAdapter2,
                        lineItem,
                        line_item_taxlisttt,
                        this
                    )

                    reckonClassificationAdapter = ArrayAdapter(
                        requireContext(),
                        R.layout.spinner_item_left,
                        reckonClassificationAL as List<String>
                    )
                    reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                    option_list_sp.adapter = reckonClassificationAdapter
                    option_list_sp.isSelected = false
                    // The classification spinner is shown but disabled. Its position still reaches
                    // proceedToAddLineItem through selectedClassificationPosition.
                    option_list_sp.isEnabled = false

                    option_list_sp?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                                selectedClassificationPosition = p2
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {
                            }
                        }
                }
            }

            //Line Item Price
            when (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )) {
                "Xero" -> {
                    if (receipt?.isTaxInclusive == true) {
                        // The initial inclusive tax here comes from the line item's stored
                        // freshBooksTaxPercent, not from the tax spinner. The spinner listener
                        // later replaces it with a value based on the selected group's rate.
                        var taxPercent =
                            lineItem.freshBooksTaxPercent?.div(100)?.toDouble()?.plus(1)?.let {
                                lineItem.totalPrice?.toDouble()?.div(
                                    it
                                )
                            }
                        var taxAmount = taxPercent?.let {
                            lineItem.totalPrice?.toDouble()?.minus(it)
                        }
                        taxAmount?.let { taxAmount ->
                            line_item_tax_amount_et.setText(df.format(taxAmount))

                        }
                        line_item_tax_amount_tv.text = getString(R.string.tax_amount_inclusive)
                    } else {
                        lineItem.taxAmount?.let {
                            line_item_tax_amount_et.setText(df.format(it.toDouble()))

                        }
                        line_item_tax_amount_tv.text = getString(R.string.tax_amount_exclusive)
                    }
                    lineItem.totalPrice?.let {
                        line_item_price_et.setText(df.format(it.toDouble()))

                    }
                }
                "QuickBook" -> {
                    if (receipt?.isTaxInclusive == true) {
                        var taxPercent =
                            lineItem.freshBooksTaxPercent?.div(100)?.toDouble()?.plus(1)?.let {
                                lineItem.totalPrice?.toDouble()?.div(
                                    it
                                )
                            }
                        var taxAmount = taxPercent?.let {
                            lineItem.totalPrice?.toDouble()?.minus(it)
                        }
                        taxAmount?.let { taxAmount ->
                            line_item_tax_amount_et.setText(df.format(taxAmount))
                        }

                        line_item_tax_amount_tv.text = getString(R.string.tax_amount_inclusive)
                    } else {
                        lineItem.taxAmount?.let {
                            line_item_tax_amount_et.setText(df.format(it.toDouble()))

                        }
                        line_item_tax_amount_tv.text = getString(R.string.tax_amount_exclusive)
                    }
                    lineItem.totalPrice?.let {
                        line_item_price_et.setText(df.format(it.toDouble()))
                    }
                }
                "Reckon" -> {
                    // Setting this here replaces the signed-decimal input type given to the tax
                    // amount field above.
                    line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED


                    try {
                        if (receipt?.isTaxInclusive == true) {
                            var taxPercent =
                                lineItem.freshBooksTaxPercent?.div(100)?.toDouble()?.plus(1)?.let {
                                    lineItem.totalPrice?.toDouble()?.div(
                                        it
                                    )
                                }
                            var taxAmount = taxPercent?.let {
                                lineItem.totalPrice?.toDouble()?.minus(it)
                            }
                            taxAmount?.let { taxAmount ->
                                line_item_tax_amount_et.setText(
                                    roundWithPrecision(
                                        taxAmount,
                                        4
                                    ).toString()
                                )
                            }

                            line_item_tax_amount_tv.text = getString(R.string.tax_amount_inclusive)
                        } else {
                            lineItem.taxAmount?.let {
                                line_item_tax_amount_et.setText(
                                    roundWithPrecision(
                                        it.toDouble(),
                                        2
                                    ).toString()
                                )
                            }
                            line_item_tax_amount_tv.text = getString(R.string.tax_amount_exclusive)
                        }
                    } catch (e: Exception) {
                    }
                    // The Reckon price is shown to 4 decimal places, unlike the 4-place df
                    // pattern, which also pads with zeros.
                    lineItem.totalPrice?.let {
                        line_item_price_et.setText(
                            roundWithPrecision(
                                it.toDouble(),
                                4
                            ).toString()
                        )
                    }
                }
                else -> {
                    if (receipt?.isTaxInclusive == true) {
                        // The percentage is turned into a Float before dividing. For example,
                        // freshBooksTaxPercent 10 gives a divisor of 1.1, so a total of 110 gives
                        // a net of 100 and a tax amount of 10.
                        var taxPercent =
                            lineItem.freshBooksTaxPercent?.toFloat()?.div(100)?.plus(1)?.let {
                                lineItem.totalPrice?.toDouble()?.div(
                                    it
                                )
                            }
                        var taxAmount = taxPercent?.let {
                            lineItem.totalPrice?.toDouble()?.minus(it)
                        }
                        taxAmount?.let { taxAmount ->
                            line_item_tax_amount_et.setText(df.format(taxAmount))
                        }

                        line_item_tax_amount_tv.text = getString(R.string.tax_amount_inclusive)
                    } else {
                        lineItem.taxAmount?.let {
                            line_item_tax_amount_et.setText(df.format(it.toDouble()))
                        }
                        line_item_tax_amount_tv.text = getString(R.string.tax_amount_exclusive)
                    }
                    lineItem.totalPrice?.let {
                        line_item_price_et.setText(df.format(it.toDouble()))
                    }
                }
            }

            // The receipt images are paged horizontally. The adapter is given this class's simple
            // name as its caller tag.
            receiptTypeImagesAdapter = ReceiptTypeImagesAdapter(
                this@LineItemAddEditDialog.requireContext(),
                this@LineItemAddEditDialog.requireActivity() as Activity,
                receiptUrlList,
                receipt?.id,
                LineItemAddEditDialog::class.java.simpleName
            )
            receipt_slider_view_pager.adapter = receiptTypeImagesAdapter
            receipt_slider_view_pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL


            //attaches Indicators/tablayout
            TabLayoutMediator(
                receipt_slider_view_pager.rootView.findViewById<TabLayout>(R.id.image_slider_dots_tab_layout),
                receipt_slider_view_pager,
                true
            ) { tab, position ->
            }.attach()

            // categoryAL must be non-null, because the cast to List throws on null. It supplies
            // the labels whose positions index categoriesResponseAL.
            catAdapter =
                ArrayAdapter(
                    requireContext(),
                    R.layout.spinner_item_left,
                    categoryAL as List<String>
                )

            catAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
            line_item_category_sp.adapter =
                catAdapter

            line_item_category_sp.isSelected = false

            // The first row is the placeholder that the listener relabels as "Select category".
            line_item_category_sp.prompt = getString(R.string.select_cateogry)
            line_item_category_sp?.title = "Categories"
            line_item_category_sp?.setSelection(0)
            line_item_category_sp?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        // Position 0 is the "no category" entry. Its row is relabelled and greyed
                        // out, and catid is set to "0" instead of being left at an earlier value.
                        // selectedCatPosition keeps its last value.
                        if (p2 == 0) {
                            (p1 as TextView).text = "Select category"
                            catid = "0"
                            p1.setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    android.R.color.darker_gray
                                )
                            )
                        } else {
                            selectedCatPosition = p2
                            println("selectedCatPositioncat$selectedCatPosition")
                            if (AppSharedPref.getStringPreferences(
                                    requireContext(),
                                    "prefKeyIntegrationWith"
                                ) == "Xero"
                            ) {
                                println("categoriesresponseal$categoriesResponseAL")
                                // The position is used directly as an index into
                                // categoriesResponseAL, so that list must line up one-to-one with
                                // categoryAL, including the entry at position 0. Under Xero the
                                // entries must be XeroCategoriesResponse, or the cast throws.
                                catid =
                                    (categoriesResponseAL?.get(selectedCatPosition) as XeroCategoriesResponse).freshBooksCategoryId
                                xeroCatType =
                                    (categoriesResponseAL?.get(selectedCatPosition) as XeroCategoriesResponse).categoryType
                                var qboTaxResponseALFilter: List<QBOTaxGroup>? = xeroTaxFilter
                                // The tax list is narrowed to the groups that apply to the chosen
                                // account type. A type not listed here, or a null type, leaves the
                                // filter as the whole xeroTaxFilter list.
                                when (xeroCatType) {
                                    "EXPENSE" -> {
                                        if (qboTaxResponseALFilter != null) {
                                            qboTaxResponseALFilter = xeroTaxFilter?.filter {
                                                it.canApplyToExpenses == true
                                            }
                                        }
                                    }
                                    "LIABILITY" -> {
                                        qboTaxResponseALFilter = xeroTaxFilter?.filter {
                                            it.canApplyToLiabilities == true
                                        }
                                    }
                                    "ASSET" -> {
                                        qboTaxResponseALFilter = xeroTaxFilter?.filter {
                                            it.canApplyToAssets == true
                                        } as ArrayList<QBOTaxGroup>
                                    }
                                    "EQUITY" -> {
                                        qboTaxResponseALFilter = xeroTaxFilter?.filter {
                                            it.canApplyToEquity == true
                                        } as ArrayList<QBOTaxGroup>
                                    }
                                    "REVENUE" -> {
                                        qboTaxResponseALFilter = xeroTaxFilter?.filter {
                                            it.canApplyToRevenue == true
                                        } as ArrayList<QBOTaxGroup>
                                    }
                                }
                                // The spinner label list and the response list are the same
                                // instances the tax spinner's listener reads by position. They are
                                // cleared and rebuilt together so that they keep the same length
                                // and order.
                                qboTaxAL?.clear()
                                qboTaxResponseAL?.clear()

                                // The placeholder goes in at index 0 of both lists, so each
                                // spinner position p2 still indexes the matching QBOTaxGroup in
                                // qboTaxResponseAL. Its rate is 0.0, so picking it on an inclusive
                                // receipt shows a tax amount of 0 and a net equal to the total.
                                qboTaxAL?.add(0, "Select Tax")
                                qboTaxResponseAL?.add(
                                    0,
                                    QBOTaxGroup(
                                        "0",
                                        "NA",
                                        "",
                                        "",
                                        0.0
                                    )
                                )
                                // The filtered list is copied in after the placeholder, so entry i
                                // of the filter lands at position i+1 in both lists. It must be
                                // non-null here: a category type not matched above leaves it as
                                // the full xeroTaxFilter, and a null xeroTaxFilter throws at this
                                // line.
                                qboTaxResponseALFilter!!.forEach {
                                    qboTaxAL?.add(it.name.toString())
                                    qboTaxResponseAL?.add(it)
                                }

                                qBoTaxAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }
                }

            // The category listener is already attached at this point, so under Xero a preselected
            // category also goes through the tax filtering above.
            if (lineItem == null) {
                line_item_category_sp.setSelection(0, false)
            } else {

                when (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                )) {
                    "FreshBooks" -> {
                        var category =
                            FreshBooksCategoriesResponse.Category().apply {
                                categoryid = lineItem.freshBooksCategoryId?.let { it.toInt() }
                            }
                        // contains and indexOf compare with equals, on a probe object that has
                        // only its id set. The match therefore depends on how each response class
                        // defines equality. When nothing matches, the spinner falls back to
                        // position 0.
                        if (categoriesResponseAL!!.contains(category as T)) {
                            selectedCatPositionOld = categoriesResponseAL!!.indexOf(category as T)
                            selectedCatPosition = selectedCatPositionOld
                            line_item_category_sp.setSelection(selectedCatPosition, false)
                        } else {
                            selectedCatPositionOld = 0
                            line_item_category_sp.setSelection(0, false)
                        }
                    }
                    "Xero" -> {
                        var category =
                            XeroCategoriesResponse().apply {
                                id = lineItem.freshBooksCategoryId
                            }
                        if (categoriesResponseAL!!.contains(category as T)) {
                            selectedCatPositionOld = categoriesResponseAL!!.indexOf(category as T)
                            selectedCatPosition = selectedCatPositionOld
                            line_item_category_sp.setSelection(selectedCatPosition, false)
                        } else {
                            selectedCatPositionOld = 0
                            line_item_category_sp.setSelection(0, false)
                        }
                    }
                    "ZarMoney" -> {
                        var category =
                            ZarMoneyCategoriesResponse().apply {
                                id = lineItem.freshBooksCategoryId?.let { it.toInt() }
                            }
                        if (categoriesResponseAL!!.contains(category as T)) {
                            selectedCatPositionOld = categoriesResponseAL!!.indexOf(category as T)
                            selectedCatPosition = selectedCatPositionOld
                            line_item_category_sp.setSelection(selectedCatPosition, false)
                        } else {
                            selectedCatPositionOld = 0
                            line_item_category_sp.setSelection(0, false)
                        }
                    }
                    "QuickBook" -> {
                        var category =
                            QBOCategoriesResponse().apply {
                                id = lineItem.freshBooksCategoryId
                            }
                        if (categoriesResponseAL!!.contains(category as T)) {
                            selectedCatPositionOld = categoriesResponseAL!!.indexOf(category as T)
                            selectedCatPosition = selectedCatPositionOld
                            line_item_category_sp.setSelection(selectedCatPosition, false)
                        } else {
                            selectedCatPositionOld = 0
                            line_item_category_sp.setSelection(0, false)
                        }
                    }
                    "QuickBooksDesktop" -> {
                        var category =
                            QBODesktopCategoriesResponse().apply {
                                id = lineItem.freshBooksCategoryId
                            }
                        if (categoriesResponseAL!!.contains(category as T)) {
                            selectedCatPositionOld = categoriesResponseAL!!.indexOf(category as T)
                            selectedCatPosition = selectedCatPositionOld
                            line_item_category_sp.setSelection(selectedCatPosition, false)
                        } else {
                            selectedCatPositionOld = 0
                            line_item_category_sp.setSelection(0, false)
                        }
                    }
                    "Reckon" -> {
                        var category =
                            ReckonCategoriesResponse().apply {
                                id = lineItem.freshBooksCategoryId
                            }
                        if (categoriesResponseAL!!.contains(category as T)) {
                            selectedCatPositionOld = categoriesResponseAL!!.indexOf(category as T)
                            selectedCatPosition = selectedCatPositionOld
                            line_item_category_sp.setSelection(selectedCatPosition, false)
                        } else {
                            selectedCatPositionOld = 0
                            line_item_category_sp.setSelection(0, false)
                        }
                    }
                }
            }

            // The text watchers are attached only after the price, quantity and tax fields have
            // been filled in above. If they were attached earlier, those initial setText calls
            // would reach them.
            when (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )) {
                "Xero" -> {
                    line_item_price_et.addTextChangedListener(
                        XeroPriceWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
                "QuickBook" -> {
                    line_item_price_et.addTextChangedListener(
                        QuickBooksPriceWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
                "Reckon" -> {
                    // For Reckon, this replaces the decimal, signed input type set earlier for
                    // both fields. They then take digits and a sign but no decimal point.
                    line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED

                    line_item_price_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED
                    line_item_price_et.addTextChangedListener(
                        ReckonPriceWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
                else -> {
                    // In the default branch the price and tax fields likewise lose the decimal
                    // flag set earlier.
                    line_item_price_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED

                    line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED
                    line_item_price_et.addTextChangedListener(
                        DefaultPriceWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
            }



            line_item_qty_et.addTextChangedListener(QuantityWatcher(this@apply))
            line_item_tax_percent_et.addTextChangedListener(
                TaxPercentWatcher(
                    this@apply,
                    this@LineItemAddEditDialog
                )
            )

            // The locally built response lists go into the save call as they are, so spinner
            // positions are resolved against the same lists the spinners show.
            line_item_add_update_tv.setOnClickListener {
                proceedToAddLineItem(
                    false,
                    this@apply,
                    qboTaxResponseAL = qboTaxResponseAL,
                    reckonTaxResponseAL = reckonTaxResponseAL,
                    selectedClassificationPosition,
                    allClassResponseAL
                )
                toggleProgressBar()
            }


            iv_dismiss.setOnClickListener {
                // Hiding keeps this fragment and its state, since the dialog is hidden rather than
                // dismissed.
                this@LineItemAddEditDialog.dialog?.hide()
            }

            // The back key still cancels the dialog, but a tap outside it does not.
            dialog?.setCancelable(true) //Cancelable
            dialog?.setCanceledOnTouchOutside(false) //Outside
            // The title bar is removed so that only the inflated layout is shown.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE) //Title

            dialog?.show()
            dialog?.setOnCancelListener {
            }
        }
    }

    /**
     * These values live in the companion, so one set is shared by every instance of this dialog
     * and outlives any single dialog. Lists filled for one dialog remain visible to the next one
     * unless they are refilled.
     */
    companion object {
        var catid: String? = null
        var xeroTaxFilter: ArrayList<QBOTaxGroup>? = ArrayList()
        var reckonClassificationAL: ArrayList<String>? = arrayListOf()
        var xeroCatType: String? = null
        var xeroOptionAL: ArrayList<String>? = arrayListOf()
        lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
        lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
        lateinit var reckonClassificationAdapter: ArrayAdapter<String>
        var xeroOptionAL1: ArrayList<String>? = arrayListOf()
    }

    /**
     * df always writes four fraction digits and at least one integer digit, for example 12.5
     * becomes "12.5000" and 0.125 becomes "0.1250". It uses the default locale's decimal
     * separator.
     */
    val df = DecimalFormat("####0.0000")
}
