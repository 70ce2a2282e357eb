/*
 * Shows receipts whose status is the pushed text for the configured integration, in a paged list,
 * with a second list for search results, multi-select deletion and a reload when a local broadcast
 * arrives. initialSetupForRV resets the paging state and calls getAllUploadedReceiptDetails, whose
 * callback fills documentsAL and calls showHideNoRecord, which attaches the scroll listener that
 * asks for later pages. onSearch and clearSearch switch between the two RecyclerViews, and taps
 * and long presses on either go through onListItemSelect, which starts or finishes the shared
 * action mode. The list fetch and the search track pending requests with separate flags, and
 * listRequestId lets a newer list request make older responses be dropped.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import com.calreria.mmcreceipt.utility.ToolbarActionModeCallback2
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

/**
 * The click listener serves the camera and gallery icons, and the same instance is given to both
 * adapters as their OnUpdateNoteItemClickListener.
 */
class PushedDocumentsFragment : Fragment(),
    View.OnClickListener ,
    OnUpdateNoteItemClickListener{

    /**
     * Only this manager is read by the paging scroll listener, so paging follows the main list and
     * never the search list.
     */
    private lateinit var linearLayoutManager : LinearLayoutManager
    private lateinit var searchLinearLayoutManager : LinearLayoutManager
    private lateinit var documentsRV  : RecyclerView
    private lateinit var documentsAdapter  : DocumentsRVAdapter
    private lateinit var searchDocumentsRV : RecyclerView
    private lateinit var searchDocumentsAdapter : DocumentsRVAdapter
    /**
     * isLoding is true while a page request is pending, isSearchLoding while a search request is
     * pending, isFirstCall marks a request that replaces the list, and isLastPage stops scroll loads.
     */
    private var isLoding : Boolean = false
    private var isSearchLoding : Boolean = false
    private var isFirstCall : Boolean = false
    private var isLastPage : Boolean = false
    /**
     * Increased once for each list request; every callback compares it with the id it captured and
     * ignores its response when a newer request has started since.
     */
    private var listRequestId = 0
    /**
     * Kept so that showHideNoRecord can detach the old listener before attaching a new one.
     */
    private var pagingScrollListener : RecyclerView.OnScrollListener? = null
    /**
     * Size of the last non-empty page; showHideNoRecord attaches the paging listener only when it
     * is at least 10.
     */
    private var currentSize = 0
    /**
     * Set by onSearch and cleared by clearSearch; while it is true, a swipe-refresh only stops the
     * spinner and does not reload.
     */
    private var isSearchOn : Boolean = false
    private lateinit var noRecordRL   : RelativeLayout

    /**
     * Increased before each list request, so after a reset to 0 the first request asks for page 1;
     * lowered again when a request fails.
     */
    private var pageNumber = DEFAULT_PAGE_NUMBER

    /**
     * Non-null while the selection toolbar is shown; one mode is shared by both lists, and
     * onListItemSelect only starts a new one while this is null.
     */
    private var mActionMode : ActionMode?  = null

    /**
     * This list and searchDocumentsAL are the objects given to the adapters, and this class only
     * clears, fills or trims them and never assigns new lists.
     */
    private var documentsAL : MutableList<ReceiptModel>  = ArrayList()
    private var searchDocumentsAL : MutableList<ReceiptModel>  = ArrayList()

    /**
     * Holds the last parsed broadcast payload; only whether it is null is used.
     */
    private var notificationReceiptModel:ReceiptModel? = null
    private val taxPercent=30
    private var mCurrentPhotoPath: String = ""

    /**
     * Reads the JSON string extra, parses it into a ReceiptModel and, when that gives a non-null
     * model, reloads the list from page 1; a parse error is caught and printed.
     */
    private val mUpdateReceiptStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try{
                val message =intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $message")
                notificationReceiptModel = Gson().fromJson(message, ReceiptModel::class.java)
                println("pushedNotification")
                if(notificationReceiptModel != null){
                    // The model is not inserted into the list; the whole first page is fetched
                    // again.
                    initialSetupForRV()
                }
            }catch (e:java.lang.Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Marks the first load as one that replaces the list, and registers the receiver for the whole
     * fragment lifetime; onDestroy unregisters it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCall = true
        try{
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mUpdateReceiptStatusReceiver,
                IntentFilter("updateReceiptStatusIntent"))
        }catch(e:java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * When the page is hidden, any open selection is ended so the toolbar does not stay over
     * another page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            if (mActionMode != null) {
                mActionMode!!.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        val view: View = inflater.inflate(R.layout.fragment_documents, container, false)
        // Runs before onCreateView returns, so the fragment's view is not yet set and code reached
        // from here must use the passed view or skip view lookups.
        initFragView(view)
        return view
    }

    private fun initFragView(view: View){
        documentsRV = view.findViewById(R.id.documents_rv)
        noRecordRL = view.findViewById(R.id.no_record_rl)
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
        documentsAdapter = DocumentsRVAdapter(requireActivity(), requireContext(), documentsAL, childFragmentManager,this)
        documentsRV.adapter = documentsAdapter


        searchDocumentsRV = view.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsRVAdapter(requireActivity(), requireContext(), searchDocumentsAL, childFragmentManager,this)
        searchDocumentsRV.adapter = searchDocumentsAdapter

        view.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)

        val   swipeRefreshLayout: SwipeRefreshLayout? = view?.findViewById(R.id.swipe_refresh_layout)

        // During a search the main list is hidden, so a refresh does nothing but stop the spinner.
        swipeRefreshLayout?.setOnRefreshListener {
            if(!isSearchOn){
                println("pushedonswiperefresh")
                initialSetupForRV()
            }else{
                swipeRefreshLayout?.isRefreshing = false
            }
        }
        // The receipt picker is hidden only when the parent HomeFragment's arguments hold
        // userEmailId; the parent, when present, must be a HomeFragment or the cast throws.
        if(parentFragment != null){
            val bundle = (parentFragment as HomeFragment).arguments
            if (bundle?.getString("userEmailId") != null) {
                view.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
            }else{
                view.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
            }
        }else{
            view.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }
        implementRecyclerViewClickListeners()
        println("pushedonCreate")
        // First load; with isFirstCall true the request shows the parent's dialog instead of the
        // load-more bar, which would need requireView.
        initialSetupForRV()

    }

    /**
     * Shows or hides the parent's progress dialog; does nothing when there is no parent.
     */
    fun showHideDialogChild(show : Boolean){
        if(parentFragment != null) {
            (parentFragment as HomeFragment).showHideDialog(show)
        }
    }


    /**
     * Both lists behave the same: a long press always toggles the row, while a plain tap toggles
     * it only once a selection is open; the position indexes the list given with that adapter.
     */
    private fun implementRecyclerViewClickListeners() {
        documentsRV.addOnItemTouchListener(RecyclerTouchListener(activity , documentsRV,  object : RecyclerClick_Listener {
            override fun onClick(view: View?, position: Int) {
                if (mActionMode != null) {
                    onListItemSelect(position, documentsAdapter, documentsAL)
                }
            }
            override fun onLongClick(view: View?, position: Int) {
                view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                onListItemSelect(position, documentsAdapter, documentsAL)
            }
        }))

        searchDocumentsRV.addOnItemTouchListener(RecyclerTouchListener(activity , searchDocumentsRV,  object :
            RecyclerClick_Listener {
            override fun onClick(view: View?, position: Int) {
                if (mActionMode != null) {
                    onListItemSelect(position, searchDocumentsAdapter, searchDocumentsAL)
                }
            }
            override fun onLongClick(view: View?, position: Int) {
                view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                onListItemSelect(position, searchDocumentsAdapter, searchDocumentsAL)
            }
        }))
    }

    /**
     * Toggles the row, then starts the action mode on the first selection and finishes it when the
     * count returns to zero. For example, a long press on row 3 gives a count of 1 and starts the
     * mode; tapping row 3 again gives 0 and finishes it.
     */
    private fun onListItemSelect(position: Int, documentsAdapter: DocumentsRVAdapter,documentsAL: MutableList<ReceiptModel>) {
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems: Boolean = documentsAdapter.selectedCount > 0
        if (hasCheckedItems && mActionMode == null)
            // The host must be an AppCompatActivity for this cast; the callback receives this
            // adapter and list so the mode acts on the list where the selection began.
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                ToolbarActionModeCallback2(
                    requireContext(),
                    this,
                    2,
                    documentsAdapter,
                    documentsAL as ArrayList<ReceiptModel>
                )
            )
        else if (!hasCheckedItems && mActionMode != null) {
            mActionMode!!.finish()
        }


        // Both title and custom view show the count, for example "2 selected"; customView is read
        // without a null check, so it must exist once the mode has started.
        if (mActionMode != null) {
            mActionMode!!.title =
                String.format(
                    "%s selected",
                    documentsAdapter.selectedCount
                )
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .text =
                "${String.format(
                    "%s",
                    documentsAdapter.selectedCount
                )} ${getString(R.string.item_selected)}"
        }

    }

    /**
     * Nothing in this class calls this; while mActionMode stays non-null, onListItemSelect never
     * starts a new mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }


    /**
     * Works as a toggle: when every row is selected it clears the selection, otherwise it selects
     * all. For example, with 5 rows and 3 selected it selects all 5 and the title reads "5
     * selected". mActionMode must be non-null, since its custom view is read with !!.
     */
    fun selectUnselectAllRows(documentsAdapter: DocumentsRVAdapter,documentsAL: MutableList<ReceiptModel>) {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode?.title = ""
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .setText(R.string.no_item_select)
            if (mActionMode != null) mActionMode!!.invalidate()
        } else {
            documentsAdapter.selectAllViews()

            mActionMode?.title =
                String.format(
                    "%s selected",
                    documentsAL.size
                )
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .text =
                "${String.format(
                    "%s",
                    documentsAdapter.selectedCount
                )} ${getString(R.string.item_selected)}"

            if (mActionMode != null) mActionMode!!.invalidate()
        }
    }

    /**
     * Collects the selected items and sends one delete request for them; the action mode is
     * finished at once, while the list itself only changes when the request succeeds.
     */
    fun deleteRows(documentsAdapter: DocumentsRVAdapter,documentsAL: MutableList<ReceiptModel>) {
        val selected = documentsAdapter.selectedIds
        var deleteReceiptModelList : MutableList<ReceiptModel> = ArrayList()
        deleteReceiptModelList.clear()
        // The entries are walked from the last to the first; each entry whose value is true adds
        // the item at its key's position in the given list.
        for (i in selected!!.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if(deleteReceiptModelList.size > 0) {
            deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList,documentsAdapter,documentsAL)
        }
        mActionMode?.finish()
    }


    /**
     * Needs a network connection; the parent's dialog is shown while the request is pending. On
     * HTTP 200 with success true the deleted items leave the given list and a toast shows the
     * message; with success false only the message is shown.
     */
    private fun deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList: MutableList<ReceiptModel>,documentsAdapter: DocumentsRVAdapter,documentsAL: MutableList<ReceiptModel>){
        if(NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                this.showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(call: Call<BaseResponse?>, response: Response<BaseResponse?>) {
                        println("Demo App deleteSingleOrMultipleSelectReceipt success "+ Gson().toJson(response.body()) + "/n"+ response.body().toString())
                        showHideDialogChild(false)
                        // The dialog is hidden first, then the callback stops if the fragment is
                        // no longer attached, so requireContext and getString are not reached
                        // after detach.
                        if (!isAdded) return
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            val changePasswordResponse = response.body()
                            if (changePasswordResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(),changePasswordResponse.message)
                                // removeAll matches by equals; the items were taken from this same
                                // list, so they are found in it.
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) { documentsRV.visibility = View.GONE; noRecordRL.visibility = View.VISIBLE }
                                // Deleting from the search results also reloads the main list behind them.
                                if (documentsAL !== this@PushedDocumentsFragment.documentsAL) initialSetupForRV()
                            } else {
                                ProjectUtils.showToast(requireContext(),changePasswordResponse?.message)
                            }
                        }
                    }
                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("Demo App deleteSingleOrMultipleSelectReceipt error " + t.message)
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else{
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }

    }

    /**
     * Resets paging so the next request asks for page 1 and replaces the list. isLoding is cleared
     * so the guard in getAllUploadedReceiptDetails passes even while a page request is pending;
     * that older response is then dropped because listRequestId has moved on.
     */
    fun initialSetupForRV(){
        pageNumber = DEFAULT_PAGE_NUMBER
        isLoding = false
        isFirstCall = true
        isLastPage=false
        getAllUploadedReceiptDetails()
        // The selection refers to row positions, which the reload may change, so any open
        // selection is ended.
        if(mActionMode != null) {
            mActionMode?.finish()
        }
        // The view does not exist yet while it is being created (the first call comes from
        // onCreateView).
        val swipeRefreshLayout: SwipeRefreshLayout? = view?.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.isRefreshing = false
    }




    /**
     * Chooses between the list and the no-record view; while the search list is visible the main
     * list is left hidden, so a reload behind a search does not show it.
     */
    private fun showHideNoRecord() {
        if (isFirstCall) {
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if (!(searchDocumentsRV.visibility == View.VISIBLE)) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // A full page of at least 10 means more may exist. For example, a first page of 10
                // attaches the listener; a first page of 7 attaches none and has already set
                // isLastPage.
                if (currentSize >= 10) {
                    // Loads the next page once the list is scrolled to its end; the previous
                    // listener is removed first so only one is attached.
                    pagingScrollListener?.let { documentsRV.removeOnScrollListener(it) }
                    pagingScrollListener = object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)

                            // The listener fires when the last item is on screen. For example,
                            // with 20 items, 8 visible and the first visible at 12, 8 + 12 = 20
                            // reaches the total and the next page is requested; pastVisibleItems
                            // >= 0 skips the case where no position is known.
                            val visibleItemCount = linearLayoutManager.childCount
                            val totalItemCount = linearLayoutManager.itemCount
                            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
                            if (!isLoding && !isLastPage) {
                                if (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0) {
                                     // Clearing isFirstCall makes the response append rather than
                                     // replace, and shows the load-more bar instead of the dialog.
                                     isFirstCall = false
                                     getAllUploadedReceiptDetails()
                                }
                            }
                        }
                    }
                    pagingScrollListener?.let { documentsRV.addOnScrollListener(it) }
                }
            }
        } else {
            // Later pages only update visibility; the listener attached after the first page keeps
            // working.
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if (!(searchDocumentsRV.visibility == View.VISIBLE)) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Both icons need a HomeFragment parent.
            R.id.camera_iv -> {
                (parentFragment as HomeFragment).captureImage()
            }
            R.id.gallery_iv -> (parentFragment as HomeFragment).checkGalleryPermission()
        }
    }

    /**
     * Matches the registration in onCreate; a failure here is caught and printed.
     */
    override fun onDestroy() {
        try{
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mUpdateReceiptStatusReceiver)
        }catch(e:java.lang.Exception){
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * Ends any selection, since it belongs to the list about to be hidden; the search list is only
     * shown once results arrive.
     */
    fun onSearch(searchVal: String) {
        if(mActionMode != null) {
            mActionMode?.finish()
        }
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    /**
     * Only acts after onSearch; the results are dropped and the main list is shown again from
     * documentsAL as it stands, without fetching it again.
     */
    fun clearSearch(){
        Log.e("PushedFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE
            if(mActionMode != null) {
                mActionMode?.finish()
            }
            // The search list is now gone, so this can make the main list visible again; with
            // isFirstCall true it may also attach the paging listener again, after removing the
            // old one.
            showHideNoRecord()

            // requireView is used here because this runs after the view exists, unlike
            // initialSetupForRV.
            val swipeRefreshLayout: SwipeRefreshLayout? = requireView().findViewById(R.id.swipe_refresh_layout)
            swipeRefreshLayout?.isRefreshing = false

        }
    }

    /**
     * Sends one search for the pushed status and replaces the previous results; isSearchLoding
     * keeps a second search from starting while one is pending.
     */
    private fun getSearchResult(searchVal:String) {
        try{
            if(NetworkUtil.isOnline(requireContext()) && !isSearchLoding) {
                isSearchLoding = true
                var userEmailId: String? = ""
                // Taken from the parent's arguments when they hold userEmailId; otherwise an OWNER
                // sends "" and anyone else sends the stored email. Unlike the list request,
                // ACCOUNTANT sends the stored email here.
                userEmailId = if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString("userEmailId")!=  null) {
                    (parentFragment as HomeFragment).arguments?.getString("userEmailId").toString()
                } else {
                    if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserType"
                        ) == UserType.OWNER.userType
                    ) "" else AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
                }
                val prefKeyIntegrationWith=        AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                )
                // Maps the stored integration name to the status text sent with the request; a
                // name not listed, or none, gives the else text.
                var   stautsTxt =
                    when(prefKeyIntegrationWith){
                        "Reckon" -> "Pushed to Reckon"
                        "QuickBook" -> "Pushed to QuickBook"
                        "Xero" -> "Pushed to Xero"
                        "FreshBooks" -> "Pushed to freshbook"
                        "ZarMoney" -> "Pushed to ZarMoney"
                        else ->  "Pushed to freshbook"
                    }
                val call: Call<List<ReceiptModel>> = ApiConnection.getSearchReceipt(stautsTxt, searchVal, userEmailId, false,
                    AppSharedPref.getStringPreferences(requireContext(),"prefKeyUserType"),AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId"),
                    false,true,false)
                this.showHideDialogChild(true)
                call.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        // The flag is cleared before the isAdded check, so a response that arrives
                        // after detach still lets a later search start.
                        isSearchLoding = false
                        println("Demo App search success "+response.body())
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                            val body = response.body()
                            // Each search replaces the previous results instead of adding to them.
                            searchDocumentsAL!!.clear()
                            if (body != null && body.size > 0) {
                                searchDocumentsAL.addAll(response.body()!!)
                                searchDocumentsAdapter.notifyDataSetChanged()
                            }
                            // The no-record view and the search list are switched against each
                            // other here; the main list stays hidden either way.
                            if(searchDocumentsAL.isEmpty()){
                                noRecordRL.visibility =View.VISIBLE
                                searchDocumentsRV.visibility =View.GONE
                            }else{
                                noRecordRL.visibility =View.GONE
                                searchDocumentsRV.visibility =View.VISIBLE
                            }

                        } else {
                            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                        }
                    }
                    override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                        isSearchLoding = false
                        showHideDialogChild(false)
                        println("Demo App search error " + t.message)
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))

                    }
                })
            } else {

                DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
            }
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }



    /**
     * Fetches the next page of pushed receipts for the company. On the first call of a load the
     * parent's dialog is shown and the result replaces documentsAL; on a paging call the load-more
     * bar is shown and the result is appended.
     */
    private fun getAllUploadedReceiptDetails() {

        try{

            // isLoding guards paging only, so a page load does not start while another page
            // request is pending.
            if(NetworkUtil.isOnline(requireContext()) && !isLoding) {
                // Increased before the request, so after a reset to 0 this asks for page 1, and
                // the next scroll asks for page 2.
                ++pageNumber
                isLoding = true
                var userEmailId: String? = ""
                userEmailId = if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString("userEmailId")!=  null) {
                    (parentFragment as HomeFragment).arguments?.getString("userEmailId").toString()
                } else {
                    val prefKeyUserType=        AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    )
                    // OWNER and ACCOUNTANT send "", every other type sends the stored email.
                    if (prefKeyUserType == UserType.OWNER.userType ||
                        prefKeyUserType == UserType.ACCOUNTANT.userType
                    ) "" else AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
                }
                val prefKeyIntegrationWith=        AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyIntegrationWith"
                )
                // Same mapping as in the search, with one extra case for QuickBooksDesktop; a name
                // not listed, or none, gives the else text.
                val  stautsTxt =
                    when(prefKeyIntegrationWith){
                        "Reckon" -> "Pushed to Reckon"
                        "QuickBook" -> "Pushed to QuickBook"
                        "Xero" -> "Pushed to Xero"
                        "FreshBooks" -> "Pushed to freshbook"
                        "ZarMoney" -> "Pushed to ZarMoney"
                        "QuickBooksDesktop" -> "Pushed to QuickBooks Desktop"
                        else ->  "Pushed to freshbook"
                    }

                val call: Call<List<ReceiptModel>> = ApiConnection.getCompanyReceipt(AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId"), stautsTxt,
                    pageNumber, false, userEmailId, false,true,false,"","")
                // Captured per request; if initialSetupForRV starts another request before this
                // one answers, listRequestId moves on and this callback ignores its own response.
                val requestId = ++listRequestId
                if(prefKeyIntegrationWith=="Xero"){
                    println("pushxerostatus")
                }
                // The paging branch uses requireView; it is only reached from the scroll listener,
                // after the view exists.
                if (isFirstCall) {
                    this.showHideDialogChild(true)
                } else {
                    val  load_more_progress = this.requireView().findViewById<ProgressBar>(R.id.load_more_bar) as ProgressBar?
                    if(load_more_progress!= null) {
                        load_more_progress.visibility = View.VISIBLE
                    }
                }
                call.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        // A stale response only hides the load-more bar and leaves isLoding,
                        // pageNumber and the lists to the newer request.
                        if (requestId != listRequestId) {
                            this@PushedDocumentsFragment.view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                            return
                        }
                        isLoding = false

                        println("Demo App getAllUploadedReceiptDetails success "+response.body())
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val  load_more_progress = this@PushedDocumentsFragment.view?.findViewById<ProgressBar>(R.id.load_more_bar) as ProgressBar?
                            if(load_more_progress!= null) {
                                load_more_progress.visibility = View.GONE
                            }
                        }
                        if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                            val body = response.body()
                            // A first call replaces the list, so earlier pages are dropped only
                            // once the new first page has arrived.
                            if (isFirstCall) {
                                documentsAL!!.clear()
                            }
                            if (body != null && body.size > 0) {
                                // A page of fewer than 10 ends paging; for example, a page of 6
                                // sets isLastPage and the scroll listener stops asking.
                                currentSize = 0
                                currentSize = response.body()!!.size
                                if(currentSize < 10){
                                    isLastPage = true
                                }
                                // Pages are appended only while the list holds fewer than 50
                                // items; with 10-item pages that is five pages.
                                if(documentsAL.size < 50){
                                    documentsAL.addAll(response.body()!!)
                                    documentsAdapter.notifyDataSetChanged()
                                }
                            } else {
                                // An empty or missing body also ends paging.
                                isLastPage = true
                            }
                            showHideNoRecord()
                        } else pageNumber--
                    }
                    // Rolls the page number back, hides whichever indicator this request showed
                    // and stops the swipe spinner; the error dialog is skipped when the fragment
                    // has no context.
                    override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                        if (requestId != listRequestId) {
                            this@PushedDocumentsFragment.view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                            return
                        }
                        isLoding = false
                        pageNumber--
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                             val load_more_progress = this@PushedDocumentsFragment.view?.findViewById<ProgressBar>(R.id.load_more_bar) as ProgressBar?
                            if(load_more_progress!= null) {
                                load_more_progress.visibility = View.GONE
                            }
                        }
                        val swipeRefreshLayout: SwipeRefreshLayout? = this@PushedDocumentsFragment.view?.findViewById(R.id.swipe_refresh_layout)
                        swipeRefreshLayout?.isRefreshing = false
                        println("Demo App getAllUploadedReceiptDetails error " + t.message)
                        // Uses context instead of requireContext so a failure after detach returns
                        // quietly instead of throwing.
                        val ctx = this@PushedDocumentsFragment.context ?: return
                        DialogUtil.showOkButtonDialog(ctx, ctx.getString(R.string.something_went_wrong_title), ctx.getString(R.string.something_went_wrong_message))

                    }
                })


            } else {

                DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
            }
        }catch (e:java.lang.Exception){
            // Hides the indicator that may have been shown before the exception; requireView can
            // itself throw here, which the inner catch absorbs.
            try {
                e.printStackTrace()
                if (isFirstCall) {
                    showHideDialogChild(false)
                } else {
                    val  load_more_progress = this@PushedDocumentsFragment.requireView().findViewById<ProgressBar>(R.id.load_more_bar) ?: return
                    load_more_progress?.visibility = View.GONE
                }
            }catch (e1:java.lang.Exception){
                e1.printStackTrace()
            }
        }
    }

    override fun onUpdateNoteItemClicked(note: String, position: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }

    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
    }

}
