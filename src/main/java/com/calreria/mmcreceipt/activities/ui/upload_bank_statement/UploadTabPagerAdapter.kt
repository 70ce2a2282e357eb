/*
 * Supplies the three tabs of the bank-statement screen to a ViewPager. Position 0 is
 * UploadFragment, 1 the pending list and 2 the ready list, each created new whenever getItem is
 * called, and the titles are read through mContext.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadBankPendingFragment
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadBankReadyFragment
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadFragment

class UploadTabPagerAdapter
/**
 * Constructor of the class
 *
 * @param mContext Context
 * @param fm Fragment Manager
 */(var mContext: Context, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // getCount returns 3, so the pager asks only for positions 0 to 2; any other position
        // falls back to the pending tab.
        return when(position){
            0-> UploadFragment()
            1-> UploadBankPendingFragment()
            2-> UploadBankReadyFragment()
            else-> UploadBankPendingFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Titles follow the same order as getItem, with the same fallback to the pending title.
        return when(position){
            0-> mContext.getString(R.string.tab_title_upload)
            1-> mContext.getString(R.string.tab_title_processing)
            2-> mContext.getString(R.string.tab_title_ready)
            else-> mContext.getString(R.string.tab_title_processing)
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
