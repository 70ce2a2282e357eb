/*
 * Derives the tax amount from the tax percent field and the price field, taking the tax-inclusive
 * flag from shared preferences and recording it on fragment.lineItem. The rate comes from what the
 * user typed, not from a stored preference. The result is always written through fragment.df, so
 * its display format follows that formatter.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * Recomputes the tax amount when the tax percent field changes. If that field is empty, the tax
 * amount becomes zero.
 */
internal class LineItemTaxPercentInputWatcher(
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

        if (!TextUtils.isEmpty(dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString())) {
            if (s.toString().startsWith(".")) {
                // A leading dot is replaced by "0." in the tax percent field, and the cursor moves
                // to the end.
                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).setText("0.")
                dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).setSelection(dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.length)
            }
            // This stays 0.0 when the price field is empty or a value fails to parse, so the field
            // then shows zero.
            var amount = 0.0
            if (!dialogView.findViewById<EditText>(R.id.line_item_price_et).text.isNullOrEmpty()) {

                val context = fragment.requireContext()
                val isTaxInclusive = AppSharedPref.getBooleanPreferences(
                    context,
                    "isTaxInclusive"
                )
                try {

                    // Only a stored true takes this branch. For example, price 105 at 5 percent
                    // gives 105 - 105 / 1.05 = 5.
                    if (true == isTaxInclusive) {
                        // Tax portion already contained in the entered price
                        val aboveTax: Double =
                            java.lang.Double.parseDouble(dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()) - (java.lang.Double.parseDouble(
                                dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()
                            ) / (1 + dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).getText().toString().toDouble() / 100.toFloat()))
                        amount = aboveTax
                        fragment.lineItem.isTaxInclusive=true
                    } else {

                        // Percent times price over 100: 5 percent of 100 gives 5.
                        amount = java.lang.Double.parseDouble(dialogView.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()) * java.lang.Double.parseDouble(
                                dialogView.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            ) / 100
                        fragment.lineItem.isTaxInclusive=false
                    }
                } catch (e: Exception) {

                }
            }
            // This write is outside the try, so a failed parse still overwrites the field with the
            // formatted 0.0.
            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(fragment.df.format(amount))
        } else dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(fragment.df.format(0.0))
    }

    override fun afterTextChanged(s: Editable?) {}

}
