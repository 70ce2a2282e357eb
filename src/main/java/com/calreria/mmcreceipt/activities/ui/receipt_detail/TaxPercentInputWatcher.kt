/*
 * Recomputes the tax amount from the tax percent field and the price field whenever the watched
 * text changes, using the percent the user typed rather than a stored rate. Each call first forces
 * both fields to accept signed decimal numbers. The tax-inclusive flag is copied from the receipt
 * onto the line item when the calculation succeeds. The result, or zero, is written to the tax
 * amount field through the dialog's formatter.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.calreria.mmcreceipt.R

/**
 * Worker class for tax percent input in the EdittextBox
 */
class TaxPercentInputWatcher internal constructor(private val dialogview: View, private val dialog: LineItemAddEditDialog<*>) : TextWatcher {
    override fun beforeTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }

    /**
     * Recomputes the tax amount from the price and the tax percent field. An empty percent means
     * no tax, so the tax amount becomes zero.
     */
    override fun onTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
        // Re-applied on every change. The flags allow digits, a minus sign and a decimal point.
        dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // The price field gets the same signed-decimal input type.
        dialogview.findViewById<EditText>(R.id.line_item_price_et).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // This watcher gates on the percent field, not on the price.
        if (!TextUtils.isEmpty(dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
                .getEditableText().toString())
        ) {
            // A leading "." in the edited text becomes "0." in the percent field, with the cursor
            // moved to its end.
            if (charSequence.toString().startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
                    .setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
                        .getEditableText()
                        .length)
            }
            // Stays 0.0, and is written as the formatted zero, when the price is empty or either
            // field fails to parse.
            var taxAmount = 0.0f.toDouble()
            // When the price is blank, the tax is not calculated but is still written as zero.
            if (dialogview.findViewById<EditText>(R.id.line_item_price_et).getText() != null && dialogview.findViewById<EditText>(
                    R.id.line_item_price_et
                ).getText().length != 0
            ) {
                // A null receipt counts as tax-exclusive.
                val isTaxInclusive =
                    dialog.receipt?.isTaxInclusive == true
                try {
                    if (isTaxInclusive) {
                        // Inclusive tax is price - price/(1+percent/100). For price 120 and
                        // percent 20, that is 20.
                        taxAmount =
                            dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText()
                                .toString()
                                .toDouble() - dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                .getEditableText()
                                .toString()
                                .toDouble() / (dialogview.findViewById<EditText>(
                                R.id.line_item_tax_percent_et
                            ).getEditableText()
                                .toString()
                                .toDouble() / 100 + 1)
                        // Set only after the division succeeds. A parse failure leaves the flag
                        // unchanged.
                        dialog.lineItem.isTaxInclusive = true
                    } else {
                        // Exclusive tax is percent% of the price. For price 50 and percent 8, that
                        // is 4.0.
                        taxAmount = dialogview.findViewById<EditText>(
                            R.id.line_item_tax_percent_et
                        ).getEditableText()
                            .toString()
                            .toDouble() * dialogview.findViewById<EditText>(R.id.line_item_price_et)
                            .getEditableText()
                            .toString()
                            .toDouble() / 100
                        dialog.lineItem.isTaxInclusive = false
                    }
                } catch (me: Exception) {
                }
            }
            // Written for every non-empty percent, including the case where the price is blank.
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(dialog.df.format(taxAmount))
        } else dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(dialog.df.format(0.0))
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
