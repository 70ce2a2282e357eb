package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.AllClass
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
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
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.SearchableSpinner
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref

// Dialog fragment for adding or editing a receipt line item.
class LineItemAddEditDialog<T>(
    private val receipt: ReceiptModel?,
    private val categoriesResponseAL: ArrayList<T>?,
    private val lineItem: LineItem,
    private val isExpenseOrBill: Boolean,
    private val optionClickListner: OnOptionClickListner,
) : DialogFragment() {

    /**
     * Every position starts at 0, so until a selection changes it the save path uses the first
     * entry of each list. Only a negative selectedCatPosition counts as "no category" in the
     * checks below.
     */
    private var selectedCatPosition: Int = 0
    private var selectedCatPositiontaxgroup: Int = 0
    private var selectedtrackingoption1: Int = 0
    private var selectedClassificationPosition: Int = 0
    private var selectedtrackingoption2: Int = 0
    /**
     * Like the other positions, this indexes straight into allClassResponseAL when the class is
     * saved.
     */
    private var selectedCatPositionclass: Int = 0

    companion object {
        /**
         * These lists live in the companion object, so every dialog instance shares them and they
         * outlive any one dialog. The Xero and Reckon save steps index into whatever they hold
         * when Save is pressed. All three start as empty lists, not null.
         */
        private var xeroOptionResponseAL: ArrayList<Option>? = ArrayList()
        private var xeroOptionResponseAL1: ArrayList<Option>? = ArrayList()
        private var reckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = ArrayList()

        // Validates the form fields and copies the values into the line item for the
        // configured accounting integration.
        private fun saveLineItem(
                lineItemAddEditDialog: LineItemAddEditDialog<*>,
                v: View,
                qboTaxResponseAL: Ref.ObjectRef<ArrayList<QBOTaxGroup>?>,
                reckonTaxresponseAL: Ref.ObjectRef<ArrayList<ReckonTaxGroup>?>,
                allClassResponseAL: Ref.ObjectRef<ArrayList<AllClass>?>,
        ) {
            // Only FreshBooks requires the tax percent field. Every other integration runs the
            // shorter check chain further down, which skips it. Both chains stop at the first
            // failing field, so one error shows per attempt and the line item is not touched until
            // all checks pass.
            if (AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyIntegrationWith") == "FreshBooks") {
                if (TextUtils.isEmpty(v.findViewById<EditText>(R.id.line_item_et).text.toString().trim())) {
                    v.findViewById<EditText>(R.id.line_item_et).requestFocus()
                    v.findViewById<EditText>(R.id.line_item_et).isCursorVisible = true
                    v.findViewById<EditText>(R.id.line_item_et).error = lineItemAddEditDialog.getString(R.string.error_name)
                } else if (lineItemAddEditDialog.selectedCatPosition < 0) {
                    // A non-null but empty category list gets a blocking dialog with the
                    // FreshBooks message. A null list, or one with entries and no choice, gets the
                    // short category toast.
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
                    // Focus moves to the category spinner after either message.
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
                    // The item name is written only after every check has passed, so a failed
                    // attempt leaves the line item unchanged.
                    lineItemAddEditDialog.lineItem.itemName = v.findViewById<EditText>(R.id.line_item_et).text.toString().trim()

                    when (AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyIntegrationWith")) {
                        "Reckon" -> {
                            // With a null or empty category list, the line item keeps the id and
                            // name it already had. Otherwise the entry at selectedCatPosition is
                            // cast to this integration's response type, so the list's element type
                            // must match prefKeyIntegrationWith.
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

                            // The tax lists arrive as ObjectRef holders and are read through
                            // element at save time. A null Reckon tax list sets name, id and rate
                            // all to null. A non-null list must contain
                            // selectedCatPositiontaxgroup, because ?.get guards only the list
                            // reference.
                            lineItemAddEditDialog.lineItem.taxGroupName =
                                reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.name
                            lineItemAddEditDialog.lineItem.taxGroupId =
                                reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxRate?.toFloat()

                            // Price was checked only for emptiness, so it must also parse as a
                            // number here.
                            val price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            // The tax amount is stored as trimmed text without parsing, and no
                            // check above requires it.
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            // totalPrice keeps the df text and sumOfTotalPrice is that same text
                            // parsed back, so both hold one rounded value: 12.3456 gives "12.346"
                            // and 12.346.
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                        "QuickBook" -> {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBOCategoriesResponse).id.toString())
                            }

                            // QuickBook stores fullyQualifiedName as the category text, where the
                            // other integrations use a name field.
                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as QBOCategoriesResponse).fullyQualifiedName.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategory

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
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId =
                                    ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as FreshBooksCategoriesResponse.Category).categoryid.toString())
                            }

                            lineItemAddEditDialog.lineItem.freshBooksCategory =
                                if ((lineItemAddEditDialog.categoriesResponseAL == null) || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                    lineItemAddEditDialog.lineItem.freshBooksCategory
                                } else ((lineItemAddEditDialog.categoriesResponseAL!![lineItemAddEditDialog.selectedCatPosition] as FreshBooksCategoriesResponse.Category).category.toString())
                                    ?: lineItemAddEditDialog.lineItem.freshBooksCategoryId

                            // The FreshBooks check chain guarantees this field is not empty, but
                            // it must still parse as a float.
                            lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                v.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString().trim()
                                    .toFloat()

                            var price =
                                v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                    .toDouble()
                            lineItemAddEditDialog.lineItem.taxAmount =
                                v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                            lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                            lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()
                        }
                        "ZarMoney" -> {
                            if (lineItemAddEditDialog.categoriesResponseAL == null || lineItemAddEditDialog.categoriesResponseAL!!.isEmpty()) {
                                lineItemAddEditDialog.lineItem.freshBooksCategoryId = lineItemAddEditDialog.lineItem.freshBooksCategoryId
                            } else {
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
                            // Any integration not named above, including no stored value, expects
                            // DefaultMMCCategoryResponse entries in the category list.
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
                    // Quantity is saved as the trimmed text that passed the checks, after every
                    // integration arm. receiptId is null when the dialog has no receipt.
                    lineItemAddEditDialog.lineItem.qty =
                        v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                    lineItemAddEditDialog.lineItem.receiptId = lineItemAddEditDialog.receipt?.id
                    // lineItem is the instance passed to the constructor, and it has been changed
                    // in place by now. The !! turns a null dialog, or a null result from the
                    // callback, into a NullPointerException instead of silently skipping the save.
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

                // The split matches the FreshBooks chain, so the FreshBooks-named message appears
                // here for every integration whose category list came back empty.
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

                lineItemAddEditDialog.lineItem.itemName = v.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                when (AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyIntegrationWith")) {
                    "Reckon" -> {
                        try {
                            // On this path the category mapping sits in try/catch. A list element
                            // of the wrong type or an out-of-range position is only printed, the
                            // line item keeps its earlier category, and the save continues.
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


                        lineItemAddEditDialog.lineItem.taxGroupName =
                            reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.name
                        lineItemAddEditDialog.lineItem.taxGroupId =
                            reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            reckonTaxresponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxRate?.toFloat()
                        // A classification stored in prefKeyClassificationId takes precedence over
                        // the spinner. The check rejects both a missing value and the literal text
                        // "null".
                        val classnameValue =
                            AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyClassificationId")
                        val classnameName =
                            AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyClassificationName")

                        if ((classnameValue != null) && (classnameValue != "null")) {
                            var trackingCategory = lineItemAddEditDialog.lineItem.trackingCategory ?: TrackingCategory()
                            trackingCategory.trackingCategoryName1 = classnameName
                            trackingCategory.trackingCategoryId1 = classnameValue
                            lineItemAddEditDialog.lineItem.trackingCategory = trackingCategory
                        } else {
                            var trackingCategory = lineItemAddEditDialog.lineItem.trackingCategory ?: TrackingCategory()
                            // Position 0 counts as no choice, so only positions above 0 are
                            // copied. With no choice, an existing trackingCategory stays as it was
                            // and no new one is attached. On a null field, ?.name.toString() gives
                            // the text "null".
                            if (reckonClassificationResponseAL != null && lineItemAddEditDialog.selectedClassificationPosition > 0) {
                                trackingCategory.trackingCategoryName1 = reckonClassificationResponseAL?.get(lineItemAddEditDialog.selectedClassificationPosition)?.name.toString()
                                trackingCategory.trackingCategoryId1 = reckonClassificationResponseAL?.get(lineItemAddEditDialog.selectedClassificationPosition)?.classificationId.toString()
                                lineItemAddEditDialog.lineItem.trackingCategory = trackingCategory
                            }

                        }


                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        // On this path Reckon stores the price through
                        // ProjectUtils.roundWithPrecision with 4 instead of through df. totalPrice
                        // is the text form of the same value put into sumOfTotalPrice.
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

                        // Tax handling depends on quickBooksOnlineRegion. "US" reads tax from
                        // preferences, and only for items that are not expense or bill. "GB" takes
                        // the tax group from the list, and adds the class only for expense or
                        // bill. Any other region takes both the tax group and the class.
                        val region = AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "quickBooksOnlineRegion")
                        if (region == "US") {

                            // A US expense or bill line item gets no tax field set here and keeps
                            // the values it had.
                            if (!lineItemAddEditDialog.isExpenseOrBill) {

                                val tax_value = AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyTaxRateUs")
                                // The stored rate is skipped when it is missing or is the literal
                                // text "null". Any other value must parse as a float.
                                if (tax_value != null && tax_value != "null") {
                                    lineItemAddEditDialog.lineItem.freshBooksTaxPercent = tax_value.toFloat()
                                }


                                lineItemAddEditDialog.lineItem.taxGroupName = AppSharedPref.getStringPreferences(lineItemAddEditDialog.requireContext(), "prefKeyTaxGroupName")
                            }
                        } else if (region == "GB") {


                            if (lineItemAddEditDialog.isExpenseOrBill) {
                                if (!qboTaxResponseAL.element.isNullOrEmpty()) {
                                    lineItemAddEditDialog.lineItem.taxGroupName =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].name
                                    lineItemAddEditDialog.lineItem.taxGroupId =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].id
                                    lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                                        qboTaxResponseAL.element!![lineItemAddEditDialog.selectedCatPositiontaxgroup].rate?.toFloat()

                                }
                                // taxCodeId and taxrate are set outside the emptiness guard above.
                                // A null list clears both to null, while a non-null list must
                                // contain selectedCatPositiontaxgroup.
                                lineItemAddEditDialog.lineItem.taxCodeId =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.taxCodeId
                                lineItemAddEditDialog.lineItem.taxrate =
                                    qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate


                                // The class is copied only for a GB expense or bill, and only when
                                // the class list has entries. selectedCatPositionclass must lie
                                // within that list.
                                if (!allClassResponseAL.element.isNullOrEmpty()) {
                                    lineItemAddEditDialog.lineItem.setClass(
                                        allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName
                                    )
                                    lineItemAddEditDialog.lineItem.classId =
                                        allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].id
                                }
                            } else {

                                // A GB item that is not an expense or bill gets a tax group but no
                                // class.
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



                            // Outside GB, the class is copied only when the chosen entry has a
                            // non-empty fullyQualifiedName. Otherwise class and classId keep their
                            // earlier values.
                            if (!allClassResponseAL.element.isNullOrEmpty() && allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName != null && allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName != "") {
                                lineItemAddEditDialog.lineItem.setClass(
                                    allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].fullyQualifiedName
                                )
                                lineItemAddEditDialog.lineItem.classId =
                                    allClassResponseAL.element!![lineItemAddEditDialog.selectedCatPositionclass].id
                            }


                        }
                        var price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
                        lineItemAddEditDialog.lineItem.totalPrice = lineItemAddEditDialog.df.format(price)
                        lineItemAddEditDialog.lineItem.sumOfTotalPrice = lineItemAddEditDialog.df.format(price).toDouble()


                    }
                    "Xero" -> {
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

                        // On this path Xero reads tax groups from qboTaxResponseAL, the same list
                        // the QuickBook arm uses. A null list gives the same null results.
                        lineItemAddEditDialog.lineItem.taxGroupName =
                            qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.name
                        lineItemAddEditDialog.lineItem.taxGroupId =
                            qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.id
                        lineItemAddEditDialog.lineItem.freshBooksTaxPercent =
                            qboTaxResponseAL.element?.get(lineItemAddEditDialog.selectedCatPositiontaxgroup)?.rate?.toFloat()

                        // The existing tracking category is reused, so an unchosen slot keeps its
                        // old option. The two slots are filled separately from their own lists,
                        // each only for positions above 0.
                        var trackingCategory = lineItemAddEditDialog.lineItem.trackingCategory ?: TrackingCategory()
                        if (xeroOptionResponseAL != null && lineItemAddEditDialog.selectedtrackingoption1 > 0) {
                            trackingCategory.optionId1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.trackingOptionID.toString()
                            trackingCategory.optionName1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.name.toString()
                            trackingCategory.trackingCategoryName1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.trackingCategoryName.toString()
                            trackingCategory.trackingCategoryId1 = xeroOptionResponseAL?.get(lineItemAddEditDialog.selectedtrackingoption1)?.trackingCategoryID.toString()

                        }
                        if (xeroOptionResponseAL1 != null && lineItemAddEditDialog.selectedtrackingoption2 > 0) {
                            trackingCategory.optionId2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.trackingOptionID.toString()
                            trackingCategory.optionName2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.name.toString()
                            trackingCategory.trackingCategoryName2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.trackingCategoryName.toString()
                            trackingCategory.trackingCategoryId2 = xeroOptionResponseAL1?.get(lineItemAddEditDialog.selectedtrackingoption2)?.trackingCategoryID.toString()

                        }

                        // This is assigned even when neither slot was chosen, so a line item that
                        // had no tracking category ends up with an empty TrackingCategory.
                        lineItemAddEditDialog.lineItem.trackingCategory = trackingCategory
                        val price =
                            v.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim()
                                .toDouble()
                        lineItemAddEditDialog.lineItem.taxAmount =
                            v.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString().trim()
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

                        // This path never checks the tax percent field, so it must already hold a
                        // number or toFloat() throws. The ZarMoney, QuickBooksDesktop and default
                        // arms below read it the same way.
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
                lineItemAddEditDialog.lineItem.qty =
                    v.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                lineItemAddEditDialog.lineItem.receiptId = lineItemAddEditDialog.receipt?.id
                lineItemAddEditDialog.dialog?.let {
                    lineItemAddEditDialog.optionClickListner.onAddEditUpdateClick(
                        lineItemAddEditDialog.lineItem,
                        it
                    )
                }!!
            }

        }
    }

    internal val df = DecimalFormat()

}
