/*
 * Drives the account-settings screen: it reads the stored integration value from AppSharedPref and
 * picks which panel, button state and business list to show, falling back to the integration
 * chooser when the value is missing or unknown, or when a load fails. Connecting starts a login
 * activity for result through authorizeWith, and onActivityResult then reloads a list, asks the
 * server to connect or pops the navigation stack, depending on the stored integration. Selecting a
 * business first fetches the logged-in company and may confirm with a dialog; it then posts the
 * selection and either reloads the Reckon books or navigates to the upload screen. Each network
 * call is enqueued through ApiConnection behind a progress dialog, and many callbacks write their
 * results back into AppSharedPref, which is the state these steps share. The lateinit root view
 * and adapters must be assigned before the callbacks that touch them run.
 */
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
import android.content.DialogInterface
import android.widget.Button
import android.widget.LinearLayout
import com.calreria.mmcreceipt.adpter.OnSubscribeClickListenerGenric
import com.calreria.mmcreceipt.dialogs.DialogUtil
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.navigation.fragment.findNavController
import com.calreria.mmcreceipt.activities.FreshBooksLoginActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.InsertMMCQBDConnectionRequest
import com.calreria.mmcreceipt.model.InsertMMCQBDConnectionResponse
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.view.WindowManager
import com.google.gson.Gson
import com.calreria.mmcreceipt.model.UpdateIntegrationDataRequest
import com.calreria.mmcreceipt.model.UpdateIntegrationDataResponse
import com.calreria.mmcreceipt.model.GetCompanyByBusinessId
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.FreshBooksSignupRequestAS
import com.calreria.mmcreceipt.model.GetCompanyByLoggedInCompanyIdResponse
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.utility.PasswordUtils
import com.calreria.mmcreceipt.utility.UserType
import androidx.core.os.bundleOf
import com.facebook.appevents.AppEventsLogger
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.model.QBOConnectDisConnectRes
import com.calreria.mmcreceipt.model.AuthorizeWithXeroRequest
import com.calreria.mmcreceipt.model.ChangeBookModel
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse

/**
 * Account settings screen. It shows the connect or disconnect controls and the business list for
 * whichever accounting integration is stored in AppSharedPref.
 *
 * It loads the linked FreshBooks businesses and saves a QuickBooks Desktop connection, with both
 * calls made asynchronously through ApiConnection. It also loads the ZarMoney business list and
 * checks whether a FreshBooks business already has a company before selecting it.
 *
 * Serves as the single click listener for every auth icon and account link that initView
 * registers.
 */
class AccountSettingFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Request code that authorizeWith passes to startActivityForResult. onActivityResult
         * ignores any result that does not carry this code together with RESULT_OK, so both places
         * must keep using this constant.
         */
        private const val GET_BUSINESS_REQUEST_CODE = 101
    }

    /**
     * Rows of the FreshBooks business list. getFreshBooksBusinessMembers clears and refills it on
     * each successful load, ordered by is_owner, and gives this same list object to the adapter it
     * builds there.
     */
    var freshBooksBusinessesResponseAL: ArrayList<FreshBooksBusinessMembersResponse> = ArrayList()
    /**
     * Rows shown by zarMoneyBusinessAdapter. For the "ZarMoney" value it holds the businesses
     * loaded by getZarMoneyBusinessMembers, sorted by name. For the "Reckon", "QuickBook" and
     * "Xero" values it holds one synthetic entry built from the stored business name.
     */
    private var zarMoneyBusniessMembersResponseAL: ArrayList<ZarMoneyBusniessMembersResponse> = ArrayList()
    /**
     * Rows of the Reckon book list. getReckonMultipleBooks fills it in the grouped order produced
     * by getfilterreckonbooks: subscribed books, then available books, then books subscribed by
     * another company.
     */
    private var ReckonBooksResponseAL: ArrayList<ReckonBooksResponse> = ArrayList()
    /**
     * Index of the entry whose isSelected is true, in whichever list was loaded last; -1 means
     * none. Each list load resets it to -1 before searching, and the single-entry branch of
     * getBusinessMembers sets it to 0.
     */
    var selectedBusinessPosition = -1

    /**
     * Inflated layout, assigned in onCreateView before initView runs. Network callbacks look up
     * panels through this field, so it must be set before any request is started.
     */
    private lateinit var rootView: View
    /**
     * getBusinessMembers creates this adapter for the "FreshBooks" value, and
     * getFreshBooksBusinessMembers replaces it with a new one after each successful load.
     */
    private lateinit var freshBooksBusinessAdapter: BusinessListRVAdapterGenric<FreshBooksBusinessMembersResponse>
    /**
     * Created in getBusinessMembers, both for the synthetic single entry and for the "ZarMoney"
     * value. getZarMoneyBusinessMembers only refreshes it, so it must be assigned before that
     * load's callback runs.
     */
    private lateinit var zarMoneyBusinessAdapter: BusinessListRVAdapterGenric<ZarMoneyBusniessMembersResponse>
    /**
     * Created only in the "Reckon" branch of getBusinessMembers, before
     * setReckonConnectDisConnectUI starts the book load whose callback updates it. Any path that
     * reaches getReckonMultipleBooks relies on that branch having run first.
     */
    private lateinit var ReckonBusinessAdapter: BusinessListRVAdapterGenric<ReckonBooksResponse>
    private lateinit var businessRV: RecyclerView
    /**
     * Copy of the isAuthorized extra from the latest login result. onActivityResult acts on the
     * stored integration only when this is true.
     */
    private var isAuthorized = false

    /**
     * Assigned in onCreateView and read in saveUserDetailsAndGo, which logs the sign_up event to
     * it.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The instance comes from the application context, so getting it does not depend on the
        // fragment being attached. It must exist before saveUserDetailsAndGo logs to it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(MMCReceiptApplication.appContext)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The field is filled before initView runs, because getBusinessMembers,
        // which initView calls, reads the field rather than the parameter.
        rootView = inflater.inflate(R.layout.fragment_account_setting, container, false)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {

        // The fragment is the listener for all of these views, and onClick tells them apart by
        // view id. A view added here needs a matching branch in onClick, or its clicks do nothing.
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

        // Prefills the company email field with the login email stored under prefKeyUserEmail.
        rootView.findViewById<EditText>(R.id.company_email_tv).setText(AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString())
        // The secret field is written only when a connection secret has been stored, which
        // updateIntegrationDataC does after a successful QuickBooksDesktop setup. Otherwise the
        // layout's own text stays.
        if(AppSharedPref.getStringPreferences(requireContext(), "connectionSecret") != null)
        rootView.findViewById<EditText>(R.id.et_secret).setText(AppSharedPref.getStringPreferences(requireContext(), "connectionSecret"))

        // The layout manager is set before getBusinessMembers, which attaches the first adapter
        // and may start a request whose callback fills the list.
        businessRV.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        getBusinessMembers()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }


    /**
     * Builds the UI for the stored integration. "Reckon", "QuickBook" and "Xero" show one
     * preselected synthetic row and then their own panel. "FreshBooks" and "ZarMoney" attach an
     * adapter and then fetch their lists. "QuickBooksDesktop" shows its panel without a request.
     * Any other value, including no stored value, falls to showIntegrationOption. Each adapter is
     * created before its load starts, because the load callbacks use it.
     */
    private fun getBusinessMembers() {
        println("businessmebembrs")
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon", "QuickBook", "Xero" -> {

                // Show the stored business as the single, already selected entry
                val zarMoneyBusniessMembersResponse = ZarMoneyBusniessMembersResponse()
                // The stored business name is wrapped as a subscribed, selected ZarMoney-type row,
                // so the shared adapter can show the connected business without a list request.
                // Example: a stored name of "Main Books" gives one row, "Main Books", at position
                // 0.
                zarMoneyBusniessMembersResponse.apply {
                    isSubscribed = true
                    name = AppSharedPref.getStringPreferences(requireContext(), "prefKeySelectedFreshBooksBusinessName")
                    canPushFreshBooksBill = true
                    isSelected = true
                }

                // Clearing first keeps the list at exactly one entry when getBusinessMembers runs
                // again, as it does from onActivityResult for "QuickBook".
                zarMoneyBusniessMembersResponseAL.clear()
                zarMoneyBusniessMembersResponseAL.add(zarMoneyBusniessMembersResponse)
                selectedBusinessPosition = 0
                // The adapter receives the fragment's class name as its third argument. A
                // subscribe click on the row leads to getCompanyByLoggedInCompanyId.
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
                // Position 0 is passed explicitly and the adapter is refreshed, so the single row
                // is drawn as selected.
                zarMoneyBusinessAdapter.setSelectedBusinessPosition(selectedBusinessPosition)
                zarMoneyBusinessAdapter.notifyDataSetChanged()

                // The chooser and the FreshBooks and ZarMoney panels are hidden for all three
                // values. The nested when below then picks which of the QuickBook, Xero or Reckon
                // panels to show.
                rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility = View.GONE

                // Reads the same stored value again to pick the panel; the outer branch has
                // already narrowed it to "QuickBook", "Xero" or "Reckon".
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "QuickBook" -> {
                        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.VISIBLE
                        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
                        // The button label, color and list visibility follow
                        // prefKeyIsQBOConnected. Connected gives the disconnect label on orange
                        // with the list shown; otherwise the connect label appears on green with
                        // the list hidden. connectDisconnectWithQBO applies the same mapping after
                        // its request returns.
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
                        // toggleQboOrAuthorize reads the stored flag at click time and either
                        // disconnects or starts the login.
                        rootView.findViewById<TextView>(R.id.qboConDisConTv)
                            .setOnClickListener { toggleQboOrAuthorize(this, it) }
                    }

                    "Xero" -> {
                        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.VISIBLE
                        // Sets the icon and list visibility from
                        // prefKeyIsIntegrationSoftwareConnected. The click handler below uses the
                        // same flag to choose between a disconnect dialog and the Xero login.
                        setXeroConnectDisConnectUI()
                        rootView.findViewById<ImageView>(R.id.xeroConDisConIv)
                            .setOnClickListener { toggleIntegrationOrXero(this, it) }
                    }

                    "Reckon" -> {
                        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility = View.VISIBLE

                        // Replaces the adapter just attached for the synthetic row, so for
                        // "Reckon" the list shows the books in ReckonBooksResponseAL once
                        // getReckonMultipleBooks fills it. Subscribe and available-subscribe
                        // clicks both go through getCompanyByLoggedInCompanyId, while unsubscribe
                        // and change-book clicks open confirmation dialogs.
                        ReckonBusinessAdapter = BusinessListRVAdapterGenric(
                            requireContext(),
                            ReckonBooksResponseAL,
                            (AccountSettingFragment::class.java.name),
                            (object : OnSubscribeClickListenerGenric<ReckonBooksResponse> {
                                override fun onSubscribeClicked(business: ReckonBooksResponse) {
                                    getCompanyByLoggedInCompanyId(business)
                                }
                                override fun onUnSubscribeClicked(business: ReckonBooksResponse) {
                                    // The book name is inserted into the Disconnect_Reckon string
                                    // with String.format before the dialog is shown.
                                    val bookName = business.bookName
                                    DialogUtil.showTwoButtonDialog(requireContext(), "",
                                        java.lang.String.format(
                                            requireContext().getString(R.string.Disconnect_Reckon),
                                            bookName
                                        )
                                        , getString(R.string.ok), getString(R.string.cancel),
                                        object : DialogUtil.OnAlertOptionSelection {
                                            override fun onNegativeButtonSelected() {
                                            }

                                            override fun onPositiveButtonSelected() {
                                                // The list is hidden before the disconnect request
                                                // is sent.
                                                businessRV.visibility = View.GONE
                                                // connectDisconnectWithRECKON only enqueues the
                                                // request. Its success callback stores the new
                                                // connected flag and runs
                                                // setReckonConnectDisConnectUI again, so the call
                                                // made after the dialog closes still sees the flag
                                                // from before the response.
                                                connectDisconnectWithRECKON()
                                                DialogUtil.disMissDialog()
                                                // Runs last, after the request is sent and the
                                                // dialog is closed.
                                                setReckonConnectDisConnectUI()
                                            }
                                        })
                                }
                                override fun onAvailableSubscribeClicked(business: ReckonBooksResponse) {
                                    getCompanyByLoggedInCompanyId(business)
                                }
                                override fun onChangeBookClicked(business: ReckonBooksResponse) {
                                    // The change_book string is passed through String.format with
                                    // no arguments. The confirm listener receives this fragment
                                    // and the tapped book.
                                    DialogUtil.showTwoButtonDialog(requireContext(), "Change book",
                                        java.lang.String.format(
                                            requireContext().getString(R.string.change_book)
                                        )
                                        , getString(R.string.ok), getString(R.string.cancel),
                                        ReckonChangeBookConfirmListener(this@AccountSettingFragment, business))
                                }
                            })
                        )
                        businessRV.adapter = ReckonBusinessAdapter
                        // Must come after the adapter assignment above: it starts
                        // getReckonMultipleBooks, whose callback calls methods on
                        // ReckonBusinessAdapter.
                        setReckonConnectDisConnectUI()
                        // The click handler reads prefKeyIsIntegrationSoftwareConnected at click
                        // time and either opens the disconnect dialog or starts the Reckon login.
                        rootView.findViewById<Button>(R.id.reckonConDisConIv)
                            .setOnClickListener { toggleIntegrationOrReckon(this, it) }
                    }
                }
            }
            "FreshBooks" -> {
                // Until the load below succeeds, this adapter shows the current, possibly stale,
                // contents of freshBooksBusinessesResponseAL. A successful load swaps in a new
                // adapter with a different click listener.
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
                businessRV.adapter = freshBooksBusinessAdapter
                // The load's callback switches the panels: the FreshBooks panel for a non-empty
                // list, and the chooser otherwise.
                getFreshBooksBusinessMembers()
            }
            "ZarMoney" -> {
                // Must be assigned before getZarMoneyBusinessMembers runs, because that callback
                // refreshes this adapter instead of creating one.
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
                getZarMoneyBusinessMembers()
            }
            "QuickBooksDesktop" -> {
                // No request is made. The chooser and the first desktop panel are hidden and
                // qboAuthorizedLDesktopL2 is shown, the same panel that a successful desktop
                // connection request switches to.
                rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE

                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility = View.GONE
            }
            else -> {
                // Also covers a missing stored value, since a null subject matches none of the
                // string branches.
                showIntegrationOption()
            }
        }
    }

    /**
     * When prefKeyIsIntegrationSoftwareConnected is true, this asks for confirmation, with the
     * stored business name inserted into disconnect_from_accounting, and hands the choice to
     * DisconnectXeroConfirmListener. Otherwise it starts the Xero login with the same URL that
     * onClick uses for the Xero icon.
     */
    private fun toggleIntegrationOrXero(fragment: AccountSettingFragment, view: View) {
        if (AppSharedPref.getBooleanPreferences(
                fragment.requireContext(),
                "prefKeyIsIntegrationSoftwareConnected"
            )
        )
            DialogUtil.showTwoButtonDialog(
                fragment.requireContext(), "",
                java.lang.String.format(
                    fragment.requireContext().getString(R.string.disconnect_from_accounting),
                    AppSharedPref.getStringPreferences(
                        fragment.requireContext(),
                        "prefKeySelectedFreshBooksBusinessName"
                    )
                ), fragment.getString(R.string.ok), fragment.getString(R.string.cancel),
                DisconnectXeroConfirmListener(fragment))
        else
            fragment.authorizeWith(
                "https://login.xero.com/identity/connect/authorize?response_type=code&client_id=YOUR_XERO_CLIENT_ID&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile accounting.transactions offline_access accounting.attachments accounting.settings accounting.contacts&state=123",
                "Xero"
            )
    }

    /**
     * Makes the same decision as toggleIntegrationOrXero, keyed on
     * prefKeyIsIntegrationSoftwareConnected. The disconnect confirmation goes to
     * ReckonUnsubscribeConfirmListener, and the disconnected state starts the Reckon login with
     * the same URL as the reckonAuthIv click.
     */
    private fun toggleIntegrationOrReckon(fragment: AccountSettingFragment, view: View) {
        if (AppSharedPref.getBooleanPreferences(
                fragment.requireContext(),
                "prefKeyIsIntegrationSoftwareConnected"
            )
        ) {
            DialogUtil.showTwoButtonDialog(
                fragment.requireContext(), "",
                java.lang.String.format(
                    fragment.requireContext().getString(R.string.disconnect_from_accounting),
                    AppSharedPref.getStringPreferences(
                        fragment.requireContext(),
                        "prefKeySelectedFreshBooksBusinessName"
                    )
                ), fragment.getString(R.string.ok), fragment.getString(R.string.cancel),
                ReckonUnsubscribeConfirmListener(fragment))
        } else
            fragment.authorizeWith(
                "https://identity.reckon.com/connect/authorize?client_id=YOUR_RECKON_CLIENT_ID&response_type=code&scope=openid+read+write+offline_access+profile+email&redirect_uri=https://receipts.example/freshbooks-login/&state=random_state&nonce=random_nonce",
                "Reckon"
            )
    }

    /**
     * Unlike the Xero and Reckon toggles, this reads prefKeyIsQBOConnected and disconnects at
     * once, without a dialog. For the login it appends the stored realm id after the trailing
     * slash of the state value, which the plain qboAuthIv click does not do. Example: a stored
     * realm id of 12345 makes the URL end in "/12345".
     */
    private fun toggleQboOrAuthorize(fragment: AccountSettingFragment, view: View) {
        if (AppSharedPref.getBooleanPreferences(
                fragment.requireContext(),
                "prefKeyIsQBOConnected"
            )
        ) {
            fragment.connectDisconnectWithQBO(false)
        } else
            fragment.authorizeWith(
                "https://appcenter.intuit.com/connect/oauth2?client_id=YOUR_QBO_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile address phone com.intuit.quickbooks.accounting&state=YOUR_QBO_OAUTH_STATE/" + AppSharedPref.getStringPreferences(
                    fragment.requireContext(),
                    "prefKeyQBORealmId"
                ), "QuickBook"
            )
    }

    /**
     * Resets the screen to the integration chooser: authLL stays visible, and every integration
     * panel and the business list are hidden. Many load failures and empty results fall back here.
     */
    private fun showIntegrationOption() {

        rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility =
            View.GONE
        rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility =
            View.GONE
        rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility =
            View.GONE
        businessRV.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // For a null view, v?.id is null and matches no branch. The change-account links start the
        // same login as the matching auth icon; no change link is wired for Reckon.
        when (v?.id) {
            R.id.freshbooksAuthIv, R.id.changeFreshbooksAccountTv -> {
                authorizeWith(
                    "https://auth.freshbooks.com/service/auth/oauth/authorize?client_id=YOUR_FRESHBOOKS_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/",
                    "FreshBooks"
                )
            }
            R.id.zarmoneyAuthIv, R.id.changeZarmoneyAccountTv -> {
                authorizeWith(
                    "https://accounts.zarmoney.com/core/connect/authorize?client_id=YOUR_ZARMONEY_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile offline_access readwrite:basicCompanyInfo readwrite:expenses readwrite:purchases readwrite:vendors readwrite:customers",
                    "ZarMoney"
                )
            }
            R.id.qboAuthIv, R.id.changQboAccountTv -> {
                authorizeWith(
                    "https://appcenter.intuit.com/connect/oauth2?client_id=YOUR_QBO_CLIENT_ID&response_type=code&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile address phone com.intuit.quickbooks.accounting&state=YOUR_QBO_OAUTH_STATE",
                    "QuickBook"
                )
            }
            R.id.xeroAuthIv, R.id.changeXeroAccountTv -> {
                authorizeWith(
                    "https://login.xero.com/identity/connect/authorize?response_type=code&client_id=YOUR_XERO_CLIENT_ID&redirect_uri=https://receipts.example/freshbooks-login/&scope=openid email profile accounting.transactions offline_access accounting.attachments accounting.settings accounting.contacts&state=123",
                    "Xero"
                )
            }
            R.id.reckonAuthIv -> {
                authorizeWith(
                    "https://identity.reckon.com/connect/authorize?client_id=YOUR_RECKON_CLIENT_ID&response_type=code&scope=openid+read+write+offline_access+profile+email&redirect_uri=https://receipts.example/freshbooks-login/&state=random_state&nonce=random_nonce",
                    "Reckon"
                )
            }
            // Shows the first desktop panel and hides the second one and the chooser. Nothing is
            // sent until tv_qbo_desktop is tapped.
            R.id.qboDesktopIv -> {
                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility =
                    View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility =
                    View.GONE
                rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE
            }
            R.id.tv_qbo_desktop -> {
                // Passes the fragment's root view, which is the same object as the rootView field.
                getInsertMMCQBDConnectionRequest(rootView)
            }
            R.id.tv_skip -> {
                showIntegrationOption()
            }
            R.id.copy_tv -> {
                // Reads the current text of the secret field, so the copy includes a value typed
                // by the user or set by getInsertMMCQBDConnectionRequest.
                copyTextToClipboard(requireView().findViewById<EditText>(R.id.et_secret).text.toString())
            }
        }
    }

    private fun copyTextToClipboard(copyText: String)
    {
        // The clip text is trimmed, so leading or trailing spaces in the field are not copied; the
        // label is only metadata. The toast is shown after the clip is set.
        val manager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("userLabel", copyText.trim())
        manager.setPrimaryClip(clipData)
        ProjectUtils.showToast(
            requireContext(),
            getString(R.string.connection_secret_copied_msg)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with another request code or a non-OK result code go to super and are otherwise
        // ignored. A null data intent counts as not authorized.
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK && requestCode == GET_BUSINESS_REQUEST_CODE) {
            println("After autorize businesses data  " + data)
            isAuthorized = data?.getBooleanExtra("isAuthorized", false) ?: false
            if (isAuthorized){
                // Acts on the integration value stored when the result arrives. "Reckon", "Xero"
                // and "ZarMoney" leave this screen by popping the back stack. "QuickBook" rebuilds
                // the panel and then asks the server to connect with the stored realm id.
                // "FreshBooks" reloads the business list. Any other value, such as
                // "QuickBooksDesktop", does nothing.
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "Reckon" -> {
                        findNavController().popBackStack()
                    }
                    "QuickBook" -> {
                        // getBusinessMembers first redraws the QuickBook panel from the old flag.
                        // connectDisconnectWithQBO(true) then updates the button and
                        // prefKeyIsQBOConnected when its response arrives.
                        getBusinessMembers()
                        connectDisconnectWithQBO(true)
                    }
                    "Xero" -> {
                        findNavController().popBackStack()
                    }
                    "FreshBooks" -> {
                        getFreshBooksBusinessMembers()
                    }
                    "ZarMoney" -> {
                        findNavController().popBackStack()
                    }
                }
            }
        }
    }

    // Opens the login screen for the given integration; the outcome arrives in onActivityResult
    fun authorizeWith(authorizeURL: String, authType: String) {
        // The login activity receives the caller, the URL to load and the integration name through
        // the classFrom, url and loginWith extras. Its result comes back with
        // GET_BUSINESS_REQUEST_CODE.
        startActivityForResult(
            Intent(requireContext(), FreshBooksLoginActivity::class.java)
                .putExtra("classFrom", "AccountSettingFragment").putExtra("url", authorizeURL)
                .putExtra("loginWith", authType),
            GET_BUSINESS_REQUEST_CODE
        )
    }

    /**
     * Requests a new QuickBooksDesktop connection for the stored company id and email. On HTTP 200
     * it switches to the second desktop panel, shows the server message, writes the returned
     * connectionId into the secret field and passes it to updateIntegrationDataC, so the two
     * requests run one after the other. Any other HTTP code only hides the progress dialog.
     * Offline, only the no-network dialog is shown.
     */
    private fun getInsertMMCQBDConnectionRequest(rootView:View) {
        if (NetworkUtil.isOnline(requireContext()))
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                val loginEmailName =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )

                val requestModel = InsertMMCQBDConnectionRequest()
                requestModel.companyId = userCompanyId
                requestModel.emailId = loginEmailName
                DialogUtil.showProgress(requireActivity())
                val call: Call<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>> =
                    ApiConnection.getInsertMMCQBDConnectionRequest(requestModel)
                call.enqueue(object : Callback<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>>,
                        response: Response<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>>
                    ) {
                        println("FreshBook AccessToken data success " + response.code())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val responseObject: FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>? =
                                response.body()
                            // connectionId is null when the body or its data is missing; it is
                            // still written to the field and sent on.
                            val connectionId = responseObject?.data?.connectionId
                            rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL2).visibility =
                                View.VISIBLE
                            rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLDesktopL).visibility =
                                View.GONE
                            ProjectUtils.showToast(requireContext(), responseObject?.message)

                            rootView.findViewById<EditText>(R.id.et_secret).setText(connectionId)
                            // The follow-up request starts only from this success path, so a
                            // failed or non-200 connection request stores nothing.
                            updateIntegrationDataC(connectionId)
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("desktop connection" + t.message)

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title), getString(
                                R.string.something_went_wrong_message
                            )
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        else
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
    }


     //==================================Update Integration API
    private fun updateIntegrationDataC(connectionId:String?){
        // Saves the desktop connection as the company's integration. The request carries
        // integrationWith "QuickBooksDesktop", the given secret, the QuickBooks-connected and
        // selected flags set to true, and zero for business id, expiry and creation time. Local
        // preferences change only after a successful response.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val updateIntegrationDataRequest=UpdateIntegrationDataRequest()
                updateIntegrationDataRequest.companyId=AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId")
                updateIntegrationDataRequest.integrationWith="QuickBooksDesktop"
                updateIntegrationDataRequest.connectionSecret=connectionId
                updateIntegrationDataRequest.quickBooksConnected=true
                updateIntegrationDataRequest.canPushFreshBooksBill=true
                updateIntegrationDataRequest.selected=true
                updateIntegrationDataRequest.businessId=0
                updateIntegrationDataRequest.integrationSoftwareConnected=false
                updateIntegrationDataRequest.expiresIn=0
                updateIntegrationDataRequest.createdAt=0
                val updateIntegrationDataCall: Call<UpdateIntegrationDataResponse> =
                    ApiConnection.updateIntegrationData(updateIntegrationDataRequest)
                DialogUtil.showProgress(requireActivity())
                // FLAG_NOT_TOUCHABLE makes the activity window ignore touches while the request
                // runs. onFailure and onResponse both clear it, so any new exit path from the
                // callback must clear it too.
                requireActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
                updateIntegrationDataCall.enqueue(object :
                    Callback<UpdateIntegrationDataResponse> {
                    override fun onFailure(call: Call<UpdateIntegrationDataResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        println("MMC Receipt saveFreshBooksDetails error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }

                    override fun onResponse(
                        call: Call<UpdateIntegrationDataResponse>,
                        response: Response<UpdateIntegrationDataResponse>
                    ) {
                        println("MMC Receipt saveFreshBooksDetails connection success ${response.code()}")
                        DialogUtil.hideProgress(requireActivity())
                        // The touch block is lifted before the response is examined, so it is gone
                        // whatever the outcome.
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                        if (response.code() == 200) {
                            val updateIntegrationDataResponse = response.body()
                            // Preferences are written only when success is true and message is
                            // non-null. Currency, symbol, secret and business name are each stored
                            // only when present. The integration value and the connected flag are
                            // set whenever this branch runs.
                            if (updateIntegrationDataResponse?.success == true) {
                                if (updateIntegrationDataResponse.message != null) {

                                    val defaultCurrency: String? =
                                        updateIntegrationDataResponse.dataUpdateResponse.mmcDefaultCurrency
                                    val defaultCurrencySymbol: String? =
                                        updateIntegrationDataResponse.dataUpdateResponse.mmcDefaultCurrencySymbol

                                    val freshBooksUserName: Any? =
                                        updateIntegrationDataResponse.dataUpdateResponse.selectedFreshBooksBusinessName
                                    val connectionSecret: String? =
                                        updateIntegrationDataResponse.dataUpdateResponse.connectionSecret

                                    defaultCurrency?.let {
                                        AppSharedPref.setStringPreferences(requireContext(), "prefKeyUserCompanyDefaultCurrency", it)
                                    }

                                    defaultCurrencySymbol?.let {
                                        AppSharedPref.setStringPreferences(requireContext(), "prefKeyUserCompanyDefaultSymbol", it)
                                    }
                                    // From here on, getBusinessMembers treats the account as
                                    // "QuickBooksDesktop", and initView prefills the secret field
                                    // from connectionSecret.
                                    AppSharedPref.setStringPreferences(requireContext(),"prefKeyIntegrationWith","QuickBooksDesktop")
                                     connectionSecret?.let {
                                         AppSharedPref.setStringPreferences(requireContext(), "connectionSecret",it)
                                     }
                                   freshBooksUserName?.let {
                                       AppSharedPref.setStringPreferences(requireContext(), "prefKeySelectedFreshBooksBusinessName",freshBooksUserName.toString())
                                   }
                                    AppSharedPref.setBooleanPreferences(requireContext(), "prefKeyIsIntegrationSoftwareConnected", true)

                                }
                            } else {
                                // A false success flag or a missing body shows the server message,
                                // which may be null; a non-200 code shows nothing.
                                DialogUtil.showOkButtonDialog(requireContext(),"", updateIntegrationDataResponse?.message)
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    //==================================End update Integration API

    //==================================FreshBooksBusinessMembers API
    private fun getFreshBooksBusinessMembers() {
        // Loads the FreshBooks businesses for the stored company id, user type and email, then
        // draws them. A successful, non-empty result shows the FreshBooks panel and the list with
        // the selected business marked. An empty list, an unsuccessful body, a non-200 code or a
        // failure falls back to the chooser.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId:Int=AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId")
                val loginType:String?=AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserType")
                val emailOrPhone:String?=AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserEmail")

                val getFreshBooksBusinessMembersCall: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>> =
                    ApiConnection.getFreshBooksBusinessMembers(companyId,loginType,emailOrPhone)
                DialogUtil.showProgress(requireActivity())
                getFreshBooksBusinessMembersCall.enqueue(object :Callback<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>{
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>, response: Response<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>) {
                        println("MMC Receipt getFreshBooksBusinessMembers success ${Gson().toJson(response.body())}/n${response.body()}")
                        // The progress dialog is hidden through the nullable activity, and the
                        // callback stops once the fragment is no longer added, because
                        // requireContext and the view lookups below would throw after detachment.
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val freshBooksBusinessMembersResponse=response.body()
                            // Requires both the success flag and a statuscode of 200 inside the
                            // body, on top of the HTTP 200 checked above.
                            if (freshBooksBusinessMembersResponse?.success==true && freshBooksBusinessMembersResponse?.statuscode==200) {
                                val freshBooksBusinessMembersResponseAL: List<FreshBooksBusinessMembersResponse>? =freshBooksBusinessMembersResponse?.data
                                // The list and the selected position are reset before the size
                                // check, so an empty result leaves the list empty and the position
                                // at -1.
                                freshBooksBusinessesResponseAL.clear()
                                selectedBusinessPosition=-1
                                if (freshBooksBusinessMembersResponseAL!= null && freshBooksBusinessMembersResponseAL.size>0)
                                {
                                    // compareBy on is_owner puts null first, then false, then
                                    // true, and keeps the server order within each group. Example:
                                    // A(owner true), B(false), C(null) becomes C, B, A, so owners
                                    // end up last.
                                    freshBooksBusinessesResponseAL.addAll(freshBooksBusinessMembersResponseAL.sortedWith(compareBy { it.is_owner }))
                                    freshBooksBusinessesResponseAL?.let {
                                        // The first row with isSelected true sets the position. If
                                        // no row is selected, the position stays -1 and the
                                        // adapter receives -1.
                                        for (freshBooksBusinessMembers in freshBooksBusinessesResponseAL){
                                            if (freshBooksBusinessMembers.isSelected==true){
                                                selectedBusinessPosition=freshBooksBusinessesResponseAL.indexOf(freshBooksBusinessMembers)
                                                break
                                            }
                                        }
                                        try {
                                            // A new adapter is created on every load.
                                            freshBooksBusinessAdapter = BusinessListRVAdapterGenric(requireContext(), freshBooksBusinessesResponseAL,AccountSettingFragment::class.java.name,FreshBooksBusinessClickListener(this@AccountSettingFragment))
                                            // The new adapter is attached before the selected
                                            // position is set and the refresh is requested.
                                            businessRV.adapter = freshBooksBusinessAdapter
                                            freshBooksBusinessAdapter.setSelectedBusinessPosition(selectedBusinessPosition)
                                            freshBooksBusinessAdapter.notifyDataSetChanged()
                                        }
                                        catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // The FreshBooks panel is shown together with the list, and
                                    // the chooser and the other integration panels are hidden.
                                    rootView.findViewById<LinearLayout>(R.id.authLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility=View.VISIBLE
                                    rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility=View.GONE

                                    businessRV.visibility=View.VISIBLE
                                }
                                else
                                {
                                    showIntegrationOption()
                                }
                            }
                            else
                            {
                                // The server message is shown as a toast before the chooser
                                // appears.
                                ProjectUtils.showToast(requireContext(),freshBooksBusinessMembersResponse?.message)
                                showIntegrationOption()
                            }
                        } else {
                           showIntegrationOption()
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        showIntegrationOption()
                        println("MMC Receipt getFreshBooksBusinessMembers error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }
    //==================================End FreshBooksBusinessMembers API


    /** Get Zar Money business members*/
    private fun getZarMoneyBusinessMembers() {

        // Loads the ZarMoney businesses for the stored company id. Unlike the FreshBooks load, it
        // keeps the existing adapter, which getBusinessMembers built over
        // zarMoneyBusniessMembersResponseAL, and only refills that list and tells the adapter to
        // redraw.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val selectedBusinessId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val callInfo: Call<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>> = ApiConnection.getZarMoneyBusinessMembers(selectedBusinessId)

                DialogUtil.showProgress(requireActivity())
                callInfo.enqueue(object : Callback<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>>
                    ) {
                        println("MMC Receipt getFreshBooksBusinessMembers success ${Gson().toJson(response.body())}/n${response.body()}")
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val migrationBusinessMembers = response.body()
                            if (migrationBusinessMembers?.success == true && migrationBusinessMembers.statuscode == 200) {
                                val getZarMoneyBusinessMembersList = migrationBusinessMembers.data
                                zarMoneyBusniessMembersResponseAL.clear()
                                selectedBusinessPosition = -1
                                if (getZarMoneyBusinessMembersList!=null &&
                                    getZarMoneyBusinessMembersList.size > 0) {

                                    // Sorted by name, with null names first. Example: "Zeta",
                                    // null, "Alpha" becomes null, "Alpha", "Zeta".
                                    zarMoneyBusniessMembersResponseAL.addAll(getZarMoneyBusinessMembersList.sortedWith(compareBy { it.name }))

                                    // The first row with isSelected true sets the position; -1
                                    // remains when no row is selected.
                                    for (i in zarMoneyBusniessMembersResponseAL) {
                                        if (i.isSelected == true) {
                                            selectedBusinessPosition = zarMoneyBusniessMembersResponseAL.indexOf(i)
                                            break
                                        }
                                    }
                                    // Relies on zarMoneyBusinessAdapter having been assigned in
                                    // getBusinessMembers before this load started.
                                    zarMoneyBusinessAdapter.setSelectedBusinessPosition(selectedBusinessPosition)
                                    zarMoneyBusinessAdapter.notifyDataSetChanged()

                                    /** Migration Authorized layout*/
                                    rootView.findViewById<LinearLayout>(R.id.authLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility=View.VISIBLE
                                    rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility=View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility=View.GONE

                                    businessRV.visibility=View.VISIBLE
                                } else {
                                    showIntegrationOption()
                                }
                            } else {
                                // An unsuccessful body shows a fixed no-company message rather
                                // than the server's own message.
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getString(R.string.accounting_no_company_error_message)
                                )
                                showIntegrationOption()
                            }
                        } else {
                            showIntegrationOption()
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>>,
                        t: Throwable
                    ) {

                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        showIntegrationOption()
                        println("MMC Receipt getFreshBooksBusinessMembers error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /** Get FreshBooks MMC Company By BusinessId*/
    private fun getFreshBooksMMCCompanyByBusinessId(freshBookSelectedBusinessMembersResponse: FreshBooksBusinessMembersResponse) {

        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val callInfo: Call<MutableList<GetCompanyByBusinessId>> = ApiConnection.getCompanyByBusinessId(freshBookSelectedBusinessMembersResponse.id) as Call<MutableList<GetCompanyByBusinessId>>

                DialogUtil.showProgress(requireActivity())
                callInfo.enqueue(object : Callback<MutableList<GetCompanyByBusinessId>> {
                    override fun onResponse(
                        call: Call<MutableList<GetCompanyByBusinessId>>,
                        response: Response<MutableList<GetCompanyByBusinessId>>
                    ) {
                        println("MMC Receipt getCompanyByBusinessId success ${response.code()}")
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val getCompanyByBusinessIdResponse = response.body()
                            if (getCompanyByBusinessIdResponse?.size == 0) {

                                // No company exists for this business yet, so ask before selecting it
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    String.format(requireContext().getString(R.string.freshbooks_owner_company_confirmation), freshBooksBusinessesResponseAL?.get(selectedBusinessPosition)?.name),
                                    requireContext().getString(R.string.ok),
                                    requireContext().getString(R.string.cancel),
                                    object : DialogUtil.OnAlertOptionSelection {

                                        override fun onNegativeButtonSelected() {
                                            selectedBusinessPosition = -1
                                        }

                                        override fun onPositiveButtonSelected() {
                                            try {
                                                selectFreshBooksBusiness(freshBooksBusinessesResponseAL?.get(selectedBusinessPosition))
                                            } catch (e: NullPointerException) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                )
                            } else {
                                selectFreshBooksBusiness(freshBooksBusinessesResponseAL?.get(selectedBusinessPosition))
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<MutableList<GetCompanyByBusinessId>>,
                        t: Throwable
                    ) {

                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getCompanyByBusinessId error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }


    /**
     * Posts the chosen business as the company's selected account. The fields depend on the
     * runtime type: FreshBooks rows send accountId and their own push flag, ZarMoney rows send
     * their name as the account id, and Reckon rows send bookId with an id of 0. Any other type
     * sends the initial empty values. On HTTP 200, a ZarMoney selection also stores its id, and
     * the stored integration decides the next step: "Reckon" reloads the books, and any other
     * value navigates to the upload screen.
     */
    private fun <T> selectFreshBooksBusiness(business: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                var accountId = ""
                var Id: Int? = null
                var name = ""
                var canPushFreshBooksBill = false
                var isFreshBooksConnected = false
                var integrationWith = ""


                // T is unconstrained, so the type is checked at run time, and smart casts make
                // each branch's fields available.
                when (business) {
                    is FreshBooksBusinessMembersResponse -> {
                        accountId = business.accountId.toString()
                        Id = business.id
                        name = business.name.toString()
                        // A null push flag on a FreshBooks row is sent as false.
                        canPushFreshBooksBill = business.canPushFreshBooksBill ?: false
                        isFreshBooksConnected = true
                        integrationWith = "FreshBooks"
                    }
                    is ZarMoneyBusniessMembersResponse -> {
                        accountId = business.name.toString()
                        Id = business.id
                        name = business.name.toString()
                        canPushFreshBooksBill = true
                        isFreshBooksConnected = true
                        integrationWith = "ZarMoney"
                    }
                    is ReckonBooksResponse -> {
                        accountId = business.bookId.toString()
                        Id = 0
                        name = business.bookName.toString()
                        canPushFreshBooksBill = true
                        isFreshBooksConnected = true
                        integrationWith = "Reckon"
                    }
                }
                // The fifth argument is the literal true for every type; the other arguments come
                // from the branch above.
                val call: Call<BaseResponse> =
                    ApiConnection.updateFreshbookBusinessAccountId(
                        accountId,
                        Id,
                        name,
                        userCompanyId,
                        true,
                        canPushFreshBooksBill,
                        integrationWith,
                        isFreshBooksConnected,
                    )

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        val logMessage = "MMC Receipt selectFreshBooksBusiness success ${
                            Gson().toJson(
                                response.body()
                            )
                        }" + "/n" + response.body().toString()
                        println(logMessage)
                        DialogUtil.hideProgress(requireActivity())
                        // A non-200 response only hides the progress dialog.
                        if (response.code() == 200) {
                            ProjectUtils.showToast(
                                requireContext(),
                                "<b>$name</b> connected successfully."
                            )
                            // Only ZarMoney selections store their id, under
                            // prefKeyZarMoneyConnectedBusinessId.
                            if (business is ZarMoneyBusniessMembersResponse) {
                                AppSharedPref.setIntPreferences(
                                    requireContext(), "prefKeyZarMoneyConnectedBusinessId",
                                    business.id
                                )
                            }
                            // For "Reckon" the screen stays and the book list is reloaded; any
                            // other integration leaves through the navigation action.
                            if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "Reckon") {
                                getReckonMultipleBooks()
                            } else {
                                findNavController().navigate(R.id.action_nav_account_setting_to_nav_view_upload)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        val logMessage = "MMC Receipt selectFreshBooksBusiness error ${t.message}"
                        println(logMessage)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Reckon variant of selectFreshBooksBusiness, called from getCompanyByLoggedInCompanyId. It
     * calls updateFreshbookBusinessAccountIdReckon instead. FreshBooks and ZarMoney rows keep the
     * connected flag false and the integration name empty. On a 200 response with the stored
     * "Reckon" value, it sets prefKeyIsIntegrationSoftwareConnected to true before reloading the
     * books.
     */
    private fun <T> selectFreshBooksBusinessReckon(business: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                var accountId = ""
                var Id: Int? = null
                var name = ""
                var canPushFreshBooksBill = false
                var isFreshBooksConnected = false
                var integrationWith = ""


                when (business) {
                    is FreshBooksBusinessMembersResponse -> {
                        accountId = business.accountId.toString()
                        Id = business.id
                        name = business.name.toString()
                        canPushFreshBooksBill = business.canPushFreshBooksBill ?: false
                    }
                    is ZarMoneyBusniessMembersResponse -> {
                        accountId = business.name.toString()
                        Id = business.id
                        name = business.name.toString()
                        canPushFreshBooksBill = true
                    }
                    is ReckonBooksResponse -> {
                        accountId = business.bookId.toString()
                        Id = 0
                        name = business.bookName.toString()
                        canPushFreshBooksBill = true
                        isFreshBooksConnected = true
                        integrationWith = "Reckon"
                    }
                }
                // The arguments are built the same way as in selectFreshBooksBusiness, apart from
                // the flags described above for non-Reckon rows.
                val call: Call<BaseResponse> =
                    ApiConnection.updateFreshbookBusinessAccountIdReckon(
                        accountId,
                        Id,
                        name,
                        userCompanyId,
                        true,
                        canPushFreshBooksBill,
                        integrationWith,
                        isFreshBooksConnected,
                    )

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        val logMessage = "MMC Receipt selectFreshBooksBusiness success ${
                            Gson().toJson(
                                response.body()
                            )
                        }" + "/n" + response.body().toString()
                        println(logMessage)
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            ProjectUtils.showToast(
                                requireContext(),
                                "<b>$name</b> connected successfully."
                            )
                            if (business is ZarMoneyBusniessMembersResponse) {
                                AppSharedPref.setIntPreferences(
                                    requireContext(), "prefKeyZarMoneyConnectedBusinessId",
                                    business.id
                                )
                            }
                            if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "Reckon") {
                                // Set before the reload, so later reads of the flag, in
                                // setReckonConnectDisConnectUI and in the Reckon toggle button,
                                // see the account as connected.
                                AppSharedPref.setBooleanPreferences(
                                    requireContext(),
                                    "prefKeyIsIntegrationSoftwareConnected", true
                                )
                                getReckonMultipleBooks()
                            } else {
                                findNavController().navigate(R.id.action_nav_account_setting_to_nav_view_upload)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        val logMessage = "MMC Receipt selectFreshBooksBusiness error ${t.message}"
                        println(logMessage)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }



    /**
     * Fetches the companies for the stored company id and uses the first entry to decide whether
     * selecting a business needs confirmation. For "Reckon", a null selectedAccountId or a
     * subscribed book is selected at once; otherwise a dialog names the book. For other
     * integrations, a selectedBusinessId of 0 selects at once, and any other value asks first. A
     * null or empty body does nothing beyond hiding the progress dialog.
     */
    fun <T> getCompanyByLoggedInCompanyId(selectedBusiness: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call = ApiConnection.getCompanyByLoggedInCompanyId(companyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<List<GetCompanyByLoggedInCompanyIdResponse>> {
                    override fun onResponse(
                            call: Call<List<GetCompanyByLoggedInCompanyIdResponse>>,
                            response: Response<List<GetCompanyByLoggedInCompanyIdResponse>>
                    ) {
                        println("MMC Receipt getCompanyByLoggedInCompanyId success " + response.code())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val resBody = response.body()
                            if (resBody != null && resBody.isNotEmpty()) {

                                if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "Reckon") {
                                    // isSubscribed is null when the row is not a
                                    // ReckonBooksResponse, which leads to the confirmation dialog.
                                    val isSubscribed = if (selectedBusiness is ReckonBooksResponse) selectedBusiness.isSubscribed else null
                                    // No account selected yet, or a subscribed book: select directly; otherwise ask first
                                    if (resBody[0].selectedAccountId.equals(null))
                                        selectFreshBooksBusinessReckon(selectedBusiness)
                                    else {
                                        if (isSubscribed == true)
                                            selectFreshBooksBusinessReckon(selectedBusiness)
                                        else {
                                            val bookName = if (selectedBusiness is ReckonBooksResponse) selectedBusiness.bookName else null
                                            DialogUtil.showTwoButtonDialog(
                                                    requireContext(),
                                                    "",
                                                    String.format(requireContext().getString(R.string.freshbooks_owner_company_confirmation), bookName),
                                                    requireContext().getString(R.string.ok),
                                                    requireContext().getString(R.string.cancel),
                                                    object : DialogUtil.OnAlertOptionSelection {
                                                        override fun onNegativeButtonSelected() {
                                                        }

                                                        override fun onPositiveButtonSelected() {
                                                                selectFreshBooksBusinessReckon(selectedBusiness)
                                                        }
                                                    }
                                            )
                                        }
                                    }
                                } else {
                                    // Only the first company in the response is consulted; any
                                    // further entries are ignored.
                                    val selectedBusinessId = resBody[0].selectedBusinessId
                                    // Example: a selectedBusinessId of 0 selects the tapped
                                    // business with no dialog. A value of 57 shows the
                                    // confirmation with the business name, and only OK goes on to
                                    // selectFreshBooksBusiness.
                                    if (selectedBusinessId == 0)
                                        selectFreshBooksBusiness(selectedBusiness)
                                    else {
                                        // The dialog text receives the row's name; a row of any
                                        // other type gives null.
                                        val bookName = when (selectedBusiness) {
                                            is FreshBooksBusinessMembersResponse -> selectedBusiness.name
                                            is ZarMoneyBusniessMembersResponse -> selectedBusiness.name
                                            else -> null
                                        }
                                        DialogUtil.showTwoButtonDialog(
                                                requireContext(),
                                                "",
                                                String.format(requireContext().getString(R.string.freshbooks_owner_company_confirmation), bookName),
                                                requireContext().getString(R.string.ok),
                                                requireContext().getString(R.string.cancel),
                                                object : DialogUtil.OnAlertOptionSelection {
                                                    override fun onNegativeButtonSelected() {
                                                    }

                                                    override fun onPositiveButtonSelected() {
                                                            selectFreshBooksBusiness(selectedBusiness)
                                                    }
                                                }
                                        )
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<GetCompanyByLoggedInCompanyIdResponse>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getCompanyByLoggedInCompanyId error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Builds a sign-up request from the stored user profile, with a generated password and the
     * owner role, adds the chosen business's fields by runtime type, and posts it. A successful
     * body sets the connected flag and passes the response to saveUserDetailsAndGo; an
     * unsuccessful one shows its message.
     */
    fun <T> createAccountFromASByFreshBooksBusinessMember(selectedBusiness: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val request = FreshBooksSignupRequestAS()

                request.registrationId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyPushRegId")
                request.tag = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                request.firstName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserFirstName")
                request.lastName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserLastName")
                request.emailId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                // PasswordUtils supplies the password, so nothing the user typed is sent in this
                // field.
                request.password = PasswordUtils.generatePassword()
                request.isRegisteredByFreshbook = true
                request.createdBy = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                request.assignTo = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                // The role name and role id both come from UserType.OWNER, so they describe the
                // same role.
                request.role = UserType.OWNER.userType
                request.roleId = UserType.OWNER.userId
                request.loggedInCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                request.loggedInCompanyName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompany")
                request.mobileDeviceType = "Android"

                when (selectedBusiness) {
                    is FreshBooksBusinessMembersResponse -> {
                        request.company = selectedBusiness.name
                        request.businessId = selectedBusiness.id
                        request.accountId = selectedBusiness.accountId
                        request.freshBooksBusinessName = selectedBusiness.name
                        request.canPushFreshBooksBill = selectedBusiness.canPushFreshBooksBill
                        request.integrationWith = "FreshBooks"
                        request.IsIntegrationSoftwareConnected = true
                    }
                    is ZarMoneyBusniessMembersResponse -> {
                        request.company = selectedBusiness.name
                        request.businessId = selectedBusiness.id
                        // ZarMoney rows use their name as the account id, as
                        // selectFreshBooksBusiness does.
                        request.accountId = selectedBusiness.name.toString()
                        request.freshBooksBusinessName = selectedBusiness.name
                        request.canPushFreshBooksBill = true
                        request.integrationWith = "ZarMoney"
                        request.IsIntegrationSoftwareConnected = true
                    }
                    is ReckonBooksResponse -> {
                        request.company = selectedBusiness.bookName
                        // Reckon books send 0 as the business id, and the book id becomes the
                        // account id.
                        request.businessId = 0
                        request.accountId = selectedBusiness.bookId.toString()
                        request.freshBooksBusinessName = selectedBusiness.bookName
                        request.canPushFreshBooksBill = true
                        request.integrationWith = "Reckon"
                        request.IsIntegrationSoftwareConnected = true
                    }
                }

                request.appVersion = "3.1"
                val call = ApiConnection.createAccountFromAS(request)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<SignupLoginResponse> {
                    override fun onResponse(
                            call: Call<SignupLoginResponse>,
                            response: Response<SignupLoginResponse>
                    ) {
                        println("MMC Receipt createAccountFromAS success " + response.code())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val resBody = response.body()
                            if (resBody != null && resBody.success == true) {
                                // The flag is written before saveUserDetailsAndGo starts
                                // MainActivity.
                                AppSharedPref.setBooleanPreferences(requireContext(), "prefKeyIsIntegrationSoftwareConnected", true)
                                saveUserDetailsAndGo(resBody)
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(), "", resBody?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<SignupLoginResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt createAccountFromAS error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }


    private fun saveUserDetailsAndGo(loginResponse: SignupLoginResponse)
    {
        // Copies the sign-up response into AppSharedPref, overwriting the logged-in user, the
        // company id, the tokens and the stored integration. All values are written before
        // MainActivity is started.
        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyIsUserLoggedIn",
                true
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserLoginAccessToken",
                loginResponse.accessToken
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserLoginRefreshToken",
                loginResponse.refreshToken
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserType",
                loginResponse.userType
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserName",
                loginResponse.emailId
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserCompany",
                loginResponse.company
        )

        AppSharedPref.setIntPreferences(
                requireContext(),
                "prefKeyUserCompanyId",
                loginResponse.companyId
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserEmail",
                loginResponse.emailId
        )
        AppSharedPref.setIntPreferences(
                requireContext(),
                "prefKeyUserId",
                loginResponse.id
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserFirstName",
                loginResponse.firstName
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserLastName",
                loginResponse.lastName
        )

        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserSubscriptionType",
                loginResponse.subscriptionType
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserSubscriptionExpiryDate",
                loginResponse.subscriptionExpiryDate
        )

        AppSharedPref.setIntPreferences(
                requireContext(),
                "prefKeyUserSubscriptionGracePeriod",
                loginResponse.gracePeriod
        )

        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeySelectedFreshBooksBusinessName",
                loginResponse.selectedFreshBooksBusinessName
        )

        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserEmailInAddress",
                loginResponse.emailInAddress
        )

        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyUserAuthorizedWithFreshBooks",
                loginResponse.isFreshbookAuthorize
        )

        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyIsPartnerPracticeAccount",
                loginResponse.isPartnerPracticeAccount
        )

        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyCanPushFreshbooksBill",
                loginResponse.canPushFreshBooksBill
        )

        AppSharedPref.setStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith",
            loginResponse.integrationWith
        )

        // The same bundle is logged as sign_up to Firebase Analytics and to the Facebook app
        // events logger; signup_with carries the integration value.
        val bundle = bundleOf(
                "company" to loginResponse.company,
                "firstName" to loginResponse.firstName,
                "lastName" to loginResponse.lastName,
                "email" to loginResponse.emailId,
                "signup_with" to loginResponse.integrationWith
        )
        firebaseAnalytics.logEvent("sign_up", bundle)
        AppEventsLogger.newLogger(requireContext()).logEvent("sign_up", bundle)

        // MainActivity is started first, and then the current activity is recreated.
        startActivity(Intent(requireContext(), MainActivity::class.java))
        requireActivity().recreate()
    }


    /**
     * Connects with the stored realm id when isConnect is true and otherwise disconnects by
     * company id. Both calls return the same response type, so one callback handles either.
     */
    private fun connectDisconnectWithQBO(isConnect: Boolean) {
        if (NetworkUtil.isOnline(requireContext())) {

            try {
                val companyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                val realmID = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyQBORealmId"
                )

                val call =
                    if (isConnect) ApiConnection.connectWithQBO(realmID, companyId) else ApiConnection.disconnectWithQBO(
                        companyId
                    )

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<QBOConnectDisConnectRes>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        response: Response<FreshBooksGenricResponse<QBOConnectDisConnectRes>>
                    ) {
                        println("MMC Receipt connectDisconnectWithQBO success " + response.code())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val resObj = response.body()

                            // Success requires the body's success flag and a statuscode of 200.
                            if (resObj?.success == true && resObj.statuscode != null && resObj.statuscode == 200) {

                                // The UI follows the server's isQuickBooksConnected, not the
                                // request that was sent. True gives the disconnect label on
                                // orange, a visible list and a stored true. False or missing data
                                // gives the connect label on green, a hidden list and a stored
                                // false, so a connect request answered with false leaves the
                                // account shown as disconnected.
                                if (resObj.data != null && resObj.data?.isQuickBooksConnected == true) {
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).text =
                                        getString(R.string.disconnect_from_qbo)
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).setBackgroundColor(
                                        rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(
                                            R.color.colorOrangePrimary
                                        )
                                    )
                                    businessRV.visibility = View.VISIBLE

                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsQBOConnected",
                                        resObj.data!!.isQuickBooksConnected == true
                                    )

                                } else {
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).text =
                                        getString(R.string.connect_to_qbo)
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).setBackgroundColor(
                                        rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(
                                            R.color.colorLightGreen
                                        )
                                    )
                                    businessRV.visibility = View.GONE

                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsQBOConnected",
                                        resObj.data?.isQuickBooksConnected == true
                                    )
                                }
                            } else {
                                // An unsuccessful body shows its message as a toast and resets to
                                // the chooser; a non-200 code only hides the progress dialog.
                                ProjectUtils.showToast(requireContext(), resObj?.message)
                                showIntegrationOption()
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        println("MMC Receipt connectDisconnectWithQBO error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (ex: Exception) {
                ex.printStackTrace()
            }



        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }






    /**
     * Disconnects Xero for the stored company id, stores the server's
     * isIntegrationSoftwareConnected (false when data or the flag is missing), and then redraws
     * the Xero button. An unsuccessful body shows its message only when one is present and, unlike
     * the failure path, leaves the panel as it is.
     */
    fun disconnectWithXero() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val qboConnectDisConnectReq = AuthorizeWithXeroRequest()
                qboConnectDisConnectReq.companyId = companyId

                val call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>> =
                    ApiConnection.disconnectWithXero(qboConnectDisConnectReq)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<QBOConnectDisConnectRes>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        response: Response<FreshBooksGenricResponse<QBOConnectDisConnectRes>>
                    ) {
                        System.out.println(
                            "MMC Receipt connectDisconnectWithXero success " + response.code()
                        )
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val responseBody = response.body()
                            if (responseBody != null && responseBody.success == true && responseBody.statuscode != null && responseBody.statuscode == 200)
                            {
                                val res = responseBody.data
                                if (res?.isIntegrationSoftwareConnected == true) {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsIntegrationSoftwareConnected",
                                        true
                                    )
                                } else {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsIntegrationSoftwareConnected",
                                        false
                                    )
                                }
                                // Runs after the flag is stored, so the icon and list reflect the
                                // server's answer.
                                setXeroConnectDisConnectUI()
                            } else {
                                if(responseBody != null && responseBody.message != null)
                                {
                                    ProjectUtils.showToast(requireContext(), responseBody.message)
                                }
                            }
                        }

                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        System.out.println("MMC Receipt connectDisconnectWithXero error " + t.message)

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Reads prefKeyIsIntegrationSoftwareConnected: true shows the disconnect icon and the list,
     * false shows the connect icon and hides the list. Callers update the flag before calling.
     */
    private fun setXeroConnectDisConnectUI() {
        if (AppSharedPref.getBooleanPreferences(
                requireContext(),
                "prefKeyIsIntegrationSoftwareConnected"
            )
        ) {
            rootView.findViewById<ImageView>(R.id.xeroConDisConIv).setImageResource(R.drawable.ic_disconnect_blue_xero)
            businessRV.visibility = View.VISIBLE
        } else {
            rootView.findViewById<ImageView>(R.id.xeroConDisConIv).setImageResource(R.drawable.ic_connect_blue_xero)
            businessRV.visibility = View.GONE
        }
    }



    /**
     * Loads the Reckon books for the stored company id, sorts them by book name, regroups them
     * with getfilterreckonbooks and refreshes ReckonBusinessAdapter, which must already exist. A
     * non-empty result shows the Reckon panel and the list. An empty list, an unsuccessful body, a
     * non-200 code or a failure falls back to the chooser.
     */
    private fun getReckonMultipleBooks() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val companyId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<ReckonBooksResponse>>> =
                    ApiConnection.getReckonMultipleBooks(companyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonBooksResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonBooksResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonBooksResponse>>>
                    ) {
                        System.out.println(
                            "MMC Receipt ReckonBook success " + Gson().toJson(response.body()) + "/n" + response.body()
                        )
                        // As in the other list loads, the progress dialog is hidden through the
                        // nullable activity, and the callback stops if the fragment is no longer
                        // added.
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val body = response.body()
                            if ( body?.success == true && body?.statuscode != null && body?.statuscode == 200) {
                                val data = body?.data
                                // The list and the selected position are reset before the size
                                // check, so an empty result leaves the list empty and the position
                                // at -1.
                                ReckonBooksResponseAL.clear()
                                selectedBusinessPosition = -1
                                if (data != null && data.size > 0) {

                                    // Books are sorted by bookName before grouping, so each group
                                    // stays in name order. The selected position found below is an
                                    // index into the grouped list.
                                    val reckonBooksResponseArrayList: ArrayList<ReckonBooksResponse> = ArrayList()
                                    reckonBooksResponseArrayList.addAll(
                                        data.sortedWith(
                                            compareBy { it.bookName }
                                        )

                                    )



                                    //set selected business position  and update adapter
                                    ReckonBooksResponseAL.addAll(getfilterreckonbooks(reckonBooksResponseArrayList))
                                    ReckonBooksResponseAL?.let {
                                        for (business in it) {
                                            if (business.isSelected == true) {
                                                selectedBusinessPosition = ReckonBooksResponseAL.indexOf(business)
                                                break
                                            }
                                        }
                                        // Refreshes the existing adapter rather than creating one,
                                        // so it must have been built in getBusinessMembers.
                                        ReckonBusinessAdapter.setSelectedBusinessPosition(selectedBusinessPosition)
                                        ReckonBusinessAdapter.notifyDataSetChanged()
                                    }

                                    rootView.findViewById<LinearLayout>(R.id.authLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.freshbooksAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.zarmoneyAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.qboAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.xeroAuthorizedLL).visibility = View.GONE
                                    rootView.findViewById<LinearLayout>(R.id.reckonAuthorizedLL).visibility = View.VISIBLE


                                    //show business list
                                    businessRV.visibility = View.VISIBLE
                                }
                                else
                                {
                                    showIntegrationOption()
                                }
                            }
                            else
                            {
                                // An unsuccessful body shows a fixed no-books message rather than
                                // the server's own message.
                                ProjectUtils.showToast(requireContext(), getString(R.string.no_books_message))
                             showIntegrationOption()
                            }
                        }
                        else
                        {
                            showIntegrationOption()
                        }

                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ReckonBooksResponse>>>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        showIntegrationOption()
                        System.out.println("MMC Receipt getFreshBooksBusinessMembers error " + t.message)

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    // Orders books as subscribed, then available, then subscribed by another company;
    // the first book of each group is marked to show its group title.
    private fun getfilterreckonbooks(reckonBooksResponselist :  ArrayList<ReckonBooksResponse>): ArrayList<ReckonBooksResponse>
    {
        // Splits the input into three groups by flags, marks the first book of each non-empty
        // group with isShowTitled, and returns the groups joined. Example: sorted A(subscribed),
        // B(available), C(other company), D(subscribed) gives A, D, B, C, with A, B and C marked.
        // A book with both flags true is added to both the used and the other group. A book whose
        // flags are neither true nor both false lands in no group and is left out.
        var reckonBooksResponseByOtherList: ArrayList<ReckonBooksResponse> = ArrayList()
        var reckonBooksResponseAvailableList: ArrayList<ReckonBooksResponse> = ArrayList()
        var reckonBooksResponseUsedList: ArrayList<ReckonBooksResponse> = ArrayList()
        var reckonBooksResponseResultList: ArrayList<ReckonBooksResponse> = ArrayList()

        for(result in reckonBooksResponselist)
        {
            if(result.isSubscribedByOtherCompany == true)
            {
                reckonBooksResponseByOtherList.add(result)
            }
            if(result.isSubscribed == true)
            {
                reckonBooksResponseUsedList.add(result)
            }
            // A book counts as available only when both flags are explicitly false; null does not
            // count as false here.
            if(result.isSubscribed == false && result.isSubscribedByOtherCompany == false)
            {
                reckonBooksResponseAvailableList.add(result)
            }
        }
        try {


            // Only the first element of each group is flagged; the other books keep the value they
            // arrived with.
            if(reckonBooksResponseUsedList.isNotEmpty() && reckonBooksResponseUsedList.size > 0)
            {
                reckonBooksResponseUsedList[0].isShowTitled = true
            }
            if(reckonBooksResponseAvailableList.isNotEmpty() && reckonBooksResponseAvailableList.size > 0)
            {
                reckonBooksResponseAvailableList[0].isShowTitled = true
            }
            if(reckonBooksResponseByOtherList.isNotEmpty() && reckonBooksResponseByOtherList.size > 0)
            {
                reckonBooksResponseByOtherList[0].isShowTitled = true
            }

        }
        catch (e : Exception)
        {
            e.printStackTrace()
        }

        // The join order, used then available then by another company, is the order the adapter
        // shows.
        reckonBooksResponseResultList.addAll(reckonBooksResponseUsedList)
        reckonBooksResponseResultList.addAll(reckonBooksResponseAvailableList)
        reckonBooksResponseResultList.addAll(reckonBooksResponseByOtherList)
        return reckonBooksResponseResultList
    }


    /*
    *
    * RECKON CONNECT DISCONNECT API CALL
    * */
    fun connectDisconnectWithRECKON() {
        // Sends the Reckon disconnect for the stored company id. On a successful body, the
        // server's isIntegrationSoftwareConnected is stored (false when data or the flag is
        // missing), and setReckonConnectDisConnectUI redraws the button and reloads the books. An
        // unsuccessful body shows its message and resets to the chooser. A non-200 code only hides
        // the progress dialog.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val removeAccountingAccess = ApiConnection.disconnectWithRECKON(
                    AppSharedPref.getIntPreferences(
                        requireContext(), "prefKeyUserCompanyId"
                    )
                )

                DialogUtil.showProgress(requireActivity())
                removeAccountingAccess.enqueue(object :
                    Callback<FreshBooksGenricResponse<QBOConnectDisConnectRes>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        response: Response<FreshBooksGenricResponse<QBOConnectDisConnectRes>>
                    ) {
                        println(
                            "MMC Receipt connectDisconnectWithReckon success " + response.code()
                        )
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val res = response.body()
                            if (res?.success == true) {
                                if (res?.data?.isIntegrationSoftwareConnected == true) {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsIntegrationSoftwareConnected",
                                        true
                                    )
                                } else {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsIntegrationSoftwareConnected",
                                        false
                                    )
                                }
                                setReckonConnectDisConnectUI()
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    res?.message
                                )
                                showIntegrationOption()
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        println("MMC Receipt connectDisconnectWithQBO error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })


            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Whatever the flag's value, this reloads the books and shows the list; only the button label
     * follows prefKeyIsIntegrationSoftwareConnected. Because getReckonMultipleBooks can fall back
     * to the chooser, the final panel depends on the result of that load.
     */
    private fun setReckonConnectDisConnectUI() {
        val isReckonConnected = AppSharedPref.getBooleanPreferences(
            requireContext(),
            "prefKeyIsIntegrationSoftwareConnected"
        )
        if (isReckonConnected){
            getReckonMultipleBooks()
            rootView.findViewById<Button>(R.id.reckonConDisConIv).text =
                getString(R.string.disconnect_from_reckon)
            rootView.findViewById<Button>(R.id.reckonConDisConIv).setBackgroundColor(
                rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(R.color.colorOrangePrimary))
            businessRV.visibility=View.VISIBLE
        }
        else {
            getReckonMultipleBooks()
            rootView.findViewById<Button>(R.id.reckonConDisConIv).text =
                getString(R.string.connect_from_reckon)
            rootView.findViewById<Button>(R.id.reckonConDisConIv).setBackgroundColor(
                rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(R.color.colorOrangePrimary))
            businessRV.visibility=View.VISIBLE

        }
    }

    /*
* RECKON BOOK CHANGE API CALL
* */
    fun getReckonChangeBooks(
        qBOChangeBook: ReckonBooksResponse
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // Sends the tapped book's bookId as AccountId and receives a list of company
                // details for the user. A non-200 code only hides the progress dialog.
                val changeFreshBookREQ = ChangeBookModel()
                changeFreshBookREQ.AccountId = qBOChangeBook.bookId
                val getUserDetailsByEmailId =
                    ApiConnection.getReckonChangeBooks(changeFreshBookREQ)

                DialogUtil.showProgress(requireActivity())
                getUserDetailsByEmailId.enqueue(object :
                    Callback<List<GetCompanyDetailsByEmailIdResponse>> {
                    override fun onResponse(
                        call: Call<List<GetCompanyDetailsByEmailIdResponse>>,
                        response: Response<List<GetCompanyDetailsByEmailIdResponse>>
                    ) {
                        println("MMC Receipt ReckonChangeBook " + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {

                            // Only the first list entry's isActive is checked. A null or empty
                            // body shows the generic error dialog instead.
                            if (response.body().isNullOrEmpty()) {
                                DialogUtil.showOkButtonDialog(
                                    requireActivity(),
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                            } else if (response.body()?.get(0)?.isActive == false) {

                                DialogUtil.showOkButtonDialog(
                                    requireActivity(),
                                    "",
                                    getString(R.string.usertype_inactive_by_owner)
                                )
                            } else {
                                saveUserDetailsAndGo1(response.body())
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<List<GetCompanyDetailsByEmailIdResponse>>, t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getUserDetailsByEmailId error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireActivity(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })


            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireActivity(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        } // ELSE ENDS
    }




    /**
     * Here we are saving the user detail on the basis of user email id and do the following
     * things as well:
     *
     * 1. Jump to the home screen.
     *
     * @param getUserDetailByEmailIdResponse user detail fetched on the basis of user email
     * id; only the first entry is used.
     */
    private fun saveUserDetailsAndGo1(getUserDetailByEmailIdResponse: List<GetCompanyDetailsByEmailIdResponse>?) {

        // Each value is read from the first list entry, which the caller has confirmed exists.
        // Strings and ints are written even when null, while the booleans and integrationWith are
        // written only when present.
        requireContext().let { AppSharedPref.setBooleanPreferences(it, "prefKeyIsUserLoggedIn", true) }

        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserType",
                getUserDetailByEmailIdResponse?.get(0)?.role)
        }

        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserName",
                getUserDetailByEmailIdResponse?.get(0)?.emailId)
        }

        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserCompany",
                getUserDetailByEmailIdResponse?.get(0)?.name)
        }

        requireContext().let {
            AppSharedPref.setIntPreferences(
                it,
                "prefKeyUserCompanyId",
                getUserDetailByEmailIdResponse?.get(0)?.companyId)
        }

        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserEmail",
                getUserDetailByEmailIdResponse?.get(0)?.emailId)
        }
        requireContext().let {
            AppSharedPref.setIntPreferences(
                it,
                "prefKeyUserId",
                getUserDetailByEmailIdResponse?.get(0)?.id)
        }
        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserFirstName",
                getUserDetailByEmailIdResponse?.get(0)?.firstName)
        }
        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserLastName",
                getUserDetailByEmailIdResponse?.get(0)?.lastName)
        }
        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserSubscriptionType",
                getUserDetailByEmailIdResponse?.get(0)?.subscriptionType)
        }
      requireContext().let {
          AppSharedPref.setStringPreferences(
              it,
              "prefKeyUserSubscriptionExpiryDate",
              getUserDetailByEmailIdResponse?.get(0)?.subscriptionExpiryDate)
      }

       requireContext().let {
           AppSharedPref.setIntPreferences(
               it,
               "prefKeyUserSubscriptionGracePeriod",
               getUserDetailByEmailIdResponse?.get(0)?.gracePeriod)
       }
        requireContext().let { AppSharedPref.setStringPreferences(

            it,
            "prefKeyUserEmailInAddress",
            getUserDetailByEmailIdResponse?.get(0)?.emailInAddress
        ) }

        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.isFreshbookAuthorize?.let { it1 ->
            AppSharedPref.setBooleanPreferences(
                it,
                "prefKeyUserAuthorizedWithFreshBooks",
                it1)
        } }

        requireContext().let {

            AppSharedPref.setStringPreferences(
            it,
            "prefKeySelectedFreshBooksBusinessName",
            getUserDetailByEmailIdResponse?.get(0)?.selectedFreshBooksBusinessName)
        }


        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.isPartnerPracticeAccount?.let { it1 ->
            AppSharedPref.setBooleanPreferences(it, "prefKeyIsPartnerPracticeAccount",
            it1
            )
        } }


        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.canPushFreshBooksBill?.let { it1 ->
            AppSharedPref.setBooleanPreferences(it, "prefKeyCanPushFreshbooksBill",
                it1
            )
        } }

        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.integrationWith?.let { it1 ->
            AppSharedPref.setStringPreferences(it, "prefKeyIntegrationWith",
                it1
            )
        } }


        // selection is true for "Reckon", false for any other named integration, and null when no
        // integration is named. Example: "Xero" stores false, and "Reckon" stores true.
        val selection = getUserDetailByEmailIdResponse?.get(0)?.integrationWith?.let {
            it == "Reckon"
        }

        // Only stored when the response names an integration
        if (selection != null) {
            requireContext().let { AppSharedPref.setBooleanPreferences(it, "prefKeyIsIntegrationSoftwareConnected",
                selection
            ) }
        }

        // All preferences above are written before MainActivity starts and the current activity is
        // recreated.
        startActivity(Intent(requireContext(), MainActivity::class.java))
        requireActivity().recreate()
    }
}
