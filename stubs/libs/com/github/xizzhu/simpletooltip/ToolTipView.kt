// Stand-in for simple-tool-tip's ToolTipView (com.github.xizzhu:simple-tool-tip), which is not
// served here: ToolTipView.Builder(Context).withAnchor(View).withToolTip(ToolTip).withGravity(Int)
// .build(), show() and remove(). The tip is a TextView in a PopupWindow placed beside the anchor on
// the side the gravity names (right, left, top, else below).
package com.github.xizzhu.simpletooltip

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class ToolTipView private constructor(
    private val context: Context,
    private val anchor: View,
    private val toolTip: ToolTip,
    private val gravity: Int
) {
    private var popup: PopupWindow? = null

    /** Shows the tip; does nothing if it is already shown or the anchor is not in a window. */
    fun show() {
        if (popup?.isShowing == true || anchor.windowToken == null) return
        val content = TextView(context).apply {
            text = toolTip.text
            setTextColor(toolTip.textColor)
            if (toolTip.textSize > 0f) setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.textSize)
            toolTip.typeface?.let { typeface = it }
            setPadding(toolTip.paddingLeft, toolTip.paddingTop, toolTip.paddingRight, toolTip.paddingBottom)
            background = GradientDrawable().apply {
                setColor(toolTip.backgroundColor)
                cornerRadius = toolTip.cornerRadius
            }
        }
        content.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val width = content.measuredWidth
        val height = content.measuredHeight
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val ax = location[0]
        val ay = location[1]
        val absolute = Gravity.getAbsoluteGravity(gravity, anchor.layoutDirection)
        val (x, y) = when {
            (absolute and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ->
                Pair(ax + anchor.width, ay + (anchor.height - height) / 2)
            (absolute and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ->
                Pair(ax - width, ay + (anchor.height - height) / 2)
            (absolute and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ->
                Pair(ax + (anchor.width - width) / 2, ay - height)
            else -> Pair(ax + (anchor.width - width) / 2, ay + anchor.height)
        }
        val window = PopupWindow(
            content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false
        )
        window.isOutsideTouchable = true
        content.setOnClickListener { remove() }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
        popup = window
    }

    /** Hides the tip if it is shown. */
    fun remove() {
        popup?.let { if (it.isShowing) it.dismiss() }
        popup = null
    }

    class Builder(private val context: Context) {
        private var anchor: View? = null
        private var toolTip: ToolTip? = null
        private var gravity = Gravity.BOTTOM

        fun withAnchor(anchor: View?): Builder = apply { this.anchor = anchor }

        fun withToolTip(toolTip: ToolTip): Builder = apply { this.toolTip = toolTip }

        fun withGravity(gravity: Int): Builder = apply { this.gravity = gravity }

        fun build(): ToolTipView = ToolTipView(
            context,
            anchor ?: throw IllegalStateException("withAnchor was not called"),
            toolTip ?: throw IllegalStateException("withToolTip was not called"),
            gravity
        )
    }
}
