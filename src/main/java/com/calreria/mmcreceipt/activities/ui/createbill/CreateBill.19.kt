package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat

/**
 * This fragment builds a bill from line items and keeps the subtotal, tax and total fields in step
 * with them.
 */
class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var total_amount_et: EditText
    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()

    private var isTaxInclusive = false
    private val df = DecimalFormat()

    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText

    /**
     *  This method is used to calculate the sub_total amount of the Line Items. If any
     *  line item is generated that was shown in the sub total amount.
     */
    private fun calSubTotalWithLineItems() {
        // The saved integration decides the rounding. QuickBook and Xero use df and two-decimal
        // line tax, Reckon uses roundWithPrecision with 4, and any other value, including none
        // saved, uses df with unrounded line tax.
        when (AppSharedPref.getStringPreferences(
            requireContext(), "prefKeyIntegrationWith"
        )) {
            "QuickBook", "Xero" -> {
                var totalVal: Double = 0.toDouble()
                var tax_amount: Double = 0.toDouble()
                if (!lineitemarryalist.isNullOrEmpty()) {
                    if (isTaxInclusive) {
                        for (lineItem: LineItem in lineitemarryalist) {
                            // Every line takes the fragment-wide isTaxInclusive setting and loses
                            // whatever flag it carried before.
                            lineItem.taxInclusive = true
                            val freshBooksTaxAmount: Double?
                            if (lineItem.taxAmount != null) {
                                freshBooksTaxAmount = lineItem.taxAmount?.toDouble()
                            } else {
                                freshBooksTaxAmount = 0.0
                            }
                            val totalPriceAmount: Double?
                            if (lineItem.totalPrice != null) {
                                totalPriceAmount = lineItem.totalPrice?.toDouble()
                            } else {
                                totalPriceAmount = 0.0
                            }

                            // The entered price already contains the tax, so take it back out
                            var exclusiveTotal: Double? = null
                            if (lineItem.freshBooksTaxPercent != null) {
                                // This backs the tax out of a tax-inclusive price. A price of 110
                                // at 10% gives 110 / 1.10 = 100 before tax.
                                exclusiveTotal = lineItem.totalPrice?.toDouble()
                                    ?.div((1 + lineItem.freshBooksTaxPercent!!.div(100f)))
                            }
                            var taxAmount: Double? = null
                            val freshBooksTaxPercent = lineItem.freshBooksTaxPercent?.div(100f)
                            if (freshBooksTaxPercent != null && exclusiveTotal != null) {
                                // Tax is the backed-out amount times the rate, so 100 * 0.10 = 10
                                // and the 110 line splits into 100 plus 10.
                                taxAmount = exclusiveTotal.times(freshBooksTaxPercent)
                            }
                            lineItem.taxAmount = taxAmount.toString()


                            // Each amount is formatted with df and parsed back, so the running
                            // sums add each line's displayed rounding rather than its raw value.
                            totalVal =
                                totalVal + (df.format(exclusiveTotal).toDoubleOrNull() ?: 0.0)
                            tax_amount =
                                tax_amount + (df.format(taxAmount).toDoubleOrNull() ?: 0.0)
                            sub_total_et.setText(
                                df.format(totalVal)
                            )
                            // The total is rebuilt from the subtotal text written just above, so
                            // it must follow that setText and picks up the formatted subtotal.
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount
                            total_amount_et.setText(
                                df.format(totalAmount)
                            )
                        }
                    } else {
                        for (lineItem: LineItem in lineitemarryalist) {

                            val freshBooksTaxAmount: Double?
                            if (lineItem.freshBooksTaxPercent != null) {
                                freshBooksTaxAmount =
                                    lineItem.freshBooksTaxPercent?.toDouble()
                            } else {
                                freshBooksTaxAmount = null
                            }
                            // Tax here is percent times price over 100, so 15% of 200 is 15 * 200
                            // / 100 = 30. The price is forced non-null only when a percent is set,
                            // because a null percent short-circuits before the price is read.
                            var taxAmount: Double? = freshBooksTaxAmount?.times(
                                lineItem.totalPrice?.toDouble()!!
                            )?.div(100f)
                            // The line tax is stored at two decimals, and the running tax total
                            // adds these stored values rather than the raw products.
                            lineItem.taxAmount = String.format("%.2f", taxAmount).toDouble().toString()
                            lineItem.taxInclusive = false
                            totalVal =
                                totalVal + (lineItem.totalPrice?.toDouble() ?: 0.toDouble())
                            tax_amount =
                                tax_amount + (lineItem.taxAmount?.toDouble() ?: 0.toDouble())
                            sub_total_et.setText(
                                df.format(
                                    totalVal
                                )
                            )
                            tax_amount_et.setText(
                                df.format(
                                    tax_amount
                                )
                            )
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(
                                df.format(
                                    totalAmount
                                )
                            )
                        }
                    }
                    // The tax-inclusive loop never writes the tax field, so it is filled here once
                    // the loop ends.
                    tax_amount_et.setText(
                        df.format(
                            tax_amount
                        )
                    )
                    // This is reached only with at least one line item. With an empty list, this
                    // integration leaves every field untouched and skips validation.
                    checkTaxValidation()
                }
            }
            "Reckon" -> {
                var totalVal: Double = 0.toDouble()
                var tax_amount: Double = 0.toDouble()
                if (!lineitemarryalist.isNullOrEmpty()) {
                    if (isTaxInclusive) {
                        for (lineItem: LineItem in lineitemarryalist) {
                            lineItem.taxInclusive = true
                            val freshBooksTaxAmount: Double?
                            if (lineItem.taxAmount != null) {
                                freshBooksTaxAmount = lineItem.taxAmount?.toDouble()
                            } else {
                                freshBooksTaxAmount = 0.0
                            }
                            val totalPriceAmount: Double?
                            if (lineItem.totalPrice != null) {
                                totalPriceAmount = lineItem.totalPrice?.toDouble()
                            } else {
                                totalPriceAmount = 0.0
                            }

                            // The entered price already contains the tax, so take it back out
                            var exclusiveTotal: Double? = null
                            if (lineItem.freshBooksTaxPercent != null) {
                                exclusiveTotal = lineItem.totalPrice?.toDouble()
                                    ?.div((1 + lineItem.freshBooksTaxPercent!!.div(100f)))
                            }
                            var taxAmount: Double? = null
                            val freshBooksTaxPercent = lineItem.freshBooksTaxPercent?.div(100f)
                            if (freshBooksTaxPercent != null && exclusiveTotal != null) {
                                taxAmount = exclusiveTotal.times(freshBooksTaxPercent)
                            }
                            // In tax-inclusive mode Reckon needs a tax percent on every line.
                            // Without one, taxAmount stays null and the forced unwrap throws.
                            lineItem.taxAmount = ProjectUtils.roundWithPrecision(
                                taxAmount!!, 4
                            ).toString()



                            // Reckon sums the unrounded amounts and rounds only what it displays,
                            // unlike the df branches, which sum formatted values.
                            totalVal = totalVal + (exclusiveTotal ?: 0.0)
                            tax_amount = tax_amount + taxAmount

                            sub_total_et.setText(
                                ProjectUtils.roundWithPrecision(totalVal, 4).toString()
                            )
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + ProjectUtils.roundWithPrecision(tax_amount, 4)
                            total_amount_et.setText(
                                ProjectUtils.roundWithPrecision(totalAmount, 4).toString()
                            )
                        }
                    } else {
                        for (lineItem: LineItem in lineitemarryalist) {

                            val freshBooksTaxAmount: Double?
                            if (lineItem.freshBooksTaxPercent != null) {
                                freshBooksTaxAmount =
                                    lineItem.freshBooksTaxPercent?.toDouble()
                            } else {
                                freshBooksTaxAmount = null
                            }
                            var taxAmount: Double? = freshBooksTaxAmount?.times(
                                lineItem.totalPrice?.toDouble()!!
                            )?.div(100f)
                            // Reckon keeps four decimals on each line's tax, so 10% of 1.23456
                            // gives 0.123456, which is stored as 0.1235.
                            lineItem.taxAmount = String.format("%.4f", taxAmount).toDouble().toString()
                            lineItem.taxInclusive = false
                            totalVal =
                                totalVal + (lineItem.totalPrice?.toDouble() ?: 0.toDouble())
                            tax_amount =
                                tax_amount + (lineItem.taxAmount?.toDouble() ?: 0.toDouble())
                            sub_total_et.setText(
                                ProjectUtils.roundWithPrecision(totalVal, 4).toString()
                            )
                            tax_amount_et.setText(
                                ProjectUtils.roundWithPrecision(tax_amount, 4).toString()
                            )
                            // Both fields are read back after being written, so the total always
                            // equals the displayed subtotal plus the displayed tax.
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(
                                ProjectUtils.roundWithPrecision(totalAmount, 4).toString()
                            )
                        }
                    }
                    tax_amount_et.setText(
                        ProjectUtils.roundWithPrecision(tax_amount, 4).toString()
                    )
                    checkTaxValidation()
                }
            }
            else -> {
                var totalVal: Double = 0.toDouble()
                var tax_amount: Double = 0.toDouble()
                if (!lineitemarryalist.isNullOrEmpty()) {
                    if (isTaxInclusive) {
                        for (lineItem: LineItem in lineitemarryalist) {
                            lineItem.taxInclusive = true
                            val freshBooksTaxAmount: Double?
                            if (lineItem.taxAmount != null) {
                                freshBooksTaxAmount = lineItem.taxAmount?.toDouble()
                            } else {
                                freshBooksTaxAmount = 0.0
                            }
                            val totalPriceAmount: Double?
                            if (lineItem.totalPrice != null) {
                                totalPriceAmount = lineItem.totalPrice?.toDouble()
                            } else {
                                totalPriceAmount = 0.0
                            }

                            // The entered price already contains the tax, so take it back out
                            var exclusiveTotal: Double? = null
                            if (lineItem.freshBooksTaxPercent != null) {
                                exclusiveTotal = lineItem.totalPrice?.toDouble()
                                    ?.div((1 + lineItem.freshBooksTaxPercent!!.div(100f)))
                            }
                            var taxAmount: Double? = null
                            val freshBooksTaxPercent = lineItem.freshBooksTaxPercent?.div(100f)
                            if (freshBooksTaxPercent != null && exclusiveTotal != null) {
                                taxAmount = exclusiveTotal.times(freshBooksTaxPercent)
                            }
                            // In this branch the line tax is kept unrounded, and only the field
                            // values are formatted.
                            lineItem.taxAmount = taxAmount.toString()


                            totalVal =
                                totalVal + (df.format(exclusiveTotal).toDoubleOrNull() ?: 0.0)
                            tax_amount =
                                tax_amount + (df.format(taxAmount).toDoubleOrNull() ?: 0.0)
                            sub_total_et.setText(
                                df.format(totalVal)
                            )
                            val totalAmount = sub_total_et.text.toString()
                                .toDouble() + tax_amount
                            total_amount_et.setText(
                                df.format(totalAmount)
                            )
                        }
                    } else {
                        for (lineItem: LineItem in lineitemarryalist) {

                            val freshBooksTaxAmount: Double?
                            if (lineItem.freshBooksTaxPercent != null) {
                                freshBooksTaxAmount =
                                    lineItem.freshBooksTaxPercent?.toDouble()
                            } else {
                                freshBooksTaxAmount = null
                            }
                            var taxAmount: Double? = freshBooksTaxAmount?.times(
                                lineItem.totalPrice?.toDouble()!!
                            )?.div(100f)

                            // The line tax is stored unrounded here, and the sum below parses it
                            // back from this string.
                            lineItem.taxAmount = taxAmount.toString()
                            lineItem.taxInclusive = false
                            totalVal =
                                totalVal + (lineItem.totalPrice?.toDouble() ?: 0.toDouble())
                            tax_amount =
                                tax_amount + (lineItem.taxAmount?.toDouble() ?: 0.toDouble())
                        }
                    }
                    // This branch writes the fields once after the loop, so subtotal, tax and
                    // total all come from the final sums.
                    sub_total_et.setText(
                        df.format(totalVal)
                    )
                    tax_amount_et.setText(
                        df.format(tax_amount)
                    )
                    val totalAmount =
                        sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString()
                            .toDouble()
                    total_amount_et.setText(
                        df.format(totalAmount)
                    )
                    checkTaxValidation()
                } else if (TextUtils.isEmpty(sub_total_et.text.toString().trim())) {

                    // With no line items the subtotal is entered by hand. An empty field gets
                    // focus and a visible cursor so it can be typed into.
                    sub_total_et.requestFocus()
                    sub_total_et.isCursorVisible = true
                } else {

                    // A subtotal typed by hand with no line items is validated as it stands.
                    checkTaxValidation()
                }
            }
        }
    }
}
