package com.calreria.mmcreceipt.activities.createsales_invoice

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import java.text.DecimalFormat
import java.util.ArrayList

class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private lateinit var sub_total_et: EditText
    private lateinit var tax_amount_et: EditText
    private var isTaxInclusive: Boolean = false
    private val df = DecimalFormat()
    private lateinit var total_amount_et: EditText
    private var receiptModel: ReceiptModel? = null
    private var lineitemarryalist: ArrayList<LineItem>? = null


    // Recalculates the sub-total, tax and total fields from the line items or the receipt,
    // depending on the integration in use.
    private fun calSubTotalWithLineItemsCopy() {
        // Anything other than "Reckon" or "QuickBook", including no stored value, falls to the
        // else branch.
        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
        when (integrationWith) {
            "Reckon" -> {
                val lineItems = lineitemarryalist
                if (lineItems != null && lineItems.isNotEmpty()) {
                    var totalSubtotal = 0.0
                    var totalTaxAmount = 0.0

                    if (true == isTaxInclusive) {
                        for (item in lineItems) {

                            item.taxInclusive = true

                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() + item.taxAmount.toString().toDouble()
                            // Overwrites the item's own price with price plus tax, so 100 with tax
                            // 10 becomes 110. Later readers of the item see the inclusive amount.
                            item.totalPrice = totalTaxAmountString.toString()

                            val taxamount = item.taxAmount?.toDouble()
                            val totalPrice = item.totalPrice?.toDouble()
                            // Round-trips through df so the sum uses the displayed value. A string
                            // that does not parse back adds 0.
                            totalSubtotal += df.format(totalPrice).toDoubleOrNull() ?: 0.0
                             totalTaxAmount += df.format(taxamount).toDoubleOrNull() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            // In the tax-inclusive case the total equals the subtotal, because tax
                            // is already inside each price.
                            total_amount_et.setText(df.format(total))
                        }
                    } else {

                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent?.toDouble()
                            // Each line item must have a totalPrice here, or this throws.
                            val totalPrice = item.totalPrice!!.toDouble()

                            val taxamount = if (taxPercent != null) {
                                taxPercent * totalPrice / 100f
                            } else null

                            String.format("%.2f", taxamount).toDouble()

                            item.taxInclusive = false
                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() - item.taxAmount.toString().toDouble()
                            item.totalPrice = totalTaxAmountString.toString()

                            totalSubtotal += item.totalPrice?.toDouble() ?: 0.0
                            totalTaxAmount += item.taxAmount?.toDouble() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            // Reads the tax field as it stood before this recalculation, because
                            // the new tax total is written only after the loop.
                            total_amount_et.setText(df.format(total + tax_amount_et.text.toString().toDouble()))
                        }
                    }

                    tax_amount_et.setText(df.format(totalTaxAmount))
                    checkTaxValidation()
                } else {
                    // Handle case where lineItems list is null or empty
                    sub_total_et.setText(df.format(receiptModel?.subtotal))
                    tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                    total_amount_et.setText(df.format(receiptModel?.totalAmount))
                    checkTaxValidation()
                }

            }

            "QuickBook" -> {
                val lineItems = lineitemarryalist
                if (lineItems != null && lineItems.isNotEmpty()) {
                    var totalSubtotal = 0.0
                    var totalTaxAmount = 0.0

                    if (true == isTaxInclusive) {
                        for (item in lineItems) {
                            item.taxInclusive = true

                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() + item.taxAmount.toString().toDouble()
                            item.totalPrice = totalTaxAmountString.toString()

                            val taxamount = item.taxAmount?.toDouble()
                            val totalPrice = item.totalPrice?.toDouble()
                            totalSubtotal += df.format(totalPrice).toDoubleOrNull() ?: 0.0
                             totalTaxAmount += df.format(taxamount).toDoubleOrNull() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            total_amount_et.setText(df.format(total))
                        }
                    } else {
                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent?.toDouble()
                            val totalPrice = item.totalPrice!!.toDouble()

                            val taxamount = if (taxPercent != null) {
                                taxPercent * totalPrice / 100f
                            } else null

                            String.format("%.2f", taxamount).toDouble()

                            item.taxInclusive = false
                            var totalTaxAmountString =
                                item.totalPrice.toString().toDouble() - item.taxAmount.toString().toDouble()
                            item.totalPrice = totalTaxAmountString.toString()

                            totalSubtotal += item.totalPrice?.toDouble() ?: 0.0
                            totalTaxAmount += item.taxAmount?.toDouble() ?: 0.0

                            sub_total_et.setText(df.format(totalSubtotal))
                            val total = sub_total_et.text.toString().toDouble()

                            total_amount_et.setText(df.format(total + tax_amount_et.text.toString().toDouble()))
                        }
                    }

                    tax_amount_et.setText(df.format(totalTaxAmount))
                    checkTaxValidation()
                } else {
                    sub_total_et.setText(df.format(receiptModel?.subtotal))
                    tax_amount_et.setText(df.format(receiptModel?.taxAmount))
                    total_amount_et.setText(df.format(receiptModel?.totalAmount))
                    checkTaxValidation()
                }

            }

            else -> {
                val lineItems = lineitemarryalist
                if (lineItems != null && lineItems.isNotEmpty()) {
                    var totalSubtotal = 0.0
                    var totalTaxAmount = 0.0

                    if (true == isTaxInclusive) {
                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent
                            val subtotal = item.totalPrice?.let {
                                // Backs the tax out of a tax-inclusive price: 110 at 10 percent
                                // gives a subtotal of 100.
                                taxPercent?.let { fb -> (it.toDouble() / (1 + fb / 100)) }
                            }
                            val taxAmount = subtotal?.let {
                                item.totalPrice?.let { totalPrice ->
                                    totalPrice.toDouble() - df.format(subtotal).toDouble()
                                }
                            }

                            item.taxAmount = df.format(taxAmount).toString()

                            item.taxInclusive = true

                            totalSubtotal += df.format(subtotal).toDoubleOrNull() ?: 0.0
                            totalTaxAmount += df.format(taxAmount).toDoubleOrNull() ?: 0.0
                        }
                    } else {
                        for (item in lineItems) {
                            val taxPercent = item.freshBooksTaxPercent?.toDouble()
                            val totalPrice = item.totalPrice!!.toDouble()

                            val tax = if (taxPercent != null) {
                                // Tax-exclusive tax is the rate applied on top of the price, so
                                // 100 at 10 percent gives 10. With no rate, tax stays null.
                                taxPercent * totalPrice / 100f
                            } else null

                            item.taxAmount = tax.toString()

                            item.taxInclusive = false

                            totalSubtotal += item.totalPrice?.toDouble() ?: 0.0
                            totalTaxAmount += item.taxAmount?.toDouble() ?: 0.0
                        }
                    }

                    sub_total_et.setText(df.format(totalSubtotal))
                    tax_amount_et.setText(df.format(totalTaxAmount))
                    // Adds tax to the subtotal as displayed, after df rounding, so the total
                    // matches the two shown fields.
                    val total = sub_total_et.text.toString().toDouble()
                    total_amount_et.setText(df.format(total + tax_amount_et.text.toString().toDouble()))
                    checkTaxValidation()
                } else {
                    // With no line items and an empty subtotal, focus moves to the subtotal field
                    // for entry instead of validating.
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
