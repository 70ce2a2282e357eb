/*
 * Shows a custom alert dialog whose mode is decided in onCreate. If both button labels are set, it
 * shows OK and cancel text buttons and can be cancelled. Otherwise it shows one centered icon
 * button and cannot be dismissed by back press or an outside touch. Each click dismisses the
 * dialog first and then calls the callback, so the callback runs after the dialog has closed.
 */
package com.calreria.mmcreceipt.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.calreria.mmcreceipt.R

class MMCPopup(
    context: Context,
    var title: String?,
    var message: String?,
    var positiveButtonText: String?,
    var negativeButtonText: String?,
    var callback: DialogUtil.OnAlertOptionSelection?
) : Dialog(context), View.OnClickListener {

    interface OnAlertOptionSelection {
        fun onPositiveButtonSelected()
        fun onNegativeButtonSelected()
    }

    /**
     * @param savedInstanceState the savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The layout is chosen by comparing the positive label with a string resource. Both
        // layouts must contain every view id looked up below, or findViewById fails.
        if (positiveButtonText == context.getString(R.string.connect_with_freshbooks)) {
            setContentView(R.layout.mmc_popup_freshbook_connect)
        } else {
            setContentView(R.layout.mmc_popup)
        }
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //shadow
        findViewById<TextView>(R.id.cancel_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.ok_tv).setOnClickListener(this)
        findViewById<ImageView>(R.id.ok_center_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.popup_message).isSelected = true
        findViewById<TextView>(R.id.ok_tv).text = positiveButtonText
        findViewById<TextView>(R.id.cancel_tv).text = negativeButtonText
        findViewById<TextView>(R.id.popup_title).text = title
        // The message is parsed as HTML, so markup in it is rendered rather than shown as text. A
        // null message leaves the view empty.
        findViewById<TextView>(R.id.popup_message).text = message?.let { Html.fromHtml(it) }
        if(!title.isNullOrEmpty())
            findViewById<TextView>(R.id.popup_title).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.popup_title).visibility = View.GONE


        // DialogUtil.showOkButtonDialog passes null for both labels, so it always takes the
        // single-button branch below.
        if (positiveButtonText != null && negativeButtonText != null) {
            findViewById<TextView>(R.id.cancel_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ok_tv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ok_center_iv).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.message_iv).setBackgroundResource(R.mipmap.ic_launcher_round)
            findViewById<AppCompatImageView>(R.id.message_iv).setColorFilter(ContextCompat.getColor(context, R.color.colorTransParent))
            findViewById<AppCompatImageView>(R.id.message_iv).visibility = View.GONE
            findViewById<TextView>(R.id.cancel_tv).text =
                negativeButtonText ?: context.getString(R.string.cancel)
            findViewById<TextView>(R.id.ok_tv).text =
                positiveButtonText ?: context.getString(R.string.ok)
            setCancelable(true)
        } else {
            // INVISIBLE, not GONE, keeps the text buttons' space in the layout, and invisible
            // views receive no clicks.
            findViewById<TextView>(R.id.cancel_tv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ok_tv).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ok_center_iv).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.message_iv).setBackgroundResource(R.drawable.ic_warning_mmc_24dp)
            findViewById<AppCompatImageView>(R.id.message_iv).setColorFilter(ContextCompat.getColor(context, R.color.colorTransParent))

            // With back press and outside touch disabled, the centered icon is the only way to
            // close this dialog, and it always reports a positive choice.
            setCancelable(false)
        }
    }

    /**
     * @param view the clicked view
     */
    override fun onClick(view: View) {
        // Each case dismisses before calling the callback, so a callback that opens another dialog
        // does not stack it on this one.
        val id = view.id
        when (id) {
            R.id.cancel_tv -> {
                dismiss()
                callback?.onNegativeButtonSelected()
            }
            R.id.ok_tv -> {
                dismiss()
                callback?.onPositiveButtonSelected()
            }
            // The single-button mode reports through onPositiveButtonSelected, the same as the OK
            // text button.
            R.id.ok_center_iv -> {
                dismiss()
                callback?.onPositiveButtonSelected()
            }
        }
    }
}
