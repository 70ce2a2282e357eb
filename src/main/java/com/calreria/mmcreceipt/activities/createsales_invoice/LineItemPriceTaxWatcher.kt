/*
 * Updates the tax amount field from the price field whenever the price text changes, using the
 * tax-group rate and the tax-inclusive flag from shared preferences. It copies the formatted price
 * into fragment.lineItem.totalPrice. It then computes the tax inside or on top of the price and
 * writes it after ProjectUtils.roundWithPrecision with precision 4. The tax field is written
 * inside the try, so a failed calculation leaves the field's previous text in place. An empty
 * price field writes zero.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils

internal class LineItemPriceTaxWatcher(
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
            // A price typed with a leading dot is rewritten as "0.", and the cursor is placed
            // after it.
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
                // A price that fails to parse leaves totalPrice unchanged.
                fragment.lineItem.totalPrice = fragment.df.format(amount)
            } catch (e: java.lang.Exception) {

            }

            if (taxRate != null) {
                var isTaxInclusive: Boolean? = null

                isTaxInclusive = AppSharedPref.getBooleanPreferences(
                    context,
                    "isTaxInclusive"
                )

                try {
                    // A stored true selects the inclusive formula. For example, price 115 at rate
                    // 15 gives 115 - 115 / 1.15 = 15.
                    if (true == isTaxInclusive) {
                        // Tax portion already contained in the entered price
                        val aboveTax: Double =
                            java.lang.Double.parseDouble(dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()) - (java.lang.Double.parseDouble(
                                dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()
                            ) / (1 + taxRate.toDouble() / 100.toFloat()))

                        fragment.lineItem.isTaxInclusive = true
                        dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(
                            ProjectUtils.roundWithPrecision(aboveTax, 4)
                                .toString()
                        )

                    } else {
                        // Exclusive example: price 80 at rate 25 gives 80 * 25 / 100 = 20.
                        val taxAmount = (java.lang.Double.parseDouble(
                            dialogView.findViewById<EditText>(R.id.line_item_price_et).getText().toString()
                        ) * taxRate.toDouble() / 100.toFloat())
                        fragment.lineItem.isTaxInclusive = false
                        dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(
                            ProjectUtils.roundWithPrecision(taxAmount, 4)
                                .toString()
                        )
                    }
                } catch (e: Exception) {

                }
            }
        } else {
            dialogView.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(fragment.df.format(0.0))
        }
    }

    override fun afterTextChanged(s: Editable?) {}

}
