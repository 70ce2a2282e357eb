/*
 * Renders each line item of a receipt as a RecyclerView row and picks which category, tax and
 * tracking fields to show from the accounting integration stored in shared preferences. The
 * adapter only forwards its constructor values and the row's LineItem to the holder's bindItems.
 * bindItems resolves the category name against an integration-specific response list, computes or
 * formats tax amounts, and shows or hides views per integration and, for "QuickBook", per region.
 * The same bind hides edit and delete once the receipt status says it was pushed or the receipt is
 * rejected. Edits open an add/edit dialog and deletions ask for confirmation, and both results go
 * to LineItemAEDListener rather than changing the adapter's own list.
 */
package com.calreria.mmcreceipt.adpter

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.receipt_detail.LineItemAddEditDialog
import com.calreria.mmcreceipt.activities.ui.receipt_detail.OnOptionClickListner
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
 * T is the element type of categoriesResponseAL. The adapter never inspects it; bindItems later
 * casts the list to the response type that matches the stored integration, so the caller must pass
 * a list built for that same integration. The lists are held as given, so a change to lineItemList
 * reaches the screen only after the caller notifies the adapter.
 */
class LineItemAdapter<T>(
    private val mContext: Context,
    private val receiptUrlList: List<GetImageUrlsByReceiptIdResponse>,
    private val receipt: ReceiptModel?,
    private val lineItemList: List<LineItem>?,
    private val categoryAL: ArrayList<String>?,
    private val categoriesResponseAL: ArrayList<T>?,
    private val isExpenseOrBill: Boolean,
    private val lineItemAEDListener: LineItemAEDListener
) :
    RecyclerView.Adapter<LineItemAdapter.LineItemViewHolder>() {

    /**
     * Binds only when lineItemList is non-null. getItemCount returns 0 in that case, and
     * RecyclerView asks only for positions below the count, so get(position) stays in range. Every
     * row receives the same receipt, image URLs, category lists, flag and listener; only the
     * LineItem differs.
     */
    override fun onBindViewHolder(holder: LineItemViewHolder, position: Int) {
        lineItemList?.get(position)?.let {
            holder.bindItems(
                receipt,
                receiptUrlList,
                categoryAL,
                categoriesResponseAL,
                it,
                isExpenseOrBill,
                lineItemAEDListener
            )
        }
    }

    /**
     * A null list counts as zero rows, so an adapter built before line items are loaded shows
     * nothing rather than failing.
     */
    override fun getItemCount(): Int {
        return lineItemList?.size ?: 0
    }

    /**
     * The row layout is inflated with the parent so its layout params resolve, but attachToRoot is
     * false because RecyclerView attaches the view itself. The holder gets the adapter's mContext,
     * not the parent's. That context is later cast to AppCompatActivity to show the edit dialog,
     * so it must be such an activity.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LineItemViewHolder {
        val v =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.row_line_item, viewGroup, false)
        return LineItemViewHolder(v, mContext)
    }

    /**
     * A nested rather than inner class, so it holds no reference to the adapter, which is why
     * bindItems takes every adapter value as a parameter. A holder is reused for different rows,
     * so any visibility, text, color or listener set during one bind stays until a later bind sets
     * it again.
     */
    class LineItemViewHolder(itemView: View, val mContext: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Formats amounts with exactly two decimals, using the default locale's symbols and
         * DecimalFormat's default half-even rounding. For example, 12.5 gives "12.50", 3 gives
         * "3.00" and 0.125 gives "0.12".
         */
        private val df = DecimalFormat("0.00")
        /**
         * Read once when the holder is created, before any bind has run, so it holds the layout's
         * original color state list for the tax group text. The "GB" region branch turns that text
         * red and uses this value to restore it on a later bind.
         */
        private val defaultTaxGroupColors =
            itemView.findViewById<TextView>(R.id.tax_group_tv).textColors
        /**
         * Fills one row in three stages. First come the integration-specific fields chosen by the
         * stored "prefKeyIntegrationWith" value, then the quantity shared by every integration,
         * then the edit and delete controls gated by the receipt status. Each call installs new
         * click listeners that replace those from the row this holder showed before, so every
         * listener captures the current lineItem and receipt.
         */
        fun <T> bindItems(
            receipt: ReceiptModel?,
            receiptUrlList: List<GetImageUrlsByReceiptIdResponse>,
            categoryAL: ArrayList<String>?,
            categoriesResponseAL: ArrayList<T>?,
            lineItem: LineItem,
            isExpenseOrBill: Boolean,
            lineItemAEDListener: LineItemAEDListener
        ) {
            var reckonTaxAL = ArrayList<String>()
            var reckonTaxResponseAL = ArrayList<ReckonTaxGroup>()
            itemView.findViewById<TextView>(R.id.name_tv).text = lineItem.itemName

            // The stored value picks a branch by exact, case-sensitive match. Any value not listed
            // falls to the else branch, which reads categoriesResponseAL as default category
            // responses. The integration is read from preferences on every bind, so all rows bound
            // after a change follow the new value.
            when (AppSharedPref.getStringPreferences(mContext, "prefKeyIntegrationWith")) {
                "QuickBook" -> {
                    // The tax group view is hidden first in this branch. The region switch below
                    // makes it visible again for every listed region except a "US" expense or
                    // bill. With a region that is not listed it stays hidden.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                        View.GONE

                    // The cast is to a non-null List type, so it throws if categoriesResponseAL is
                    // null; this branch needs the list present. Matching compares each response
                    // id, turned into a string, with the line item's stored category id: id 57
                    // matches "57". The first match wins, and no match yields null.
                    val categoryResponse =
                        (categoriesResponseAL as List<QBOCategoriesResponse>).firstOrNull { o1 ->
                            o1.id.toString() == lineItem.freshBooksCategoryId
                        }

                    // The label prefers the matched response's fullyQualifiedName, then the name
                    // stored on the line item, then the literal "Uncategorized", so the row always
                    // shows some category text.
                    itemView.findViewById<TextView>(R.id.cat_tv).text =
                        categoryResponse?.fullyQualifiedName
                            ?: lineItem.freshBooksCategory ?: "Uncategorized"
                    // The error marker depends only on the stored name, not on the resolved label,
                    // and matches exactly the two spellings "Uncategorized" and "UnCategorized". A
                    // null stored name does not match, because equals on a null receiver is true
                    // only for a null argument. Such a row shows "Uncategorized" as text but no
                    // marker.
                    if (lineItem.freshBooksCategory.equals("Uncategorized") || lineItem.freshBooksCategory.equals(
                            "UnCategorized"
                        )
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility =
                            View.VISIBLE
                        // Each tap builds a new tooltip anchored on the marker icon and posts its
                        // removal to the main looper five seconds later. Repeated taps within that
                        // time each get their own tooltip and timer.
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val tip =
                                com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                    .withText("Please select a \nvalid category")
                                    .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                    .withCornerRadius(10f)
                                    .withTextColor(mContext.getColor(R.color.white))  //tet color
                                    .withTextSize(38f)  //text size
                                    .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                    .withPadding(15, 15, 15, 15)
                                    .build()

                            val tooltip =
                                com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                    .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                    .withToolTip(tip)
                                    .withGravity(Gravity.RIGHT)
                                    .build()
                            tooltip.show()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tooltip.remove()
                                }, 5000
                            )
                        }
                    } else {
                        // A valid category hides the marker and switches the label to the gray
                        // color.
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            mContext.getColor(R.color.colorGray1)
                        )
                    }

                    // A tax-inclusive totalPrice already holds the tax, so it is backed out:
                    // before = total / (1 + percent / 100), and tax = total - before. With total
                    // 110 and percent 10, before is 100 and tax is 10. A null percent or a null
                    // totalPrice makes taxAmount null, and the tax amount then shows "NA".
                    if (receipt != null && receipt.isTaxInclusive == true) {
                        // tax part of a tax-inclusive total price
                        val amountBeforeTax =
                            lineItem.freshBooksTaxPercent?.let { perc ->
                                lineItem.totalPrice?.toDouble()
                                    ?.div((perc.div(100f)).plus(1))
                            }
                        val taxAmount =
                            amountBeforeTax?.let { lineItem.totalPrice?.toDouble()?.minus(it) }
                        // Unlike the other integrations, this branch rounds with
                        // ProjectUtils.roundWithPrecision to 2 places instead of df, so the text
                        // follows that helper's output rather than the fixed "0.00" pattern.
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (taxAmount?.let {
                                ProjectUtils.roundWithPrecision(it, 2)
                            } ?: "NA")
                    } else {
                        // A null stored taxAmount shows as "NA".
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (lineItem.taxAmount?.let {
                                ProjectUtils.roundWithPrecision(it.toDouble(), 2)
                            } ?: "NA")
                    }

                    // A second switch, on the stored "quickBooksOnlineRegion" value, decides how
                    // the tax block looks. Every listed region hides the tax percent view. A
                    // region value that is not listed leaves the tax percent, tax selector, class
                    // and tax group marker views as an earlier bind left them.
                    when (AppSharedPref.getStringPreferences(mContext, "quickBooksOnlineRegion")) {
                        "AU" -> {
                            itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                View.GONE
                            itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                View.VISIBLE
                            // A tax group counts as missing when it is "", "NA" or null. The null
                            // test comes last but is still reached, since equals on a null
                            // receiver returns false for these non-null arguments. A missing group
                            // shows "NA" with the error marker; any other value shows the name and
                            // hides the marker.
                            if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals(
                                    "NA"
                                ) || lineItem.taxGroupName == null
                            ) {
                                itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text = "NA"
                            } else {
                                itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                    lineItem.taxGroupName
                            }
                            // In "AU" the class view keeps its current visibility; only its text
                            // is set, to "Class: " followed by class_2.
                            itemView.findViewById<TextView>(R.id.cls_tv).text =
                                "Class: " + lineItem.class_2

                        }
                        "CA" -> {
                            itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                View.GONE
                            itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                View.VISIBLE
                            if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals(
                                    "NA"
                                ) || lineItem.taxGroupName == null
                            ) {
                                itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text = "NA"
                            } else {
                                itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                    lineItem.taxGroupName
                            }

                            // After the marker check, the tax group text is assigned again,
                            // mapping null or "" to "NA" and keeping any other value, "NA"
                            // included. The marker state set just above is not changed by these
                            // assignments.
                            itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                lineItem.taxGroupName?.takeUnless { it == "" } ?: "NA"
                            itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                lineItem.taxGroupName?.takeUnless { it == "" } ?: "NA"
                            itemView.findViewById<TextView>(R.id.cls_tv).text =
                                "Class: " + lineItem.class_2

                        }
                        "US" -> {
                            // For "US", an expense or bill hides the whole tax block, the class
                            // line and the tax amount. Any other item shows the tax selector and
                            // the tax group but no class line. This region never changes the tax
                            // group error marker.
                            if (isExpenseOrBill) {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.tax_amount_tv).visibility =
                                    View.GONE
                            } else {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.VISIBLE
                                // The raw name is written first and then overwritten by the check
                                // below, so only the check's result stays visible: "NA" for a
                                // missing group, otherwise the name.
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                    lineItem.taxGroupName
                                if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals(
                                        "NA"
                                    ) || lineItem.taxGroupName == null
                                ) {
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text = "NA"
                                } else {
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                        lineItem.taxGroupName
                                }
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                            }
                        }
                        "FR" -> {
                            // For "FR", the expense or bill side and the other side perform the
                            // same steps: the tax group and selector are shown, the missing-group
                            // marker rule from the other regions applies, and the class line text
                            // is set.
                            if (isExpenseOrBill) {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.VISIBLE
                                if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals(
                                        "NA"
                                    ) || lineItem.taxGroupName == null
                                ) {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text = "NA"
                                } else {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                        lineItem.taxGroupName
                                }
                                itemView.findViewById<TextView>(R.id.cls_tv).text =
                                    "Class: " + lineItem.class_2

                            } else {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.VISIBLE
                                if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals(
                                        "NA"
                                    ) || lineItem.taxGroupName == null
                                ) {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text = "NA"
                                } else {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                        lineItem.taxGroupName
                                }
                                itemView.findViewById<TextView>(R.id.cls_tv).text =
                                    "Class: " + lineItem.class_2
                            }
                        }
                        "GB" -> {
                            // "GB" flags a missing group by coloring the tax group text red
                            // instead of showing the marker. A present group restores
                            // defaultTaxGroupColors, which a recycled holder needs because it may
                            // still carry the red from an earlier row. The text itself is the
                            // stored taxGroupName as is.
                            if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals("NA") || lineItem.taxGroupName == null) {
                                itemView.findViewById<TextView>(R.id.tax_group_tv).setTextColor(Color.RED)
                            } else {
                                itemView.findViewById<TextView>(R.id.tax_group_tv).setTextColor(defaultTaxGroupColors)
                            }
                            // In "GB", an expense or bill also gets the class line text, while any
                            // other item hides the class line. Both sides show the tax group and
                            // selector.
                            if (isExpenseOrBill) {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                    lineItem.taxGroupName
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                    lineItem.taxGroupName
                                itemView.findViewById<TextView>(R.id.cls_tv).text =
                                    "Class: " + lineItem.class_2
                            } else {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                    lineItem.taxGroupName
                                itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                    lineItem.taxGroupName
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                            }
                        }
                        "IN" -> {
                            // "IN" applies the marker rule for a missing tax group to both kinds
                            // of item and hides the class line for both. Only the text written for
                            // a missing group differs between the two sides.
                            if (isExpenseOrBill) {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.VISIBLE
                                if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals(
                                        "NA"
                                    ) || lineItem.taxGroupName == null
                                ) {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                        " NA"
                                } else {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                        lineItem.taxGroupName
                                }
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                            } else {
                                itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                                    View.VISIBLE
                                if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals(
                                        "NA"
                                    ) || lineItem.taxGroupName == null
                                ) {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                        "NA"
                                } else {
                                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                                        View.GONE
                                    itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                                        lineItem.taxGroupName
                                }
                                itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                            }
                        }
                    }


                    // This tap handler is installed for every region, even where the marker stays
                    // hidden. A view that is gone receives no taps, so it only fires while the
                    // marker is shown. It uses slightly larger padding than the category tooltip,
                    // and it removes itself after five seconds the same way.
                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).setOnClickListener {
                        val tip =
                            com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                .withText("Please select a \nvalid Tax Group")
                                .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                .withCornerRadius(10f)
                                .withTextColor(mContext.getColor(R.color.white))  //tet color
                                .withTextSize(38f)  //text size
                                .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                .withPadding(18, 18, 18, 18)
                                .build()

                        val tooltip =
                            com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tax_group))
                                .withToolTip(tip)
                                .withGravity(Gravity.RIGHT)
                                .build()
                        tooltip.show()
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                tooltip.remove()
                            }, 5000
                        )
                    }

                    // The price is written only when totalPrice is non-null, formatted by df, so
                    // 19.9 becomes "19.90". A null price leaves the view's text unchanged.
                    lineItem.totalPrice?.let {
                        itemView.findViewById<TextView>(R.id.price_tv).text =
                            mContext.getString(R.string.price) + ": " + df.format(it.toDouble())
                    }
                }

                "FreshBooks" -> {
                    // This branch hides the tax group and class views and never shows them again.
                    // Tax is shown as a percent plus an amount instead.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                    // Matching uses the response's categoryid field, stringified, against the line
                    // item's stored category id. The label prefers the response's category field,
                    // then the stored name, then "Uncategorized".
                    val categoryResponse =
                        (categoriesResponseAL as List<FreshBooksCategoriesResponse.Category>).firstOrNull { o1 ->
                            o1.categoryid.toString() == lineItem.freshBooksCategoryId
                        }

                    itemView.findViewById<TextView>(R.id.cat_tv).text =
                        categoryResponse?.category ?: lineItem.freshBooksCategory
                                ?: "Uncategorized"
                    if (lineItem.freshBooksCategory.equals("Uncategorized") || lineItem.freshBooksCategory.equals(
                            "UnCategorized"
                        )
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility =
                            View.VISIBLE
                        // This tooltip is the same as the one in the "QuickBook" branch, except
                        // that it is anchored on the category text rather than on the marker icon.
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val tip =
                                com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                    .withText("Please select a \nvalid category")
                                    .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                    .withCornerRadius(10f)
                                    .withTextColor(mContext.getColor(R.color.white))  //tet color
                                    .withTextSize(38f)  //text size
                                    .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                    .withPadding(15, 15, 15, 15)
                                    .build()

                            val tooltip =
                                com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                    .withAnchor(itemView.findViewById<TextView>(R.id.cat_tv))
                                    .withToolTip(tip)
                                    .withGravity(Gravity.RIGHT)
                                    .build()
                            tooltip.show()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tooltip.remove()
                                }, 5000
                            )
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            mContext.getColor(R.color.colorGray1)
                        )
                    }
                    // The percent value is appended without any formatting, so 7.5 shows as 7.5
                    // after the label.
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).text =
                        mContext.getString(R.string.tax_percentage) + ": " + lineItem.freshBooksTaxPercent
                    // The tax amount is backed out of a tax-inclusive total with the same formula
                    // used in the "QuickBook" branch, but it is shown through df. With total 50
                    // and percent 25, the amount before tax is 50 / 1.25 = 40 and the tax is 10,
                    // shown as "10.00". A missing percent or price shows "NA". Otherwise the
                    // stored taxAmount is formatted, or "NA" when it is null.
                    if (receipt != null && receipt.isTaxInclusive == true) {
                        val amountBeforeTax =
                            lineItem.freshBooksTaxPercent?.let { perc ->
                                lineItem.totalPrice?.toDouble()
                                    ?.div((perc.div(100f)).plus(1))
                            }
                        val taxAmount =
                            amountBeforeTax?.let { lineItem.totalPrice?.toDouble()?.minus(it) }
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (taxAmount?.let { df.format(it) } ?: "NA")
                    } else {
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (lineItem.taxAmount?.let {
                                df.format(it.toDouble())
                            } ?: "NA")
                    }
                    lineItem.totalPrice?.let {
                        itemView.findViewById<TextView>(R.id.price_tv).text =
                            mContext.getString(R.string.price) + ": " + df.format(it.toDouble())
                    }
                }
                "Xero" -> {
                    // A line item without tracking data falls back to a default TrackingCategory,
                    // so the field tests below can run without a null receiver.
                    var trackingCategory = lineItem.trackingCategory ?: TrackingCategory()

                    // A tracking line is shown only when both its category name and its option
                    // name are non-empty, as "(name) - option", e.g. "(Region) - North". When the
                    // test fails, the view is hidden.
                    if (trackingCategory.optionName1 != null && trackingCategory.trackingCategoryName1 != null
                        && trackingCategory.optionName1 != "" && trackingCategory.trackingCategoryName1 != ""
                    ) {
                        itemView.findViewById<TextView>(R.id.trackingCat1).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.trackingCat1).text =
                            "(" + trackingCategory.trackingCategoryName1 + ") - " + trackingCategory.optionName1

                    } else {
                        itemView.findViewById<TextView>(R.id.trackingCat1).visibility = View.GONE
                    }
                    // The second slot follows the same rule on its own fields, so either slot,
                    // both or neither may be shown.
                    if (trackingCategory.optionName2 != null && trackingCategory.trackingCategoryName2 != null
                        && trackingCategory.optionName2 != "" && trackingCategory.trackingCategoryName2 != ""
                    ) {
                        itemView.findViewById<TextView>(R.id.trackingCat2).visibility =
                            View.VISIBLE

                        itemView.findViewById<TextView>(R.id.trackingCat2).text =
                            "(" + trackingCategory.trackingCategoryName2 + ") - " + trackingCategory.optionName2
                    } else {
                        itemView.findViewById<TextView>(R.id.trackingCat2).visibility = View.GONE
                    }


                    // This branch always shows the tax group and selector and hides the percent
                    // and class views. The percent text is still written further down, but it
                    // stays hidden.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE

                    // Categories are matched by id against the stored category id, and the label
                    // uses the response's name, then the stored name, then "Uncategorized".
                    val categoryResponse =
                        (categoriesResponseAL as List<XeroCategoriesResponse>).firstOrNull { o1 ->
                            o1.id.toString() == lineItem.freshBooksCategoryId
                        }

                    itemView.findViewById<TextView>(R.id.cat_tv).text =
                        categoryResponse?.name ?: lineItem.freshBooksCategory ?: "Uncategorized"
                    if (lineItem.freshBooksCategory.equals("Uncategorized") || lineItem.freshBooksCategory.equals(
                            "UnCategorized"
                        )
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val tip =
                                com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                    .withText("Please select a \nvalid category")
                                    .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                    .withCornerRadius(10f)
                                    .withTextColor(mContext.getColor(R.color.white))  //tet color
                                    .withTextSize(38f)  //text size
                                    .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                    .withPadding(15, 15, 15, 15)
                                    .build()

                            val tooltip =
                                com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                    .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                    .withToolTip(tip)
                                    .withGravity(Gravity.RIGHT)
                                    .build()
                            tooltip.show()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tooltip.remove()
                                }, 5000
                            )
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            mContext.getColor(R.color.colorGray1)
                        )
                    }


                    // A tax group of "", "NA" or null shows "NA" with the marker; any other value
                    // shows the name and hides the marker. This branch installs no tap handler on
                    // the tax group marker.
                    if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals("NA") || lineItem.taxGroupName == null) {
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).text = "NA"
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                            lineItem.taxGroupName
                    }

                    itemView.findViewById<TextView>(R.id.tax_percent_tv).text =
                        mContext.getString(R.string.tax_percentage) + ": " + lineItem.freshBooksTaxPercent
                    // Tax-inclusive example: a total of 21.5 at 7.5 percent gives 21.5 / 1.075 =
                    // 20 before tax and 1.5 tax, which df shows as "1.50". The percent is divided
                    // as a Float, so the result can differ from the exact value in its last digits
                    // before df rounds it.
                    if (receipt != null && receipt.isTaxInclusive == true) {
                        val amountBeforeTax =
                            lineItem.freshBooksTaxPercent?.let { perc ->
                                lineItem.totalPrice?.toDouble()
                                    ?.div((perc.div(100f)).plus(1))
                            }
                        val taxAmount = amountBeforeTax?.let {
                            lineItem.totalPrice?.toDouble()?.minus(
                                it
                            )
                        }
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (taxAmount?.let { df.format(it) } ?: "NA")
                    } else {
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (lineItem.taxAmount?.let {
                                df.format(it.toDouble())
                            } ?: "NA")
                    }

                    lineItem.totalPrice?.let {
                        itemView.findViewById<TextView>(R.id.price_tv).text =
                            mContext.getString(R.string.price) + ": " + df.format(it.toDouble())
                    }
                }
                "Reckon" -> {
                    // The first tracking line is always shown here, with the classification label
                    // and only trackingCategoryName1; the option name is not shown. The second
                    // tracking line is always hidden.
                    itemView.findViewById<TextView>(R.id.trackingCat1).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.trackingCat2).visibility = View.GONE
                    var trackingCategory = lineItem.trackingCategory ?: TrackingCategory()
                        itemView.findViewById<TextView>(R.id.trackingCat1).text =
                            mContext.getString(R.string.classification_category)+" : " + trackingCategory.trackingCategoryName1

                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                    // Categories are matched by the response's id and labelled by its name. The
                    // fallback order is the same as in the other integrations.
                    val categoryResponse =
                        (categoriesResponseAL as List<ReckonCategoriesResponse>).firstOrNull { o1 ->
                            o1.id.toString() == lineItem.freshBooksCategoryId
                        }

                    itemView.findViewById<TextView>(R.id.cat_tv).text =
                        categoryResponse?.name ?: lineItem.freshBooksCategory ?: "Uncategorized"
                    if (lineItem.freshBooksCategory.equals("Uncategorized") || lineItem.freshBooksCategory.equals(
                            "UnCategorized"
                        )
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val tip =
                                com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                    .withText("Please select a \nvalid category")
                                    .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                    .withCornerRadius(10f)
                                    .withTextColor(mContext.getColor(R.color.white))  //tet color
                                    .withTextSize(38f)  //text size
                                    .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                    .withPadding(15, 15, 15, 15)
                                    .build()

                            val tooltip =
                                com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                    .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                    .withToolTip(tip)
                                    .withGravity(Gravity.RIGHT)
                                    .build()
                            tooltip.show()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tooltip.remove()
                                }, 5000
                            )
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            mContext.getColor(R.color.colorGray1)
                        )
                    }

                    // The tax block shows the tax group and selector and hides the percent view. A
                    // missing group is flagged with the marker as in the other integrations.
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_tax_select).visibility =
                        View.VISIBLE
                    if (lineItem.taxGroupName.equals("") || lineItem.taxGroupName.equals("NA") || lineItem.taxGroupName == null) {
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).text = "NA"
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tax_group).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tax_group_tv).text =
                            lineItem.taxGroupName
                    }
                    // The stored tax amount is converted to Double and appended without df, so 2.5
                    // shows as "2.5" rather than "2.50". This branch never reads isTaxInclusive.
                    itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                        mContext.getString(R.string.tax_amount) + ": " + lineItem.taxAmount?.toDouble()
                    itemView.findViewById<ImageView>(R.id.im_error_tax_group).setOnClickListener {
                        val tip =
                            com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                .withText("Please select a \nvalid Tax Group")
                                .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                .withCornerRadius(10f)
                                .withTextColor(mContext.getColor(R.color.white))  //tet color
                                .withTextSize(38f)  //text size
                                .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                .withPadding(18, 18, 18, 18)
                                .build()

                        val tooltip =
                            com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tax_group))
                                .withToolTip(tip)
                                .withGravity(Gravity.RIGHT)
                                .build()
                        tooltip.show()
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                tooltip.remove()
                            }, 5000
                        )
                    }
                    // The price is also appended as a plain Double, so 12 shows as "12.0", unlike
                    // the df output "12.00" used by the other integrations.
                    lineItem.totalPrice?.let {
                        itemView.findViewById<TextView>(R.id.price_tv).text =
                            mContext.getString(R.string.price) + ": " + it.toDouble()
                    }
                }

                "ZarMoney" -> {
                    // Hides the tax group and class views. The category uses the response's name,
                    // matched by id.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                    val categoryResponse =
                        (categoriesResponseAL as List<ZarMoneyCategoriesResponse>).firstOrNull { o1 ->
                            o1.id.toString() == lineItem.freshBooksCategoryId
                        }

                    itemView.findViewById<TextView>(R.id.cat_tv).text =
                        categoryResponse?.name ?: lineItem.freshBooksCategory
                                ?: "Uncategorized"

                    if (lineItem.freshBooksCategory.equals("Uncategorized") || lineItem.freshBooksCategory.equals(
                            "UnCategorized"
                        )
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val tip =
                                com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                    .withText("Please select a \nvalid category")
                                    .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                    .withCornerRadius(10f)
                                    .withTextColor(mContext.getColor(R.color.white))  //tet color
                                    .withTextSize(38f)  //text size
                                    .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                    .withPadding(15, 15, 15, 15)
                                    .build()

                            val tooltip =
                                com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                    .withAnchor(itemView.findViewById<TextView>(R.id.cat_tv))
                                    .withToolTip(tip)
                                    .withGravity(Gravity.RIGHT)
                                    .build()
                            tooltip.show()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tooltip.remove()
                                }, 5000
                            )
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            mContext.getColor(R.color.colorGray1)
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).text =
                        mContext.getString(R.string.tax_percentage) + ": " + lineItem.freshBooksTaxPercent
                    // Tax-inclusive example: a total of 23 at 15 percent gives 23 / 1.15 = 20
                    // before tax and 3 tax, shown as "3.00". A missing percent or price shows
                    // "NA".
                    if (receipt != null && receipt.isTaxInclusive == true) {
                        val amountBeforeTax =
                            lineItem.freshBooksTaxPercent?.let { perc ->
                                lineItem.totalPrice?.toDouble()
                                    ?.div((perc.div(100f)).plus(1))
                            }
                        val taxAmount = amountBeforeTax?.let {
                            lineItem.totalPrice?.toDouble()?.minus(
                                it
                            )
                        }
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (taxAmount?.let { df.format(it) } ?: "NA")
                    } else {
                        // When the receipt is not tax inclusive and the stored taxAmount is null,
                        // this branch does not touch the tax amount text at all, so the view keeps
                        // whatever it already held.
                        lineItem.taxAmount?.let {
                            itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                                mContext.getString(R.string.tax_amount) + ": " + df.format(
                                    it.toDouble()
                                )
                        }
                    }
                    lineItem.totalPrice?.let {
                        itemView.findViewById<TextView>(R.id.price_tv).text =
                            mContext.getString(R.string.price) + ": " + df.format(it.toDouble())
                    }
                }
                "QuickBooksDesktop" -> {
                    // Hides the tax group and class views. Categories are matched by id and
                    // labelled by the response's name.
                    itemView.findViewById<TextView>(R.id.tax_group_tv).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.cls_tv).visibility = View.GONE
                    val categoryResponse =
                        (categoriesResponseAL as List<QBODesktopCategoriesResponse>).firstOrNull { o1 ->
                            o1.id.toString() == lineItem.freshBooksCategoryId
                        }

                    itemView.findViewById<TextView>(R.id.cat_tv).text =
                        categoryResponse?.name ?: lineItem.freshBooksCategory
                                ?: "Uncategorized"

                    if (lineItem.freshBooksCategory.equals("Uncategorized") || lineItem.freshBooksCategory.equals(
                            "UnCategorized"
                        )
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val tip =
                                com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                    .withText("Please select a \nvalid category")
                                    .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                    .withCornerRadius(10f)
                                    .withTextColor(mContext.getColor(R.color.white))  //tet color
                                    .withTextSize(38f)  //text size
                                    .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                    .withPadding(15, 15, 15, 15)
                                    .build()

                            val tooltip =
                                com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                    .withAnchor(itemView.findViewById<TextView>(R.id.cat_tv))
                                    .withToolTip(tip)
                                    .withGravity(Gravity.RIGHT)
                                    .build()
                            tooltip.show()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tooltip.remove()
                                }, 5000
                            )
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            mContext.getColor(R.color.colorGray1)
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).text =
                        mContext.getString(R.string.tax_percentage) + ": " + lineItem.freshBooksTaxPercent
                    // Edge case: with a percent of 0 the divisor is 1, so the amount before tax
                    // equals the total and the tax shows "0.00". A total of 30 gives 30 and 0.
                    if (receipt != null && receipt.isTaxInclusive == true) {
                        val amountBeforeTax =
                            lineItem.freshBooksTaxPercent?.let { perc ->
                                lineItem.totalPrice?.toDouble()
                                    ?.div((perc.div(100f)).plus(1))
                            }
                        val taxAmount = amountBeforeTax?.let {
                            lineItem.totalPrice?.toDouble()?.minus(
                                it
                            )
                        }
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (taxAmount?.let { df.format(it) } ?: "NA")
                    } else {
                        itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                            mContext.getString(R.string.tax_amount) + ": " + (lineItem.taxAmount?.let {
                                df.format(it.toDouble())
                            } ?: "NA")
                    }
                    lineItem.totalPrice?.let {
                        itemView.findViewById<TextView>(R.id.price_tv).text =
                            mContext.getString(R.string.price) + ": " + df.format(it.toDouble())
                    }
                }


                else -> {
                    // The default branch matches on the response's own freshBooksCategoryId field
                    // rather than an id field. It never changes the tax group, selector or class
                    // visibility, so those views keep their layout or earlier state.
                    val categoryResponse =
                        (categoriesResponseAL as List<DefaultMMCCategoryResponse>).firstOrNull { o1 ->
                            o1.freshBooksCategoryId.toString() == lineItem.freshBooksCategoryId
                        }
                    itemView.findViewById<TextView>(R.id.cat_tv).text =
                        categoryResponse?.freshBooksCategory ?: lineItem.freshBooksCategory
                                ?: "Uncategorized"
                    if (lineItem.freshBooksCategory.equals("Uncategorized") || lineItem.freshBooksCategory.equals(
                            "UnCategorized"
                        )
                    ) {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.im_error_tv).setOnClickListener {
                            val tip =
                                com.github.xizzhu.simpletooltip.ToolTip.Builder()
                                    .withText("Please select a \nvalid category")
                                    .withBackgroundColor(mContext.getColor(R.color.colorPrimary))  //this to set background color ;
                                    .withCornerRadius(10f)
                                    .withTextColor(mContext.getColor(R.color.white))  //tet color
                                    .withTextSize(38f)  //text size
                                    .withTypeface(Typeface.SANS_SERIF)  //we can set font style
                                    .withPadding(15, 15, 15, 15)
                                    .build()

                            val tooltip =
                                com.github.xizzhu.simpletooltip.ToolTipView.Builder(mContext)
                                    .withAnchor(itemView.findViewById<ImageView>(R.id.im_error_tv))
                                    .withToolTip(tip)
                                    .withGravity(Gravity.RIGHT)
                                    .build()
                            tooltip.show()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tooltip.remove()
                                }, 5000
                            )
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.im_error_tv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.cat_tv).setTextColor(
                            mContext.getColor(R.color.colorGray1)
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tax_percent_tv).text =
                        mContext.getString(R.string.tax_percentage) + ": " + lineItem.freshBooksTaxPercent
                    // String.format without a locale uses the default locale, so 4.5 shows as
                    // "4.50", or "4,50" where the comma is the decimal separator. The
                    // tax-inclusive flag is not consulted here.
                    itemView.findViewById<TextView>(R.id.tax_amount_tv).text =
                        mContext.getString(R.string.tax_amount) + ": " + String.format(
                            "%.2f",
                            lineItem.taxAmount?.toDouble()
                        )
                    lineItem.totalPrice?.let {
                        itemView.findViewById<TextView>(R.id.price_tv).text =
                            mContext.getString(R.string.price) + ": " + df.format(it.toDouble())
                    }
                }
            }



            // The quantity is set for every integration, appended as is without formatting.
            itemView.findViewById<TextView>(R.id.qty_tv).text =
                mContext.getString(R.string.qty) + ": " + lineItem.qty

            // Statuses are compared ignoring case against the listed "Pushed to ..." strings. When
            // the receipt is null, every comparison is false and the rejected test fails too, so
            // the controls are shown. A match, or a rejected receipt, hides edit, delete and the
            // separator between them.
            if (receipt?.status.equals("Pushed to freshbook", true) || receipt?.status.equals(
                    "Pushed to ZarMoney",
                    true
                ) || receipt?.status.equals("Pushed to QuickBook", true)
                || receipt?.status.equals("Pushed to QuickBooks Desktop", true)
                || receipt?.status.equals("Pushed to Xero", true) || receipt?.status.equals(
                    "Pushed to Reckon",
                    true
                   ) ||(receipt != null && receipt.isRejected == true)
            ) {
                itemView.findViewById<LinearLayout>(R.id.edit_ll).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.sep_iv).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.edit_ll).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.sep_iv).visibility = View.VISIBLE
            }

            // The status is checked again at tap time, reading the receipt's fields when the tap
            // happens, so a status changed on the same object after binding is still honored. A
            // null receipt passes the check and opens the dialog.
            itemView.findViewById<LinearLayout>(R.id.edit_ll).setOnClickListener {
                if (!receipt?.status.equals("Pushed to freshbook", true) && !receipt?.status.equals(
                        "Pushed to ZarMoney",
                        true
                    ) && !receipt?.status.equals("Pushed to QuickBook", true)
                    && !receipt?.status.equals("Pushed to QuickBooks Desktop", true)
                    && !receipt?.status.equals("Pushed to Xero", true) && !receipt?.status.equals(
                        "Pushed to Reckon",
                        true
                   ) &&
                    (receipt == null || receipt.isRejected != true)
                ) {
                    openLineItemDialog(
                        receipt,
                        receiptUrlList,
                        categoryAL,
                        categoriesResponseAL,
                        reckonTaxAL,
                        reckonTaxResponseAL,
                        mContext,
                        lineItem,
                        isExpenseOrBill,
                        lineItemAEDListener
                    )
                }
            }

            // Deletion proceeds only when none of the statuses listed in this condition match and
            // the receipt is not rejected. The comparison ignores case, as in the bind.
            itemView.findViewById<LinearLayout>(R.id.delete_ll).setOnClickListener {
                if (!receipt?.status.equals("Pushed to freshbook", true) && !receipt?.status.equals(
                        "Pushed to ZarMoney",
                        true
                    ) && !receipt?.status.equals("Pushed to QuickBook", true)
                    && !receipt?.status.equals("Pushed to QuickBooks Desktop", true)
                    && !receipt?.status.equals("Pushed to Xero", true) &&
                    (receipt == null || receipt.isRejected != true)
                ) {
                    // a receipt must keep at least one line item
                    if (receipt?.lineItems != null && receipt?.lineItems?.size!! == 1) {
                        // The count comes from receipt.lineItems, not from the adapter's list. A
                        // null receipt or null lineItems skips this guard and goes straight to the
                        // confirmation. An empty title is passed, so only the message identifies
                        // the problem.
                        DialogUtil.showOkButtonDialog(
                            mContext,
                            "",
                            mContext.getString(R.string.error_line_item_compulsory)
                        )
                    } else {
                        // Confirming hands the line item to onLineItemDelete. Removing it and
                        // refreshing the adapter are left to the listener, because the adapter
                        // never changes its own list.
                        DialogUtil.showTwoButtonDialog(
                            mContext,
                            "",
                            mContext.getString(R.string.delete_message),
                            mContext.getString(R.string.ok),
                            mContext.getString(R.string.cancel),
                            object : DialogUtil.OnAlertOptionSelection {
                                override fun onPositiveButtonSelected() {
                                    lineItemAEDListener.onLineItemDelete(lineItem)
                                }

                                // Cancelling needs no action here; the line item stays as it was.
                                override fun onNegativeButtonSelected() {
                                }
                            })
                    }

                }
            }
        }

        /**
         * Opens the add/edit dialog for an existing line item, passing it the receipt, image URLs
         * and both category lists, so the dialog can offer the same categories this row resolves
         * against.
         */
        private fun <T> openLineItemDialog(
            receipt: ReceiptModel?,
            receiptUrlList: List<GetImageUrlsByReceiptIdResponse>,
            categoryAL: ArrayList<String>?,
            categoriesResponseAL: ArrayList<T>?,
            reckonTaxAL: ArrayList<String>,
            reckonTaxResponseAL: ArrayList<ReckonTaxGroup>,
            mContext: Context,
            lineItem: LineItem,
            isExpenseOrBill: Boolean,
            lineItemAEDListener: LineItemAEDListener
        ) {
            val lineItemAddEditDialog =
                LineItemAddEditDialog(
                    receipt,
                    receiptUrlList,
                    categoryAL,
                    categoriesResponseAL,
                    mContext,
                    lineItem,
                    isExpenseOrBill,
                    object : OnOptionClickListner {
                        // Hands both the edited line item and the dialog to the listener. This
                        // callback does not dismiss the dialog itself.
                        override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                            lineItemAEDListener.onLineItemUpdate(lineItem, dialog)
                        }
                    })

            // The cast throws ClassCastException unless the context the adapter was built with is
            // an AppCompatActivity. The dialog is shown through that activity's support fragment
            // manager under the fixed tag "MMCRECEIPT".
            val fm = (mContext as AppCompatActivity).supportFragmentManager
            lineItemAddEditDialog.show(fm, "MMCRECEIPT")
        }
    }
}
