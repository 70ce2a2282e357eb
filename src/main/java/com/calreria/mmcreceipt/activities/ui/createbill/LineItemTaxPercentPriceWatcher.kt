/*
 * Watches the tax percent field of the line item dialog and recomputes the tax amount from the
 * price field and the "isTaxInclusive" preference. The result goes to the tax field through the
 * dialog's df, as two decimals. An empty price field or a number that fails to parse leaves the
 * tax at 0, shown as "0.00".
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref

class LineItemTaxPercentPriceWatcher(
    val dialogview: View,
    val bill: LIneItemAddEditDialogCreateBill<*>
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val taxPercentEt = dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
        // An empty percent field means no tax, so zero is written as the tax amount.
        if (!TextUtils.isEmpty(taxPercentEt.text.toString())) {
            val text = s.toString()
            // A leading "." in the percent field becomes "0.". The setText fires this watcher
            // again with text that no longer starts with a dot.
            if (text.startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.length)
            }
            var taxAmount = 0.0

            if (!dialogview.findViewById<EditText>(R.id.line_item_price_et).text.isNullOrEmpty()) {
                val istaxInclusive =
                    AppSharedPref.getBooleanPreferences(
                        bill.requireContext(),
                        "isTaxInclusive"
                    )
                try {
                    // Tax-inclusive: price − price / (1 + percent / 100), e.g. 110 at 10 percent
                    // gives about 10, shown as "10.00". Exclusive: percent × price / 100, e.g. 10
                    // percent of 25 gives "2.50".
                    if (true == istaxInclusive) {
                        taxAmount = (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            .toDouble()) - (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            .toDouble()) / (((dialogview.findViewById<EditText>(R.id.line_item_tax_percent_et).text.toString()
                            .toDouble()) / 100f) + 1)
                        // The item's inclusive flag is set to match the preference used for this
                        // computation.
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

            // df formats half-even to two decimals, so a tax of 0.125 is shown as "0.12".
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(bill.df.format(taxAmount))
        } else dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(bill.df.format(0.0))
    }
}
