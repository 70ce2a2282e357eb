package com.calreria.mmcreceipt.activities.ui.upload_bank_statement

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
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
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
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ImagePickerDemo
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.SubscriptionExpireActivity
import com.calreria.mmcreceipt.activities.image_preview.UploadImageData
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadBankPendingFragment
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadBankReadyFragment
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadFragment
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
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
 * Private top-level constants are scoped to this file, so sibling files can reuse these names.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class UploadBankStatementFragment : Fragment(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    private lateinit var tvSubscriptionPlan: TextView
    private lateinit var tvSubscriptionMsg: TextView
    private lateinit var rlSubscriptionInfo: RelativeLayout
    private lateinit var btnBuyNow: Button
    private var param1: String? = null
    private var param2: String? = null
    private var tabs: BadgedTabLayout? = null
    private lateinit var viewpager: ViewPager

    private val REQUIRED_PERMISSIONS_GALLERY = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val REQUIRED_PERMISSIONS_CAMERA = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    private lateinit var mNetworkStateChecker: NetworkStateChecker
    private var edtSearch: EditText? = null
    private var ivSearch: ImageView? = null
    private var ivSearchClose: ImageView? = null

    lateinit var fragmentAdapter: UploadTabPagerAdapter

    fun getViewPager(): ViewPager {
        return viewpager
    }

    // Receives the picked images and uploads them.
    private val mUploadImageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("Local receiver", "Got message: mUploadImageReceiver")
            try {
                // A missing uploadType or descriptionnote throws at the "!!" below, and the catch
                // drops the whole upload silently.
                val mUploadImageData: UploadImageData? =
                    intent.getParcelableExtra("intentUploadImageData")

                Log.e("mUploadImageReceiver","${mUploadImageData?.uploadType}:${mUploadImageData?.listUri?.size}")

                uploadReceiptFilesSingle(
                    mUploadImageData?.listUri,
                    mUploadImageData?.uploadType!!,
                    mUploadImageData.descriptionnote!!
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Create the observer which updates the UI.
    private val mSubscriptionCheckReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("Local receiver", "Got message: mSubscriptionCheckReceiver")
            try {
                Log.d(
                    "Local receiver",
                    "Got message: " + intent.getStringExtra("subscriptionNotificationMessage")
                )

                // Any subscription broadcast refetches the state, whatever message it carries.
                getSubscriptionInfo()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Create the observer which updates the UI.
    private val mUpdateReceiptStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val message = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $message")

                // A missing or malformed message throws and is caught, so the tab stays where it
                // is.
                val mReceiptModel: ReceiptModel =
                    Gson().fromJson(message, ReceiptModel::class.java)

                // Only the status text "Ready to Publish" moves the pager, and it moves to tab 1.
                if (mReceiptModel.status == "Ready to Publish") {
                    if (viewpager.currentItem != 1) viewpager.currentItem = 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val myActionMenuItem =
            menu.findItem(R.id.item_search).actionView
        // The menu must contain item_search with a FrameLayout action view. After this runs,
        // edtSearch, ivSearch and ivSearchClose point to the menu widgets instead of those in the
        // layout.
        val layout: FrameLayout = myActionMenuItem as FrameLayout
        edtSearch = layout.findViewById(R.id.edt_search) as EditText
        ivSearch = layout.findViewById(R.id.iv_search) as ImageView
        ivSearchClose = layout.findViewById(R.id.iv_search_close) as ImageView

        edtSearch?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                // Only a field that is completely empty is rejected. Text made only of spaces
                // passes the outer check and is searched as typed.
                if (TextUtils.isEmpty(edtSearch?.text.toString())) {
                    if (TextUtils.isEmpty(edtSearch?.text.toString().trim())) {
                        ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                        return@setOnEditorActionListener true
                    }
                }
                KeyboardUtils.hideKeyboard(this)
                ivSearch?.visibility = View.GONE
                ivSearchClose?.visibility = View.VISIBLE
                searchStartClear(false)
            }
            // Every editor action is consumed, not only search and done.
            true
        }

        ivSearchClose?.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            edtSearch?.setText("")
            edtSearch?.clearFocus()
            searchStartClear(true)
        }

        ivSearch?.setOnClickListener {
            if (TextUtils.isEmpty(edtSearch?.text.toString())) {
                if (TextUtils.isEmpty(edtSearch?.text.toString().trim())) {
                    ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                    return@setOnClickListener
                }
            }
            KeyboardUtils.hideKeyboard(this)
            ivSearch?.visibility = View.GONE
            ivSearchClose?.visibility = View.VISIBLE
            searchStartClear(false)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.document_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only tabs 1 and 2 support search. On tab 0 the call looks the page up and changes nothing.
     */
    fun searchStartClear(isSearchClear: Boolean) {
        val position: Int = viewpager.currentItem

        if (position == 0) {
            fragmentAdapter.instantiateItem(viewpager, 0)
        } else if (position == 1) {
            val fragment: UploadBankPendingFragment? =
                fragmentAdapter.instantiateItem(viewpager, 1) as UploadBankPendingFragment?

            if (fragment != null) {
                if (isSearchClear) {
                    KeyboardUtils.hideKeyboard(this)
                    ivSearchClose?.visibility = View.GONE
                    ivSearch?.visibility = View.VISIBLE
                    fragment.clearSearch()
                    edtSearch?.clearFocus()
                } else {
                    fragment.onSearch(edtSearch?.text.toString())
                }
            }
        } else if (position == 2) {
            val fragment: UploadBankReadyFragment? =
                fragmentAdapter.instantiateItem(viewpager, 2) as UploadBankReadyFragment?

            if (fragment != null) {
                if (isSearchClear) {
                    KeyboardUtils.hideKeyboard(this)
                    ivSearchClose?.visibility = View.GONE
                    ivSearch?.visibility = View.VISIBLE
                    fragment.clearSearch()
                    edtSearch?.clearFocus()
                } else {
                    fragment.onSearch(edtSearch?.text.toString())
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The three LocalBroadcastManager actions are in-app only. The connectivity receiver is
        // registered with the system.
        try {
            mNetworkStateChecker = NetworkStateChecker()
            // Register mUploadImageReceiver to receive messages.
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mUploadImageReceiver, IntentFilter("intentUploadImage"))

            // Register mSubscriptionCheckReceiver to receive messages.
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mSubscriptionCheckReceiver, IntentFilter("subscriptionStatusIntent"))

            // Register mUpdateReceiptStatusReceiver to receive messages.
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mUpdateReceiptStatusReceiver, IntentFilter("updateReceiptStatusIntent"))

            // Register mNetworkStateChecker for connectivity changes.
            requireContext().registerReceiver(mNetworkStateChecker, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_upload_bank_statement, container, false)
        tvSubscriptionPlan = root.findViewById(R.id.tv_subscription_plan)
        tvSubscriptionMsg = root.findViewById(R.id.tv_subscription_msg)
        rlSubscriptionInfo = root.findViewById(R.id.rl_subscription_info)
        btnBuyNow = root.findViewById(R.id.btn_buy_now)
        viewpager = root.findViewById<ViewPager>(R.id.viewpager)
        tabs = root.findViewById<BadgedTabLayout>(R.id.tabs)
        btnBuyNow.setOnClickListener(this)
        // keep one page on each side of the current tab loaded
        viewpager.offscreenPageLimit = 1
        fragmentAdapter = UploadTabPagerAdapter(requireContext(), childFragmentManager)
        viewpager.adapter = fragmentAdapter

        // Bind the tabs to the ViewPager
        tabs?.setupWithViewPager(viewpager)

        edtSearch = root.findViewById(R.id.edt_search) as EditText

        edtSearch?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                if (TextUtils.isEmpty(edtSearch?.text.toString())) {
                    if (TextUtils.isEmpty(edtSearch?.text.toString().trim())) {
                        ProjectUtils.showToast(
                            requireActivity(),
                            getString(R.string.error_empty_search)
                        )
                        return@setOnEditorActionListener true
                    }
                }
                KeyboardUtils.hideKeyboard(this)
                ivSearch?.visibility = View.GONE
                ivSearchClose?.visibility = View.VISIBLE
                searchStartClear(false)
            }
            true
        }

        ivSearchClose = root.findViewById(R.id.iv_search_close) as ImageView
        ivSearchClose?.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            edtSearch?.setText("")
            edtSearch?.clearFocus()
            searchStartClear(true)
        }

        ivSearch = root.findViewById(R.id.iv_search) as ImageView
        ivSearch?.setOnClickListener {
            if (TextUtils.isEmpty(edtSearch?.text.toString())) {
                if (TextUtils.isEmpty(edtSearch?.text.toString().trim())) {
                    ProjectUtils.showToast(requireActivity(), getString(R.string.error_empty_search))
                    return@setOnClickListener
                }
            }
            KeyboardUtils.hideKeyboard(this)
            ivSearch?.visibility = View.GONE
            ivSearchClose?.visibility = View.VISIBLE
            searchStartClear(false)
        }

        // on change of pages reset the search and refresh page data
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Every page change empties and unfocuses the search and asks the current page to
            // clear it, so a filter never carries over to another tab.
            override fun onPageSelected(position: Int) {
                KeyboardUtils.hideKeyboard(this@UploadBankStatementFragment)
                edtSearch?.setText("")
                edtSearch?.clearFocus()
                searchStartClear(true)
                println("page position ${position}")
                // Reaching pending tab 1 resets the data held by the upload page at index 0. The
                // cast with "as?" gives null instead of throwing if that page is another type.
                if (position == 1) {
                    val fragment: UploadFragment? =
                        this@UploadBankStatementFragment.fragmentAdapter.instantiateItem(viewpager, 0) as? UploadFragment
                    if (fragment is UploadFragment) {
                        fragment.clearData()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // goToTab is compared with the localized tab titles, so callers must pass the same string
        // resources. Any other value leaves the pager on its current item.
        if (arguments?.getString("goToTab") != null) {
            val goToTab = arguments?.getString("goToTab")

            if (goToTab == getString(R.string.tab_title_ready)) {
                viewpager.currentItem = 2
            } else if (goToTab == getString(R.string.tab_title_upload)) {
                viewpager.currentItem = 0
            }
        } else {
            // Without goToTab the screen opens on the pending tab.
            viewpager.currentItem = 1
        }

        println("AAAA ${arguments?.get("userEmailId")} / ${arguments?.get("userRole")} / ${arguments?.get("userCreatedDate")}")
        // The listener acts only when this fragment's destination becomes current. Member mode is
        // decided by whether the "userEmailId" argument exists.
        findNavController().addOnDestinationChangedListener { _, destination, _ ->
            println("Activity ****$activity")
            if (destination.id == R.id.nav_view_upload_bank_statement) {
                if (arguments?.get("userEmailId") != null) {
                    // Lock the drawer and show a back arrow to the member list
                    activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
                        ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_left)
                    activity?.findViewById<Toolbar>(R.id.toolbar)
                        ?.setNavigationOnClickListener {
                            activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
                                ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                            findNavController().navigate(R.id.nav_member_list)
                        }
                    // A missing "dynamicTitle" shows as the text "null", because toString is
                    // applied to a null value.
                    activity?.findViewById<Toolbar>(R.id.toolbar)?.title =
                        arguments?.get("dynamicTitle").toString()
                } else {
                    // Unlock the drawer and show the menu icon
                    activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
                        ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

                    activity?.findViewById<Toolbar>(R.id.toolbar)
                        ?.setNavigationIcon(R.drawable.ic_hamburger_menu)

                    // The layout transition is removed so the icon swap is applied without
                    // animation.
                    activity?.findViewById<Toolbar>(R.id.toolbar)?.layoutTransition = null
                }
            }
        }

        val company = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeySelectedFreshBooksBusinessName"
        ).toString()
        // The header shows "company | business" only when a business name is stored and the
        // integration is not a disconnected Xero or Reckon.
        if (company.isNotEmpty()) {
            // show only the company while Xero or Reckon is disconnected
            if (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                ) == "Xero"
                && !AppSharedPref.getBooleanPreferences(
                    requireContext(),
                    "prefKeyIsIntegrationSoftwareConnected"
                )
            ) {
                val toolbarTitle: TextView = root.findViewById(R.id.company_tv)
                toolbarTitle.text =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserCompany"
                    )
                // The title is the last step, so these early returns skip nothing today. Any setup
                // added below them would be skipped for disconnected Xero or Reckon.
                return root
            }
            if (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                ) == "Reckon"
                && !AppSharedPref.getBooleanPreferences(
                    requireContext(),
                    "prefKeyIsIntegrationSoftwareConnected"
                )
            ) {
                val toolbarTitle: TextView = root.findViewById(R.id.company_tv)
                toolbarTitle.text =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserCompany"
                    )
                return root
            }
            val toolbarTitle: TextView = root.findViewById(R.id.company_tv)
            toolbarTitle.text = AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyUserCompany"
            ) + " | " + AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeySelectedFreshBooksBusinessName"
            )
        } else {
            val toolbarTitle: TextView = root.findViewById(R.id.company_tv)
            toolbarTitle.text =
                AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompany")
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSubscriptionInfo()
        // Both count requests call showHideDialog(true). The second one returns early, and
        // whichever answers first hides the bar.
        getAllUnreadReadyReceiptCount()
        getAllUnreadRejectReceiptCount()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_buy_now -> {
                ProjectUtils.openSubscriptionUrl(requireActivity(), requireContext())
            }
            R.id.layout_camera -> {
                captureImage()
            }
        }
    }

    companion object {
        const val FirstFragmentTag = "UploadBankStatementFragment"
        /**
         * The request codes come to 101, 103, 104 and 105. They must stay distinct from
         * RC_CAMERA_PERM (123) and from one another, because results are routed by code.
         */
        private const val GALLERY_IMAGE_REQ_CODE = 100 + 1

        private const val PERMISSION_CAMERA_INTENT_REQ_CODE = 100 + 3
        private const val PERMISSION_GALLERY_INTENT_REQ_CODE = 100 + 4
        private const val PERMISSION_GALLERY_INTENT_REQ_CODE_R = 100 + 5

        private const val RC_CAMERA_PERM = 123
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("TAG", "bank fragment broadcast ondestory unregister")
        try {
            // Unregister mUploadImageReceiver
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUploadImageReceiver)

            // Unregister mSubscriptionCheckReceiver receiver
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mSubscriptionCheckReceiver)

            // Unregister mUpdateReceiptStatusReceiver receiver
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUpdateReceiptStatusReceiver)

            // Unregister the mNetworkStateChecker receiver
            requireContext().unregisterReceiver(mNetworkStateChecker)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On API 33 and above, the request uses RC_CAMERA_PERM. EasyPermissions then calls this method
     * again only once every requested permission is granted.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    fun cameraTask() {
        // Only CAMERA is checked, so a device that already granted it opens the camera without the
        // storage permission.
        if (hasCameraPermission()) {
            // Have permission, open the camera
            startCameraIntent()
        } else {
            // Ask for the needed permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // onPermissionsGranted has no case for RC_CAMERA_PERM. A partial grant on API 33+
                // therefore opens nothing.
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera_storage),
                    RC_CAMERA_PERM,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
                )
            } else {
                // Below API 33, the camera opens from onPermissionsGranted only after both
                // permissions in REQUIRED_PERMISSIONS_CAMERA are granted.
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera_storage),
                    PERMISSION_CAMERA_INTENT_REQ_CODE,
                    *REQUIRED_PERMISSIONS_CAMERA
                )
            }
        }
    }

    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)
    }

    /**
     * Opens the camera when camera and storage permissions are granted, otherwise requests them
     */
    private fun checkCameraPermission() {
        if (EasyPermissions.hasPermissions(requireContext(), *REQUIRED_PERMISSIONS_CAMERA)) {
            // Already have permission
            startCameraIntent()
        } else {
            // Do not have permission, request them now
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera_storage),
                PERMISSION_CAMERA_INTENT_REQ_CODE,
                *REQUIRED_PERMISSIONS_CAMERA
            )
        }
    }

    private fun startCameraIntent() {
        // the device has no camera
        if (activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == false) {
            // Devices without any camera get a toast and the picker is not opened.
            ProjectUtils.showToast(requireContext(), getString(R.string.no_camera))
            return
        }
        startActivity(Intent(requireActivity(), ImagePickerDemo::class.java))
    }

    private fun startGalleryIntent() {
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, GALLERY_IMAGE_REQ_CODE)
    }

    /** Opens the gallery once the storage permission is granted, otherwise requests it. */
    fun checkGalleryPermission() {
        if (EasyPermissions.hasPermissions(requireContext(), *REQUIRED_PERMISSIONS_GALLERY)) {
            startGalleryIntent()
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.rationale_gallery_storage),
                PERMISSION_GALLERY_INTENT_REQ_CODE, *REQUIRED_PERMISSIONS_GALLERY
            )
        }
    }

    /** The image picked in the gallery opens in the single preview, which hands it back through intentUploadImage. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY_IMAGE_REQ_CODE) ImagePickerDemo.previewGalleryResult(this, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what triggers the callbacks below and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

        Log.d("MMCRECEIPT", "onPermissionsDenied:" + requestCode + ":" + perms.size)

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Once a permission is permanently denied, the system prompt no longer appears. The
            // user is sent to app settings instead.
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.d("MMCRECEIPT", "onPermissionsGranted:" + requestCode + ":" + perms.size)
        when (requestCode) {
            PERMISSION_GALLERY_INTENT_REQ_CODE -> {
                // perms holds only the permissions granted in this round. The intent starts only
                // when its size equals the required list, meaning all were granted together.
                if (REQUIRED_PERMISSIONS_GALLERY.size == perms.size) {
                    startGalleryIntent()
                }
            }
            PERMISSION_CAMERA_INTENT_REQ_CODE -> {
                if (REQUIRED_PERMISSIONS_CAMERA.size == perms.size) {
                    startCameraIntent()
                }
            }
        }
    }

    override fun onRationaleDenied(requestCode: Int) {
        Log.d("MMCRECEIPT", "onRationaleDenied:" + requestCode)
    }

    override fun onRationaleAccepted(requestCode: Int) {
        Log.d("MMCRECEIPT", "onRationaleAccepted:" + requestCode)
    }

    fun captureImage() {
        //check for camera permission
        cameraTask()
    }

    fun getSubscriptionInfo() {
        var vUserType =
            AppSharedPref.getStringPreferences(requireActivity(), "prefKeyUserType")

        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val vCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val vEmailId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                // Subscription state is always fetched for the logged-in user's email, even when
                // the screen shows another member.
                ApiConnection.getSubscriptionInfo(vEmailId, vCompanyId)
                    .enqueue(object : Callback<SubscriptionModelResponse> {
                        override fun onResponse(
                            call: Call<SubscriptionModelResponse>,
                            response: Response<SubscriptionModelResponse>
                        ) {
                            println("MMC Receipt getSubscriptionInfo success ${Gson().toJson(response.body())}/n${response.body()}")

                            if (response.code() == 200) {
                                var subscriptionModelResponse = response.body()

                                if (subscriptionModelResponse == null) {
                                    rlSubscriptionInfo.visibility = View.GONE
                                } else {
                                    val noOfDays = subscriptionModelResponse.noOfDays
                                    // Only free-trial accounts get the banner and the expiry
                                    // check. Any other response hides the banner and shows the buy
                                    // button.
                                    if (subscriptionModelResponse.isFreeTrial == true) {
                                        // These values are cached so the offline branch below can
                                        // repeat the same expiry check. The callback may arrive
                                        // after the fragment has detached, hence the context
                                        // check.
                                        if (context != null) {
                                            AppSharedPref.setStringPreferences(
                                                requireContext(),
                                                "prefKeyUserSubscriptionType",
                                                subscriptionModelResponse.subscriptionType
                                            )
                                            AppSharedPref.setStringPreferences(
                                                requireContext(),
                                                "prefKeyUserSubscriptionExpiryDate",
                                                subscriptionModelResponse.subscriptionExpiryDate
                                            )
                                            AppSharedPref.setIntPreferences(
                                                requireContext(),
                                                "prefKeyUserSubscriptionGracePeriod",
                                                subscriptionModelResponse.gracePeriod
                                            )
                                        }

                                        // The app stays usable until the expiry date plus
                                        // gracePeriod days. Only after that moment is the expire
                                        // screen opened.
                                        val subscriptionPlusGracePeriodDate = ProjectUtils.addDaysToDate(
                                            subscriptionModelResponse.subscriptionExpiryDate, subscriptionModelResponse.gracePeriod)
                                        var appExpired = subscriptionPlusGracePeriodDate.time < Date().time

                                        if (appExpired) {
                                            // showing subscription expire activity
                                            startActivity(
                                                Intent(
                                                    requireActivity(),
                                                    SubscriptionExpireActivity::class.java
                                                )
                                            )
                                        } else {
                                            rlSubscriptionInfo.visibility = View.VISIBLE
                                            // A non-"0" noOfDays is shown as sent by the server.
                                            // At "0" the count is worked out locally against
                                            // expiry plus grace.
                                            if (noOfDays != "0") {
                                                tvSubscriptionMsg.text = noOfDays
                                                tvSubscriptionPlan.text =
                                                    subscriptionModelResponse.subscriptionType + " - "
                                            } else {
                                                val diffInSec: Long = (subscriptionPlusGracePeriodDate.time - Date().time) / 1000
                                                val diffInMin: Long = diffInSec / 60
                                                val diffInHours = diffInMin / 60
                                                val remHr = diffInHours % 24

                                                // Hours are whole, truncated hours, and any
                                                // remainder under one day rounds up to a full day.
                                                // Examples: 5 h left gives 1; 30 h gives 30/24 =
                                                // 1.25, shown as 2; 72 h gives 3. Less than one
                                                // second left gives 0.
                                                val days =
                                                    if (diffInHours < 24 && (diffInMin > 0 || diffInSec > 0)) 1.00 else diffInHours/24.0
                                                println("days${ceil(days)}")
                                                tvSubscriptionMsg.text =
                                                    "${ceil(days).toInt()} days left"
                                                tvSubscriptionPlan.text = "GRACE PERIOD - "
                                            }
                                            tvSubscriptionMsg.isSelected = true
                                            // Only a user whose type equals OWNER, ignoring case,
                                            // sees the buy button. MainActivity is told the same
                                            // flag.
                                            if (!TextUtils.isEmpty(vUserType)
                                                && UserType.OWNER.userType.equals(vUserType, ignoreCase = true)
                                            ) {
                                                btnBuyNow.visibility = View.VISIBLE

                                                if (activity != null) {
                                                    (requireActivity() as MainActivity).showHideBuyNowButton(
                                                        true
                                                    )

                                                    (requireActivity() as MainActivity).getdata(true)
                                                }
                                            } else {
                                                btnBuyNow.visibility = View.GONE

                                                if (activity != null) {
                                                    (requireActivity() as MainActivity).showHideBuyNowButton(
                                                        false
                                                    )

                                                    (requireActivity() as MainActivity).getdata(false)
                                                }
                                            }
                                        }
                                    } else {
                                        rlSubscriptionInfo.visibility = View.GONE

                                        if (activity != null) {
                                            (requireActivity() as MainActivity).showHideBuyNowButton(
                                                true
                                            )

                                            (requireActivity() as MainActivity).getdata(true)
                                        }
                                    }
                                }

                                // isLineItemProcess is stored only when the server sends it, so a
                                // missing field keeps the previously stored value.
                                if (subscriptionModelResponse != null) {
                                    subscriptionModelResponse.isLineItemProcess?.let {
                                        AppSharedPref.setBooleanPreferences(
                                            requireContext(),
                                            "prefKeyIsLineItemProcess",
                                            it
                                        )
                                    }
                                }
                            }
                        }

                        override fun onFailure(call: Call<SubscriptionModelResponse>, t: Throwable) {
                            println("MMC Receipt getSubscriptionInfo error ${t.message}")
                            context?.let {
                                DialogUtil.showOkButtonDialog(
                                    it,
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if (context != null) {
                // Offline, the banner is recomputed only from cached values, and only for a cached
                // type of exactly "Free Trial" with a non-empty expiry date.
                if (AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserSubscriptionType"
                    ) == "Free Trial"
                ) {
                    if (!TextUtils.isEmpty(
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserSubscriptionExpiryDate"
                            )
                        )
                    ) {
                        val vUserSubscriptionType =
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserSubscriptionType"
                            )
                        val vUserSubscriptionExpiryDate =
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserSubscriptionExpiryDate"
                            )
                        val vUserSubscriptionGraceDays =
                            AppSharedPref.getIntPreferences(
                                requireContext(),
                                "prefKeyUserSubscriptionGracePeriod"
                            )

                        val subscriptionPlusGracePeriodDate = ProjectUtils.addDaysToDate(vUserSubscriptionExpiryDate, vUserSubscriptionGraceDays)
                        var appExpired = subscriptionPlusGracePeriodDate.time < Date().time

                        if (appExpired) {
                            // showing subscription expire activity
                            startActivity(
                                Intent(
                                    requireActivity(),
                                    SubscriptionExpireActivity::class.java
                                )
                            )
                        } else {
                            rlSubscriptionInfo.visibility = View.VISIBLE
                            // The cached expiry date must match this pattern. It is read in the
                            // device's default time zone, because no zone is set here.
                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

                            // Before the expiry date, the count runs to the expiry itself. After
                            // it, the count runs to expiry plus grace and the plan is labelled
                            // GRACE PERIOD.
                            if (sdf.parse(vUserSubscriptionExpiryDate).compareTo(Date()) > 0) {
                                val diffInSec: Long = (sdf.parse(vUserSubscriptionExpiryDate).time - Date().time) / 1000
                                val diffInMin: Long = diffInSec / 60
                                val diffInHours = diffInMin / 60
                                val remHr = diffInHours % 24

                                val days =
                                    if (diffInHours < 24 && (diffInMin > 0 || diffInSec > 0)) 1.00 else diffInHours / 24.0
                                tvSubscriptionMsg.text = "${ceil(days).toInt()} days left"
                                tvSubscriptionPlan.text = "$vUserSubscriptionType - "
                            } else {
                                val diffInSec: Long = (subscriptionPlusGracePeriodDate.time - Date().time) / 1000
                                val diffInMin: Long = diffInSec / 60
                                val diffInHours = diffInMin / 60
                                val remHr = diffInHours % 24

                                val days =
                                    if (diffInHours < 24 && (diffInMin > 0 || diffInSec > 0)) 1.00 else diffInHours / 24.0
                                tvSubscriptionMsg.text = "${ceil(days).toInt()} days left"
                                tvSubscriptionPlan.text = "GRACE PERIOD - "
                            }
                        }
                    }
                }
            }
        }
    }

    // uploads the picked files, one receipt per file or one combined receipt
    private fun uploadReceiptFilesSingle(fileUri: List<Uri>?, mReceiptType: String, description: List<String>?) {
        // A null list means nothing was picked. The user gets the save-image dialog and nothing is
        // stored or sent.
        if (fileUri == null) {
            try {
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    "",
                    getString(R.string.save_image_message)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        try {
            // Any type other than exactly "Combined" uploads each file as its own receipt with its
            // own request.
            if (mReceiptType != "Combined") {
                //looping each file one by one
                for ((i, uri) in fileUri.withIndex()) {
                    println("fileUri.isAbsolute${uri.isAbsolute} : ${uri.path}")
                    // The description list must have at least as many entries as fileUri. A
                    // shorter list throws here, and the outer catch stops the remaining files.
                    var description=description?.get(i)
                    val path = uri.path

                    val extensionOfMediaFile = path?.substringAfterLast(".")
                    val applicationContext = requireContext()
                    val externalFolder = ContextWrapper(applicationContext).getDir(
                        "offline_upload", Context.MODE_PRIVATE
                    )

                    if (!externalFolder.exists()) externalFolder.mkdir()

                    // The copy is named stem + "_" + a 14-digit local timestamp + the original
                    // extension, e.g. "scan.pdf" becomes "scan_<14 digits>.pdf". Two picked files
                    // with the same stem in the same second map to the same name.
                    val renameName = "${File(path).name.substringBeforeLast(".")}_${
                        SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
                    }.${extensionOfMediaFile}"
                    val moveTo = File(externalFolder, renameName)

                    //save file
                    try {
                        // From API 30 the content is copied through the uri. Before that, uri.path
                        // must be a readable file path, because it is opened directly as a File.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Writing to file
                            ProjectUtils.copyFileToInternalStorage(requireContext(), uri, externalFolder, moveTo.name)
                        } else {
                            ProjectUtils.copy(File(path), moveTo)
                        }
                    } catch (e: Exception) {
                        // A copy failure is only logged, and the steps below still read moveTo as
                        // it is.
                        Log.e("SAVE_FILE TO APP PKG", e.message, e)
                    }

                    //  read file from our app package and post to server
                    val mFileContent: ByteArray = if (ProjectUtils.getMimeType(
                            requireContext(), Uri.parse(path)
                        ).equals(
                            "pdf", ignoreCase = true
                        )
                    ) {
                        // PDFs are sent byte for byte from the private copy. The type is decided
                        // from the original path, not from the copy.
                        FileUtils.readFileToByteArray(moveTo)
                    } else {
                        // Every non-PDF is decoded as a bitmap and re-encoded. If decoding fails,
                        // bitmap is null and the part is sent empty.
                        val bos = ByteArrayOutputStream()
                        var bitmap: Bitmap? = null
                        val fileSizeMegaBytes =
                            ProjectUtils.getFileSizeMegaBytes(moveTo)
                        // Files over 1 MB by getFileSizeMegaBytes are scaled through
                        // compressImage, which reads the private copy.
                        bitmap = if (fileSizeMegaBytes > 1) {
                            ProjectUtils.compressImage(moveTo.absolutePath)
                        } else {
                            BitmapFactory.decodeFile(moveTo.absolutePath)
                        }
                        // Images are always re-encoded as JPEG at quality 80, so the bytes sent no
                        // longer match the original file even though the part keeps the original
                        // extension.
                        bitmap?.compress(
                            Bitmap.CompressFormat.JPEG, 80, bos
                        )
                        bos.toByteArray()
                    }

                    val requestBody = mFileContent.toRequestBody(
                        "*/*".toMediaTypeOrNull(),
                        0,
                        mFileContent.size
                    )


                    // The record timestamp is written in UTC, while the file name timestamps use
                    // the device's local time.
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val currentDateTime: String = dateFormat.format(Date())
                    println(currentDateTime)

                    // store the record locally; it is removed after a successful upload
                    val dbHandler = DatabaseHelper(requireContext())
                    // The local record is written before the connectivity check, so an offline
                    // pick still survives as a pending item. It is removed by file name only after
                    // the server reports success.
                    dbHandler.addRecord(mReceiptType, moveTo.name,moveTo.absolutePath, AppSharedPref.getStringPreferences(requireContext(),
                        "prefKeyUserEmail").toString(), AppSharedPref.getIntPreferences(requireContext(),
                        "prefKeyUserCompanyId"),dateFormat.format(Date()))
                    dbHandler.close()

                    // offline: keep the local record only
                    if (!NetworkUtil.isOnline(requireContext())) {
                        refreshUIAfterInsertOrUploadReceipt()
                        continue
                    }
                    showHideDialog(true)
                    val body = MultipartBody.Part.createFormData(
                        "File",
                        moveTo.name,
                        requestBody
                    )
                    // This is captured per iteration, so each callback deletes the record of its
                    // own file even though the loop has moved on.
                    val localRecordName = moveTo.name

                    // userId, createdBy and assignTo all carry the same prefKeyUserName value.
                    val userId: RequestBody = AppSharedPref.getStringPreferences(
                        requireContext(), "prefKeyUserName"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())
                    val createdBy: RequestBody = AppSharedPref.getStringPreferences(
                        requireContext(), "prefKeyUserName"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())
                    val assignTo: RequestBody = AppSharedPref.getStringPreferences(
                        requireContext(), "prefKeyUserName"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())
                    val companyId: Int = AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                    val isOnlyOcrAndStorage: RequestBody = AppSharedPref.getBooleanPreferences(
                        requireContext(),
                        "prefKeyCanPushFreshbooksBill"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())

                    // description here is the per-file String?, so a missing note is sent as the
                    // text "null".
                    val receiptDescription: RequestBody =
                        description.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                    try {
                        // These form fields are fixed for bank statement uploads: not an expense,
                        // not a sales invoice, a bank statement, and the institution, URL,
                        // instruction, password and statement type fields sent as the text "null".
                        val isExpense: RequestBody =
                            "false".toRequestBody("text/plain".toMediaTypeOrNull())
                        val isSalesInvoice: RequestBody =
                            "false".toRequestBody("text/plain".toMediaTypeOrNull())
                        val isBankStatement: RequestBody =
                            "true".toRequestBody("text/plain".toMediaTypeOrNull())
                        val institutionName: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val bankStatementUrl: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val specialInstruction: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val password: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val statementType: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())

                        ApiConnection.uploadReceipt(
                            listOf(body),  // Array of parts(file)
                            userId,  // List of parts(text/plain)
                            createdBy, assignTo, isExpense, isSalesInvoice, isBankStatement,
                            isOnlyOcrAndStorage, institutionName, bankStatementUrl, specialInstruction,
                            password, statementType, mReceiptType,
                            companyId,
                            receiptDescription,
                        ).enqueue(
                            object : Callback<FileUploadResponse> {
                                override fun onFailure(
                                    call: Call<FileUploadResponse>, t: Throwable
                                ) {
                                    showHideDialog(false)
                                    println("MMC Receipt file upload error ${t.message}")
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        getString(R.string.something_went_wrong_title),
                                        getString(R.string.something_went_wrong_message)
                                    )
                                }

                                override fun onResponse(
                                    call: Call<FileUploadResponse>, response: Response<FileUploadResponse>
                                ) {
                                    println("MMC Receipt file upload success ${response.body()}")
                                    showHideDialog(false)
                                    // Responses other than 200 are dropped without a message or a
                                    // refresh, so the local record stays pending.
                                    if (response.code() == 200) {
                                        val fileUploadResponse = response.body()
                                        if (fileUploadResponse?.success == true) {
                                            //remove the uploaded file's local record
                                            //and refresh the list
                                            val deleteRecords = dbHandler.deleteRecords(AppSharedPref.getStringPreferences(requireContext(),
                                                "prefKeyUserEmail").toString(), AppSharedPref.getIntPreferences(requireContext(),
                                                "prefKeyUserCompanyId"),localRecordName)
                                            println("Delete single record before refresh with upload record$deleteRecords")

                                            if (deleteRecords) {
                                                refreshUIAfterInsertOrUploadReceipt()
                                            }
                                        } else {
                                            // A 200 with success false shows the server's own
                                            // message with an empty title.
                                            DialogUtil.showOkButtonDialog(
                                                requireContext(),
                                                "",
                                                fileUploadResponse?.message
                                            )
                                        }
                                    }
                                }
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // All files go into one request as repeated "File" parts. An empty fileUri list
                // adds no records and, when online, still sends a request with no file parts and a
                // combined name built from an empty path.
                val parts: MutableList<MultipartBody.Part> = java.util.ArrayList()
                parts.clear()

                // This is computed once, before the loop, so every image of one combined receipt
                // shares the same combined key. Since the stored file name already ends in its own
                // timestamp, the key carries two, e.g. "scan.jpg" gives "scan_<14 digits>_<14
                // digits>.jpg".
                val currentDateTime: String =
                    SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())

                //creating db handler
                val dbHandler = DatabaseHelper(requireContext())

                val listOfImageName = java.util.ArrayList<String>()
                listOfImageName.clear()
                var isfirstimage = true
                var str_originfirst_path =""
                var lastDescription: String? = null
                //looping each file one by one
                for ((i, uri) in fileUri.withIndex()) {
                    println("fileUri.isAbsolute${uri.isAbsolute} : ${uri.path}")
                    // Only the description of the last file survives the loop, and that single
                    // note is sent for the whole combined receipt. A null entry is sent as the
                    // text "null".
                    lastDescription = description?.get(i)
                    val path = uri.path
                    val extensionOfMediaFile = path?.substringAfterLast(".")
                    val applicationContext = requireContext()
                    val externalFolder = ContextWrapper(applicationContext).getDir(
                        "offline_upload", Context.MODE_PRIVATE
                    )

                    if (!externalFolder.exists()) externalFolder.mkdir()

                    val renameName = "${File(path).name.substringBeforeLast(".")}_${
                        SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
                    }.${extensionOfMediaFile}"
                    val moveTo = File(
                        externalFolder,
                        renameName
                    )

                    //save file
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Writing to file

                            ProjectUtils.copyFileToInternalStorage(requireContext(), uri, externalFolder, moveTo.name)

                        } else {
                            ProjectUtils.copy(File(path), moveTo)
                        }
                    } catch (e: Exception) {
                        Log.e("SAVE_FILE TO APP PKG", e.message, e)
                    }

                    //  read file from our app package and post to server
                    val mFileContent: ByteArray = if (ProjectUtils.getMimeType(
                            requireContext(), Uri.parse(path)
                        ).equals(
                            "pdf", ignoreCase = true
                        )
                    ) {
                        FileUtils.readFileToByteArray(moveTo)
                    } else {
                        val bos = ByteArrayOutputStream()
                        var bitmap: Bitmap? = null

                        val fileSizeMegaBytes =
                            ProjectUtils.getFileSizeMegaBytes(moveTo)
                        // Unlike the single-file branch, compression here reads the private copy.
                        bitmap = if (fileSizeMegaBytes > 1) {
                            ProjectUtils.compressImage(moveTo.absolutePath)
                        } else {
                            BitmapFactory.decodeFile(moveTo.absolutePath)
                        }
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 80, bos)
                        bos.toByteArray()
                    }

                    val requestBody = mFileContent.toRequestBody(
                        "*/*".toMediaTypeOrNull(),
                        0,
                        mFileContent.size
                    )

                    val body = MultipartBody.Part.createFormData(
                        "File",
                        moveTo.name,
                        requestBody
                    )
                    parts.add(body)

                    listOfImageName.add(moveTo.name)

                    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")

                    // Only the first file creates the combined record. Its absolute path is kept
                    // so that later files, and the upload callback, derive the same combined key
                    // from it.
                    if (isfirstimage) {
                        str_originfirst_path = moveTo.absolutePath

                        dbHandler.addCombinedRecord(mReceiptType,
                            moveTo.name,
                            moveTo.absolutePath,
                            AppSharedPref.getStringPreferences(requireContext(),
                                "prefKeyUserEmail").toString(),
                            AppSharedPref.getIntPreferences(requireContext(),
                                "prefKeyUserCompanyId"),
                            "${File(moveTo.absolutePath).name.substringBeforeLast(".")}_${currentDateTime}.${str_originfirst_path.substringAfterLast(".")}",
                            dateFormat.format(Date()))

                        isfirstimage = false
                    } else {
                        // Every later file is attached to the record created for the first file,
                        // using the same combined key.
                        dbHandler.addImagesForCombinedRecord(
                            moveTo.name,
                            moveTo.absolutePath,
                            AppSharedPref.getStringPreferences(requireContext(),
                                "prefKeyUserEmail").toString(),
                            AppSharedPref.getIntPreferences(requireContext(),
                                "prefKeyUserCompanyId"),
                            "${File(str_originfirst_path).name.substringBeforeLast(".")}_${currentDateTime}.${str_originfirst_path.substringAfterLast(".")}",
                        )

                    }
                }

                // All local records are written before the network is checked, so an offline
                // combined receipt is kept as pending.
                dbHandler.close()

                // offline: keep the local records only
                if (!NetworkUtil.isOnline(requireContext())) {
                    refreshUIAfterInsertOrUploadReceipt()
                } else {

                    // One progress bar covers the single combined request. It is hidden in either
                    // callback.
                    showHideDialog(true)

                    // This expression must produce exactly the same text as the combined name
                    // built inside the loop: first stored file's stem, "_", the shared
                    // currentDateTime, then the first file's extension. deleteCombineRecords
                    // matches on it, so if the two drift apart, the local records stay after a
                    // successful upload.
                    val combinedImageNameForServer =
                        "${File(str_originfirst_path).name.substringBeforeLast(".")}_${currentDateTime}.${str_originfirst_path.substringAfterLast(".")}"
                    val userId: RequestBody = AppSharedPref.getStringPreferences(
                        requireContext(), "prefKeyUserName"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())
                    val createdBy: RequestBody = AppSharedPref.getStringPreferences(
                        requireContext(), "prefKeyUserName"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())
                    val assignTo: RequestBody = AppSharedPref.getStringPreferences(
                        requireContext(), "prefKeyUserName"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())

                    val companyId: Int = AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                    val isOnlyOcrAndStorage: RequestBody = AppSharedPref.getBooleanPreferences(
                        requireContext(),
                        "prefKeyCanPushFreshbooksBill"
                    ).toString().toRequestBody("text/plain".toMediaTypeOrNull())

                    val receiptDescription: RequestBody =
                        lastDescription.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                    try {
                        val isExpense: RequestBody =
                            "false".toRequestBody("text/plain".toMediaTypeOrNull())
                        val isSalesInvoice: RequestBody =
                            "false".toRequestBody("text/plain".toMediaTypeOrNull())
                        val isBankStatement: RequestBody =
                            "true".toRequestBody("text/plain".toMediaTypeOrNull())
                        val institutionName: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val bankStatementUrl: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val specialInstruction: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val password: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())
                        val statementType: RequestBody =
                            "null".toRequestBody("text/plain".toMediaTypeOrNull())

                        ApiConnection.uploadReceipt(
                            parts,  // Array of parts(file)
                            userId,  // List of parts(text/plain)
                            createdBy, assignTo, isExpense, isSalesInvoice, isBankStatement,
                            isOnlyOcrAndStorage, institutionName, bankStatementUrl, specialInstruction,
                            password, statementType, mReceiptType,
                            companyId,
                            receiptDescription
                        ).enqueue(
                            object : Callback<FileUploadResponse> {
                                override fun onFailure(
                                    call: Call<FileUploadResponse>, t: Throwable
                                ) {
                                    showHideDialog(false)
                                    println("MMC Receipt file upload error ${t.message}")
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        getString(R.string.something_went_wrong_title),
                                        getString(R.string.something_went_wrong_message)
                                    )
                                }

                                override fun onResponse(
                                    call: Call<FileUploadResponse>,
                                    response: Response<FileUploadResponse>
                                ) {
                                    println("MMC Receipt file upload success ${response.body()}")
                                    showHideDialog(false)
                                    if (response.code() == 200) {
                                        val fileUploadResponse = response.body()
                                        if (fileUploadResponse?.success == true) {
                                            //remove the uploaded files' local records
                                            //and refresh the list
                                            if (mReceiptType == "Combined") {
                                                // This removes the combined record and every image
                                                // listed in listOfImageName in one call. The list is
                                                // in the same order the parts were added.
                                                val deleteCombineRecords =
                                                    dbHandler.deleteCombineRecords(
                                                        AppSharedPref.getStringPreferences(
                                                            requireContext(),
                                                            "prefKeyUserEmail"
                                                        ).toString(),
                                                        AppSharedPref.getIntPreferences(
                                                            requireContext(),
                                                            "prefKeyUserCompanyId"
                                                        ),
                                                        combinedImageNameForServer,
                                                        listOfImageName
                                                    )
                                                println("Delete combine record before refresh with upload record$deleteCombineRecords")
                                                if (deleteCombineRecords) {
                                                    refreshUIAfterInsertOrUploadReceipt()
                                                }
                                            }
                                        } else {
                                            DialogUtil.showOkButtonDialog(
                                                requireContext(),
                                                "",
                                                fileUploadResponse?.message
                                            )
                                        }
                                    }
                                }
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // The picker's document cache is cleared as soon as the requests are queued. The
            // uploads read from in-memory byte arrays, and the copies live in the offline_upload
            // folder, so neither depends on this cache.
            val offlineCahe =
                FileUtil.getDocumentCacheDir(requireContext())
            offlineCahe.deleteRecursively()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows or hides the loading progress bar and blocks touches while it is shown
    fun showHideDialog(show: Boolean) {
        if (show) {
            // There is no counter behind the bar. A second show while it is visible returns here,
            // and the first hide clears both the bar and the touch block, even if other requests
            // started with show are still running.
            if (requireView().findViewById<ProgressBar>(R.id.home_load_more_bar) != null
                && requireView().findViewById<ProgressBar>(R.id.home_load_more_bar).visibility == View.VISIBLE
            ) {
                return
            }
            // FLAG_NOT_TOUCHABLE blocks every touch on the activity window until it is cleared in
            // the hide branch.
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )

            if (requireView().findViewById<ProgressBar>(R.id.home_load_more_bar) != null) {
                requireView().findViewById<ProgressBar>(R.id.home_load_more_bar).visibility =
                    View.VISIBLE
            }

        } else {
            // The touch block is cleared before the view lookup, so it is lifted even when the bar
            // is not found.
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            if (requireView().findViewById<ProgressBar>(R.id.home_load_more_bar) != null)
                requireView().findViewById<ProgressBar>(R.id.home_load_more_bar).visibility =
                    View.INVISIBLE
        }
    }

    fun refreshUIAfterInsertOrUploadReceipt() {
        val item = viewpager.currentItem

        // Tab 0 is not reloaded. Tabs 1 and 2 end with the pending list on tab 1 re-initialised.
        if (item == 0) {
            fragmentAdapter.instantiateItem(viewpager, 0)
        } else if (item == 1) {
            val fragment: UploadBankPendingFragment? =
                fragmentAdapter.instantiateItem(viewpager, 1) as UploadBankPendingFragment?

            if (fragment != null) {
                fragment.initialSetupForRV()
            }
        } else if (item == 2) {
            // Switching from the ready tab to pending tab 1 means a new upload is shown where it
            // lands.
            viewpager.setCurrentItem(1)

            val fragment: UploadBankPendingFragment? =
                fragmentAdapter.instantiateItem(viewpager, 1) as UploadBankPendingFragment?

            if (fragment != null) {
                fragment.initialSetupForRV()
            }
        } else if (item == 3) {
            val isCanCreateInvoice = AppSharedPref.getBooleanPreferences(
                requireContext(),
                "prefKeyCanPushFreshbooksBill"
            )
            // From tab 3 the pager only switches to tab 1 and reloads nothing.
            viewpager.setCurrentItem(1)
        }
    }

    /**
     * For unread receipt list count
     */
    fun getAllUnreadReadyReceiptCount() {
        try {
            if (!NetworkUtil.isOnline(requireContext())) {
                return
            }

            try {
                // When opened for a member, the "userEmailId" argument replaces the logged-in
                // email for the badge counts.
                val mEmailId = if (arguments?.getString("userEmailId") != null) {
                    arguments?.getString("userEmailId").toString()
                } else {
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
                }

                // The three boolean flags are passed positionally as false, false, true. Their
                // meaning is set by ApiConnection.
                val request = ApiConnection.getPendingReceiptUnreadCount(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    ), mEmailId, false, false, true
                )

                showHideDialog(true)

                request.enqueue(object : Callback<UnreadCount> {
                    override fun onFailure(call: Call<UnreadCount>, t: Throwable) {
                        showHideDialog(false)
                        println("MMC Receipt getAllUnreadReadyReceiptCount error ${t.message}")
                        context?.let {
                            DialogUtil.showOkButtonDialog(
                                it,
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    }

                    override fun onResponse(
                        call: Call<UnreadCount>, response: Response<UnreadCount>
                    ) {
                        println("MMC Receipt getAllUnreadReadyReceiptCount success ${response.body()}")
                        showHideDialog(false)
                        if (response.code() == 200) {
                            val unreadCountResponse: UnreadCount? = response.body()
                            if (context != null) {
                                // Index 2 is the ready tab badge and index 3 the rejected one. A
                                // detached fragment ignores the result.
                                showUnreadCount(2, unreadCountResponse?.unreadCount)
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                showHideDialog(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showUnreadCount(index: Int, count: Int?) {
        // A null count leaves the badge unchanged. Zero or below clears it.
        count?.let {
            if (it > 0) {
                tabs?.setBadgeText(index, count.toString())
            } else {
                tabs?.setBadgeText(index, null)
            }
        }
    }

    /*
    Get default currency for company
    */
    private fun getDefaultCurrencyForCompany() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val vUserCompanyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                ApiConnection.getDefaultCurrencyForCompany(vUserCompanyId)
                    .enqueue(object : Callback<FreshBooksGenricResponse<String>> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<String>>,
                            response: Response<FreshBooksGenricResponse<String>>
                        ) {
                            println("MMC Receipt getDefaultCurrencyForCompany success ${Gson().toJson(response.body())}/n${response.body()}")
                            if (response.code() == 200) {
                                val freshBooksGenricResponse = response.body()
                                // The currency is stored only for a 200 HTTP response with success
                                // true, statuscode 200 and non-null data. Offline, nothing
                                // happens.
                                if (freshBooksGenricResponse != null && freshBooksGenricResponse.success == true) {
                                    if (freshBooksGenricResponse.statuscode != null && freshBooksGenricResponse.statuscode == 200) {
                                        if (freshBooksGenricResponse.data != null) {
                                            context?.let {
                                                AppSharedPref.setStringPreferences(
                                                    it,
                                                    "prefKeyUserCompanyDefaultCurrency",
                                                    freshBooksGenricResponse.data.toString()
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<String>>,
                            t: Throwable
                        ) {
                            println("MMC Receipt getDefaultCurrencyForCompany error ${t.message}")
                            context?.let {
                                DialogUtil.showOkButtonDialog(
                                    it,
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if (context != null) {
            }
        }
    }

    /**
     * For unread rejected receipt list count
     */
    fun getAllUnreadRejectReceiptCount() {
        try {
            if (!NetworkUtil.isOnline(requireContext())) {
                return
            }

            try {
                val mEmailId = if (arguments?.getString("userEmailId") != null) {
                    arguments?.getString("userEmailId").toString()
                } else {
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
                }

                val request = ApiConnection.getRejectReceiptUnreadCount(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    ), mEmailId
                )

                showHideDialog(true)

                request.enqueue(object : Callback<UnreadCount> {
                    override fun onFailure(call: Call<UnreadCount>, t: Throwable) {
                        showHideDialog(false)
                        println("MMC Receipt getAllUnreadRejectReceiptCount error ${t.message}")
                        context?.let {
                            DialogUtil.showOkButtonDialog(
                                it,
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    }

                    override fun onResponse(
                        call: Call<UnreadCount>, response: Response<UnreadCount>
                    ) {
                        println("MMC Receipt getAllUnreadRejectReceiptCount success ${response.body()}")
                        showHideDialog(false)
                        if (response.code() == 200) {
                            val unreadCountResponse: UnreadCount? = response.body()
                            if (context != null) {
                                // Index 3 is the badge for rejected receipts.
                                showUnreadCount(3, unreadCountResponse?.unreadCount)
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                showHideDialog(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
