/*
 * Lists pending bank-statement uploads in two RecyclerViews: a paged main list and a search list,
 * each with its own adapter and model list. initialSetupForRV resets the paging fields and calls
 * getAllUploadedReceiptDetails. On a first call the reply rebuilds documentsAL, putting locally
 * stored unsynced uploads ahead of the server rows; otherwise it appends a later page.
 * showHideNoRecord then toggles the empty view and installs the scroll listener that asks for the
 * next page. Long-pressing a row starts a selection action mode, and delete, archive and note take
 * the adapter and list as parameters, so one path serves both lists.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.SparseBooleanArray
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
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
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener2
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.db.DatabaseHelper
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.UpdateNoteRequest
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.KeyboardUtils
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import com.calreria.mmcreceipt.utility.UserType
import com.calreria.mmcreceipt.utility.photoview.ToolbarActionModeCallback4

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class UploadBankPendingFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {

    companion object {
        /**
         * Starting value of pageNumber, restored by initialSetupForRV on every reload.
         */
        private const val DEFAULT_PAGE_NUMBER = 0
        /**
         * Action for the receiver that initFragView registers on the context rather than the local
         * broadcast manager. Each broadcast with this action reloads the main list from the first
         * page.
         */
        val DATA_SYNCHED_BROADCAST = "com.calreria.datasynced"
    }

    /**
     * This guards against overlapping list requests; the paging scroll listener checks it, and
     * the search only sets it.
     */
    private var isLoding = false
    /**
     * Set when a reply holds fewer than 10 rows or none. While it is true the scroll listener asks
     * for no further page, and only initialSetupForRV clears it.
     */
    private var isLastPage = false
    /**
     * Number of the page last requested. It is raised before each request and lowered again when
     * that request fails or gets a non-200 code, so it equals the pages received plus the one in
     * flight.
     */
    private var pageNumber = DEFAULT_PAGE_NUMBER
    /**
     * Layout manager of the main list. The scroll listener reads its child count, item count and
     * first visible position to detect the end of the list.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager

    private lateinit var documentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout
    private lateinit var documentsAdapter: DocumentsBankStatementAdapter
    /**
     * Rows of the main list. It is only changed in place (clear, addAll, removeAll) and never
     * reassigned. The identity check in the delete callback relies on this to tell the main list
     * from the search list.
     */
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    /**
     * Buffer that getAllOfflineUploadedReceiptDetails clears, refills and returns on each call.
     * Callers copy its rows out with addAll, so a later refill does not change rows already shown.
     */
    private var offlineReceiptModelList: MutableList<ReceiptModel> = ArrayList()

    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var searchDocumentsAdapter: DocumentsBankStatementAdapter
    /**
     * Rows of the latest search reply, cleared on every 200 reply and by clearSearch.
     */
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()

    /**
     * True from onSearch until clearSearch. While it is true, pull-to-refresh only stops its
     * spinner and showHideNoRecord returns without changing visibility.
     */
    private var isSearchOn = false
    /**
     * Receipt parsed from the last status broadcast. The code checks only whether it is non-null,
     * to decide whether to reload.
     */
    private var notificationReceiptModel: ReceiptModel? = null

    /**
     * Selection toolbar that onListItemSelect starts when the first row is selected; null while no
     * selection is active. Row operations, searches and reloads call finish on it to end the
     * selection.
     */
    private var mActionMode: ActionMode? = null
    /**
     * Row count of the most recent non-empty page. showHideNoRecord installs the paging listener
     * only after a first page of at least 10 rows.
     */
    private var currentSize: Int = 0
    /**
     * True when the next list reply should replace documentsAL and use the parent's blocking
     * overlay; onCreate and initialSetupForRV set it. The scroll listener sets it false before
     * asking for a later page, so that reply is appended and only the inline load_more_bar shows.
     */
    private var isFirstCall: Boolean = false
    /**
     * Raised by every initialSetupForRV. Each list request keeps the value it started with and
     * ignores its reply if the counter has moved. Example: page 3 is in flight with generation 4
     * and the user pulls to refresh, making it 5. The page-3 reply sees 4 != 5 and only hides the
     * inline bar, leaving isLoding and pageNumber to the new load.
     */
    private var loadGeneration: Int = 0
    /**
     * Receiver for DATA_SYNCHED_BROADCAST. It is created and registered in initFragView and
     * unregistered in onDestroyView, so it lives as long as the view.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    private val taxPercent = 30

    /**
     * Handles local updateReceiptStatusIntent broadcasts. Gson returns null for a null or empty
     * extra, so such a broadcast causes no reload. Malformed JSON throws, and the catch below
     * prints it.
     */
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val receiptMessage: String? = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $receiptMessage")
                notificationReceiptModel = Gson().fromJson(receiptMessage, ReceiptModel::class.java)
                if (notificationReceiptModel != null) {
                    initialSetupForRV()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCall = true
        try {
            // This is registered in onCreate and unregistered in onDestroy.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mUpdateReceiptStatusReceiver,
                IntentFilter("updateReceiptStatusIntent")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_pendingsales, container, false)
        // initFragView binds every view, adapter and listener and starts the first load before the
        // root is returned.
        initFragView(root)
        return root
    }

    private fun initFragView(root: View) {
        documentsRV = root.findViewById(R.id.documents_rv)
        noRecordRL = root.findViewById(R.id.no_record_rl)
        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
        // The fragment is passed as the OnUpdateNoteItemClickListener2, so note edits made on a
        // single row come back to onUpdateNoteItemClicked2.
        documentsAdapter = DocumentsBankStatementAdapter(requireActivity(), requireContext(), documentsAL,this)
        documentsRV.adapter = documentsAdapter

        searchDocumentsRV = root.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsBankStatementAdapter(requireActivity(), requireContext(), searchDocumentsAL,this)
        searchDocumentsRV.adapter = searchDocumentsAdapter

        root.findViewById<ImageView>(R.id.camera_iv).visibility = View.GONE
        root.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this@UploadBankPendingFragment)
        // Gallery taps go to onClick, which passes them to the parent's checkGalleryPermission.
        root.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this@UploadBankPendingFragment)

        // Pull-to-refresh only stops its spinner while search results are shown.
        root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.setOnRefreshListener {
            if (!isSearchOn) {
                initialSetupForRV()
            } else {
                root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
            }
        }
        // The picker row is hidden whenever the parent's arguments carry userEmailId; the same
        // argument decides whose uploads the requests ask for. The cast assumes any parent is an
        // UploadBankStatementFragment.
        if (parentFragment != null && (parentFragment as UploadBankStatementFragment).arguments?.getString("userEmailId") != null) {
            root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
        } else {
            root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }
        // Touch listeners are attached before the first load starts, so rows can be selected as
        // soon as they appear.
        implementRecyclerViewClickListeners()
        initialSetupForRV()

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                initialSetupForRV()
            }
        }
        // Skipped when the fragment has no context; onDestroyView unregisters the same receiver.
        context?.let {
            broadcastReceiver?.let { r ->
                it.registerReceiver(r, IntentFilter(DATA_SYNCHED_BROADCAST))
            }
        }
    }

    /**
     * Ends any selection, hides the main list and sends the query. The search list and the empty
     * view get their visibility only when the reply arrives.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    /**
     * Acts only while a search is on. isSearchOn is cleared before showHideNoRecord runs, because
     * that method returns at once while a search is on. With the flag cleared, the main list or
     * the empty view comes back according to documentsAL.
     */
    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE
            mActionMode?.finish()
            showHideNoRecord()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                ?.isRefreshing = false
        }
    }

    /**
     * Drops the reference without finishing the mode, so the next selection in onListItemSelect
     * starts a new action mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }

    /**
     * Toggles between all rows and none for the given adapter. If the selected count equals the
     * list size, every row is unselected; otherwise every row is selected. The custom view is
     * reached through mActionMode!!, so this must only run while the action mode is active.
     * Example: with 5 rows and 3 selected, all 5 become selected and the text shows 5.
     */
    fun selectUnselectAllRows(
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>
    ) {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode?.title = ""
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).setText(R.string.no_item_select)
            mActionMode?.invalidate()
        } else {
            documentsAdapter.selectAllViews()
            mActionMode?.title = "${documentsAL.size} selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "${documentsAdapter.selectedCount} ${getString(R.string.item_selected)}"
            mActionMode?.invalidate()
        }
    }

    /**
     * Deletes the rows selected in the given adapter. The adapter and list are parameters, so the
     * same method serves the main list and the search list.
     */
    fun deleteRows(
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>
    ) {
        val selectedPositions = documentsAdapter.selectedIds!!
        val deleteReceiptModelList: MutableList<ReceiptModel> = ArrayList()
        deleteReceiptModelList.clear()

        // Walks the SparseBooleanArray from its last entry to its first and keeps each key whose
        // value is true; keys are positions in documentsAL. Example: entries {1=true, 3=false,
        // 4=true} give the rows at positions 4 and 1, in that order.
        var i = selectedPositions.size() - 1
        while (i >= 0) {
            if (selectedPositions.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selectedPositions.keyAt(i)])
            }
            --i
        }
        // An empty selection sends nothing. In both cases the action mode ends at once, before the
        // server answers.
        if (deleteReceiptModelList.size > 0) {
            deleteSingleOrMultipleSelectReceipt(
                    deleteReceiptModelList,
                    documentsAdapter,
                    documentsAL
            )
        }
        if (mActionMode != null) {
            mActionMode!!.finish()
        }
    }

    /**
     * Sends one delete request covering all given rows. Offline, only a dialog is shown and
     * nothing changes. The overlay goes up only after the call object is built.
     */
    private fun deleteSingleOrMultipleSelectReceipt(
            deleteReceiptModelList: MutableList<ReceiptModel>,
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>
    ) {
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        try {
            val responseCallback: Call<BaseResponse> =
                ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
            showHideDialogChild(true)
            responseCallback.enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                ) {
                    println(
                            "MMC Receipt deleteSingleOrMultipleSelectReceipt success ${
                                Gson().toJson(
                                        response.body()
                                )
                            }/n${response.body().toString()}"
                    )
                    showHideDialogChild(false)
                    if (!isAdded) return
                    // A non-200 code ends the callback with the overlay hidden and no message.
                    if (response.code() == 200) {
                        val baseResponse: BaseResponse? = response.body()
                        // Rows are removed only when success is true. A false or missing flag
                        // shows the server message, which may be null, and leaves the list as it
                        // was.
                        if (baseResponse?.success == true) {
                            ProjectUtils.showToast(requireContext(), baseResponse.message)
                            documentsAL.removeAll(deleteReceiptModelList)
                            documentsAdapter.notifyDataSetChanged()
                            if (documentsAL.isEmpty()) {
                                documentsRV.visibility = View.GONE
                                noRecordRL.visibility = View.VISIBLE
                            }
                            // Rows deleted from the search list are still in documentsAL, so the
                            // main list reloads from page 1. A delete on the main list needs only
                            // the removeAll above.
                            if (documentsAL !== this@UploadBankPendingFragment.documentsAL) initialSetupForRV()
                        } else {
                            ProjectUtils.showToast(requireContext(), baseResponse?.message)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("MMC Receipt deleteSingleOrMultipleSelectReceipt error ${t.message}")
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
    }

    /**
     * Collects the selected rows the same way deleteRows does, then opens a dialog for one note
     * that will be applied to all of them.
     */
    fun updateNoteRows(
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>
    ) {
        val selectedPositions: SparseBooleanArray = documentsAdapter.selectedIds!!
        val updateNoteList: MutableList<ReceiptModel> = ArrayList()
        updateNoteList.clear()
        var i = selectedPositions.size() - 1
        while (i >= 0) {
            if (selectedPositions.valueAt(i)) {
                updateNoteList.add(documentsAL[selectedPositions.keyAt(i)])
            }
            --i
        }

        // A new dialog is built on every call. The back key can cancel it, but a touch outside
        // cannot.
        val dialog = Dialog(requireContext(), android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.add_description_popup)
        dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val buttonAdd = dialog.findViewById<TextView>(R.id.btn_done)
        val buttonCancel = dialog.findViewById<ImageView>(R.id.iv_close)
        val description = dialog.findViewById<EditText>(R.id.ed_note)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // A cancel from either the back key or the add button's dialog.cancel ends up here and
        // dismisses the dialog.
        dialog.setOnCancelListener {
            dialog.dismiss()
        }

        buttonAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The same text, which may be empty, goes to every selected row. With no selection
                // nothing is sent, but the selection and the dialog still close.
                if (updateNoteList.size > 0) {
                    noteSingleOrMultipleSelectReceipt(
                            updateNoteList,
                            documentsAdapter,
                            documentsAL,
                            description.text.toString()
                    )
                }
                mActionMode?.finish()
                dialog.cancel()
            }
        })
        buttonCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Sends one note request covering all given rows and leaves documentsAL unchanged. A
     * successful reply reloads the main list from page 1, so the new notes come from the server.
     */
    fun noteSingleOrMultipleSelectReceipt(
            updateNoteList: MutableList<ReceiptModel>,
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>,
            note: String
    ) {
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        try {
            val perCallNote: MutableList<UpdateNoteRequest> = ArrayList()
            // add(index, …) inserts at the current end, because index equals the list size at each
            // step, so the requests keep the order of updateNoteList.
            updateNoteList.forEachIndexed { index, receiptModel ->
                val updateNoteRequest = UpdateNoteRequest()
                updateNoteRequest.id = receiptModel.id
                updateNoteRequest.receiptUploadNote = note
                perCallNote.add(index, updateNoteRequest)
            }

            val responseCallback: Call<BaseResponse> =
                ApiConnection.singleMultipleReceiptNote(perCallNote)
            // The keyboard is hidden before the overlay blocks touches, and again when the reply
            // arrives.
            KeyboardUtils.hideKeyboard(this)
            showHideDialogChild(true)
            responseCallback.enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                ) {
                    println(
                            "MMC Receipt noterecipttt success ${
                                Gson().toJson(
                                        response.body()
                                )
                            }/n${response.body().toString()}"
                    )
                    KeyboardUtils.hideKeyboard(this@UploadBankPendingFragment)
                    showHideDialogChild(false)
                    if (!isAdded) return
                    if (response.code() == 200) {
                        val baseResponse: BaseResponse? = response.body()
                        if (baseResponse?.success == true) {
                            ProjectUtils.showToast(requireContext(), baseResponse.message)
                            documentsAdapter.notifyDataSetChanged()
                            // The adapter is told to redraw first; the reload then replaces the
                            // rows with server data.
                            initialSetupForRV()
                        } else {
                            ProjectUtils.showToast(requireContext(), baseResponse?.message)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("MMC Receipt deleteSingleOrMultipleSelectReceipt error ${t.message}")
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
    }

    /**
     * Archives the rows selected in the given adapter, using the same walk over selectedIds as
     * deleteRows.
     */
    fun archiveUnArchiveRows(
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>
    ) {
        val selectedPositions = documentsAdapter.selectedIds!!
        val archieveReceiptModelList: MutableList<ReceiptModel> = ArrayList()
        archieveReceiptModelList.clear()

        var i = selectedPositions.size() - 1
        while (i >= 0) {
            if (selectedPositions.valueAt(i)) {
                archieveReceiptModelList.add(documentsAL[selectedPositions.keyAt(i)])
            }
            --i
        }
        if (archieveReceiptModelList.size > 0) {
            archiveSingleOrMultipleReceipt(
                    archieveReceiptModelList,
                documentsAdapter,
                documentsAL
            )
        }
        if (mActionMode != null) {
            mActionMode!!.finish()
        }
    }

    /**
     * Sends one archive request covering all given rows. On success they are removed from the list
     * they were selected in. No reload follows, so archiving from the search list leaves
     * documentsAL unchanged until the next reload.
     */
    private fun archiveSingleOrMultipleReceipt(
            archieveReceiptModelList: MutableList<ReceiptModel>,
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>
    ) {
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        try {
            val responseCallback: Call<BaseResponse> =
                ApiConnection.archivedOrUnarchivedReceipt(true, archieveReceiptModelList)
            showHideDialogChild(true)
            responseCallback.enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                ) {
                    println(
                            "MMC Receipt archiveSingleOrMultipleReceipt success ${
                                Gson().toJson(
                                        response.body()
                                )
                            }/n${response.body().toString()}"
                    )
                    showHideDialogChild(false)
                    if (!isAdded) return
                    if (response.code() == 200) {
                        val baseResponse: BaseResponse? = response.body()
                        if (baseResponse?.success == true) {
                            ProjectUtils.showToast(requireContext(), baseResponse.message)
                            documentsAL.removeAll(archieveReceiptModelList)
                            documentsAdapter.notifyDataSetChanged()
                            if (documentsAL.isEmpty()) {
                                documentsRV.visibility = View.GONE
                                noRecordRL.visibility = View.VISIBLE
                            }
                        } else {
                            ProjectUtils.showToast(requireContext(), baseResponse?.message)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("MMC Receipt archiveSingleOrMultipleReceipt error ${t.message}")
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
    }

    /**
     * This resets paging to the first page and clears isLoding so the reload is not turned away by
     * the in-flight guard. isFirstCall is set so the response clears and rebuilds the list. A late
     * reply to an earlier request is dropped.
     */
    fun initialSetupForRV() {
        pageNumber = DEFAULT_PAGE_NUMBER
        loadGeneration++
        isLoding = false
        isFirstCall = true
        isLastPage = false
        getAllUploadedReceiptDetails()
        mActionMode?.finish()
        // The pull-to-refresh spinner stops as soon as the load starts; after that the parent's
        // overlay shows progress.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            ?.isRefreshing = false
    }

    /**
     * Asks the server for pending uploads matching searchVal and replaces searchDocumentsAL with
     * the reply. Replies are not matched to queries, so after two quick searches whichever reply
     * arrives last is shown.
     */
    private fun getSearchResult(searchVal: String) {
        try {
            // A search is sent even while a page request is running; only no network stops it.
            if (!NetworkUtil.isOnline(requireContext())) {
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
                return
            }
            // While isLoding is set, the main list's scroll listener asks for no pages until this
            // search's reply or failure clears it.
            isLoding = true
            // The parent's userEmailId argument wins. Otherwise userEmailOrEmpty gives an empty
            // string only to owners, so an accountant searches with their own email, unlike in the
            // list request.
            var userEmail: String? = null
            if (parentFragment != null) {
                if ((parentFragment as UploadBankStatementFragment).arguments?.getString("userEmailId") != null) {
                    userEmail =
                        (parentFragment as UploadBankStatementFragment).arguments?.getString("userEmailId")
                } else {
                    userEmail = userEmailOrEmpty()
                }
            } else {
                userEmail = userEmailOrEmpty()
            }

            val userType = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
            // The company id preference must exist; a null makes !! throw, and the catch below
            // handles it.
            val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")!!
            val responseCallback: Call<List<ReceiptModel>> =
                ApiConnection.getSearchReceipt(
                    "Pending for MMC Review",
                    searchVal,
                    userEmail,
                    false,
                    userType,
                    companyId,
                    false,
                    false,
                    true
                )
            showHideDialogChild(true)
            responseCallback.enqueue(object : Callback<List<ReceiptModel>> {
                override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                ) {
                    isLoding = false
                    println("MMC Receipt search success ${response.body()}")
                    showHideDialogChild(false)
                    if (!isAdded) return
                    if (response.code() == 200) {
                        val apiDocumentsAL: List<ReceiptModel>? = response.body()
                        // A 200 reply always clears the earlier results. A null or empty body
                        // leaves the search list empty and shows the empty view.
                        searchDocumentsAL.clear()
                        if (apiDocumentsAL != null && apiDocumentsAL.size > 0) {
                            searchDocumentsAL.addAll(apiDocumentsAL)
                            searchDocumentsAdapter.notifyDataSetChanged()
                        }
                        if (searchDocumentsAL.isNullOrEmpty()) {
                            noRecordRL.visibility = View.VISIBLE
                            searchDocumentsRV.visibility = View.GONE
                        } else {
                            noRecordRL.visibility = View.GONE
                            searchDocumentsRV.visibility = View.VISIBLE
                        }
                    } else {
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                }

                override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                    isLoding = false
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("MMC Receipt search error ${t.message}")
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }

    /**
     * Returns the stored user email for every user type except the exact owner string, which gets
     * an empty string. The comparison is case-sensitive, and a missing type preference also yields
     * the email.
     */
    private fun userEmailOrEmpty() =
        if (!AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(
                    UserType.OWNER.userType,
                    false
            )
        ) {
            AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
        } else {
            ""
        }

    /**
     * Loads the next page of pending uploads into documentsAL, or rebuilds the list on a first
     * call. Callers set isFirstCall beforehand: initialSetupForRV sets it true and the scroll
     * listener sets it false.
     */
    private fun getAllUploadedReceiptDetails() {
        try {
            // This path runs when offline and also whenever a request is already in flight
            // (isLoding). In both cases no request is sent, and on a first load the list is
            // replaced with only the locally stored, unsynced uploads; a later page keeps the rows
            // already loaded.
            if (!NetworkUtil.isOnline(requireContext()) || isLoding) {
                if (!isFirstCall) return
                showHideDialogChild(false)
                documentsAL.clear()
                // The helper returns its shared buffer. addAll copies the row references into
                // documentsAL, so the next refill of the buffer leaves these rows in place.
                documentsAL.addAll(getAllOfflineUploadedReceiptDetails())
                documentsAdapter.notifyDataSetChanged()
                return
            }
            try {
                // The page number is incremented before the request is built, so after a reset to
                // DEFAULT_PAGE_NUMBER the first request asks for page 1, the next for page 2, and
                // so on. A failed or non-200 request rolls it back, so the next scroll asks for the
                // same page again.
                pageNumber++
                println("isLoding before $isLoding")
                isLoding = true
                println("isLoding after $isLoding")
                // When the parent's userEmailId argument is present it is sent as is. Otherwise
                // owners and accountants send an empty string, and every other user type sends the
                // stored email.
                val userEmail =
                    if (parentFragment != null && (parentFragment as UploadBankStatementFragment).arguments?.getString(
                            "userEmailId"
                        ) != null
                    ) {
                        (parentFragment as UploadBankStatementFragment).arguments?.getString("userEmailId")
                            .toString()
                    } else if (!AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(
                            UserType.OWNER.userType,
                            false
                        )
                    ) {
                        if (!AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(
                                UserType.ACCOUNTANT.userType,
                                false
                            )
                        ) {
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserEmail"
                            ) // users other than owner and accountant see only their own receipts
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                // Arguments are positional: company id, the pending status text, pageNumber, the
                // email and fixed flags. The last two strings hold the sort type and field, which
                // the ready list fills; here both are empty.
                val responseCallback: Call<List<ReceiptModel>> =
                    ApiConnection.getCompanyReceipt(
                        AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")!!,
                        "Pending for MMC Review",
                        pageNumber,
                        false,
                        userEmail,
                        false,
                        false,
                        true,
                        "",""
                    )
                // A first load blocks the screen with the parent's overlay; a later page shows
                // only the inline load_more_bar.
                if (isFirstCall) {
                    showHideDialogChild(true)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                        View.VISIBLE
                }
                // Captured for each request and compared with loadGeneration in both callbacks.
                val generation = loadGeneration
                responseCallback.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onResponse(
                            call: Call<List<ReceiptModel>>,
                            response: Response<List<ReceiptModel>>
                    ) {
                        if (generation != loadGeneration) {
                            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                            return
                        }
                        isLoding = false
                        println("MMC Receipt getAllUploadedReceiptDetails success ${response.body()}")
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                                View.GONE
                        }
                        if (response.code() == 200) {
                            val apiDocumentsAL: List<ReceiptModel>? = response.body()
                            // A first-page reply starts the list with the offline uploads, read
                            // again at this point, and then appends the server rows after them.
                            if (isFirstCall) {
                                documentsAL.clear()
                                val offlineReceiptList: MutableList<ReceiptModel> =
                                    getAllOfflineUploadedReceiptDetails()
                                documentsAL.addAll(offlineReceiptList)
                                documentsAdapter.notifyDataSetChanged()
                            }
                            // Example: a page of 7 rows sets currentSize to 7 and closes paging. A
                            // page of 10 keeps paging open. An empty or null page closes paging
                            // and leaves currentSize at the previous page's value.
                            if (apiDocumentsAL != null && apiDocumentsAL.size > 0) {
                                currentSize = 0
                                currentSize = apiDocumentsAL.size
                                if (currentSize < 10) {
                                    isLastPage = true
                                }
                                documentsAL.addAll(apiDocumentsAL)
                                documentsAdapter.notifyDataSetChanged()
                            } else {
                                isLastPage = true
                            }
                            // Runs after every 200 reply, even when nothing was added, so the
                            // empty view matches documentsAL.
                            showHideNoRecord()
                        } else {
                            // A non-200 reply rolls the page back and ends silently; isLoding was
                            // already cleared above.
                            pageNumber--
                        }
                    }

                    override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                        if (generation != loadGeneration) {
                            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                            return
                        }
                        isLoding = false
                        // Rolled back so the next scroll asks for the same page again.
                        pageNumber--
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                                View.GONE
                        }
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                            ?.isRefreshing = false
                        println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                        // The progress indicators are reset before this check; only the dialog
                        // needs an attached fragment.
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // An exception while building or queueing the request hides whichever progress
                // indicator this call raised.
                e.printStackTrace()
                if (isFirstCall) {
                    showHideDialogChild(false)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                        View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds placeholder rows from the local database's unsynced uploads for the logged-in email
     * and company. Only type, name and path come from the database. Vendor, status, category and
     * amount are fixed, and both dates are the current time, so every placeholder looks freshly
     * created.
     */
    private fun getAllOfflineUploadedReceiptDetails(): MutableList<ReceiptModel> {
        try {
            val db = DatabaseHelper(requireContext())
            // String.format turns a missing email preference into the text "null", and that text
            // is then used in the query.
            val userEmail =
                String.format("%s", AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail"))
            val res: Cursor = db.unsyncedLoginUserReceipt(
                userEmail,
                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")!!
            )
            offlineReceiptModelList.clear()
            try {
                println("database value size ${res.count}")
                // getColumnIndex returns -1 for a missing column, and getString then throws. In
                // that case the finally closes the cursor, the outer catch prints the error, and
                // the rows read so far are still returned.
                while (res.moveToNext()) {
                    val uploadType: String =
                        res.getString(res.getColumnIndex("upload_type"))
                    val uploadName: String =
                        res.getString(res.getColumnIndex("upload_name"))
                    val uploadPath: String =
                        res.getString(res.getColumnIndex("upload_path"))
                    val receiptModel = ReceiptModel()
                    receiptModel.offlineReceiptName = uploadName
                    receiptModel.url = uploadPath
                    receiptModel.vendorName = "Unknown Vendor"
                    receiptModel.status = "Pending for MMC Review"
                    receiptModel.isRejected = false
                    receiptModel.category = "Uncategorized"
                    receiptModel.totalAmount = 0.0
                    // Formatted in the device's default locale and time zone, in the same pattern
                    // the ready list's date conversions expect for billDate.
                    receiptModel.billDate =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())
                    receiptModel.createdDate =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())
                    receiptModel.uploadedBy =
                        "${AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserFirstName"
                        )} ${AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserLastName")}"
                    receiptModel.offlinReceiptType = uploadType
                    offlineReceiptModelList.add(receiptModel)
                }
            } finally {
                res.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return offlineReceiptModelList
    }

    /**
     * Routes progress to the parent fragment's showHideDialog. With no parent nothing happens; a
     * parent of any other type makes the cast throw.
     */
    fun showHideDialogChild(show: Boolean) {
        (parentFragment as UploadBankStatementFragment?)?.apply { showHideDialog(show) }
    }

    /**
     * Covers this fragment's own view. With true it blocks every touch on the activity window
     * through FLAG_NOT_TOUCHABLE and shows home_load_more_bar; with false it clears the flag and
     * hides the bar. Both branches call requireView, so the view must exist.
     */
    fun showHideDialog(show: Boolean) {
        if (show) {
            // Only block touches when the progress bar is not already showing
            if (requireView().findViewById<ProgressBar>(R.id.home_load_more_bar)?.visibility != View.VISIBLE) {
                requireActivity().window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                requireView().findViewById<ProgressBar>(R.id.home_load_more_bar)?.visibility =
                    View.VISIBLE
            }
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            requireView().findViewById<ProgressBar>(R.id.home_load_more_bar)?.visibility =
                View.INVISIBLE
        }
    }

    /**
     * Decides whether the main list or the empty view shows after a main-list reply. On a first
     * load it also replaces the paging scroll listener; on later pages it only updates visibility.
     */
    private fun showHideNoRecord() {
        if (isSearchOn) return // clearSearch() calls this again
        if (isFirstCall) {
            if (documentsAL.isNullOrEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // The main list is revealed only when search results are not on screen.
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                if (currentSize >= 10) {
                    // The scroll listener is added only after a first page that came back full
                    // (currentSize >= 10). Every such first-page load replaces the listener on
                    // documentsRV.
                    documentsRV.clearOnScrollListeners()
                    documentsRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(
                                recyclerView: RecyclerView,
                                newState: Int
                        ) {
                            super.onScrollStateChanged(recyclerView, newState)
                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            }
                            val visibleItemCount: Int = linearLayoutManager.childCount
                            val totalItemCount: Int = linearLayoutManager.itemCount
                            val firstVisibleItemPosition: Int =
                                linearLayoutManager.findFirstVisibleItemPosition()
                            if (!isLoding && !isLastPage) {
                                // Runs on scroll state changes, not on every scroll step. Example:
                                // 10 rows with 6 on screen from index 4 gives 6 + 4 = 10 >= 10, so
                                // the next page is requested. A first visible position of -1,
                                // meaning nothing is laid out, is excluded.
                                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails()
                                }
                            }
                        }
                    })
                }
            }
        } else {
            if (documentsAL.isNullOrEmpty()) {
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
     * Both icons hand off to the parent. The cast throws when there is no parent of that type.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera_iv -> {
                (parentFragment as UploadBankStatementFragment).captureImage()
            }
            R.id.gallery_iv -> (parentFragment as UploadBankStatementFragment).checkGalleryPermission()
        }
    }

    /**
     * A plain tap changes the selection only while an action mode is active; a long press always
     * toggles the row and can start the mode. Each list passes its own adapter and list, so later
     * operations act on the list the rows were picked in.
     */
    private fun implementRecyclerViewClickListeners() {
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
                        //long pressed
                        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        onListItemSelect(
                            position,
                            documentsAdapter,
                            documentsAL
                        )
                    }
                })
        )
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
                        //long pressed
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

    /**
     * Toggles one row, then starts the action mode on the first selection or finishes it when the
     * last row is unselected, and refreshes the title and count. The cast to ArrayList holds
     * because both lists are created as ArrayList. Here 0 is passed to ToolbarActionModeCallback4,
     * where the ready fragment passes 1.
     */
    private fun onListItemSelect(
            position: Int,
            documentsAdapter: DocumentsBankStatementAdapter,
            documentsAL: MutableList<ReceiptModel>
    ) {
        documentsAdapter.toggleSelection(position) //Toggle the selection
        val hasCheckedItems = documentsAdapter.selectedCount > 0
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                    ToolbarActionModeCallback4(
                            requireContext(),
                            this@UploadBankPendingFragment,
                            0,
                            documentsAdapter,
                            documentsAL as ArrayList<ReceiptModel>
                    )
            )
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode!!.finish()
        }
        // Example: going from 2 to 3 selected rows leaves the mode running and sets the title to
        // "3 selected".
        if (mActionMode != null) {
            mActionMode!!.title = "${documentsAdapter.selectedCount} selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "${documentsAdapter.selectedCount} ${getString(R.string.item_selected)}"
        }
    }

    /**
     * Unregisters the context receiver registered in initFragView. An exception from
     * unregistering, such as when the receiver was never registered, is caught and printed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            context?.let {
                context?.unregisterReceiver(broadcastReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters the local receiver registered in onCreate. The fragment is still attached at
     * this point, so requireContext works.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            LocalBroadcastManager.getInstance(requireContext())
                    .unregisterReceiver(mUpdateReceiptStatusReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves a note for one row from the adapter's own dialog and sends i as the receipt id. The
     * dialog is cancelled only after a successful reply, so on failure or an unsuccessful result
     * it stays open with the typed note.
     */
    override fun onUpdateNoteItemClicked2(note: String, i: Int, dialog: Dialog) {
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        try {
            val perCallNote: MutableList<UpdateNoteRequest> = ArrayList()
            val updateNoteRequest = UpdateNoteRequest()
            updateNoteRequest.id = i
            updateNoteRequest.receiptUploadNote = note
            perCallNote.add(updateNoteRequest)
            KeyboardUtils.hideKeyboard(this@UploadBankPendingFragment)
            showHideDialogChild(true)
            val responseCallback: Call<BaseResponse> =
                ApiConnection.singleMultipleReceiptNote(perCallNote)
            responseCallback.enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    println(
                        "MMC Receipt noteReceipt adapter success ${
                            Gson().toJson(
                                response.body()
                            )
                        }/n${response.body().toString()}"
                    )
                    KeyboardUtils.hideKeyboard(this@UploadBankPendingFragment)
                    showHideDialogChild(false)
                    if (!isAdded) return
                    if (response.code() == 200) {
                        val baseResponse: BaseResponse? = response.body()
                        if (baseResponse?.success == true) {
                            ProjectUtils.showToast(requireContext(), baseResponse.message)
                            documentsAdapter.notifyDataSetChanged()
                            dialog.cancel()
                            // The list reloads from page 1 so the row shows the saved note.
                            initialSetupForRV()
                        } else {
                            ProjectUtils.showToast(requireContext(), baseResponse?.message)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("MMC Receipt deleteSingleOrMultipleSelectReceipt error ${t.message}")
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            showHideDialogChild(false)
        }

    }

}
