/*
 * Feeds a pager with fragments and tab titles held in two parallel lists that addFragment fills
 * together, so index i gives page i's fragment and title. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
 */
package com.calreria.mmcreceipt.adpter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

open class CompanyListPagerAdapter(var mContext: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var mFragmentCollection: MutableList<Fragment> = ArrayList()
    var mTitleCollection: MutableList<String> = ArrayList()

    /**
     * Appends title and fragment in one step so both lists keep the same length and order.
     */
    open fun addFragment(title: String, fragment: Fragment) {
        mTitleCollection.add(title)
        mFragmentCollection.add(fragment)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitleCollection[position]
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentCollection[position]
    }

    override fun getCount(): Int {
        return mFragmentCollection.size
    }

}
