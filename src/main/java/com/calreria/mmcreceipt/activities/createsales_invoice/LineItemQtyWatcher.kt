/*
 * Watches the quantity field of the line item dialog and only normalizes input that starts with a
 * dot. It computes nothing and touches no line item state.
 */
package com.calreria.mmcreceipt.activities.createsales_invoice

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R

internal class LineItemQtyWatcher(
    private val dialogView: View
) :
    TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {

        if (!TextUtils.isEmpty(dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.toString())) {
            // A leading dot makes the whole quantity field "0." and puts the cursor at its end. An
            // empty field is left alone.
            if (s.toString().startsWith(".")) {
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).setText("0.")
                dialogView.findViewById<EditText>(R.id.line_item_qty_et).setSelection(dialogView.findViewById<EditText>(R.id.line_item_qty_et).text.length)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}

}
