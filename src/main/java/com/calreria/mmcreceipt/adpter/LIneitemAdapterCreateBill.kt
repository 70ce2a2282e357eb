/*
 * Shows the line items of one receipt as RecyclerView rows and lets the user edit or delete each
 * item. The adapter holds the item list, the receipt and the category data, and on every bind
 * passes all of them to LineItemViewHolder.bindItems. bindItems reads the chosen accounting
 * integration from shared preferences and fills the row for it: the category name resolved from
 * the category list, the tax group or tax percentage, the tax amount, the price and the quantity.
 * Rows with an uncategorized item or a missing tax group show error icons, and a click on one
 * opens a tooltip that removes itself after five seconds. Edit and delete are hidden while the
 * receipt status says it was pushed or the receipt is rejected, and their click handlers test the
 * status again. The element type T of the category list must match the integration in the
 * preference, because each branch casts the list to its own response type.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.xizzhu.simpletooltip.ToolTip
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.createbill.LIneItemAddEditDialogCreateBill
import com.calreria.mmcreceipt.activities.ui.createbill.OnOptionClickListner2
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonTaxGroup
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat

/**
 * T is the element type of categoriesResponseAL and nothing here checks it; only the view holder's
 * per-integration casts tie it to a concrete category type. Every constructor argument is kept and
 * passed again on each bind, and getItemCount reads lineItemList each time it is called.
 */
class LIneitemAdapterCreateBill<T>(
    private val mContext: Context,
    private val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
    private val receipt: ReceiptModel?,
    private val lineItemList: List<LineItem?>?,
    private val categoryAL: ArrayList<String>?,
    private val categoriesResponseAL: ArrayList<T>,
    private val isExpenseOrBill: Boolean,
    private val lineItemAEDListener: LineItemAEDListener1
) :
    RecyclerView.Adapter<LIneitemAdapterCreateBill.LineItemViewHolder>() {
    /**
     * Every row uses the same layout, row_line_item. It is inflated without attaching to the
     * parent so that RecyclerView can add it itself, and the holder receives the adapter's
     * mContext for strings, colours and dialogs.
     */
    public override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LineItemViewHolder {
        return LineItemViewHolder(
            LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_line_item, viewGroup, false),
            mContext
        )
    }

    /**
     * A null list or a null entry at this position skips binding, so that row keeps whatever a
     * recycled view last showed.
     */
    public override fun onBindViewHolder(viewHolder: LineItemViewHolder, position: Int) {
        if (lineItemList != null) {
            // position comes from RecyclerView and is bounded by getItemCount, which reads the
            // same list.
            val lineItem = lineItemList.get(position)
            if (lineItem != null) {
                viewHolder.bindItems(
                    receipt,
                    receiptUrlList,
                    categoryAL,
                    categoriesResponseAL,
                    lineItem,
                    isExpenseOrBill,
                    lineItemAEDListener
                )
            }
        }
    }

    /**
     * A null list counts as zero rows, so onBindViewHolder is never reached with a null list.
     */
    override fun getItemCount(): Int {
        var size = 0
        if (lineItemList != null) {
            size = lineItemList.size
        }

        return size
    }

    /**
     * itemView is asserted non-null, so a null view throws at construction. Child views are looked
     * up by id on every bind rather than cached in fields.
     */
    class LineItemViewHolder(itemView: View?, val mContext: Context) : RecyclerView.ViewHolder(
        itemView!!
    ) {
        /**
         * Formats amounts with exactly two decimals using the default locale's symbols. For
         * example, 12.5 becomes 12.50 and 3.14159 becomes 3.14. One instance is created per holder
         * and reused across binds.
         */
        private val df = DecimalFormat("0.00")

        /**
         * Read once when the holder is built, before any bind has recoloured tax_group_tv. This
         * lets the GB branch restore the layout's own colour list after a recycled row was painted
         * red.
         */
        private val taxGroupDefaultColors = this.itemView.findViewById<TextView>(R.id.tax_group_tv).textColors

        /**
         * Fills one row for mLineItem and installs its click handlers. The prefKeyIntegrationWith
         * preference picks one branch, which sets the category, tax and price views. The quantity
         * line, the edit and delete visibility and both listeners are then set the same way for
         * every integration. Branches do not reset every view they leave out, so a view's
         * visibility or text can carry over from the layout or from an earlier bind of a recycled
         * row.
         */
        fun <T> bindItems(
            receipt: ReceiptModel?,
            receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
            categoryAL: ArrayList<String>?,
            categoriesResponseAL: ArrayList<T>,
            mLineItem: LineItem,
            isExpenseOrBill: Boolean,
            lineItemAEDListener: LineItemAEDListener1
        ) {
            val reckonTaxAL = ArrayList<String>()
            val reckonTaxResponseAL = ArrayList<ReckonTaxGroup?>()

            // Set only by the branches that compute a tax amount. It stays null when the rate or
            // total it needs is missing, and those branches then show NA.
            var taxAmt: Double? = null
            val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
            nameTv.setText(mLineItem.itemName)
            // Names are matched exactly and case-sensitively. A missing or unlisted value falls to
            // the else branch, which expects the default category type.
            when (AppSharedPref.getStringPreferences(mContext, "prefKeyIntegrationWith")) {
                "FreshBooks" -> {
                    // FreshBooks rows show neither a tax group nor a class line.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.GONE
                    val clsTV = itemView.findViewById<TextView>(R.id.cls_tv)
                    clsTV.visibility = View.GONE
                    val catTV = itemView.findViewById<TextView>(R.id.cat_tv)
                    // This is an unchecked cast. Elements are only cast when the lambda reads
                    // them, so a list of another type throws ClassCastException here. Ids are
                    // compared as text with freshBooksCategoryId, and when ids repeat the first
                    // match wins.
                    val categoryCommon = (categoriesResponseAL as List<FreshBooksCategoriesResponse.Category>).firstOrNull { cat ->
                        cat.categoryid.toString() == mLineItem.freshBooksCategoryId
                    }
                    // The name falls back in order: the matched category's name, then the item's
                    // stored freshBooksCategory, then the literal Uncategorized. For example, an
                    // id with no match and a stored name Travel shows Travel.
                    var catName = categoryCommon?.category ?: mLineItem.freshBooksCategory
                    if (catName==null){
                        catName = "Uncategorized"
                    }
                    catTV.text = catName
                    // The test reads the item's stored field, not catName, and compares it
                    // case-sensitively with the two spellings. A null stored name, which displays
                    // as Uncategorized through the fallback above, leaves this test false.
                    if (mLineItem.freshBooksCategory.equals("Uncategorized", false)
                        || mLineItem.freshBooksCategory.equals("UnCategorized", false)
                    ) {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.VISIBLE
                        //On click of error icon
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            // The tooltip is built anew on each click, with padding 15 here and 18
                            // in the tax group tooltips.
                            val toolTip: ToolTip = ToolTip.Builder()
                                .withText("Please select a \nvalid category")
                                .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .withCornerRadius(10f)
                                .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                                .withTextSize(38f)
                                .withTypeface(Typeface.SANS_SERIF)
                                .withPadding(15, 15, 15, 15)
                                .build()

                            // Anchored to the category text. The QuickBooks, Reckon, Xero and
                            // default branches anchor the same message to the error icon instead.
                            val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<TextView>(R.id.cat_tv))
                                .withToolTip(toolTip)
                                .withGravity(5)
                                .build()
                            tip.show()
                            // Removes the tooltip after 5000 ms on the main thread. Each click
                            // creates its own tooltip and timer, so repeated clicks stack tooltips
                            // until their timers run out.
                            Handler(Looper.getMainLooper()).postDelayed({

                                tip?.let { it1 -> it1.remove() }

                            }, 5000)
                        }
                    } else {
                        // Hides the icon and greys the category text. The error case sets no
                        // colour, so the text keeps whatever colour the layout or a previous bind
                        // gave it.
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorGray1
                            )
                        )

                    }
                    // The rate is concatenated unformatted, and a null rate prints as the text
                    // null.
                    itemView.findViewById<TextView>(R.id.tax_percent_tv)
                        .setText(mContext.getString(R.string.tax_percentage) + ": " + mLineItem.freshBooksTaxPercent)
                    //Calculate Tax amount
                    if ((receipt != null && receipt.isTaxInclusive == true)) {
                        // For tax-inclusive receipts the tax is taken out of the total: net =
                        // total / (1 + rate/100), tax = total - net. With a total of 110 and a
                        // rate of 10, net is 110 / 1.1 = 100 and the tax is 10.00. An
                        // isTaxInclusive of null counts as not inclusive.
                        val taxppercent = mLineItem.freshBooksTaxPercent
                        // Despite its name, totalTaxDbl holds the net amount, not the tax. It is
                        // null when either the rate or the total is null.
                        val totalTaxDbl: Double? = taxppercent?.div(100f)?.plus(1)?.let {
                            mLineItem.totalPrice?.toDouble()?.div(
                                it
                            )
                        }
                        // A null net leaves taxAmt null, which the text below shows as NA.
                        taxAmt = totalTaxDbl?.let { mLineItem.totalPrice?.toDouble()?.minus(it) }

                    } else {
                        // Non-inclusive receipts use the stored tax amount as given.
                        taxAmt = mLineItem.taxAmount?.toDouble()

                    }
                    // Shows the amount with two decimals through df, or NA when no amount could be
                    // found.
                    itemView.findViewById<TextView>(R.id.tax_amount_tv)
                        .setText(mContext.getString(R.string.tax_amount) + ": " + (taxAmt?.let { df.format(it) } ?: "NA"))

                    // Without a total the price view is not written, so it keeps its previous
                    // text.
                    if (mLineItem.totalPrice != null)
                        itemView.findViewById<TextView>(R.id.price_tv)
                            .setText(mContext.getString(R.string.price) + ": " + df.format(mLineItem.totalPrice?.toDouble()))
                }
                "QuickBook" -> {

                    // QuickBooks rows start with the tax group hidden. The region switch below
                    // shows it again for the regions that use tax groups.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.GONE
                    val catTV = itemView.findViewById<TextView>(R.id.cat_tv)

                    // Shows the matched category's fullyQualifiedName. The list must hold
                    // QBOCategoriesResponse elements, and the fallback to the stored name and then
                    // to Uncategorized is the same as in the FreshBooks branch.
                    val categoryCommon = (categoriesResponseAL as List<QBOCategoriesResponse>).firstOrNull { cat ->
                        cat.id.toString() == mLineItem.freshBooksCategoryId
                    }
                    var catpath = categoryCommon?.fullyQualifiedName ?:mLineItem.freshBooksCategory
                    if (catpath==null){
                        catpath = "Uncategorized"
                    }
                    catTV.text = catpath
                    // This is the same test as in the FreshBooks branch: only a stored name
                    // spelled exactly as one of the two forms shows the icon.
                    if (mLineItem.freshBooksCategory.equals("Uncategorized", false)
                        || mLineItem.freshBooksCategory.equals("UnCategorized", false)
                    ) {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.VISIBLE
                        //On click of error icon
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val toolTip: ToolTip = ToolTip.Builder()
                                .withText("Please select a \nvalid category")
                                .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .withCornerRadius(10f)
                                .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                                .withTextSize(38f)
                                .withTypeface(Typeface.SANS_SERIF)
                                .withPadding(15, 15, 15, 15)
                                .build()

                            // This tooltip is anchored to the error icon itself rather than to the
                            // category text.
                            val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                .withToolTip(toolTip)
                                .withGravity(5)
                                .build()
                            tip.show()
                            Handler(Looper.getMainLooper()).postDelayed({

                                tip?.let { it1 -> it1.remove() }

                            }, 5000)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorGray1
                            )
                        )
                    }
                    //Calculate Tax amount
                    if ((receipt != null && receipt.isTaxInclusive == true)) {
                        // Uses the same inclusive split as the FreshBooks branch. For example, a
                        // total of 55 at a rate of 10 gives a net of 50 and a tax of 5.
                        val taxppercent = mLineItem.freshBooksTaxPercent
                        val totalTaxDbl: Double? = taxppercent?.div(100f)?.plus(1)?.let {
                            mLineItem.totalPrice?.toDouble()?.div(
                                it
                            )
                        }
                        taxAmt = totalTaxDbl?.let { mLineItem.totalPrice?.toDouble()?.minus(it) }

                    } else {
                        taxAmt = mLineItem.taxAmount?.toDouble()

                    }
                    // Here the amount is rounded to 2 places by ProjectUtils.roundWithPrecision
                    // instead of df, and the returned value is concatenated as it comes back.
                    itemView.findViewById<TextView>(R.id.tax_amount_tv)
                        .setText(mContext.getString(R.string.tax_amount) + ": " + (taxAmt?.let { ProjectUtils.roundWithPrecision(
                            it, 2
                        ) } ?: "NA"))

                    // The QuickBooks Online region picks the tax and class layout. A missing or
                    // unlisted region runs none of these cases and leaves the tax group hidden, as
                    // set above.
                    when (AppSharedPref.getStringPreferences(mContext, "quickBooksOnlineRegion")){
                        "CA" -> {
                                // CA shows the tax group, its select label and the class line,
                                // whatever the value of isExpenseOrBill.
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                // String?.equals treats null as unequal, so a null name passes the
                                // first two tests and is caught by the third. A null, empty or
                                // exactly NA name therefore takes the else branch.
                                if (!mLineItem.taxGroupName.equals("")
                                    && !mLineItem.taxGroupName.equals("NA")
                                    && mLineItem.taxGroupName != null
                                ) {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE

                                    itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                                }
                                else {
                                    //Set visivility to visible
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.VISIBLE
                                    // A missing group shows NA next to the error icon. The icon's
                                    // click handler is installed after this switch.
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                                }
                                // class_2 is concatenated directly, so a null class shows as
                                // Class: null.
                                val clsTV = itemView.findViewById<TextView>(R.id.cls_tv)
                                clsTV.text = "Class: " + mLineItem.class_2
                        }
                        "AU" -> {
                            // AU is handled exactly like CA.
                            itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                            if (!mLineItem.taxGroupName.equals("")
                                && !mLineItem.taxGroupName.equals("NA")
                                && mLineItem.taxGroupName != null
                            ) {
                                itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)

                            } else {
                                //Set visivility to visible
                                itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                            }
                            itemView.findViewById<TextView>(R.id.cls_tv).text =
                                "Class: " + mLineItem.class_2
                        }
                        "US" -> {
                            // US expenses and bills show no tax or class line at all, and this
                            // also hides the tax amount computed above.
                            if (isExpenseOrBill) {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tax_amount_tv).visibility = View.GONE
                            } else {
                                // Other US transactions show the tax group but never the class
                                // line. This region does not change the tax group error icon's
                                // visibility.
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                // This first write is replaced by the checked write just below,
                                // which substitutes NA for a missing name.
                                itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                                if (!mLineItem.taxGroupName.equals("")
                                    && !mLineItem.taxGroupName.equals("NA")
                                    && mLineItem.taxGroupName != null
                                ) {
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                                } else {
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                                }
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                            }
                        }
                        "GB" -> {
                            // Only a missing or "NA" group name turns the tax group text red. A
                            // valid name restores the view's original colour.
                            if (!mLineItem.taxGroupName.equals("") && !mLineItem.taxGroupName.equals("NA") && mLineItem.taxGroupName != null)
                                itemView.findViewById<TextView>(R.id.tax_group_tv).setTextColor(taxGroupDefaultColors)
                            else
                                itemView.findViewById<TextView>(R.id.tax_group_tv).setTextColor(Color.RED)

                            // GB shows the tax group in both cases with no NA substitute and no
                            // error icon, so a null name leaves the view empty and only the red
                            // colour above marks it. Only expenses and bills show the class line.
                            if (isExpenseOrBill) {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text = mLineItem.taxGroupName
                                itemView.findViewById<TextView>(R.id.tax_group_tv)
                                    .setText(mLineItem.taxGroupName)
                                itemView.findViewById<TextView>(R.id.cls_tv).text =
                                    "Class: " + mLineItem.class_2
                            } else {
                                // For GB transactions other than expenses and bills, the class
                                // line is hidden.
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv)
                                    .setText(mLineItem.taxGroupName)
                                itemView.findViewById<TextView>(R.id.tax_group_tv)
                                    .setText(mLineItem.taxGroupName)
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                            }
                        }
                        "FR" -> {
                                // FR treats both cases alike: the tax group with the NA and error
                                // icon fallback, plus the class line.
                                if (isExpenseOrBill) {
                                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                    if (!mLineItem.taxGroupName.equals("")
                                        && !mLineItem.taxGroupName.equals("NA")
                                        && mLineItem.taxGroupName != null
                                    ) {
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                                    } else {
                                        //Set visivility to visible
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                                    }
                                    itemView.findViewById<TextView>(R.id.cls_tv).text =
                                        "Class: " + mLineItem.class_2
                                } else {
                                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                    if (!mLineItem.taxGroupName.equals("")
                                        && !mLineItem.taxGroupName.equals("NA")
                                        && mLineItem.taxGroupName != null
                                    ) {
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                                    } else {
                                        //Set visivility to visible
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                                    }
                                    itemView.findViewById<TextView>(R.id.cls_tv).text =
                                        "Class: " + mLineItem.class_2
                                }
                        }

                        "IN" -> {
                                // IN shows the tax group with the error icon fallback and hides
                                // the class line in both cases.
                                if (isExpenseOrBill) {
                                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                    if (!mLineItem.taxGroupName.equals("")
                                        && !mLineItem.taxGroupName.equals("NA")
                                        && mLineItem.taxGroupName != null
                                    ) {
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                                    } else {
                                        //Set visivility to visible
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText(" NA")
                                    }
                                    itemView.findViewById<TextView>(R.id.cls_tv).visibility =
                                        View.GONE
                                } else {
                                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                                    if (!mLineItem.taxGroupName.equals("")
                                        && !mLineItem.taxGroupName.equals("NA")
                                        && mLineItem.taxGroupName != null
                                    ) {
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                                    } else {
                                        //Set visivility to visible
                                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                                    }
                                    itemView.findViewById<TextView>(R.id.cls_tv).visibility =
                                        View.GONE
                                }
                        }
                    }

                    //On click of error icon
                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).setOnClickListener {
                        // Installed for every QuickBooks region, including those that never show
                        // the icon. Only a visible icon can be clicked, so the handler matters
                        // only where the icon is visible.
                        val toolTip: ToolTip = ToolTip.Builder()
                            .withText("Please select a \nvalid Tax Group")
                            .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            .withCornerRadius(10f)
                            .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                            .withTextSize(38f)
                            .withTypeface(Typeface.SANS_SERIF)
                            .withPadding(18, 18, 18, 18)
                            .build()

                        val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                            .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tax_group))
                            .withToolTip(toolTip)
                            .withGravity(5)
                            .build()
                        tip.show()
                        Handler(Looper.getMainLooper()).postDelayed({

                            tip?.let { it1 -> it1.remove() }

                        }, 5000)

                    }

                    // The same rule as the other branches applies: without a total, the price view
                    // is not written.
                    if (mLineItem.totalPrice != null)
                        itemView.findViewById<TextView>(R.id.price_tv)
                            .setText(mContext.getString(R.string.price) + ": " + df.format(mLineItem.totalPrice?.toDouble()))
                }
                "Reckon" -> {
                    // A missing tracking category is replaced by a new TrackingCategory, so its
                    // fields can be read without a null check on the object.
                    val trackingCat = mLineItem.trackingCategory ?: TrackingCategory()
                    // Only the first tracking name is shown, after the classification label, and a
                    // null name prints as null. The second tracking line and the class line are
                    // hidden.
                    itemView.findViewById<TextView>(R.id.trackingCat1).text =
                        mContext.getString(R.string.classification_category) + " : " + trackingCat.trackingCategoryName1
                    itemView.findViewById<TextView>(R.id.trackingCat2).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE

                    val catTV = itemView.findViewById<TextView>(R.id.cat_tv)
                    // Reckon categories show their name, with the same fallback to the stored name
                    // and then to Uncategorized.
                    val categoryCommon = (categoriesResponseAL as List<ReckonCategoriesResponse>).firstOrNull { cat ->
                        cat.id.toString() == mLineItem.freshBooksCategoryId
                    }
                    var catpath = categoryCommon?.name ?: mLineItem.freshBooksCategory
                    if (catpath==null){
                        catpath = "Uncategorized"
                    }
                    catTV.text = catpath
                    if (mLineItem.freshBooksCategory.equals("Uncategorized", false)
                        || mLineItem.freshBooksCategory.equals("UnCategorized", false)
                    ) {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.VISIBLE
                        //On click of error icon
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val toolTip: ToolTip = ToolTip.Builder()
                                .withText("Please select a \nvalid category")
                                .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .withCornerRadius(10f)
                                .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                                .withTextSize(38f)
                                .withTypeface(Typeface.SANS_SERIF)
                                .withPadding(15, 15, 15, 15)
                                .build()

                            val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                .withToolTip(toolTip)
                                .withGravity(5)
                                .build()
                            tip.show()
                            Handler(Looper.getMainLooper()).postDelayed({

                                tip?.let { it1 -> it1.remove() }

                            }, 5000)
                        }
                    } else {
                        // A valid category hides the icon and greys the text, as in the other
                        // branches.
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorGray1
                            )
                        )

                    }

                    //In Tax Group
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                    // Reckon always shows the tax group, with NA and the error icon when the name
                    // is null, empty or NA.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                    if (!mLineItem.taxGroupName.equals("")
                        && !mLineItem.taxGroupName.equals("NA")
                        && mLineItem.taxGroupName != null
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                    } else {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                    }
                    // The stored tax amount is printed unformatted here, and isTaxInclusive is not
                    // consulted. For example, 2.5 shows as 2.5, and a null amount shows as null.
                    itemView.findViewById<TextView>(R.id.tax_amount_tv)
                        .setText(mContext.getString(R.string.tax_amount) + ": " + mLineItem.taxAmount?.toDouble())

                    //On click of error icon
                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).setOnClickListener {
                        // This is the same five-second tooltip as in the QuickBooks branch,
                        // anchored to the tax group icon.
                        val toolTip: ToolTip = ToolTip.Builder()
                            .withText("Please select a \nvalid Tax Group")
                            .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            .withCornerRadius(10f)
                            .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                            .withTextSize(38f)
                            .withTypeface(Typeface.SANS_SERIF)
                            .withPadding(18, 18, 18, 18)
                            .build()
                        val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                            .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tax_group))
                            .withToolTip(toolTip)
                            .withGravity(5)
                            .build()
                        tip.show()
                        Handler(Looper.getMainLooper()).postDelayed({
                            tip?.let { it1 -> it1.remove() }

                        }, 5000)

                    }

                    // The price is also unformatted here, so a total of 20 shows as 20.0 rather
                    // than 20.00.
                    if (mLineItem.totalPrice != null)
                        itemView.findViewById<TextView>(R.id.price_tv)
                            .setText(mContext.getString(R.string.price) + ": " + mLineItem.totalPrice?.toDouble())
                }
                "Xero" -> {
                    val trackingCat = mLineItem.trackingCategory ?: TrackingCategory()
                    // A tracking line is shown only when both its category name and its option
                    // name are present. Otherwise it is hidden.
                    if (trackingCat.optionName1 != null && trackingCat.trackingCategoryName1 != null) {
                        itemView.findViewById<TextView>(R.id.trackingCat1).visibility = View.VISIBLE
                        // Shows the category in parentheses followed by the option, for example
                        // (Region) - North.
                        itemView.findViewById<TextView>(R.id.trackingCat1).text =
                            "(" + trackingCat.trackingCategoryName1 + ") - " + trackingCat.optionName1
                    } else {
                        itemView.findViewById<TextView>(R.id.trackingCat1).visibility = View.GONE
                    }
                    // The second tracking line follows the same rule, so either line can appear
                    // without the other.
                    if (trackingCat.optionName2 != null && trackingCat.trackingCategoryName2 != null) {
                        itemView.findViewById<TextView>(R.id.trackingCat2).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.trackingCat2).text =
                            "(" + trackingCat.trackingCategoryName2 + ") - " + trackingCat.optionName2
                    } else {
                        itemView.findViewById<TextView>(R.id.trackingCat2).visibility = View.GONE
                    }

                    // Xero shows the tax group and its select label and hides the class line and
                    // the percentage.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE

                    val catTV = itemView.findViewById<TextView>(R.id.cat_tv)
                    // Xero categories resolve to their name, with the usual fallback to the stored
                    // name and then to Uncategorized.
                    val categoryCommon = (categoriesResponseAL as List<XeroCategoriesResponse>).firstOrNull { cat ->
                        cat.id.toString() == mLineItem.freshBooksCategoryId
                    }
                    var catName = categoryCommon?.name ?: mLineItem.freshBooksCategory
                    if (catName==null){
                        catName = "Uncategorized"
                    }
                    catTV.text = catName
                    if (mLineItem.freshBooksCategory.equals("Uncategorized", false)
                        || mLineItem.freshBooksCategory.equals("UnCategorized", false)
                    ) {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.VISIBLE
                        //On click of error icon
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val toolTip: ToolTip = ToolTip.Builder()
                                .withText("Please select a \nvalid category")
                                .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .withCornerRadius(10f)
                                .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                                .withTextSize(38f)
                                .withTypeface(Typeface.SANS_SERIF)
                                .withPadding(15, 15, 15, 15)
                                .build()

                            val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                .withToolTip(toolTip)
                                .withGravity(5)
                                .build()
                            tip.show()
                            Handler(Looper.getMainLooper()).postDelayed({

                                tip?.let { it1 -> it1.remove() }

                            }, 5000)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorGray1
                            )
                        )

                    }
                    //In Tax Group
                    if (!mLineItem.taxGroupName.equals("")
                        && !mLineItem.taxGroupName.equals("NA")
                        && mLineItem.taxGroupName != null
                    ) {
                        // A present tax group hides the icon. Otherwise NA is shown, and the tax
                        // group error icon is displayed without a click handler being installed in
                        // this branch.
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText(mLineItem.taxGroupName)
                    } else {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).setText("NA")
                    }

                    // This text is written even though tax_percent_tv was hidden above, so it only
                    // shows if that visibility changes.
                    itemView.findViewById<TextView>(R.id.tax_percent_tv)
                        .setText(mContext.getString(R.string.tax_percentage) + ": " + mLineItem.freshBooksTaxPercent)

                    //Calculate Tax amount
                    if ((receipt != null && receipt.isTaxInclusive == true)) {
                        // Uses the same inclusive split as the FreshBooks branch. The amount below
                        // is formatted with df or shown as NA.
                        val taxppercent = mLineItem.freshBooksTaxPercent
                        val totalTaxDbl: Double? = taxppercent?.div(100f)?.plus(1)?.let {
                            mLineItem.totalPrice?.toDouble()?.div(
                                it
                            )
                        }
                        taxAmt = totalTaxDbl?.let { mLineItem.totalPrice?.toDouble()?.minus(it) }

                    } else {
                        taxAmt = mLineItem.taxAmount?.toDouble()

                    }
                    itemView.findViewById<TextView>(R.id.tax_amount_tv)
                        .setText(mContext.getString(R.string.tax_amount) + ": " + (taxAmt?.let { df.format(it) } ?: "NA"))

                    if (mLineItem.totalPrice != null)
                        itemView.findViewById<TextView>(R.id.price_tv)
                            .setText(mContext.getString(R.string.price) + ": " + df.format(mLineItem.totalPrice?.toDouble()))
                }
                "ZarMoney" -> {
                    // ZarMoney rows hide both the tax group and the class line and show the tax
                    // percentage.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                    val catTV = itemView.findViewById<TextView>(R.id.cat_tv)
                    // Matches ZarMoneyCategoriesResponse ids as text and shows the name, with the
                    // usual fallback.
                    val categoryCommon = (categoriesResponseAL as List<ZarMoneyCategoriesResponse>).firstOrNull { cat ->
                        cat.id.toString() == mLineItem.freshBooksCategoryId
                    }
                    var catName = categoryCommon?.name ?: mLineItem.freshBooksCategory
                    if (catName==null){
                        catName = "Uncategorized"
                    }
                    catTV.text = catName
                    if (mLineItem.freshBooksCategory.equals("Uncategorized", false)
                        || mLineItem.freshBooksCategory.equals("UnCategorized", false)
                    ) {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.VISIBLE
                        //On click of error icon
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val toolTip: ToolTip = ToolTip.Builder()
                                .withText("Please select a \nvalid category")
                                .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .withCornerRadius(10f)
                                .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                                .withTextSize(38f)
                                .withTypeface(Typeface.SANS_SERIF)
                                .withPadding(15, 15, 15, 15)
                                .build()

                            // Anchored to the category text, as in the FreshBooks branch.
                            val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<TextView>(R.id.cat_tv))
                                .withToolTip(toolTip)
                                .withGravity(5)
                                .build()
                            tip.show()
                            Handler(Looper.getMainLooper()).postDelayed({

                                tip?.let { it1 -> it1.remove() }

                            }, 5000)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorGray1
                            )
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tax_percent_tv)
                        .setText(mContext.getString(R.string.tax_percentage) + ": " + mLineItem.freshBooksTaxPercent)

                    //Calculate Tax amount
                    if ((receipt != null && receipt.isTaxInclusive == true)) {
                        // In this branch the tax amount text is written inside each case rather
                        // than after them.
                        val taxppercent = mLineItem.freshBooksTaxPercent
                        val totalTaxDbl: Double? = taxppercent?.div(100f)?.plus(1)?.let {
                            mLineItem.totalPrice?.toDouble()?.div(
                                it
                            )
                        }
                        taxAmt = totalTaxDbl?.let { mLineItem.totalPrice?.toDouble()?.minus(it) }
                        // An inclusive receipt with a missing rate or total shows NA.
                        itemView.findViewById<TextView>(R.id.tax_amount_tv)
                            .setText(mContext.getString(R.string.tax_amount) + ": " + (taxAmt?.let { df.format(it) } ?: "NA"))

                    } else if (mLineItem.taxAmount != null) {
                        // Reached only for a non-inclusive receipt that has a stored amount. When
                        // the amount is null, tax_amount_tv is not written and keeps its previous
                        // text.
                        taxAmt = mLineItem.taxAmount?.toDouble()
                        itemView.findViewById<TextView>(R.id.tax_amount_tv)
                            .setText(mContext.getString(R.string.tax_amount) + ": " + df.format(taxAmt))

                    }

                    if (mLineItem.totalPrice != null)
                        itemView.findViewById<TextView>(R.id.price_tv)
                            .setText(mContext.getString(R.string.price) + ": " + df.format(mLineItem.totalPrice?.toDouble()))
                }
                "QuickBooksDesktop" -> {
                    // QuickBooks Desktop rows follow the ZarMoney layout: no tax group or class
                    // line, and the category is taken from QBODesktopCategoriesResponse by id.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                    val catTV = itemView.findViewById<TextView>(R.id.cat_tv)
                    val categoryCommon = (categoriesResponseAL as List<QBODesktopCategoriesResponse>).firstOrNull { cat ->
                        cat.id.toString() == mLineItem.freshBooksCategoryId
                    }
                    // Shows the matched name, else the stored name, else Uncategorized.
                    var catName = categoryCommon?.name ?: mLineItem.freshBooksCategory
                    if (catName==null){
                        catName = "Uncategorized"
                    }
                    catTV.text = catName
                    if (mLineItem.freshBooksCategory.equals("Uncategorized", false)
                        || mLineItem.freshBooksCategory.equals("UnCategorized", false)
                    ) {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.VISIBLE
                        //On click of error icon
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val toolTip: ToolTip = ToolTip.Builder()
                                .withText("Please select a \nvalid category")
                                .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .withCornerRadius(10f)
                                .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                                .withTextSize(38f)
                                .withTypeface(Typeface.SANS_SERIF)
                                .withPadding(15, 15, 15, 15)
                                .build()

                            // Anchored to the category text, like the FreshBooks and ZarMoney
                            // tooltips.
                            val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<TextView>(R.id.cat_tv))
                                .withToolTip(toolTip)
                                .withGravity(5)
                                .build()
                            tip.show()
                            Handler(Looper.getMainLooper()).postDelayed({

                                tip?.let { it1 -> it1.remove() }

                            }, 5000)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorGray1
                            )
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tax_percent_tv)
                        .setText(mContext.getString(R.string.tax_percentage) + ": " + mLineItem.freshBooksTaxPercent)

                    //Calculate Tax amount
                    if ((receipt != null && receipt.isTaxInclusive == true)) {
                        // Uses the same inclusive split and NA fallback as the FreshBooks branch.
                        // For example, a total of 121 at a rate of 21 gives a net of 100 and a tax
                        // of 21.00.
                        val taxppercent = mLineItem.freshBooksTaxPercent
                        val totalTaxDbl: Double? = taxppercent?.div(100f)?.plus(1)?.let {
                            mLineItem.totalPrice?.toDouble()?.div(
                                it
                            )
                        }
                        taxAmt = totalTaxDbl?.let { mLineItem.totalPrice?.toDouble()?.minus(it) }

                    } else {
                        taxAmt = mLineItem.taxAmount?.toDouble()

                    }
                    itemView.findViewById<TextView>(R.id.tax_amount_tv)
                        .setText(mContext.getString(R.string.tax_amount) + ": " + (taxAmt?.let { df.format(it) } ?: "NA"))

                    if (mLineItem.totalPrice != null)
                        itemView.findViewById<TextView>(R.id.price_tv)
                            .setText(mContext.getString(R.string.price) + ": " + df.format(mLineItem.totalPrice?.toDouble()))
                }
                else -> {

                    // Used when the preference names no listed integration. The list must then
                    // hold DefaultMMCCategoryResponse elements. Tax group and class visibility
                    // stay as the layout or an earlier bind left them.
                    val catTV = itemView.findViewById<TextView>(R.id.cat_tv)
                    // Matches on the category's freshBooksCategoryId as text and shows its
                    // freshBooksCategory, with the usual fallback.
                    val categoryCommon = (categoriesResponseAL as List<DefaultMMCCategoryResponse>).firstOrNull { cat ->
                        cat.freshBooksCategoryId.toString() == mLineItem.freshBooksCategoryId
                    }
                    var catName = categoryCommon?.freshBooksCategory ?: mLineItem.freshBooksCategory
                    if (catName==null){
                        catName = "Uncategorized"
                    }
                    catTV.text = catName
                    if (mLineItem.freshBooksCategory.equals("Uncategorized", false)
                        || mLineItem.freshBooksCategory.equals("UnCategorized", false)
                    ) {
                        //Set visivility to visible
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.VISIBLE
                        //On click of error icon
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val toolTip: ToolTip = ToolTip.Builder()
                                .withText("Please select a \nvalid category")
                                .withBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .withCornerRadius(10f)
                                .withTextColor(ContextCompat.getColor(mContext, R.color.white))
                                .withTextSize(38f)
                                .withTypeface(Typeface.SANS_SERIF)
                                .withPadding(15, 15, 15, 15)
                                .build()

                            val tip = com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                .withToolTip(toolTip)
                                .withGravity(5)
                                .build()
                            tip.show()
                            Handler(Looper.getMainLooper()).postDelayed({

                                tip?.let { it1 -> it1.remove() }

                            }, 5000)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorGray1
                            )
                        )
                    }

                    itemView.findViewById<TextView>(R.id.tax_percent_tv)
                        .setText(mContext.getString(R.string.tax_percentage) + ": " + mLineItem.freshBooksTaxPercent)
                    // String.format uses the default locale and no inclusive split. For example,
                    // 3.456 shows as 3.46, and a null amount is formatted as null.
                    itemView.findViewById<TextView>(R.id.tax_amount_tv)
                        .setText(mContext.getString(R.string.tax_amount) + ": " + String.format("%.2f",mLineItem.taxAmount?.toDouble()))

                    if (mLineItem.totalPrice != null)
                        // As in the other branches, the price is written only when a total exists.
                        itemView.findViewById<TextView>(R.id.price_tv)
                            .setText(mContext.getString(R.string.price) + ": " + df.format(mLineItem.totalPrice?.toDouble()))
                }
            }

            // The quantity is set for every integration and printed as stored.
            itemView.findViewById<TextView>(R.id.qty_tv)
                .setText(mContext.getString(R.string.qty) + ": " + mLineItem.qty)

            // The status is compared case-insensitively with six pushed states. A null receipt or
            // status matches none of them, so such rows stay editable. isRejected must be exactly
            // true to lock the row.
            if (receipt?.status.equals("Pushed to freshbook", ignoreCase = true)
                || receipt?.status.equals("Pushed to ZarMoney", ignoreCase = true)
                || receipt?.status.equals("Pushed to QuickBook", ignoreCase = true)
                || receipt?.status.equals("Pushed to Xero", ignoreCase = true)
                || receipt?.status.equals("Pushed to Reckon", ignoreCase = true)
                || receipt?.status.equals("Pushed to QuickBooks Desktop", ignoreCase = true)
                || (receipt != null && receipt.isRejected == true)
            ) {
                // Locked rows hide edit, delete and the separator between them.
                itemView.findViewById<LinearLayout>(R.id.edit_ll).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.sep_iv).visibility = View.GONE
            } else {
                // Made visible again explicitly, because a recycled row may have been locked by an
                // earlier bind.
                itemView.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.edit_ll).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.sep_iv).visibility = View.VISIBLE
            }

            // Listeners are replaced on every bind, so each closure refers to this bind's line
            // item and receipt.
            itemView.findViewById<LinearLayout>(R.id.edit_ll).setOnClickListener {
                // Repeats the lock test with the same six statuses, so the dialog does not open
                // for a locked receipt.
                if (!receipt?.status.equals("Pushed to freshbook", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to ZarMoney", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to QuickBook", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to Xero", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to QuickBooks Desktop", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to Reckon", ignoreCase = true)
                    && !(receipt != null && receipt.isRejected == true)
                ) {
                    // The empty Reckon lists built at the top of bindItems are passed along with
                    // the bound item.
                    openLineItemDialog(
                        receipt,
                        receiptUrlList,
                        categoryAL,
                        categoriesResponseAL,
                        reckonTaxAL,
                        reckonTaxResponseAL,
                        mContext,
                        mLineItem,
                        isExpenseOrBill,
                        lineItemAEDListener
                    )
                }
            }

            // Delete is refused for the last remaining item. Otherwise the user confirms before
            // the listener is told to remove the item.
            itemView.findViewById<LinearLayout>(R.id.delete_ll).setOnClickListener {
                // This test lists the freshbook, ZarMoney, QuickBook, QuickBooks Desktop and Xero
                // statuses, plus rejection.
                if (!receipt?.status.equals("Pushed to freshbook", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to ZarMoney", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to QuickBook", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to QuickBooks Desktop", ignoreCase = true)
                    && !receipt?.status.equals("Pushed to Xero", ignoreCase = true)
                    && !(receipt != null && receipt.isRejected == true)
                ) {
                    // The count comes from receipt.lineItems, not from the adapter's list. When
                    // that list is null, the guard is skipped and the confirmation is shown.
                    if (receipt?.lineItems != null) {
                        val mLIsttmp = ArrayList<LineItem>()
                        if (receipt != null) {
                            receipt.lineItems?.let { mLIsttmp.addAll(it) }
                        }
                        // The last remaining line item cannot be deleted
                        if (mLIsttmp.size == 1) {
                            // With one item left, an OK-only dialog says a line item is required,
                            // and the click ends here.
                            DialogUtil.showOkButtonDialog(
                                mContext,
                                "",
                                mContext.getString(R.string.error_line_item_compulsory)
                            )
                            return@setOnClickListener
                        }
                    }
                    // This code removes nothing from any list and does not notify the adapter; the
                    // deletion is left to onLineItemDelete.
                    DialogUtil.showTwoButtonDialog(
                        mContext,
                        "",
                        mContext.getString(R.string.delete_message),
                        mContext.getString(R.string.ok),
                        mContext.getString(R.string.cancel),
                        object : DialogUtil.OnAlertOptionSelection {
                            override fun onPositiveButtonSelected() {
                                // Hands the bound LineItem instance to the listener.
                                lineItemAEDListener.onLineItemDelete(mLineItem)
                            }

                            // Cancel does nothing here.
                            override fun onNegativeButtonSelected() {}
                        }
                    )
                }
            }
        }

        /**
         * Opens the add/edit dialog for an existing line item. Only the receipt, image URLs,
         * category lists, context and item reach the dialog; the result comes back through the
         * OnOptionClickListner2 callback.
         */
        private fun <T> openLineItemDialog(
            receipt: ReceiptModel?,
            receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?,
            categoryAL: ArrayList<String>?,
            categoriesResponseAL: ArrayList<T>,
            reckonTaxAL: ArrayList<String>,
            reckonTaxResponseAL: ArrayList<ReckonTaxGroup?>,
            mContext: Context,
            mLineItem: LineItem,
            isExpenseOrBill: Boolean,
            lineItemAEDListener: LineItemAEDListener1
        ) {
            // The callback passes the edited item and the dialog straight to onLineItemUpdate.
            // Nothing here dismisses the dialog or rebinds the row.
            val lIAEDDialog = LIneItemAddEditDialogCreateBill(receipt, receiptUrlList, categoryAL, categoriesResponseAL, mContext, mLineItem, object : OnOptionClickListner2 {
                override fun onAddEditUpdateClick(mLineItem: LineItem, dialog: Dialog) {
                    lineItemAEDListener.onLineItemUpdate(mLineItem, dialog)
                }
            })
            // mContext must be an AppCompatActivity, because its supportFragmentManager hosts the
            // dialog; any other context throws ClassCastException at this cast. The dialog is
            // shown under the tag MMCRECEIPT.
            lIAEDDialog.show(
                (mContext as AppCompatActivity).supportFragmentManager,
                "MMCRECEIPT"
            )
        }
    }
}
