package com.calreria.mmcreceipt.activities.ui.account_setting

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.BusinessListRVAdapterGenric
import com.calreria.mmcreceipt.adpter.OnSubscribeClickListenerGenric
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * Account settings screen. It shows the connect or disconnect controls and the business list for
 * whichever accounting integration is stored in AppSharedPref.
 */
class AccountSettingFragment : Fragment(), View.OnClickListener {
    private var ReckonBooksResponseAL: ArrayList<ReckonBooksResponse> = ArrayList()

    private lateinit var ReckonBusinessAdapter: BusinessListRVAdapterGenric<ReckonBooksResponse>

    private lateinit var rootView: View
    private lateinit var businessRV: RecyclerView

    /**
     * -1 means no business is selected. Only the single-entry branch sets it, to 0.
     */
    var selectedBusinessPosition = -1

    var freshBooksBusinessesResponseAL: ArrayList<FreshBooksBusinessMembersResponse> = ArrayList()

    private lateinit var freshBooksBusinessAdapter: BusinessListRVAdapterGenric<FreshBooksBusinessMembersResponse>

    /**
     * Builds the business list and the matching panels for the stored integration. It needs
     * rootView and businessRV already assigned, and the fragment attached, because
     * requireContext() throws otherwise.
     */
    private fun getBusinessMembers() {
        println("businessmebembrs")
        // Chooses the screen layout from the stored integration name. Any other value, including
        // one never set, falls through to showIntegrationOption().
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon", "QuickBook", "Xero" -> {

                // Show the stored business as the single, already selected entry
                val zarMoneyBusniessMembersResponse = ZarMoneyBusniessMembersResponse()
                zarMoneyBusniessMembersResponse.apply {
                    subscribed = true
                    name = AppSharedPref.getStringPreferences(requireContext(), "prefKeySelectedFreshBooksBusinessName")
                    canPushFreshBooksBill = true
                    selected = true
                }

                // Clearing first keeps exactly one entry however often this runs, so position 0
                // below always points at it.
                zarMoneyBusniessMembersResponseAL.clear()
                zarMoneyBusniessMembersResponseAL.add(zarMoneyBusniessMembersResponse)
                selectedBusinessPosition = 0
                zarMoneyBusinessAdapter = BusinessListRVAdapterGenric(
                    requireContext(),
                    zarMoneyBusniessMembersResponseAL,
                    (AccountSettingFragment::class.java.name),
                    (object : OnSubscribeClickListenerGenric<ZarMoneyBusniessMembersResponse> {
                        override fun onSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
                            getCompanyByLoggedInCompanyId(business)
                        }

                        override fun onUnSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
                            TODO("Not yet implemented")
                        }

                        override fun onAvailableSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
                            TODO("Not yet implemented")
                        }

                        override fun onChangeBookClicked(business: ZarMoneyBusniessMembersResponse) {
                            TODO("Not yet implemented")
                        }
                    })
                )
                businessRV.adapter = zarMoneyBusinessAdapter
                zarMoneyBusinessAdapter.selectedBusinessPosition = selectedBusinessPosition
                // The selection is handed to the adapter after it is attached, so the full refresh
                // is what draws the row as selected.
                zarMoneyBusinessAdapter.notifyDataSetChanged()

                // Hides the panels shared by all three integrations. The inner branch then shows
                // only the panel it needs.
                rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility = View.GONE

                // The outer branch has already matched one of these three names, so exactly one
                // inner branch runs.
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "QuickBook" -> {
                        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.VISIBLE
                        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
                        // The stored connection flag sets the button label and colour. While
                        // disconnected the business list stays hidden.
                        if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsQBOConnected")) {
                            rootView.findViewById<TextView>(R.id.qboConDisConTv).text =
                                getString(R.string.disconnect_from_qbo)
                            rootView.findViewById<TextView>(R.id.qboConDisConTv).setBackgroundColor(rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(R.color.colorOrangePrimary))
                            businessRV.visibility = View.VISIBLE
                        } else {
                            rootView.findViewById<TextView>(R.id.qboConDisConTv).text =
                                getString(R.string.connect_to_qbo)
                            rootView.findViewById<TextView>(R.id.qboConDisConTv).setBackgroundColor(rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(R.color.colorLightGreen))
                            businessRV.visibility = View.GONE
                        }
                        // setOnClickListener replaces any earlier listener, so repeated calls do
                        // not stack handlers.
                        rootView.findViewById<TextView>(R.id.qboConDisConTv)
                            .setOnClickListener { getBusinessMembersLambda0(this, it) }
                    }

                    "Xero" -> {
                        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.VISIBLE
                        setXeroConnectDisConnectUI()
                        rootView.findViewById<ImageView>(R.id.xeroConDisConIv)
                            .setOnClickListener { getBusinessMembersLambda1(this, it) }
                    }

                    "Reckon" -> {
                        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility = View.VISIBLE

                        // For Reckon this adapter replaces the single-entry one set above, so the
                        // list shows the ReckonBooksResponseAL rows instead. Code that changes
                        // that list must notify this adapter.
                        ReckonBusinessAdapter = BusinessListRVAdapterGenric(
                            requireContext(),
                            ReckonBooksResponseAL,
                            (AccountSettingFragment::class.java.name),
                            (object : OnSubscribeClickListenerGenric<ReckonBooksResponse> {
                                override fun onSubscribeClicked(business: ReckonBooksResponse) {
                                    getCompanyByLoggedInCompanyId(business)
                                }
                                override fun onUnSubscribeClicked(business: ReckonBooksResponse) {
                                    val bookName = business.bookName
                                    // The book name fills the placeholder in the Disconnect_Reckon
                                    // text.
                                    DialogUtil.showTwoButtonDialog(requireContext(), "",
                                        java.lang.String.format(
                                            requireContext().getString(R.string.Disconnect_Reckon),
                                            bookName
                                        )
                                        , getString(R.string.ok), getString(R.string.cancel),
                                        object : DialogUtil.OnAlertOptionSelection {
                                            override fun onPositiveClicked(
                                                dialogInterface: DialogInterface,
                                                which: Int
                                            ) {
                                                // The list is hidden before the stored Reckon data
                                                // is cleared.
                                                businessRV.visibility = View.GONE
                                                AppSharedPref.clearSharedPreference(AppSharedPref.PREF_LOCATION_NAME2)
                                                DialogUtil.disMissDialog()
                                                // Runs last, after the preferences are cleared and
                                                // the dialog is closed.
                                                setReckonConnectDisConnectUI()
                                            }
                                        })
                                }
                                override fun onAvailableSubscribeClicked(business: ReckonBooksResponse) {
                                    getCompanyByLoggedInCompanyId(business)
                                }
                                override fun onChangeBookClicked(business: ReckonBooksResponse) {
                                    val bookName = business.bookName
                                    // With no arguments the text still goes through the formatter,
                                    // so a literal percent sign in change_book must be written as
                                    // %%.
                                    DialogUtil.showTwoButtonDialog(requireContext(), "Change book",
                                        java.lang.String.format(
                                            requireContext().getString(R.string.change_book)
                                        )
                                        , getString(R.string.ok), getString(R.string.cancel),
                                        object : DialogUtil.OnAlertOptionSelection {
                                            override fun onPositiveClicked(
                                                dialogInterface: DialogInterface,
                                                which: Int
                                            ) {

                                                // The dialog is closed before the company lookup
                                                // starts.
                                                DialogUtil.disMissDialog()
                                                getCompanyByLoggedInCompanyId(business)
                                            }
                                        })
                                }
                            })
                        )
                        businessRV.adapter = ReckonBusinessAdapter
                        setReckonConnectDisConnectUI()
                        rootView.findViewById<Button>(R.id.reckonConDisConIv)
                            .setOnClickListener { getBusinessMembersLambda2(this, it) }
                    }
                }
            }
            "FreshBooks" -> {
                freshBooksBusinessAdapter = BusinessListRVAdapterGenric(
                    requireContext(),
                    freshBooksBusinessesResponseAL,
                    (AccountSettingFragment::class.java.name),
                    (object : OnSubscribeClickListenerGenric<FreshBooksBusinessMembersResponse> {
                        override fun onSubscribeClicked(business: FreshBooksBusinessMembersResponse) {
                            getCompanyByLoggedInCompanyId(business)
                        }

                        override fun onUnSubscribeClicked(business: FreshBooksBusinessMembersResponse) {
                            TODO("Not yet implemented")
                        }

                        override fun onAvailableSubscribeClicked(business: FreshBooksBusinessMembersResponse) {
                            TODO("Not yet implemented")
                        }

                        override fun onChangeBookClicked(business: FreshBooksBusinessMembersResponse) {
                            TODO("Not yet implemented")
                        }
                    })
                )
                // The adapter is attached before the fetch starts, so the list has somewhere to
                // show the results.
                businessRV.adapter = freshBooksBusinessAdapter
                getFreshBooksBusinessMembers()
            }
            "ZarMoney" -> {
                zarMoneyBusinessAdapter = BusinessListRVAdapterGenric(
                    requireContext(),
                    zarMoneyBusniessMembersResponseAL,
                    (AccountSettingFragment::class.java.name),
                    (object : OnSubscribeClickListenerGenric<ZarMoneyBusniessMembersResponse> {
                        override fun onSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
                            getCompanyByLoggedInCompanyId(business)
                        }
                        override fun onUnSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
                            TODO("Not yet implemented")
                        }
                        override fun onAvailableSubscribeClicked(business: ZarMoneyBusniessMembersResponse) {
                            TODO("Not yet implemented")
                        }
                        override fun onChangeBookClicked(business: ZarMoneyBusniessMembersResponse) {
                            TODO("Not yet implemented")
                        }
                    })
                )
                // As with FreshBooks, the adapter is in place before the members are fetched.
                businessRV.adapter = zarMoneyBusinessAdapter
                getZarMoneyBusinessMembers()
            }
            "QuickBooksDesktop" -> {
                rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE

                // QuickBooksDesktop shows the L2 panel and hides the other desktop panel.
                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility = View.GONE
            }
            else -> {
                showIntegrationOption()
            }
        }
    }

    /**
     * Declaring this after getBusinessMembers is harmless: all property initializers run while the
     * fragment is constructed, before any method can run.
     */
    private var zarMoneyBusniessMembersResponseAL: ArrayList<ZarMoneyBusniessMembersResponse> = ArrayList()

    /**
     * A lateinit property. Reading it before a branch of getBusinessMembers has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var zarMoneyBusinessAdapter: BusinessListRVAdapterGenric<ZarMoneyBusniessMembersResponse>
}
