/*
 * Keeps the line item dialog's tax amount field in step with its price field, using the tax-group
 * rate from shared preferences and the receipt's tax-inclusive flag. Each change copies the
 * formatted price into fragment.lineItem.totalPrice. It then derives the tax as either the part
 * already inside the price or a share added on top, and writes it rounded to two decimals. An
 * empty price field writes zero.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

import java.util.Locale

internal class LineItemPriceReceiptTaxWatcher(
    private val dialogView: View,
    private val fragment: LIneItemAddEditDialogCreateinvoice<*>
) :
    TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {

        if (!TextUtils.isEmpty(dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString())) {
            // A leading dot turns the whole price field into "0." and moves the cursor to its end.
            if (s.toString().startsWith(".")) {
                dialogView.findViewById<EditText>(R.id.line_item_price_et).setText("0.")
                dialogView.findViewById<EditText>(R.id.line_item_price_et).setSelection(dialogView.findViewById<EditText>(R.id.line_item_price_et).text.length)
            }
            val context = fragment.requireContext()
            val taxRate = AppSharedPref.getStringPreferences(
                context,
                "prefKeytaxGrouprate"
            )
            try {

                val amount: Double =
                    java.lang.Double.parseDouble(dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString().trim())
                // If the price does not parse, totalPrice keeps its old value and the tax steps
                // still run.
                fragment.lineItem.totalPrice = fragment.df.format(amount)
            } catch (e: java.lang.Exception) {

            }

            var taxAmount = 0.0
            // A missing or empty rate leaves the tax at 0.0.
            if (taxRate != null && taxRate!="") {

                // A null receipt or null flag takes the exclusive branch, since only true matches
                // the comparison below.
                val isTaxInclusive: Boolean? = fragment.receipt?.isTaxInclusive
                try {
                    // Inclusive example: price 110 at rate 10 gives 110 - 110 / 1.1 = 10. Any
                    // parse failure is caught, and the tax stays 0.0.
                    if (true == isTaxInclusive) {
                        // Tax portion already contained in the entered price
                        val aboveTax: Double =
                            java.lang.Double.parseDouble(dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()) - (java.lang.Double.parseDouble(
                                dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()
                            ) / (1 + taxRate!!.toDouble() / 100.toFloat()))
                        taxAmount = aboveTax
                        fragment.lineItem.isTaxInclusive = true

                    } else {
                        // Exclusive example: price 100 at rate 10 gives 100 * 10 / 100 = 10.
                        taxAmount = (java.lang.Double.parseDouble(
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()
                        ) * taxRate!!.toDouble() / 100.toFloat())
                        fragment.lineItem.isTaxInclusive = false
                    }
                } catch (e: Exception) {

                }
            }

            val twoDecimalTax  = String.format(Locale.US, "%.2f", taxAmount)
            val taxTwoDecimal = twoDecimalTax.toDouble()

            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(
                taxTwoDecimal.toString()
            )
        } else {
            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(fragment.df.format(0.0))
        }
    }

    override fun afterTextChanged(s: Editable?) {}

}
