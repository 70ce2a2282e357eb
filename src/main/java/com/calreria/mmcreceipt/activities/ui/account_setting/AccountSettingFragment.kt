package com.calreria.mmcreceipt.activities.ui.account_setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.calreria.mmcreceipt.MMCReceiptApplication
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapterGenric
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * Serves as the single click listener for every auth icon and account link that initView
 * registers.
 */
class AccountSettingFragment : Fragment(), View.OnClickListener {

    companion object {
        private const val GET_BUSINESS_REQUEST_CODE = 101
    }

    var freshBooksBusinessesResponseAL: ArrayList<FreshBooksBusinessMembersResponse> = ArrayList()
    private var zarMoneyBusniessMembersResponseAL: ArrayList<ZarMoneyBusniessMembersResponse> = ArrayList()
    private var ReckonBooksResponseAL: ArrayList<ReckonBooksResponse> = ArrayList()
    /**
     * Starts at -1, below any valid list index, so no business counts as selected at first.
     */
    var selectedBusinessPosition = -1

    private lateinit var rootView: View
    private var freshBooksBusinessAdapter: BusinessListRVAdapterGenric<FreshBooksBusinessMembersResponse>? = null
    private var zarMoneyBusinessAdapter: BusinessListRVAdapterGenric<ZarMoneyBusniessMembersResponse>? = null
    private var ReckonBusinessAdapter: BusinessListRVAdapterGenric<ReckonBooksResponse>? = null
    private lateinit var businessRV: RecyclerView
    private var isAuthorized = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Uses the application context rather than the fragment's, so the analytics instance does
        // not depend on this fragment's lifecycle.
        firebaseAnalytics = FirebaseAnalytics.getInstance(MMCReceiptApplication.getAppContext())
        rootView = inflater.inflate(R.layout.fragment_account_setting, container, false)
        initView(rootView)
        return rootView
    }

    /**
     * Runs from onCreateView, while the fragment is attached, so requireContext() does not throw
     * here.
     */
    private fun initView(rootView: View) {

        rootView.findViewById<ImageView>(R.id.freshbooksAuthIv).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.changeFreshbooksAccountTv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.zarmoneyAuthIv).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.changeZarmoneyAccountTv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.qboAuthIv).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.changQboAccountTv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.xeroAuthIv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.reckonAuthIv).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.changeXeroAccountTv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.qboDesktopIv).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_qbo_desktop).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_skip).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.copy_tv).setOnClickListener(this)

        businessRV = rootView.findViewById(R.id.businessRv)

        rootView.findViewById<EditText>(R.id.company_email_tv).setText(AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString())
        // The secret field is filled only when a secret is stored. Otherwise it keeps its layout
        // default.
        if(AppSharedPref.getStringPreferences(requireContext(), "connectionSecret") != null)
        rootView.findViewById<EditText>(R.id.et_secret).setText(AppSharedPref.getStringPreferences(requireContext(), "connectionSecret"))

        // The layout manager is set before getBusinessMembers() so the list can lay out its rows
        // once an adapter is attached.
        businessRV.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        getBusinessMembers()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

}
