/*
 * Edits one receipt line item in a DialogFragment. onCreateView shows the tax, category, class and
 * tracking controls that the "prefKeyIntegrationWith" preference calls for, fills them from the
 * passed LineItem, and starts fetches whose main-thread callbacks refill the spinner lists and
 * reselect earlier choices. Spinner listeners only record positions. The add/update button runs
 * saveLineItem, which validates the form, copies the fields and the list entries at those
 * positions into the same LineItem, and hands it with the Dialog to OnOptionClickListner. Each
 * spinner's list is shared by reference by its adapter, its fetch, its listener and saveLineItem,
 * while the companion lists are shared by every instance.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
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
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.calreria.mmcreceipt.MMCReceiptApplication
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.ReceiptTypeImagesAdapter
import com.calreria.mmcreceipt.adpter.RecycleAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.AllClass
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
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
import com.calreria.mmcreceipt.model.TrackingCategories
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.DecimalDigitsInputFilter
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.ProjectUtils.roundWithPrecision
import com.calreria.mmcreceipt.utility.SearchableSpinner
import kotlinx.android.synthetic.main.fragment_line_item_add_edit.view.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Dialog for adding or editing a receipt line item: it sets up the tax, category and class
// spinners for the active integration, fills in the amounts and wires the listeners.
class LineItemAddEditDialog<T>(
    val receipt: ReceiptModel?,
    val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
    val categoryAL: ArrayList<String>?,
    val categoriesResponseAL: ArrayList<T>?,
    val mContext: Context,
    val lineItem: LineItem,
    val isExpenseOrBill: Boolean,
    val optionClickListner: OnOptionClickListner
) : DialogFragment() {

    // The fragment manager recreates a shown dialog (after a rotation or a restart) through this
    // constructor; without its caller's data and listener the dialog closes in onCreate.
    constructor() : this(null, null, null, null, MMCReceiptApplication.appContext, LineItem(), false, object : OnOptionClickListner { override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {} })

    /**
     * Assigned in onCreateView and wraps categoryAL directly. The category listener and
     * saveLineItem use this spinner's position as an index into categoriesResponseAL, so
     * categoryAL and categoriesResponseAL must line up entry for entry, including whatever sits at
     * position 0.
     */
    private lateinit var catAdapter: ArrayAdapter<String>
    /**
     * Used only for "Reckon". It wraps the local reckonTaxAL list, which getMMCReckonTaxGroupApi
     * clears and refills before calling notifyDataSetChanged on this adapter.
     */
    private lateinit var reckonTaxAdapter: ArrayAdapter<String>
    /**
     * Serves both "Xero" and "QuickBook". In either case it wraps the local qboTaxAL list, so the
     * fetch callbacks and the "Xero" category listener change the spinner by editing that list and
     * then calling notifyDataSetChanged, without replacing the adapter.
     */
    private lateinit var qBoTaxAdapter: ArrayAdapter<String>
    /**
     * Used only for "QuickBook". It wraps allClassAL, which getMMCAllClassApi clears and refills.
     */
    private lateinit var classAdapter: ArrayAdapter<String>
    /**
     * Feeds receipt_slider_view_pager with the receipt's image URLs. It is built once per view in
     * onCreateView.
     */
    private lateinit var receiptTypeImagesAdapter: ReceiptTypeImagesAdapter
    /**
     * Position chosen in the category spinner. The listener writes it only for positions above 0,
     * and the restore step writes the matched index, so picking the placeholder after a real
     * category leaves the earlier category in place for saveLineItem.
     */
    private var selectedCatPosition: Int = 0
    /**
     * Tax spinner position, used at save time as a direct index into qboTaxResponseAL or
     * reckonTaxResponseAL. It starts at 0, which is the first entry of whichever list the spinner
     * shows.
     */
    private var selectedCatPositiontaxgroup: Int = 0
    /**
     * Position in option_list_sp for "Xero". saveLineItem copies the option at this index only
     * when the value is above 0, so both the starting value and the placeholder row mean no first
     * tracking option.
     */
    private var selectedtrackingoption1: Int = 0
    /**
     * Position in option_list_sp when that spinner lists "Reckon" classifications. As with the
     * tracking positions, 0 means nothing is chosen when the line item is saved.
     */
    private var selectedClassificationPosition: Int = 0
    /**
     * Position in option_list_sp1, the second "Xero" tracking picker. saveLineItem copies the
     * second option slot only when this value is above 0.
     */
    private var selectedtrackingoption2: Int = 0
    /**
     * Position in line_item_cls_sp for "QuickBook". saveLineItem reads allClassResponseAL at this
     * index, which matches allClassAL because getMMCAllClassApi adds to both lists in the same
     * order.
     */
    private var selectedCatPositionclass: Int = 0
    /**
     * Category index found when the dialog restores the line item's saved category, or 0 when the
     * saved id matched no entry.
     */
    private var selectedCatPositionOld = 0
    private val taxPercent = 30

    /**
     * df always writes four fraction digits and at least one integer digit, for example 12.5
     * becomes "12.5000" and 0.125 becomes "0.1250". It always uses a dot as the decimal
     * separator, whatever the device locale.
     */
    val df = DecimalFormat("####0.0000", DecimalFormatSymbols(Locale.US))

    /**
     * Everything in the companion is static, so every dialog instance reads and writes the same
     * lists and adapters. A new dialog therefore starts with whatever the previous one's fetches
     * left in these lists until its own fetch clears them.
     */
    companion object {

        // Assigned in onCreateView only for "Reckon" and notified from
        // getReckonClassificationCategories. As a lateinit property, reading it before that first
        // assignment throws UninitializedPropertyAccessException.
        lateinit var reckonClassificationAdapter: ArrayAdapter<String>
        // Adapter for the first "Xero" tracking picker. It wraps xeroOptionAL, is assigned in
        // onCreateView before getMMCXeroTrackingCategories is started, and is notified from that
        // fetch's callback.
        lateinit var xeroOptionlistAdapter: ArrayAdapter<String>
        var recycleAdapter: RecycleAdapter? = null


        var hasItemSelected = false
        // Category type of the chosen "Xero" account, for example "EXPENSE". It decides which
        // canApplyTo flag filters the tax list; a type outside the handled five leaves every rate
        // in place.
        var xeroCatType: String? = null
        // Becomes "0" when the category placeholder is picked, and the chosen entry's
        // freshBooksCategoryId for "Xero" otherwise. getXeroTaxGroupApi treats null and "0" alike
        // and shows the whole tax list.
        var catid: String? = null
        // Adapter for the second "Xero" tracking picker. It wraps xeroOptionAL1 and is notified
        // only when the fetch returns at least two tracking categories.
        lateinit var xeroOptionlistAdapter1: ArrayAdapter<String>
        var optionsList: List<String>? = null
        // Full, unfiltered list of "Xero" tax rates in name order, without the placeholder. Each
        // tax fetch refills it, and each category change filters from it rather than from the
        // spinner's list, so one account type's filter never narrows the next.
        var xeroTaxFilter: java.util.ArrayList<QBOTaxGroup>? = java.util.ArrayList<QBOTaxGroup>()

        var TrackingTaxResponseAL: ArrayList<TrackingCategories>? = ArrayList<TrackingCategories>()
        var trackingCatList = HashMap<String, List<String>>()
        val childMap = HashMap<String, List<String>>()
        val parentList = ArrayList<String>()

        // Labels and objects for the first tracking picker, kept in step. After a fetch both start
        // with a placeholder, followed by the first category's options in the order the response
        // gives them; the options are not sorted.
        var xeroOptionAL: ArrayList<String>? = ArrayList<String>()
        var xeroOptionResponseAL: ArrayList<Option>? = ArrayList<Option>()

        // Same pair for the second tracking picker, filled from the second category in name order.
        // Both lists stay empty after a fetch that returns only one category.
        var xeroOptionAL1: ArrayList<String>? = ArrayList<String>()
        var xeroOptionResponseAL1: ArrayList<Option>? = ArrayList<Option>()


        // Labels and objects for the "Reckon" classification list, kept in step and sorted by
        // lowercase name after the leading placeholder. saveLineItem indexes the object list with
        // selectedClassificationPosition.
        var reckonClassificationAL: ArrayList<String>? = arrayListOf<String>()
        var reckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList<ReckonClassificationResponse>()


        // Dismisses the fragment's Dialog when one exists; the View argument is not read.
        private fun dismissOnClick(dialogFragment: LineItemAddEditDialog<*>, v: View?) {
            dialogFragment.dialog?.dismiss()
        }

        // Dismisses the fragment's Dialog when one exists; the DialogInterface argument is not
        // read.
        private fun dismissOnCancel(dialogFragment: LineItemAddEditDialog<*>, dialog: DialogInterface?) {

            dialogFragment.dialog?.dismiss()
        }

        private fun onTabSelectedCallback(tab: TabLayout.Tab, position: Int) {

        }


        // Validates the form fields and copies the values into the line item for the
        // configured accounting integration.
        private fun saveLineItem(
                lineItemAddEditDialog: LineItemAddEditDialog<*>,
                v: View,
                qboTaxResponseAL: Ref.ObjectRef<ArrayList<QBOTaxGroup>?>,
                reckonTaxresponseAL: Ref.ObjectRef<ArrayList<ReckonTaxGroup>?>,
                allClassResponseAL: Ref.ObjectRef<ArrayList<AllClass>?>,
        ) {
            // The integration is read once for this branch and again inside it. "FreshBooks" uses
            // a chain that also requires the tax percent field; every other integration uses the
            // chain further down, which has no tax percent check. Each chain is a single
            // if/else-if, so only the first failing check reports, and the LineItem is changed
            // only after all checks pass.
            if (AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyIntegrationWith") == "FreshBooks") {
                // Checks run in this order: name, category, quantity present, quantity above zero,
                // tax percent, price. A failing field gets focus, a visible cursor and an error
                // message, and the method ends without reaching the listener.
                if (TextUtils.isEmpty(v.findViewById<EditText>(R.id.line_item_et).text.toString().trim())) {
                    v.findViewById<EditText>(R.id.line_item_et).requestFocus()
                    v.findViewById<EditText>(R.id.line_item_et).isCursorVisible = true
                    v.findViewById<EditText>(R.id.line_item_et).error = lineItemAddEditDialog.getString(R.string.error_name)
                } else if (lineItemAddEditDialog.selectedCatPosition < 0) {
                    // A category list that is non-null but empty means nothing could be offered,
                    // so an OK dialog with the validation message appears. Otherwise a toast asks
                    // the user to pick a category.
                    if (lineItemAddEditDialog.categoriesResponseAL != null && lineItemAddEditDialog.categoriesResponseAL!!.size == 0) {
                        DialogUtil.showOkButtonDialog(
                            lineItemAddEditDialog.requireContext(),
                            "",
                            lineItemAddEditDialog.getString(R.string.freshbooks_validation_error_message)
                        )

                    } else {
                        ProjectUtils.showToast(
                            lineItemAddEditDialog.requireContext(),
                            lineItemAddEditDialog.getString(R.string.error_category)
                        )
                    }
                    // Focus moves to the category spinner in both cases, so the user lands on the
                    // control that failed.
                    v.findViewById<SearchableSpinner>(R.id.line_item_category_sp).requestFocus()
                } else if (TextUtils.isEmpty(v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim())) {
                    v.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                    v.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                    v.findViewById<EditText>(R.id.line_item_qty_et).error = lineItemAddEditDialog.getString(R.string.error_qty)
                } else if (v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim().toDouble() <= 0.00) {
                    v.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                    v.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                    v.findViewById<EditText>(R.id.line_item_qty_et).error = lineItemAddEditDialog.getString(R.string.error_qty_valid)
                } else if (TextUtils.isEmpty(
                        v.findViewById<EditText>(
                            R.id.line_item_tax_percent_et
                        ).text.toString().trim())
                ) {
                    v.findViewById<EditText>(R.id.line_item_tax_percent_et).requestFocus()
                    v.findViewById<EditText>(R.id.line_item_tax_percent_et).isCursorVisible = true
                    v.findViewById<EditText>(R.id.line_item_tax_percent_et).error = lineItemAddEditDialog.getString(R.string.error_tax_percentage)
                } else if (TextUtils.isEmpty(v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim())) {
                    v.findViewById<EditText>(R.id.line_item_price_et).requestFocus()
                    v.findViewById<EditText>(R.id.line_item_price_et).isCursorVisible = true
                    v.findViewById<EditText>(R.id.line_item_price_et).error = lineItemAddEditDialog.getString(R.string.error_price)
                } else {
                    // From here on the LineItem passed to the constructor is changed in place, so
                    // the caller's own object already holds the edit when the listener is called.
                    lineItemAddEditDialog.lineItem.itemName = v.findViewById<EditText>(R.id.line_item_et).text.toString().trim()

                    // Each case casts entries of categoriesResponseAL to that integration's
                    // response class. Because T is erased, the cast is checked only here, and a
                    // list of another class throws ClassCastException.
                    when (AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyIntegrationWith")) {
                        "Reckon" -> {
                            // With a null or empty categoriesResponseAL, the id is assigned its
                            // own value and so stays as it was. Otherwise the entry at
                            // selectedCatPosition supplies the id as text, for example an id of 17
                            // becomes "17".
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ReckonCategoriesResponse).id.toString())
                            }

                            // The category name follows the same rule as the id: it is kept when
                            // there is no list and taken from the selected entry when there is
                            // one.
                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ReckonCategoriesResponse).name.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory

                            // Tax group name, id and rate all come from the tax spinner's list at
                            // selectedCatPositiontaxgroup. Safe calls make all three null when the
                            // wrapped list is null.
                            lineItemAddEditDialog.lineItem.taxGroupName =
                                reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.name
                            lineItemAddEditDialog.lineItem.taxGroupId =
                                reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                            // The group's taxRate is narrowed to Float for freshBooksTaxPercent;
                            // for example 12.5 becomes 12.5f.
                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxRate?.toFloat()

                            val price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            // The tax amount is kept as the field's trimmed text, not as a number,
                            // so whatever a watcher or spinner listener last wrote there is saved
                            // exactly as shown.
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            // totalPrice keeps the df text and sumOfTotalPrice is that same text
                            // parsed back, so both hold one rounded value: 12.34567 gives "12.3457"
                            // and 12.3457.
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                        "QuickBook" -> {
                            // For "QuickBook" the same id rule applies, with entries read as
                            // QBOCategoriesResponse.
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBOCategoriesResponse).id.toString())
                            }

                            // "QuickBook" stores the entry's fullyQualifiedName as the category
                            // text, where the other integrations store a plain name.
                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBOCategoriesResponse).fullyQualifiedName.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory

                            // These tax fields come from qboTaxResponseAL, the list behind the
                            // shared tax spinner; a null list makes all three null.
                            lineItemAddEditDialog.lineItem.taxGroupName =
                                qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.name
                            lineItemAddEditDialog.lineItem.taxGroupId =
                                qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate?.toFloat()

                            val price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                        "Xero" -> {
                            // For "Xero" the category id and name come from XeroCategoriesResponse
                            // at selectedCatPosition.
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as XeroCategoriesResponse).id.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as XeroCategoriesResponse).name.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory

                            // In this chain the tax percent was checked to be non-empty, so
                            // toFloat receives typed text such as "7.5", which becomes 7.5f.
                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                    .toFloat()

                            val price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                        "FreshBooks" -> {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                // FreshBooks categories expose categoryid, which is converted to
                                // text for freshBooksCategoryId; for example 42 becomes "42".
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as FreshBooksCategoriesResponse.Category).categoryid.toString())
                            }

                            // The category name comes from the entry's category property.
                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as FreshBooksCategoriesResponse.Category).category.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategoryId

                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                    .toFloat()

                            var price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            // df fixes the stored text at four fraction digits, so a typed "9.9"
                            // is saved as "9.9000" with sumOfTotalPrice 9.9.
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                        "ZarMoney" -> {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                // ZarMoney categories supply a numeric id that is stored as text.
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ZarMoneyCategoriesResponse).id.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ZarMoneyCategoriesResponse).name.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory

                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                    .toFloat()

                            val price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                        else -> {
                            // Any integration value without its own case reads
                            // DefaultMMCCategoryResponse, which already carries
                            // freshBooksCategoryId and freshBooksCategory fields of its own.
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategoryId.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategory.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategoryId

                            // The typed percentage is parsed as Float, for example "18" gives
                            // 18.0f.
                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                    .toFloat()

                            val price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                    }
                    // Quantity is stored as trimmed text, so " 2.5 " is saved as "2.5". receiptId
                    // is copied from receipt and is null when the dialog was built without one.
                    lineItemAddEditDialog.lineItem.qty =
                        v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                    lineItemAddEditDialog.lineItem.receiptId = lineItemAddEditDialog.receipt?.id
                    // The listener receives the same LineItem and the current Dialog. saveLineItem
                    // itself neither dismisses nor hides the dialog.
                    lineItemAddEditDialog.dialog?.let {
                        lineItemAddEditDialog.optionClickListner.onAddEditUpdateClick(
                            lineItemAddEditDialog.lineItem,
                            it
                        )
                    }!!
                }
            } else if (TextUtils.isEmpty(v.findViewById<EditText>(R.id.line_item_et).text.toString().trim())) {
                v.findViewById<EditText>(R.id.line_item_et).requestFocus()
                v.findViewById<EditText>(R.id.line_item_et).isCursorVisible = true
                v.findViewById<EditText>(R.id.line_item_et).error = lineItemAddEditDialog.getString(R.string.error_name)
            } else if (lineItemAddEditDialog.selectedCatPosition < 0) {

                if (lineItemAddEditDialog.categoriesResponseAL != null && lineItemAddEditDialog.categoriesResponseAL!!.size == 0) {
                    DialogUtil.showOkButtonDialog(
                        lineItemAddEditDialog.requireContext(),
                        "",
                        lineItemAddEditDialog.getString(R.string.freshbooks_validation_error_message)
                    )
                } else {
                    ProjectUtils.showToast(
                        lineItemAddEditDialog.requireContext(),
                        lineItemAddEditDialog.getString(R.string.error_category)
                    )
                }
                v.findViewById<SearchableSpinner>(R.id.line_item_category_sp).requestFocus()
            } else if (TextUtils.isEmpty(v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim())) {
                v.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                v.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                v.findViewById<EditText>(R.id.line_item_qty_et).error = lineItemAddEditDialog.getString(R.string.error_qty)
            } else if (v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim().toDouble() <= 0.00) {
                v.findViewById<EditText>(R.id.line_item_qty_et).requestFocus()
                v.findViewById<EditText>(R.id.line_item_qty_et).isCursorVisible = true
                v.findViewById<EditText>(R.id.line_item_qty_et).error = lineItemAddEditDialog.getString(R.string.error_qty_valid)
            } else if (TextUtils.isEmpty(
                    v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim())) {
                v.findViewById<EditText>(R.id.line_item_price_et).requestFocus()
                v.findViewById<EditText>(R.id.line_item_price_et).isCursorVisible = true
                v.findViewById<EditText>(R.id.line_item_price_et).error = lineItemAddEditDialog.getString(R.string.error_price)
            } else {

                // From this point the caller's LineItem is changed in place, as in the first
                // chain.
                lineItemAddEditDialog.lineItem.itemName = v.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                // Each case below wraps the category copy in try/catch. A failed cast or an
                // out-of-range index only prints a stack trace, and the save goes on with the line
                // item's earlier category values.
                when (AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyIntegrationWith")) {
                    "Reckon" -> {
                        try {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ReckonCategoriesResponse).id.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ReckonCategoriesResponse).name.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        // "Reckon" tax comes from the tax spinner's list at its recorded position.
                        // Position 0 copies whatever the first object in reckonTaxresponseAL
                        // holds.
                        lineItemAddEditDialog.lineItem.taxGroupName =
                            reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.name
                        lineItemAddEditDialog.lineItem.taxGroupId =
                            reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxRate?.toFloat()
                        // Classification id and name stored in preferences are read first, because
                        // they decide whether the spinner choice is used at all.
                        val classnameValue =
                            AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyClassificationId")
                        val classnameName =
                            AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyClassificationName")

                        // The text "null" counts as absent, the same as a real null. With a stored
                        // id, the line item's first tracking slot takes both the stored name and
                        // the id, whatever the classification spinner shows.
                        if ((classnameValue != null) && (classnameValue != "null")) {
                            var trackingCategory = lineItemAddEditDialog.lineItem.trackingCategory ?: TrackingCategory()
                            trackingCategory.trackingCategoryName1 = classnameName
                            trackingCategory.trackingCategoryId1 = classnameValue
                            lineItemAddEditDialog.lineItem.trackingCategory = trackingCategory
                        } else {
                            var trackingCategory = lineItemAddEditDialog.lineItem.trackingCategory ?: TrackingCategory()
                            // Without a stored id, the spinner choice is used only when its
                            // position is above 0. At position 0 a TrackingCategory created here
                            // is not attached, and an existing one is left unchanged.
                            if (reckonClassificationResponseAL != null && lineItemAddEditDialog.selectedClassificationPosition > 0) {
                                // A null name or classificationId on the chosen entry is turned
                                // into the text "null" by toString, not into a null value.
                                trackingCategory.trackingCategoryName1 = reckonClassificationResponseAL?.get(lineItemAddEditDialog.selectedClassificationPosition)?.name.toString()
                                trackingCategory.trackingCategoryId1 = reckonClassificationResponseAL?.get(lineItemAddEditDialog.selectedClassificationPosition)?.classificationId.toString()
                                lineItemAddEditDialog.lineItem.trackingCategory = trackingCategory
                            }

                        }


                        // The "Reckon" price goes through roundWithPrecision with precision 4
                        // instead of df.
                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        // totalPrice here is the Double's own toString, without df's fixed digits,
                        // so a rounded value of 12.5 reads "12.5" rather than "12.5000".
                        lineItemAddEditDialog.lineItem.totalPrice = ProjectUtils.roundWithPrecision(
                            price,
                            4
                        ).toString()
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = ProjectUtils.roundWithPrecision(
                            price,
                            4
                        )

                    }
                    "QuickBook" -> {
                        try {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBOCategoriesResponse).id.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBOCategoriesResponse).fullyQualifiedName.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // "QuickBook" tax handling depends on the stored "quickBooksOnlineRegion"
                        // and on isExpenseOrBill, matching the controls onCreateView showed for
                        // that pair.
                        val region = AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "quickBooksOnlineRegion")
                        if (region == "US") {

                            // In "US", only items that are not expenses or bills get tax here, and
                            // it comes from preferences rather than from the disabled tax spinner.
                            // An expense or bill in "US" has no tax fields set in this method.
                            if (!lineItemAddEditDialog.isExpenseOrBill) {

                                // A stored rate such as "8.25" becomes 8.25f. A missing value or
                                // the text "null" leaves freshBooksTaxPercent as it was.
                                val tax_value = AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyTaxRateUs")
                                if (tax_value != null && tax_value != "null") {
                                    lineItemAddEditDialog.lineItem.freshBooksTaxPercent = tax_value.toFloat()
                                }


                                // The tax group name is copied from "prefKeyTaxGroupName" even
                                // when it is absent, so the name can become null here.
                                lineItemAddEditDialog.lineItem.taxGroupName = AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyTaxGroupName")
                            }
                        } else if (region == "GB") {


                            // "GB" expenses and bills take both tax and class from the spinners;
                            // other "GB" items take tax only.
                            if (lineItemAddEditDialog.isExpenseOrBill) {
                                // Name, id and rate are copied only when the tax list holds at
                                // least one entry.
                                if (!qboTaxResponseAL.element.isNullOrEmpty()) {
                                    lineItemAddEditDialog.lineItem.taxGroupName =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].name
                                    lineItemAddEditDialog.lineItem.taxGroupId =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].id
                                    lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].rate?.toFloat()

                                }
                                // Unlike the three fields above, taxCodeId and taxrate are read
                                // outside the emptiness check and become null only when the list
                                // itself is null.
                                lineItemAddEditDialog.lineItem.taxCodeId =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxCodeId
                                lineItemAddEditDialog.lineItem.taxrate =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate


                                // The class name and id are copied only when the class list is
                                // non-empty; position 0 then copies its first entry.
                                if (!allClassResponseAL.element.isNullOrEmpty()) {
                                    lineItemAddEditDialog.lineItem.`class` =
                                        allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName
                                    lineItemAddEditDialog.lineItem.classId =
                                        allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].id
                                }
                            } else {

                                // For "GB" items that are not expenses or bills, the tax fields
                                // follow the same pattern and no class is set.
                                if (!qboTaxResponseAL.element.isNullOrEmpty()) {
                                    lineItemAddEditDialog.lineItem.taxGroupName =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].name
                                    lineItemAddEditDialog.lineItem.taxGroupId =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].id
                                    lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                        qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate?.toFloat()

                                }
                                lineItemAddEditDialog.lineItem.taxCodeId =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxCodeId
                                lineItemAddEditDialog.lineItem.taxrate =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate
                            }

                        } else {

                            // Every other region, such as "FR", "CA", "AU" or "IN", copies the tax
                            // fields from the spinner and may also set a class below.
                            if (!qboTaxResponseAL.element.isNullOrEmpty()) {
                                lineItemAddEditDialog.lineItem.taxGroupName =
                                    qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].name
                                lineItemAddEditDialog.lineItem.taxGroupId =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                                lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate?.toFloat()

                            }
                            lineItemAddEditDialog.lineItem.taxCodeId =
                                qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxCodeId
                            lineItemAddEditDialog.lineItem.taxrate =
                                qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate



                            // A class is copied only when the selected entry has a
                            // fullyQualifiedName that is neither null nor empty. An entry with a
                            // blank name leaves class and classId unchanged.
                            if (!allClassResponseAL.element.isNullOrEmpty() && allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName != null && allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName != "") {
                                lineItemAddEditDialog.lineItem.`class` =
                                    allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName
                                lineItemAddEditDialog.lineItem.classId =
                                    allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].id
                            }


                        }
                        // "QuickBook" prices go through df, so "20" is stored as "20.0000" with
                        // sumOfTotalPrice 20.0.
                        var price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()


                    }
                    "Xero" -> {
                        // For "Xero" the category copy is guarded by the same try/catch as the
                        // other cases.
                        try {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as XeroCategoriesResponse).id.toString())
                            }
                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as XeroCategoriesResponse).name.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // After a category change, qboTaxResponseAL holds only the rates allowed
                        // for that account type, so this position refers to the filtered list the
                        // user saw.
                        lineItemAddEditDialog.lineItem.taxGroupName =
                            qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.name
                        lineItemAddEditDialog.lineItem.taxGroupId =
                            qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate?.toFloat()

                        // The line item's existing TrackingCategory is updated in place, or a new
                        // one is created. Slot 1 comes from option_list_sp and slot 2 from
                        // option_list_sp1.
                        var trackingCategory = lineItemAddEditDialog.lineItem.trackingCategory ?: TrackingCategory()
                        // Slot 1 is written only for a position above 0, so choosing the
                        // placeholder keeps that slot's earlier option and category values.
                        if (xeroOptionResponseAL != null && lineItemAddEditDialog.selectedtrackingoption1 > 0) {
                            // Each field goes through toString, so a missing id or name on the
                            // chosen Option is stored as the text "null", not as null.
                            trackingCategory.optionId1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.trackingOptionID.toString()
                            trackingCategory.optionName1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.name.toString()
                            trackingCategory.trackingCategoryName1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.trackingCategoryName.toString()
                            trackingCategory.trackingCategoryId1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.trackingCategoryID.toString()

                        }
                        // Slot 2 follows the same rule using the second picker's position and
                        // list.
                        if (xeroOptionResponseAL1 != null && lineItemAddEditDialog.selectedtrackingoption2 > 0) {
                            trackingCategory.optionId2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.trackingOptionID.toString()
                            trackingCategory.optionName2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.name.toString()
                            trackingCategory.trackingCategoryName2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.trackingCategoryName.toString()
                            trackingCategory.trackingCategoryId2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.trackingCategoryID.toString()

                        }

                        // The TrackingCategory is always attached, so a line item that had none
                        // gets an empty one even when neither picker was used.
                        lineItemAddEditDialog.lineItem.trackingCategory = trackingCategory
                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        // Like the other df paths, price text "3" becomes "3.0000".
                        lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()

                    }
                    "FreshBooks" -> {
                        try {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as FreshBooksCategoriesResponse.Category).categoryid.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as FreshBooksCategoriesResponse.Category).category.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategoryId
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                .toFloat()

                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                    }
                    "ZarMoney" -> {
                        try {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                // ZarMoney categories in this chain follow the same id and name
                                // copy as in the first chain.
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ZarMoneyCategoriesResponse).id.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as ZarMoneyCategoriesResponse).name.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }



                        // This chain has no tax percent check, so the field's text goes straight
                        // to toFloat.
                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                .toFloat()

                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                    }
                    "QuickBooksDesktop" -> {
                        // The "QuickBooksDesktop" case reads QBODesktopCategoriesResponse for the
                        // id and name; it has no case in the first chain.
                        try {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBODesktopCategoriesResponse).id.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBODesktopCategoriesResponse).name.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }



                        // As with ZarMoney, the tax percent comes from the typed field.
                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                .toFloat()

                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                    }
                    else -> {
                        // Unlisted integrations read DefaultMMCCategoryResponse entries and the
                        // typed percentage, the same as the default case of the first chain.
                        try {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategoryId.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as DefaultMMCCategoryResponse).freshBooksCategory.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategoryId
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                .toFloat()

                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                    }
                }
                // Quantity and receiptId are set last, after the per-integration fields, the same
                // as in the first chain.
                lineItemAddEditDialog.lineItem.qty =
                    v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                lineItemAddEditDialog.lineItem.receiptId = lineItemAddEditDialog.receipt?.id
                // The listener is called only after every field above has been written, so it
                // never sees a half-filled LineItem from this chain.
                lineItemAddEditDialog.dialog?.let {
                    lineItemAddEditDialog.optionClickListner.onAddEditUpdateClick(
                        lineItemAddEditDialog.lineItem,
                        it
                    )
                }!!
            }

        }

    }

    /**
     * setStyle has to run before the Dialog is built. Here the style is 0,
     * DialogFragment.STYLE_NORMAL, with the device-default light alert theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the fragment manager is restoring it. The call to dismiss is
        // requested before any view is built for this instance.
        if (savedInstanceState != null) dismiss()
        setStyle(0, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated with attachToRoot false because the fragment attaches the returned
        // view. Inside apply the root view is the receiver, so the synthetic view properties
        // resolve against this layout.
        return inflater.inflate(R.layout.fragment_line_item_add_edit, container, false).apply {
            // These lists belong to this view instance. The adapters wrap them directly, the fetch
            // callbacks clear and refill them, the spinner listeners read them by position, and
            // saveLineItem gets them at click time, so all four work on the same entries.
            var qboTaxAL: ArrayList<String>? = ArrayList()
            var qboTaxResponseAL: ArrayList<QBOTaxGroup>? = ArrayList()
            val reckonTaxAL = ArrayList<String>()
            var reckonTaxResponseAL: ArrayList<ReckonTaxGroup>? = ArrayList()
            val allClassAL = ArrayList<String>()
            var allClassResponseAL: ArrayList<AllClass>? = ArrayList()

            // Assigning filters replaces any filters declared in the layout. Each amount field
            // gets its own DecimalDigitsInputFilter limits.
            line_item_tax_percent_et.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 3))

            line_item_price_et.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(15, 4))

            line_item_qty_et.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(14, 5))


            // setText with a null name or quantity leaves the field empty.
            line_item_et.setText(lineItem.itemName)
            line_item_qty_et.setText(lineItem.qty)

            var integrationWith = AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )

            // This first pass only decides which tax controls are visible and how they are
            // labeled. Adapters, listeners and fetches are set up in a second pass further down.
            when (integrationWith) {
                "Xero" -> {
                    selectaxorprcnttv.text = getString(R.string.select_tax)
                    line_item_taxlisttt.visibility = View.VISIBLE
                    line_item_tax_percent_et.visibility = View.GONE
                }
                "QuickBook" -> {
                    // Only the regions listed below change the layout. Any other stored region, or
                    // none, keeps the layout's own visibility for these views.
                    when (AppSharedPref.getStringPreferences(
                        this@LineItemAddEditDialog.requireContext(),
                        "quickBooksOnlineRegion"
                    )) {
                        "US" -> {
                            // "US" expenses and bills hide every tax and category control, which
                            // matches saveLineItem setting no tax for them.
                            if (isExpenseOrBill) {
                                selectaxorprcnttv.visibility = View.GONE
                                line_item_taxlisttt.visibility = View.GONE
                                line_item_tax_percent_et.visibility = View.GONE
                                lll_category.visibility = View.GONE
                                line_item_tax_amount_tv.visibility = View.GONE
                                line_item_tax_amount_et.visibility = View.GONE
                            } else {
                                // For other "US" items the tax spinner and tax amount are shown
                                // but disabled and grayed. The saved tax comes from preferences
                                // rather than from these controls.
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
                            // "GB" expenses and bills also show lll_category, which holds the
                            // class picker that saveLineItem reads for them.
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

                            // "IN" hides lll_category in both cases, so no class picker appears
                            // for that region.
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
                    // "Reckon" picks tax from a list, so the percentage field is hidden.
                    selectaxorprcnttv.text = getString(R.string.select_tax)
                    line_item_taxlisttt.visibility = View.VISIBLE
                    line_item_tax_percent_et.visibility = View.GONE
                }
                else -> {
                    // Integrations without a tax list type a percentage. A stored percent such as
                    // 7.5f is shown through Float's toString as "7.5".
                    lll_category.visibility = View.GONE
                    line_item_taxlisttt.visibility = View.GONE
                    selectaxorprcnttv.text = getString(R.string.tax_percentage)
                    line_item_tax_percent_et.visibility = View.VISIBLE
                    if (lineItem.freshBooksTaxPercent != null)
                        line_item_tax_percent_et.setText(lineItem.freshBooksTaxPercent.toString())
                }
            }
            // This signed-decimal input type applies to Xero and QuickBook. The Reckon and default
            // branches further down set it again.
            line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED
            // TYPE_NUMBER_FLAG_SIGNED allows a leading minus sign in the price field, and
            // TYPE_NUMBER_FLAG_DECIMAL allows a decimal point.
            line_item_price_et.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED


            // The second pass builds adapters, listeners and fetches per integration.
            // "FreshBooks", "ZarMoney", "QuickBooksDesktop" and any other value match no case here
            // and get none of them.
            when (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )) {
                "Xero" -> {
                    // The adapter wraps qboTaxAL while that list is still empty;
                    // getXeroTaxGroupApi and the category listener fill it later.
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
                                // The position indexes qboTaxResponseAL, which matches qboTaxAL
                                // entry for entry. The selected rate is also saved as text under
                                // "prefKeytaxGrouprate" on every selection, including the first
                                // one the spinner reports.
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


                                // The try covers both the inclusive and exclusive paths. A parse
                                // failure, such as a totalPrice or taxAmount that isn't numeric,
                                // is dropped silently, and the tax amount field keeps its current
                                // text.
                                try {

                                    // With a tax-inclusive receipt the tax is backed out of
                                    // lineItem.totalPrice: the value held in taxPercent is the
                                    // price without tax, totalPrice / (1 + rate/100), and the tax
                                    // is the difference. For a totalPrice of 110 and a rate of 10,
                                    // that gives about 100 and about 10.
                                    if (receipt?.isTaxInclusive == true) {

                                        var taxPercent = qboTaxResponseAL?.get(
                                            selectedCatPositiontaxgroup
                                        )?.rate?.let { rate ->
                                            lineItem.totalPrice?.toDouble()?.div(1 + (rate / 100.0))
                                        }
                                        var taxAmount = taxPercent?.let {
                                            lineItem.totalPrice?.toDouble()?.minus(taxPercent)
                                        }
                                        // The backed-out tax is shown after roundWithPrecision
                                        // with precision 2.
                                        taxAmount?.let { taxAmount ->
                                                line_item_tax_amount_et?.setText(roundWithPrecision(taxAmount,2).toString())
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_inclusive)
                                        lineItem.isTaxInclusive = true
                                    } else {
                                        // An exclusive receipt shows the stored lineItem.taxAmount
                                        // instead of a value computed from the rate, so picking
                                        // another tax group here doesn't change the shown amount.
                                        lineItem.taxAmount?.let {
                                            line_item_tax_amount_et?.setText(roundWithPrecision(it.toDouble(), 2).toString())
                                        }
                                        line_item_tax_amount_tv?.text =
                                            getString(R.string.tax_amount_exclusive)
                                        lineItem.isTaxInclusive = false
                                    }
                                } catch (e: Exception) {
                                }

                                // After every tax selection the price field is rewritten from the
                                // stored totalPrice, which replaces any unsaved edit in that
                                // field. The price watcher is attached by then, so this write goes
                                // through it.
                                lineItem.totalPrice?.let {
                                    line_item_price_et?.setText(roundWithPrecision(it.toDouble(), 2).toString())
                                }
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {

                            }
                        }
                    // catid, xeroCatType and selectedCatPosition are read as they stand now,
                    // before this dialog's category listener has run. catid and xeroCatType live
                    // in the companion, so they are cleared first to drop any earlier dialog's values.
                    catid = null
                    xeroCatType = null
                    getXeroTaxGroupApi(
                        this@LineItemAddEditDialog.mContext,
                        qboTaxAL,
                        qboTaxResponseAL,
                        qBoTaxAdapter,
                        lineItem, line_item_taxlisttt, isExpenseOrBill, xeroCatType, catid,
                        selectedCatPosition
                    )



                    // Both option adapters wrap companion lists, so until
                    // getMMCXeroTrackingCategories answers they show whatever an earlier dialog's
                    // fetch left there.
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
                                // Only the position is recorded; the option itself is looked up in
                                // xeroOptionResponseAL at save time.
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



                    // The root view is passed so the callback can find the tracking rows and
                    // spinners by id after onCreateView has returned.
                    getMMCXeroTrackingCategories(
                        mContext,
                        this,
                        lineItem
                    )

                }
                "QuickBook" -> {
                    // "QuickBook" shares qBoTaxAdapter and qboTaxAL with "Xero", but its list is
                    // filled by getMMCQBOTaxGroupApi.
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
                                // As in the "Xero" listener, the position indexes qboTaxResponseAL
                                // and the rate is stored under "prefKeytaxGrouprate".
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

                                        // The same inclusive formula applies: 110 at 10% gives a
                                        // price without tax of about 100 and a tax of about 10.
                                        var taxPercent = qboTaxResponseAL?.get(
                                            selectedCatPositiontaxgroup
                                        )?.rate?.let { rate ->
                                            lineItem.totalPrice?.toDouble()?.div(1 + (rate / 100.0))
                                        }
                                        var taxAmount = taxPercent?.let {
                                            lineItem.totalPrice?.toDouble()?.minus(taxPercent)
                                        }
                                        // This path formats with "%.2f" instead of
                                        // roundWithPrecision, so a computed 10.000000000000014 is
                                        // shown as "10.00".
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
                    // isExpenseOrBill is forwarded to the tax-group request, so expenses and other
                    // items may get different tax lists.
                    getMMCQBOTaxGroupApi(
                        this@LineItemAddEditDialog.mContext,
                        qboTaxAL,
                        qboTaxResponseAL,
                        qBoTaxAdapter,
                        lineItem,
                        line_item_taxlisttt,
                        isExpenseOrBill
                    )

                    // The class adapter wraps allClassAL, which stays empty until
                    // getMMCAllClassApi answers.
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
                                // Each class selection stores that entry's name under
                                // "prefKeyClassname" and records the position for saveLineItem.
                                selectedCatPositionclass = p2
                                AppSharedPref.setStringPreferences(
                                    requireContext(),
                                    "prefKeyClassname",
                                    allClassResponseAL?.get(selectedCatPositionclass)?.name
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
                    // The class fetch runs separately from the tax fetch; either may answer first,
                    // since each fills only its own lists.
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
                    // "Reckon" reuses the first tracking row for classifications, relabeled and
                    // grayed.
                    ll_track_category1.visibility = View.VISIBLE
                    track_cat_tv1.text =
                        this@LineItemAddEditDialog.mContext.getString(R.string.classification_category)
                    track_cat_tv1.setTextColor(this@LineItemAddEditDialog.mContext.getColor(R.color.colorGray1))

                    // reckonTaxAdapter wraps the local reckonTaxAL, which getMMCReckonTaxGroupApi
                    // fills.
                    reckonTaxAdapter =
                        ArrayAdapter(
                            requireContext(),
                            R.layout.spinner_item_left,
                            reckonTaxAL
                        )

                    reckonTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                    line_item_taxlisttt.adapter =
                        reckonTaxAdapter

                    line_item_taxlisttt.isSelected = false


                    line_item_taxlisttt?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {
                                // "Reckon" tax groups carry taxRate rather than rate; it is stored
                                // as text under the same "prefKeytaxGrouprate" key.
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

                                        // The same back-out formula uses taxRate; a totalPrice of
                                        // 105 at 5% gives about 100 without tax and about 5 of
                                        // tax.
                                        var taxPercent = reckonTaxResponseAL?.get(
                                            selectedCatPositiontaxgroup
                                        )?.taxRate?.let { rate ->
                                            lineItem.totalPrice?.toDouble()?.div(1 + (rate / 100.0))
                                        }
                                        var taxAmount = taxPercent?.let {
                                            lineItem.totalPrice?.toDouble()?.minus(taxPercent)
                                        }
                                        // The inclusive tax is shown at precision 4, while the
                                        // exclusive stored amount below is shown at precision 2.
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

                                // The "Reckon" price is rewritten at precision 4 after each tax
                                // selection.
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

                    // The root view goes to the fetch so the classification fetch, chained from
                    // its callback, can find option_list_sp. reckonClassificationAdapter is
                    // assigned just below, and on Android Retrofit delivers callbacks on the main
                    // thread after onCreateView returns, so the adapter exists by the time that
                    // callback notifies it.
                    getMMCReckonTaxGroupApi(
                        mContext,
                        reckonTaxAL,
                        reckonTaxResponseAL,
                        reckonTaxAdapter,
                        lineItem,
                        line_item_taxlisttt,
                        this
                    )

                    // The classification adapter wraps the companion list, so a new dialog first
                    // shows the classifications from the previous fetch.
                    reckonClassificationAdapter = ArrayAdapter(
                        requireContext(),
                        R.layout.spinner_item_left,
                        reckonClassificationAL as List<String>
                    )
                    reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
                    option_list_sp.adapter = reckonClassificationAdapter
                    option_list_sp.isSelected = false
                    // The classification spinner is shown but disabled. Its position still reaches
                    // saveLineItem through selectedClassificationPosition.
                    option_list_sp.isEnabled = false

                    option_list_sp?.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                                // The disabled spinner still reports the selection restored by
                                // getReckonClassificationCategories, so that position reaches
                                // saveLineItem.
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
                    // For the initial fill, the rate comes from lineItem.freshBooksTaxPercent, a
                    // Float, and is divided by 100 before conversion. 10f gives about 1.1, so 110
                    // gives about 100 without tax, and df shows the tax as "10.0000".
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
                        // A stored taxAmount of "3.5" is shown as "3.5000".
                        lineItem.taxAmount?.let {
                            line_item_tax_amount_et.setText(df.format(it.toDouble()))

                        }
                        line_item_tax_amount_tv.text = getString(R.string.tax_amount_exclusive)
                    }
                    // The price shows the stored totalPrice through df, so "20" appears as
                    // "20.0000".
                    lineItem.totalPrice?.let {
                        line_item_price_et.setText(df.format(it.toDouble()))

                    }
                }
                "QuickBook" -> {
                    // The "QuickBook" initial fill uses the same formula and df formatting as
                    // "Xero".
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
                    // The tax amount field keeps the signed-decimal input type given above.
                    line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL


                    try {
                        // The try makes a non-numeric stored totalPrice or taxAmount leave the tax
                        // field empty instead of failing the view setup.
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
                            // The inclusive tax is shown at precision 4, the same as the "Reckon"
                            // spinner listener.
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
                    // The price is outside the try, so only the tax part is protected there.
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
                    // Here the division by 100 and the addition of 1 stay in Float before dividing
                    // the Double price. 15f gives about 1.15, so 115 gives about 100 without tax,
                    // and the tax shows as "15.0000".
                    if (receipt?.isTaxInclusive == true) {
                        var taxPercent =
                            lineItem.freshBooksTaxPercent?.div(100)?.plus(1)?.let {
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

            // The pager adapter receives the receipt's image URL list, its id, and this class's
            // simple name.
            receiptTypeImagesAdapter = ReceiptTypeImagesAdapter(
                this@LineItemAddEditDialog.requireContext(),
                this@LineItemAddEditDialog.requireActivity() as Activity,
                receiptUrlList,
                receipt?.id,
                LineItemAddEditDialog::class.java.simpleName
            )
            receipt_slider_view_pager.adapter = receiptTypeImagesAdapter
            // TabLayoutMediator ties the dot tabs to the pager. true turns on autoRefresh so the
            // tabs follow adapter changes, and the empty configuration lambda leaves the tabs
            // without text.
            receipt_slider_view_pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL


            //attaches Indicators/tablayout
            TabLayoutMediator(
                receipt_slider_view_pager.rootView.findViewById<TabLayout>(R.id.image_slider_dots_tab_layout),
                receipt_slider_view_pager,
                true
            ) { tab, position ->
            }.attach()

            // The category adapter wraps categoryAL directly, so its positions are the ones
            // saveLineItem uses to index categoriesResponseAL.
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

            line_item_category_sp.prompt = getString(R.string.select_cateogry)
            line_item_category_sp?.title = "Categories"
            // Position 0 is selected before the listener is attached; the listener then handles
            // whatever position the spinner reports.
            line_item_category_sp?.setSelection(0)
            line_item_category_sp?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        // For the placeholder row, that row's own view is relabeled "Select
                        // category" in gray and catid becomes "0". selectedCatPosition is left as
                        // it was.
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
                            // Only "Xero" reacts further, because its allowed tax rates depend on
                            // the chosen account's category type.
                            if (AppSharedPref.getStringPreferences(
                                    requireContext(),
                                    "prefKeyIntegrationWith"
                                ) == "Xero"
                            ) {
                                println("categoriesresponseal$categoriesResponseAL")
                                catid =
                                    (categoriesResponseAL?.get(selectedCatPosition) as XeroCategoriesResponse).freshBooksCategoryId
                                xeroCatType =
                                    (categoriesResponseAL?.get(selectedCatPosition) as XeroCategoriesResponse).categoryType
                                // The filter starts from the full xeroTaxFilter. A type that
                                // matches no case, for example "BANK", keeps every rate.
                                var qboTaxResponseALFilter: List<QBOTaxGroup>? = xeroTaxFilter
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
                                // Both lists are rebuilt together: the placeholder first, then the
                                // matching rates in xeroTaxFilter's name order, so spinner index i
                                // still maps to qboTaxResponseAL[i]. With five rates of which two
                                // allow expenses, an "EXPENSE" account leaves three entries.
                                qboTaxAL?.clear()
                                qboTaxResponseAL?.clear()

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
                                qboTaxResponseALFilter!!.forEach {
                                    qboTaxAL?.add(it.name)
                                    qboTaxResponseAL?.add(it)
                                }

                                // The adapter already wraps qboTaxAL, so notifyDataSetChanged is
                                // enough to show the new list.
                                qBoTaxAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }
                }

            if (lineItem == null) {
                line_item_category_sp.setSelection(0, false)
            } else {

                // The saved category is restored by building a probe object that holds only the
                // line item's freshBooksCategoryId. contains and indexOf then depend on the probe
                // class's equality, and a saved id that matches nothing falls back to position 0.
                when (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                )) {
                    "FreshBooks" -> {
                        var category =
                            FreshBooksCategoriesResponse.Category().apply {
                                // FreshBooks and ZarMoney keep numeric ids, so the stored text is
                                // parsed with toInt; "42" becomes 42.
                                categoryid = lineItem.freshBooksCategoryId?.let { it.toInt() }
                            }
                        if (categoriesResponseAL!!.contains(category as T)) {
                            selectedCatPositionOld = categoriesResponseAL!!.indexOf(category as T)
                            selectedCatPosition = selectedCatPositionOld
                            // setSelection with animate false restores the row. The listener
                            // installed above is already in place, so it receives this restored
                            // position too.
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

            // Exactly one price watcher is added, chosen by integration; each receives the
            // inflated root view and this dialog. They are attached after the initial setText
            // calls, so the prefilled values don't trigger them, while later writes from the tax
            // listeners do.
            when (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )) {
                "Xero" -> {
                    line_item_price_et.addTextChangedListener(
                        PriceTaxAmountRoundWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
                "QuickBook" -> {
                    line_item_price_et.addTextChangedListener(
                        PriceTaxAmountRegionWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
                "Reckon" -> {
                    // For Reckon, both fields keep the decimal, signed input type set earlier:
                    // digits, a sign and a decimal point.
                    line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL

                    line_item_price_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    line_item_price_et.addTextChangedListener(
                        PriceTaxAmountWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
                else -> {
                    // In the default branch the price and tax fields likewise keep the decimal
                    // flag set earlier.
                    line_item_price_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL

                    line_item_tax_amount_et.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    line_item_price_et.addTextChangedListener(
                        TaxPercentWatcher(
                            this@apply,
                            this@LineItemAddEditDialog
                        )
                    )
                }
            }



            // The quantity watcher gets only the root view. The tax percent watcher is attached
            // for every integration, including those where that field is hidden.
            line_item_qty_et.addTextChangedListener(QuantityDecimalWatcher(this@apply))
            line_item_tax_percent_et.addTextChangedListener(
                TaxPercentInputWatcher(
                    this@apply,
                    this@LineItemAddEditDialog
                )
            )

            // The Ref wrappers are built inside the click handler, so each tap passes the current
            // lists, including entries the fetch callbacks added after the view was built.
            line_item_add_update_tv.setOnClickListener {
                saveLineItem(
                    this@LineItemAddEditDialog,
                    this@apply,
                    Ref.ObjectRef<ArrayList<QBOTaxGroup>?>().apply { element = qboTaxResponseAL },
                    Ref.ObjectRef<ArrayList<ReckonTaxGroup>?>().apply { element = reckonTaxResponseAL },
                    Ref.ObjectRef<ArrayList<AllClass>?>().apply { element = allClassResponseAL }
                )
            }


            // hide only makes the window invisible; the Dialog and fragment stay alive, and no
            // dismiss callback runs.
            iv_dismiss.setOnClickListener {
                this@LineItemAddEditDialog.dialog?.hide()
            }

            // Back still cancels, because cancelable is true, but a tap outside the window does
            // not.
            dialog?.setCancelable(true) //Cancelable
            dialog?.setCanceledOnTouchOutside(false) //Outside
            // The title bar is suppressed on the dialog's window.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE) //Title

            dialog?.show()
            dialog?.setOnCancelListener {
            }
        }
    }



    /**
     * The Dialog from the superclass is returned as is; the style set in onCreate shapes it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        return dialog
    }

    /**
     * Passes straight to DialogFragment.show, which commits a transaction that adds this fragment
     * under tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface) {


        super.onDismiss(dialog)
    }


}

/**
 * Fetches the company's classes, refills allClassAL and allClassResponseAL in step, notifies the
 * adapter, and selects the entry whose fullyQualifiedName equals lineItem.class_2. Offline it does
 * nothing, and a network failure is only printed.
 */
fun getMMCAllClassApi(requireContext: Context,
                      allClassAL: ArrayList<String>?,
                      allClassResponseAL: ArrayList<AllClass>?,
                      catAdapter3: ArrayAdapter<String>,
                      lineItem: LineItem,
                      line_item_cls_sp: Spinner) {

    // When offline, no request is made and no callback follows, so the class spinner keeps its
    // empty list.
    if (NetworkUtil.isOnline(requireContext)) {
        // The try covers only building and enqueueing the call; exceptions inside the asynchronous
        // callbacks are outside it.
        try {

            // The value stored under "prefKeyUserCompanyId" is what the request receives as
            // userId.
            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getMMCGetAllClass(userId).enqueue(object : Callback<FreshBooksGenricResponse<List<AllClass>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<AllClass>>>, response: Response<FreshBooksGenricResponse<List<AllClass>>>) {
                    println(
                        "MMC Receipt getMMC all class API success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    // Any 200 reply clears both lists first, so a reply with success other than
                    // true, or another statuscode, leaves them empty.
                    if (response.code() == 200) {
                        val apiResponse = response.body()


                        allClassAL?.clear()
                        allClassResponseAL?.clear()



                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val classList = apiResponse.data

                                // Sorting by lowercase name puts "apple", "Banana", "cherry" in
                                // that order regardless of case, and sortedBy places null names
                                // first.
                                val sortedAL = classList?.sortedBy { it.name?.lowercase() }

                                // A missing or empty data list adds nothing, so the lists stay
                                // empty without the placeholder.
                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    allClassAL?.add(0, "Select class")
                                    allClassResponseAL?.add(0, AllClass("NA","","NA","",""))


                                    for (str in sortedAL) {

                                        allClassAL?.add(str.name.toString())
                                        allClassResponseAL?.add(str)
                                    }

                                    catAdapter3.notifyDataSetChanged()

                                    if (allClassResponseAL != null) {
                                        // The loop checks every entry, so when two share a
                                        // fullyQualifiedName the later index wins. equals with
                                        // ignoreCase false is case-sensitive, so "Office" does not
                                        // match "office".
                                        for (i in 0 until allClassResponseAL.size) {
                                            Log.e("NUMBER", allClassResponseAL[i].toString())
                                            if (allClassResponseAL[i]?.fullyQualifiedName.equals(lineItem?.class_2,false)) {
                                                line_item_cls_sp.setSelection(i, false)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<AllClass>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Fetches tax groups for "Reckon", refills reckonTaxAL and reckonTaxResponseAL in step, selects
 * the group whose name equals lineItem.taxGroupName, and then starts the classification fetch.
 */
fun getMMCReckonTaxGroupApi(requireContext: Context,
                            reckonTaxAL: ArrayList<String>?,
                            reckonTaxResponseAL: ArrayList<ReckonTaxGroup>?,
                            reckonTaxAdapter: ArrayAdapter<String>,
                            lineItem: LineItem,
                            line_item_taxlisttt: Spinner,
                            dialogView: View) {

    if (NetworkUtil.isOnline(requireContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getReckonTaxGroupApi(userId).enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<ReckonTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<ReckonTaxGroup>>>) {
                    println(
                        "MMC Receipt getMMCreckon Tax group api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    // A 200 reply clears both lists before its body is checked, the same as in the
                    // class fetch.
                    if (response.code() == 200) {
                        val apiResponse = response.body()


                        reckonTaxAL?.clear()
                        reckonTaxResponseAL?.clear()



                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data

                                // Groups are sorted by lowercase name, so spinner order doesn't
                                // depend on the server's order.
                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.lowercase() }

                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    reckonTaxAL?.add(0, "Select Tax")
                                    reckonTaxResponseAL?.add(0, ReckonTaxGroup("0","NA",0.0,false,""))


                                    for (str in sortedAL) {

                                        reckonTaxAL?.add(str.name.toString())
                                        reckonTaxResponseAL?.add(str)
                                    }

                                    reckonTaxAdapter.notifyDataSetChanged()

                                    if (reckonTaxResponseAL != null) {
                                        for (i in 0 until reckonTaxResponseAL.size) {
                                            Log.e("NUMBER", reckonTaxResponseAL[i].toString())
                                            // Names are compared exactly, and the last equal name
                                            // wins when two groups share it.
                                            if (reckonTaxResponseAL[i]?.name == lineItem?.taxGroupName) {
                                                line_item_taxlisttt.setSelection(i, false)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The classification fetch is chained here and runs after every response,
                    // whatever its code, but not after onFailure.
                    getReckonClassificationCategories(requireContext, dialogView, lineItem)
                }

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
/**
 * Fetches "Reckon" classifications into the companion lists, titles option_list_sp, and selects
 * either the stored "prefKeyClassificationId" or the line item's first tracking id.
 */
private  fun getReckonClassificationCategories(requireContext: Context,
                                                 dialogView: View,
                                                 lineItem: LineItem) {
    if (NetworkUtil.isOnline(requireContext)) {
        try {
            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getReckonClassificationCategories(userId).enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonClassificationResponse>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>, response: Response<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>) {
                    println(
                        "MMC Receipt getMMCReckon classification api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    // The companion lists are cleared here, so a 200 reply without usable data
                    // also drops the entries an earlier dialog left.
                    if (response.code() == 200) {
                        LineItemAddEditDialog.reckonClassificationAL?.clear()
                        LineItemAddEditDialog.reckonClassificationResponseAL?.clear()

                        val apiResponse = response.body()
                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val classificationList = apiResponse.data

                                val sortedAL = classificationList?.sortedBy { it.name?.lowercase() }

                                if(sortedAL!=null && sortedAL.size>0) {
                                    // The spinner title is set only when at least one
                                    // classification arrived.
                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setTitle(requireContext.getString(R.string.classification_category))
                                    LineItemAddEditDialog.reckonClassificationAL?.add(
                                        0,
                                        "Select classification"
                                    )
                                    LineItemAddEditDialog.reckonClassificationResponseAL?.add(
                                        0,
                                        ReckonClassificationResponse(
                                            "null",
                                            " ",
                                            "",
                                            "",
                                            ""
                                        )
                                    )
                                    
                                    for (str in sortedAL) {
                                        LineItemAddEditDialog.reckonClassificationAL?.add(str.name.toString())
                                        LineItemAddEditDialog.reckonClassificationResponseAL?.add(str)
                                    }

                                    // The companion adapter notified here is the one the latest
                                    // "Reckon" dialog assigned in onCreateView.
                                    LineItemAddEditDialog.reckonClassificationAdapter.notifyDataSetChanged()
                                    if (LineItemAddEditDialog.reckonClassificationResponseAL != null) {
                                        val classId: String? =
                                            AppSharedPref.getStringPreferences(
                                                requireContext,
                                                "prefKeyClassificationId"
                                            )

                                        // A missing TrackingCategory is replaced by a blank one
                                        // only for the comparison; the line item itself is not
                                        // changed.
                                        var trackingCategory = lineItem?.trackingCategory
                                        if (trackingCategory == null) {
                                            trackingCategory = TrackingCategory()
                                        }

                                        // A stored classification id takes precedence over the line item's own category
                                        for (i in 0 until LineItemAddEditDialog.reckonClassificationResponseAL!!.size) {
                                            Log.e(
                                                "NUMBER",
                                                LineItemAddEditDialog.reckonClassificationResponseAL!![i].toString()
                                            )
                                            // A stored id that is null, empty or the text "null"
                                            // falls back to the line item's id. In either case the
                                            // last matching index is selected.
                                            if (!classId.isNullOrEmpty() && classId != "null" && classId != "") {
                                                if (LineItemAddEditDialog.reckonClassificationResponseAL!![i].classificationId == classId) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(
                                                        i,
                                                        false
                                                    )
                                                }
                                            } else {
                                                if (LineItemAddEditDialog.reckonClassificationResponseAL!![i].classificationId == trackingCategory?.trackingCategoryId1) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(
                                                        i,
                                                        false
                                                    )
                                                }
                                            }
                                        }

                                    }



                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>, t: Throwable) {
                    println("MMC Receipt getMMCreckon Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Fetches tax groups for "QuickBook", refills qboTaxAL and QboTaxResponseAL in step, and selects
 * either the stored "prefKeyTaxGroupName" or the line item's group.
 */
fun getMMCQBOTaxGroupApi(requireContext: Context,
                         qboTaxAL: ArrayList<String>?,
                         QboTaxResponseAL: ArrayList<QBOTaxGroup>?,
                         qBoTaxAdapter: ArrayAdapter<String>,
                         lineItem: LineItem,
                         line_item_taxlisttt: Spinner,
                         isExpenseOrBill: Boolean) {
    if (NetworkUtil.isOnline(requireContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            // isExpenseOrBill goes into the request, so the server decides which groups apply to
            // expenses and bills.
            ApiConnection.getQBOTaxGroupApi(userId, isExpenseOrBill).enqueue(object : Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>) {
                    println(
                        "MMC Receipt qbo Tax group api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        val apiResponse = response.body()


                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()



                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.lowercase() }

                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    qboTaxAL?.add(0, "Select Tax")
                                    QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))


                                    // Labels and objects are appended together, so spinner index i
                                    // always names QboTaxResponseAL[i].
                                    for (str in sortedAL) {

                                        qboTaxAL?.add(str.name)
                                        QboTaxResponseAL?.add(str)
                                    }

                                    qBoTaxAdapter.notifyDataSetChanged()

                                    if (QboTaxResponseAL != null) {

                                        val taxName: String? =
                                            AppSharedPref.getStringPreferences(
                                                requireContext,
                                                "prefKeyTaxGroupName"
                                            )

                                        // A stored tax group name takes precedence over the line item's own tax group
                                        for (i in 0 until QboTaxResponseAL!!.size) {
                                            Log.e("NUMBER", QboTaxResponseAL!![i].toString())
                                            // The text "null" counts as no stored name. When a
                                            // stored name exists, the line item's own group is
                                            // ignored even if no entry matches, and the spinner
                                            // keeps its position.
                                            if (taxName != null && taxName != "null") {
                                                if (QboTaxResponseAL!![i]?.name == taxName) {
                                                    line_item_taxlisttt.setSelection(i, false)
                                                }
                                            } else {
                                                if (QboTaxResponseAL!![i]?.name == lineItem?.taxGroupName) {
                                                    line_item_taxlisttt.setSelection(i, false)
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/**
 * Fetches "Xero" tax rates into the spinner lists and into the companion xeroTaxFilter, optionally
 * filters them by account type, and selects the rate named like lineItem.taxGroupName. xeroCatType
 * and catid are the values at call time.
 */
fun getXeroTaxGroupApi(requireContext: Context,
                       qboTaxAL: ArrayList<String>?,
                       QboTaxResponseAL: ArrayList<QBOTaxGroup>?,
                       qBoTaxAdapter: ArrayAdapter<String>,
                       lineItem: LineItem,
                       line_item_taxlisttt: Spinner,
                       isExpenseOrBill: Boolean,
                       xeroCatType: String?,
                       catid: String?,
                       selectedCatPosition: Int) {
    if (NetworkUtil.isOnline(requireContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    requireContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getXeroTaxGroupApi(userId).enqueue(object : Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>) {
                    println(
                        "MMC Receipt qbo Tax group api success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        val apiResponse = response.body()


                        qboTaxAL?.clear()
                        QboTaxResponseAL?.clear()
                        // xeroTaxFilter is cleared and refilled with every sorted rate, without
                        // the placeholder, so the category listener can filter from the full set
                        // later.
                        LineItemAddEditDialog.xeroTaxFilter?.clear()

                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val taxGroupResponse = apiResponse.data

                                val sortedAL = taxGroupResponse?.sortedBy { it.name?.lowercase() }

                                if(sortedAL!=null && sortedAL.size>0) {

                                    // Index 0 holds the placeholder entry
                                    qboTaxAL?.add(0, "Select Tax")
                                    QboTaxResponseAL?.add(0, QBOTaxGroup("0","NA","","",0.0))


                                    for (str in sortedAL) {

                                        qboTaxAL?.add(str.name)
                                        QboTaxResponseAL?.add(str)
                                        LineItemAddEditDialog.xeroTaxFilter?.add(str)
                                    }

                                    // catid is the value passed in. The dialog passes null, which
                                    // takes the final else and shows the full list with its
                                    // placeholder, the same as "0" does.
                                    if (catid != null) {
                                        if (catid == "0") {
                                            qBoTaxAdapter.notifyDataSetChanged()
                                        } else {
                                            // Keep only the tax rates that apply to the selected account type
                                            var taxFilter: List<QBOTaxGroup>? =  LineItemAddEditDialog.xeroTaxFilter

                                            // equals on a null xeroCatType returns false, so a
                                            // null type matches none of the checks and keeps every
                                            // rate.
                                            if(xeroCatType.equals( "EXPENSE")) {
                                                if(taxFilter!=null){
                                                    taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToExpenses == true }
                                                }
                                            }else if(xeroCatType.equals( "LIABILITY")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToLiabilities == true }
                                            }
                                            else if(xeroCatType.equals( "ASSET")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToAssets == true } as ArrayList<QBOTaxGroup>
                                            }
                                            else if(xeroCatType.equals( "EQUITY")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToEquity == true } as ArrayList<QBOTaxGroup>
                                            }
                                            else if(xeroCatType.equals( "REVENUE")) {
                                                taxFilter =  LineItemAddEditDialog.xeroTaxFilter?.filter { it.canApplyToRevenue == true } as ArrayList<QBOTaxGroup>
                                            }

                                            // This refill has no placeholder, unlike the category
                                            // listener's, so index 0 here is the first matching
                                            // rate.
                                            qboTaxAL?.clear()
                                            QboTaxResponseAL?.clear()
                                            for (strTax in taxFilter!!){
                                                qboTaxAL?.add(strTax.name)
                                                QboTaxResponseAL?.add(strTax)
                                            }

                                            qBoTaxAdapter.notifyDataSetChanged()
                                        }
                                    } else {
                                        qBoTaxAdapter.notifyDataSetChanged()
                                    }


                                    // The name match runs on whichever list was built above, and
                                    // the last equal name wins.
                                    if (QboTaxResponseAL != null) {
                                        for (i in 0 until QboTaxResponseAL.size) {
                                            Log.e("NUMBER", QboTaxResponseAL[i].toString())
                                            if (QboTaxResponseAL[i]?.name == lineItem?.taxGroupName) {
                                                line_item_taxlisttt.setSelection(i, false)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>, t: Throwable) {
                    println("MMC Receipt QBO Tax group api error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Fetches "Xero" tracking categories, shows one or two picker rows, fills the companion option
 * lists, and selects the line item's saved optionId1 and optionId2.
 */
fun getMMCXeroTrackingCategories(mContext: Context, dialogView: View, lineItem: LineItem) {
    if (NetworkUtil.isOnline(mContext)) {
        try {

            val userId: Int =
                AppSharedPref.getIntPreferences(
                    mContext,
                    "prefKeyUserCompanyId"
                )
            ApiConnection.getXeroTrackingCategories(userId).enqueue(object : Callback<FreshBooksGenricResponse<List<TrackingCategories>>> {
                override fun onResponse(call: Call<FreshBooksGenricResponse<List<TrackingCategories>>>, response: Response<FreshBooksGenricResponse<List<TrackingCategories>>>) {
                    println(
                        "MMC Receipt getMMCXeroTrackingCategories success " + Gson().toJson(response.body()).toString() + "/n" +
                                response.body()
                    )
                    if (response.code() == 200) {
                        val apiResponse = response.body()
                        // All four companion option lists are cleared on any 200 reply, before the
                        // body is checked.
                        LineItemAddEditDialog.xeroOptionAL?.clear()
                        LineItemAddEditDialog.xeroOptionResponseAL?.clear()

                        LineItemAddEditDialog.xeroOptionAL1?.clear()
                        LineItemAddEditDialog.xeroOptionResponseAL1?.clear()


                        if (apiResponse != null&&apiResponse.success == true) {
                            if (apiResponse.statuscode == 200) {
                                val trackingCategoryList = apiResponse.data

                                val sortedAL = trackingCategoryList?.sortedBy { it.name?.lowercase() }



                                // With zero categories nothing else happens: the rows keep their
                                // current visibility, and all four lists stay empty after the
                                // clear above.
                                if (sortedAL?.size!! > 0) {
                                    // One tracking category shows a single picker, otherwise the first two are shown
                                    if(sortedAL.size == 1) {
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category1).visibility = View.VISIBLE
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category2).visibility = View.GONE

                                        // For a category named Region, the label is the
                                        // tracking_category string followed by " (Region)".
                                        dialogView.findViewById<TextView>(R.id.track_cat_tv1).text =
                                            mContext.getString(R.string.tracking_category) + " (" + sortedAL.get(
                                                0
                                            ).name + ')'
                                        dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setTitle(
                                            mContext.getString(
                                                R.string.tracking_category
                                            ) + " (" + sortedAL.get(0).name + ')'
                                        )

                                        LineItemAddEditDialog.xeroOptionAL?.add(
                                            0, mContext.getString(R.string.select_Option)
                                        )
                                        LineItemAddEditDialog.xeroOptionResponseAL?.add(
                                            0,
                                            Option(
                                                "",
                                                "",
                                                false,
                                                false,
                                                false,
                                                false,
                                                "",
                                                "",
                                                ""
                                            )
                                        )


                                        // The first category's options are added in response
                                        // order, after the placeholder, into both first-picker
                                        // lists together.
                                        for (str in sortedAL.get(0).options!!) {
                                            LineItemAddEditDialog.xeroOptionAL?.add(str.name)
                                            LineItemAddEditDialog.xeroOptionResponseAL?.add(str)
                                        }

                                        LineItemAddEditDialog.xeroOptionlistAdapter.notifyDataSetChanged()

                                        if (LineItemAddEditDialog.xeroOptionResponseAL != null) {
                                            for (i in 0 until LineItemAddEditDialog.xeroOptionResponseAL!!.size) {

                                                // A missing TrackingCategory is replaced by a blank
                                                // one only for the comparison, so nothing is
                                                // selected for it.
                                                var trackingCategory =  lineItem?.trackingCategory

                                                if (trackingCategory == null) {
                                                    trackingCategory = TrackingCategory()
                                                }

                                                // Options are matched on trackingOptionID, and the
                                                // last match wins.
                                                if (LineItemAddEditDialog.xeroOptionResponseAL!![i].trackingOptionID == trackingCategory?.optionId1) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(i, false)
                                                }
                                            }
                                        }


                                    } else {
                                        // With three categories sorted as Area, Project, Region,
                                        // the pickers show Area and Project; any category after
                                        // the second is not offered.
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category1).visibility = View.VISIBLE
                                        dialogView.findViewById<RelativeLayout>(R.id.ll_track_category2).visibility = View.VISIBLE

                                        dialogView.findViewById<TextView>(R.id.track_cat_tv2).text =
                                            mContext.getString(R.string.tracking_category) + " (" + sortedAL.get(
                                                1
                                            ).name + ')'

                                        dialogView.findViewById<TextView>(R.id.track_cat_tv1).text =
                                            mContext.getString(R.string.tracking_category) + " (" + sortedAL.get(
                                                0
                                            ).name + ')'

                                        dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setTitle(
                                            mContext.getString(
                                                R.string.tracking_category
                                            ) + " (" + sortedAL.get(0).name + ')'
                                        )

                                        dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp1).setTitle(
                                            mContext.getString(
                                                R.string.tracking_category
                                            ) + " (" + sortedAL.get(1).name + ')'
                                        )

                                        LineItemAddEditDialog.xeroOptionAL?.add(0, mContext.getString(R.string.select_Option))
                                        LineItemAddEditDialog.xeroOptionResponseAL?.add(
                                            0,
                                            Option(
                                                "",
                                                "",
                                                false,
                                                false,
                                                false,
                                                false,
                                                "",
                                                "",
                                                ""
                                            )
                                        )

                                        LineItemAddEditDialog.xeroOptionAL1?.add(0, mContext.getString(R.string.select_Option))
                                        LineItemAddEditDialog.xeroOptionResponseAL1?.add(
                                            0,
                                            Option(
                                                "",
                                                "",
                                                false,
                                                false,
                                                false,
                                                false,
                                                "",
                                                "",
                                                ""
                                            )
                                        )


                                        for (str in sortedAL.get(0).options!!) {
                                            LineItemAddEditDialog.xeroOptionAL?.add(str.name)
                                            LineItemAddEditDialog.xeroOptionResponseAL?.add(str)
                                        }

                                        LineItemAddEditDialog.xeroOptionlistAdapter.notifyDataSetChanged()

                                        if (LineItemAddEditDialog.xeroOptionResponseAL != null) {
                                            for (i in 0 until LineItemAddEditDialog.xeroOptionResponseAL!!.size) {

                                                var trackingCategory =  lineItem?.trackingCategory

                                                if (trackingCategory == null) {
                                                    trackingCategory = TrackingCategory()
                                                }

                                                if (LineItemAddEditDialog.xeroOptionResponseAL!![i].trackingOptionID == trackingCategory?.optionId1) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp).setSelection(i, false)
                                                }
                                            }
                                        }

                                        // The second category's options fill the second picker's
                                        // lists in response order.
                                        for (str in sortedAL.get(1).options!!) {
                                            LineItemAddEditDialog.xeroOptionAL1?.add(str.name)
                                            LineItemAddEditDialog.xeroOptionResponseAL1?.add(str)
                                        }

                                        LineItemAddEditDialog.xeroOptionlistAdapter1.notifyDataSetChanged()

                                        if (LineItemAddEditDialog.xeroOptionResponseAL1 != null) {
                                            for (i in 0 until LineItemAddEditDialog.xeroOptionResponseAL1!!.size) {

                                                var trackingCategory =  lineItem?.trackingCategory

                                                if (trackingCategory == null) {
                                                    trackingCategory = TrackingCategory()
                                                }
                                                // The second picker is matched on optionId2 in the
                                                // same way.
                                                if (LineItemAddEditDialog.xeroOptionResponseAL1!![i].trackingOptionID == trackingCategory?.optionId2) {
                                                    dialogView.findViewById<SearchableSpinner>(R.id.option_list_sp1).setSelection(i, false)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A network failure is only printed, so the companion lists keep the previous
                // dialog's entries.
                override fun onFailure(call: Call<FreshBooksGenricResponse<List<TrackingCategories>>>, t: Throwable) {
                    println("MMC Receipt getMMCXeroCategories error " + t!!.message)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
