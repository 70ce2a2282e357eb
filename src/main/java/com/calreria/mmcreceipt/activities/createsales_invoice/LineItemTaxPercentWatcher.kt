/*
 * Recomputes the tax amount from the price and tax percent fields when the watched text changes.
 * The tax-inclusive flag is read from shared preferences and stored on fragment.lineItem. The
 * price field gates the work: if it is empty, the tax amount is set to zero, and if the tax
 * percent field is empty, the computed amount stays 0.0. The result is written through
 * fragment.df.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

internal class LineItemTaxPercentWatcher(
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
            // When the changed text starts with a dot, it is the price field that gets rewritten
            // to "0.", with the cursor at the end.
            if (s.toString().startsWith(".")) {
                dialogView.findViewById<EditText>(R.id.line_item_price_et).setText("0.")
                dialogView.findViewById<EditText>(R.id.line_item_price_et).setSelection(dialogView.findViewById<EditText>(R.id.line_item_price_et).text.length)
            }
            var taxAmount = 0.0
            if (!dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.isNullOrEmpty()) {

                val context = fragment.requireContext()
                val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                    context,
                    "isTaxInclusive"
                )
                try {
                    // Inclusive example: price 120 at 20 percent gives 120 - 120 / 1.2 = 20. A
                    // parse failure is caught and leaves taxAmount at 0.0.
                    if (true == isTaxInclusive) {
                        // Tax portion already contained in the entered price
                        val aboveTax: Double =
                            java.lang.Double.parseDouble(dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()) - (java.lang.Double.parseDouble(
                                dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()
                            ) / (1 + dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).getText().toString().toDouble() / 100.toFloat()))
                        taxAmount = aboveTax
                        fragment.lineItem.isTaxInclusive = true
                    } else {

                        // Exclusive example: 20 percent of 50 gives 20 * 50 / 100 = 10.
                        taxAmount = java.lang.Double.parseDouble(dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()) * java.lang.Double.parseDouble(
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                        ) / 100
                        fragment.lineItem.isTaxInclusive = false
                    }
                } catch (e: Exception) {

                }

            }
            // The write is outside the try, so the field is always refreshed in this branch, with
            // zero after any failure.
            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(fragment.df.format(taxAmount))
        } else {
            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(fragment.df.format(0.0))
        }
    }

    override fun afterTextChanged(s: Editable?) {}

}
