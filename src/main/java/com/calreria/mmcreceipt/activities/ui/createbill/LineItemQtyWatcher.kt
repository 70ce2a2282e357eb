/*
 * Watches the line item dialog's quantity field. When the text starts with ".", it writes "0." and
 * moves the cursor to the end. It changes nothing else.
 */
package com.calreria.mmcreceipt.activities.ui.createbill

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.calreria.mmcreceipt.R

class LineItemQtyWatcher(
    val dialogview: View

) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val qtyEt = dialogview.findViewById<EditText>(R.id.line_item_qty_et)
        if (!TextUtils.isEmpty(qtyEt.text.toString())) {
            val text = s.toString()
            if (text.startsWith(".")) {
                // This setText fires the watcher again, but "0." does not start with ".", so the
                // rewrite happens once.
                dialogview.findViewById<EditText>(R.id.line_item_qty_et).setText("0.")
                dialogview.findViewById<EditText>(R.id.line_item_qty_et)
                    .setSelection(dialogview.findViewById<EditText>(R.id.line_item_qty_et).text.length)
            }
        }
    }
}
