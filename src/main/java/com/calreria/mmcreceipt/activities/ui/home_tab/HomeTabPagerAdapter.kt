/*
 * Supplies a four-page tab pager whose positions 0 to 3 map to the processing, ready, pushed and
 * archived document lists. getCount fixes that range, and getPageTitle and getItem must keep the
 * same position order so that each tab title sits over its matching fragment.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ArchivedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PendingDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PushedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ReadyDocumentsFragment

class HomeTabPagerAdapter(var mContext: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Any position outside 0 to 3 falls back to the processing title, the same fallback getItem
     * uses.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> mContext.getString(R.string.tab_title_processing)
            1 -> mContext.getString(R.string.tab_title_ready)
            2 -> mContext.getString(R.string.tab_title_pushed)
            3 -> mContext.getString(R.string.tab_title_archived)

            else -> mContext.getString(R.string.tab_title_processing)
        }
    }

    /**
     * Returns a new fragment instance on every call, and the state adapter decides when to call
     * it; out-of-range positions also get a pending-documents fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> PendingDocumentsFragment()
            1 -> ReadyDocumentsFragment()
            2 -> PushedDocumentsFragment()
            3 -> ArchivedDocumentsFragment()
            else -> PendingDocumentsFragment()
        }
    }

    /**
     * Changing this count means adding matching branches to both getPageTitle and getItem.
     */
    override fun getCount(): Int {
        return 4
    }
}
