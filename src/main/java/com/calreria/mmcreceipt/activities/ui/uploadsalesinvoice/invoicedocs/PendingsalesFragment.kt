/*
 * Lists the company's sales documents with the pending review status, fetched page by page through
 * ApiConnection.getCompanyReceipt, and puts the locally stored unsynced uploads from
 * DatabaseHelper at the top of each fresh load. A second RecyclerView with its own adapter and
 * list shows server search results in place of the main list while isSearchOn is true. A long
 * press starts a ToolbarActionModeCallback3 action mode, and the public row methods take an
 * adapter and its list, so one piece of code serves both lists. Every reload goes through
 * initialSetupForRV, which resets paging and bumps loadGeneration so that replies to older
 * requests are ignored.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.annotation.SuppressLint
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
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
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
import com.calreria.mmcreceipt.utility.photoview.ToolbarActionModeCallback3

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Implements OnUpdateNoteItemClickListener1 so the row adapter can report a single-row note edit
 * to onUpdateNoteItemClicked1, and View.OnClickListener for the camera and gallery buttons.
 * DEPRECATION warnings are suppressed for the whole class. Every cast of parentFragment assumes
 * the parent is an UploadSalesInvoiceFragment; any other parent type makes the cast throw.
 */
@Suppress("DEPRECATION")
class pendingsalesFragment : Fragment(), OnUpdateNoteItemClickListener1, View.OnClickListener {
    /**
     * Layout manager of the main list. The scroll listener added in showHideNoRecord reads its
     * child count, item count and first visible position to decide when to load the next page.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var documentsAdapter: DocumentsSalesInvoiceAdapter
    /**
     * Main list shown by documentsAdapter. It is a val, so every reload clears and refills this
     * same instance before notifying the adapter, and deleteSingleOrMultipleSelectReceipt relies
     * on that identity to tell it apart from searchDocumentsAL.
     */
    private val documentsAL = ArrayList<ReceiptModel>()
    private lateinit var documentsRV: RecyclerView
    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    private lateinit var searchDocumentsAdapter: DocumentsSalesInvoiceAdapter
    /**
     * Holds only the latest search reply. It is cleared on each 200 search reply and by
     * clearSearch, and it is never merged into documentsAL.
     */
    private val searchDocumentsAL = ArrayList<ReceiptModel>()
    private lateinit var searchDocumentsRV: RecyclerView
    /**
     * Guards getAllUploadedReceiptDetails against overlapping page requests. getSearchResult also
     * sets it while a search is in flight, so no page load starts until that search replies, but
     * the search itself never checks the flag. initialSetupForRV forces it back to false.
     */
    private var isLoding: Boolean = false

    /**
     * Non-null while a multi-select action mode is open. onListItemSelect starts a new mode only
     * when this is null, and selectUnselectAllRows dereferences it with !!, so it must be set
     * before that method is called.
     */
    var mActionMode: ActionMode? = null
    private lateinit var noRecordRL: RelativeLayout
    /**
     * True from onSearch until clearSearch. While it is true, pull-to-refresh only stops the
     * spinner and showHideNoRecord returns at once, so a page reply cannot bring the main list
     * back over the search results.
     */
    private var isSearchOn: Boolean = false

    private val taxPercent = 30
    /**
     * Receiver for DATA_SYNCHED_BROADCAST. It is created and registered on the context in
     * initFragView and unregistered in onDestroyView, and every broadcast reloads from the first
     * page.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Number of the last page requested. getAllUploadedReceiptDetails increments it before
     * sending, so after a reset to 0 the first request asks for page 1. A failure or non-200 reply
     * for the current generation decrements it, so the same page is asked for again.
     */
    private var pageNumber: Int = 0
    /**
     * When false, the next reply is appended to documentsAL and the small load_more_bar is used
     * instead of the parent's blocking indicator. The scroll listener sets it false just before
     * asking for a further page.
     */
    private var isFirstCall: Boolean = false
    /**
     * Set when a page brings fewer than 10 rows or none, e.g. a reply of 7 rows. The scroll
     * listener stops asking for pages while it is true, until initialSetupForRV clears it.
     */
    private var isLastPage: Boolean = false
    /**
     * Row count of the last non-empty page; an empty page leaves it unchanged. showHideNoRecord
     * attaches the load-more scroll listener only when it is 10 or more.
     */
    private var currentSize: Int = 0
    /**
     * Counter bumped by each initialSetupForRV. Each fetch saves the value at send time, and a
     * reply whose saved value differs from the current one does not touch isLoding, pageNumber or
     * the list. E.g. a fetch sent at generation 4 and answered after a pull-to-refresh moved it to
     * 5 is dropped, except that it still hides its own progress indicator.
     */
    private var loadGeneration: Int = 0

    /**
     * isFirstCall starts true so the first fetch clears the list and uses the full progress. The
     * local receiver is registered in onCreateView and unregistered in onDestroyView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCall = true
    }

    /**
     * Property initializers run when the fragment is constructed, before onCreate. This receiver
     * is therefore already set when onCreateView registers it, even though it is declared below.
     */
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Gson returns null for a null extra, so a broadcast without
                // ReceiptNotificationMessage leaves the list as it is. Text that is not valid JSON
                // throws and is caught below.
                val receiptNotificationMessage: String? =
                    intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $receiptNotificationMessage")

                notificationReceiptModel =
                    Gson().fromJson(receiptNotificationMessage, ReceiptModel::class.java)

                if (notificationReceiptModel != null) {
                    // Any parsed receipt leads to a full reload from page 1. The receipt itself is
                    // only kept in notificationReceiptModel and does not patch a single row.
                    initialSetupForRV()
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
    }
    private var notificationReceiptModel: ReceiptModel? = null

    /**
     * Inflates the layout and lets initFragView build both lists and start the first load. It then
     * registers mUpdateReceiptStatusReceiver for the local updateReceiptStatusIntent action. A
     * failed registration is only printed, so the view is returned in every case.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        var rootView: View = inflater.inflate(R.layout.fragment_pendingsales, container, false)

        initFragView(rootView)

        //Register receiver
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                    mUpdateReceiptStatusReceiver,
                    IntentFilter("updateReceiptStatusIntent")
                )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return rootView
    }

    companion object {
        /**
         * Action of the app-wide broadcast, received through Context rather than
         * LocalBroadcastManager, that makes this fragment reload its list.
         */
        val DATA_SYNCHED_BROADCAST = "com.calreria.datasynced"
        /**
         * initialSetupForRV resets pageNumber to this value. Because the fetch increments before
         * sending, the first page asked for is 1.
         */
        private const val DEFAULT_PAGE_NUMBER = 0
    }

    /**
     * Sets up both RecyclerViews, the buttons and pull-to-refresh, then starts the first load and
     * registers the sync receiver. The adapters and layout managers must be assigned before
     * initialSetupForRV runs, because the reply path and showHideNoRecord use documentsAdapter,
     * documentsRV and linearLayoutManager.
     */
    private fun initFragView(rootView: View) {
        documentsRV = rootView.findViewById(R.id.documents_rv)
        noRecordRL = rootView.findViewById(R.id.no_record_rl)
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
        documentsAdapter = DocumentsSalesInvoiceAdapter(
            requireActivity(),
            requireContext(),
            documentsAL, this, this@pendingsalesFragment
        )
        documentsRV.adapter = documentsAdapter

        //search recycler view
        searchDocumentsRV = rootView.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        // The search list gets its own adapter, so selection state in the search results is kept
        // apart from selection in the main list.
        searchDocumentsAdapter = DocumentsSalesInvoiceAdapter(
            requireActivity(),
            requireContext(),
            searchDocumentsAL, this, this@pendingsalesFragment
        )
        searchDocumentsRV.adapter = searchDocumentsAdapter

        rootView.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)
        // initialSetupForRV stops the spinner right after it enqueues the request, so the spinner
        // does not stay on until the reply arrives.
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            ?.setOnRefreshListener {
                if (!isSearchOn) {
                    initialSetupForRV()
                } else {
                    rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                }
            }

        // The camera and gallery row is hidden when the parent was opened with a userEmailId
        // argument. It is shown otherwise, including when there is no parent at all.
        if (parentFragment != null) {
            //for check all receipt or particular users owner
            if ((parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId") != null) {
                rootView.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
            } else {
                rootView.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility =
                    View.VISIBLE
            }
        } else {
            rootView.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }

        //set event listener to RecyclerView
        implementRecyclerViewClickListeners()

        // The first load starts here, before onCreateView has registered
        // mUpdateReceiptStatusReceiver. The reply arrives later through Retrofit's callback.
        initialSetupForRV()
        // Each sync broadcast goes through initialSetupForRV, so it also closes any open action
        // mode and causes replies to earlier requests to be dropped.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                initialSetupForRV()
            }
        }
        if (context != null) {
            context?.registerReceiver(broadcastReceiver, IntentFilter(DATA_SYNCHED_BROADCAST))
        }
    }


    /**
     * Closes any open action mode, marks the search as on and hides the main list at once. Whether
     * the search list or the no-record view is shown is decided when the search reply arrives.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    /**
     * Does nothing unless a search is on. It empties the search list and hides both the search
     * list and the no-record view. Only then does it call showHideNoRecord, with isSearchOn
     * already false, so the main list or the no-record view comes back from documentsAL as it
     * stands; nothing is reloaded from the server.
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
     * Clears the reference without finishing the mode, so the next selection in onListItemSelect
     * starts a fresh action mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null
        }
    }

    /**
     * Toggles all rows of the given list. When every row is selected, the selection is cleared and
     * the text shows the no-item string; otherwise all rows are selected and the text shows the
     * new count. E.g. 3 of 5 selected selects all 5, and 5 of 5 clears. mActionMode must be open,
     * since its customView is reached with !!.
     */
    fun selectUnselectAllRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode?.title = ""
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .setText(R.string.no_item_select)
            mActionMode?.invalidate()
        } else {
            documentsAdapter.selectAllViews()
            mActionMode?.title = documentsAL.size.toString() + " selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                documentsAdapter.selectedCount
                    .toString() + " " + getString(R.string.item_selected)
            mActionMode?.invalidate()
        }
    }

    /**
     * Collects the selected rows and opens the note popup; nothing is sent until btn_done is
     * tapped. selectedIds maps positions in documentsAL to true, and the loop walks from the
     * highest key down, so updateNoteList holds the rows in reverse position order, e.g. positions
     * 1 and 4 give the rows at 4 and then 1.
     */
    fun updateNoteRows(documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: List<ReceiptModel>) {
        val selected: SparseBooleanArray = documentsAdapter.selectedIds!!
        val updateNoteList: ArrayList<ReceiptModel> = ArrayList()
        updateNoteList.clear()
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                updateNoteList.add(documentsAL[selected.keyAt(i)])
                println("updatelsirr"+updateNoteList)
            }
        }
        val dialog = Dialog(requireContext(), android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.add_description_popup)
        val window: Window = dialog.window!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val submitTV: TextView = dialog.findViewById(R.id.btn_done)
        val closeIV: ImageView = dialog.findViewById(R.id.iv_close)
        val noteET: EditText = dialog.findViewById(R.id.ed_note)
        dialog.setCancelable(true)
        // The back button cancels the popup, which the cancel listener turns into a dismiss. A
        // touch outside does nothing.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        dialog.setOnCancelListener {
            dialog.dismiss()
        }
        // Every submit finishes the action mode and closes the popup. The request is only sent
        // when at least one row was selected, and the note text is sent as typed, even when empty.
        submitTV.setOnClickListener {
            if (updateNoteList.size > 0) {
                noteSingleOrMultipleSelectReceipt(updateNoteList,documentsAdapter,documentsAL,noteET.text.toString())
            }
            mActionMode?.finish()
            dialog.cancel()

        }
        closeIV.setOnClickListener {
            dialog.dismiss()   }
    }

    /**
     * Sends one UpdateNoteRequest per receipt, all with the same note, in a single call. Only HTTP
     * 200 is acted on. A body with success true shows its message and reloads the whole list from
     * page 1 rather than patching rows, while success false only shows the message. When offline,
     * nothing is sent and the no-network dialog is shown.
     */
    internal fun noteSingleOrMultipleSelectReceipt(updateNoteList: List<ReceiptModel>, documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: List<ReceiptModel>,note: String) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val updateNoteRequestList = arrayListOf<UpdateNoteRequest>()
                val response: Call<BaseResponse>
                var count=0
                for (items in updateNoteList) {
                    val tag= UpdateNoteRequest()
                    tag.id = items.id
                    tag.receiptUploadNote=note
                    // count always equals the current list size here, so add(count, tag) appends
                    // and the requests keep the order of updateNoteList.
                    updateNoteRequestList.add(count,tag)
                    count+=1
                }
                response= ApiConnection.singleMultipleReceiptNote(updateNoteRequestList)
                KeyboardUtils.hideKeyboard(this)
                showHideDialogChild(true)
                response.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        System.out.println(
                            "MMC Receipt noterecipttt success " + Gson().toJson(response.body()) + "/n" + response.body().toString()
                        )
                        KeyboardUtils.hideKeyboard(this@pendingsalesFragment)
                        showHideDialogChild(false)
                        if (response.code() == 200) {

                            val resObj = response.body()
                            // A null body also takes the else branch, because only an explicit
                            // success of true counts.
                            if (resObj?.success == true) {
                                ProjectUtils.showToast(requireContext(), resObj?.message)

                                documentsAdapter.notifyDataSetChanged()
                                initialSetupForRV()

                            } else {
                                ProjectUtils.showToast(requireContext(), resObj?.message)
                            }

                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        System.out.println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }


    /**
     * Collects the selected rows of the given list, highest position first, and starts the delete
     * when there is at least one. The action mode is finished at once, without waiting for the
     * server's reply.
     */
    fun deleteRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        val selected: SparseBooleanArray = documentsAdapter.selectedIds!!
        val deleteReceiptModelList: ArrayList<ReceiptModel> = ArrayList()
        deleteReceiptModelList.clear()
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if (deleteReceiptModelList.size > 0) {
            deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList,documentsAdapter,documentsAL)
        }
        mActionMode?.finish()
    }

    /**
     * The list passed in is either documentsAL or searchDocumentsAL, matching documentsAdapter.
     * The success path casts it to MutableList, which holds for both because both are ArrayList
     * fields. The progress is shown only after the call has been built, so an exception while
     * building it leaves no indicator showing.
     */
    private fun deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: List<ReceiptModel>) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val response: Call<BaseResponse> = ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                showHideDialogChild(true)

                response.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        System.out.println("MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        // The parent's progress is hidden before the isAdded check, so it is
                        // cleared even when this fragment has already left. The list and dialogs
                        // are only touched while the fragment is attached.
                        if (!isAdded) return
                        if (response.code() == 200) {

                            val resObj = response.body()
                            if (resObj?.success == true) {
                                // On success the deleted receipts are removed from the shown list
                                // by equality and the adapter is refreshed. The main list is
                                // reloaded only after a delete from the search results.
                                ProjectUtils.showToast(requireContext(), resObj?.message)

                                (documentsAL as MutableList<ReceiptModel>).removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL !== this@pendingsalesFragment.documentsAL) initialSetupForRV()
                                showNoRecordIfEmpty(documentsAL)
                            } else {
                                ProjectUtils.showToast(requireContext(), resObj?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        if (!isAdded) return
                        System.out.println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Builds the list of selected rows, highest position first, and hands it to
     * archiveSingleOrMultipleReceipt. That method always sends isArchive = true, so this path only
     * archives. The action mode is finished before the reply arrives.
     */
    fun archiveUnArchiveRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        val selected: SparseBooleanArray = documentsAdapter.selectedIds!!
        val archiveReceiptModelList: ArrayList<ReceiptModel> = ArrayList()
        archiveReceiptModelList.clear()
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                archiveReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if (archiveReceiptModelList.size > 0) {
            archiveSingleOrMultipleReceipt(archiveReceiptModelList,documentsAdapter,documentsAL)
        }
        mActionMode?.finish()
    }

    /**
     * On a success reply, the archived receipts are removed from the given list by equality, and
     * the no-record view is shown if the list became empty. Unlike the delete path, an archive
     * from the search list does not reload the main list.
     */
    private fun archiveSingleOrMultipleReceipt(archieveReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: List<ReceiptModel>) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val isArchive = true

                val response: Call<BaseResponse> = ApiConnection.archivedOrUnarchivedReceipt(isArchive, archieveReceiptModelList)
                showHideDialogChild(true)

                response.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        System.out.println("MMC Receipt archiveSingleOrMultipleReceipt success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        if (response.code() == 200) {

                            val resObj = response.body()
                            if (resObj?.success == true) {
                                ProjectUtils.showToast(requireContext(), resObj?.message)

                                (documentsAL as MutableList<ReceiptModel>).removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                showNoRecordIfEmpty(documentsAL)
                            } else {
                                ProjectUtils.showToast(requireContext(), resObj?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        System.out.println("MMC Receipt archiveSingleOrMultipleReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Restarts paging. pageNumber goes back so the next fetch asks for page 1, and loadGeneration
     * moves on so replies to earlier fetches are dropped. isLoding is cleared so a fetch still in
     * flight does not block this one, and isFirstCall and isLastPage are reset so the reply
     * replaces the list and paging can go on. It also finishes any open action mode and stops the
     * refresh spinner.
     */
    fun initialSetupForRV() {
        pageNumber = DEFAULT_PAGE_NUMBER
        loadGeneration++
        isLoding = false
        isFirstCall = true
        isLastPage = false
        getAllUploadedReceiptDetails()

        mActionMode?.finish()
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
            false
    }

    //when clicked on search get search result from server
    private fun getSearchResult(searchVal: String) {
        // Searches the server with the fixed pending status and the typed text. The email filter
        // is the parent's userEmailId argument when it is set; otherwise an owner sends an empty
        // string and any other user type sends the signed-in email. The page loader also sends an
        // empty string for accountants, but this search does not.
        try {
            if (NetworkUtil.isOnline(requireContext())) {
                isLoding = true

                val userEmail: String? =
                    if (parentFragment != null && (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId") != null) {
                        (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
                    } else {
                        if (AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserType"
                            ) == UserType.OWNER.userType
                        ) {
                            ""
                        } else {
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserEmail"
                            )
                        }
                    }

                val response: Call<List<ReceiptModel>> = ApiConnection.getSearchReceipt(
                    "Pending for MMC Review",
                    searchVal,
                    userEmail,
                    false,
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ),
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    ),
                    true,
                    false,
                    false
                )
                showHideDialogChild(true)

                response.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        isLoding = false
                        System.out.println("MMC Receipt search success " + response.body())
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val allReceiptDetailsRes: List<ReceiptModel>? = response.body()
                            // The search list is cleared on every 200 reply, so an empty or null
                            // result replaces older results with the no-record view instead of
                            // leaving them on screen.
                            searchDocumentsAL.clear()
                            if (allReceiptDetailsRes != null) {
                                if (allReceiptDetailsRes.size > 0) {
                                    searchDocumentsAL.addAll(allReceiptDetailsRes)
                                    searchDocumentsAdapter.notifyDataSetChanged()
                                }
                            }
                            if (searchDocumentsAL.isEmpty()) {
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
                        // The parent's progress and isLoding are reset before the isAdded check,
                        // so both clear even when this fragment has left.
                        if (!isAdded) return
                        System.out.println("MMC Receipt search error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } else {
                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showHideDialogChild(false)
        }
    }

    /**
     * Fetches the next page for the company with the pending status. Nothing is sent when offline
     * or while isLoding is set. The request uses the same email rule as the search, except that
     * accountants also send an empty string, so owners and accountants both send no email filter.
     */
    private fun getAllUploadedReceiptDetails() {
        try {
            if (NetworkUtil.isOnline(requireContext()) && !isLoding) {
                try {
                    pageNumber++
                    println("isLoding before $isLoding")
                    isLoding = true
                    println("isLoding after $isLoding")

                    val userEmail: String? =
                        if (parentFragment != null && (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId") != null) {
                            (parentFragment as UploadSalesInvoiceFragment).arguments?.getString(
                                "userEmailId"
                            ).toString()
                        } else {
                            if (AppSharedPref.getStringPreferences(
                                    requireContext(),
                                    "prefKeyUserType"
                                ) == UserType.OWNER.userType || AppSharedPref.getStringPreferences(
                                    requireContext(),
                                    "prefKeyUserType"
                                ) == UserType.ACCOUNTANT.userType
                            ) {
                                ""
                            } else {
                                AppSharedPref.getStringPreferences(
                                    requireContext(),
                                    "prefKeyUserEmail"
                                )
                            }
                        }

                    val response: Call<List<ReceiptModel>> = ApiConnection.getCompanyReceipt(
                        AppSharedPref.getIntPreferences(
                            requireContext(),
                            "prefKeyUserCompanyId"
                        ),
                        "Pending for MMC Review",
                        pageNumber,
                        false,
                        userEmail,
                        true,
                        false,
                        false,
                        "",
                        ""
                    )
                    // Saved before enqueue because isFirstCall and loadGeneration are fields that
                    // the scroll listener or initialSetupForRV may change before the reply
                    // arrives. The reply uses firstCall to hide the same indicator this request
                    // showed.
                    val firstCall = isFirstCall
                    val generation = loadGeneration
                    if (isFirstCall) {
                        showHideDialogChild(true)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.VISIBLE
                    }

                    response.enqueue(object : Callback<List<ReceiptModel>> {
                        override fun onResponse(
                            call: Call<List<ReceiptModel>>,
                            response: Response<List<ReceiptModel>>
                        ) {
                            // Only the current generation releases isLoding. A stale reply must
                            // not clear the flag that now guards the newer fetch.
                            if (generation == loadGeneration) {
                                isLoding = false
                            }
                            System.out.println("MMC Receipt getAllUploadedReceiptDetails success " + response.body())
                            // The indicator is hidden even for a stale reply, because this request
                            // showed it.
                            if (firstCall) {
                                showHideDialogChild(false)
                            } else {
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                                    View.GONE
                            }
                            // Stale replies, and replies that arrive after the view is destroyed,
                            // stop here before any change to the list or pageNumber.
                            if (generation != loadGeneration || view == null) {
                                return
                            }
                            if (response.code() == 200) {
                                val allReceiptDetailsRes: List<ReceiptModel>? = response.body()
                                if (firstCall) {
                                    documentsAL.clear()

                                    //get offline receipts
                                    documentsAL.addAll(getAllOfflineUploadedReceiptDetails())
                                    documentsAdapter.notifyDataSetChanged()
                                }
                                // A full page is 10 rows, so fewer ends paging: a reply of 10
                                // keeps isLastPage false, while a reply of 7 or an empty or null
                                // body sets it. currentSize changes only for a non-empty page.
                                if (allReceiptDetailsRes != null && allReceiptDetailsRes.size > 0) {
                                    currentSize = 0
                                    currentSize = allReceiptDetailsRes.size
                                    if (currentSize < 10) {
                                        isLastPage = true
                                    }
                                    documentsAL.addAll(allReceiptDetailsRes)
                                    documentsAdapter.notifyDataSetChanged()
                                } else {
                                    isLastPage = true
                                }
                                // Runs only for a current 200 reply. On a fresh load, this is also
                                // where the load-more scroll listener gets attached.
                                showHideNoRecord()

                            } else {
                                pageNumber--
                            }
                        }

                        // Only status 200 fills the list; other codes roll back the page number.
                        // The result is added after any offline rows, so on the first page the
                        // local unsynced receipts stay at the top and server rows follow.
                        override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                            // A stale failure neither releases isLoding nor rolls back pageNumber,
                            // since both now belong to the newer fetch. Its indicator is still
                            // hidden below.
                            if (generation == loadGeneration) {
                                isLoding = false
                                pageNumber--
                            }
                            if (firstCall) {
                                showHideDialogChild(false)
                            } else {
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                                    View.GONE
                            }
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
                                false
                            System.out.println("MMC Receipt getAllUploadedReceiptDetails error " + t.message)
                            // Once the view is gone, the error dialog is skipped.
                            if (view == null) {
                                return
                            }
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })

                } catch (ex: Exception) {
                    // A failure while building or sending the request hides whichever indicator
                    // was shown for it.
                    ex.printStackTrace()
                    if (isFirstCall) {
                        showHideDialogChild(false)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.GONE
                    }
                }
            } else if (isFirstCall) {
                // This branch runs on a first load when offline or while another fetch is in
                // flight. In both cases the list is replaced with the local unsynced receipts only;
                // a later page keeps the rows already loaded.
                showHideDialogChild(false)

                documentsAL.clear()
                //get offline receipts
                documentsAL.addAll(getAllOfflineUploadedReceiptDetails())
                documentsAdapter.notifyDataSetChanged()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Buffer reused by getAllOfflineUploadedReceiptDetails, which clears and refills it on each
     * call and returns this same instance. Callers here copy the rows out with addAll straight
     * away.
     */
    private val offlineReceiptModelList: ArrayList<ReceiptModel> = ArrayList()

    /**
     * Reads the unsynced uploads stored in DatabaseHelper for the signed-in email and company, and
     * turns each row into a placeholder ReceiptModel with a fixed vendor, category and pending
     * status and a zero amount. billDate is stamped with the current time in yyyy-MM-dd'T'HH:mm:ss
     * form, while createdDate is read from the row's Date column. Any exception is printed and the
     * buffer is returned as it stands.
     */
    @SuppressLint("Range")
    private fun getAllOfflineUploadedReceiptDetails(): List<ReceiptModel> {
        try {
            val mDatabaseHelper = DatabaseHelper(requireContext())
            val cursor: Cursor = mDatabaseHelper.unsyncedLoginUserReceipt(
                AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserEmail"
                ).toString(), AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
            )
            offlineReceiptModelList.clear()
            try {
                println("database value size " + cursor.count)
                // Rows are read only when the cursor has any and moveToFirst succeeds. The
                // do-while then visits each row once.
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            val respType = cursor.getString(cursor.getColumnIndex("upload_type"))
                            val respName = cursor.getString(cursor.getColumnIndex("upload_name"))
                            val receiptPath = cursor.getString(cursor.getColumnIndex("upload_path"))
                            val createdDate = cursor.getString(cursor.getColumnIndex("Date"))

                            val offlineReceiptModel = ReceiptModel()
                            offlineReceiptModel.offlineReceiptName = respName
                            offlineReceiptModel.url = receiptPath
                            offlineReceiptModel.vendorName = "Unknown Vendor"
                            offlineReceiptModel.status = "Pending for MMC Review"
                            offlineReceiptModel.isRejected = false
                            offlineReceiptModel.category = "Uncategorized"
                            offlineReceiptModel.totalAmount = 0.00
                            offlineReceiptModel.billDate =
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())
                            offlineReceiptModel.createdDate = createdDate
                            offlineReceiptModel.uploadedBy =
                                AppSharedPref.getStringPreferences(
                                    requireContext(),
                                    "prefKeyUserFirstName"
                                ) + " " + AppSharedPref.getStringPreferences(
                                    requireContext(),
                                    "prefKeyUserLastName"
                                )
                            offlineReceiptModel.offlinReceiptType = respType
                            offlineReceiptModelList.add(offlineReceiptModel)
                        } while (cursor.moveToNext())
                    }
                }
            } finally {
                // The cursor is closed even when reading a row throws.
                cursor.close()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return offlineReceiptModelList
    }

    /**
     * Shows or hides the parent's indicator through UploadSalesInvoiceFragment.showHideDialog.
     * With no parent, nothing is shown.
     */
    fun showHideDialogChild(isShow: Boolean) {
        if (parentFragment != null) {
            val fragment = parentFragment as UploadSalesInvoiceFragment
            fragment.showHideDialog(isShow)
        }
    }

    /**
     * Shows or hides this fragment's own home_load_more_bar. Showing it also sets
     * FLAG_NOT_TOUCHABLE on the activity window, so the screen ignores touches until a hide clears
     * the flag. The visibility check keeps a second show from setting the flag again.
     */
    fun showHideDialog(isShow: Boolean) {
        if (isShow) {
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
     * Chooses between the main list and the no-record view from documentsAL, but never shows the
     * main list while the search list is visible. On a fresh load that brought a full page, it
     * swaps in a scroll listener that asks for the next page. Clearing old listeners first keeps
     * at most one listener after repeated reloads.
     */
    private fun showHideNoRecord() {
        if (isSearchOn) return // clearSearch() calls this again
        if (isFirstCall) {
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                if (currentSize >= 10) {
                    documentsRV.clearOnScrollListeners()
                    documentsRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            }

                            val visibleItemCount: Int = linearLayoutManager.childCount
                            val totalItemCount: Int = linearLayoutManager.itemCount
                            val pastVisibleItemPosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
                            if (!isLoding && !isLastPage) {
                                // The next page is requested when the last row is on screen after
                                // a scroll settles, e.g. 6 visible rows starting at position 14 of
                                // 20 gives 6 + 14 = 20 ≥ 20. findFirstVisibleItemPosition returns
                                // -1 for an empty list, which the second test rejects.
                                if (visibleItemCount + pastVisibleItemPosition >= totalItemCount && pastVisibleItemPosition >= 0) {
                                    // Cleared before the call, so the reply appends and uses
                                    // load_more_bar instead of replacing the list.
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails()
                                }
                            }
                        }
                    })
                }

            }
        } else {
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
     * Acts only when the list has become empty. It hides the RecyclerView that shows that list,
     * told apart by identity with searchDocumentsAL, and shows noRecordRL. A list that still has
     * rows leaves visibility as it is.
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
     * Both buttons are forwarded to the parent UploadSalesInvoiceFragment, which must be present
     * for the cast to succeed.
     */
    override fun onClick(vw: View?) {
        when (vw?.id) {
            R.id.camera_iv -> {
                (parentFragment as UploadSalesInvoiceFragment).captureImage()
            }
            R.id.gallery_iv -> (parentFragment as UploadSalesInvoiceFragment).checkGalleryPermission()
        }
    }

    /**
     * Adds row touch handling to both lists. A tap toggles a row only while an action mode is
     * open, while a long press always toggles and may start one. Each list passes its own adapter
     * and list, so selected positions refer to the list the user touched.
     */
    private fun implementRecyclerViewClickListeners() {

        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                documentsRV, object : RecyclerClick_Listener {
                    override fun onClick(view: View?, position: Int) {

                        if (mActionMode != null) {
                            //if action mode is enabled then call onListItemSelect function
                            onListItemSelect(position, documentsAdapter, documentsAL)
                        }
                    }

                    override fun onLongClick(view: View?, position: Int) {
                        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        onListItemSelect(position, documentsAdapter, documentsAL)
                    }
                })
        )

        searchDocumentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                searchDocumentsRV, object : RecyclerClick_Listener {
                    override fun onClick(view: View?, position: Int) {

                        if (mActionMode != null) {
                            //if action mode is enabled then call onListItemSelect function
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
     * Toggles the row, starts the action mode on the first selection and finishes it when the
     * count drops to 0, then updates the title and count text. The cast to ArrayList holds for
     * both lists passed in here. This fragment passes 0 to ToolbarActionModeCallback3, where
     * ReadysalesFragment passes 1.
     */
    private fun onListItemSelect(
        position: Int,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems = documentsAdapter.selectedCount > 0

        if (hasCheckedItems && mActionMode == null)
        // there are some selected items, start the actionMode
            mActionMode =
                (requireActivity() as AppCompatActivity).startSupportActionMode(
                    ToolbarActionModeCallback3(
                        requireContext(),
                        this@pendingsalesFragment,
                        0,
                        documentsAdapter,
                        documentsAL as ArrayList<ReceiptModel>
                    )
                )
        else if (!hasCheckedItems && mActionMode != null)
        // there no selected items, finish the actionMode
            mActionMode?.finish()

        mActionMode?.title = documentsAdapter.selectedCount.toString() + " selected"
        if (mActionMode != null) {
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                documentsAdapter.selectedCount
                    .toString() + " " + getString(R.string.item_selected)
        }
    }


    /**
     * Unregisters the local receiver added in onCreateView and the context receiver added in
     * initFragView. A failure is only printed, so the rest of teardown still runs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUpdateReceiptStatusReceiver)

            if (context != null) {
                context?.unregisterReceiver(broadcastReceiver)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Single-row version of noteSingleOrMultipleSelectReceipt, called by the adapter with the row
     * id and the popup it showed. The popup is cancelled only on a success reply, so it stays open
     * after an error, a failure or when offline.
     */
    override fun onUpdateNoteItemClicked1(note: String, tagID: Int, dialog: Dialog) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val updateNoteRequestList = arrayListOf<UpdateNoteRequest>()
                val response: Call<BaseResponse>
                val tag= UpdateNoteRequest()
                tag.id = tagID
                tag.receiptUploadNote=note
                updateNoteRequestList.add(tag)
                response= ApiConnection.singleMultipleReceiptNote(updateNoteRequestList)
                KeyboardUtils.hideKeyboard(this)
                showHideDialogChild(true)
                response.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        System.out.println(
                            "MMC Receipt noteReceipt adapter success " + Gson().toJson(response.body()) + "/n" + response.body().toString()
                        )
                        KeyboardUtils.hideKeyboard(this@pendingsalesFragment)
                        showHideDialogChild(false)
                        if (response.code() == 200) {

                            val resObj = response.body()
                            if (resObj?.success == true) {
                                ProjectUtils.showToast(requireContext(), resObj?.message)

                                documentsAdapter.notifyDataSetChanged()
                                dialog.cancel()
                                initialSetupForRV()

                            } else {
                                ProjectUtils.showToast(requireContext(), resObj?.message)
                            }

                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        System.out.println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            requireContext().getString(R.string.something_went_wrong_title),
                            requireContext().getString(R.string.something_went_wrong_message)
                        )
                    }
                })

            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                showHideDialogChild(false)
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                requireContext().getString(R.string.msg_net_not_found_title),
                requireContext().getString(R.string.msg_net_not_found_message)
            )
        }
    }




}
