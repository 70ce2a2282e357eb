/*
 * Recomputes the tax amount field from the price field and the group tax rate preference each time
 * the watched text changes. The price is parsed and stored on the line item as its plain Double
 * text rather than through the dialog's formatter. Inclusive tax is shown with precision 4 and
 * exclusive tax with precision 2. The tax field is written only when a rate exists and the
 * calculation succeeds; otherwise it keeps whatever it showed before.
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
 * Worker class for calculating and displaying tax amount in the EdittextBox
 */
class PriceTaxAmountWatcher internal constructor(private val dialogview: View, private val dialog: LineItemAddEditDialog<*>) : TextWatcher {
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
        // An empty price field skips the calculation and writes the formatted zero instead.
        if (!TextUtils.isEmpty(dialogview.findViewById<EditText>(R.id.line_item_price_et)
                .getEditableText().toString())
        ) {
            // A leading "." in the edited text becomes "0." in the price field, with the cursor
            // moved to the end.
            if (charSequence.toString().startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_price_et)
                    .setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_price_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_price_et)
                        .getEditableText()
                        .length)
            }

            ///get Tax Rate
            var taxGroupRate: String? = null
            // Read from the group rate key for every receipt.
            taxGroupRate = AppSharedPref.getStringPreferences(dialog.requireContext(), "prefKeytaxGrouprate")

            // Remains 0.0 when no rate is stored or when parsing fails.
            var taxAmountCal = 0.0
            try {
                // On success, totalPrice becomes Double.toString of the price, so "12.50" is
                // stored as "12.5".
                var finalPrice =
                    dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText()
                        .toString()
                        .trim().toDouble()
                dialog.lineItem.totalPrice = finalPrice.toString()
            } catch (e: Exception) {
                e.stackTrace
            }

            // With no rate, neither the tax field nor the line item's inclusive flag is touched.
            if (taxGroupRate != null && taxGroupRate != "") {
                // A null receipt takes the exclusive branch.
                if (dialog.receipt?.isTaxInclusive == true) {
                    try {
                        // Inclusive tax is price - price/(1+rate/100). For price 118 and rate 18,
                        // that is 18.
                        taxAmountCal =
                            dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText()
                                .toString().toDouble() - dialogview.findViewById<EditText>(R.id.line_item_price_et)
                                .getEditableText().toString()
                                .toDouble() / (taxGroupRate.toDouble() / 100 + 1)
                        // The flag is set before the field is written. If the field write throws,
                        // the flag has already changed.
                        dialog.lineItem.isTaxInclusive = true
                        // The inclusive result is shown with precision 4, unlike the exclusive
                        // branch.
                        dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                            .setText(ProjectUtils.roundWithPrecision(taxAmountCal, 4).toString())
                    } catch (me: Exception) {
                    }
                } else {
                    // A non-numeric rate or price lands in the catch, leaving the tax field
                    // unchanged.
                    try{
                        // Exclusive tax is rate% of the price. For price 80 and rate 5, that is
                        // 4.0.
                        taxAmountCal = taxGroupRate.toDouble() * dialogview.findViewById<EditText>(R.id.line_item_price_et)
                            .getEditableText().toString().toDouble() / 100
                        dialog.lineItem.isTaxInclusive = false
                        // Shown with precision 2.
                        dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                            .setText(ProjectUtils.roundWithPrecision(taxAmountCal, 2).toString())

                    }catch (mymessage: Exception){
                        // Failures are only printed to standard output.
                        println("Formatexception" + mymessage.message)
                        println("taxAmountCal" + Math.abs(taxAmountCal))

                    }

                }
            }
            // Printed on every non-empty price, whichever branch ran.
            println("taxAmountCal$taxAmountCal")
        } else {
            // With no price, the tax field is reset to the dialog's formatted zero.
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(dialog.df.format(0.0))
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
