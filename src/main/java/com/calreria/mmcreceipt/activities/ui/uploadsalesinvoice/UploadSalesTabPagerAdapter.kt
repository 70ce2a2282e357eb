/*
 * Backs the sales invoice tab pager with four fixed tabs. For positions 0 to 3, getItem builds a
 * new pendingsalesFragment, ReadysalesFragment, PushsalesFragment or ArchiveSalesFragment, and
 * getPageTitle returns the matching string through mContext. Any other position falls back to the
 * first tab's fragment and title.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.ArchiveSalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.PushsalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.ReadysalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.pendingsalesFragment

class UploadSalesTabPagerAdapter(
    var mContext: Context,
    fm: FragmentManager,
) : FragmentStatePagerAdapter(fm) {


    /**
     * Each call builds a new fragment instance. FragmentStatePagerAdapter calls this only when it
     * needs a page it does not already hold, and getCount's 4 keeps positions within 0..3.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> pendingsalesFragment()
            1 -> ReadysalesFragment()
            2 -> PushsalesFragment()
            3 -> ArchiveSalesFragment()
            else -> pendingsalesFragment()
        }

    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> mContext.getString(R.string.tab_title_processing)
            1 -> mContext.getString(R.string.tab_title_ready)
            2 -> mContext.getString(R.string.tab_title_pushed)
            3 -> mContext.getString(R.string.tab_title_archived)
            else -> mContext.getString(R.string.tab_title_processing)
        }
    }

    override fun getCount(): Int {
        return 4
    }


}
