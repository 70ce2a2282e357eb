/*
 * TextWatcher for the line item dialog's price field. On each change it turns a leading "." into
 * "0." and stores the price, formatted by the dialog's df, as the item's totalPrice. When
 * "prefKeytaxGrouprate" holds a rate, it computes the tax from that rate and writes it to the tax
 * field, rounded with "%.2f". Without a rate, the item's inclusive flag follows the receipt and
 * the tax field shows 0.0.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

class LineItemPriceTaxFormattedWatcher(
    val dialogview: View,
    val bill: LIneItemAddEditDialogCreateBill<*>
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val priceEt = dialogview.findViewById<EditText>(R.id.line_item_price_et)
        // Checks the price field itself rather than s. An empty field resets the tax amount to
        // df's zero, "0.00".
        if (!TextUtils.isEmpty(priceEt.text.toString())) {
            val text = s.toString()
            // setText fires this watcher again with "0.", which no longer starts with ".", so the
            // rewrite happens only once.
            if (text.startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_price_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.length)
            }
            var taxAmount: Double = 0.0
            val taxGroup =
                AppSharedPref.getStringPreferences(
                    bill.requireContext(),
                    "prefKeytaxGrouprate"
                )

            try {
                val price =
                    dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString().trim().toDouble()
                bill.lineItem.totalPrice = bill.df.format(price)
            } catch (e: Exception) {
            }

            // A stored text of "null" counts as no rate, as does an empty or missing preference.
            if (!taxGroup.isNullOrEmpty() && taxGroup != "null") {
                val istaxInclusive =
                    AppSharedPref.getBooleanPreferences(
                        bill.requireContext(),
                        "isTaxInclusive"
                    )
                try {
                    // Tax-inclusive: tax = price − price / (1 + rate / 100), e.g. 110 at rate 10
                    // gives 10.0. Exclusive: rate × price / 100, e.g. 100 at 10 gives 10.0. A
                    // non-numeric value leaves the tax at 0.0.
                    if (true == istaxInclusive) {
                        taxAmount =
                            (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .toDouble()) - (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .toDouble()) / (((taxGroup.toDouble()) / 100f) + 1)
                        bill.lineItem.isTaxInclusive = true
                    } else {
                        taxAmount =
                            (taxGroup.toDouble()) * (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .toDouble()) / 100f
                        bill.lineItem.isTaxInclusive = false
                    }
                } catch (e: Exception) {
                }
            } else if (bill.receipt?.isTaxInclusive == true) {
                bill.lineItem.isTaxInclusive = true
            } else {
                bill.lineItem.isTaxInclusive = false
            }
            val round = String.format(java.util.Locale.US, "%.2f", taxAmount).toDouble()
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(round.toString())
        } else {
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(bill.df.format(0.0))
        }
    }
}
