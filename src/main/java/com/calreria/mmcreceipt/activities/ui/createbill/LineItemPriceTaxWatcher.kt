/*
 * Price watcher that writes the tax field only when "prefKeytaxGrouprate" is not null. It passes
 * the computed tax through ProjectUtils.roundWithPrecision with 4 inside each branch. With no rate
 * the tax field and the inclusive flag are left untouched. An empty price sets the tax field to
 * df's zero.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.ProjectUtils

class
LineItemPriceTaxWatcher(
    val dialogview: View,
    val bill: LIneItemAddEditDialogCreateBill<*>
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val priceEt = dialogview.findViewById<EditText>(R.id.line_item_price_et)
        if (!TextUtils.isEmpty(priceEt.text.toString())) {
            val text = s.toString()
            // The "0." written here fires the watcher again, and that text no longer starts with a
            // dot.
            if (text.startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_price_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_price_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_price_et).text.length)
            }
            val taxGroup =
                AppSharedPref.getStringPreferences(bill.requireContext(), "prefKeytaxGrouprate")

            try {
                val price = dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                    .trim().toDouble()
                bill.lineItem.totalPrice = bill.df.format(price)
            } catch (e: Exception) {
            }

            if (taxGroup != null) {
                val istaxInclusive =
                    AppSharedPref.getBooleanPreferences(
                        bill.requireContext(),
                        "isTaxInclusive"
                    )
                try {
                    if (true == istaxInclusive) {
                        // Tax-inclusive example: 110 at rate 10 gives 110 − 100 = 10 before
                        // rounding.
                        val d = (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            .toDouble()) - (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                            .toDouble()) / (((taxGroup.toDouble()) / 100f) + 1)
                        bill.lineItem.isTaxInclusive = true
                        dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(
                            ProjectUtils.roundWithPrecision(
                                d,
                                4
                            ).toString()
                        )
                    } else {
                        // Exclusive example: 100 at rate 10 gives 10.0 before rounding.
                        val d =
                            (taxGroup.toDouble()) * (dialogview.findViewById<EditText>(R.id.line_item_price_et).text.toString()
                                .toDouble()) / 100f
                        bill.lineItem.isTaxInclusive = false
                        dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(
                            ProjectUtils.roundWithPrecision(
                                d,
                                4
                            ).toString()
                        )
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            dialogview.findViewById<EditText>(R.id.line_item_tax_amount_et).setText(bill.df.format(0.0))
        }
    }
}
