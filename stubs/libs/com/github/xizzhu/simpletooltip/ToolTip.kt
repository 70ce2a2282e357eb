// Stand-in for simple-tool-tip's ToolTip (com.github.xizzhu:simple-tool-tip), which is not served
// here: ToolTip.Builder().withText/withBackgroundColor/withCornerRadius/withTextColor/withTextSize/
// withTypeface/withPadding(...).build(). It only holds how the tip looks; ToolTipView shows it.
package com.github.xizzhu.simpletooltip

import android.graphics.Color
import android.graphics.Typeface

class ToolTip private constructor(
    val text: CharSequence?,
    val backgroundColor: Int,
    val cornerRadius: Float,
    val textColor: Int,
    /** In pixels; 0 keeps the TextView's default size. */
    val textSize: Float,
    val typeface: Typeface?,
    val paddingLeft: Int,
    val paddingTop: Int,
    val paddingRight: Int,
    val paddingBottom: Int
) {

    class Builder {
        private var text: CharSequence? = null
        private var backgroundColor = Color.BLACK
        private var cornerRadius = 0f
        private var textColor = Color.WHITE
        private var textSize = 0f
        private var typeface: Typeface? = null
        private var padding = IntArray(4)

        fun withText(text: CharSequence?): Builder = apply { this.text = text }

        fun withBackgroundColor(color: Int): Builder = apply { backgroundColor = color }

        fun withCornerRadius(radius: Float): Builder = apply { cornerRadius = radius }

        fun withTextColor(color: Int): Builder = apply { textColor = color }

        fun withTextSize(size: Float): Builder = apply { textSize = size }

        fun withTypeface(typeface: Typeface?): Builder = apply { this.typeface = typeface }

        fun withPadding(left: Int, top: Int, right: Int, bottom: Int): Builder =
            apply { padding = intArrayOf(left, top, right, bottom) }

        fun build(): ToolTip = ToolTip(
            text, backgroundColor, cornerRadius, textColor, textSize, typeface,
            padding[0], padding[1], padding[2], padding[3]
        )
    }
}
