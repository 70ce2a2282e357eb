/*
 * Restricts numeric text entry by checking the full text an edit would produce against a regex
 * built once from the two constructor counts, then accepting or discarding the whole edit.
 */
package com.calreria.mmcreceipt.utility

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Matcher
import java.util.regex.Pattern

class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
    private var mPattern: Pattern? = null
    private val mFormatPattern = Pattern.compile("\\d+\\.\\d+")
    /**
     * Read only while init builds the pattern, so changing it later does not affect filtering.
     */
    var digitsBeforeZero = digitsBeforeZero

    init {
        // Allows an optional sign, up to digitsBeforeZero-1 digits, then an optional dot with up
        // to digitsAfterZero-1 digits. The empty middle alternative accepts empty text, and the
        // last one accepts a lone dot. With (5, 3), 1234.56 passes, while 12345 and 1.234 fail.
        mPattern = Pattern.compile(
            "[-+]?" + "[0-9]{0," + (this.digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?"
        )
    }

    // Rejects the edit (returns "") when the resulting text no longer matches the pattern.
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Rebuilds the text as it would read after the edit: dest before dstart, then the inserted
        // source slice, then dest after dend. For example, dest 12.3 with 4 appended gives 12.34.
        val sb = dest.toString().substring(0, dstart)
        val sb2 = source.toString().substring(start, end)
        val sb3 = dest.toString().substring(dend, dest.toString().length)
        val sb4 = sb + sb2 + sb3
        val pattern = mPattern
        val matcher: Matcher? = pattern?.matcher(sb4)
        // Returning null keeps the edit unchanged.
        return if (matcher != null && !matcher.matches()) {
            ""
        } else null
    }
}
