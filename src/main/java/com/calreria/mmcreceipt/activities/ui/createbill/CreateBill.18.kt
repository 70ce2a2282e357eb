package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.utility.AppSharedPref
import java.text.DecimalFormat

class CreateBill : Fragment(), View.OnClickListener {
    private val df: DecimalFormat = DecimalFormat()
    private lateinit var sub_total_et : EditText
    private lateinit var total_amount_et : EditText
    private lateinit var tax_amount_et : EditText
    private var lineitemarryalist: ArrayList<LineItem>? = null
    private var isTaxInclusive: Boolean = false

    // Recalculates the sub total, tax and total amounts from the line items for each integration mode.
    private fun calSubTotalWithLineItems1() {
        var subTotalAmount: Double
        var taxAmount: Double
        var taxAmt: Double? = null
        // Any value other than "Reckon" or "QuickBook", including a missing preference, takes the
        // last branch.
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
        when {
            integrationWith == "Reckon" -> {
                // With no line items, the amount fields are left as they are.
                if (lineitemarryalist.isNullOrEmpty().not()) {
                    // Sums restart at zero on every call so that recalculating never accumulates.
                    taxAmount = 0.0
                    subTotalAmount = 0.0
                    // In tax-inclusive mode the item tax amounts are summed as stored, not
                    // recomputed, and the total equals the sub total.
                    if (isTaxInclusive) {
                        for (lineItem in lineitemarryalist!!) {
                            lineItem.isTaxInclusive = true
                            val taxAmt = lineItem.taxAmount?.toDouble()
                            val totalAmt = lineItem.totalPrice?.toDouble()
                            // Each value is rounded through df before summing. A result that
                            // doesn't parse counts as zero.
                            subTotalAmount += df.format(totalAmt).toDoubleOrNull() ?: 0.0
                            taxAmount += df.format(taxAmt).toDoubleOrNull() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            // The total is read back from the field text, so it carries the
                            // field's rounding.
                            var totalAmount = sub_total_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    } else {
                        for (lineItem in lineitemarryalist!!) {
                            val taxPercent = lineItem.freshBooksTaxPercent?.toDouble()
                            // Exclusive mode requires every line item to have a totalPrice, or
                            // this throws.
                            val totalPrice = lineItem.totalPrice!!.toDouble()
                            // Exclusive tax is percent × price / 100. For example, 10% of 50 gives
                            // 5.
                            taxAmt = taxPercent?.times(totalPrice)?.div(100)
                            // The item's tax is rounded to two decimals before it is stored and
                            // summed, so the summed tax matches the per-item values.
                            val taxAmountValue = String.format("%.2f", taxAmt).toDouble().toString()
                            lineItem.taxAmount = taxAmountValue
                            lineItem.isTaxInclusive = false
                            subTotalAmount += lineItem.totalPrice?.toDouble() ?: 0.0
                            taxAmount += lineItem.taxAmount?.toDouble() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            tax_amount_et.setText(df.format(taxAmount))
                            var totalAmount =
                                sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    }
                    // In tax-inclusive mode the tax field is written only here, after the loop.
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                }
            }
            integrationWith == "QuickBook" -> {
                if (lineitemarryalist.isNullOrEmpty().not()) {
                    taxAmount = 0.0
                    subTotalAmount = 0.0
                    if (isTaxInclusive) {
                        for (lineItem in lineitemarryalist!!) {
                            lineItem.isTaxInclusive = true
                            val taxAmt = lineItem.taxAmount?.toDouble()
                            val totalAmt = lineItem.totalPrice?.toDouble()
                            subTotalAmount += df.format(totalAmt).toDoubleOrNull() ?: 0.0
                            taxAmount += df.format(taxAmt).toDoubleOrNull() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            var totalAmount = sub_total_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    } else {
                        for (lineItem in lineitemarryalist!!) {
                            val taxPercent = lineItem.freshBooksTaxPercent?.toDouble()
                            val totalPrice = lineItem.totalPrice!!.toDouble()
                            taxAmt = taxPercent?.times(totalPrice)?.div(100)
                            val taxAmountValue = String.format("%.2f", taxAmt).toDouble().toString()
                            lineItem.taxAmount = taxAmountValue
                            lineItem.isTaxInclusive = false
                            subTotalAmount += lineItem.totalPrice?.toDouble() ?: 0.0
                            taxAmount += lineItem.taxAmount?.toDouble() ?: 0.0
                            sub_total_et.setText(df.format(subTotalAmount))
                            tax_amount_et.setText(df.format(taxAmount))
                            var totalAmount =
                                sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()
                            total_amount_et.setText(df.format(totalAmount))
                        }
                    }
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                }
            }
            else -> {
                var taxPercent: Double? = null
                var totalAmount: Double
                if (lineitemarryalist.isNullOrEmpty().not()) {
                    taxAmount = 0.0
                    subTotalAmount = 0.0
                    if (isTaxInclusive) {
                        for (lineItem in lineitemarryalist!!) {
                            // Gross prices include tax, so this is the divisor 1 + percent/100.
                            // For example, 10% gives 1.1, and a price of 110 splits into 100 net
                            // and 10 tax.
                            val taxPercent =
                                lineItem.freshBooksTaxPercent?.toFloat()?.div(100)?.plus(1)
                            // Despite its name, taxAmt holds the net price here, and that net
                            // price is what gets added to the sub total below.
                            taxAmt = taxPercent?.let { lineItem.totalPrice?.toDouble()?.div(it) }
                            val percentOfTheTotalAmt = taxAmt?.let {
                                // Tax is the gross price minus the rounded net price, so net plus
                                // tax adds back up to the gross price.
                                lineItem.totalPrice?.toDouble()?.minus(df.format(it).toDouble())
                            }
                            lineItem.taxAmount =
                                df.format(percentOfTheTotalAmt).toString()
                            lineItem.isTaxInclusive = true
                            subTotalAmount += df.format(taxAmt).toDoubleOrNull() ?: 0.0
                            taxAmount += df.format(percentOfTheTotalAmt).toDoubleOrNull() ?: 0.0
                        }
                    } else {
                        for (lineItem in lineitemarryalist!!) {
                            taxPercent = lineItem.freshBooksTaxPercent?.toDouble()
                            val totalPrice = lineItem.totalPrice!!.toDouble()
                            taxAmt = taxPercent?.times(totalPrice)?.div(100)
                            // Unlike the other branches, this stores the unrounded tax.
                            lineItem.taxAmount = taxAmt.toString()
                            lineItem.isTaxInclusive = false
                            subTotalAmount += lineItem.totalPrice?.toDouble() ?: 0.0
                            taxAmount += lineItem.taxAmount?.toDouble() ?: 0.0
                        }
                    }
                    sub_total_et.setText(df.format(subTotalAmount))
                    tax_amount_et.setText(df.format(taxAmount))
                    // The total is sub total plus tax as shown in the fields, not the unrounded
                    // sums.
                    totalAmount =
                        sub_total_et.text.toString().toDouble() + tax_amount_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(totalAmount))
                    checkTaxValidation()
                } else {
                    // With no line items and a blank sub total, focus moves to the sub total field
                    // for manual entry instead of validating.
                    if (TextUtils.isEmpty(sub_total_et.text.toString().trim())) {
                        sub_total_et.requestFocus()
                        sub_total_et.isCursorVisible = true
                    } else {
                        checkTaxValidation()
                    }
                }
            }
        }

    }
}
