/*
 * Tax watcher gated on the price field. An empty price writes "0.00". With a price, the tax is
 * computed from the percent field and the "isTaxInclusive" preference, and the item's inclusive
 * flag is set to match. The result is written through the dialog's df. An empty percent or a parse
 * failure gives "0.00".
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

class LineItemTaxPercentWatcher(
    val dialogview: View,
    val bill: LIneItemAddEditDialogCreateBill<*>
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val priceEt = dialogview.findViewById<EditText>(R.id.line_item_price_et)
        // The price field, not s, decides whether anything is computed.
        if (!TextUtils.isEmpty(priceEt.text.toString())) {
            val text = s.toString()
            if (text.startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_price_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.length)
            }
            var taxAmount = 0.0
            // An empty percent field skips the computation, so 0.0 is written below as "0.00".
            if (!dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.isNullOrEmpty()) {
                val istaxInclusive =
                    AppSharedPref.getBooleanPreferences(
                        bill.requireContext(),
                        "isTaxInclusive"
                    )
                try {
                    if (true == istaxInclusive) {
                        // Tax-inclusive: price − price / (1 + percent / 100), e.g. 110 at 10
                        // percent gives "10.00". Exclusive: percent × price / 100, e.g. 10 percent
                        // of 25 gives "2.50".
                        taxAmount = (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            .toDouble()) - (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            .toDouble()) / (((dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                            .toDouble()) / 100f) + 1)
                        bill.lineItem.isTaxInclusive = true
                    } else {
                        taxAmount = (dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                            .toDouble()) * (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            .toDouble()) / 100f
                        bill.lineItem.isTaxInclusive = false
                    }
                } catch (e: Exception) {
                }
            }
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(bill.df.format(taxAmount))
        } else {
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(bill.df.format(0.0))
        }
    }
}
