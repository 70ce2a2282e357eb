/*
 * Recomputes a line item's tax amount each time the watched text changes, using the price field in
 * the dialog view and a tax rate read from shared preferences. Which preference key supplies the
 * rate depends on the stored region value and, for "US", on the dialog's expense-or-bill flag. The
 * parsed price is stored on the dialog's line item as totalPrice. The receipt's tax-inclusive flag
 * is copied onto the line item, and the tax, rounded to two decimals, is written into the tax
 * amount field. Only onTextChanged does any work.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref
import java.util.Locale

/**
 * Worker class for calculating and displaying tax amount in the EdittextBox using Calculated Tax
 * amount based on the tax rates region wise in quickbook.
 */
class PriceTaxAmountRegionWatcher internal constructor(private val dialogview: View, private val dialog: LineItemAddEditDialog<*>) : TextWatcher {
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
        // Everything below depends on the price field. When it is empty, the else branch resets
        // the tax amount field instead.
        if (!TextUtils.isEmpty(dialogview.findViewById<EditText>(R.id.line_item_price_et)
                .getEditableText().toString())
        ) {
            // A leading "." in the edited text turns the price field into "0.". The cursor is then
            // moved to the end so that typing continues after the dot.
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
            //region US
            if (AppSharedPref.getStringPreferences(
                    dialog.requireContext(), "quickBooksOnlineRegion"
                ) == "US"
            ) {
                //Expense or bill
                taxGroupRate = if (dialog.isExpenseOrBill) {
                    // In the US region, expenses and bills read the group rate key, the same key
                    // that every other region uses.
                    AppSharedPref.getStringPreferences(dialog.requireContext(), "prefKeytaxGrouprate")
                } else {
                    // Other US line items read a separate US rate key.
                    AppSharedPref.getStringPreferences(dialog.requireContext(), "prefKeyTaxRateUs")
                }
            } else {
                //other regions
                taxGroupRate = AppSharedPref.getStringPreferences(dialog.requireContext(), "prefKeytaxGrouprate")
            }
            // If the price is not a number, for example a lone "-", parsing fails silently and
            // totalPrice keeps its previous value.
            try {
                var priceAmount =
                    dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText()
                        .toString()
                        .trim().toDouble()
                dialog.lineItem.totalPrice = dialog.df.format(priceAmount)
            } catch (e: Exception) {
            }

            // Stays 0.0 when no rate is stored or when any parse below fails.
            var taxAmountCal = 0.0
            // A missing rate, an empty string and the literal text "null" are all treated as "no
            // rate".
            if (taxGroupRate != null && (taxGroupRate != "null") && (taxGroupRate != "")) {
                // A receipt that is null counts as tax-exclusive.
                val isTaxInclusive = dialog.receipt?.isTaxInclusive == true
                try {
                    if (isTaxInclusive) {
                        // Inclusive tax is the part of the price above price/(1+rate/100). For
                        // price 110 and rate 10, that is 110 - 100 = 10.
                        taxAmountCal = dialogview.findViewById<EditText>(R.id.line_item_price_et).getEditableText()
                            .toString().toDouble() - dialogview.findViewById<EditText>(R.id.line_item_price_et)
                            .getEditableText().toString()
                            .toDouble() / (taxGroupRate.toDouble() / 100 + 1)
                        dialog.lineItem.isTaxInclusive = true
                    } else {
                        // Exclusive tax is rate% of the price. For price 200 and rate 7.5, that is
                        // 15.0.
                        taxAmountCal = taxGroupRate.toDouble() * dialogview.findViewById<EditText>(R.id.line_item_price_et)
                            .getEditableText().toString().toDouble() / 100
                        dialog.lineItem.isTaxInclusive = false
                    }
                } catch (me: Exception) {
                }
            } else {
                // With no rate, the tax stays 0.0, but the line item's inclusive flag still
                // follows the receipt.
                if (dialog.receipt?.isTaxInclusive == true) {
                    //tax inclusive
                    dialog.lineItem.isTaxInclusive = true
                } else {
                    //tax exclusive
                    dialog.lineItem.isTaxInclusive = false
                }
            }
            taxAmountCal = String.format(Locale.US, "%.2f", taxAmountCal).toDouble()
            //To remove trailing zeros
            val salesTaxAmountString: String = taxAmountCal.toString()
            // Double.toString gives, for example, "10.5" for 10.50 and "0.0" for zero.
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(salesTaxAmountString)
        } else {
            // An empty price resets the tax amount field to the dialog's formatted zero.
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et)
                .setText(dialog.df.format(0.0))
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
