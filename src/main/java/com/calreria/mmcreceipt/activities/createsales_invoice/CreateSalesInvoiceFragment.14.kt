package com.calreria.mmcreceipt.activities.createsales_invoice

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.text.DecimalFormat

class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private val df: DecimalFormat = DecimalFormat()
    private var isTaxInclusive: Boolean = false
    private var lineitemarryalist: ArrayList<LineItem>? = null
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private lateinit var total_amount_et: EditText

    // Works out the subtotal, tax and total fields from the line items for the selected integration
    @SuppressLint("SetTextI18n")
    private fun calSubTotalWithLineItems() {
        // The match is exact, so any other value, including none, takes the last branch.
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
        if (integrationWith == "Reckon") {
            // A null or empty list leaves all three fields untouched.
            if (lineitemarryalist.isNullOrEmpty().not()) {
                var total = 0.0
                var taxAmount = 0.0
                if (isTaxInclusive) {
                    for (item in lineitemarryalist!!) {
                        // The item is flagged so its stored tax matches the mode used to work it
                        // out.
                        item.taxInclusive = true
                        item.taxAmount?.toDouble()
                        item.totalPrice?.toDouble()

                        // Line total with the included tax taken out
                        val subTotal = item.freshBooksTaxPercent?.let {
                            val itemTaxPercent = 1 + it.div(100.0F)
                            item.totalPrice?.toDouble()?.div(itemTaxPercent)
                        }
                        val taxInclusiveLineItemsTaxSum = item.freshBooksTaxPercent?.div(100.0F)?.let {
                            subTotal?.times(it)
                        }

                        // Each item must carry a tax percent here, because a null percent leaves
                        // the tax null and ends in a NullPointerException.
                        item.taxAmount = ProjectUtils.roundWithPrecision(taxInclusiveLineItemsTaxSum!!, 4).toString()
                        total += subTotal ?: 0.0
                        taxAmount += taxInclusiveLineItemsTaxSum
                        // The fields are rewritten on every pass, so the values from the last item
                        // are the ones left on screen.
                        sub_total_et.setText(ProjectUtils.roundWithPrecision(total, 4).toString())
                        // The grand total is read back from the subtotal field, so it adds the tax
                        // to the subtotal after rounding to four places, not to the raw sum.
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += ProjectUtils.roundWithPrecision(taxAmount, 4)
                        total_amount_et.setText(ProjectUtils.roundWithPrecision(grandTotal, 4).toString())
                    }
                    tax_amount_et.setText(ProjectUtils.roundWithPrecision(taxAmount, 4).toString())
                    checkTaxValidation()
                } else {

                    for (item in lineitemarryalist!!) {
                        val itemTaxPercent = item.freshBooksTaxPercent?.toDouble()
                        // totalPrice must be set on every item in this mode; a null one throws
                        // here.
                        val itemTotal = item.totalPrice!!.toDouble()
                        val itemTax = itemTaxPercent?.times(itemTotal)?.div(100.0F)
                        // The line tax is cut to four decimals by formatting it and parsing it
                        // back before it is stored.
                        item.taxAmount = String.format("%.4f", itemTax).toDouble().toString()
                        item.taxInclusive = false
                        total += item.totalPrice?.toDouble() ?: 0.0
                        taxAmount += item.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(ProjectUtils.roundWithPrecision(total, 4).toString())
                        tax_amount_et.setText(ProjectUtils.roundWithPrecision(taxAmount, 4).toString())
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(ProjectUtils.roundWithPrecision(grandTotal, 4).toString())

                    }
                    tax_amount_et.setText(ProjectUtils.roundWithPrecision(taxAmount, 4).toString())
                    checkTaxValidation()
                }
            }
        } else if (integrationWith == "QuickBook") {
            if (lineitemarryalist.isNullOrEmpty().not()) {
                var total = 0.0
                var taxAmount = 0.0
                if (isTaxInclusive) {
                    for (item in lineitemarryalist!!) {
                        item.taxInclusive = true
                        item.taxAmount?.toDouble()
                        item.totalPrice?.toDouble()
                        val subTotal = item.freshBooksTaxPercent?.let {
                            val itemTaxPercent = 1 + it.div(100.0F)
                            item.totalPrice?.toDouble()?.div(itemTaxPercent)
                        }
                        val taxInclusiveLineItemsTaxSum = item.freshBooksTaxPercent?.div(100.0F)?.let {
                            subTotal?.times(it)
                        }
                        item.taxAmount = taxInclusiveLineItemsTaxSum.toString()
                        val newTotal = df.format(subTotal).toDoubleOrNull() ?: 0.0
                        total += newTotal
                        val newtaxAmount = df.format(taxInclusiveLineItemsTaxSum).toDoubleOrNull() ?: 0.0
                        taxAmount += newtaxAmount
                        sub_total_et.setText(df.format(total))
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += taxAmount
                        total_amount_et.setText(df.format(grandTotal))

                    }
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                } else {
                    for (item in lineitemarryalist!!) {
                        val itemTaxPercent = item.freshBooksTaxPercent?.toDouble()
                        val itemTotal = item.totalPrice!!.toDouble()
                        val itemTax = itemTaxPercent?.times(itemTotal)?.div(100.0F)
                        // QuickBook rounds each line's tax to two places before summing. The tax
                        // total is therefore the sum of the rounded line taxes, e.g. 10% of 0.55
                        // is stored as 0.06 or 0.05, never 0.055.
                        item.taxAmount = ProjectUtils.roundWithPrecision(itemTax!!, 2).toString()
                        item.taxInclusive = false
                        total += item.totalPrice?.toDouble() ?: 0.0
                        taxAmount += item.taxAmount?.toDouble() ?: 0.0
                        sub_total_et.setText(df.format(total))
                        tax_amount_et.setText(df.format(taxAmount))
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += tax_amount_et.text.toString().toDouble()
                        total_amount_et.setText(df.format(grandTotal))

                    }
                    tax_amount_et.setText(df.format(taxAmount))
                    checkTaxValidation()
                }
            }
        } else {
            if (lineitemarryalist.isNullOrEmpty().not()) {
                var total = 0.0
                var taxAmount = 0.0
                if (isTaxInclusive) {
                    for (item in lineitemarryalist!!) {
                        item.taxInclusive = true
                        item.taxAmount?.toDouble()
                        item.totalPrice?.toDouble()
                        val subTotal = item.freshBooksTaxPercent?.let {
                            val itemTaxPercent = 1 + it.div(100.0F)
                            item.totalPrice?.toDouble()?.div(itemTaxPercent)
                        }
                        val taxInclusiveLineItemsTaxSum = item.freshBooksTaxPercent?.div(100.0F)?.let {
                            subTotal?.times(it)
                        }
                        item.taxAmount = taxInclusiveLineItemsTaxSum.toString()
                        val newTotal = df.format(subTotal).toDoubleOrNull() ?: 0.0
                        total += newTotal
                        val newtaxAmount = df.format(taxInclusiveLineItemsTaxSum).toDoubleOrNull() ?: 0.0
                        taxAmount += newtaxAmount
                        sub_total_et.setText(df.format(total))
                        var grandTotal = sub_total_et.text.toString().toDouble()
                        grandTotal += taxAmount
                        total_amount_et.setText(df.format(grandTotal))

                    }
                    // The total is rebuilt from the text the fields show, so the grand total
                    // always equals the displayed subtotal plus the displayed tax.
                    sub_total_et.setText(df.format(total))
                    tax_amount_et.setText(df.format(taxAmount))
                    total = sub_total_et.text.toString().toDouble()
                    total += tax_amount_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(total))
                    checkTaxValidation()
                } else {
                    for (item in lineitemarryalist!!) {
                        val itemTaxPercent = item.freshBooksTaxPercent?.toDouble()
                        val itemTotal = item.totalPrice!!.toDouble()
                        val itemTax = itemTaxPercent?.times(itemTotal)?.div(100.0F)
                        // Here the line tax is kept unrounded, and rounding happens only when df
                        // formats the totals.
                        item.taxAmount = itemTax.toString()
                        item.taxInclusive = false
                        total += item.totalPrice?.toDouble() ?: 0.0
                        taxAmount += item.taxAmount?.toDouble() ?: 0.0
                    }
                    sub_total_et.setText(df.format(total))
                    tax_amount_et.setText(df.format(taxAmount))
                    total = sub_total_et.text.toString().toDouble()
                    total += tax_amount_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(total))
                    checkTaxValidation()
                }
            } else {
                // With no line items the subtotal is typed by hand. An empty field gets focus, and
                // a filled one goes straight to tax validation. Only this branch handles the empty
                // case; the Reckon and QuickBook branches leave the fields as they are.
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
