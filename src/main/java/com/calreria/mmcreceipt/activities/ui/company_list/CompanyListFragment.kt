/*
 * Shows one list of companies with a done button, while the adapter keeps the picked row as a
 * position and -1 stands for no pick. initView runs from onCreateView: it shows or hides the empty
 * banner, builds the adapter over the same companyList object, and wires done to read that
 * position. refreshFragment resets the pick from outside and needs the view to exist first.
 */
package com.calreria.mmcreceipt.activities.ui.company_list

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.CompanyListRVAdapter
import com.calreria.mmcreceipt.adpter.OnCompanyItemClickListener
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.utility.ProjectUtils

/**
 * One tab's company list. When done is pressed, the selected company goes to submitListener and
 * the shared dialog is dismissed. The empty constructor serves the fragment manager, which
 * recreates the tabs with their dialog, and that dialog then closes.
 */
class CompanyListFragment(
    var companyList: MutableList<GetCompanyDetailsByEmailIdResponse> = mutableListOf(),
    var dialog: Dialog? = null,
    val submitListener: OnSubmitListener? = null
) : Fragment() {
    /**
     * Both are set in initView; reading them before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var comapnyListRV: RecyclerView
    lateinit var companyListRVAdapter: CompanyListRVAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_company, container, false)
        initView(root)
        return root
    }

    /**
     * Sets the pick back to -1 and redraws every row, so done will again ask for a choice.
     */
    fun refreshFragment(){
        companyListRVAdapter.setSelectedCompanyPosition(-1)
        companyListRVAdapter.notifyDataSetChanged()
    }
    private fun initView(root: View) {
        // The banner is chosen once here; later edits to companyList do not change it.
        if (companyList.isEmpty()){
            root.findViewById<RelativeLayout>(R.id.no_company_rl).visibility = View.VISIBLE
        }else{
            root.findViewById<RelativeLayout>(R.id.no_company_rl).visibility = View.GONE
        }
        comapnyListRV = root.findViewById(R.id.business_members_rv)
        companyListRVAdapter =
            CompanyListRVAdapter(requireContext(), companyList, object : OnCompanyItemClickListener {
                // Left empty; done reads the picked position from the adapter instead.
                override fun onCompanyItemClicked(company: GetCompanyDetailsByEmailIdResponse) {

                }
            })
        comapnyListRV.adapter = companyListRVAdapter
        comapnyListRV.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val doneBtn = root.findViewById<TextView>(R.id.btn_done)
        doneBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Example: with the third row picked the position is 2 and companyList[2] is
                // passed on; with -1 a toast asks for a choice and the dialog stays open.
                if (companyListRVAdapter.getSelectedCompanyPosition() != -1) {
                    submitListener?.onSubmitClicked(
                        companyList[companyListRVAdapter.getSelectedCompanyPosition()]
                    )
                    dialog?.dismiss()
                } else {
                    ProjectUtils.showToast(
                        requireContext(),
                        getString(R.string.error_select_company)
                    )
                }
            }

        })
    }
}
