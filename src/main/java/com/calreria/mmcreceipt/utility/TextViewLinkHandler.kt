package com.calreria.mmcreceipt.utility

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A movement method that hands a tapped link's target to onLinkClick instead of opening it.
 * Touches outside links behave as in LinkMovementMethod.
 */
abstract class TextViewLinkHandler : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event)
        }
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return super.onTouchEvent(widget, buffer, event)
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        val links = buffer.getSpans(offset, offset, URLSpan::class.java)
        if (links.isNotEmpty()) {
            onLinkClick(links[0].url)
            return true
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    abstract fun onLinkClick(url: String?)
}
