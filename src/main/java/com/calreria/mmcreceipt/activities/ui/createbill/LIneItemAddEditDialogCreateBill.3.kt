package com.calreria.mmcreceipt.activities.ui.createbill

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

/**
 * Each element of categoriesResponseAL is cast to the response type of the integration stored
 * under "prefKeyIntegrationWith", so T must match that integration. A mismatch throws
 * ClassCastException inside the try blocks, where it is printed and the line item's category id
 * and name stay unchanged.
 */
class LIneItemAddEditDialogCreateBill<T>(
    private val receipt: ReceiptModel?,
    private val categoriesResponseAL: ArrayList<T>?,
    private val lineItem: LineItem,
    private val optionClickListner: OnOptionClickListner2
) : DialogFragment() {

    /**
     * Index into categoriesResponseAL. A negative value means no category is chosen and blocks
     * saving.
     */
    private var selectedCatPosition = 0
    /**
     * Index into whichever tax group list the integration uses, QBO or Reckon.
     */
    private var selectedCatPositiontaxgroup = 0

    /**
     * Index into allClassResponseAL. It is read only for QuickBook outside the US region, and a
     * null list skips the class fields.
     */
    private var selectedCatPositionclass = 0
    /**
     * Must be set before a save succeeds, because every success branch except Reckon in the
     * non-FreshBooks path formats through it. Reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var df : DecimalFormat

    private var allClassResponseAL: ArrayList<AllClass>? = null

    /**
     * These lists live in the companion object, so every instance of this dialog shares them and
     * they keep their contents after a dialog closes. The selected positions below index into
     * whatever was loaded last.
     */
    companion object {
        private var xeroOptionResponseAL: ArrayList<Option> = ArrayList()
        private var xeroOptionResponseAL1: ArrayList<Option> = ArrayList()
        private var reckonClassificationResponseAL: ArrayList<ReckonClassificationResponse> =
            java.util.ArrayList()
    }

    /**
     * Zero is treated as no tracking option; only positive positions are copied on save.
     */
    private var selectedtrackingoption1 = 0
    /**
     * Same zero-means-none rule, applied to the Reckon classification.
     */
    private var selectedClassificationPosition = 0
    private var selectedtrackingoption2 = 0


    // Validates the line item form, fills the line item for the current integration and hands it to the listener
    fun onSaveClick(dialogView: View, qboTaxResponseAL: Ref.ObjectRef<ArrayList<QBOTaxGroup>?>, reckonTaxResponseAL: Ref.ObjectRef<ArrayList<ReckonTaxGroup>?>, view: View?) {
        // item name
        if (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            ) == "FreshBooks"
        ) {
            // Checks run in the order name, category, quantity, tax percent, price, and stop at
            // the first failure, which gets focus and an error. lineItem is changed only after all
            // of them pass. Only this FreshBooks path requires a tax percent.
            if (TextUtils.isEmpty(
                    dialogView.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                )
            ) {
                dialogView.findViewById<EditText>(R.id.line_item_et).requestFocus()
                dialogView.findViewById<EditText>(R.id.line_item_et).isCursorVisible = true
                dialogView.findViewById<EditText>(R.id.line_item_et).error =
                    getString(R.string.error_name)
                //item category
            } else if (selectedCatPosition < 0) {
                // A null or non-empty list means the user has not picked a category, reported as a
                // toast. A non-null empty list means no categories are available, reported as a
                // dialog instead.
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
                lineItem.itemName =
                    dialogView.findViewById<EditText>(R.id.line_item_et).text.toString().trim()
                when (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                )) {

                    "FreshBooks" -> {
                        try {
                            // With a null or empty category list the existing id is kept, so an
                            // item can be saved without loaded categories. Otherwise
                            // selectedCatPosition is at least zero, because validation rejected
                            // negatives.
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as FreshBooksCategoriesResponse.Category).categoryid.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as FreshBooksCategoriesResponse.Category).category.toString()
                            // The tax percent parse sits inside the try. If it fails, the category
                            // fields set just above stay, and freshBooksTaxPercent keeps its old
                            // value.
                            lineItem.freshBooksTaxPercent =
                                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                    .trim().toFloat()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                        // Price is parsed outside the try, so text that is not a number throws out
                        // of onSaveClick after the category fields were already written.
                        val priceTextfreshBooks =
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .trim().toDouble()

                        // Tax amount is copied as trimmed text and is neither required nor parsed
                        // here.
                        lineItem.taxAmount =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).text.toString()
                                .trim()
                        // totalPrice keeps the df-formatted text, and sumOfTotalPrice re-parses
                        // that same text. Both therefore hold the price rounded to df's pattern
                        // rather than the raw input.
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
                        // A null tax group list leaves name, id and rate null through the safe
                        // calls. A position outside a non-null list throws, and these lookups are
                        // outside the try.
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
                        // This try also wraps the tax group lookup and the price parse. Any
                        // failure skips the rest, so taxAmount, totalPrice and sumOfTotalPrice
                        // keep their previous values, while qty and receiptId are still set below.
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
                        // The field was checked to be non-empty, but non-numeric text still throws
                        // here, outside the try.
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
                // Quantity is stored as the trimmed text already checked to be a positive number.
                lineItem.qty = dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                // Stays null when the dialog was opened without a receipt.
                lineItem.receiptId = receipt?.id
                // Must run while the dialog exists. A null dialog skips the listener, and the
                // trailing !! then throws NullPointerException.
                dialog?.let { optionClickListner.onAddEditUpdateClick(lineItem, it) }!!
            }
        } else {
            // Same checks as the FreshBooks path, except that tax percent is not required here.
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
            else if (selectedCatPosition < 0) {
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
                        lineItem.taxGroupId = qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.id
                        // Xero takes its tax group from the QBO tax group list, at the same
                        // position.
                        lineItem.freshBooksTaxPercent =
                            qboTaxResponseAL.element?.get(selectedCatPositiontaxgroup)?.rate?.toFloat()

                        // tracking category 1
                        val trackingCategory1 = lineItem.trackingCategory
                            ?: TrackingCategory()

                        if (xeroOptionResponseAL != null) {
                            // Position zero counts as no selection, so option 1 on an existing
                            // tracking category is left as it was. A positive position beyond the
                            // list size throws IndexOutOfBoundsException.
                            if (selectedtrackingoption1 > 0) {
                                val selectedOptionList =
                                    xeroOptionResponseAL.get(selectedtrackingoption1)
                                trackingCategory1.optionId1 =
                                    selectedOptionList.trackingOptionID.toString()
                                trackingCategory1.optionName1 =
                                    selectedOptionList.name.toString()
                                trackingCategory1.trackingCategoryName1 =
                                    selectedOptionList.trackingCategoryName.toString()
                                trackingCategory1.trackingCategoryId1 =
                                    selectedOptionList.trackingCategoryID.toString()
                            }
                        }
                        // tracking category 2
                        if (xeroOptionResponseAL1 != null) {
                            // Same rule as option 1: only a positive position overwrites the
                            // second option's four fields.
                            if (selectedtrackingoption2 > 0) {
                                val selectedOptionList =
                                    xeroOptionResponseAL1[selectedtrackingoption2]
                                trackingCategory1.optionId2 =
                                    selectedOptionList.trackingOptionID.toString()
                                trackingCategory1.optionName2 =
                                    selectedOptionList.name.toString()
                                trackingCategory1.trackingCategoryName2 =
                                    selectedOptionList.trackingCategoryName.toString()
                                trackingCategory1.trackingCategoryId2 =
                                    selectedOptionList.trackingCategoryID.toString()
                            }
                        }

                        // Assigned even when neither option was picked, so a line item that had no
                        // tracking category ends up with an empty TrackingCategory rather than
                        // null.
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
                        try {
                            lineItem.freshBooksCategoryId =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategoryId else (categoriesResponseAL!![selectedCatPosition] as QBODesktopCategoriesResponse).id.toString()

                            lineItem.freshBooksCategory =
                                if (categoriesResponseAL == null || categoriesResponseAL!!.isEmpty()) lineItem.freshBooksCategory else (categoriesResponseAL!![selectedCatPosition] as QBODesktopCategoriesResponse).name.toString()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                        // This parse is outside the try. A tax percent that is not a number throws
                        // out of the method, and so does an empty field, because this path does
                        // not check it beforehand.
                        lineItem.freshBooksTaxPercent =
                            dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                                .trim().toFloat()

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
                                // Runs only when the tax group list is non-empty. Besides name, id
                                // and rate, this branch also fills taxCodeId and taxrate from the
                                // same group.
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
                                // With no classes loaded, class and classId keep their previous
                                // values.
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
                            // Inside the try here, so an unparsable tax percent leaves the old
                            // value and saving continues.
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
                        // Unlike the Reckon branch in the FreshBooks path, this lookup is outside
                        // any try. A null list leaves the three fields null, and an out-of-range
                        // position throws.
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
                        // A classification id saved in preferences takes precedence over the
                        // spinner choice. A missing value and the literal text "null" both count
                        // as absent and fall back to the spinner.
                        if (trackingCategory1 == null || trackingCategory1 == "null") {
                            val trackingCategory = lineItem.trackingCategory ?: TrackingCategory()
                            val trackingCategory2 = trackingCategory.apply {
                                // Position zero counts as no selection, so slot 1 keeps whatever
                                // classification the line item already had.
                                if (reckonClassificationResponseAL != null && selectedClassificationPosition > 0) {
                                    trackingCategoryName1 =
                                        reckonClassificationResponseAL[selectedClassificationPosition].name.toString()
                                    trackingCategoryId1 =
                                        reckonClassificationResponseAL[selectedClassificationPosition].classificationId.toString()
                                }
                            }
                            lineItem.trackingCategory = trackingCategory2
                        } else {
                            // Writes the preference name and id into slot 1 of the existing or new
                            // tracking category and leaves slot 2 untouched.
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
                        // Reckon rounds to four places with ProjectUtils instead of df. totalPrice
                        // is that double's toString, so its text follows Kotlin Double formatting
                        // rather than df's pattern.
                        lineItem.totalPrice =
                            ProjectUtils.roundWithPrecision(priceTextReckon, 4).toString()
                        lineItem.sumOfTotalPrice =
                            ProjectUtils.roundWithPrecision(priceTextReckon, 4)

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
                        // Outside the try, so an empty or non-numeric tax percent throws here;
                        // this path does not check the field first.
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
                lineItem.qty =
                    dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString().trim()
                lineItem.receiptId = receipt?.id
                // Same as the FreshBooks path: a null dialog makes the trailing !! throw.
                dialog?.let { optionClickListner.onAddEditUpdateClick(lineItem, it) }!!
            }
        }
    }
}
