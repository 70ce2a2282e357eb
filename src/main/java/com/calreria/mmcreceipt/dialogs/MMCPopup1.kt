/*
 * Builds a modal alert from its constructor values in onCreate and sends taps back to the caller.
 * onCreate picks one of two layouts, fills the title, message and button texts, hides an empty
 * title, and then switches between the two-button mode and the centre-icon mode. Every clickable
 * view shares this dialog as its listener. onClick dismisses first and then reports positive or
 * negative to the optional callback. The text properties are read only in onCreate, so changing
 * them later does not update views that are already built.
 */
package com.calreria.mmcreceipt.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.calreria.mmcreceipt.R

/**
 * Alert dialog with an optional title, a styled message and either two text buttons or one centre
 * icon button. The choice depends on which button texts are non-null.
 */
class MMCPopup1(
    context: Context,
    var title: String?,
    var message: Spanned?,
    var positiveButtonText: String?,
    var negativeButtonText: String?,
    var callback: DialogUtil.OnAlertOptionSelection?
) : Dialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Comparing against a string resource ties the layout choice to the current locale's text
        // for that resource. Any other positive text, including null, uses the general layout.
        if (positiveButtonText == context.getString(R.string.connect_with_freshbooks)) {
            setContentView(R.layout.mmc_popup_freshbook_connect)
        } else {
            setContentView(R.layout.mmc_popup)

        }
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog window background.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // All three buttons are bound whatever the mode, and visibility alone decides which one
        // can be tapped. Both layouts must contain every id used here, since a missing view
        // returns null and the call fails.
        findViewById<TextView>(R.id.cancel_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.ok_tv).setOnClickListener(this)
        findViewById<ImageView>(R.id.ok_center_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.popup_message).isSelected =
            true //Marqueen purpose only

        findViewById<TextView>(R.id.ok_tv).text = positiveButtonText
        findViewById<TextView>(R.id.cancel_tv).text = negativeButtonText
        findViewById<TextView>(R.id.popup_title).text = title

        // The message is already styled, so it is shown with its spans. A null message clears the
        // view.
        findViewById<TextView>(R.id.popup_message).text = message

        // Null and empty titles both use GONE, so the title takes no space.
        if (!title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.popup_title).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.popup_title).visibility = View.GONE
        }



        // Both texts must be non-null for this branch. For example, "OK" with a null negative text
        // falls to the icon mode, where "OK" is still set on ok_tv but that view is hidden.
        if (positiveButtonText != null && negativeButtonText != null) {
            findViewById<TextView>(R.id.cancel_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ok_tv).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            findViewById<ImageView>(R.id.ok_center_iv).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.message_iv).setBackgroundResource(R.mipmap.ic_launcher_round)
            findViewById<AppCompatImageView>(R.id.message_iv).setColorFilter(ContextCompat.getColor(context, R.color.colorTransParent))
            findViewById<AppCompatImageView>(R.id.message_iv).visibility = View.GONE
            findViewById<TextView>(R.id.cancel_tv).text =
                (if (negativeButtonText == null) context.getString(R.string.cancel) else negativeButtonText)
            findViewById<TextView>(R.id.ok_tv).text =
                (if (positiveButtonText == null) context.getString(R.string.ok) else positiveButtonText)

            // Back press and outside touch can close the dialog here, and the callback is not
            // told, because only onClick reports.
            setCancelable(true)

        } else {
            findViewById<TextView>(R.id.cancel_tv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ok_tv).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ok_center_iv).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.message_iv).setBackgroundResource(R.drawable.ic_warning_mmc_24dp)
            findViewById<AppCompatImageView>(R.id.message_iv).setColorFilter(ContextCompat.getColor(context, R.color.colorTransParent))

            // With no visible text buttons, the centre icon is the only way out, so cancelling is
            // turned off.
            setCancelable(false)
        }
    }

    /**
     * Each branch dismisses before calling back, so a callback that opens another dialog runs
     * while this one is already closing. The centre icon reports the same positive result as the
     * ok text.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_tv -> {
                dismiss()
                callback?.onNegativeButtonSelected()
            }
            R.id.ok_tv -> {
                dismiss()
                callback?.onPositiveButtonSelected()
            }
            R.id.ok_center_iv -> {
                dismiss()
                callback?.onPositiveButtonSelected()
            }
        }
    }

    /**
     * Declares the two outcomes a listener receives: positive for the ok text or the centre icon,
     * and negative for the cancel text.
     */
    interface OnAlertOptionSelection {
        fun onPositiveButtonSelected()
        fun onNegativeButtonSelected()
    }
}
