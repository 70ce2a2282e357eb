/*
 * Recomputes the tax amount field from the price field and the tax percent field whenever the
 * watched text changes. It is gated on the price being present, and a blank percent means zero
 * tax. On success, the receipt's tax-inclusive flag is copied onto the dialog's line item. The
 * result goes through the dialog's formatter into the tax amount field.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.calreria.mmcreceipt.R

/**
 * Worker class for calculating tax amount in the EdittextBox from the price and the tax percent
 */
class TaxPercentWatcher internal constructor(private val dialogview: View, private val dialog: LineItemAddEditDialog<*>) : TextWatcher {
    override fun beforeTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
        // Gates on the price field. An empty price resets the tax field to the formatted zero.
        if (!TextUtils.isEmpty(dialogview.findViewById<EditText>(R.id.line_item_price_et)
                .getEditableText().toString())
        ) {
            // A leading "." in the edited text becomes "0." in the price field, with the cursor
            // placed at the end.
            if (charSequence.toString().startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_price_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_price_et)
                        .getEditableText()
                        .length)
            }
            // Remains 0.0 when the percent is blank or either field fails to parse.
            var taxAmount = 0.0f.toDouble()
            // A blank percent skips the calculation, and zero is written below.
            if (dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).getText() != null && dialogview.findViewById<EditText>(
                    R.id.line_item_tax_percent_et
                ).getText().length != 0
            ) {
                // A null receipt counts as tax-exclusive.
                val isTaxInclusive =
                    dialog.receipt?.isTaxInclusive == true
                try {
                    if (isTaxInclusive) {
                        // Inclusive tax is price - price/(1+percent/100). For price 220 and
                        // percent 10, that is 20.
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
                        // Not reached if parsing throws, so the flag keeps its earlier value.
                        dialog.lineItem.isTaxInclusive = true
                    } else {
                        // Exclusive tax is percent% of the price. For price 30 and percent 15,
                        // that is 4.5.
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
            // Written whenever the price is non-empty, even when the percent is blank or invalid.
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(dialog.df.format(taxAmount))
        } else {
            // An empty price resets the tax field to the formatted zero.
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(dialog.df.format(0.0))
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
