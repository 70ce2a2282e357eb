/*
 * Shows one page at a time of receipts the server reports as pushed to the configured accounting
 * integration, with a second list for search results, multi-select through an action mode, and
 * server-side deletion. Page loads go through getAllUploadedReceiptDetails, and searches go
 * through getSearchResult. Both share the isLoding flag, so only one request runs at a time. A
 * search issued while a load is running is parked in pendingSearch and replayed by
 * runPendingSearch when that request finishes. initialSetupForRV restarts paging and bumps
 * requestGeneration so that replies to older page requests are ignored. A local broadcast, a
 * pull-to-refresh or a delete from search results all reload the main list through
 * initialSetupForRV.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.util.SparseBooleanArray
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
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import com.calreria.mmcreceipt.utility.UserType
import com.calreria.mmcreceipt.utility.photoview.ToolbarActionModeCallback3
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Several casts in this class assume the fragment is hosted inside an UploadSalesInvoiceFragment;
 * under any other parent those casts throw ClassCastException.
 */
class PushsalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {



    /**
     * Any "updateReceiptStatusIntent" local broadcast that carries a parseable receipt JSON causes
     * a full reload of the list from page one. Parse errors are only logged.
     */
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val notificationMsg = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $notificationMsg")
                // Gson returns null for a null JSON string, so a broadcast without the extra skips
                // the reload instead of failing.
                notificationReceiptModel = Gson().fromJson(
                    notificationMsg,
                    ReceiptModel::class.java
                )
                if (notificationReceiptModel != null) {
                    // reload the receipts list
                    initialSetupForRV()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onUpdateNoteItemClicked1(note: String, position: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }

    /**
     * This is the page last requested from the server. It is incremented before each request and
     * decremented when a request fails, so a retry asks for the same page again.
     */
    private var pageNumber = 0
    /**
     * Non-null only while a selection action mode is showing; it decides whether a plain tap
     * toggles selection.
     */
    private var mActionMode: ActionMode? = null

    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    private lateinit var documentsRV: RecyclerView
    /**
     * True for a page-one load, which shows the parent's blocking dialog and replaces the list.
     * False for a load-more triggered by scrolling, which shows the bottom progress bar and
     * appends.
     */
    private var isFirstCall = false
    /**
     * Set while any page or search request is in flight; it blocks new page loads and defers new
     * searches.
     */
    private var isLoding = false
    /**
     * Set once a page comes back with fewer than 10 items or none, which stops the scroll listener
     * from requesting more.
     */
    private var isLastPage = false
    /**
     * Each page request captures this value, and initialSetupForRV increments it. A reply whose
     * captured value no longer matches belongs to an abandoned load and is dropped.
     */
    private var requestGeneration = 0
    /**
     * Only the most recent deferred search term is kept; each new deferred search overwrites the
     * previous one.
     */
    private var pendingSearch: String? = null
    /**
     * Kept so the previous listener can be removed before a new one is added, which keeps a single
     * paging listener on the list.
     */
    private var pageScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Holds the size of the last non-empty page received; showHideNoRecord uses it to decide
     * whether paging is worth enabling.
     */
    private var currentSize = 0
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var documentsAdapter: DocumentsSalesInvoiceAdapter
    private lateinit var searchDocumentsAdapter: DocumentsSalesInvoiceAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var noRecordRL: RelativeLayout

    /**
     * Backing list for documentsAdapter. It is mutated in place and followed by
     * notifyDataSetChanged.
     */
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private var isSearchOn: Boolean = false

    /**
     * Backing list for searchDocumentsAdapter; each search response replaces its contents
     * entirely.
     */
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()

    private val taxPercent = 30


    private var notificationReceiptModel: ReceiptModel? = null


    private var mCurrentPhotoPath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCall = true


        // register the receipt status receiver
        try {
            // Registered here and unregistered in onDestroy, so the receiver lives for the whole
            // fragment instance rather than only while its view exists.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mUpdateReceiptStatusReceiver,
                IntentFilter("updateReceiptStatusIntent")
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Ends any selection when the page is swiped out of view, so a selection does not stay active
     * on a hidden tab.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            mActionMode?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_documents, container, false)
        initFragView(rootView)
        return rootView
    }




    /**
     * Binds two separate RecyclerView and adapter pairs, one for the main list and one for search,
     * so search results never disturb the paged list. It then wires the clicks and starts the
     * first load.
     */
    private fun initFragView(rootV: View) {

        documentsRV = rootV.findViewById(R.id.documents_rv)
        noRecordRL = rootV.findViewById(R.id.no_record_rl)
        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
        documentsAdapter = DocumentsSalesInvoiceAdapter(requireActivity(), requireContext(), documentsAL, this, this)
        documentsRV.adapter = documentsAdapter

        searchDocumentsRV = rootV.findViewById(R.id.search_documents_rv)

        searchLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsSalesInvoiceAdapter(requireActivity(), requireContext(), searchDocumentsAL, this, this)
        searchDocumentsRV.adapter = searchDocumentsAdapter

        val cameraIV: ImageView = rootV.findViewById(R.id.camera_iv)
        cameraIV.setOnClickListener(this)

        val galleryIV: ImageView = rootV.findViewById(R.id.gallery_iv)
        galleryIV.setOnClickListener(this)

        // While a search is shown, a pull only stops the spinner. Refreshing would reload the
        // hidden main list rather than the visible results.
        var swipeRefreshLayout = rootV.findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            if(!isSearchOn) {
                initialSetupForRV()
            } else {
                swipeRefreshLayout?.isRefreshing = false
            }
        })


        // The camera and gallery picker is hidden when the parent was opened with a userEmailId
        // argument. In every other case, including no parent or no arguments, it is shown.
        if (parentFragment != null) {
            val parentFragArgs = (parentFragment as UploadSalesInvoiceFragment).arguments
            if(parentFragArgs != null) {
                val userEmailId = parentFragArgs.getString("userEmailId")
                if(userEmailId != null) {
                    rootV.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
                }
                else{
                    rootV.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
                }
            }
            else{
                rootV.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
            }
        }
        else {
            rootV.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }

        // The listeners are attached before the first load so that rows are selectable as soon as
        // they appear.
        implementRecyclerViewClickListeners()

        initialSetupForRV()
    }

    /**
     * Delegates the blocking progress dialog to the parent, which owns it; with no parent this
     * does nothing.
     */
    fun showHideDialogChild(show: Boolean) {
        if (parentFragment != null) {
            (parentFragment as UploadSalesInvoiceFragment).showHideDialog(show)
        }
    }
  /**
   * Both lists use the same rule: a long press always toggles selection and may start the action
   * mode, while a plain tap toggles only when the action mode is already active.
   */
  private fun implementRecyclerViewClickListeners() {
        documentsRV.addOnItemTouchListener(RecyclerTouchListener( activity, documentsRV, object: RecyclerClick_Listener {
            override fun onClick(view: View?, position: Int) {
                if (mActionMode != null) {
                    onListItemSelect(position,documentsAdapter, documentsAL)
                }
            }

            override fun onLongClick(view: View?, position: Int) {
                view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                onListItemSelect(position, documentsAdapter, documentsAL)
            }
        }))
        searchDocumentsRV.addOnItemTouchListener(RecyclerTouchListener(activity, searchDocumentsRV, object : RecyclerClick_Listener {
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
     * Toggles one row, then reconciles the action mode with the new count. The first selected row
     * starts the mode, and dropping to zero selected rows finishes it. The list is cast to
     * ArrayList for the callback; both backing lists are created as ArrayList.
     */
    private fun onListItemSelect(position: Int, receiptAdapter: DocumentsSalesInvoiceAdapter, receiptAL: MutableList<ReceiptModel>) {
        receiptAdapter.toggleSelection(position)
        val hasCheckedItems: Boolean = receiptAdapter.selectedCount > 0 //Check if any items are already selected or not

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(ToolbarActionModeCallback3(requireContext(), this@PushsalesFragment,2, receiptAdapter, receiptAL as ArrayList<ReceiptModel>))

        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode?.finish()
        }

        // Both the mode title and the custom view's counter are refreshed after every toggle. For
        // example, three selected rows show "3 selected".
        if (mActionMode != null) {
            mActionMode!!.setTitle("" + receiptAdapter.selectedCount + " selected")
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .setText("" + receiptAdapter.selectedCount + " " + getString(R.string.item_selected))
        }
    }

    /**
     * Clears the stored mode so the next long press starts a new action mode instead of reusing a
     * finished one.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }

    /**
     * Acts as a toggle. If every row is already selected, all rows are cleared; otherwise all rows
     * are selected. It dereferences mActionMode with !!, so it must only be called while the
     * action mode is active.
     */
    fun selectUnselectAllRows(documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>) {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode?.title = ""
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).setText(R.string.no_item_select)
            mActionMode?.invalidate()
        } else {
            documentsAdapter.selectAllViews()  //Select all the rows
            mActionMode?.title = "" + documentsAL.size + " selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).setText("" + documentsAdapter.selectedCount + " " + getString(R.string.item_selected))
            mActionMode?.invalidate()
        }
    }

    /**
     * Turns the adapter's selected positions into the matching receipt objects and sends them for
     * deletion in a single server call. The action mode then ends whether or not anything was
     * sent.
     */
    fun deleteRows(documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selectedViews: SparseBooleanArray = documentsAdapter.selectedIds!!
        val removeReceiptModelList = ArrayList<ReceiptModel>()
        removeReceiptModelList.clear()
        // Only entries whose value is true are taken, because a position can stay in the sparse
        // array after being unselected. For example, positions {1:true, 4:false, 6:true} yield the
        // receipts at indexes 6 and 1.
        for (i in selectedViews.size() - 1 downTo 0) {
            if (selectedViews.valueAt(i)) {
                removeReceiptModelList.add(documentsAL[selectedViews.keyAt(i)])
            }
        }

        if(removeReceiptModelList.size > 0){
            deleteSingleOrMultipleSelectReceipt(removeReceiptModelList,documentsAdapter, documentsAL)
        }
        // The mode finishes right away, before the server replies, so the selection is cleared
        // even if the delete later fails.
        mActionMode?.finish() // finish the action mode after the deletion
    }

    /**
     * Deletes the given receipts on the server and, on success, removes the same objects from
     * whichever list they were picked from. Offline, it shows the no-network dialog and sends
     * nothing.
     */
    private fun deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList: List<ReceiptModel>,receiptAdapter: DocumentsSalesInvoiceAdapter, receiptAL: MutableList<ReceiptModel>){
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
            return
        }
        try {
            val call: Call<BaseResponse> = ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)

            showHideDialogChild(true)
            call.enqueue(object : Callback<BaseResponse> {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    println("ExampleApp deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                    showHideDialogChild(false)
                    // The dialog is hidden before the isAdded check so it is not left showing.
                    // After that check the fragment may no longer have a context.
                    if (!isAdded) return
                    if (response.code() == 200) {
                        val responseByAll = response.body() as BaseResponse?
                        if (responseByAll?.success == true) {
                            //notify user that receips are deleted.
                            ProjectUtils.showToast(requireContext(), responseByAll?.message)
                            // removeAll matches by the model's equals, so any entry equal to a
                            // deleted receipt is removed from the list as well.
                            receiptAL.removeAll(deleteReceiptModelList)
                            receiptAdapter.notifyDataSetChanged()
                            // Deleting from the search results also reloads the main list behind them.
                            if (receiptAL !== documentsAL) initialSetupForRV()
                        } else {
                            ProjectUtils.showToast(requireContext(), responseByAll?.message)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("ExampleApp deleteSingleOrMultipleSelectReceipt error " + t.message)
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title),getString(R.string.something_went_wrong_message))
                }
            })
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Restarts paging from page one. Bumping the generation and clearing isLoding lets the new
     * request start even while an older one is still in flight; that older reply is then
     * discarded.
     */
    fun initialSetupForRV() {
        pageNumber = DEFAULT_PAGE_NUMBER
        requestGeneration++
        isLoding = false
        isFirstCall = true
        isLastPage = false
        getAllUploadedReceiptDetails()
        mActionMode?.finish()
        // the view is not attached yet while it is being created
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
    }

    /**
     * Toggles between the main list and the no-record view, but never reveals the main list while
     * search results are visible. On a page-one load it also installs the scroll-to-end paging
     * listener when the page came back full.
     */
    private fun showHideNoRecord() {
        if(isFirstCall){
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // check the value of searchRV current shown, if already have text in search then dont show Doc RV
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // A first page smaller than 10 is already the last page, so no paging listener is
                // needed.
                if (currentSize >= 10) {
                    pageScrollListener?.let { documentsRV.removeOnScrollListener(it) }
                    pageScrollListener = object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        // The paging check runs on scroll-state changes, not on every scroll
                        // offset, and only when no request is running and more pages may exist.
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            val layoutManager = recyclerView.layoutManager
                            if (layoutManager is LinearLayoutManager) {
                                layoutManager.findLastVisibleItemPosition()
                            }
                            var visibleItemCount = linearLayoutManager.childCount
                            var totalItemCount = linearLayoutManager.itemCount
                            var firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                                if (!isLoding && !isLastPage) {
                                    // This fires when the last row is on screen. For example, with
                                    // 20 items, 6 visible children and the first visible item at
                                    // 14, 6 + 14 >= 20 requests the next page.
                                    if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0) {
                                        isFirstCall = false
                                        getAllUploadedReceiptDetails()
                                    }
                                }
                        }
                    }
                    documentsRV.addOnScrollListener(pageScrollListener!!)
                }
            }
        }
        else {
            // On load-more replies the listener is already attached, so only visibility is
            // updated.
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // check the value of searchRV current shown, if already have text in search then dont show Doc RV
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Camera and gallery actions are carried out by the parent fragment.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.camera_iv) {
            (parentFragment as UploadSalesInvoiceFragment).captureImage()
        } else if (v?.id == R.id.gallery_iv) {
            (parentFragment as UploadSalesInvoiceFragment).checkGalleryPermission()
        }
    }


    /**
     * Pairs with the registration in onCreate.
     */
    override fun onDestroy() {
        try {
            // unregister mUpdateReceiptStatusReceiver receiver
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mUpdateReceiptStatusReceiver)
        }catch (ex: Exception){
            ex.printStackTrace()
        }
        super.onDestroy()
    }



    /**
     * Ends any selection and hides the main list before the request, so the two lists are never
     * shown together.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    /**
     * Does nothing unless a search is active. It drops both the results and any deferred term,
     * then lets showHideNoRecord bring the main list back.
     */
    fun clearSearch() {
        Log.e("PushedFragment", "clearSearch")
        if(isSearchOn){
            isSearchOn = false
            pendingSearch = null
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE
            mActionMode?.finish()
            showHideNoRecord()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

        }

    }

    /**
     * Fetches search results for the same pushed receipt type as the main list and replaces
     * searchDocumentsAL with them. When a request is already running, the term is saved and
     * replayed afterwards instead of being sent now.
     */
    private fun getSearchResult(searchVal: String) {
        try {
            if (isLoding) {
                pendingSearch = searchVal
                return
            }
            if (!NetworkUtil.isOnline(requireContext())) {
                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
                return
            }

            isLoding = true
            var userEmail: String? = ""
            // A userEmailId passed to the parent takes precedence. Otherwise an OWNER searches
            // with an empty email, and every other user type searches with their own stored email.
            var userEmailId = (if (parentFragment != null)
                (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
            else null) ?: null
            
            if(userEmailId != null) {
                userEmail = userEmailId
            }
            else{
                userEmail = if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType") == UserType.OWNER.userType) {
                    ""
                } else {
                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                }
            }
            val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")

            // Maps the stored integration name to the server's receipt type label; an unknown or
            // missing name falls back to the freshbook label.
            val receiptType =  when (integrationWith) {
                "FreshBooks" -> {
                    "Pushed to freshbook"
                }
                "Xero" -> {
                    "Pushed to Xero"
                }
                "QuickBook" -> {
                    "Pushed to QuickBook"
                }
                "Reckon" -> {
                    "Pushed to Reckon"
                }
                "ZarMoney" -> {
                    "Pushed to ZarMoney"
                }
                else -> {
                    "Pushed to freshbook"
                }
            }

            val call: Call<List<ReceiptModel>> = ApiConnection.getSearchReceipt(receiptType,searchVal, userEmail, false, AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType"),
                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"), true, false, false)

            showHideDialogChild(true)
            call.enqueue(object : Callback<List<ReceiptModel>> {
                override fun onResponse(call: Call<List<ReceiptModel>>, response: Response<List<ReceiptModel>>) {
                    isLoding = false
                    println("ExampleApp search success " + response.body())
                    showHideDialogChild(false)
                    if (!isAdded) return
                    if (response.code() == 200) {
                        val responseByAll = response.body() as List<ReceiptModel>?
                        searchDocumentsAL.clear()

                        // The list is cleared before this check, so an empty or null body leaves
                        // the search list empty and shows the no-record view.
                        if (responseByAll != null && responseByAll.size > 0) {
                            searchDocumentsAL.addAll(responseByAll)
                            searchDocumentsAdapter.notifyDataSetChanged()
                        }

                        if (searchDocumentsAL.isEmpty()) {
                            noRecordRL.visibility = View.VISIBLE
                            searchDocumentsRV.visibility = View.GONE
                        } else {
                            noRecordRL.visibility = View.GONE
                            searchDocumentsRV.visibility = View.VISIBLE
                        }


                    } else {
                        DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title),getString(R.string.something_went_wrong_message))
                    }
                    // Replays any term that was typed while this request was running.
                    runPendingSearch()
                }

                override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                    isLoding = false
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("ExampleApp search error " + t.message)
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title),getString(R.string.something_went_wrong_message))
                    runPendingSearch()
                }
            })
        }
        catch (ex: Exception){
            ex.printStackTrace()
            showHideDialogChild(false)
        }
    }



/**
 * Loads the next page into the main list. The first block returns early, showing a dialog, when
 * the device is offline or a request is already running.
 */
private fun getAllUploadedReceiptDetails(){
    try {
        if (!NetworkUtil.isOnline(requireContext()) || isLoding){
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
            return
        }
    }
    catch (ex: Exception){
        ex.printStackTrace()
        return
    }
    try {
        // Because DEFAULT_PAGE_NUMBER is 0, the first request after initialSetupForRV asks for
        // page 1, and each load-more asks for 2, 3 and so on.
        pageNumber++

        isLoding = true
        // The current generation is captured so that the callbacks can tell whether this request
        // was superseded.
        val generation = requestGeneration
        var userEmail: String? = ""
        var userEmailId = (if (parentFragment != null)
            (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
        else null) ?: null

        if(userEmailId != null) {
            userEmail = userEmailId
        }
        else {
            val userType =  AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
            // Unlike search, both OWNER and ACCOUNTANT list receipts with an empty email here.
            if(userType == UserType.OWNER.userType || userType == UserType.ACCOUNTANT.userType) {
                userEmail = ""
            } else {
                userEmail = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
            }
        }

        val integrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")

        val receiptType =  when (integrationWith) {
            "FreshBooks" -> {
                "Pushed to freshbook"
            }
            "Xero" -> {
                "Pushed to Xero"
            }
            "QuickBook" -> {
                "Pushed to QuickBook"
            }
            "Reckon" -> {
                "Pushed to Reckon"
            }
            "ZarMoney" -> {
                "Pushed to ZarMoney"
            }
            else -> {
                "Pushed to freshbook"
            }
        }

        val call: Call<List<ReceiptModel>> = ApiConnection.getCompanyReceipt(AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
            receiptType, pageNumber, false,userEmail, true, false, false, "","")

        // A page-one load shows the parent's blocking dialog, while a load-more shows only the
        // bottom progress bar.
        if (isFirstCall)
            showHideDialogChild(true)
        else
            requireView().findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.VISIBLE

        call.enqueue(object : Callback<List<ReceiptModel>> {
            override fun onResponse(call: Call<List<ReceiptModel>>, response: Response<List<ReceiptModel>>) {
                // A superseded reply only hides the bar. It must not touch isLoding, because that
                // flag now belongs to the newer request.
                if (generation != requestGeneration) {
                    view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                    return
                }
                isLoding = false
                println("ExampleApp getAllUploadedReceiptDetails success " + response.body())
                if (isFirstCall)
                    showHideDialogChild(false)
                else
                    view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                // Loading state is reset before this check so that paging is not stuck if the view
                // has already gone.
                if (!isAdded || view == null) return
                // For any status other than 200, the page counter is stepped back so the same page
                // is requested again next time.
                if (response.code() == 200) {
                    val responseByAll = response.body() as List<ReceiptModel>?

                    if (isFirstCall) {
                        // A page-one reply replaces the list, while load-more replies append to
                        // it.
                        documentsAL.clear()
                    }

                    if (responseByAll != null && responseByAll.size > 0) {
                        currentSize = 0
                        currentSize = responseByAll.size
                        // 10 items per page is treated as full. For example, a reply of 7 items
                        // marks the last page, while a reply of 10 items allows another request.
                        if (currentSize < 10) {
                            isLastPage = true
                        }
                        // Pages are appended only while the list holds fewer than 50 entries. Once
                        // the list reaches 50, later replies still advance pageNumber but add no
                        // rows.
                        if (documentsAL.size < 50) {
                            documentsAL.addAll(responseByAll)
                            documentsAdapter.notifyDataSetChanged()
                        }
                    }
                    else{
                        isLastPage = true
                    }
                    showHideNoRecord()
                } else pageNumber--
                runPendingSearch()
            }

            override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                if (generation != requestGeneration) {
                    view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                    return
                }
                isLoding = false
                // Stepping back the counter here means the next attempt asks for the page that
                // failed.
                pageNumber--
                if (isFirstCall)
                    showHideDialogChild(false)
                else
                    view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                if (!isAdded || view == null) return
                // Stops a pull-to-refresh spinner that may still be showing.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

                println("ExampleApp getAllUploadedReceiptDetails error " + t.message)
                DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.something_went_wrong_title),getString(R.string.something_went_wrong_message))
                runPendingSearch()
            }
        })
    } catch (ex: Exception){
        // The progress indicator is hidden again here. isLoding, set earlier in this block, is not
        // reset on this path.
        ex.printStackTrace()
        if (isFirstCall)
            showHideDialogChild(false)
        else
            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE

    }

}

    /**
     * The pending term is cleared before replaying it, so it runs only once.
     */
    private fun runPendingSearch() {
        val searchVal = pendingSearch ?: return
        pendingSearch = null
        onSearch(searchVal)
    }

    companion object {
        /**
         * This is the value pageNumber is reset to; it is incremented before use, so the first
         * page requested is 1.
         */
        private val DEFAULT_PAGE_NUMBER = 0
    }

}
