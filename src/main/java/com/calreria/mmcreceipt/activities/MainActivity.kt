/*
 * Hosts the signed-in app shell: a toolbar, a navigation drawer and a Navigation component host.
 * The drawer entries depend on the stored user role, the partner-practice flag and the
 * subscription type. getdata fills the shared static header and child collections that
 * DrawerMenuAdapter renders, and the child and group click handlers map the clicked text back to a
 * navigation destination or an action. Session state lives in AppSharedPref: logoutUser clears it,
 * and a company switch runs changeCompany, updateIdentityToken, getUserDetailsByEmailId and then
 * saveUserDetailsAndGo, which rewrites that state and restarts this activity so the drawer is
 * rebuilt. A SESSION_EXPIRED broadcast receiver, a server app-config version check and the in-app
 * review and store intents complete the flow.
 */
package com.calreria.mmcreceipt.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.gson.Gson
import com.livechatinc.inappchat.ChatWindowActivity
import com.livechatinc.inappchat.ChatWindowConfiguration
import com.calreria.mmcreceipt.MMCReceiptApplication
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.company_list.CompanyListTabDialog
import com.calreria.mmcreceipt.activities.ui.company_list.OnDialogListener
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.CompanyListRVAdapter
import com.calreria.mmcreceipt.adpter.DrawerMenuAdapter
import com.calreria.mmcreceipt.adpter.OnCompanyItemClickListener
import com.calreria.mmcreceipt.adpter.RecycleAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.dialogs.SubscriptionPopup
import com.calreria.mmcreceipt.model.AppConfigResponse
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.GetUserDetailByEmailIdResponse
import com.calreria.mmcreceipt.model.TokenIdentityModel
import com.calreria.mmcreceipt.model.TokenIdentityModelRes
import com.calreria.mmcreceipt.pushnotification.NotificationSettings
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the NavigationView item listener and the EasyPermissions callbacks, so drawer menu
 * taps and the CALL_PHONE permission results both arrive in this activity.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    /**
     * Built once in onCreate from the list of top-level destinations and the drawer layout, then
     * reused by onSupportNavigateUp.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Holds the update dialog created in getAppConfig, so that onDestroy and the dialog's cancel
     * callback can dismiss it later.
     */
    private var appVersionDialog: Dialog? = null
    /**
     * Assigned in onCreate from the layout. showHideBuyNowButton reads its menu, so that method
     * must not run before onCreate has set this field.
     */
    private lateinit var navView: NavigationView
    private lateinit var navController: NavController
    /**
     * Expandable drawer list, assigned in enableexpandablelist. onWindowFocusChanged reads its
     * width without a check, so it must be assigned before the window first gains focus.
     */
    private lateinit var expListView: ExpandableListView
    var recycleAdapter: RecycleAdapter? = null
    /**
     * Created in enableexpandablelist over the static header and child collections. getdata
     * notifies it after changing them, and because it is still null on the first getdata call from
     * onCreate, that notify is skipped then.
     */
    var drawerMenuAdapter: DrawerMenuAdapter? = null
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as this activity instance.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver
    private var titleList: List<String>? = null
    /**
     * The single permission that openCallIntent needs; onPermissionsGranted compares its size with
     * the granted list to confirm that all of it was granted.
     */
    private val REQUIRED_PERMISSIONS_CALL = arrayOf(Manifest.permission.CALL_PHONE)
    /**
     * Created in initView. openRatingView reaches it only through safe calls, so nothing happens
     * there while it is null.
     */
    private var reviewManager: ReviewManager? = null
    val listData = HashMap<String, List<String>>()
    private var instance: MainActivity? = null
    /**
     * Set to this activity near the start of onCreate. getdata and every preference read use it,
     * so no code that touches it may run before that assignment.
     */
    lateinit var mContext: Context

    companion object {
        const val REQ_CODE_data_update = 30
        /**
         * Request code passed to EasyPermissions in makeSupportCall and checked again in
         * onPermissionsGranted before the call is placed.
         */
        private const val PERMISSION_CALL_INTENT_REQ_CODE = 102
        /**
         * Used by marketIntent for a forced update. When a result with this code comes back,
         * onActivityResult runs getAppConfig again.
         */
        private const val REQ_CODE_VERSION_UPDATE = 530
        /**
         * Drawer group titles in display order. Because the list lives in the companion object,
         * every MainActivity instance shares it, and it keeps the insertions and removals that an
         * earlier getdata call made for another user. For that reason getdata adds back any header
         * it needs instead of assuming the starting order.
         */
        val listDataHeader = arrayListOf(
            "Documents",
            "Integrations",
            "Change Company",
            "Settings",
            "Accountant Dashboard",
            "Knowledge Base",
            "Support",
            "Manage Subscriptions"
        )
        /**
         * Maps each header text to the texts of its child items. It is also static and is
         * rewritten on every getdata call. The child click handler looks children up through the
         * header at the clicked group position, so every header in listDataHeader needs a key
         * here.
         */
        val listDataChild = HashMap<String, List<String>>()
        /**
         * Broadcast action that triggers the session-expired dialog; the receiver registered in
         * onCreate filters on this action.
         */
        val SESSION_EXPIRED = "com.calreria.session_expire"

    }

 /**
  * Rebuilds the drawer groups and items from the stored partner-practice flag, user type and
  * subscription type. It starts from fixed item lists, then removes or inserts entries for each
  * role. shouldbuy only affects the owner branch: when it is true and the plan is Life Time Plan,
  * Buy Now is removed from Manage Subscriptions, and in every other owner case both View and Buy
  * Now are kept. It reads mContext, so it must run after onCreate assigns it.
  */
 fun  getdata( shouldbuy :Boolean = false ){
       // Documents children are reset to all five items on each call, so no earlier change to this
       // group carries over.
       listDataChild["Documents"] = arrayListOf(
           getString(R.string.menu_view_upload),
           getString(R.string.menu_view_upload_sales),
           getString(R.string.menu_view_create_sales_invoice),
           getString(R.string.menu_view_create_bill),
           getString(R.string.menu_view_upload_bank_statement)
       )
        // Integrations and Change Company have no children. A tap on their header is handled by
        // the group click listener set in enableexpandablelist.
        listDataChild["Integrations"] = emptyList()
        listDataChild["Change Company"] = emptyList()
        listDataChild["Settings"] = arrayListOf(
            getString(R.string.menu_member_list),
            getString(R.string.menu_pending_invitation),
            getString(R.string.menu_invite_accountant),
            getString(R.string.menu_profile_setting),
            getString(R.string.menu_email_in)
        )
        // Only a result equal to false takes this branch, and it removes the Accountant Dashboard
        // group entirely for non-partner accounts. Any other result goes to the partner branch.
        if (AppSharedPref.getBooleanPreferences(mContext, "prefKeyIsPartnerPracticeAccount") == false) {
            listDataHeader.remove("Accountant Dashboard")
            listDataChild.remove("Accountant Dashboard")

            var setting = listDataChild["Settings"]?.toMutableList() ?: mutableListOf()
            listDataChild["Settings"] = setting

        } else {
            // The header is removed first and then inserted, so only one Accountant Dashboard
            // header exists even when the shared list still holds one from an earlier call.
            listDataHeader.remove("Accountant Dashboard")
            listDataChild.remove("Accountant Dashboard")
            // The dashboard goes directly after Settings. With the starting order Settings is at
            // index 3, so after the removal above the dashboard is inserted back at index 4.
            listDataHeader.add(listDataHeader.indexOf("Settings") + 1, "Accountant Dashboard")

            // Partner practices get the client list and add client items under the dashboard.
            listDataChild["Accountant Dashboard"] = arrayListOf(getString(R.string.menu_client_list), getString(R.string.menu_add_client))
/*for pending invitation*/
            val settings = listDataChild["Settings"]?.toMutableList() ?: mutableListOf()
            // Keeps pending invitation directly after member list. indexOf plus one places it
            // there when member list is present, and at the front when member list is absent,
            // because indexOf then returns -1.
            if (!settings.contains(getString(R.string.menu_pending_invitation))) {
                settings.add(settings.indexOf(getString(R.string.menu_member_list)) +1,
                    getString(R.string.menu_pending_invitation)
                )
            }
            // Partner practices do not show invite accountant under Settings.
            settings.remove(getString(R.string.menu_invite_accountant))
            listDataChild["Settings"] = settings

            println("accountDashboardELSE")

        }
        // These three groups are reset to their full item lists on every call, before the role
        // branches below trim them.
        listDataChild["Knowledge Base"] = arrayListOf(getString(R.string.menu_faq), getString(R.string.menu_tutorial_videos))
        listDataChild["Support"] = arrayListOf(getString(R.string.menu_live_chat), getString(R.string.menu_feedback), getString(R.string.menu_app_review))
        listDataChild["Manage Subscriptions"] = arrayListOf(getString(R.string.menu_view), getString(R.string.menu_buy_now))
        // With no stored user type, none of the role rules apply and the lists keep the shape
        // built above.
        if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") != null) {
            if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.OWNER.userType) {
                // Owners get Integrations back right after Documents if an earlier call for
                // another role removed it from the shared header list. For example, Documents at
                // index 0 puts Integrations back at index 1.
                val headerPosition=listDataHeader.indexOf("Documents")
                if (listDataHeader.contains("Integrations")==false){
                    listDataHeader.add(headerPosition+1,"Integrations")
                }
                val settings = listDataChild["Settings"]?.toMutableList() ?: mutableListOf()
                if (!settings.contains(getString(R.string.menu_pending_invitation))) {
                    settings.add(settings.indexOf(getString(R.string.menu_member_list)) +1,
                        getString(R.string.menu_pending_invitation)
                    )
                }

                // shouldbuy defaults to false, so the call from onCreate always takes the monthly
                // branch below. Only a caller that passes true reaches the plan check.
                if (shouldbuy){
                    // The plan name is compared case-sensitively. Any other stored value, null
                    // included, goes to the branch that keeps Buy Now.
                    if ("Life Time Plan".equals(AppSharedPref.getStringPreferences(mContext, "prefKeyUserSubscriptionType"), ignoreCase = false)) {
                        if (listDataHeader.contains("Manage Subscriptions")==false){
                            listDataHeader.add("Manage Subscriptions")
                        }
                        // The items are copied into a mutable list so that View can be ensured and
                        // Buy Now removed before the list is stored back.
                        val subsSetting = listDataChild["Manage Subscriptions"]?.toMutableList() ?: mutableListOf()
                        if (!subsSetting.contains(getString(R.string.menu_view))) {
                            subsSetting.add(getString(R.string.menu_view))
                        }
                        subsSetting.remove(getString(R.string.menu_buy_now))
                        listDataChild["Manage Subscriptions"] = subsSetting

                    } else {
                        if (listDataHeader.contains("Manage Subscriptions")==false){
                            listDataHeader.add("Manage Subscriptions")
                        }
                        val subsSetting = listDataChild["Manage Subscriptions"]?.toMutableList() ?: mutableListOf()
                        if (!subsSetting.contains(getString(R.string.menu_view))) {
                            subsSetting.add(getString(R.string.menu_view))
                        }
                        if (!subsSetting.contains(getString(R.string.menu_buy_now))) {
                            subsSetting.add(getString(R.string.menu_buy_now))
                        }
                        listDataChild["Manage Subscriptions"] = subsSetting
                    }

                }else{
                    println("monthly")
                    // Without shouldbuy, owners always get both View and Buy Now. The header is
                    // added again at the end only when it is missing.
                    if (listDataHeader.contains("Manage Subscriptions")==false){
                        listDataHeader.add("Manage Subscriptions")
                    }
                    val subsSetting = listDataChild["Manage Subscriptions"]?.toMutableList() ?: mutableListOf()
                    if (!subsSetting.contains(getString(R.string.menu_view))) {
                        subsSetting.add(getString(R.string.menu_view))
                    }
                    if (!subsSetting.contains(getString(R.string.menu_buy_now))) {
                        subsSetting.add(getString(R.string.menu_buy_now))
                    }
                    listDataChild["Manage Subscriptions"] = subsSetting
                }

            } else if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.ADMINISTRATOR.userType) {
                // Administrators lose Integrations, the Accountant Dashboard and the Buy Now item.
                // They keep member list and get both pending invitation and invite accountant,
                // each placed right after the item before it.
                listDataHeader.remove("Integrations")
                listDataChild.remove("Integrations")
                listDataHeader.remove("Accountant Dashboard")
                listDataChild.remove("Accountant Dashboard")
                val subsSetting = listDataChild["Manage Subscriptions"]?.toMutableList() ?: mutableListOf()
                subsSetting.remove(getString(R.string.menu_buy_now))
                listDataChild["Manage Subscriptions"] = subsSetting
                val settings = listDataChild["Settings"]?.toMutableList() ?: mutableListOf()
                if (!settings.contains(getString(R.string.menu_pending_invitation))) {
                    settings.add(settings.indexOf(getString(R.string.menu_member_list))+1, getString(R.string.menu_pending_invitation))
                }
                // Invite accountant is placed after pending invitation. The partner branch above
                // removed it, so for a partner administrator it is added back here.
                if (!settings.contains(getString(R.string.menu_invite_accountant))) {
                    settings.add(settings.indexOf(getString(R.string.menu_pending_invitation))+1, getString(R.string.menu_invite_accountant))
                }
                listDataChild["Settings"] = settings

            } else if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.ACCOUNTANT.userType) {
                // Accountants lose the same groups and Buy Now, and also the member list and
                // invite accountant items.
                listDataHeader.remove("Integrations")
                listDataChild.remove("Integrations")
                listDataHeader.remove("Accountant Dashboard")
                listDataChild.remove("Accountant Dashboard")
                val subsSetting = listDataChild["Manage Subscriptions"]?.toMutableList() ?: mutableListOf()
                subsSetting.remove(getString(R.string.menu_buy_now))
                listDataChild["Manage Subscriptions"] = subsSetting
                val settings = listDataChild["Settings"]?.toMutableList() ?: mutableListOf()
                settings.remove(getString(R.string.menu_member_list))
                settings.remove(getString(R.string.menu_invite_accountant))
                // Member list was removed just above, so indexOf returns -1, and a missing pending
                // invitation would be inserted at index 0.
                if (!settings.contains(getString(R.string.menu_pending_invitation))) {
                    settings.add(settings.indexOf(getString(R.string.menu_member_list))+1, getString(R.string.menu_pending_invitation))
                }
                listDataChild["Settings"] = settings
            }
            else if ((AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.MANAGER.userType) || (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.USER.userType)) {
                // Managers and plain users lose all three member-management items. Only profile
                // setting and email in remain from the base Settings list.
                listDataHeader.remove("Integrations")
                listDataChild.remove("Integrations")
                listDataHeader.remove("Accountant Dashboard")
                listDataChild.remove("Accountant Dashboard")
                val subsSetting = listDataChild["Manage Subscriptions"]?.toMutableList() ?: mutableListOf()
                subsSetting.remove(getString(R.string.menu_buy_now))
                listDataChild["Manage Subscriptions"] = subsSetting
                val settings = listDataChild["Settings"]?.toMutableList() ?: mutableListOf()
                settings.remove(getString(R.string.menu_member_list))
                settings.remove(getString(R.string.menu_invite_accountant))
                settings.remove(getString(R.string.menu_pending_invitation))
                listDataChild["Settings"] = settings
            }
        }
        // Refreshes the drawer when the adapter exists. On the first call from onCreate the
        // adapter is still null, and enableexpandablelist later builds it over the lists that are
        // already filled.
        drawerMenuAdapter?.notifyDataSetChanged()
    }

    /**
     * Sets up the toolbar, builds the drawer data and registers the session-expired receiver. It
     * then wires navigation, fills the drawer header from stored user data and hides
     * NavigationView items the role may not use. Last, it builds the expandable list and the
     * destination listener, and initView starts the config check. The order matters: mContext must
     * be set before getdata runs, and getdata must run before enableexpandablelist, because the
     * adapter is built over the lists that getdata fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        mContext = this

        getdata()
        // Any SESSION_EXPIRED broadcast shows a dialog with a single button, since the second
        // label is null. Its OK button logs the user out through SessionExpiredOptionSelection.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                runOnUiThread {
                    DialogUtil.showTwoButtonDialog(
                        context,
                        "",
                        getString(R.string.session_expired),
                        MMCReceiptApplication.appContext.getString(R.string.ok),
                        null, SessionExpiredOptionSelection(this@MainActivity)
                    )
                }
            }
        }
        // Registered for the whole lifetime of this activity; the matching unregister call is in
        // onDestroy.
        registerReceiver(broadcastReceiver, IntentFilter(SESSION_EXPIRED))
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        this.navView = navView
        // Taps on NavigationView menu items are routed to onNavigationItemSelected.
        navView.setNavigationItemSelectedListener(this)
        navController = findNavController(R.id.nav_host_fragment)
        // A null tint list keeps each icon's own colours instead of the NavigationView tint.
        navView.setItemIconTintList(null);

        // Passing each menu ID as a set of Ids because each
        // menu id should be considered as top level destinations.

        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_view_upload,
                R.id.nav_view_upload_bank_statement,
                R.id.nav_view_upload_sales_invoice,
                R.id.nav_view_create_sales_invoice,
                R.id.nav_view_create_bill,
                R.id.nav_invite_members,
                R.id.nav_member_list,
                R.id.nav_account_setting,
                R.id.nav_email_in,
                R.id.nav_profile_setting,
                R.id.nav_change_password,
                R.id.nav_faq,
                R.id.nav_buy_now,
                R.id.nav_delete_account,
                R.id.nav_support,
                R.id.nav_feedback,
                R.id.nav_review,
                R.id.nav_change_company,
                R.id.nav_invite_client,
                R.id.nav_pending_invitation,
                R.id.nav_app_review
            )
        ).setOpenableLayout(drawerLayout).setFallbackOnNavigateUpListener {

            // Returning false tells NavigationUI that it could not handle up, so
            // onSupportNavigateUp falls through to the superclass.
            false
        }.build()
        // From here on, the action bar title and the up or drawer icon follow the current
        // destination, using the configuration above.
        setupActionBarWithNavController(navController, appBarConfiguration)
        val drawerHeader = findViewById<RelativeLayout>(R.id.ll_header)
        // toString turns a missing preference into the text null, and that text is then shown in
        // the header.
        val userCompany = AppSharedPref.getStringPreferences(mContext, "prefKeyUserCompany").toString()
        println("mainacitivty"+userCompany)
        val userRole = AppSharedPref.getStringPreferences(mContext, "prefKeyUserType")
            .toString()
        // The name is the first and last name joined by one space. A missing part reads as null.
        val userName =
            AppSharedPref.getStringPreferences(mContext, "prefKeyUserFirstName")
                .toString() + " " + AppSharedPref.getStringPreferences(
                mContext,
                "prefKeyUserLastName"
            ).toString()
        drawerHeader.findViewById<TextView>(R.id.user_name)?.setText(userName)
        drawerHeader.findViewById<TextView>(R.id.user_company)?.setText(userCompany)
        drawerHeader.findViewById<TextView>(R.id.user_role)?.setText(userRole)
        // This view is looked up without a safe call, so the header layout must contain
        // tv_spinnerselection or this line throws.
        drawerHeader.findViewById<TextView>(R.id.tv_spinnerselection).setText(userCompany)
        // The partner ribbon is visible only when the flag is stored as true and is gone in every
        // other case.
        if (AppSharedPref.getBooleanPreferences(mContext, "prefKeyIsPartnerPracticeAccount") == true) {
            drawerHeader.findViewById<RelativeLayout>(R.id.ribbon_partner_practice).visibility = View.VISIBLE
        } else {
            drawerHeader.findViewById<RelativeLayout>(R.id.ribbon_partner_practice).visibility = View.GONE
        }
        // Tapping the company area in the header starts the same company switch as the Change
        // Company group.
        drawerHeader.findViewById<LinearLayout>(R.id.l_company_header_sp).setOnClickListener {
            setheader()
        }

        // Hides NavigationView items that the role may not use, following the same role rules as
        // getdata applies to the expandable list. The owner type matches none of these branches,
        // so owners keep every item here.
        if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") != null) {
            val menu = navView.menu
            if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.ADMINISTRATOR.userType) {
                menu.findItem(R.id.nav_account_setting).setVisible(false)
                menu.findItem(R.id.nav_buy_now).setVisible(false)
                menu.findItem(R.id.nav_delete_account).setVisible(false)
                menu.findItem(R.id.nav_pending_invitation).setVisible(false)

            } else if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.ACCOUNTANT.userType) {
                menu.findItem(R.id.nav_account_setting).setVisible(false)
                menu.findItem(R.id.nav_invite_members).setVisible(false)
                menu.findItem(R.id.nav_invite_client).setVisible(false)
                menu.findItem(R.id.nav_pending_invitation).setVisible(false)
                menu.findItem(R.id.nav_buy_now).setVisible(false)
                menu.findItem(R.id.nav_delete_account).setVisible(false)
            }
            else if ((AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.MANAGER.userType) || (AppSharedPref.getStringPreferences(
                    mContext,
                    "prefKeyUserType"
                ) == UserType.USER.userType)) {
                menu.findItem(R.id.nav_account_setting).setVisible(false)
                menu.findItem(R.id.nav_member_list).setVisible(false)
                menu.findItem(R.id.nav_invite_members).setVisible(false)
                menu.findItem(R.id.nav_invite_client).setVisible(false)
                menu.findItem(R.id.nav_pending_invitation).setVisible(false)
                menu.findItem(R.id.nav_buy_now).setVisible(false)
                menu.findItem(R.id.nav_delete_account).setVisible(false)
            }
            // The invite item is retitled by account kind: invite client for partner practices,
            // and invite accountant otherwise.
            val inviteClientNav = menu.findItem(R.id.nav_invite_client)
            if (AppSharedPref.getBooleanPreferences(mContext,
                    "prefKeyIsPartnerPracticeAccount"
                ) == true) {
                inviteClientNav.setTitle(getString(R.string.menu_invite_client))

            } else {
                inviteClientNav.setTitle(getString(R.string.menu_invite_accountant))
            }
        }
        // Must follow getdata so that the adapter starts with filled header and child lists.
        enableexpandablelist()
        // Runs on every destination change. It sets the toolbar's navigation icon and click
        // action, the drawer lock mode and the checked drawer item.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.nav_view_upload,
                R.id.nav_view_upload_sales_invoice,
                R.id.nav_view_upload_bank_statement,
                R.id.nav_view_create_bill,
                R.id.nav_view_create_sales_invoice,
                R.id.nav_account_setting,
                R.id.nav_email_in,
                R.id.nav_profile_setting,
                R.id.nav_member_list,
                R.id.nav_faq,
                R.id.nav_buy_now,
                R.id.nav_tutorial_video,
                R.id.nav_save_user_detail,
                R.id.nav_app_review,
                R.id.nav_support,
                R.id.nav_pending_invitation,
                R.id.nav_change_company,
                R.id.nav_review -> {
                    // On these pages the global Home icon is the hamburger, which opens the drawer.
                    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_hamburger_menu)
                    // Replaces the default up handling, so the hamburger icon opens the drawer
                    // even though NavigationUI configured the toolbar.
                    toolbar.setNavigationOnClickListener {
                        drawerLayout.openDrawer(
                            GravityCompat.START, true
                        )
                    }
                }
                R.id.nav_change_password,
                R.id.nav_delete_account,
                R.id.nav_receipt_detail,
                R.id.nav_receipt_salesinvoicedetail,
                R.id.nav_invite_members -> {
                    // Detail and form pages lock the drawer closed and show a back arrow. The
                    // arrow unlocks the drawer before going back, so the previous page is not left
                    // with a locked drawer.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left)
                    toolbar.setNavigationOnClickListener {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                        this@MainActivity.onBackPressed()
                    }
                }
                // These pages are not in the top-level set, but they also show the hamburger icon
                // and open the drawer.
                R.id.nav_invite_client,
                R.id.nav_frag_client,
                R.id.nav_frag_addClient,
                R.id.nav_view_subscription,
                R.id.nav_feedback -> {
                    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_hamburger_menu)
                    toolbar.setNavigationOnClickListener {
                        drawerLayout.openDrawer(
                            GravityCompat.START, true
                        )
                    }
                }
                else -> drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            // Hide drawer.
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            // This will make sure destination menu option selected on navigation drawer.
            navView.setCheckedItem(destination.id)
            // Drops the toolbar layout transition and clears any subtitle that the previous page
            // set, so the toolbar changes without animation.
            toolbar.layoutTransition = null
            toolbar.subtitle = null
        }

        // Opens the subscription popup when coming from sign up or FreshBooks login.
        if (intent.extras != null) {
            // The subscription popup opens only when classFrom is exactly SignUpActivity3 or
            // FreshBooksLoginActivity, matched case-sensitively.
            if ((intent.extras!!.containsKey("classFrom") && "SignUpActivity3".equals(
                    intent.extras!!.getString("classFrom"),
                    false
                )) || (intent.extras!!.containsKey("classFrom") && "FreshBooksLoginActivity".equals(
                    intent.extras!!.getString("classFrom"), false
                ))
            ) {
                val subscriptionPopup = SubscriptionPopup(mContext)
                subscriptionPopup.show()

            }
          println("Intent${intent?.extras}")
        }
        // initView runs last. It creates the review manager, sets the footer views and fires
        // getAppConfig.
        initView()
    }

    /**
     * Entry point for a tap on the drawer header; it only forwards to changeCompany.
     */
    private fun setheader() {
         changeCompany()
    }

    /**
     * Attaches DrawerMenuAdapter to the expandable list and installs its listeners. Expanding a
     * group keeps only one group open, child taps are mapped by their text to destinations or
     * actions, and group taps handle the headers that act without children.
     */
    private fun enableexpandablelist() {
        expListView = findViewById(R.id.left_drawer)
        titleList = ArrayList(listData.keys)
        drawerMenuAdapter = DrawerMenuAdapter(this, listDataHeader, listDataChild)
        if (::expListView.isInitialized) {
            expListView.setAdapter(drawerMenuAdapter)
            drawerMenuAdapter!!.notifyDataSetChanged()

            expListView.setOnGroupClickListener { parent, v, groupPosition, id ->
                false
            }

            val linearLayoutManager =DividerItemDecoration(
                expListView.getContext(),
                LinearLayoutManager.VERTICAL
            )
            val dividerDrawable: Drawable? = ContextCompat.getDrawable(applicationContext, R.drawable.seperator_line)
            dividerDrawable?.let {
                linearLayoutManager.setDrawable(it)
            }


            // Keeps at most one group expanded. previousGroup starts at -1, meaning none. For
            // example, expanding group 0 and then group 3 collapses group 0 and stores 3, while
            // expanding group 3 again collapses nothing.
            expListView.setOnGroupExpandListener(object : ExpandableListView.OnGroupExpandListener {

                var previousGroup = -1

                override fun onGroupExpand(groupPosition: Int) {
                    // Collapse the previously expanded group if a different group is selected
                    if (previousGroup != -1 && groupPosition != previousGroup) {
                        expListView.collapseGroup(previousGroup)
                    }
                    previousGroup = groupPosition
                }
            })

            // position is the group position. The child text is found through the header at that
            // position and is then matched against menu string resources. The texts in
            // listDataChild must therefore equal those resources exactly and be unique, because
            // the first matching branch wins.
            expListView.setOnChildClickListener { _, _, position, childPosition, _ ->
              // select child item
                val selset = listDataHeader[position ]
                // The !! throws if a header in listDataHeader has no entry in listDataChild.
                val actNm=listDataChild[selset]!!.get(childPosition)
                when (actNm) {
                    getString(R.string.menu_view_upload) -> {
                        // Popping the destination inclusively before navigating removes any older
                        // copy from the back stack, so repeated taps do not stack duplicates. If
                        // the destination is not on the stack, the pop does nothing.
                        navController.popBackStack(R.id.nav_view_upload, true)
                        navController.navigate(R.id.nav_view_upload)
                    }
                    getString(R.string.menu_view_upload_sales) -> {
                        navController.popBackStack(R.id.nav_view_upload_sales_invoice, true)
                        navController.navigate(R.id.nav_view_upload_sales_invoice)
                    }
                    getString(R.string.menu_view_upload_bank_statement) -> {
                        navController.popBackStack(R.id.nav_view_upload_bank_statement, true)
                        navController.navigate(R.id.nav_view_upload_bank_statement)
                    }
                    getString(R.string.menu_view_create_bill) -> {
                        navController.popBackStack(R.id.nav_view_create_bill, true)
                        navController.navigate(R.id.nav_view_create_bill)
                    }
                    getString(R.string.menu_view_create_sales_invoice) -> {
                        navController.popBackStack(R.id.nav_view_create_sales_invoice, true)
                        navController.navigate(R.id.nav_view_create_sales_invoice)
                    }
                    getString(R.string.menu_invite_members) -> {
                        navController.popBackStack(R.id.nav_invite_members, true)
                        navController.navigate(R.id.nav_invite_members)
                    }
                    getString(R.string.menu_member_list) -> {
                        navController.popBackStack(R.id.nav_member_list, true)
                        navController.navigate(R.id.nav_member_list)
                    }
                    getString(R.string.menu_email_in) -> {
                        navController.popBackStack(R.id.nav_email_in, true)
                        navController.navigate(R.id.nav_email_in)
                    }
                    getString(R.string.menu_change_password) -> {
                        navController.popBackStack(R.id.nav_change_password, true)
                        navController.navigate(R.id.nav_change_password)
                    }
                    // Buy Now opens the subscription page through ProjectUtils instead of going to
                    // a navigation destination.
                    getString(R.string.menu_buy_now) -> {
                        ProjectUtils.openSubscriptionUrl(
                            this@MainActivity,
                           mContext
                        )
                    }
                    getString(R.string.menu_faq) -> {
                        navController.popBackStack(R.id.nav_faq, true)
                        navController.navigate(R.id.nav_faq)
                    }
                    // Account deletion asks for confirmation first. OK calls deleteCompanyAccount
                    // through DeleteAccountOptionSelection, and Cancel does nothing.
                    getString(R.string.menu_delete_account) -> {
                        DialogUtil.showTwoButtonDialog(mContext, "", mContext.getString(R.string.delete_unsubscribe_message),
                            mContext.getString(R.string.ok), mContext.getString(R.string.cancel), DeleteAccountOptionSelection(this@MainActivity))
                    }
                    // Live chat starts the chat window activity with a configuration built from
                    // the stored name and email. A missing email becomes the text null through
                    // toString.
                    getString(R.string.menu_live_chat) -> {
                        val chatWindowIntent = Intent(mContext, ChatWindowActivity::class.java)
                        val fullName = AppSharedPref.getStringPreferences(mContext, "prefKeyUserFirstName") + " " + AppSharedPref.getStringPreferences(
                            mContext,
                            "prefKeyUserLastName"
                        )
                        val email = AppSharedPref.getStringPreferences(mContext, "prefKeyUserEmail")
                        val config: ChatWindowConfiguration = ProjectUtils.getChatWindowConfiguration(fullName, email.toString())
                        chatWindowIntent.putExtras(config.asBundle())
                        mContext.startActivity(chatWindowIntent)
                    }
                    getString(R.string.menu_pending_invitation) -> {
                        navController.popBackStack(R.id.nav_pending_invitation, true)
                        navController.navigate(R.id.nav_pending_invitation)
                    }
                    getString(R.string.menu_tutorial_videos) -> {
                        navController.popBackStack(R.id.nav_tutorial_video, true)
                        navController.navigate(R.id.nav_tutorial_video)
                    }
                    // App review goes through the in-app review flow, which opens the store
                    // listing if the request fails.
                    getString(R.string.menu_app_review) -> {
                        openRatingView()
                    }
                    getString(R.string.menu_client_list) -> {
                        navController.popBackStack(R.id.nav_frag_client, true)
                        navController.navigate(R.id.nav_frag_client)
                    }
                    getString(R.string.menu_invite_accountant) -> {
                        navController.popBackStack(R.id.nav_invite_client, true)
                        navController.navigate(R.id.nav_invite_client)
                    }
                    // Add client passes gotoFragment with the add-client text as a navigation
                    // argument to the client destination.
                    getString(R.string.menu_add_client) -> {
                        navController.popBackStack(R.id.nav_frag_addClient, true)
                        val bundle = bundleOf("gotoFragment" to getString(R.string.menu_add_client))
                        navController.navigate(R.id.nav_frag_addClient,bundle)

                    }
                    getString(R.string.menu_buy_now) -> {
                        ProjectUtils.openSubscriptionUrl(
                            this@MainActivity,
                            mContext
                        )
                    }
                    getString(R.string.menu_view) -> {
                        navController.popBackStack(R.id.nav_view_subscription, true)
                        navController.navigate(R.id.nav_view_subscription)
                    }
                    getString(R.string.menu_profile_setting) -> {
                        navController.popBackStack(R.id.nav_profile_setting, true)
                        navController.navigate(R.id.nav_profile_setting)
                    }
                    getString(R.string.menu_feedback) -> {
                        navController.popBackStack(R.id.nav_feedback, true)
                        navController.navigate(R.id.nav_feedback)
                    }
                    // Opens the review page in a Custom Tab that shows the page title and hides
                    // the URL bar while scrolling.
                    getString(R.string.menu_review) -> {
                        val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().apply {
                            setShowTitle(true)
                            setUrlBarHidingEnabled(true)
                        }.build()
                        customTabsIntent.launchUrl(this@MainActivity, Uri.parse("https://reviews.capterra.com/new/214459"))
                    }
                     }
                // The drawer closes after any child tap. Returning false leaves the event to the
                // list's default handling.
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                false

            }

            // Headers that act directly are matched by text against string resources. A group that
            // is not a String yields null, which matches nothing. Returning false lets the list
            // still expand or collapse the group.
            expListView.setOnGroupClickListener { parent, v, groupPosition, id ->
                val gpName = parent.expandableListAdapter.getGroup(groupPosition) as Any
                val groupName = if (gpName is String) {
                    Log.d("TAG", "Clicked group name: $gpName")
                    gpName
                } else {
                    null
                }
                // These checks match only when the resource text equals the header text held in
                // listDataHeader.
                if(groupName.equals(getString(R.string.menu_account_setting), false)) {
                    navController.popBackStack(R.id.nav_account_setting, true)
                    navController.navigate(R.id.nav_account_setting)
                }else if (groupName.equals(getString(R.string.menu_change_company), false)) {
                    changeCompany()
                }
                false
            }
        }
    }

    /**
     * When a new intent reaches this running activity, the upload page or the sales-upload page,
     * if it is the current destination, reloads its subscription information.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        println("onNewIntent subscription refresh")
        val fragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.findNavController()
        if (fragment.currentDestination != null) {
            if (fragment.currentDestination!!.id==R.id.nav_view_upload) {
                // Takes the first child fragment of the nav host and casts it. The cast throws if
                // that fragment is not of the expected type for the current destination.
                val homeFragment =
                    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager).fragments[0] as HomeFragment // workaround
                homeFragment.getSubscriptionInfo()
            }
        }
        if (fragment.currentDestination != null) {
            if (fragment.currentDestination!!.id==R.id.nav_view_upload_sales_invoice) {
                val uploadSalesInvoiceFragment =
                    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager).fragments[0] as UploadSalesInvoiceFragment // workaround
                uploadSalesInvoiceFragment.getSubscriptionInfo()
            }
        }
    }


    /**
     * Dismisses the update dialog so its window does not outlive the activity, then unregisters
     * the receiver. unregisterReceiver throws if the receiver is not registered; the catch absorbs
     * that, and super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (appVersionDialog != null) {
                appVersionDialog?.dismiss()
            }
            unregisterReceiver(broadcastReceiver)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main_option, menu)
        // Returning true makes the inflated options menu show.
        return true
    }

    /**
     * On a top-level destination, navigateUp opens the drawer that was set as the openable layout.
     * Elsewhere it pops the back stack, and only when it cannot does the superclass handle up.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()

    }

    /**
     * An open drawer is closed first. Back reaches the normal handling only when the drawer is
     * shut.
     */
    override fun onBackPressed() {
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, true)
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles NavigationView items with the same pop-then-navigate pattern as the expandable list,
     * plus actions for chat, review, company change, account deletion and buying. Every item
     * closes the drawer, and returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_view_upload -> {
                navController.popBackStack(R.id.nav_view_upload, true)
                navController.navigate(R.id.nav_view_upload)
            }
            R.id.nav_view_upload_bank_statement -> {
                navController.popBackStack(R.id.nav_view_upload_bank_statement, true)
                navController.navigate(R.id.nav_view_upload_bank_statement)
            }
            R.id.nav_view_upload_sales_invoice -> {
                navController.popBackStack(R.id.nav_view_upload_sales_invoice, true)
                navController.navigate(R.id.nav_view_upload_sales_invoice)
            }
            R.id.nav_view_create_sales_invoice -> {
                navController.popBackStack(R.id.nav_view_create_sales_invoice, true)
                navController.navigate(R.id.nav_view_create_sales_invoice)
            }
            R.id.nav_view_create_bill -> {
                navController.popBackStack(R.id.nav_view_create_bill, true)
                navController.navigate(R.id.nav_view_create_bill)
            }
            R.id.nav_account_setting -> {
                navController.popBackStack(R.id.nav_account_setting, true)
                navController.navigate(R.id.nav_account_setting)
            }
            R.id.nav_email_in -> {
                navController.popBackStack(R.id.nav_email_in, true)
                navController.navigate(R.id.nav_email_in)
            }
            R.id.nav_profile_setting -> {
                navController.popBackStack(R.id.nav_profile_setting, true)
                navController.navigate(R.id.nav_profile_setting)
            }
            R.id.nav_change_password -> {
                navController.popBackStack(R.id.nav_change_password, true)
                navController.navigate(R.id.nav_change_password)
            }
            R.id.nav_faq -> {
                navController.popBackStack(R.id.nav_faq, true)
                navController.navigate(R.id.nav_faq)
            }
            // nav_tv_view is a menu id that leads to the nav_tutorial_video destination.
            R.id.nav_tv_view -> {
                navController.popBackStack(R.id.nav_tutorial_video, true)
                navController.navigate(R.id.nav_tutorial_video)
            }
            R.id.nav_invite_members -> {
                navController.popBackStack(R.id.nav_invite_members, true)
                navController.navigate(R.id.nav_invite_members)
            }
            R.id.nav_member_list -> {
                navController.popBackStack(R.id.nav_member_list, true)
                navController.navigate(R.id.nav_member_list)
            }
            R.id.nav_pending_invitation -> {
                navController.popBackStack(R.id.nav_pending_invitation, true)
                navController.navigate(R.id.nav_pending_invitation)
            }
            // Support opens live chat here, with the chat configuration built the same way as for
            // the live chat child item.
            R.id.nav_support -> {
                val chatWindowIntent = Intent(mContext, ChatWindowActivity::class.java)
                val fullName = AppSharedPref.getStringPreferences(mContext, "prefKeyUserFirstName") + " " + AppSharedPref.getStringPreferences(
                    mContext,
                    "prefKeyUserLastName"
                )
                val email = AppSharedPref.getStringPreferences(mContext, "prefKeyUserEmail")
                val config: ChatWindowConfiguration = ProjectUtils.getChatWindowConfiguration(fullName, email.toString())
                chatWindowIntent.putExtras(config.asBundle())
                mContext.startActivity(chatWindowIntent)
            }
            R.id.nav_review -> {
                val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().apply {
                    setShowTitle(true)
                    setUrlBarHidingEnabled(true)
                }.build()
                customTabsIntent.launchUrl(
                    this@MainActivity,
                    Uri.parse("https://reviews.capterra.com/new/214459")
                )

            }
            R.id.nav_change_company -> {
                changeCompany()
            }
            // Uses an inline confirmation listener with the same effect as
            // DeleteAccountOptionSelection. The negative button does nothing.
            R.id.nav_delete_account -> {
                DialogUtil.showTwoButtonDialog(mContext, "", mContext.getString(R.string.delete_unsubscribe_message),
                    mContext.getString(R.string.ok), mContext.getString(R.string.cancel),
                    object : DialogUtil.OnAlertOptionSelection {
                        override fun onPositiveButtonSelected() {
                            deleteCompanyAccount()
                        }

                        override fun onNegativeButtonSelected() {

                        }
                    })
            }
            R.id.nav_buy_now -> {
                ProjectUtils.openSubscriptionUrl(
                    this@MainActivity,
                    mContext
                )
            }
            R.id.nav_invite_client -> {
                navController.popBackStack(R.id.nav_invite_client, true)
                navController.navigate(R.id.nav_invite_client)
            }
            R.id.nav_app_review -> {
                openRatingView()
            }

        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * Called by EasyPermissions after a denial. If any of the permissions can no longer be
     * requested, the user is sent to the app settings dialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d("MMCRECEIPT", "onPermissionsDenied:$requestCode:${perms.size}")
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Places the call only for the call request code, and only when as many permissions were
     * granted as were requested, which is one.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.d("MMCRECEIPT", "onPermissionsGranted:$requestCode:${perms.size}")
        if (requestCode == PERMISSION_CALL_INTENT_REQ_CODE && REQUIRED_PERMISSIONS_CALL.size == perms.size) {
            openCallIntent()
        }
    }

    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRationaleDenied(requestCode: Int) {
        Log.d("MMCRECEIPT", "onRationaleDenied:$requestCode")
    }

    override fun onRationaleAccepted(requestCode: Int) {
        Log.d("MMCRECEIPT", "onRationaleAccepted:$requestCode")
    }

    /**
     * Dispatches results by request code. Codes other than the two below are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("onActivityResult$data$requestCode$resultCode")
        when (requestCode) {
            // Request code 108 refreshes subscription information on the home page when that page
            // is the current destination. The same first-child cast as in onNewIntent applies.
            108 -> {
                val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                val navController = navHostFragment.findNavController()
                if (navController.currentDestination != null) {
                    if (navController.currentDestination!!.id==R.id.nav_view_upload) {
                        val homeFragment =
                            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager).fragments[0] as HomeFragment // workaround
                        homeFragment.getSubscriptionInfo()
                    }
                }
            }
            REQ_CODE_VERSION_UPDATE -> {
                // Returning from the store page, so check the app config again
                getAppConfig()
                // RESULT_CANCELED is only logged. getAppConfig has already run above whatever the
                // result code was.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d("", "Update flow failed! Result code: $resultCode")
                }
            }
        }
    }

    /**
     * Runs at the end of onCreate. It prepares the review manager that openRatingView uses, wires
     * the logout label and starts the version check.
     */
    private fun initView() {
        reviewManager = ReviewManagerFactory.create(this)

        // The version label is fixed text and is not read from the package.
        findViewById<TextView>(R.id.version_tv).text = "v3.1(27)"

        findViewById<TextView>(R.id.logout_tv).setOnClickListener { logoutUser() }
        getAppConfig()

    }

    /**
     * Clears the session from AppSharedPref, unregisters this device through NotificationSettings,
     * opens the login screen and finishes this activity. Text values become empty, ids become -1
     * and the grace period becomes 0. The remembered user name and password are cleared only when
     * prefKeyIsRemember is false.
     */
    fun logoutUser() {
        AppSharedPref.setBooleanPreferences(mContext, "prefKeyIsUserLoggedIn", false)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserLoginAccessToken", "")
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserLoginRefreshToken", "")
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserType", "")
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserName", "")
        if (!AppSharedPref.getBooleanPreferences(mContext, "prefKeyIsRemember")) {
            AppSharedPref.setStringPreferences(mContext, "prefKeyRememberMeUserName", "")
            AppSharedPref.setStringPreferences(mContext, "prefKeyRememberMePassword", "")
        }
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserCompany", "")
        AppSharedPref.setIntPreferences(mContext, "prefKeyUserCompanyId", -1)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserEmail", "")
        AppSharedPref.setIntPreferences(mContext, "prefKeyUserId", -1)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserFirstName", "")
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserLastName", "")
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserSubscriptionType", "")
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserSubscriptionExpiryDate", "")
        AppSharedPref.setIntPreferences(mContext, "prefKeyUserSubscriptionGracePeriod", 0)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserEmailInAddress", "")
        AppSharedPref.setBooleanPreferences(mContext, "prefKeyUserAuthorizedWithFreshBooks", false)
        AppSharedPref.setStringPreferences(mContext, "prefKeySelectedFreshBooksBusinessName", "")
        AppSharedPref.setBooleanPreferences(mContext, "prefKeyIsPartnerPracticeAccount", false)
        AppSharedPref.setBooleanPreferences(mContext,"prefKeyCanPushFreshbooksBill",false)
        AppSharedPref.setStringPreferences(mContext, "prefKeyIntegrationWith", "")
        NotificationSettings.unregisterFromNotificationHubs(this)
        startActivity(Intent(mContext, LoginActivity::class.java))
        // finish removes this activity, so pressing back on the login screen does not return here.
        finish()
    }

    /**
     * ACTION_CALL dials directly. Without the CALL_PHONE permission, or with no app to handle the
     * intent, startActivity throws, and the exception is only printed.
     */
    fun openCallIntent() {
        try {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:+15555550100")
            startActivity(callIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls at once when CALL_PHONE is already held. Otherwise EasyPermissions shows the rationale
     * and requests the permission, and the call is placed later from onPermissionsGranted.
     */
    fun makeSupportCall() {
        if (EasyPermissions.hasPermissions(mContext, *REQUIRED_PERMISSIONS_CALL)) {
            openCallIntent()
        } else {
            EasyPermissions.requestPermissions(
                this, mContext.getString(R.string.rationale_call), PERMISSION_CALL_INTENT_REQ_CODE,
                *REQUIRED_PERMISSIONS_CALL
            )
        }
    }

    /**
     * Acts only when the stored user type is owner; every other type leaves the NavigationView
     * menu untouched.
     */
    fun showHideBuyNowButton(shouldShow: Boolean) {
        if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") != null) {
            val menu = navView.menu
            if (AppSharedPref.getStringPreferences(mContext, "prefKeyUserType") == UserType.OWNER.userType) {
                if (shouldShow) {
                    if (!"Life Time Plan".equals(AppSharedPref.getStringPreferences(this, "prefKeyUserSubscriptionType"), ignoreCase = false)) {
                        menu.findItem(R.id.nav_buy_now).setVisible(false)
                        println("if buy button showif buy button show")
                    }else{
                        println(" else buy button show")
                        menu.findItem(R.id.nav_buy_now).setVisible(false)
                    }
                }
                else{
                    println("else else buy button show")
                    menu.findItem(R.id.nav_buy_now).setVisible(false)
                }
            }
        }
    }

    /**
     * Places the group indicator in the rightmost 40 pixels of the list. For example, a width of
     * 600 gives bounds from 560 to 600. From API 18 up the relative variant is used, so the bounds
     * follow the layout direction.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val width = expListView.width
            expListView.setIndicatorBoundsRelative(width - 40, expListView.width)
        } else {
            val width = expListView.width
            expListView.setIndicatorBounds(width - 40, expListView.width)
        }
    }

    /**
     * Shows the delete confirmation dialog. OK calls deleteCompanyAccount, and Cancel does
     * nothing.
     */
    fun deleteCompanyAccountConfirmPopup() {
        DialogUtil.showTwoButtonDialog(mContext, "", mContext.getString(R.string.delete_unsubscribe_message),
            mContext.getString(R.string.ok), mContext.getString(R.string.cancel),
            object : DialogUtil.OnAlertOptionSelection {
                override fun onPositiveButtonSelected() {
                    deleteCompanyAccount()
                }

                override fun onNegativeButtonSelected() {

                }
            })
    }

    /**
     * Marks the current company as deleted by calling deleteOrReinstateAccount with true and the
     * stored company id. It logs out only on HTTP 200 with success true; any other response only
     * hides the progress dialog, and a failure shows the generic error dialog. Offline, only the
     * no-network dialog appears.
     */
    internal fun deleteCompanyAccount() {
        if (NetworkUtil.isOnline(mContext)) {
            try {
                val companyId = AppSharedPref.getIntPreferences(mContext, "prefKeyUserCompanyId")
                val callDeleteOrReinstateCompanyAccount = ApiConnection.deleteOrReinstateAccount(true, companyId)
                // The progress dialog is shown before the call is enqueued and hidden in both
                // callbacks.
                DialogUtil.showProgress(this)
                callDeleteOrReinstateCompanyAccount.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        println("MMC Receipt deleteCompanyAccount success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(this@MainActivity)
                        if (response.code() == 200) {
                            response.body()?.let {
                                if (it.success == true) {
                                    logoutUser()
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        println("MMC Receipt deleteCompanyAccount error " + t.message)
                        DialogUtil.hideProgress(this@MainActivity)
                        DialogUtil.showOkButtonDialog(
                            mContext, getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                mContext, getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }


    /**
     * Asks Play for review info. On success it launches the in-app review flow and only logs the
     * outcome, since the API does not report whether a review was left. On failure it opens the
     * store listing. While reviewManager is null, the safe calls skip everything.
     */
    private fun openRatingView() {
        val manager = reviewManager
        val request: Task<ReviewInfo>? = manager?.requestReviewFlow()

        request?.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // Get ReviewInfo object
                val reviewInfo: ReviewInfo = request.result

                val flow: Task<Void>? = manager?.launchReviewFlow(this, reviewInfo)
                flow?.addOnCompleteListener { result ->
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    Log.v("****", result.toString())
                }
            } else {
                // There was some problem, continue regardless of the result.
                openGooglePlay()
            }
        }
    }

    // Falls back to the Play Store listing when the in-app review flow is unavailable
    private fun openGooglePlay() {
        // Uses this app's own package name, so the store opens this app's listing.
        val appPackageName = applicationContext.packageName
        try {
            // Tries the store app's market URI first. An ActivityNotFoundException, raised when no
            // app handles that URI, leads to the web listing instead.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                ).apply {
                    // To count with Play market backstack, After pressing back button,
                    // to taken back to our application, we need to add following flags to intent.
                    flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    } else {
                        @Suppress("DEPRECATION")
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    }
                })
        } catch (e: ActivityNotFoundException) {
            // The web listing opens in whatever app handles http links.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Fetches every company tied to the stored email and lets the user pick one. If any company is
     * a partner practice, CompanyListTabDialog is shown; otherwise a plain dialog shows a
     * RecyclerView list with a Done button. Either path ends in updateIdentityToken for the chosen
     * company. An empty or non-200 response only hides the progress dialog.
     */
    private fun changeCompany() {
        if (NetworkUtil.isOnline(this)) {

            try {
                val emailId = AppSharedPref.getStringPreferences(this, "prefKeyUserEmail").toString()
                val callchangeCompany = ApiConnection.getCompanyDetailsByEmailId(emailId)
                DialogUtil.showProgress(this)
                callchangeCompany.enqueue(object :
                    Callback<List<GetCompanyDetailsByEmailIdResponse>> {
                    override fun onResponse(
                        call: Call<List<GetCompanyDetailsByEmailIdResponse>>,
                        response: Response<List<GetCompanyDetailsByEmailIdResponse>>
                    ) {
                        println("MMC Receipt changeCompany success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(this@MainActivity)
                        if (response.code() == 200) {
                            if (!response.body().isNullOrEmpty()) {
                                // Sorts by the name field. compareBy places companies with a null
                                // name first.
                                var companies = response.body()
                                    ?.sortedWith(compareBy { it.name }) as MutableList<GetCompanyDetailsByEmailIdResponse>

                                if (companies.size > 0) {

                                    // A single partner-practice company is enough to switch the
                                    // whole list to the tabbed dialog.
                                    if (companies.filter { it.isPartnerPracticeAccount == true }.size > 0) {

                                        val changeCompanyFrag = CompanyListTabDialog(
                                            companies,
                                            TabDialogListener(this@MainActivity)
                                        )
                                        changeCompanyFrag.show(supportFragmentManager, "MMCRECEIPT")
                                    } else {
                                        val dialog = Dialog(
                                            this@MainActivity,
                                            android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                                        )
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                        dialog.setContentView(R.layout.layout_select_business)
                                        dialog.window?.setBackgroundDrawableResource(R.drawable.pop_corner)
                                        val rvBusinesses: RecyclerView = dialog.findViewById(
                                            R.id.business_members_rv
                                        )
                                        // CompanyItemClickListener ignores row taps; the choice is
                                        // read from the adapter when Done is pressed.
                                        val categoryAdapter = CompanyListRVAdapter(this@MainActivity, companies, CompanyItemClickListener())
                                        rvBusinesses.adapter = categoryAdapter
                                        rvBusinesses.layoutManager =
                                            LinearLayoutManager(
                                                this@MainActivity,
                                                LinearLayoutManager.VERTICAL,
                                                false
                                            )

                                        val save = dialog.findViewById(R.id.btn_done) as TextView
                                        val clear = dialog.findViewById(R.id.iv_close) as ImageView
                                        // Back cancels the dialog, but a touch outside it does
                                        // not.
                                        dialog.setCancelable(true)
                                        dialog.setCanceledOnTouchOutside(false)
                                        dialog.show()

                                        dialog.setOnCancelListener {
                                            dialog.dismiss()
                                        }

                                        // The close icon dismisses the dialog without a choice, so
                                        // no company switch follows.
                                        clear.setOnClickListener {
                                            dialog.dismiss()
                                            dialog.cancel()
                                        }



                                        // Done hands the adapter, the list and the dialog to
                                        // DoneClickListener, which picks the company and dismisses
                                        // the dialog.
                                        save.setOnClickListener(DoneClickListener(categoryAdapter, this@MainActivity, companies, dialog))
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<GetCompanyDetailsByEmailIdResponse>>, t: Throwable) {
                        DialogUtil.hideProgress(this@MainActivity)
                        println("MMC Receipt changeCompany error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            this@MainActivity,
                            this@MainActivity.getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                this,
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Requests a new identity token for the chosen company, using its email, company id and role.
     * On HTTP 200 with success true the tokens are stored first and then getUserDetailsByEmailId
     * runs; any other response stops the switch there. No progress dialog is shown for this
     * request.
     */
    internal fun updateIdentityToken(company: GetCompanyDetailsByEmailIdResponse) {
        if (NetworkUtil.isOnline(mContext)) {

            try {
                val userData=TokenIdentityModel()
                userData.user=company.emailId
                userData.companyId= company.companyId
                userData.role=company.role
                ApiConnection.getIdentityToken(userData).enqueue(object :
                    Callback<FreshBooksGenricResponse<TokenIdentityModelRes>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<TokenIdentityModelRes>>,
                        response: Response<FreshBooksGenricResponse<TokenIdentityModelRes>>
                    ) {
                        println("MMC Receipt updateIdentityToken success " + response.code())
                        if (response.code() == 200) {
                            response.body()?.let { tokenIdentityModelRes ->
                                if (tokenIdentityModelRes.success == true) {
                                    // The tokens are saved before the user-details request is
                                    // enqueued, so that request is made after the new tokens are
                                    // already in preferences.
                                    saveUserTokenDetails(tokenIdentityModelRes.data?.accessToken, tokenIdentityModelRes.data?.refreshToken)
                                    getUserDetailsByEmailId(company)
                                }
                            }
                        }

                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<TokenIdentityModelRes>>, t: Throwable) {
                        println("MMC Receipt updateIdentityToken error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            mContext, getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })


            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                mContext, getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Overwrites both login tokens. Null values from the response are passed on as they are.
     */
    private fun saveUserTokenDetails(accessToken: String?, refreshToken: String?) {
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserLoginAccessToken", accessToken)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserLoginRefreshToken", refreshToken)
    }

    /**
     * Loads all user records for the stored email and picks the one for the chosen company by
     * matching companyId with company.id. An inactive record stops the switch with a message. For
     * a deleted company, an owner is offered reinstatement and anyone else only sees a notice.
     * Otherwise the details are saved and the activity restarts.
     */
    internal fun getUserDetailsByEmailId(company: GetCompanyDetailsByEmailIdResponse) {
        if (NetworkUtil.isOnline(mContext)) {

            try {
                val emailId = AppSharedPref.getStringPreferences(this, "prefKeyUserEmail").toString()
                val callGetUserDetailsByEmailId = ApiConnection.getUserDetailsByEmailId(emailId)
                DialogUtil.showProgress(this)
                callGetUserDetailsByEmailId.enqueue(object : Callback<List<GetUserDetailByEmailIdResponse>> {
                    override fun onResponse(
                        call: Call<List<GetUserDetailByEmailIdResponse>>,
                        response: Response<List<GetUserDetailByEmailIdResponse>>
                    ) {
                        println("MMC Receipt getUserDetailsByEmailId success " + response.body())
                        DialogUtil.hideProgress(this@MainActivity)
                        if (response.code() == 200) {
                            val responseArray = response.body()
                            // If no record matches, the value is null. The inactive check is then
                            // skipped, and the save goes on with null user fields.
                            val getUserDetailByEmailIdResponse = responseArray?.firstOrNull { it.companyId == company.id }
                            // An inactive user cannot switch to that company
                            if (getUserDetailByEmailIdResponse != null && !getUserDetailByEmailIdResponse.isActive) {
                                DialogUtil.showOkButtonDialog(
                                    this@MainActivity,
                                    "",
                                    this@MainActivity.getString(R.string.usertype_inactive_by_owner)
                                )
                                return
                            }
                            // isDeleted is compared with true, so null counts as not deleted.
                            if (company.isDeleted == true) {
                                // Reinstatement is offered only to an owner record. A null record
                                // falls through to the notice branch.
                                if (getUserDetailByEmailIdResponse?.role == UserType.OWNER.userType) {
                                    DialogUtil.showTwoButtonDialog(
                                        this@MainActivity,
                                        "",
                                        this@MainActivity.getString(R.string.usertype_owner_unsubscribed),
                                        this@MainActivity.getString(R.string.yes),
                                        this@MainActivity.getString(R.string.no),
                                        ReplaceCompanyOptionSelection(
                                            this@MainActivity,
                                            company,
                                            getUserDetailByEmailIdResponse
                                        )
                                    )
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        this@MainActivity,
                                        "",
                                        this@MainActivity.getString(R.string.usertype_other_user_unsubscribed)
                                    )
                                }
                            } else {
                                saveUserDetailsAndGo(company, getUserDetailByEmailIdResponse)
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<GetUserDetailByEmailIdResponse>>, t: Throwable) {
                        DialogUtil.hideProgress(this@MainActivity)
                        println("MMC Receipt getUserDetailsByEmailId error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            this@MainActivity,
                            this@MainActivity.getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                mContext, getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Reverses the deletion by calling deleteOrReinstateAccount with false and company.id. It
     * saves the details and restarts only on HTTP 200 with success true.
     */
    internal fun reinstateCompanyAccount(
        company: GetCompanyDetailsByEmailIdResponse,
        getUserDetailByEmailIdResponse: GetUserDetailByEmailIdResponse?,
    ) {
        if (NetworkUtil.isOnline(mContext)) {
            try {

                val callDeleteOrReinstateCompanyAccount = ApiConnection.deleteOrReinstateAccount(false, company.id)
                DialogUtil.showProgress(this)
                callDeleteOrReinstateCompanyAccount.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        println("MMC Receipt deleteOrReinstateCompanyAccount success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(this@MainActivity)
                        if (response.code() == 200) {
                            response.body()?.let {
                                if (it.success == true) {
                                    saveUserDetailsAndGo(company, getUserDetailByEmailIdResponse)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        println("MMC Receipt deleteOrReinstateCompanyAccount error " + t.message)
                        DialogUtil.hideProgress(this@MainActivity)
                        DialogUtil.showOkButtonDialog(
                            mContext, getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                mContext, getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Writes the new company and user data into AppSharedPref, then finishes and restarts
     * MainActivity without animations. The new onCreate and getdata then rebuild the toolbar, the
     * drawer header and the menus from these values.
     */
    private fun saveUserDetailsAndGo(
        company: GetCompanyDetailsByEmailIdResponse,
        getUserDetailByEmailIdResponse: GetUserDetailByEmailIdResponse?,
    ) {
        AppSharedPref.setBooleanPreferences(mContext, "prefKeyIsUserLoggedIn", true)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserType", getUserDetailByEmailIdResponse?.role)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserName", getUserDetailByEmailIdResponse?.emailId)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserCompany", company.name)
        AppSharedPref.setIntPreferences(mContext, "prefKeyUserCompanyId", company.id)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserEmail", getUserDetailByEmailIdResponse?.emailId)
        AppSharedPref.setIntPreferences(mContext, "prefKeyUserId", getUserDetailByEmailIdResponse?.id)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserFirstName", getUserDetailByEmailIdResponse?.firstName)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserLastName", getUserDetailByEmailIdResponse?.lastName)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserSubscriptionType", company.subscriptionType)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserSubscriptionExpiryDate", company.subscriptionExpiryDate)
        AppSharedPref.setIntPreferences(mContext, "prefKeyUserSubscriptionGracePeriod", company.gracePeriod)
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserEmailInAddress", getUserDetailByEmailIdResponse?.emailInAddress)
        // Nullable flags are written only when present, so a null keeps the value left by the
        // previous company.
        company.isFreshbookAuthorize?.let {
            AppSharedPref.setBooleanPreferences(mContext, "prefKeyUserAuthorizedWithFreshBooks", it)
        }
        AppSharedPref.setStringPreferences(mContext, "prefKeySelectedFreshBooksBusinessName", company.selectedFreshBooksBusinessName)
        company.isPartnerPracticeAccount?.let {
            AppSharedPref.setBooleanPreferences(mContext, "prefKeyIsPartnerPracticeAccount", it)
        }
        company.canPushFreshBooksBill?.let {
            AppSharedPref.setBooleanPreferences(mContext, "prefKeyCanPushFreshbooksBill", it)
        }
        company.integrationWith?.let {
            AppSharedPref.setStringPreferences(mContext,"prefKeyIntegrationWith",it)
        }
        AppSharedPref.setStringPreferences(mContext, "quickBooksOnlineRegion", company.quickBooksOnlineRegion)
         //used for saving company default currency/ mmc familiar name
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserCompanyDefaultCurrency", company.mmcDefaultCurrency)
        //used for saving company default currency symbol/ mmc default currency symbol
        AppSharedPref.setStringPreferences(mContext, "prefKeyUserCompanyDefaultSymbol", company.mmcDefaultCurrencySymbol)
        company.integrationWith?.let {
            AppSharedPref.setStringPreferences(mContext,"prefKeyIntegrationWith",it)
        }
        company.isQuickBooksConnected?.let {
            AppSharedPref.setBooleanPreferences(mContext,"prefKeyIsQBOConnected",it)
        }

        // finish comes before startActivity, and both use zero transitions, so the swap shows no
        // animation.
        finish()
        overridePendingTransition(0, 0);
        startActivity(Intent(mContext, MainActivity::class.java))
        overridePendingTransition(0, 0);
    }

    /**
     * Checks the server configuration. When the reported Android version differs from 3.1 and the
     * update is forced, it shows a dialog with only an OK button, and OK goes to the store. A
     * version difference without a forced update shows nothing. Offline or on failure, an error
     * dialog is shown.
     */
    fun getAppConfig() {
        if (NetworkUtil.isOnline(mContext)) {
            try {
                val callAppConfig = ApiConnection.getAppConfig()
                callAppConfig.enqueue(object : Callback<FreshBooksGenricResponse<AppConfigResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<AppConfigResponse>>,
                        response: Response<FreshBooksGenricResponse<AppConfigResponse>>
                    ) {
                        println("MMC Receipt getAppConfig success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        if (response.code() == 200) {
                            response.body()?.let {
                                // The comparison is on exact text, so any value other than 3.1,
                                // null included, counts as a different version.
                                if (it.success == true && it.data?.androidAppVersion != "3.1") {
                                    // A forced update gets no cancel label, so the dialog shown in
                                    // the forced branch below has only an OK button.
                                    val cancelButtonLabel = if (it.data?.isForceUpdate == true) {
                                        null
                                    } else {
                                        mContext.getString(R.string.cancel)
                                    }
                                    // The dialog is skipped while the activity is finishing, so no
                                    // window is attached to a closing activity.
                                    if (!isFinishing) {
                                        if (it.data?.isForceUpdate == true) {
                                            // Stored so that onDestroy and
                                            // ForceUpdateOptionSelection can dismiss it.
                                            appVersionDialog = DialogUtil.showTwoButtonDialog(
                                                mContext, "", mContext.getString(R.string.app_force_update_msg),
                                                mContext.getString(R.string.ok), cancelButtonLabel, ForceUpdateOptionSelection(it, this@MainActivity)
                                            )
                                        }
                                       
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<AppConfigResponse>>, t: Throwable) {
                        println("MMC Receipt getAppConfig error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            mContext, getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                mContext, getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Opens the store listing for the fixed package name. For a forced update it uses
     * startActivityForResult with REQ_CODE_VERSION_UPDATE, so coming back re-runs getAppConfig and
     * the dialog returns while the version still differs. If no app takes the market URI it tries
     * the web listing, and if neither resolves it shows a toast.
     */
    fun marketIntent(isForceUpdate: Boolean) {
        val appPackageName = "com.calreria.mmcreceipt"
        val marketIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$appPackageName")
        )
        // NO_HISTORY keeps the store page out of this task's history, and MULTIPLE_TASK with
        // CLEAR_WHEN_TASK_RESET lets the store open as its own task.
        marketIntent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )

        if (marketIntent.resolveActivity(packageManager) != null) {
            if (isForceUpdate) {
                startActivityForResult(marketIntent, REQ_CODE_VERSION_UPDATE)
            } else {
                startActivity(marketIntent)
            }
        } else {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + "com.calreria.mmcreceipt")
            )
            if (webIntent.resolveActivity(packageManager) != null) {
                if (isForceUpdate) {
                    startActivityForResult(webIntent, REQ_CODE_VERSION_UPDATE)
                } else {
                    startActivity(webIntent)
                }
            } else {
                ProjectUtils.showToast(this, getString(R.string.no_play_store_or_browser_app))
            }
        }
    }

    /**
     * Dialog callback for the session-expired message. Only OK acts, and it logs the user out.
     */
    class SessionExpiredOptionSelection(private val activityInstance: MainActivity) : DialogUtil.OnAlertOptionSelection {
        override fun onNegativeButtonSelected() {

        }

        override fun onPositiveButtonSelected() {
            activityInstance.logoutUser()
        }
    }

    /**
     * Callbacks for the version dialog: cancel dismisses the stored dialog, and OK opens the
     * store, passing on the forced flag from the config response.
     */
    private class ForceUpdateOptionSelection(val it: FreshBooksGenricResponse<AppConfigResponse>, private val activityInstance: MainActivity) :
        DialogUtil.OnAlertOptionSelection {
        override fun onNegativeButtonSelected() {

            activityInstance.appVersionDialog?.dismiss()
        }

        override fun onPositiveButtonSelected() {
            activityInstance.marketIntent(it.data?.isForceUpdate == true)
        }
    }

    /**
     * Holds the company and the user record, so that OK can reinstate that company; No does
     * nothing.
     */
    private class ReplaceCompanyOptionSelection(
        private val activityInstance: MainActivity,
        private val company: GetCompanyDetailsByEmailIdResponse,
        private val getUserDetailByEmailIdResponse: GetUserDetailByEmailIdResponse?,
    ) : DialogUtil.OnAlertOptionSelection {
        override fun onNegativeButtonSelected() {

        }

        override fun onPositiveButtonSelected() {
            activityInstance.reinstateCompanyAccount(company, getUserDetailByEmailIdResponse)
        }
    }

    /**
     * OK on the delete confirmation starts deleteCompanyAccount, and Cancel does nothing.
     */
    private class DeleteAccountOptionSelection(private val activityInstance: MainActivity) : DialogUtil.OnAlertOptionSelection {
        override fun onNegativeButtonSelected() {

        }

        override fun onPositiveButtonSelected() {
            activityInstance.deleteCompanyAccount()
        }
    }

    /**
     * Receives the company chosen in CompanyListTabDialog and starts the token update for it.
     */
    private class TabDialogListener(private val mainActivity: MainActivity) : OnDialogListener {
        override fun onDialogClose(company: GetCompanyDetailsByEmailIdResponse, dialog: Dialog) {
            if (company != null) {
                mainActivity.updateIdentityToken(company)
            }
        }
    }

    /**
     * The selection is read from the adapter's selected position when Done is tapped, so row
     * clicks need no handling.
     */
    private class CompanyItemClickListener : OnCompanyItemClickListener {
        override fun onCompanyItemClicked(company: GetCompanyDetailsByEmailIdResponse) {

        }

    }

    /**
     * Done handler for the plain company dialog. It picks the company and closes the dialog.
     */
    private class DoneClickListener(
        private val adapter: CompanyListRVAdapter,
        private val mainActivity: MainActivity,
        private val companies: MutableList<GetCompanyDetailsByEmailIdResponse>,
        private val dialog: Dialog,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // getOrNull guards the adapter position. For example, a position of -1, or one past
            // the end of the list, gives null.
            val selectedCompany = companies.getOrNull(adapter.getSelectedCompanyPosition())

            // When no valid row is selected, the first company in the sorted list is used. The
            // list has at least one entry, because the dialog only opens when companies is not
            // empty.
            if (selectedCompany == null) {
                val selectedCompany1 = companies.first()
                mainActivity.updateIdentityToken(selectedCompany1)
            } else {
                mainActivity.updateIdentityToken(selectedCompany)
            }
            // The dialog closes as soon as the token request is enqueued, before its result
            // arrives.
            dialog.dismiss()
        }
    }
     /**
      * Switches the toolbar to a back arrow. Tapping it runs onBackPressed, so an open drawer
      * closes first and otherwise the back stack pops.
      */
     fun onchnge(){
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

    }
}
