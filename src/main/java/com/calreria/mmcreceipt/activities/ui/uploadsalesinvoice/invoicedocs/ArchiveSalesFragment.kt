/*
 * Shows the archived sales invoice receipts in a paged list, plus a second list for search
 * results, and lets the user select rows to delete or unarchive them. initialSetupForRV resets the
 * paging state and calls getAllUploadedReceiptDetails, which asks ApiConnection for the next page
 * and appends it to documentsAL. showHideNoRecord then attaches a scroll listener that requests
 * further pages until a short page arrives. onSearch and clearSearch swap which list is visible,
 * while the paging flags (isLoding, isFirstCall, isLastPage, loadGeneration) are shared by every
 * request. The parent UploadSalesInvoiceFragment supplies the progress dialog, the camera and
 * gallery actions, and an optional "userEmailId" argument.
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
 * The fragment passes itself as both listener arguments to each adapter, and it is the click
 * listener for the camera and gallery icons.
 */
class ArchiveSalesFragment : Fragment(), OnUpdateNoteItemClickListener1, View.OnClickListener {
    /**
     * True from onSearch until clearSearch. While it is set, showHideNoRecord returns early and
     * pull-to-refresh only stops the spinner.
     */
    private var isSearchOn: Boolean = false

    /**
     * Each list has its own adapter over its own backing list, so selection state is kept
     * separately for the main list and the search list.
     */
    private lateinit var documentsAdapter: DocumentsSalesInvoiceAdapter
    private lateinit var searchDocumentsAdapter: DocumentsSalesInvoiceAdapter

    private lateinit var documentsRV: RecyclerView
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    /**
     * Non-null while the selection toolbar is shown. A plain tap toggles a row only in this state,
     * and a long press starts it when it is null.
     */
    private var mActionMode: ActionMode? = null

    /**
     * Blocks getAllUploadedReceiptDetails while a request is pending. Both page loads and
     * getSearchResult set and clear this one flag.
     */
    private var isLoding = false
    /**
     * Set when a page returns fewer than 10 receipts or none, and cleared only by
     * initialSetupForRV. While it is set, the scroll listener requests nothing more.
     */
    private var isLastPage = false
    /**
     * Incremented on every reset. Each page request captures the value, and a reply whose captured
     * value no longer matches is dropped. For example, page 3 is pending under generation 1 when
     * the user refreshes, which makes it 2. The page 3 reply sees 1 != 2 and leaves documentsAL,
     * isLoding and pageNumber untouched.
     */
    private var loadGeneration = 0
    /**
     * True for the first page after a reset. It chooses the parent dialog over load_more_bar,
     * tells the response to clear documentsAL first, and tells showHideNoRecord to install the
     * scroll listener.
     */
    private var isFirstCall = false

    /**
     * Incremented before each request, so the first request after a reset asks for page 1. It is
     * decremented on failure so that the same page is asked for again.
     */
    private var pageNumber: Int = 0

    /**
     * Size of the last non-empty page. The scroll listener is attached only when the first page
     * held at least 10 receipts.
     */
    private var currentSize = 0

    private val taxPercent = 30

    /**
     * Both lists are only ever mutated in place here (clear, addAll, removeAll), never reassigned.
     * The identity checks in the delete path and in showNoRecordIfEmpty compare against these
     * fields.
     */
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()

    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
    }

    /**
     * Set to the last receipt parsed from a broadcast. It only decides whether the list is
     * reloaded.
     */
    private var notificationReceiptModel: ReceiptModel? = null

    /**
     * The receiver is registered here and unregistered in onDestroy, so it spans the fragment's
     * whole life rather than only its view's life.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCall = true

        try {
            // Listens for local broadcasts with the action "updateReceiptStatusIntent". A failure
            // to register is only logged.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mUpdateReceiptStatusReceiver,
                IntentFilter("updateReceiptStatusIntent")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the fragment stops being visible, any open selection toolbar is closed, so selections
     * do not linger while hidden.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (!visible && mActionMode != null) {
            mActionMode!!.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // getView() is still null during onCreateView, so initFragView receives the inflated view
        // directly. Lookups elsewhere use view? for this reason.
        return inflater.inflate(R.layout.fragment_documents, container, false)!!.apply {
            initFragView(this)
        }
    }

    // all views initialization
    private fun initFragView(fragView: View) {

        // document view initialization
        documentsRV = fragView.findViewById(R.id.documents_rv)
        noRecordRL = fragView.findViewById(R.id.no_record_rl)
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        documentsRV.layoutManager = linearLayoutManager
        // The same fragment instance is given as both listener parameters.
        documentsAdapter = DocumentsSalesInvoiceAdapter(
            requireActivity(),
            requireContext(),
            documentsAL,
            this, this
        )
        documentsRV.adapter = documentsAdapter

        // search document view initialization
        searchDocumentsRV = fragView.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsSalesInvoiceAdapter(
            requireActivity(),
            requireContext(),
            searchDocumentsAL,
            this, this
        )
        searchDocumentsRV.adapter = searchDocumentsAdapter

        // camera and gallery click listeners
        fragView.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this)
        fragView.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)

        // The lookup is nullable, so a layout without this id simply gets no refresh handling.
        val swipeRefreshLayout: SwipeRefreshLayout? = fragView.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.setOnRefreshListener {
            // While a search is active, pull-to-refresh only stops the spinner, because a reload
            // would fill the hidden main list.
            if (!isSearchOn) {
                initialSetupForRV()
            } else {
                swipeRefreshLayout?.isRefreshing = false
            }
        }

        // pick_receipt_rl is hidden when the parent's arguments carry "userEmailId". It is shown
        // otherwise, including when there is no parent.
        if (parentFragment != null) {
            if ((parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId") != null) {
                fragView.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
            } else {
                fragView.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE

            }
        } else {
            fragView.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }
        // Touch listeners are attached before the first load starts, so rows are selectable as
        // soon as they appear.
        implementRecyclerViewClickListeners()
        initialSetupForRV()

        // Runs every time the view is built, after the first page request has been sent.
        if (parentFragment != null) {
            (parentFragment as UploadSalesInvoiceFragment).getAllUnreadRejectReceiptCount()
        }
    }

    /**
     * Forwards to the parent's progress dialog and does nothing when there is no parent.
     */
    fun showHideDialogChild(isShow: Boolean) {
        if (parentFragment != null) {
            (parentFragment as UploadSalesInvoiceFragment).showHideDialog(isShow)
        }
    }

    // implement recycler view click listeners
    private fun implementRecyclerViewClickListeners() {
        // On the main list, a tap only changes selection once the action mode exists, while a long
        // press always toggles the row and can start the action mode.
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                documentsRV,
                object : RecyclerClick_Listener {
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
                            onListItemSelect(
                                position,
                                documentsAdapter,
                                documentsAL
                            )
                        }
                    }

                    override fun onLongClick(view: View?, position: Int) {
                        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        onListItemSelect(
                            position,
                            documentsAdapter,
                            documentsAL
                        )
                    }
                })
        )

        // The search list is wired the same way but with its own adapter and list, so later delete
        // or unarchive actions work on whichever list was touched.
        searchDocumentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                searchDocumentsRV,
                object : RecyclerClick_Listener {
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
                            onListItemSelect(
                                position,
                                searchDocumentsAdapter,
                                searchDocumentsAL
                            )
                        }
                    }

                    override fun onLongClick(view: View?, position: Int) {
                        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        onListItemSelect(
                            position,
                            searchDocumentsAdapter,
                            searchDocumentsAL
                        )
                    }
                })
        )
    }

    // list view item select
    private fun onListItemSelect(
        position: Int, documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Toggles the row, then reads the new count. For example, a long press on row 2 with
        // nothing selected gives a count of 1 and starts the action mode. Tapping row 2 again
        // gives 0 and finishes it.
        documentsAdapter.toggleSelection(position)

        val hasCheckedItems: Boolean = documentsAdapter.selectedCount > 0

        if (hasCheckedItems && mActionMode == null)
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                ToolbarActionModeCallback3(
                    requireContext(), this@ArchiveSalesFragment, 3, documentsAdapter,
                    documentsAL as ArrayList<ReceiptModel>
                )
            )
        else if (!hasCheckedItems)
            mActionMode?.finish()

        if (mActionMode != null) {
            // The toolbar title and the custom view text both show the current count.
            mActionMode!!.title = "${documentsAdapter.selectedCount} selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .text = "${documentsAdapter.selectedCount} " + getString(R.string.item_selected)
        }
    }

    // clear the action mode reference once it is cancelled
    fun setNullToActionMode() {
        // Must be called when the action mode ends. Otherwise mActionMode stays non-null, taps
        // keep toggling rows, and a later long press cannot start a new action mode.
        if (mActionMode != null)
            mActionMode = null
    }

    // select and unslect rows
    fun selectUnselectAllRows(documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>) {
        // Acts as a toggle. If all rows are selected, it clears them. For example, with 5 rows and
        // 5 selected, everything is cleared; with 3 of 5 selected, all 5 are selected and the
        // title reads "5 selected". The !! calls require an open action mode.
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode?.title = ""
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .setText(R.string.no_item_select)
            mActionMode?.invalidate()
        } else {
            documentsAdapter.selectAllViews()
            mActionMode?.title = "${documentsAL.size} selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .text = "${documentsAdapter.selectedCount} " + getString(R.string.item_selected)
            mActionMode?.invalidate()
        }
    }

    // delete rows action
    fun deleteRows(documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>) {
        // Keys of selectedIds are positions in the given list. The models are collected before
        // anything is removed, and removal later happens by object through removeAll, so the order
        // of the walk does not shift any index.
        val selectedItemPositions: SparseBooleanArray = documentsAdapter.selectedIds!!
        val deleteReceiptModelList: ArrayList<ReceiptModel> = arrayListOf()
        deleteReceiptModelList.clear()
        for (i in selectedItemPositions.size().minus(1) downTo 0) {
            if (selectedItemPositions.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selectedItemPositions.keyAt(i)])
            }
        }
        // The API is called only when at least one row is selected. The action mode finishes at
        // once, before any reply arrives.
        if (deleteReceiptModelList.size > 0)
            deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList, documentsAdapter, documentsAL)
        mActionMode?.finish()
    }

    // api call for delete single or multiple select receipt
    private fun deleteSingleOrMultipleSelectReceipt(
        deleteReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // The parent dialog covers the request. On success, the deleted receipts are removed from
        // whichever list was passed in. A non-200 reply only hides the dialog.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val deleteReceiptCall =
                    ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                showHideDialogChild(true)
                deleteReceiptCall.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        println(
                            "MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )
                        showHideDialogChild(false)

                        if (response.code() == 200) {
                            val responseModel = response.body()
                            if (responseModel?.success == true) {
                                // isAdded guards requireContext, which throws once the fragment is
                                // detached.
                                if (isAdded) ProjectUtils.showToast(requireContext(), responseModel?.message)
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                // The identity check tells the lists apart. A delete made from the
                                // search list also reloads the main list from page 1, so it picks
                                // up the change.
                                if (documentsAL !== this@ArchiveSalesFragment.documentsAL) initialSetupForRV()
                                // This only switches to the no-record view once the list becomes
                                // empty. A list with remaining rows keeps its current visibility.
                                showNoRecordIfEmpty(documentsAL)
                            } else {
                                if (isAdded) ProjectUtils.showToast(requireContext(), responseModel?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        // When the fragment is detached, the dialog is skipped and only the log
                        // line remains.
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    // unarchive the selected rows that are not rejected
    fun archiveUnArchiveRows(documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>) {
        // Collects only selected rows whose isRejected is exactly false, so rejected rows and rows
        // with a null isRejected are skipped. For example, with row 0 unrejected and row 3
        // rejected both selected, only row 0 is sent, and row 3 stays in the list.
        val selectedItemPositions: SparseBooleanArray = documentsAdapter.selectedIds!!
        val unArchiveSingleOrMultipleReceiptModelList: ArrayList<ReceiptModel> = arrayListOf()
        unArchiveSingleOrMultipleReceiptModelList.clear()
        for (i in selectedItemPositions.size().minus(1) downTo 0) {
            if (selectedItemPositions.valueAt(i) && documentsAL[selectedItemPositions.keyAt(i)].isRejected == false) {
                unArchiveSingleOrMultipleReceiptModelList.add(documentsAL[selectedItemPositions.keyAt(i)])
            }
        }
        if (unArchiveSingleOrMultipleReceiptModelList.size > 0)
            unArchiveSingleOrMultipleReceipt(
                unArchiveSingleOrMultipleReceiptModelList,
                documentsAdapter,
                documentsAL
            )
        mActionMode?.finish()
    }

    // api call for un archive single or multiple select receipt
    private fun unArchiveSingleOrMultipleReceipt(
        unArchieveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Calls archivedOrUnarchivedReceipt with false as its first argument. On success, the sent
        // receipts are removed from the list they came from.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val archivedUnArchivedReceiptCall =
                    ApiConnection.archivedOrUnarchivedReceipt(false, unArchieveReceiptModelList)
                showHideDialogChild(true)

                archivedUnArchivedReceiptCall.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        println(
                            "MMC Receipt unArchiveSingleOrMultipleReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )
                        showHideDialogChild(false)

                        if (response.code() == 200) {
                            val responseModel = response.body()
                            if (responseModel?.success == true) {
                                ProjectUtils.showToast(requireContext(), responseModel?.message)
                                documentsAL.removeAll(unArchieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                showNoRecordIfEmpty(documentsAL)
                            } else {
                                ProjectUtils.showToast(requireContext(), responseModel?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt unArchiveSingleOrMultipleReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    // initial setup for receipt list
    fun initialSetupForRV() {
        // Order matters. The generation bump comes before the fetch, so replies from the previous
        // round are ignored. isLoding is cleared so the new fetch is not blocked by a request
        // whose reply will be dropped.
        pageNumber = DEFAULT_PAGE_NUMBER
        loadGeneration++
        isLoding = false
        isFirstCall = true
        isLastPage = false
        getAllUploadedReceiptDetails()

        // Selection positions are no longer meaningful once the list is reloaded, so any action
        // mode is closed.
        if (mActionMode != null) mActionMode!!.finish()
        val swipeRefreshLayout: SwipeRefreshLayout? = view?.findViewById(R.id.swipe_refresh_layout)
        // The pull-to-refresh spinner is stopped at once; called from onCreateView there is no view
        // yet and nothing to stop. During a first-page load, the parent's dialog shows progress instead.
        if (swipeRefreshLayout != null) swipeRefreshLayout.isRefreshing = false
    }

    // show and hide no record for list
    private fun showHideNoRecord() {
        if (isSearchOn) return // clearSearch() calls this again
        // Only the first page of a round installs the scroll listener. Later pages only adjust
        // visibility.
        if (isFirstCall) {
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // The main list is not made visible while search results are on screen.
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // For example, a first page of 10 installs the listener. A first page of 7 has
                // already set isLastPage, and no listener is added.
                if (currentSize >= 10) {
                    // Clearing first stops listeners from piling up, one per refresh.
                    documentsRV.clearOnScrollListeners()
                    documentsRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)

                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager)
                                    .findLastVisibleItemPosition()
                            }

                            // The last item is on screen when the visible count plus the first
                            // visible position reaches the total. For example, with a total of 10,
                            // a first visible position of 4 and 6 visible items, 4+6 >= 10, so the
                            // next page is requested. firstVisibleItemPosition is -1 when no item
                            // is laid out, and that case is excluded.
                            val visibleItemCount = linearLayoutManager.childCount
                            val totalItemCount = linearLayoutManager.itemCount
                            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

                            // load the next page once the end of the list is reached
                            if (!isLoding && !isLastPage) {
                                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                                    && firstVisibleItemPosition >= 0
                                ) {
                                    // Clearing the flag makes the reply append to the list and use
                                    // load_more_bar instead of the parent dialog.
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails()
                                }
                            }
                        }
                    })
                }
            }
        } else {
            // Later pages only reach here. An empty list shows the no-record view, and otherwise
            // the main list is shown unless search results are on screen.
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Used after a delete or unarchive. The identity check decides which RecyclerView to hide, and
     * nothing changes while the list still has rows.
     */
    private fun showNoRecordIfEmpty(shownList: List<ReceiptModel>) {
        if (shownList.isEmpty()) {
            if (shownList === searchDocumentsAL) {
                searchDocumentsRV.visibility = View.GONE
            } else {
                documentsRV.visibility = View.GONE
            }
            noRecordRL.visibility = View.VISIBLE
        }
    }

    /**
     * Both icons are forwarded to the parent. The cast requires the parent to be an
     * UploadSalesInvoiceFragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera_iv -> (parentFragment as UploadSalesInvoiceFragment).captureImage()
            R.id.gallery_iv -> (parentFragment as UploadSalesInvoiceFragment).checkGalleryPermission()
        }
    }

    override fun onUpdateNoteItemClicked1(note: String, position: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }

    /**
     * Parses the "ReceiptNotificationMessage" extra as JSON into a ReceiptModel. Any non-null
     * result triggers a full reload from page 1, and parse errors are only logged.
     */
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: android.content.Intent) {
            try {// Get extra data included in the Intent

                val message = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $message")
                notificationReceiptModel = Gson().fromJson(message, ReceiptModel::class.java)
                if (notificationReceiptModel != null) {
                    // reload the receipt list
                    initialSetupForRV()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Unregisters before calling super.onDestroy, pairing with the registration in onCreate.
     */
    override fun onDestroy() {
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUpdateReceiptStatusReceiver)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * The action mode is closed first because its adapter and positions may belong to the main
     * list. The main list is hidden now, but the search list is shown only once results arrive.
     */
    fun onSearch(searchVal: String) {
        if (mActionMode != null) mActionMode!!.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    /**
     * Does nothing unless a search is active. The flag is cleared before showHideNoRecord, which
     * would otherwise return early. That call restores the main list from documentsAL as already
     * loaded, without a new request.
     */
    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE
            if (mActionMode != null) mActionMode!!.finish()
            showHideNoRecord()
            val swipeRefreshLayout: SwipeRefreshLayout? = requireView().findViewById(R.id.swipe_refresh_layout)
            if (swipeRefreshLayout != null) swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun getSearchResult(searchVal: String) {
        try {
            // Search sets isLoding while its request is pending, which holds back page loading
            // meanwhile.
            if (NetworkUtil.isOnline(requireContext())) {
                isLoding = true
                // The parent's "userEmailId" argument takes precedence. Otherwise an OWNER sends
                // an empty string, and any other user type, including ACCOUNTANT, sends the stored
                // user email. This differs from the page loader, which also maps ACCOUNTANT to an
                // empty string.
                var emailId: String? = ""
                if (parentFragment != null &&
                    (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId") != null
                ) {
                    emailId = (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
                        .toString()
                } else {
                    emailId = if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserType"
                        )
                            .equals(UserType.OWNER.userType)
                    )
                        ""
                    else
                        AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                }

                val receiptSearchCall =
                    ApiConnection.getSearchReceipt(
                        "",
                        searchVal, emailId,
                        true,
                        AppSharedPref.getStringPreferences(
                            requireContext(), "prefKeyUserType"
                        ), AppSharedPref.getIntPreferences(
                            requireContext(), "prefKeyUserCompanyId"
                        ), true, false, false
                    )

                showHideDialogChild(true)
                receiptSearchCall.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                        isLoding = false
                        showHideDialogChild(false)
                        if (!isAdded) return
                        println("MMC Receipt search error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }

                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        // isLoding is cleared on both reply paths, so paging can resume after the
                        // search.
                        isLoding = false
                        println("MMC Receipt search success " + response.body())
                        showHideDialogChild(false)

                        if (response.code() == 200) {
                            val receiptList: List<ReceiptModel>? = response.body()
                            // Each search replaces the previous results. A null or empty body
                            // leaves the list empty and shows the no-record view. A non-200 reply
                            // changes neither list's visibility.
                            searchDocumentsAL.clear()
                            if (receiptList != null && receiptList.isNotEmpty()) {
                                searchDocumentsAL.addAll(receiptList)
                                searchDocumentsAdapter.notifyDataSetChanged()
                            }
                            if (searchDocumentsAL.isEmpty()) {
                                noRecordRL.visibility = View.VISIBLE
                                searchDocumentsRV.visibility = View.GONE
                            } else {
                                noRecordRL.visibility = View.GONE
                                searchDocumentsRV.visibility = View.VISIBLE
                            }
                        }
                    }
                })
            } else {
                DialogUtil.showOkButtonDialog(
                    requireContext(), getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }

    /**
     * Requests the next page only when online and no request is pending. pageNumber, isFirstCall
     * and loadGeneration must already be set, either by initialSetupForRV or by the scroll
     * listener.
     */
    private fun getAllUploadedReceiptDetails() {
        try {
            if (NetworkUtil.isOnline(requireContext()) && !isLoding) {
                try {
                    // increase the pageNumber by one
                    pageNumber++
                    isLoding = true
                    // The parent's "userEmailId" argument takes precedence. Otherwise OWNER and
                    // ACCOUNTANT send an empty string, and other user types send the stored email.
                    var emailId: String? = ""
                    if (parentFragment != null &&
                        (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId") != null
                    ) {
                        emailId = (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
                            .toString()
                    } else {
                        val type =
                            AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
                        if (type == UserType.OWNER.userType || type == UserType.ACCOUNTANT.userType) {
                            emailId = ""
                        } else {
                            emailId = AppSharedPref.getStringPreferences(
                                requireContext(), "prefKeyUserEmail"
                            )
                        }

                    }

                    val archivedReceiptCall =
                        ApiConnection.getCompanyReceipt(
                            AppSharedPref.getIntPreferences(
                                requireContext(), "prefKeyUserCompanyId"
                            ),
                            "", pageNumber, true,
                            emailId,
                            true, false,
                            false, "", ""
                        )

                    // The first page of a round uses the parent's dialog, and later pages use
                    // load_more_bar inside this view.
                    if (isFirstCall) {
                        showHideDialogChild(true)
                    } else {
                        val progressBar = requireView().findViewById<ProgressBar>(R.id.load_more_bar)
                        progressBar?.visibility = View.VISIBLE
                    }

                    // Both values are captured so that the reply hides the same indicator that was
                    // shown, and can tell whether a reset happened while it was pending.
                    val firstCall = isFirstCall
                    val generation = loadGeneration
                    archivedReceiptCall.enqueue(object : Callback<List<ReceiptModel>> {
                        override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                            // isLoding is cleared only by the current generation. After a reset it
                            // was already cleared, and a newer request may now own it.
                            if (generation == loadGeneration) isLoding = false
                            if (firstCall) {
                                showHideDialogChild(false)
                            } else {
                                val progressBar = view?.findViewById<ProgressBar>(R.id.load_more_bar)
                                progressBar?.visibility = View.GONE
                            }
                            val swipeRefreshLayout: SwipeRefreshLayout? =
                                view?.findViewById(R.id.swipe_refresh_layout)
                            if (swipeRefreshLayout != null) swipeRefreshLayout.isRefreshing = false
                            println("MMC Receipt getAllUploadedReceiptDetails error " + t.message)
                            // Stale or view-less replies stop here. Otherwise pageNumber steps
                            // back so the next attempt asks for the same page. For example, if
                            // page 2 fails, pageNumber returns to 1 and the next scroll requests
                            // page 2 again.
                            if (generation != loadGeneration || view == null) return
                            pageNumber--
                            DialogUtil.showOkButtonDialog(
                                requireContext(), getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }

                        override fun onResponse(
                            call: Call<List<ReceiptModel>>,
                            response: Response<List<ReceiptModel>>
                        ) {
                            if (generation == loadGeneration) isLoding = false
                            println("MMC Receipt getAllUploadedReceiptDetails success " + response.body())

                            if (firstCall) {
                                showHideDialogChild(false)
                            } else {
                                val progressBar = view?.findViewById<ProgressBar>(R.id.load_more_bar)
                                progressBar?.visibility = View.GONE
                            }
                            // Indicators are hidden before this check, so a stale reply still
                            // removes its own spinner but cannot change the list.
                            if (generation != loadGeneration || view == null) return

                            if (response.code() == 200) {
                                val receiptList: List<ReceiptModel>? = response.body()
                                // Clears the list only for the first page of a round, so a refresh
                                // replaces the rows while later pages append to them.
                                if (isFirstCall) { // clear data first
                                    documentsAL.clear()
                                }
                                if (receiptList != null && receiptList.isNotEmpty()) {
                                    // Page size is treated as 10. For example, a page of 10 may
                                    // have more behind it, while a page of 4 marks the last page.
                                    currentSize = 0
                                    currentSize = receiptList.size
                                    if (currentSize < 10) {
                                        isLastPage = true
                                    }
                                    documentsAL.addAll(receiptList)
                                    documentsAdapter.notifyDataSetChanged()
                                } else {
                                    // A null or empty body also ends paging.
                                    isLastPage = true
                                }
                                showHideNoRecord()
                            } else {
                                // On a non-200 reply, the page number steps back and the list
                                // stays unchanged, as in onFailure.
                                pageNumber--
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }
                        }
                    })
                } catch (e: Exception) {
                    // Catches exceptions thrown while the request is built or enqueued, and hides
                    // whichever indicator this call would have shown.
                    e.printStackTrace()
                    if (isFirstCall) {
                        showHideDialogChild(false)
                    } else {
                        val progressBar = requireView().findViewById<ProgressBar>(R.id.load_more_bar)
                        progressBar?.visibility = View.GONE
                    }
                }
            } else {
                DialogUtil.showOkButtonDialog(
                    requireContext(), getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
