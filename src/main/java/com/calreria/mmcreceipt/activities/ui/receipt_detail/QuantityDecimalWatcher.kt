/*
 * Keeps the quantity field numeric-looking: when the edited text begins with "." and the quantity
 * field is not empty, the quantity field is replaced with "0.". It has no tax logic and needs only
 * the dialog view.
 */
package com.calreria.mmcreceipt.activities.ui.receipt_detail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.calreria.mmcreceipt.R

/**
 * Worker class for adding a 0 before decimal in quantity if user enters '.' first
 */
class QuantityDecimalWatcher internal constructor(private val dialogview: View) : TextWatcher {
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
        // Nothing happens while the quantity field is empty.
        if (!TextUtils.isEmpty(dialogview.findViewById<EditText>(R.id.line_item_qty_et).getEditableText().toString())) {
            // charSequence is the edited text, but the replacement and cursor move always target
            // the quantity field.
            if (charSequence.toString().startsWith(".")) {
                dialogview.findViewById<EditText>(R.id.line_item_qty_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_qty_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_qty_et)
                        .getEditableText()
                        .length)
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
