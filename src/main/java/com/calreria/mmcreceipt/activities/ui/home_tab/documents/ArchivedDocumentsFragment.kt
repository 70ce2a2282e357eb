/*
 * Shows a paged list of receipts fetched from the server, plus a separate list of search results,
 * with multi-select actions to delete or unarchive and a dialog for editing a receipt's note. A
 * load starts in initialSetupForRV, which resets the paging state and calls
 * getAllUploadedReceiptDetails; that method requests one page, appends it to documentsAL and calls
 * showHideNoRecord, which attaches a scroll listener that asks for the next page when the last row
 * is reached. Shared flags (isLoding, isFirstCall, isLastPage, pageNumber, loadGeneration) decide
 * whether a page replaces or extends the list and whether a late response is ignored. Both lists
 * share one action mode, started by a long press, and the public row-action methods take the
 * adapter and list they act on, so the same code serves either list. A local broadcast, a note
 * update, a pull-to-refresh or a delete from the search list all reload the main list from page 1.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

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
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
import com.calreria.mmcreceipt.apis.ApiConnection.Companion.archivedOrUnarchivedReceipt
import com.calreria.mmcreceipt.apis.ApiConnection.Companion.deleteSingleOrMultipleReceipt
import com.calreria.mmcreceipt.apis.ApiConnection.Companion.getCompanyReceipt
import com.calreria.mmcreceipt.apis.ApiConnection.Companion.getSearchReceipt
import com.calreria.mmcreceipt.apis.ApiConnection.Companion.singleMultipleReceiptNote
import com.calreria.mmcreceipt.dialogs.DialogUtil.showOkButtonDialog
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.UpdateNoteRequest
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.KeyboardUtils
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils.showToast
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import com.calreria.mmcreceipt.utility.ToolbarActionModeCallback2
import com.calreria.mmcreceipt.utility.UserType

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArchivedDocumentsFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener {

    /**
     * Set by onSearch and cleared by clearSearch; while it is set, a pull-to-refresh only stops
     * the spinner and does not reload.
     */
    private var isSearchOn: Boolean = false

    private lateinit var documentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout
    private lateinit var documentsAdapter: DocumentsRVAdapter
    /**
     * True for a page-1 load, which uses the parent's full-screen loader and clears documentsAL on
     * a 200 response; false for scroll-triggered pages, which show the bottom progress bar and
     * append. It stays false after the first scroll load until initialSetupForRV sets it again.
     */
    private var isFirstCall = false
    /**
     * Set when a page request is queued and cleared when a response or failure of the current
     * generation arrives; both getAllUploadedReceiptDetails and the scroll listener check it, so
     * only one page request is in flight at a time.
     */
    private var isLoding = false
    /**
     * Set when a page returns fewer than 10 rows or none; the scroll listener then stops asking
     * for pages until initialSetupForRV clears it.
     */
    private var isLastPage = false
    /**
     * Rows of the main list, handed to documentsAdapter; code here changes this list and then
     * calls notifyDataSetChanged.
     */
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()

    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Number of the last page requested. It is incremented before each request, so a reset to
     * DEFAULT_PAGE_NUMBER makes the next request page 1, and it is decremented when a request
     * fails so the same page is asked for again.
     */
    private var pageNumber = 0
    /**
     * Row count of the last non-empty page; showHideNoRecord attaches the paging listener only
     * when it is at least 10.
     */
    private var currentSize = 0

    /**
     * Held so the previous paging listener can be removed before a new one is added, which keeps
     * at most one attached to documentsRV.
     */
    private var pagingScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Incremented by every initialSetupForRV. Each page request captures the value, and its
     * callbacks return early if it has changed, so a slow page-3 response arriving after a refresh
     * cannot append to the fresh list or clear isLoding for the newer request.
     */
    private var loadGeneration = 0
    /**
     * Blocks a second search request while one is in flight; cleared in both search callbacks.
     */
    private var isSearchLoding = false

    /**
     * The one selection action mode shared by both lists; null when no selection is active. It is
     * only set back to null through setNullToActionMode.
     */
    private var mActionMode: ActionMode? = null
    /**
     * Last receipt parsed from the status broadcast; here only whether it is null matters, since a
     * non-null value triggers a reload.
     */
    private var notificationReceiptModel: ReceiptModel? = null

    /**
     * Search results get their own list, adapter and layout manager, so a search leaves the paged
     * main list and its position untouched.
     */
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var searchDocumentsAdapter: DocumentsRVAdapter
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var searchLinearLayoutManager: LinearLayoutManager

    private val taxPercent = 30

    /**
     * isFirstCall is set before any load so the first request counts as a page-1 load. The
     * receiver is registered here and unregistered in onDestroy, so broadcasts arrive for the
     * whole fragment lifetime, including while the view is torn down.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCall = true
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                    mUpdateReceiptStatusReceiver,
                    IntentFilter("updateReceiptStatusIntent")
                )
        } catch (e: Exception) {
            // A failed registration is only logged; the fragment then works without status
            // broadcasts.
            e.printStackTrace()
        }
    }

    /**
     * When the fragment is reported as no longer visible to the user, any open selection mode is
     * closed so its toolbar does not stay over other content.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (!visible && mActionMode != null) {
            mActionMode!!.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initFragView runs before the root is returned, so getView() is still null during it; the
        // view?. calls in initialSetupForRV do nothing on this first pass.
        val root = inflater.inflate(R.layout.fragment_documents, container, false)
        initFragView(root)
        return root
    }

    /**
     * Method to initialize fragment view and elements
     */
    private fun initFragView(root: View) {
        println("fragmentname" + childFragmentManager)

        documentsRV = root.findViewById(R.id.documents_rv)
        noRecordRL = root.findViewById(R.id.no_record_rl)

        // The adapter receives this fragment as its note listener, so note edits made from a row
        // come back to onUpdateNoteItemClicked.
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        documentsRV!!.layoutManager = linearLayoutManager
        documentsAdapter =
            DocumentsRVAdapter(requireActivity(), requireContext(), documentsAL, childFragmentManager,this)
        documentsRV!!.adapter = documentsAdapter

        searchDocumentsRV = root.findViewById(R.id.search_documents_rv)

        searchLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        searchDocumentsRV!!.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsRVAdapter(
            requireActivity(),
            requireContext(), searchDocumentsAL, childFragmentManager, this
        )
        searchDocumentsRV!!.adapter = searchDocumentsAdapter

        // set on click listeners
        root.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)
        //swipe refresh layout
        val swipeRefreshLayout = root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.setOnRefreshListener {
            // Pull-to-refresh only stops the spinner during a search. Only the main list is
            // reloaded from page 1.
            if (!isSearchOn) initialSetupForRV() else swipeRefreshLayout?.isRefreshing = false
        }
        // A userEmailId argument on the parent HomeFragment hides the camera and gallery bar; the
        // same argument also picks whose receipts are requested. Any parent must be a
        // HomeFragment, or the cast throws.
        if (parentFragment != null && (parentFragment as HomeFragment)
                .arguments?.getString("userEmailId") != null
        ) {
            root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
        } else root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility =
            View.VISIBLE
        // Touch listeners are attached before the first load, and the parent is asked to refresh
        // its unread reject count each time the view is built.
        implementRecyclerViewClickListeners()
        initialSetupForRV()
        if (parentFragment != null)
            (parentFragment as HomeFragment).getAllUnreadRejectReceiptCount()
    }

    /**
     * Show hide loader
     */
    fun showHideDialogChild(isShow: Boolean) {
        // The loader belongs to the parent HomeFragment; with no parent, nothing is shown or
        // hidden.
        if (parentFragment != null) (parentFragment as HomeFragment).showHideDialog(isShow)
    }

    /**
     * method to implement recycler view item click and long click
     */
    private fun implementRecyclerViewClickListeners() {
        //RecyclerView item click
        documentsRV!!.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                documentsRV!!,
                object : RecyclerClick_Listener {
                    // A plain tap changes the selection only while the action mode is open;
                    // otherwise it is ignored here.
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
                            onListItemSelect(
                                position,
                                documentsAdapter, documentsAL
                            )
                        }
                    }

                    // A long press toggles the row and, when it makes the first selection, starts
                    // the action mode in onListItemSelect.
                    override fun onLongClick(view: View?, position: Int) {
                        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        onListItemSelect(position, documentsAdapter, documentsAL)
                    }
                })
        )

        // The search list is wired the same way but passes its own adapter and list, so selected
        // positions index into the search results; both lists still share mActionMode.
        searchDocumentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                searchDocumentsRV,
                object : RecyclerClick_Listener {
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
                            onListItemSelect(position, searchDocumentsAdapter, searchDocumentsAL)
                        }
                    }

                    override fun onLongClick(view: View?, position: Int) {
                        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        onListItemSelect(position, searchDocumentsAdapter, searchDocumentsAL)
                    }
                })
        )
    }

    /**
     * Method invoked on list item select
     *
     * @param position - position of the selected item
     */
    private fun onListItemSelect(
        position: Int, documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Toggles one row, then starts or ends the action mode from the new selected count.
        // Example: a long press on row 2 with nothing selected gives a count of 1, starts the mode
        // and sets the title to "1 selected"; tapping row 2 again gives 0 and finishes the mode.
        // The list is cast to ArrayList, which holds because both callers pass fields created as
        // ArrayList.
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems = documentsAdapter.selectedCount > 0
        if (hasCheckedItems && mActionMode == null) mActionMode = (requireActivity()
                as AppCompatActivity).startSupportActionMode(
            ToolbarActionModeCallback2(
                requireContext(),
                this, 3, documentsAdapter, documentsAL as ArrayList<ReceiptModel>
            )
        )
        else if (!hasCheckedItems && mActionMode != null) mActionMode!!.finish()
        if (mActionMode != null) {
            // Both the title and the custom view's item_select_item_text show the count, so the
            // callback's custom view must contain that TextView.
            mActionMode!!.title = "${documentsAdapter.selectedCount} selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "${documentsAdapter.selectedCount} ${getString(R.string.item_selected)}"
        }
    }

    /**
     * method to set null to action mode
     */
    fun setNullToActionMode() {
        // Called from outside this class when the action mode ends; until then the fragment still
        // treats selection as active and plain taps keep toggling rows.
        if (mActionMode != null) {
            mActionMode = null
        }
    }

    /**
     * method to select or unselect all items
     */
    fun selectUnselectAllRows(
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Works as a toggle. With 5 rows of which 3 are selected, everything is selected and the
        // title reads "5 selected"; with all 5 selected, the selection is cleared, the title
        // blanked and the text set to no_item_select. invalidate() makes the mode prepare its menu
        // again for the new count.
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            if (mActionMode != null)
                mActionMode!!.title = ""
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).setText(R.string.no_item_select)
            if (mActionMode != null)
                mActionMode!!.invalidate()
        } else {
            documentsAdapter.selectAllViews()

            if (mActionMode != null)
                mActionMode!!.title = "${documentsAL.size} selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "${documentsAdapter.selectedCount} ${getString(R.string.item_selected)}"
            if (mActionMode != null)
                mActionMode!!.invalidate()
        }
    }

    /**
     * method to delete selected records
     */
    fun deleteRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        // Maps each selected adapter position to its receipt in the given list, walking the sparse
        // array from the last entry to the first and skipping entries whose value is false.
        // Example: positions 1 and 4 selected gives [row 4, row 1]; the order does not matter
        // because rows are later removed by value.
        val selectedIds: SparseBooleanArray = documentsAdapter.selectedIds!!
        //Loop all selected ids
        val deleteReceiptModelList: MutableList<ReceiptModel> = mutableListOf()
        deleteReceiptModelList.clear()
        for (i in selectedIds.size() - 1 downTo 0) {
            if (selectedIds.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selectedIds.keyAt(i)])
            }
        }
        // With nothing selected, no request is sent, but the action mode is still closed below.
        // The mode closes right away, without waiting for the server.
        if (deleteReceiptModelList.size > 0)
            deleteSingleOrMultipleSelectReceipt(
                deleteReceiptModelList,
                documentsAdapter,
                documentsAL
            )


        //Close action mode
        if (mActionMode != null) mActionMode!!.finish()
    }

    /**
     * Method to delete the selected receipts
     *
     * @param deleteReceiptModelList - list of receipts to be deleted
     * @param documentsAL            - list of receipts
     */
    private fun deleteSingleOrMultipleSelectReceipt(
        deleteReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        //Check internet availability
        if (NetworkUtil.isOnline(requireContext())) {
            // Offline, the no-network dialog is shown and no row changes. Online, the request is
            // built before the loader is shown, so an exception while building it leaves the
            // loader hidden.
            try {

                val deleteSingleOrMultipleReceiptCall =
                    deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                showHideDialogChild(true)
                deleteSingleOrMultipleReceiptCall!!.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                                response.body()
                            ).toString() + "/n" + response.body().toString()
                        )
                        // The loader is hidden before the isAdded check, so the parent's loader is
                        // dismissed even if this fragment has left its activity in the meantime.
                        showHideDialogChild(false)
                        if (!isAdded) return
                        // A non-200 response changes nothing and shows no message; a 200 with
                        // success false only shows the server's message.
                        if (response.code() == 200) {
                            val baseResponse = response.body()
                            if (baseResponse?.success == true) {
                                showToast(requireContext(), baseResponse?.message)
                                // removeAll matches rows by equals, and runs only after the server
                                // confirms, so a failed call leaves every row in place.
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter!!.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) { documentsRV.visibility = View.GONE; noRecordRL.visibility = View.VISIBLE }
                                // Deleting from the search results also reloads the main list behind them.
                                if (documentsAL !== this@ArchivedDocumentsFragment.documentsAL) initialSetupForRV()
                            } else showToast(requireContext(), baseResponse?.message)
                        }
                    }

                    // A transport failure leaves the list unchanged and, if the fragment is still
                    // added, shows the generic error dialog.
                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        if (!isAdded) return
                        //Show ok button dialog
                        showOkButtonDialog(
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
            //Show ok button dialog
            showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )

        }
    }

    /**
     * method to unarchive selected records
     */
    fun archiveUnArchiveRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selectedIds: SparseBooleanArray = documentsAdapter.selectedIds!!
        //Loop all selected ids
        val unArchieveReceiptModelList: MutableList<ReceiptModel> = mutableListOf()
        unArchieveReceiptModelList.clear()
        for (i in selectedIds.size() - 1 downTo 0) {
            if (selectedIds.valueAt(i)) {
                // Only receipts whose isRejected is exactly false are sent; true or null values
                // are dropped. Example: 3 selected with one rejected sends 2. If none qualify, no
                // request is made, but the mode is still closed.
                if (documentsAL[selectedIds.keyAt(i)].isRejected == false) {
                    unArchieveReceiptModelList.add(documentsAL[selectedIds.keyAt(i)])
                }
            }
        }

        if (unArchieveReceiptModelList.size > 0)
            unArchiveSingleOrMultipleReceipt(
                unArchieveReceiptModelList,
                documentsAdapter,
                documentsAL
            )


        //Close action mode
        if (mActionMode != null) mActionMode!!.finish()
    }

    /**
     * Method to unarchive the selected receipts
     *
     * @param unArchieveReceiptModelList - list of receipts to be unarchived
     * @param documentsAL                - list of receipts
     */
    private fun unArchiveSingleOrMultipleReceipt(
        unArchieveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        //Check internet availability
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                // Sends the chosen receipts with false as the first argument of
                // archivedOrUnarchivedReceipt; the flow of loader, network check and callbacks
                // matches the delete path.
                val deleteSingleOrMultipleReceiptCall =
                    archivedOrUnarchivedReceipt(false, unArchieveReceiptModelList)
                showHideDialogChild(true)
                deleteSingleOrMultipleReceiptCall!!.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println("MMC Receipt unArchiveSingleOrMultipleReceipt success " + Gson().toJson(
                                response.body()
                            ).toString() + "/n" + response.body().toString()
                        )
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val baseResponse = response.body()
                            if (baseResponse?.success == true) {
                                showToast(requireContext(), baseResponse?.message)
                                // On success the rows are removed from the list they were selected
                                // in; unlike delete, acting on the search list does not reload the
                                // main list.
                                documentsAL.removeAll(unArchieveReceiptModelList)
                                documentsAdapter!!.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) { documentsRV.visibility = View.GONE; noRecordRL.visibility = View.VISIBLE }
                            } else showToast(requireContext(), baseResponse?.message)
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt unArchiveSingleOrMultipleReceipt error " + t.message)
                        if (!isAdded) return
                        //Show ok button dialog
                        showOkButtonDialog(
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
            //Show ok button dialog
            showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )

        }

    }


    /**
     * Resets paging for a fresh load from page 1. Incrementing loadGeneration first makes any
     * in-flight page callback return early, and clearing isLoding lets the new request pass the
     * guard in getAllUploadedReceiptDetails even if an old one never finished. The old rows stay
     * visible until the new page-1 response clears them.
     */
    fun initialSetupForRV(){
        loadGeneration++
        view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
        pageNumber = DEFAULT_PAGE_NUMBER
        isLoding = false
        isFirstCall = true
        isLastPage = false
        getAllUploadedReceiptDetails()
        // Any open selection is closed, since its positions would no longer match the reloaded
        // rows.
        if (mActionMode!=null){
            mActionMode!!.finish()
        }
        // This stops the swipe spinner as soon as the request is queued, not when it completes.
        // The view does not exist yet while it is being created (the first call comes from
        // onCreateView).
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
    }

    /**
     * Switches between the list and the no-record view from documentsAL. After a page-1 load it
     * also installs the paging listener, but only when that page had at least 10 rows, since a
     * shorter first page already set isLastPage.
     */
    private fun showHideNoRecord() {
        if (isFirstCall) {
            if (documentsAL.isEmpty()) {
                documentsRV!!.visibility = View.GONE
                noRecordRL!!.visibility = View.VISIBLE
            } else {
                // While search results are showing, the main list stays hidden, even when it has
                // rows.
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV!!.visibility = View.VISIBLE
                    noRecordRL!!.visibility = View.GONE
                }

                // The listener is replaced only on page-1 loads; later pages reuse it, so it lives
                // until the next initialSetupForRV.
                if (currentSize >= 10) {
                    pagingScrollListener?.let { documentsRV.removeOnScrollListener(it) }
                    pagingScrollListener = object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(
                            recyclerView: RecyclerView,
                            newState: Int
                        ) {
                            super.onScrollStateChanged(recyclerView, newState)
                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager)
                                    .findLastVisibleItemPosition()
                            }
                            // Checked only when the scroll state changes, not on every scrolled
                            // pixel. Example: 10 rows loaded, 6 attached children, first visible
                            // position 4 gives 6 + 4 >= 10, so the next page is requested; the >=
                            // 0 check skips NO_POSITION (-1) when nothing is laid out.
                            val visibleItemCount = linearLayoutManager.childCount
                            val totalItemCount = linearLayoutManager.itemCount
                            val firstVisibleItemPosition =
                                linearLayoutManager.findFirstVisibleItemPosition()
                            if (!isLoding && !isLastPage) {
                                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                                    && firstVisibleItemPosition >= 0
                                ) {
                                    // Marks the request as a follow-up page, so it shows the
                                    // bottom progress bar and appends instead of clearing the
                                    // list.
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails()
                                }
                            }
                        }
                    }
                    documentsRV.addOnScrollListener(pagingScrollListener!!)
                }
            }
        } else {
            // Later pages only update visibility; the listener from the page-1 load keeps paging.
            if (documentsAL.isEmpty()) {
                documentsRV!!.visibility = View.GONE
                noRecordRL!!.visibility = View.VISIBLE
            } else {
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV!!.visibility = View.VISIBLE
                    noRecordRL!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Camera and gallery taps are handed to the parent HomeFragment, which must be a HomeFragment
     * for the cast to succeed.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.camera_iv -> {
                (parentFragment as HomeFragment).captureImage()
            }
            R.id.gallery_iv -> (parentFragment as HomeFragment).checkGalleryPermission()

        }
    }

    /**
     * requireContext() throws once the fragment is detached; the catch keeps onDestroy running
     * through super.onDestroy() in that case.
     */
    override fun onDestroy() {
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUpdateReceiptStatusReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Receives "updateReceiptStatusIntent" broadcasts. The "ReceiptNotificationMessage" extra is
     * parsed as a ReceiptModel JSON; a missing extra makes Gson return null and malformed JSON
     * throws into the catch, so in both cases no reload happens. A parsed receipt reloads the main
     * list from page 1, even while a search is showing.
     */
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val message = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d(
                    "Local receiver",
                    "Got message: $message"
                )
                val gson = Gson()
                notificationReceiptModel = gson.fromJson(message, ReceiptModel::class.java)
                if (notificationReceiptModel != null) {
                    initialSetupForRV()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * method to search
     */
    fun onSearch(searchVal: String) {
        // Closes any selection and hides the main list, whose rows stay in documentsAL so
        // clearSearch can show them again without a reload.
        if (mActionMode != null)
            mActionMode!!.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)

        documentsRV.visibility = View.GONE

        getSearchResult(searchVal)
    }

    /**
     * method to clear search
     *
     */
    fun clearSearch() {
        // Does nothing unless a search is active. After clearing and hiding the search results,
        // showHideNoRecord restores the main list or the empty view from documentsAL; if
        // isFirstCall is still true, it also replaces the paging listener. getView() must exist
        // here.
        Log.e("PendingFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE
            if (mActionMode != null)
                mActionMode!!.finish()
            showHideNoRecord()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

        }
    }

    private fun getSearchResult(searchVal: String) {
        try {
            // Only one search runs at a time; the flag is cleared in both callbacks.
            if (NetworkUtil.isOnline(requireContext()) && !isSearchLoding) {
                isSearchLoding = true
                // The parent's userEmailId wins; otherwise only an OWNER searches with an empty
                // email, while every other user type, ACCOUNTANT included, uses the stored
                // prefKeyUserEmail. This differs from the main list load, where ACCOUNTANT also
                // gets an empty email.
                val userEmail =
                    if (parentFragment != null && (parentFragment as HomeFragment)
                            .arguments?.getString("userEmailId") != null
                    )
                        (parentFragment as HomeFragment).arguments?.getString("userEmailId").toString()
                    else if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserType"
                        ).equals(UserType.OWNER.userType)
                    )
                        ""
                    else AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
                val searchReceiptCall =
                    getSearchReceipt(
                        "", searchVal, userEmail, true,
                        AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ), AppSharedPref.getIntPreferences(requireContext(),
                        "prefKeyUserCompanyId"), false, true, false
                    )
                showHideDialogChild(true)
                searchReceiptCall!!.enqueue(object : Callback<List<ReceiptModel>?> {
                    override fun onResponse(
                        call: Call<List<ReceiptModel>?>,
                        response: Response<List<ReceiptModel>?>
                    ) {
                        isSearchLoding = false
                        println("MMC Receipt search success " + response.body())
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val baseResponse = response.body()
                            // Each 200 response replaces the old results. When the body is null or
                            // empty, the cleared list is not redrawn, but the search list is
                            // hidden and the no-record view shown instead.
                            searchDocumentsAL.clear()
                            if (baseResponse != null && baseResponse.isNotEmpty()) {
                                searchDocumentsAL.addAll(baseResponse)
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

                    // On failure the previous results stay in searchDocumentsAL, and the fragment
                    // shows the generic error dialog if it is still added.
                    override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                        isSearchLoding = false
                        showHideDialogChild(false)
                        println("MMC Receipt search error " + t.message)
                        if (!isAdded) return
                        //Show ok button dialog
                        showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } else {
                //Show ok button dialog
                showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
            }
        } catch (ex: java.lang.Exception) {
            // Hides the loader if building or queuing the request threw after it was shown.
            ex.printStackTrace()
            showHideDialogChild(false)
        }
    }

    /**
     * method to get list of all uploaded receipts
     */
    private fun getAllUploadedReceiptDetails() {
        try {
            // A request is made only when online and no page is already loading; offline, the
            // no-network dialog is shown without changing the paging state.
            if (NetworkUtil.isOnline(requireContext()) && !isLoding) {
                try {
                    // The page number is advanced before the request, so from DEFAULT_PAGE_NUMBER
                    // the first request asks for page 1.
                    pageNumber++
                    isLoding = true
                    // Captured here so the callbacks can tell whether initialSetupForRV has
                    // started a newer load since this request was queued.
                    val generation = loadGeneration
                    // The parent's userEmailId wins; otherwise OWNER and ACCOUNTANT users request
                    // with an empty email, and any other user type uses the stored
                    // prefKeyUserEmail.
                    val userEmail =
                        if (parentFragment != null && (parentFragment as HomeFragment)
                                .arguments?.getString("userEmailId") != null
                        )
                            (parentFragment as HomeFragment).arguments?.getString("userEmailId")
                                .toString()
                        else if (AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserType"
                            ).equals(UserType.OWNER.userType)
                            || AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserType"
                            ).equals(UserType.ACCOUNTANT.userType)
                        )
                            ""
                        else AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )
                    val companyReceiptCall =
                        getCompanyReceipt(
                            AppSharedPref.getIntPreferences(requireContext(),
                                "prefKeyUserCompanyId"), "", pageNumber,
                            true, userEmail, false, true, false, "", ""
                        )
                    //Show hide loader
                    if (isFirstCall)
                        showHideDialogChild(true)
                    else {
                        // Only scroll-triggered pages reach this branch, and those need the view
                        // to exist, so getView() is non-null here.
                        view!!.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.VISIBLE
                    }
                    companyReceiptCall!!.enqueue(object : Callback<List<ReceiptModel>?> {
                        override fun onResponse(
                            call: Call<List<ReceiptModel>?>,
                            response: Response<List<ReceiptModel>?>
                        ) {
                            // Responses from an older generation are dropped without touching
                            // isLoding, the loaders or the list.
                            if (generation != loadGeneration) return
                            isLoding = false
                            println("MMC Receipt getAllUploadedReceiptDetails success " + response.body())
                            if (isFirstCall) showHideDialogChild(false) else {
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                                    View.GONE
                            }
                            if (response.code() == 200) {
                                val baseResponse = response.body()
                                // The list is cleared only once a page-1 response arrives with
                                // code 200, so a failed refresh keeps the old rows on screen.
                                if (isFirstCall) documentsAL.clear()
                                if (baseResponse != null && baseResponse.size > 0) {
                                    currentSize = 0
                                    currentSize = baseResponse.size
                                    // Pages hold up to 10 rows, so a short page is the last one.
                                    // Example: pages 1 and 2 return 10 each and page 3 returns 7,
                                    // giving 27 rows and isLastPage true; an empty page also ends
                                    // paging.
                                    if (currentSize < 10) isLastPage = true
                                    documentsAL.addAll(baseResponse)
                                    documentsAdapter!!.notifyDataSetChanged()
                                } else {
                                    isLastPage = true
                                }
                                //Show hide no records found
                                showHideNoRecord()
                            } else {
                                // A non-200 response undoes the page increment so the next attempt
                                // asks for the same page; the dialog is skipped if the fragment
                                // has no context.
                                pageNumber--
                                if (context == null) return
                                //Show ok button dialog
                                showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                                )
                            }
                        }

                        // A transport failure also rolls back pageNumber and stops any
                        // pull-to-refresh spinner before showing the error dialog.
                        override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                            if (generation != loadGeneration) return
                            isLoding = false
                            pageNumber--
                            if (isFirstCall) showHideDialogChild(false) else {
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                                    View.GONE
                            }
                            view?.findViewById<SwipeRefreshLayout>(
                                R.id.swipe_refresh_layout
                            )?.isRefreshing = false
                            println("MMC Receipt getAllUploadedReceiptDetails error " + t.message)
                            if (context == null) return
                            //Show ok button dialog
                            showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Hides whichever loader this request would have shown if queuing it threw.
                    if (isFirstCall) showHideDialogChild(false) else {
                        view!!.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.GONE
                    }
                }
            } else {
                //Show ok button dialog
                showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
            }
        } catch (ex: java.lang.Exception) {
            // Catches exceptions thrown by requireContext() when the fragment is not attached, for
            // example when a broadcast arrives after detach.
            ex.printStackTrace()
        }
    }


    /**
     * Sends a single-item note update built from the receipt id and the new text. Only a 200
     * response with success true closes the adapter's note dialog and reloads the main list from
     * page 1 to show the saved note; any other outcome leaves the dialog open with the text still
     * in it. Offline, the no-network dialog is shown and nothing is sent.
     */
    override fun onUpdateNoteItemClicked(updateNote: String, recId: Int, dialog: Dialog) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val updateNoteRequest: UpdateNoteRequest = UpdateNoteRequest()
                val receiptUploadList: MutableList<UpdateNoteRequest> = mutableListOf()

                updateNoteRequest.id = recId
                updateNoteRequest.receiptUploadNote = updateNote
                receiptUploadList.add(updateNoteRequest)
                KeyboardUtils.hideKeyboard(this)

                showHideDialogChild(true)
                val deleteSingleOrMultipleReceiptCall =
                    singleMultipleReceiptNote(receiptUploadList)
                deleteSingleOrMultipleReceiptCall!!.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt noteReceipt adapter success " + Gson().toJson(
                                response.body()
                            ).toString() + "/n" + response.body().toString()
                        )
                        // The keyboard is hidden again when the reply arrives, because the note
                        // dialog may have brought it back while the request was pending.
                        KeyboardUtils.hideKeyboard(this@ArchivedDocumentsFragment)
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val baseResponse = response.body()
                            if (baseResponse?.success == true) {
                                showToast(requireContext(), baseResponse?.message)
                                documentsAdapter.notifyDataSetChanged()
                                dialog.cancel()
                                initialSetupForRV()
                            } else showToast(requireContext(), baseResponse?.message)
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        if (!isAdded) return
                        //Show ok button dialog
                        showOkButtonDialog(
                            requireContext(),
                            requireContext().getString(R.string.something_went_wrong_title),
                            requireContext().getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
                showHideDialogChild(false)
            }
        } else {
            //Show ok button dialog
            showOkButtonDialog(
                requireContext(),
                requireContext().getString(R.string.msg_net_not_found_title),
                requireContext().getString(R.string.msg_net_not_found_message)
            )
        }
    }

    companion object {
        /**
         * Starts at 0 because getAllUploadedReceiptDetails increments pageNumber before each
         * request, so the first page requested is 1.
         */
        private const val DEFAULT_PAGE_NUMBER = 0
    }
}
