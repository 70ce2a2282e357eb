/*
 * Hosts two CompanyListFragment pages in a ViewPager with tabs, partner companies at position 0
 * and owners at position 1. Both pages share this fragment's Dialog, and each forwards its
 * submitted company through its own OnSubmitListener to dialogListener. Paging away from a tab
 * clears that tab's pick, so only the visible tab can carry a choice into done.
 */
package com.calreria.mmcreceipt.activities.ui.company_list

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.CompanyListPagerAdapter
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.utility.BadgedTabLayout

/**
 * Splits the companies into partner and owner tabs. Whichever tab submits first passes its company
 * and this dialog to dialogListener. The fragment manager recreates a shown dialog (after a rotation
 * or a restart) through the empty constructor; without its caller's list and listener it closes.
 */
class CompanyListTabDialog(val companyList: List<GetCompanyDetailsByEmailIdResponse> = emptyList(), val dialogListener: OnDialogListener? = null) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
        // setStyle has to run before onCreateDialog builds the Dialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.layout_select_company, container, false)

        dialog?.setTitle(getString(R.string.select_company))

        val tabLayout = root.findViewById<BadgedTabLayout>(R.id.tabs)
        val viewPager = root.findViewById<ViewPager>(R.id.company_vp)

        val adapter = CompanyListPagerAdapter(requireContext(), childFragmentManager)
        // The split compares the flag with ==, so a company whose flag is null, if its type allows
        // that, appears in neither tab.
        val owner = companyList.filter { it.isPartnerPracticeAccount == false } as MutableList<GetCompanyDetailsByEmailIdResponse>
        val partner = companyList.filter { it.isPartnerPracticeAccount == true } as MutableList<GetCompanyDetailsByEmailIdResponse>
        // The partner page is added first and so sits at index 0, which onPageSelected depends on;
        // the !! relies on the Dialog already existing when onCreateView runs.
        adapter.addFragment(getString(R.string.partner_type),CompanyListFragment(partner,dialog!!, object :
            OnSubmitListener {
            override fun onSubmitClicked(company: GetCompanyDetailsByEmailIdResponse) {
                // The fragment dismisses the dialog only after this returns, so dialogListener
                // receives it still open.
                dialogListener?.onDialogClose(company,dialog!!)
            }

        }))
        adapter.addFragment(getString(R.string.owner_type),CompanyListFragment(owner,dialog!!, object :
            OnSubmitListener {
            override fun onSubmitClicked(company: GetCompanyDetailsByEmailIdResponse) {
                dialogListener?.onDialogClose(company,dialog!!)
            }

        }))
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Clear the selection on the tab that is no longer shown
            override fun onPageSelected(position: Int) {
                    when(position){
                        // Example: moving to page 0 clears the owner page at index 1, and moving
                        // to page 1 clears the partner page at index 0.
                        0 -> {(adapter.getItem(1) as CompanyListFragment).refreshFragment()}
                        1 -> {(adapter.getItem(0) as CompanyListFragment).refreshFragment()}
                    }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        dialog?.setCancelable(true)
        // Back still cancels the dialog, but a tap outside it does not.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()

        // Cancelling dismisses without calling dialogListener, so no company is reported.
        dialog?.setOnCancelListener { dialog?.dismiss() }
        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return super.onCreateDialog(savedInstanceState)
    }

    override fun show(manager: FragmentManager, tag: String?) {

        super.show(manager, tag)
    }

    /**
     * Closing by done or by cancel reaches this, since the base class listens for the Dialog's
     * dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

    }


}
