/*
 * Runs the home screen, which has a four-page ViewPager of document lists with unread badges, a
 * search box that forwards its query to whichever page is showing, and a subscription banner. The
 * banner is filled from the server or, when offline, from preferences saved earlier. onCreateView
 * binds the views, registers three local receivers and one connectivity receiver, and adds a
 * navigation listener; onDestroyView removes all of these, so the two methods must stay paired.
 * onViewCreated then starts the subscription and unread-count requests, whose callbacks write into
 * the views bound before them and into shared preferences. Files broadcast back by the preview
 * screens are copied into the private offline_upload directory and recorded in DatabaseHelper;
 * when online they are posted, and their local rows are deleted once the server reports success.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ImagePickerDemo
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.SubscriptionExpireActivity
import com.calreria.mmcreceipt.activities.image_preview.UploadImageData
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ArchivedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PendingDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PushedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ReadyDocumentsFragment
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.db.DatabaseHelper
import com.calreria.mmcreceipt.db.NetworkStateChecker
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FileUploadResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.SubscriptionModelResponse
import com.calreria.mmcreceipt.model.UnreadCount
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.BadgedTabLayout
import com.calreria.mmcreceipt.utility.KeyboardUtils
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType
import gun0912.tedbottompicker.util.FileUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.commons.io.FileUtils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Home receipts (expenses) screen with four document tabs (processing, ready, pushed, archived),
 * search, subscription banner and unread badges. It also copies picked files to private storage,
 * records them locally for offline use and uploads them as expenses (IsExpense=true).
 */
class HomeFragment : Fragment(), View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Nullable because the layout lookup is checked before the pager is wired to it; badge updates
     * go through tabs?. so a layout without this view only loses the badges.
     */
    private var tabs: BadgedTabLayout? = null
    /**
     * Banner text such as "3 days left", or the server's noOfDays text; getSubscriptionInfo fills
     * it both from the server response and from cached preferences.
     */
    private lateinit var tvSubscriptionMsg: TextView
    /**
     * Label shown before the message: either the subscription type followed by " - ", or "GRACE
     * PERIOD - ".
     */
    private lateinit var tvSubscriptionPlan: TextView
    /**
     * Holds the four document pages; its currentItem index decides which page fragment
     * searchStartClear and refreshUIAfterInsertOrUploadReceipt work on.
     */
    private lateinit var viewpager: ViewPager
    /**
     * Banner container, made visible only for a free trial whose expiry plus grace period has not
     * yet passed; hidden when the server reports no free trial or sends no body.
     */
    private lateinit var rlSubscriptionInfo: RelativeLayout
    /**
     * Built in onCreateView on childFragmentManager, so its pages belong to this fragment; other
     * methods reach a page fragment through instantiateItem on it.
     */
    private lateinit var fragmentAdapter: HomeTabPagerAdapter
    /**
     * Visible only when the stored user type matches the owner type, ignoring case; its click
     * opens the subscription URL.
     */
    private lateinit var btnBuyNow: Button

    /**
     * Looked up both in the fragment layout and in the options menu action view; the menu lookup
     * runs later and replaces the value, and every handler reads the field, not a captured view.
     */
    private var edtSearch: EditText? = null
    /**
     * The search and clear icons swap: a search hides ivSearch and shows ivSearchClose, and a
     * clear does the reverse.
     */
    private var ivSearch: ImageView? = null
    private var ivSearchClose: ImageView? = null
    /**
     * Registered for the system connectivity broadcast in onCreateView and unregistered in
     * onDestroyView, inside the same try blocks as the local receivers.
     */
    private lateinit var mNetworkStateChecker: NetworkStateChecker
    /**
     * Kept so that onDestroyView removes exactly the listener this view added; it is set to null
     * after removal.
     */
    private var destinationListener: NavController.OnDestinationChangedListener? = null

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    //for search clear button and cross button to search edittext

    @Override
    override fun onPrepareOptionsMenu(menu: Menu) {
        // R.id.item_search must exist in the menu and carry a FrameLayout action view, or this
        // lookup and cast throw.
        val item: MenuItem = menu.findItem(R.id.item_search)
        val actionView = item.getActionView()
        val linearLayout = actionView as FrameLayout

        // Because every search handler reads edtSearch, ivSearch and ivSearchClose through these
        // fields, from here on the handlers set in onCreateView also act on the menu's views.
        edtSearch = linearLayout.findViewById<EditText>(R.id.edt_search)
        ivSearch = linearLayout.findViewById<ImageView>(R.id.iv_search)
        ivSearchClose = linearLayout.findViewById<ImageView>(R.id.iv_search_close)

        // Only the search and done keyboard actions run a search; any other action id is also
        // reported as handled.
        if (edtSearch != null) {
            edtSearch!!.setOnEditorActionListener(TextView.OnEditorActionListener { _, i, _ ->
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE) {
                    // The toast needs both tests to hold, so only a truly empty field is refused;
                    // "  " is not empty and goes on to searchStartClear(false) with its spaces.
                    if (edtSearch?.getText().toString().isEmpty() && edtSearch?.getText().toString().trim().isEmpty()) {
                        ProjectUtils.showToast(
                            requireActivity(),
                            getString(R.string.error_empty_search)
                        )
                    } else {
                        // The icons swap before the search; searchStartClear(false) then reads the
                        // field text when it is called.
                        KeyboardUtils.hideKeyboard(this)
                        ivSearch?.setVisibility(View.GONE)
                        ivSearchClose?.setVisibility(View.VISIBLE)
                        searchStartClear(false)
                    }
                    // The action is reported as handled, so the editor does no default processing
                    // of it.
                    return@OnEditorActionListener true
                }
                true
            })
        }

        // Clearing empties and unfocuses the field; searchStartClear(true) then tells the current
        // page to drop its filter and puts the search icon back.
        if (ivSearchClose != null)
            ivSearchClose!!.setOnClickListener { v ->
                KeyboardUtils.hideKeyboard(this)
                edtSearch?.setText("")
                edtSearch?.clearFocus()
                searchStartClear(true)
            }

        // Tapping the search icon applies the same empty-text check and search as the keyboard
        // action.
        if (ivSearch != null)
            ivSearch!!.setOnClickListener { v ->
                if (edtSearch?.getText().toString().isEmpty() && edtSearch?.getText().toString().trim().isEmpty()) {
                    ProjectUtils.showToast(
                        requireActivity(),
                        getString(R.string.error_empty_search)
                    )
                } else {
                    KeyboardUtils.hideKeyboard(this)
                    ivSearch?.setVisibility(View.GONE)
                    ivSearchClose?.setVisibility(View.VISIBLE)
                    searchStartClear(false)
                }
            }

        // super runs last, after all the listeners are attached.
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * document_menu supplies the item_search action view that onPrepareOptionsMenu wires up.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.document_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; every lateinit view field is assigned below, before
        // onViewCreated starts the requests whose callbacks use them.
        val view: View = inflater.inflate(R.layout.fragment_home, container, false)
        tvSubscriptionPlan = view.findViewById<TextView>(R.id.tv_subscription_plan)
        tvSubscriptionMsg = view.findViewById<TextView>(R.id.tv_subscription_msg)
        rlSubscriptionInfo = view.findViewById<RelativeLayout>(R.id.rl_subscription_info)
        btnBuyNow = view.findViewById<Button>(R.id.btn_buy_now)
        viewpager = view.findViewById<ViewPager>(R.id.viewpager)

        tabs = view.findViewById<BadgedTabLayout>(R.id.tabs)
        btnBuyNow.setOnClickListener(this)

        // Keeps the page on each side of the current one alive, so up to three of the four
        // document pages exist at once.
        viewpager.setOffscreenPageLimit(1)
        // The adapter's page order (0 processing, 1 ready, 2 pushed, 3 archived) is what the tab
        // badges, searchStartClear and the upload callbacks rely on.
        fragmentAdapter = HomeTabPagerAdapter(requireContext(), childFragmentManager)
        viewpager.setAdapter(fragmentAdapter)

        // Tab titles come from the adapter; the badge indexes used later, 1 and 3, refer to these
        // tabs.
        if (tabs != null)
            tabs!!.setupWithViewPager(viewpager)

        // Each use of these views below is null-checked, so a layout without these ids just leaves
        // the handlers unset here.
        edtSearch = view.findViewById<EditText>(R.id.edt_search)
        ivSearch = view.findViewById<ImageView>(R.id.iv_search)
        ivSearchClose = view.findViewById<ImageView>(R.id.iv_search_close)

        // Same keyboard handling as in onPrepareOptionsMenu, attached to whatever views the layout
        // lookup found.
        if (edtSearch != null) {
            edtSearch!!.setOnEditorActionListener(TextView.OnEditorActionListener { _, i, _ ->
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE) {
                    if (edtSearch?.getText().toString().isEmpty() && edtSearch?.getText().toString().trim().isEmpty()) {
                        ProjectUtils.showToast(
                            requireActivity(),
                            getString(R.string.error_empty_search)
                        )
                    } else {
                        KeyboardUtils.hideKeyboard(this)
                        ivSearch?.setVisibility(View.GONE)
                        ivSearchClose?.setVisibility(View.VISIBLE)
                        searchStartClear(false)
                    }
                    return@OnEditorActionListener true
                }
                true
            })
        }

        // Clear icon: empties and unfocuses the field, then resets the current page's filter.
        if (ivSearchClose != null)
            ivSearchClose!!.setOnClickListener { v ->
                KeyboardUtils.hideKeyboard(this)
                edtSearch?.setText("")
                edtSearch?.clearFocus()
                searchStartClear(true)
            }

        // Search icon: refuses an empty field with a toast, otherwise swaps the icons and searches
        // the current page.
        if (ivSearch != null)
            ivSearch!!.setOnClickListener { v ->
                if (edtSearch?.getText().toString().isEmpty() && edtSearch?.getText().toString().trim().isEmpty()) {
                    ProjectUtils.showToast(
                        requireActivity(),
                        getString(R.string.error_empty_search)
                    )
                } else {
                    KeyboardUtils.hideKeyboard(this)
                    ivSearch?.setVisibility(View.GONE)
                    ivSearchClose?.setVisibility(View.VISIBLE)
                    searchStartClear(false)
                }
            }

        // Every page change empties the field and calls searchStartClear(true), so a filter typed
        // on one page is not carried over to the next.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                KeyboardUtils.hideKeyboard(this@HomeFragment)
                edtSearch?.setText("")
                edtSearch?.clearFocus()
                searchStartClear(true);
                println("page position" + position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })


        // take tab from arguments
        if (arguments?.getString("goToTab") != null) {
            // goToTab is compared with the localized tab titles: the ready, pushed and archived
            // titles select pages 1, 2 and 3, and any other value, including the processing title,
            // leaves the pager on page 0.
            val tab = arguments?.getString("goToTab")
            if (tab == getString(R.string.tab_title_ready)) {
                viewpager.setCurrentItem(1)
            } else if (tab == getString(R.string.tab_title_pushed)) {
                viewpager.setCurrentItem(2)
            } else if (tab == getString(R.string.tab_title_archived)) {
                viewpager.setCurrentItem(3)
            }
        }


        println("AAAA ${arguments?.get("userEmailId")} / ${arguments?.get("userRole")} / ${arguments?.get("userCreatedDate")}")

        // Register broadcast receivers
        try {
            // A new instance is created for each view, so the one registered here is the one
            // onDestroyView unregisters.
            mNetworkStateChecker = NetworkStateChecker()
            // intentUploadImage carries the files back from the preview screens,
            // subscriptionStatusIntent reloads the subscription, and updateReceiptStatusIntent may
            // switch to page 1. All three are unregistered in onDestroyView, so they only fire
            // while this view exists.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mUploadImageReceiver,
                IntentFilter("intentUploadImage")
            )
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mSubscriptionCheckReceiver,
                IntentFilter("subscriptionStatusIntent")
            )
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mUpdateReceiptStatusReceiver,
                IntentFilter("updateReceiptStatusIntent")
            )

            // Registered on the context, not on LocalBroadcastManager, because CONNECTIVITY_ACTION
            // is a system broadcast.
            requireContext().registerReceiver(
                mNetworkStateChecker,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            );

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A listener is added every time onCreateView runs and removed in onDestroyView. With
        // userEmailId in the arguments this is a member view: the drawer is locked closed and the
        // toolbar arrow goes back to nav_member_list. Without it, the drawer and hamburger icon are
        // restored.
        destinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->

            println("Activity ****" + activity)
            // Only the nav_view_upload destination changes the drawer and toolbar; other
            // destinations leave them as they are.
            if (destination.getId() == R.id.nav_view_upload) {
                if (getArguments()?.get("userEmailId") != null) {
                    activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
                        ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

                    activity?.findViewById<Toolbar>(R.id.toolbar)
                        ?.setNavigationIcon(R.drawable.ic_left)

                    // The back arrow unlocks the drawer before navigating to nav_member_list, so
                    // the screen it opens does not inherit the locked drawer.
                    activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
                            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                        findNavController().navigate(R.id.nav_member_list);
                    }

                    activity?.findViewById<Toolbar>(R.id.toolbar)
                        ?.setTitle(getArguments()?.get("dynamicTitle").toString())

                } else {
                    activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
                        ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    activity?.findViewById<Toolbar>(R.id.toolbar)
                        ?.setNavigationIcon(R.drawable.ic_hamburger_menu)

                    // Removes any layout transition on the toolbar, so the icon change is not
                    // animated.
                    activity?.findViewById<Toolbar>(R.id.toolbar)
                        ?.setLayoutTransition(null);
                }
            }
        }
        // NavController calls a newly added listener at once with the current destination, so the
        // toolbar is set up as soon as this view is created, not only on the next navigation.
        findNavController().addOnDestinationChangedListener(destinationListener!!)

        // company_tv shows "company | business" unless the integration is Xero or Reckon and not
        // connected; for example, Xero not connected with company "C" and business "B" shows just
        // "C".
        val selectFreshBooksBusinessName = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeySelectedFreshBooksBusinessName"
        ).toString()

        // For Xero or Reckon the business name is appended only once
        // prefKeyIsIntegrationSoftwareConnected is true; any other integration value appends it
        // whenever a business name is saved.
        if (selectFreshBooksBusinessName.isNotEmpty()) {
            if (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                ).equals(
                    "Xero"
                ) && !AppSharedPref.getBooleanPreferences(
                    requireContext(),
                    "prefKeyIsIntegrationSoftwareConnected"
                )
            ) {
                view.findViewById<TextView>(R.id.company_tv).text =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserCompany"
                    )
            } else if (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                ).equals(
                    "Reckon"
                ) && !AppSharedPref.getBooleanPreferences(
                    requireContext(),
                    "prefKeyIsIntegrationSoftwareConnected"
                )
            ) {
                view.findViewById<TextView>(R.id.company_tv).text =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserCompany"
                    )
            } else {
                view.findViewById<TextView>(R.id.company_tv).text =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserCompany"
                    ) + " | " + AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeySelectedFreshBooksBusinessName"
                    )
            }
        } else {
            // With no business name saved, only the company name is shown.
            view.findViewById<TextView>(R.id.company_tv).text =
                AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompany")
        }
        return view
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The three requests start only after onCreateView has returned, because their callbacks
        // write into views bound there.
        super.onViewCreated(view, savedInstanceState)
        getSubscriptionInfo()
        getAllUnreadReadyReceiptCount()
        getAllUnreadRejectReceiptCount()
    }

    /**
     * A positive count shows its number, zero or less removes the badge, and null leaves the badge
     * unchanged; for example, count 4 at index 1 puts "4" on the ready tab and count 0 clears it.
     */
    fun showUnreadCount(index: Int, count: Int?) {

        if (count != null)
            if (count > 0) {
                tabs?.setBadgeText(index, count.toString())
            } else {
                tabs?.setBadgeText(index, null)
            }
    }


    /**
     * Shows or hides the loader in home_load_more_bar and blocks touches while it is shown.
     */
    public fun showHideDialog(show: Boolean) {

        if (show) {
            // Must run while the view exists, because view!! throws otherwise; the visibility
            // check stops a second show from setting the window flag again.
            val progressBar = view!!.findViewById<ProgressBar>(R.id.home_load_more_bar)
            if (progressBar == null || progressBar.getVisibility() != View.VISIBLE) {

                // FLAG_NOT_TOUCHABLE on the activity window blocks input to the whole screen, not
                // just this fragment, until the false branch clears it.
                requireActivity().window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                ) //To show loader, make screen untoucheable by user

                view?.findViewById<ProgressBar>(R.id.home_load_more_bar)?.visibility = View.VISIBLE
            }
        } else {
            // Hiding goes through activity?. and view?., so a callback that arrives after the view
            // is gone changes nothing.
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) //Remove touch restriction
            view?.findViewById<ProgressBar>(R.id.home_load_more_bar)?.visibility = View.INVISIBLE
        }
    }


    /**
     * With isSearchClear true it resets the icons and tells the current page to clear its filter;
     * with false it passes the field text, untrimmed, to that page's onSearch. Only the page at
     * viewpager.currentItem is touched.
     */
    fun searchStartClear(isSearchClear: Boolean) {

        // The page fragment is fetched through instantiateItem. Each index's cast has to match the
        // order in which HomeTabPagerAdapter creates its pages (0 processing, 1 ready, 2
        // pushed, 3 archived), or it throws ClassCastException.
        when (viewpager.currentItem) {
            0 -> {

                // The nullable cast means a null result skips the page without an error, while a
                // page of another type throws.
                val fragment= fragmentAdapter.instantiateItem(viewpager, 0) as PendingDocumentsFragment?
                if (fragment != null) {
                    if (isSearchClear) {
                        KeyboardUtils.hideKeyboard(this)
                        ivSearchClose?.setVisibility(View.GONE)
                        ivSearch?.setVisibility(View.VISIBLE)
                        fragment.clearSearch()
                        edtSearch?.clearFocus()

                    } else {
                        fragment.onSearch(edtSearch?.getText().toString())
                    }
                }

            }
            1 -> {

                // Ready page, handled the same way as page 0.
                val fragment= fragmentAdapter.instantiateItem(viewpager, 1) as ReadyDocumentsFragment?

                if (fragment != null) {
                    if (isSearchClear) {
                        KeyboardUtils.hideKeyboard(this)
                        ivSearchClose?.setVisibility(View.GONE)
                        ivSearch?.setVisibility(View.VISIBLE)
                        fragment.clearSearch()
                        edtSearch?.clearFocus()

                    } else {
                        fragment.onSearch(edtSearch?.getText().toString())
                    }
                }
            }
            2 -> {

                // Pushed page, handled the same way as page 0.
                val fragment= fragmentAdapter.instantiateItem(viewpager, 2) as PushedDocumentsFragment?

                if (fragment != null) {

                    if (isSearchClear) {
                        KeyboardUtils.hideKeyboard(this)
                        ivSearchClose?.setVisibility(View.GONE)
                        ivSearch?.setVisibility(View.VISIBLE)
                        fragment.clearSearch()
                        edtSearch?.clearFocus()

                    } else {
                        fragment.onSearch(edtSearch?.getText().toString())
                    }
                }
            }
            3 -> {

                // Archived page, handled the same way as page 0.
                val fragment= fragmentAdapter.instantiateItem(viewpager, 3) as ArchivedDocumentsFragment?

                if (fragment != null) {

                    if (isSearchClear) {
                        KeyboardUtils.hideKeyboard(this)
                        ivSearchClose?.setVisibility(View.GONE)
                        ivSearch?.setVisibility(View.VISIBLE)
                        fragment.clearSearch()
                        edtSearch?.clearFocus()
                    } else {
                        fragment.onSearch(edtSearch?.getText().toString())
                    }
                }
            }
        }
    }

    @Override
    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the subscription purchase URL through ProjectUtils.
            R.id.btn_buy_now -> {
                ProjectUtils.openSubscriptionUrl(requireActivity(), requireContext()

                )
            }
            // iv_scan starts the camera flow, with its permission handling done in cameraTask.
            R.id.iv_scan -> captureImage()

        }
    }

    /**
     * Undoes onCreateView: the navigation listener is removed first, then the four receivers.
     */
    override fun onDestroyView() {
        destinationListener?.let { findNavController().removeOnDestinationChangedListener(it) }
        destinationListener = null
        super.onDestroyView()

        Log.d("TAG", "HomeFragment fragment broadcast ondestory unregister")

        // All four unregisters share one try, so if one throws, the ones after it are not
        // unregistered and the exception is only printed.
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUploadImageReceiver)
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mSubscriptionCheckReceiver)
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUpdateReceiptStatusReceiver)

            requireContext().unregisterReceiver(mNetworkStateChecker);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // BroadcastReceiver for triggering the upload of picked files
    private val mUploadImageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Gets the files the preview screens broadcast: the list of Uris, the upload type
        // ("Combined" or a per-file type) and one note per file. uploadType and descriptionnote
        // must be non-null; otherwise the !! throws and the catch drops the upload with only a
        // stack trace.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("Local receiver", "Got message: mUploadImageReceiver")
            try {
                val uploadImageData = intent.getParcelableExtra<UploadImageData>("intentUploadImageData")

                Log.e("mUploadImageReceiver", "${uploadImageData?.uploadType}:${uploadImageData?.listUri?.size}")

                uploadReceiptFilesSingle(
                    uploadImageData?.listUri,
                    uploadImageData!!.uploadType!!, uploadImageData!!.descriptionnote!!
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // BroadcastReceiver for triggering get subscription api
    private val mSubscriptionCheckReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The message is only logged; the subscription is always read again, from the server or,
        // offline, from preferences.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("Local receiver", "Got message: mSubscriptionCheckReceiver")
            try {
                Log.d(
                    "Local receiver",
                    "Got message: " + intent.getStringExtra("subscriptionNotificationMessage")
                )
                getSubscriptionInfo()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // BroadcastReceiver for receipt status updates
    private val mUpdateReceiptStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The extra is JSON parsed into ReceiptModel; the status "Ready to Publish", compared
        // case-sensitively, moves the pager to page 1 unless it is already there. A null or
        // malformed message ends in the catch.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val msg = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $msg")
                val gson = Gson().fromJson(msg, ReceiptModel::class.java)

                // Once process complete open the ready for review tab
                if (gson.status.equals(
                        "Ready to Publish",
                        false
                    ) && viewpager.getCurrentItem() != 1
                ) {
                    viewpager.setCurrentItem(1)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    //Check permission
    private val REQUIRED_PERMISSIONS_GALLERY = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Both permissions are needed: onPermissionsGranted compares the granted count with this
     * array's size, 2, before it opens the picker.
     */
    private val REQUIRED_PERMISSIONS_CAMERA = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * Opens the picker at once when both permissions are held; otherwise it requests them under
     * PERMISSION_CAMERA_INTENT_REQ_CODE, and onPermissionsGranted handles the grant.
     */
    private fun checkCameraPermission() {
        if (EasyPermissions.hasPermissions(
                requireContext(),
                *REQUIRED_PERMISSIONS_CAMERA
            )
        ) {
            startCameraIntent()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera_storage),
                PERMISSION_CAMERA_INTENT_REQ_CODE,
                *REQUIRED_PERMISSIONS_CAMERA
            )
        }

    }

    /**
     * EasyPermissions calls this method again once every permission
     * requested under that code has been granted.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    fun cameraTask() {
        // Only CAMERA is checked here, so a device that already has it goes straight to the
        // picker, whatever the storage permissions are.
        if (hasCameraPermission()) {
            startCameraIntent()
        } else {
            // From Android 13 the camera, notification and media permissions are requested under
            // RC_CAMERA_PERM, so a full grant re-enters this method through the annotation. Below
            // 13 the request uses PERMISSION_CAMERA_INTENT_REQ_CODE and is handled in
            // onPermissionsGranted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera_storage),
                    RC_CAMERA_PERM,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.POST_NOTIFICATIONS,
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.READ_MEDIA_AUDIO

                )
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera_storage),
                    PERMISSION_CAMERA_INTENT_REQ_CODE,
                    *REQUIRED_PERMISSIONS_CAMERA
                )

            }
        }
    }

    /**
     * Checks CAMERA alone, unlike checkCameraPermission, which also needs WRITE_EXTERNAL_STORAGE.
     */
    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)
    }

    /**
     * Opens ImagePickerDemo, which launches the camera itself when first created; the picked files
     * come back after preview through the intentUploadImage broadcast, not through
     * onActivityResult.
     */
    private fun startCameraIntent() {
        // Ensure that the device has a camera

        val noCamera =
            activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == false
        // Only a package manager that reports no camera of any kind stops here; a null activity
        // leaves noCamera false.
        if (noCamera) {
            // Show a toast that no camera is available
            ProjectUtils.showToast(requireContext(), getString(R.string.no_camera))
            return
        }
        startActivity(Intent(requireActivity(), ImagePickerDemo::class.java))
    }

    /**
     * Makes an empty, uniquely named JPEG under the app_dir folder in the public Pictures
     * directory. createTempFile adds a random part after the "JPEG_yyyyMMdd_HHmmss_" prefix, so
     * two calls in the same second still get different files.
     */
    @Throws(IOException::class)
    protected fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir =
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), getString(R.string.app_dir)
            )

        // mkdirs also returns false when the folder already exists, so a false result is only
        // logged.
        if (!storageDir.mkdirs()) Log.d(
            "MMCRECEIPT",
            "Album not created"
        )
        return File.createTempFile(
            "JPEG_" + timeStamp + "_",  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }

    /**
     * With WRITE_EXTERNAL_STORAGE held it opens the system picker; otherwise it requests the
     * permission under PERMISSION_GALLERY_INTENT_REQ_CODE.
     */
    fun checkGalleryPermission() {
        if (EasyPermissions.hasPermissions(
                requireContext(),
                *REQUIRED_PERMISSIONS_GALLERY
            )
        ) {
            startGalleryIntent()
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.rationale_gallery_storage),
                PERMISSION_GALLERY_INTENT_REQ_CODE, *REQUIRED_PERMISSIONS_GALLERY
            )
        }


    }

    /**
     * ACTION_PICK on the external images collection, limited to images; the result arrives in
     * onActivityResult under GALLERY_IMAGE_REQ_CODE.
     */
    private fun startGalleryIntent() {
        val galleryIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"
        startActivityForResult(galleryIntent, GALLERY_IMAGE_REQ_CODE)

    }

    /** The image picked in the gallery opens in the single preview, which hands it back through intentUploadImage. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the gallery request is handled here; the camera goes through ImagePickerDemo, which
        // delivers its files by broadcast.
        if (requestCode == GALLERY_IMAGE_REQ_CODE) ImagePickerDemo.previewGalleryResult(this, resultCode, data)
    }


    @Override
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Passing the result on to EasyPermissions is what triggers onPermissionsGranted,
        // onPermissionsDenied and the @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    @Override
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Log.d("MMCRECEIPT", "onPermissionsDenied:" + requestCode + ":" + perms.size)

        // The settings dialog appears only when at least one denied permission was denied
        // permanently, since the system will not ask for it again.
        if (EasyPermissions.somePermissionPermanentlyDenied(
                this,
                perms
            )
        ) AppSettingsDialog.Builder(this).build().show()

    }

    @Override
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.d("MMCRECEIPT", "onPermissionsGranted:" + requestCode + ":" + perms.size)
        // perms lists only the granted permissions, so the camera opens when 2 of 2 are granted
        // and does nothing when 1 of 2 is. RC_CAMERA_PERM is not handled here; its annotation runs
        // cameraTask again instead.
        when (requestCode) {
            PERMISSION_CAMERA_INTENT_REQ_CODE ->                 //Call camera intent
                if (REQUIRED_PERMISSIONS_CAMERA.size == perms.size) startCameraIntent()
            PERMISSION_GALLERY_INTENT_REQ_CODE ->                 // File picker
                if (REQUIRED_PERMISSIONS_GALLERY.size == perms.size) startGalleryIntent()
        }
    }

    @Override
    override fun onRationaleAccepted(requestCode: Int) {
        Log.d("MMCRECEIPT", "onRationaleAccepted:$requestCode")
    }

    @Override
    override fun onRationaleDenied(requestCode: Int) {
        Log.d("MMCRECEIPT", "onRationaleDenied:$requestCode")
    }

    /**
     * Camera entry point for the iv_scan click.
     */
    fun captureImage() {
        println("captureimagege")
        cameraTask()
    }

    /**
     * Online, asks the server and caches the type, expiry date and grace period in preferences;
     * offline, builds the banner from that cache. In both paths, an expiry plus grace period
     * already in the past opens SubscriptionExpireActivity instead of showing the banner.
     */
    fun getSubscriptionInfo() {
        var userType: String? = null
        // Read before the request so the callback can decide whether the owner-only buy button is
        // shown.
        userType = AppSharedPref.getStringPreferences(requireActivity(), "prefKeyUserType")
        if (NetworkUtil.isOnline(requireContext())) {

            try {
                ApiConnection.getSubscriptionInfo(
                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail"),
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                )
                    .enqueue(object : Callback<SubscriptionModelResponse> {

                        override fun onResponse(
                            call: Call<SubscriptionModelResponse>,
                            response: Response<SubscriptionModelResponse>
                        ) {

                            println(
                                "MMC Receipt getSubscriptionInfo success " + Gson().toJson(
                                    response.body()
                                ) + "/n" + response.body().toString()
                            )
                            // Only HTTP 200 is handled, and any other status leaves the banner and
                            // preferences as they were; a 200 with no body hides the banner.
                            if (response.code() == 200) {

                                val responseBody = response.body()
                                if (responseBody != null) {
                                    // The banner and cache are set only for a free trial; for any
                                    // other subscription the banner is hidden, the activity's buy
                                    // button is shown and getdata(false) runs.
                                    if (responseBody?.isFreeTrial == true) {
                                        val subscriptionType = responseBody?.subscriptionType
                                        val noOfDays = responseBody?.noOfDays

                                        // Caching is skipped when the fragment no longer has a
                                        // context, for example when the response arrives after it
                                        // was detached.
                                        if (context != null) {
                                            AppSharedPref.setStringPreferences(
                                                requireContext(),
                                                "prefKeyUserSubscriptionType",
                                                responseBody.subscriptionType
                                            )

                                            AppSharedPref.setStringPreferences(
                                                requireContext(),
                                                "prefKeyUserSubscriptionExpiryDate",
                                                responseBody.subscriptionExpiryDate
                                            )

                                            AppSharedPref.setIntPreferences(
                                                requireContext(),
                                                "prefKeyUserSubscriptionGracePeriod",
                                                responseBody.gracePeriod
                                            )
                                        }

                                        // The limit date is the one ProjectUtils.addDaysToDate
                                        // builds from the expiry date and the grace period; both
                                        // the expiry check and the grace countdown are measured
                                        // against it.
                                        val date = ProjectUtils.addDaysToDate(
                                            responseBody.subscriptionExpiryDate,
                                            responseBody.gracePeriod
                                        )

                                        if (date.time < Date().time) {
                                            startActivity(
                                                Intent(
                                                    requireActivity(),
                                                    SubscriptionExpireActivity::class.java
                                                )
                                            )
                                        } else {
                                            rlSubscriptionInfo.setVisibility(View.VISIBLE)

                                            // A noOfDays other than "0" (case-insensitive) is
                                            // shown as sent, with the plan name; for "0" the time
                                            // left until the limit date is computed and labelled
                                            // as grace period.
                                            if (!noOfDays.equals("0", true)) {
                                                tvSubscriptionMsg.text = noOfDays
                                                tvSubscriptionPlan.text = "$subscriptionType - "
                                            } else {
                                                // Whole hours come from integer division, and the
                                                // days are rounded up: for 50 hours left, 50/24 =
                                                // 2.08 gives "3 days left". Under 24 hours, any
                                                // positive minutes or seconds give "1 days left",
                                                // and exactly 0 ms gives "0 days left".
                                                val diff: Long = date.time - Date().time

                                                val seconds = diff / 1000
                                                val minutes = seconds / 60
                                                val hours = minutes / 60
                                                val days = hours % 24

                                                var fullDays = hours.toDouble() / 24

                                                if (hours < 24) {
                                                    if (minutes > 0 || seconds > 0) {
                                                        fullDays = 1.0
                                                    }
                                                }

                                                tvSubscriptionMsg.text = "${Math.ceil(fullDays).toInt()} days left"
                                                tvSubscriptionPlan.text = "GRACE PERIOD - "

                                            }

                                            // Selecting the text view is what lets a marquee
                                            // ellipsize scroll, if the layout sets one.
                                            tvSubscriptionMsg.setSelected(true)

                                            // Case-insensitive comparison with UserType.OWNER's
                                            // userType; an empty or missing user type counts as
                                            // not owner.
                                            if (!TextUtils.isEmpty(userType) && UserType.OWNER.userType.equals(userType, true)) {
                                                btnBuyNow.setVisibility(View.VISIBLE)
                                                // getActivity() is cast to MainActivity, so this
                                                // fragment must be hosted by MainActivity for these
                                                // calls.
                                                if (getActivity() != null) {
                                                    (getActivity() as MainActivity).showHideBuyNowButton(true)
                                                    (getActivity() as MainActivity).getdata(true)
                                                }
                                            } else {
                                                btnBuyNow.setVisibility(View.GONE)
                                                if (getActivity() != null) {
                                                    (getActivity() as MainActivity).showHideBuyNowButton(false)
                                                    (getActivity() as MainActivity).getdata(false)
                                                }
                                            }
                                        }

                                    } else {
                                        rlSubscriptionInfo.setVisibility(View.GONE)
                                        if (getActivity() != null) {
                                            (getActivity() as MainActivity).showHideBuyNowButton(true)
                                            (getActivity() as MainActivity).getdata(false)
                                        }
                                    }
                                } else
                                    rlSubscriptionInfo.setVisibility(View.GONE)

                                // Both flags are saved from any 200 response with a body, trial or
                                // not; isOnlyOCRAndStorage is stored under
                                // prefKeyCanPushFreshbooksBill, which
                                // refreshUIAfterInsertOrUploadReceipt reads to choose the page.
                                if (responseBody?.isLineItemProcess != null) {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsLineItemProcess",
                                        responseBody?.isLineItemProcess!!
                                    )
                                }

                                if (responseBody?.isOnlyOCRAndStorage != null) {
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyCanPushFreshbooksBill",
                                        responseBody?.isOnlyOCRAndStorage!!
                                    )
                                }
                            }
                        }

                        // A network failure shows a generic dialog, but only while the fragment
                        // still has a context.
                        override fun onFailure(call: Call<SubscriptionModelResponse>, t: Throwable) {

                            println("MMC Receipt getSubscriptionInfo error " + t.message)

                            if (context != null)
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                        }
                    })
            } catch (e: Exception) {
                // An exception while building the request is only printed; the banner stays as it
                // was.
                e.printStackTrace()
            }
        } else if (context != null) {

            // Offline, the banner is built only when the cached type is exactly "Free Trial" and
            // an expiry date is cached; otherwise nothing on screen changes.
            if (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserSubscriptionType"
                ).equals(
                    "Free Trial", false
                ) && !TextUtils.isEmpty(
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserSubscriptionExpiryDate"
                    )
                )
            ) {

                val subscriptionType = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserSubscriptionType"
                )

                val subscriptionExpiryDate = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserSubscriptionExpiryDate"
                )

                val date = ProjectUtils.addDaysToDate(
                    subscriptionExpiryDate,
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserSubscriptionGracePeriod"
                    )
                )

                if (date.time < Date().time) {
                    startActivity(Intent(requireActivity(), SubscriptionExpireActivity::class.java))
                } else {
                    rlSubscriptionInfo.setVisibility(View.VISIBLE)

                    // The cached expiry date is parsed in the device's default time zone, in the
                    // form yyyy-MM-dd'T'HH:mm:ss.
                    val sdf =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    // Before the expiry date itself, the days count down to expiry under the plan
                    // name; after it but within the grace period, they count down to the limit
                    // date under GRACE PERIOD. For example, 30 hours before expiry gives 30/24 =
                    // 1.25, rounded up to "2 days left".
                    if (sdf.parse(subscriptionExpiryDate).compareTo(Date()) > 0) {

                        val diff: Long = sdf.parse(subscriptionExpiryDate).time - Date().time

                        val seconds = diff / 1000
                        val minutes = seconds / 60
                        val hours = minutes / 60
                        val days = hours % 24

                        var fullDays = hours.toDouble() / 24

                        if (hours < 24) {
                            if (minutes > 0 || seconds > 0) {
                                fullDays = 1.0
                            }
                        }

                        tvSubscriptionMsg.text = "${Math.ceil(fullDays).toInt()} days left"
                        tvSubscriptionPlan.text = "$subscriptionType - "
                    } else {

                        val diff: Long = date.time - Date().time

                        val seconds = diff / 1000
                        val minutes = seconds / 60
                        val hours = minutes / 60
                        val days = hours % 24

                        var fullDays = hours.toDouble() / 24

                        if (hours < 24) {
                            if (minutes > 0 || seconds > 0) {
                                fullDays = 1.0
                            }
                        }

                        tvSubscriptionMsg.text = "${Math.ceil(fullDays).toInt()} days left"
                        tvSubscriptionPlan.text = "GRACE PERIOD - "
                    }
                }
            }
        }
    }

    /**
     * Stores the company's default currency under prefKeyUserCompanyDefaultCurrency, but only for
     * HTTP 200 with success true, statuscode 200 and non-null data; offline it sends no request.
     */
    private fun getDefaultCurrencyForCompany() {

        if (NetworkUtil.isOnline(requireContext())) {

            try {
                ApiConnection.getDefaultCurrencyForCompany(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                    .enqueue(object : Callback<FreshBooksGenricResponse<String>> {

                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<String>>,
                            response: Response<FreshBooksGenricResponse<String>>
                        ) {

                            println(
                                "MMC Receipt getDefaultCurrencyForCompany success " + Gson().toJson(
                                    response.body()
                                ) + "/n" + response.body().toString()
                            )
                            if (response.code() == 200) {
                                val responseBody = response.body()

                                if (responseBody != null && responseBody.success == true) {
                                    if (responseBody?.statuscode != null && responseBody?.statuscode == 200) {
                                        if (responseBody.data != null && getContext() != null)
                                            AppSharedPref.setStringPreferences(
                                                getContext()!!,
                                                "prefKeyUserCompanyDefaultCurrency",
                                                responseBody.data.toString()
                                            )
                                    }
                                }
                            }
                        }

                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<String>>,
                            t: Throwable
                        ) {

                            println("MMC Receipt getDefaultCurrencyForCompany error " + t.message)

                            // The error dialog is shown only while the fragment still has a
                            // context.
                            if (getContext() != null)
                                DialogUtil.showOkButtonDialog(
                                    getContext()!!,
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            getContext()
        }
    }

    /**
     * Refreshes the lists after a local insert or an upload. On page 0 the processing list reloads
     * in place. On pages 1 to 3 the pager moves to page 1 when prefKeyCanPushFreshbooksBill is
     * true and to page 0 otherwise; only page 1 also reloads the processing list directly.
     */
    fun refreshUIAfterInsertOrUploadReceipt() {

        when (viewpager.currentItem) {
            0 -> {
                val fragment= fragmentAdapter.instantiateItem(viewpager, 0) as PendingDocumentsFragment?

                if (fragment != null)
                    fragment.initialSetupForRV()
            }

            1 -> {
                if (AppSharedPref.getBooleanPreferences(
                        requireContext(),
                        "prefKeyCanPushFreshbooksBill"
                    )
                ) {
                    viewpager.setCurrentItem(1) // refresh ready for review
                } else {
                    viewpager.setCurrentItem(0) // refresh awaiting process
                }

                val fragment= fragmentAdapter.instantiateItem(viewpager, 0) as PendingDocumentsFragment?
                if (fragment != null)
                    fragment.initialSetupForRV()
            }

            2, 3 -> {
                if (AppSharedPref.getBooleanPreferences(
                        requireContext(),
                        "prefKeyCanPushFreshbooksBill"
                    )
                ) {
                    viewpager.setCurrentItem(1) // refresh ready for review
                } else {
                    viewpager.setCurrentItem(0) // refresh pending process
                }
            }
        }

    }

    /**
     * Puts the unread count on badge 1. The receipts counted are those of the userEmailId argument
     * in a member view, otherwise of the logged-in email; offline it returns without touching the
     * badge.
     */
    fun getAllUnreadReadyReceiptCount() {
        try {

            if(!NetworkUtil.isOnline(requireContext())){
                return
            }

            try {
                val regid: String? =
                    if (arguments?.getString("userEmailId") != null)  // use the email id passed in arguments if any
                        arguments?.getString("userEmailId").toString() else
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )

                val receiptResponse = ApiConnection.getPendingReceiptUnreadCount(
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    regid, false, true, false
                )

                // The loader is shown before enqueue and hidden in both callbacks; an exception
                // before enqueue hides it in the catch below.
                showHideDialog(true)

                receiptResponse.enqueue(object : Callback<UnreadCount> {

                    override fun onResponse(call: Call<UnreadCount>,
                                            response: Response<UnreadCount>
                    ) {

                        println("MMC Receipt getAllUnreadReadyReceiptCount success "+ response.body().toString())
                        showHideDialog(false)

                        if (response.code() == 200) {

                            val receipt = response.body()
                            // No context means the fragment is detached, and the badge is then not
                            // updated.
                            if (getContext() != null)
                                showUnreadCount(1,receipt?.unreadCount)

                        }
                    }

                    override fun onFailure(call: Call<UnreadCount>, t: Throwable) {
                        showHideDialog(false)
                        println("MMC Receipt getAllUnreadReadyReceiptCount error " + t.message)
                        if (getContext() != null)
                            DialogUtil.showOkButtonDialog(
                                getContext()!!,
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )

                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
                showHideDialog(false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Same pattern as the ready count, using the reject-count request and badge 3.
     */
    fun getAllUnreadRejectReceiptCount() {
        try {

            if(!NetworkUtil.isOnline(requireContext())){
                getContext()

                return
            }

            try {
                val regid: String? =
                    if (arguments?.getString("userEmailId") != null)  // use the email id passed in arguments if any
                        arguments?.getString("userEmailId").toString() else
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )

                val receiptResponse = ApiConnection.getRejectReceiptUnreadCount(
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    regid
                )


                showHideDialog(true)

                receiptResponse.enqueue(object : Callback<UnreadCount> {

                    override fun onResponse(call: Call<UnreadCount>,
                                            response: Response<UnreadCount>
                    ) {

                        println("MMC Receipt getAllUnreadRejectReceiptCount success "+ response.body().toString())
                        showHideDialog(false)

                        if (response.code() == 200) {

                            val receipt = response.body()

                            if (getContext() != null)
                                // Index 3 is the archived tab in the adapter's page order.
                                showUnreadCount(3,receipt?.unreadCount)

                        }
                    }

                    override fun onFailure(call: Call<UnreadCount>, t: Throwable) {
                        showHideDialog(false)
                        println("MMC Receipt getAllUnreadRejectReceiptCount error " + t.message)
                        if (getContext() != null)
                            DialogUtil.showOkButtonDialog(
                                getContext()!!,
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )

                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
                showHideDialog(false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * "Combined", matched exactly, makes one record and one request holding all files; any other
     * type makes one record and one request per file. Each file is first copied into
     * offline_upload under a timestamped name and recorded in DatabaseHelper, and a successful
     * upload deletes those rows. A null list only shows save_image_message.
     */
    private fun uploadReceiptFilesSingle(fileUris: List<Uri>?, receiptType: String, receiptDescription: List<String?>?)
    {
        if (fileUris != null) {

            if(receiptType.equals("Combined")){

                // One helper serves the whole combined upload; the same instance is used again in
                // the response callback for deleteCombineRecords.
                var db = DatabaseHelper(requireContext())
                try {
                    val parts: MutableList<MultipartBody.Part> = mutableListOf()
                    parts.clear()

                    // One stamp for the whole batch. The combined document is named from the first
                    // copy's base name, this stamp and its extension; for example, a first copy
                    // "a_X.jpg" and stamp "Y" give "a_X_Y.jpg".
                    val sCombineTimeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
                    val fileNameList: ArrayList<String> = ArrayList()
                    fileNameList.clear()

                    var count = 0
                    var doucmentFirstImage = ""
                    var noteForAllFile:String? = null
                    for ((i, fileUri) in fileUris.withIndex()) {

                        println("fileUri.isAbsolute" + fileUri.isAbsolute + " : " + fileUri.path)

                        // Notes are read by position, so receiptDescription needs at least as many
                        // entries as fileUris. After the loop, noteForAllFile holds the last
                        // file's note, and that note is sent with the combined upload.
                        if (receiptDescription != null)
                            noteForAllFile = receiptDescription[count]
                        else
                            noteForAllFile = null

                        count += 1
                        //Step : ---- Save file in local app file----
                        val sourcePath=fileUri.path
                        // getDir creates the private directory if it is missing and returns it.
                        val saveImagePath = ContextWrapper(requireContext()).getDir("offline_upload", Context.MODE_PRIVATE)
                        if (!saveImagePath.exists()) {
                            saveImagePath.mkdir()
                        }

                        // The copy's name is the base name, "_", the current second and the
                        // original extension; for example, JPEG_1.jpg copied at stamp S becomes
                        // JPEG_1_S.jpg. Two files with the same name copied in the same second get
                        // the same target name.
                        val newFileName = "${File(sourcePath).name.substringBeforeLast(".")}_${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(
                            Date()
                        )}.${sourcePath?.substringAfterLast(".")}"

                        val destFile = File(saveImagePath, newFileName)

                        try {
                            // From Android 11 the copy is made from the Uri through
                            // copyFileToInternalStorage; before that the file at sourcePath is
                            // copied directly. A failed copy is only logged, and the steps below
                            // read destFile as it is.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ProjectUtils.copyFileToInternalStorage(requireContext(), fileUri, saveImagePath, destFile.name)
                            } else {
                                ProjectUtils.copy(File(sourcePath), destFile)
                            }

                        } catch (ex: Exception) {
                            Log.e("SAVE_FILE TO APP PKG", ex.message, ex)
                        }
                        //end
                        val requestFile: RequestBody

                        // When getMimeType returns "pdf" in any case, the copy's raw bytes are
                        // sent; any other file is decoded and sent as re-encoded image bytes.
                        if (ProjectUtils.getMimeType(requireContext(),
                                Uri.parse(sourcePath)
                            ).equals("pdf", true)
                        ) {

                            val file: ByteArray = FileUtils.readFileToByteArray(destFile)
                            requestFile = file.toRequestBody(
                                "*/*".toMediaTypeOrNull(), 0, file.size
                            )

                        } else {
                            val imageSize = ProjectUtils.getFileSizeMegaBytes(destFile)

                            // Step : ---- compress image----
                            var bitmap: Bitmap? = null
                            val stream = ByteArrayOutputStream()
                            // Copies over 1 MB go through compressImage and smaller ones are
                            // decoded as they are; either way the bitmap is written as JPEG at
                            // quality 80. If decoding yields null, nothing is written and the part
                            // is empty.
                            if (imageSize > 1) {
                                bitmap = ProjectUtils.compressImage(destFile.getAbsolutePath())
                            } else {
                                bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath())
                            }
                            // end
                            bitmap?.compress(Bitmap.CompressFormat.JPEG, 80 /*ignored for PNG*/, stream)
                            val byteArray = stream.toByteArray()
                            requestFile = byteArray.toRequestBody(
                                "*/*".toMediaTypeOrNull(), 0, stream.toByteArray().size
                            )

                        }

                        // Every part uses the form name "File" and the copy's name, so the server
                        // gets the renamed files in pick order.
                        val part: MultipartBody.Part = MultipartBody.Part.createFormData(
                            "File", destFile.name, requestFile
                        )

                        parts.add(part)

                        fileNameList.add(destFile.name)

                        // Record times are UTC clock readings with no zone suffix.
                        val simpl = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        simpl.setTimeZone(TimeZone.getTimeZone("UTC"))

                        //Save bill values to local notes database for Offline Mode

                        if (i == 0){
                            // The first file opens the combined record; later files attach to it
                            // through the document name built from the first copy and
                            // sCombineTimeStamp, and deleteCombineRecords later finds them by that
                            // same name.
                            doucmentFirstImage = destFile.absolutePath
                            db.addCombinedRecord(
                                receiptType,
                                destFile.name,
                                destFile.absolutePath,
                                AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString(),
                                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                                "${File(doucmentFirstImage).name.substringBeforeLast(".")}_${sCombineTimeStamp}.${doucmentFirstImage.substringAfterLast(".")}",
                                simpl.format(Date())
                            )
                        }else{
                            db.addImagesForCombinedRecord(
                                destFile.name,
                                destFile.absolutePath,
                                AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString(),
                                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                                "${File(doucmentFirstImage).name.substringBeforeLast(".")}_${sCombineTimeStamp}.${doucmentFirstImage.substringAfterLast(".")}"
                            )
                        }

                    }

                    // Closed once all records are written, before any request is made.
                    db.close()

                    // Offline, the rows stay in the database and only the list is refreshed;
                    // online, a single request carries every part.
                    if(!NetworkUtil.isOnline(requireContext())){

                        refreshUIAfterInsertOrUploadReceipt()
                    } else {

                        showHideDialog(true)

                        // userId, createdBy and assignTo all carry the stored user name.
                        val userId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserName")
                            .toString().toRequestBody("text/plain".toMediaTypeOrNull())
                        val createdBy = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserName")
                            .toString().toRequestBody("text/plain".toMediaTypeOrNull())
                        val assignTo = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserName")
                            .toString().toRequestBody("text/plain".toMediaTypeOrNull())
                        val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                        val canPush = AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyCanPushFreshbooksBill")
                        // A null note is sent as the text "null", like the literal "null" fields
                        // in the request.
                        val note = noteForAllFile.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                        try {

                            // The first "true" is the expense flag; canPush is the cached
                            // prefKeyCanPushFreshbooksBill value.
                            val receiptResponse = ApiConnection.uploadReceipt(
                                parts,
                                userId,
                                createdBy,
                                assignTo,
                                "true".toRequestBody("text/plain".toMediaTypeOrNull()),
                                "false".toRequestBody("text/plain".toMediaTypeOrNull()),
                                "false".toRequestBody("text/plain".toMediaTypeOrNull()),
                                canPush.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                                "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                receiptType,
                                companyId,
                                note
                            )

                            receiptResponse.enqueue(object : Callback<FileUploadResponse> {

                                override fun onResponse(call: Call<FileUploadResponse>,
                                                        response: Response<FileUploadResponse>
                                ) {
                                    println("MMC Receipt file upload success " + response.body().toString())

                                    showHideDialog(false)

                                    if (response.code() == 200) {
                                        val responseBody = response.body()
                                        if (responseBody != null && responseBody.success == true) {

                                            if (receiptType.equals("Combined")) {

                                                // When the company is set to OCR and storage only,
                                                // the pager jumps to page 1 and the ready list
                                                // reloads with empty arguments before the local rows
                                                // are deleted.
                                                if(responseBody?.companysettingModel?.isOnlyOCRAndStorage == true) {
                                                    viewpager.setCurrentItem(1)
                                                    val fragment = fragmentAdapter.instantiateItem(viewpager, 1) as ReadyDocumentsFragment?
                                                    if (fragment != null) {
                                                        fragment.initialSetupForRV("", "")
                                                    }
                                                }

                                                // Local rows are removed only after the server
                                                // reports success; if the delete fails, the list is
                                                // not refreshed.
                                                val success: Boolean = db.deleteCombineRecords(
                                                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString(),
                                                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                                                    "${File(doucmentFirstImage).name.substringBeforeLast(".")}_${sCombineTimeStamp}.${doucmentFirstImage.substringAfterLast(".")}",
                                                    fileNameList
                                                )

                                                println("Delete combine record before refresh with upload record" + success)

                                                if (success) {
                                                    refreshUIAfterInsertOrUploadReceipt()
                                                }

                                            }

                                        } else {
                                            // A 200 whose body reports no success shows the server
                                            // message, and the local rows stay, so the files
                                            // remain listed.
                                            DialogUtil.showOkButtonDialog(
                                                requireContext(),
                                                "",
                                                responseBody?.message
                                            )
                                        }
                                    }
                                }

                                // On failure the local rows are kept, so the files stay listed for
                                // offline handling.
                                override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                    showHideDialog(false)
                                    println("MMC Receipt file upload error " + t.message)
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
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    db.close()
                    return
                }

            }else{

                try {
                    var count = 0
                    // Each file gets its own record and, when online, its own request; the loader
                    // is shown for each request, so several requests can run at once.
                    for (fileUri in fileUris) {

                        println("fileUri.isAbsolute" + fileUri.isAbsolute + " : " + fileUri.path)

                        val noteForFile: String? =
                            if (receiptDescription != null) receiptDescription[count] else null

                        count += 1
                        //Step : ---- Save file in local app file----
                        val sourcePath = fileUri.path
                        val saveImagePath = ContextWrapper(requireContext()).getDir("offline_upload", Context.MODE_PRIVATE)
                        if (!saveImagePath.exists()) {
                            saveImagePath.mkdir()
                        }

                        val newFileName = "${File(sourcePath).name.substringBeforeLast(".")}_${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(
                            Date()
                        )}.${sourcePath?.substringAfterLast(".")}"

                        val destFile = File(saveImagePath, newFileName)

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ProjectUtils.copyFileToInternalStorage(requireContext(), fileUri, saveImagePath, destFile.name)
                            } else {
                                ProjectUtils.copy(File(sourcePath), destFile)
                            }

                        } catch (ex: Exception) {
                            Log.e("SAVE_FILE TO APP PKG", ex.message, ex)
                        }
                        //end
                        val byteArray: ByteArray

                        if (ProjectUtils.getMimeType(requireContext(),
                                Uri.parse(sourcePath)
                            ).equals("pdf", true)
                        ) {
                            byteArray = FileUtils.readFileToByteArray(destFile)
                        } else {
                            // Step : ---- compress image----
                            var bitmap: Bitmap? = null
                            val stream = ByteArrayOutputStream()
                            if (ProjectUtils.getFileSizeMegaBytes(destFile) > 1) {
                                bitmap = ProjectUtils.compressImage(destFile.getAbsolutePath())
                            } else {
                                bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath())
                            }
                            // end
                            bitmap?.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                            byteArray = stream.toByteArray()
                        }

                        val simpl = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        simpl.setTimeZone(TimeZone.getTimeZone("UTC"))
                        println(simpl.format(Date()))

                        //Save bill values to local notes database for Offline Mode
                        val db = DatabaseHelper(requireContext())
                        // Recorded before the request, so the file is listed offline and stays
                        // listed if the upload fails; deleteRecords later matches it by file name.
                        db.addRecord(
                            receiptType,
                            destFile.name,
                            destFile.absolutePath,
                            AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString(),
                            AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                            simpl.format(Date())
                        )
                        db.close()

                        // The online check is made for each file, so files in one batch can take
                        // different paths if connectivity changes.
                        if (!NetworkUtil.isOnline(requireContext())) {
                            refreshUIAfterInsertOrUploadReceipt()
                        } else {

                            showHideDialog(true)

                            val requestFile = byteArray.toRequestBody("*/*".toMediaTypeOrNull(), 0, byteArray.size)
                            val fileName = destFile.name
                            val part: MultipartBody.Part = MultipartBody.Part.createFormData(
                                "File", fileName, requestFile
                            )

                            val userId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserName")
                                .toString().toRequestBody("text/plain".toMediaTypeOrNull())
                            val createdBy = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserName")
                                .toString().toRequestBody("text/plain".toMediaTypeOrNull())
                            val assignTo = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserName")
                                .toString().toRequestBody("text/plain".toMediaTypeOrNull())
                            val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                            val canPush = AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyCanPushFreshbooksBill")
                            val note = noteForFile.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                            try {
                                ApiConnection.uploadReceipt(
                                    listOf(part),
                                    userId,
                                    createdBy,
                                    assignTo,
                                    "true".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    "false".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    "false".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    canPush.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                                    "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    "null".toRequestBody("text/plain".toMediaTypeOrNull()),
                                    receiptType,
                                    companyId,
                                    note
                                ).enqueue(object : Callback<FileUploadResponse> {

                                    override fun onResponse(call: Call<FileUploadResponse>,
                                                            response: Response<FileUploadResponse>
                                    ) {
                                        println("MMC Receipt file upload success " + response.body().toString())

                                        showHideDialog(false)

                                        if (response.code() == 200) {
                                            val responseBody = response.body()
                                            if (responseBody != null && responseBody.success == true) {

                                                if (responseBody.companysettingModel?.isOnlyOCRAndStorage == true) {
                                                    viewpager.setCurrentItem(1)
                                                    val fragment = fragmentAdapter.instantiateItem(viewpager, 1) as ReadyDocumentsFragment?
                                                    if (fragment != null) {
                                                        fragment.initialSetupForRV("", "")
                                                    }
                                                }

                                                // The delete is keyed by user email, company id and
                                                // this file's name, so it removes only this file's
                                                // row.
                                                val success: Boolean = db.deleteRecords(
                                                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail").toString(),
                                                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                                                    fileName
                                                )

                                                println("Delete single record before refresh with upload record" + success)

                                                if (success) {
                                                    refreshUIAfterInsertOrUploadReceipt()
                                                }

                                            } else {
                                                DialogUtil.showOkButtonDialog(
                                                    requireContext(),
                                                    "",
                                                    responseBody?.message
                                                )
                                            }
                                        }
                                    }

                                    override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                                        showHideDialog(false)
                                        println("MMC Receipt file upload error " + t.message)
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
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return
                }
            }

            // Delete camera captured images and pdf after upload
            try {
                // Every file now has a copy in offline_upload, so the picker's cache copies are
                // deleted; a return from either catch above skips this step.
                val documentDirectory = FileUtil.getDocumentCacheDir(requireContext())
                documentDirectory.deleteRecursively()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            // A null file list shows a message instead of uploading.
            try {
                DialogUtil.showOkButtonDialog(
                    requireContext(), "",
                    getString(R.string.save_image_message)
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    companion object {

        private const val RC_CAMERA_PERM = 123
        /* Request code for intent */
        private const val GALLERY_IMAGE_REQ_CODE = 101
        /**
         * Used by checkCameraPermission and by cameraTask below Android 13; onPermissionsGranted
         * opens the picker for it.
         */
        private const val PERMISSION_CAMERA_INTENT_REQ_CODE = 103
        /**
         * Used by checkGalleryPermission; onPermissionsGranted opens the gallery for it.
         */
        private const val PERMISSION_GALLERY_INTENT_REQ_CODE = 104
        private const val PERMISSION_GALLERY_INTENT_REQ_CODE_R = 105
    }
}
