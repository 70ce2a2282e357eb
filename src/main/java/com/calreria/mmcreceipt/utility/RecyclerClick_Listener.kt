package com.calreria.mmcreceipt.utility

import android.view.View

/**
 * Taps and long presses on the rows of a RecyclerView, reported by RecyclerTouchListener with the
 * row's adapter position.
 */
interface RecyclerClick_Listener {
    fun onClick(view: View?, position: Int)
    fun onLongClick(view: View?, position: Int)
}
