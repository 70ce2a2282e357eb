package com.calreria.mmcreceipt.utility

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

object KeyboardUtils {

    /**
     * Hides the soft keyboard from the fragment's screen. Does nothing while the fragment has no
     * activity.
     */
    fun hideKeyboard(fragment: Fragment) {
        val activity = fragment.activity ?: return
        val view = activity.currentFocus ?: fragment.view ?: return
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
