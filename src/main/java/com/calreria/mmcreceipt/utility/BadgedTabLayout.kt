package com.calreria.mmcreceipt.utility

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * A TabLayout whose tabs can carry a small round badge beside their title, such as the number of
 * unread documents of that tab.
 */
class BadgedTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.tabStyle
) : TabLayout(context, attrs, defStyleAttr) {

    /**
     * Shows the text in the badge of the tab at the index; a null or empty text hides the badge.
     * An index with no tab is ignored.
     */
    fun setBadgeText(index: Int, text: String?) {
        val tab = getTabAt(index) ?: return
        val badge = badgeView(tab)
        badge.text = text
        badge.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The tab's badge view, made on first use: the tab gets a custom view holding its title
     * (android.R.id.text1, which TabLayout fills with the tab's text) and the badge.
     */
    private fun badgeView(tab: Tab): TextView {
        tab.customView?.findViewWithTag<TextView>(BADGE_TAG)?.let { return it }

        val density = resources.displayMetrics.density
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        val title = TextView(context).apply {
            id = android.R.id.text1
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
            isAllCaps = true
            tabTextColors?.let { setTextColor(it) }
        }
        val badge = TextView(context).apply {
            tag = BADGE_TAG
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            minWidth = (18 * density).toInt()
            minHeight = (18 * density).toInt()
            setPadding((4 * density).toInt(), 0, (4 * density).toInt(), 0)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 9 * density
                setColor(Color.RED)
            }
            visibility = View.GONE
        }
        container.addView(title)
        container.addView(badge, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { marginStart = (4 * density).toInt() })
        tab.customView = container
        return badge
    }

    companion object {
        private const val BADGE_TAG = "badge"
    }
}
