/*
 * Recomputes the tax amount field from the price field whenever the watched text changes, always
 * using the group tax rate preference, whatever the region. The price is stored on the dialog's
 * line item through the dialog's formatter. The tax-inclusive flag is copied from the receipt only
 * when a rate is present. The tax is passed through ProjectUtils.roundWithPrecision with precision
 * 2 before it is displayed.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils

/**
 * Worker class for calculating and displaying tax amount in the EdittextBox using ROUND.
 */
class PriceTaxAmountRoundWatcher internal constructor(private val dialogview: View, private val dialog: LineItemAddEditDialog<*>) : TextWatcher {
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
        // The price field drives this watcher. An empty price resets the tax amount field to the
        // formatted zero.
        if (!TextUtils.isEmpty(dialogview.findViewById<EditText>(R.id.line_item_price_et)
                .getEditableText().toString())
        ) {
            // A leading "." in the edited text becomes "0." in the price field, with the cursor
            // placed at its end.
            if (charSequence.toString().startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_price_et)
                    .setSelection(
                        dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText().length
                    )
            }
            // Always the group rate key here, with no region or expense-or-bill branching.
            var taxGroupRate: String?
            taxGroupRate = AppSharedPref.getStringPreferences(dialog.requireContext(), "prefKeytaxGrouprate")
            // This parse sits outside any try block.
            var priceAmount =
                dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText()
                    .toString()
                    .trim().toDouble()
            dialog.lineItem.totalPrice = dialog.df.format(priceAmount)
            var taxAmountCal = (0.0)
            if (taxGroupRate != null && taxGroupRate != "") {
                val isTaxInclusive = dialog.receipt?.isTaxInclusive == true
                try {
                    if (isTaxInclusive) {
                        // Inclusive tax is price - price/(1+rate/100). For price 105 and rate 5,
                        // that is 105 - 100 = 5.
                        taxAmountCal = dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText()
                            .toString().toDouble() - dialogview.findViewById<EditText>(R.id.line_item_price_et)
                            .getEditableText().toString()
                            .toDouble() / (taxGroupRate.toDouble() / 100 + 1)
                        dialog.lineItem.isTaxInclusive = true
                    } else {
                        // Exclusive tax is rate% of the price. For price 40 and rate 25, that is
                        // 10.0.
                        taxAmountCal = taxGroupRate.toDouble() * dialogview.findViewById<EditText>(R.id.line_item_price_et)
                            .getEditableText().toString().toDouble() / 100
                        dialog.lineItem.isTaxInclusive = false
                    }
                } catch (me: Exception) {
                }

            }
            // Runs even when no rate is stored, so the field then shows the rounded 0.0. In that
            // case the line item's inclusive flag is left unchanged.
            val salesTaxAmountString: String = ProjectUtils.roundWithPrecision(taxAmountCal, 2).toString()
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(salesTaxAmountString)
        } else {
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(dialog.df.format(0.0))
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
