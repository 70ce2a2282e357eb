/*
 * Shows receipts in the pending-review status as a paged list, with the user's unsynced local
 * uploads from DatabaseHelper placed ahead of the server pages fetched through ApiConnection. A
 * second RecyclerView with its own adapter holds search results, and the two lists and a no-record
 * layout are shown in turn depending on the search state and whether a list is empty. Every reload
 * goes through initialSetupForRV, which resets the paging fields (pageNumber, isLoding,
 * isFirstCall, isLastPage) and requests page one. Swipe-to-refresh, the two broadcast receivers
 * and successful note updates all trigger it, and listRequestId makes responses from superseded
 * requests be dropped. Long-press selection opens an action mode, and the public row methods act
 * on whichever adapter and list are passed to them.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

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
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.adpter.DocumentsRVAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener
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
import com.calreria.mmcreceipt.utility.ToolbarActionModeCallback2
import com.calreria.mmcreceipt.utility.UserType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PendingDocumentsFragment : Fragment(),
    View.OnClickListener, OnUpdateNoteItemClickListener {
    /**
     * Main list and the backing list of documentsAdapter, so each change must be followed by a
     * notify call. After a first-page load it holds the offline rows first, and each later server
     * page is appended to the end.
     */
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    /**
     * Backing list of searchDocumentsAdapter. Each search response clears it and refills it
     * completely, so it only ever holds the latest search.
     */
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    /**
     * Reused buffer: getAllOfflineUploadedReceiptDetails clears it, refills it and returns this
     * same instance. Callers copy it into documentsAL with addAll, so the main list never aliases
     * the buffer.
     */
    private var offlineReceiptModelList: MutableList<ReceiptModel> = ArrayList()
    private lateinit var documentsRV: RecyclerView
    private lateinit var documentsAdapter: DocumentsRVAdapter
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var searchDocumentsAdapter: DocumentsRVAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    private lateinit var noRecordRL: RelativeLayout
    /**
     * Size of the last non-empty server page. showHideNoRecord installs the scroll-to-load
     * listener only when this is at least 10. A page with fewer than 10 rows marks isLastPage
     * instead.
     */
    private var currentSize = 0
    /**
     * When true, a page request is in flight and further page loads are refused.
     */
    private var isLoding = false
    /**
     * True while a search request is in flight.
     */
    private var isSearchLoding = false
    /**
     * True while the current list load is a page-one reload. It decides whether the parent's
     * blocking dialog or the load-more bar is shown, and whether documentsAL is cleared and
     * reseeded with offline rows before the page is added.
     */
    private var isFirstCall = false
    /**
     * Set by onSearch and cleared by clearSearch. While it is set, swipe-to-refresh only stops the
     * spinner, and showHideNoRecord returns at once so it does not change visibility behind the
     * search results.
     */
    private var isSearchOn = false
    /**
     * Set once a page comes back empty or shorter than 10 rows; the scroll listener then stops
     * asking for more. Only initialSetupForRV resets it.
     */
    private var isLastPage = false
    /**
     * Incremented before each list request, so the first request after a reset sends page 1. It is
     * decremented again on a non-200 response or a failure, so the next attempt asks for the same
     * page.
     */
    private var pageNumber = 0
    /**
     * Counter that each list request captures as its own id. A callback whose id no longer matches
     * belongs to a superseded request and is ignored. Example: page 2 is sent with id 3, then a
     * refresh sends page 1 with id 4; when id 3 answers it only hides the load-more bar and leaves
     * the list and flags alone.
     */
    private var listRequestId = 0
    private val taxPercent = 30
    /**
     * Non-null while the selection action mode is active. A single tap toggles selection only in
     * that state. setNullToActionMode clears it, and a new action mode can start only after that.
     */
    var mActionMode: ActionMode? = null
    /**
     * Last receipt parsed from a status-update broadcast. It is only checked for null to decide
     * whether to reload.
     */
    private var notificationReceiptModel: ReceiptModel? = null
    /**
     * Receiver for DATA_SYNCHED_BROADCAST registered on the context. It is replaced each time the
     * view is built and unregistered in onDestroy.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Registers the local status receiver for the whole fragment lifetime rather than the view
     * lifetime, paired with the unregister in onDestroy. It also marks the first load as a
     * page-one load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCall = true
        try {

            // The registration is wrapped in try and catch, so a failure is only printed and the
            // fragment still works without status updates.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mUpdateReceiptStatusReceiver,
                IntentFilter("updateReceiptStatusIntent")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the fragment is reported as no longer visible to the user, any open selection action
     * mode is ended, so selections and the contextual toolbar do not stay on screen for a hidden
     * list.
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
        val root = inflater.inflate(R.layout.fragment_documents, container, false)
        // Builds both lists, wires listeners and receivers, and starts the first load before the
        // view is returned. This means view is still null inside that first load.
        initFragView(root)
        return root
    }

    /**
     * Gives the main list and the search list separate layout managers and adapters over
     * documentsAL and searchDocumentsAL. Each adapter also gets the child fragment manager and
     * this fragment as its last argument. The later steps set up camera and gallery buttons,
     * swipe-to-refresh, selection listeners and the data-synced receiver, then trigger the initial
     * page load.
     */
    private fun initFragView(root: View) {
        documentsRV = root.findViewById(R.id.documents_rv)
        noRecordRL = root.findViewById(R.id.no_record_rl)
        linearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        documentsRV.layoutManager = linearLayoutManager
        documentsAdapter =
            DocumentsRVAdapter(
                requireActivity(),
                requireContext(),
                documentsAL,
                childFragmentManager,
                this
            )
        documentsRV.adapter = documentsAdapter

        searchDocumentsRV = root.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter =
            DocumentsRVAdapter(
                requireActivity(),
                requireContext(),
                searchDocumentsAL,
                childFragmentManager,
                this
            )
        searchDocumentsRV.adapter = searchDocumentsAdapter

        val cameraIV: ImageView = root.findViewById(R.id.camera_iv)
        cameraIV.setOnClickListener(this)

        val galleryIV: ImageView = root.findViewById(R.id.gallery_iv)
        galleryIV.setOnClickListener(this)

        val mSwipeRefreshLayout: SwipeRefreshLayout? = root.findViewById(R.id.swipe_refresh_layout)
        // Refresh reloads the main list only when no search is active. During a search it just
        // stops the spinner, because there is no paged reload for search results.
        mSwipeRefreshLayout?.setOnRefreshListener {
            if (!isSearchOn)
                initialSetupForRV()
            else
                mSwipeRefreshLayout?.isRefreshing = false
        }
        // When the parent HomeFragment was given a userEmailId argument, the camera and gallery
        // picker row is hidden. The same argument is sent as the email filter in both the list and
        // the search requests.
        if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString("userEmailId") != null) {
            root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
        } else {
            root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }
        implementRecyclerViewClickListeners()
        println("Pendingtab")
        initialSetupForRV()
        // A receiver left over from an earlier view of this fragment is unregistered before it is
        // replaced. Without this, every view recreation would add another registration and each
        // sync broadcast would trigger several reloads.
        if (this::broadcastReceiver.isInitialized)
            context?.unregisterReceiver(broadcastReceiver)
        // Each data-synced broadcast reloads from page one. That re-reads the unsynced rows from
        // the database and fetches the server list again.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(contxt: Context, intent: Intent) {
                initialSetupForRV()
            }
        }
        if (context != null) {
            context?.registerReceiver(broadcastReceiver, IntentFilter(DATA_SYNCHED_BROADCAST))
        }
    }

    /**
     * The progress dialog belongs to the parent HomeFragment. Without a parent fragment, show and
     * hide requests do nothing.
     */
    fun showHideDialogChild(show: Boolean) {
        if (parentFragment != null)
            (parentFragment as HomeFragment).showHideDialog(show)
    }

    /**
     * Both lists get the same touch behaviour but pass their own adapter and list, so selection is
     * tracked per list. A long press always toggles the row and can start the action mode; a tap
     * only toggles while the action mode is already open.
     */
    private fun implementRecyclerViewClickListeners() {
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                requireActivity(),
                documentsRV,
                object :
                    RecyclerClick_Listener {
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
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
                requireActivity(),
                searchDocumentsRV,
                object :
                    RecyclerClick_Listener {
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
                            onListItemSelect(position, searchDocumentsAdapter, searchDocumentsAL)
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

    /**
     * Toggles the row, then compares the adapter's selected count with zero. The first selection
     * starts the action mode with a ToolbarActionModeCallback2 built from this fragment, mode 0,
     * the adapter and the list. Removing the last selection finishes it. While an action mode is
     * stored, its title and custom text show the count; for example, three selected rows give "3
     * selected".
     */
    private fun onListItemSelect(
        position: Int,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems: Boolean = documentsAdapter.selectedCount > 0
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                ToolbarActionModeCallback2(
                    requireContext(),
                    (this@PendingDocumentsFragment),
                    0,
                    documentsAdapter,
                    documentsAL as ArrayList<ReceiptModel>
                )
            )
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode?.finish()
        }
        if (mActionMode != null) {
            //set action mode title on item selection
            mActionMode!!.title = "" + documentsAdapter.selectedCount + " selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "" + documentsAdapter.selectedCount + " " + getString(R.string.item_selected)
        }
    }

    /**
     * The field is set back to null only here. Until then onListItemSelect treats the action mode
     * as open and will not start a new one.
     */
    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    /**
     * Works as a toggle. If every row is selected it clears the selection and shows the no-item
     * text; otherwise it selects all rows. Example: five rows with three selected becomes five
     * selected and the title "5 selected". It expects mActionMode to be set, because the custom
     * view is read through a non-null assertion.
     */
    fun selectUnselectAllRows(
        documentsAdapter: DocumentsRVAdapter,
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
            mActionMode?.title = "" + documentsAL.size + " selected"
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "" + documentsAdapter.selectedCount + " " + getString(R.string.item_selected)
            mActionMode?.invalidate()
        }
    }

    /**
     * Collects the selected rows, sends them to the server for deletion and closes the action mode
     * at once, before any reply arrives. The selected rows are removed from the list only after
     * the server reports success.
     */
    fun deleteRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        // delete all the selected rows
        val selected: SparseBooleanArray = documentsAdapter.selectedIds
        val deleteReceiptModelList = mutableListOf<ReceiptModel>()
        deleteReceiptModelList.clear()
        // Keys of the selection array are positions in the given list, and entries whose value is
        // false are skipped. The order is reversed here, but removal later matches rows by
        // equality, so the order does not matter.
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if (deleteReceiptModelList.size > 0)
            deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList, documentsAdapter, documentsAL)
        mActionMode?.finish()
    }

    /**
     * Gathers the selected rows and opens a note dialog. On Done, the single entered note is
     * applied to every selected receipt in one request. An empty selection makes Done only close
     * the dialog. Any text, including an empty string, is sent as entered.
     */
    fun updateNoteRows(documentsAdapter: DocumentsRVAdapter, documentsAL: List<ReceiptModel>) {
        // collect all the selected rows
        val selected: SparseBooleanArray = documentsAdapter.selectedIds
        val updateNoteList = mutableListOf<ReceiptModel>()
        updateNoteList.clear()
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                updateNoteList.add(documentsAL[selected.keyAt(i)])
            }
        }
        // Create custom dialog object
        val dialog = Dialog(requireContext(), android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.add_description_popup)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        val done = dialog.findViewById(R.id.btn_done) as TextView
        val cancel = dialog.findViewById(R.id.iv_close) as ImageView
        val description = dialog.findViewById(R.id.ed_note) as EditText

        // Back cancels the dialog, but a touch outside it does not. The cancel listener below
        // turns a cancel into a dismiss.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnCancelListener { dialog.dismiss() }

        // Done sends the note, ends the action mode and closes the dialog right away, without
        // waiting for the server. The result then appears only as a toast or an error dialog.
        done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (updateNoteList.size > 0)
                    noteSingleOrMultipleSelectReceipt(
                        updateNoteList,
                        documentsAdapter,
                        documentsAL,
                        description.text.toString()
                    )
                mActionMode?.finish()
                dialog.cancel()
            }
        })
        cancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Sends one UpdateNoteRequest per receipt id, all with the same note text (the parameter named
     * toString), in a single call. On success it reloads from page one instead of changing rows
     * locally. When offline it only shows the no-network dialog, and nothing is queued for later.
     */
    internal fun noteSingleOrMultipleSelectReceipt(
        noteReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: List<ReceiptModel>,
        toString: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mReceiptUpdateNoteModelList = ArrayList<UpdateNoteRequest>()
                noteReceiptModelList.forEachIndexed { index, element ->
                    var mReceiptUpdateNoteModel = UpdateNoteRequest()
                    mReceiptUpdateNoteModel.id = element.id
                    mReceiptUpdateNoteModel.receiptUploadNote = toString
                    // The index always equals the current list size, so this call appends.
                    mReceiptUpdateNoteModelList.add(index, mReceiptUpdateNoteModel)
                }

                val mNoteReceiptCall =
                    ApiConnection.singleMultipleReceiptNote(mReceiptUpdateNoteModelList)
                KeyboardUtils.hideKeyboard(this)
                showHideDialogChild(true)
                mNoteReceiptCall.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt noterecipttt success ${Gson().toJson(response.body())}/n${response.body()}"
                        )
                        KeyboardUtils.hideKeyboard(this@PendingDocumentsFragment)
                        showHideDialogChild(false)
                        // The progress dialog is hidden before this check, so it never stays up.
                        // The check then stops requireContext from being called, and throwing, on
                        // a fragment that has been detached.
                        if (!isAdded) return
                        // A non-200 response hides the progress dialog and shows no message.
                        if (response.code() == 200) {
                            val mBaseResponse = response.body()
                            if (mBaseResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                                documentsAdapter.notifyDataSetChanged()
                                initialSetupForRV()
                            } else
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error ${t.message}")
                        if (!isAdded) return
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
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }

    /**
     * Asks the server to delete the given receipts. On a success reply it removes them from the
     * passed list and updates the adapter. When the passed list becomes empty, the main list is
     * hidden and the no-record layout shown. Offline, only the no-network dialog appears. A
     * non-200 reply shows nothing, and a failure shows the generic error dialog.
     */
    private fun deleteSingleOrMultipleSelectReceipt(
        deleteReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mDeleteReceiptCall =
                    ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                showHideDialogChild(true)
                mDeleteReceiptCall.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt deleteSingleOrMultipleSelectReceipt success ${
                                Gson().toJson(
                                    response.body()
                                )
                            }/n${response.body()}"
                        )
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val mBaseResponse = response.body()
                            if (mBaseResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                                // The removed items are the very instances taken from documentsAL,
                                // so removeAll finds them by equality. The list is then updated
                                // locally; a delete from the search results also reloads the main
                                // list behind them.
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) { documentsRV.visibility = View.GONE; noRecordRL.visibility = View.VISIBLE }
                                if (documentsAL !== this@PendingDocumentsFragment.documentsAL) initialSetupForRV()
                            } else
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error ${t.message}")
                        if (!isAdded) return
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
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }

    /**
     * Same selection walk as deleteRows, but the rows go to the archive request. The action mode
     * is finished right away, whether or not anything was selected.
     */
    fun archiveUnArchiveRows(
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // archive all the selected rows
        val selected: SparseBooleanArray = documentsAdapter.selectedIds
        val archieveReceiptModelList = mutableListOf<ReceiptModel>()
        archieveReceiptModelList.clear()
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                archieveReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if (archieveReceiptModelList.size > 0)
            archiveSingleOrMultipleReceipt(
                archieveReceiptModelList,
                documentsAdapter,
                documentsAL
            )
        mActionMode?.finish()
    }

    /**
     * Works like the delete path: on success the archived rows are removed from the passed list
     * and the empty state is shown if nothing is left. Unlike delete, a change to the search list
     * does not also reload the main list.
     */
    private fun archiveSingleOrMultipleReceipt(
        archieveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The first argument is true for every call made from this fragment.
                val mArchieveReceiptCall =
                    ApiConnection.archivedOrUnarchivedReceipt(true, archieveReceiptModelList)
                showHideDialogChild(true)
                mArchieveReceiptCall.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt archiveSingleOrMultipleReceipt success ${
                                Gson().toJson(
                                    response.body()
                                )
                            }/n${response.body()}"
                        )
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val mBaseResponse = response.body()
                            if (mBaseResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                                documentsAL.removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) { documentsRV.visibility = View.GONE; noRecordRL.visibility = View.VISIBLE }
                            } else
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt archiveSingleOrMultipleReceipt error ${t.message}")
                        if (!isAdded) return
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
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }

    /**
     * Resets the paging state before loading, because getAllUploadedReceiptDetails refuses to run
     * while isLoding is true. Clearing that flag lets a refresh start even while an older page
     * request is pending, and listRequestId then discards the older reply. The action mode is
     * ended because row positions will change. The swipe spinner is stopped as soon as the request
     * is sent, not when the reply arrives.
     */
    fun initialSetupForRV() {
        pageNumber = 0
        isLoding = false
        isFirstCall = true
        isLastPage = false
        getAllUploadedReceiptDetails()
        mActionMode?.finish()
        // the view does not exist yet while it is being created
        val mSwipeRefreshLayout: SwipeRefreshLayout? =
            view?.findViewById(R.id.swipe_refresh_layout)
        mSwipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Decides between the main list and the no-record layout. It leaves the main list hidden while
     * the search list is visible. After a page-one load with at least 10 rows in the last page, it
     * replaces any earlier scroll listeners with one that loads the next page. Later pages only
     * adjust visibility, because the installed listener stays in place.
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
                //pagination
                if (currentSize >= 10) {
                    // Clearing first keeps a single pagination listener, even though every refresh
                    // passes through here again.
                    documentsRV.clearOnScrollListeners()
                    documentsRV.addOnScrollListener(
                        object : RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)
                            }

                            override fun onScrollStateChanged(
                                recyclerView: RecyclerView,
                                newState: Int
                            ) {
                                super.onScrollStateChanged(recyclerView, newState)
                                if (recyclerView.layoutManager is LinearLayoutManager)
                                    (recyclerView.layoutManager as LinearLayoutManager?)!!.findLastVisibleItemPosition()
                                val visibleItemCount = linearLayoutManager.childCount
                                val totalItemCount = linearLayoutManager.itemCount
                                val firstVisibleItemPosition =
                                    linearLayoutManager.findFirstVisibleItemPosition()
                                if (!isLoding && !isLastPage) {
                                    // The next page is requested when the visible rows reach the
                                    // end of the list. Example: 5 visible rows, first visible
                                    // position 15 and 20 rows in total gives 20 >= 20, so a load
                                    // starts. The first-position check excludes -1, which is
                                    // returned when nothing is laid out.
                                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                                        // Marking the load as a later page makes its response
                                        // append rows and show the load-more bar instead of
                                        // clearing the list.
                                        isFirstCall = false
                                        getAllUploadedReceiptDetails()
                                    }
                                }
                            }
                        }
                    )
                }
            }
        } else {
            // Later-page loads only adjust visibility, because the scroll listener from the first
            // page is still attached.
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
     * Both picker buttons hand off to the parent HomeFragment, which must be the parent for these
     * casts to hold.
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
     * The local receiver is unregistered first, so it is removed even if the second step throws.
     * If no view was ever built, reading broadcastReceiver throws, and the catch absorbs that.
     */
    override fun onDestroy() {
        try {
            //unregister the receipt status receiver and the sync receiver
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(mUpdateReceiptStatusReceiver)
            if (context != null) {
                context?.unregisterReceiver(broadcastReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Single-receipt note update, reached through OnUpdateNoteItemClickListener with the receipt
     * id and the dialog that collected the note. Only a successful reply closes that dialog and
     * reloads from page one. On failure the dialog stays open with the typed note, and an error
     * dialog is shown on top.
     */
    override fun onUpdateNoteItemClicked(message: String, pendingId: Int, dialog: Dialog) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val mReceiptUpdateNoteModelList = mutableListOf<UpdateNoteRequest>()
                var mReceiptUpdateNoteModel = UpdateNoteRequest()
                mReceiptUpdateNoteModel.id = pendingId
                mReceiptUpdateNoteModel.receiptUploadNote = message
                mReceiptUpdateNoteModelList.add(mReceiptUpdateNoteModel)

                val mNoteReceiptCall =
                    ApiConnection.singleMultipleReceiptNote(mReceiptUpdateNoteModelList)
                KeyboardUtils.hideKeyboard(this)
                showHideDialogChild(true)
                mNoteReceiptCall.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt noteReceipt adapter success ${Gson().toJson(response.body())}/n${response.body()}"
                        )
                        KeyboardUtils.hideKeyboard(this@PendingDocumentsFragment)
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val mBaseResponse = response.body()
                            if (mBaseResponse?.success == true) {
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                                documentsAdapter.notifyDataSetChanged()
                                dialog.cancel()
                                initialSetupForRV()
                            } else
                                ProjectUtils.showToast(requireContext(), mBaseResponse?.message)
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error ${t.message}")
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            requireContext().getString(R.string.something_went_wrong_title),
                            requireContext().getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Unlike the other request paths, this catch also hides the progress dialog, which
                // may already have been shown.
                showHideDialogChild(false)
                e.printStackTrace()
            }
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            requireContext().getString(R.string.msg_net_not_found_title),
            requireContext().getString(R.string.msg_net_not_found_message)
        )
    }

    /**
     * Created when the fragment is constructed, so it already exists when onCreate registers it.
     * It parses the broadcast's JSON extra into a ReceiptModel. Gson returns null for a null
     * string, and no reload happens then. Malformed JSON throws and is caught, also without a
     * reload.
     */
    private val mUpdateReceiptStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Extract data included in the Intent
                val notificationReceiptMessage =
                    intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $notificationReceiptMessage")
                notificationReceiptModel = Gson().fromJson(
                    notificationReceiptMessage, ReceiptModel::class.java
                )
                if (notificationReceiptModel != null)
                    initialSetupForRV()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Ends any selection, hides the main list and starts the search. isSearchOn is set even if
     * getSearchResult then refuses to send a request.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    /**
     * Does nothing unless a search is active. Clearing isSearchOn before calling showHideNoRecord
     * lets that method run, so it can show the main list again or bring the no-record layout back
     * for an empty list. This method uses requireView, so it must only be called while the view
     * exists.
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
            val mSwipeRefreshLayout: SwipeRefreshLayout? =
                requireView().findViewById(R.id.swipe_refresh_layout)
            mSwipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Chooses the email filter in order: the parent's userEmailId argument, then an empty string
     * for an owner, otherwise the user's own stored email. Unlike the list request, an accountant
     * here sends their own email. When offline, or while a previous search is still pending, the
     * else branch shows the no-network dialog.
     */
    private fun getSearchResult(searchVal: String) {
        try {
            // The search has its own flag, so it also runs while a page request is pending.
            if (NetworkUtil.isOnline(requireContext()) && !isSearchLoding) {
                isSearchLoding = true
                val email =
                    if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString(
                            "userEmailId"
                        ) != null
                    )
                        (this@PendingDocumentsFragment.parentFragment as HomeFragment).arguments?.getString(
                            "userEmailId"
                        )
                    else if (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserType"
                        ) == UserType.OWNER.userType
                    ) ""
                    else AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
                val secondTypeUploadType =
                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
                val mSearchReceiptListCall =
                    ApiConnection.getSearchReceipt(
                        "Pending for MMC Review",
                        searchVal,
                        email,
                        false,
                        secondTypeUploadType,
                        AppSharedPref.getIntPreferences(
                            requireContext(),
                            "prefKeyUserCompanyId"
                        ),
                        false,
                        true,
                        false
                    )
                showHideDialogChild(true)
                mSearchReceiptListCall.enqueue(object : Callback<List<ReceiptModel>?> {
                    override fun onResponse(
                        call: Call<List<ReceiptModel>?>,
                        response: Response<List<ReceiptModel>?>
                    ) {
                        // The flag is cleared before the isAdded check, so a reply that arrives
                        // after detachment still allows later searches.
                        isSearchLoding = false
                        println("MMC Receipt search success ${response.body()}")
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val mArchivedReceiptList = response.body()
                            // The old results are cleared even when the new result is empty or
                            // null, so earlier matches never stay in the list.
                            searchDocumentsAL.clear()
                            if ((mArchivedReceiptList != null) && (mArchivedReceiptList.isNotEmpty())) {
                                searchDocumentsAL.addAll(mArchivedReceiptList)
                                searchDocumentsAdapter.notifyDataSetChanged()
                            }
                            // The main list stays hidden in both cases because onSearch hid it.
                            // Only clearSearch brings it back.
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

                    override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                        isSearchLoding = false
                        showHideDialogChild(false)
                        println("MMC Receipt search error ${t.message}")
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } else {
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }

    /**
     * Loads the next server page. The email filter is the parent's userEmailId argument, otherwise
     * an empty string for owners and accountants, otherwise the user's own email. The first page
     * shows the parent's blocking dialog, and later pages show the load-more bar. The same branch
     * that chose the indicator hides it in the callbacks, using the isFirstCall value current at
     * that time.
     */
    private fun getAllUploadedReceiptDetails() {
        try {
            if (NetworkUtil.isOnline(requireContext()) && !isLoding) {
                try {
                    pageNumber++
                    println("isLoding before $isLoding")
                    // isLoding is set before enqueueing and cleared in both callbacks. Until then
                    // no further page load is sent; a search has its own isSearchLoding flag.
                    isLoding = true
                    println("isLoding after $isLoding")
                    val email: String? =
                        if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString(
                                "userEmailId"
                            ) != null
                        )
                            (this@PendingDocumentsFragment.parentFragment as HomeFragment).arguments?.getString(
                                "userEmailId"
                            )
                        else if (AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserType"
                            ) ==
                            UserType.OWNER.userType ||
                            AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserType"
                            ) ==
                            UserType.ACCOUNTANT.userType
                        ) ""
                        else AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )
                    val mPendingReceiptListCall =
                        ApiConnection.getCompanyReceipt(
                            AppSharedPref.getIntPreferences(
                                requireContext(),
                                "prefKeyUserCompanyId"
                            ),
                            "Pending for MMC Review",
                            pageNumber,
                            false,
                            email,
                            false,
                            true,
                            false,
                            "",
                            ""
                        )
                    if (isFirstCall)
                        showHideDialogChild(true)
                    else (requireView().findViewById<ProgressBar>(R.id.load_more_bar))?.visibility =
                        View.VISIBLE
                    // The pre-increment gives this request a new id, which the callbacks compare
                    // with the latest one.
                    val requestId = ++listRequestId
                    mPendingReceiptListCall.enqueue(object : Callback<List<ReceiptModel>?> {
                        override fun onResponse(
                            call: Call<List<ReceiptModel>?>,
                            response: Response<List<ReceiptModel>?>
                        ) {
                            // A superseded reply only hides the load-more bar. isLoding,
                            // pageNumber and the list belong to the newer request and are left
                            // untouched.
                            if (requestId != listRequestId) {
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                                return
                            }
                            isLoding = false
                            println("MMC Receipt getAllUploadedReceiptDetails success ${response.body()}")
                            if (isFirstCall)
                                showHideDialogChild(false)
                            else (view?.findViewById<ProgressBar>(R.id.load_more_bar))?.visibility =
                                View.GONE
                            if (response.code() == 200) {
                                val mPendingReceiptList = response.body()
                                // On a page-one load the list is rebuilt with the current offline
                                // rows first, so unsynced local uploads always come before server
                                // rows.
                                if (isFirstCall) {
                                    documentsAL.clear()
                                    documentsAL.addAll(getAllOfflineUploadedReceiptDetails())
                                    documentsAdapter.notifyDataSetChanged()
                                }
                                if ((mPendingReceiptList != null) && (mPendingReceiptList.isNotEmpty())) {
                                    // Example: a page of 7 rows sets currentSize to 7 and
                                    // isLastPage to true, so no further page is requested. A page
                                    // of 10 rows keeps paging open.
                                    currentSize = 0
                                    currentSize = mPendingReceiptList.size
                                    if (currentSize < 10)
                                        isLastPage = true
                                    documentsAL.addAll(mPendingReceiptList)
                                    documentsAdapter.notifyDataSetChanged()
                                } else
                                    isLastPage = true
                                showHideNoRecord()
                            } else
                                pageNumber--
                        }

                        override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                            if (requestId != listRequestId) {
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                                return
                            }
                            isLoding = false
                            // Rolling back keeps pageNumber equal to the last page actually
                            // received.
                            pageNumber--
                            if (isFirstCall)
                                showHideDialogChild(false)
                            else (view?.findViewById<ProgressBar>(R.id.load_more_bar))?.visibility =
                                View.GONE
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.setRefreshing(
                                false
                            )
                            println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                            // Checking context instead of isAdded still avoids the requireContext
                            // exception after detachment.
                            if (context == null) return
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                } catch (e: Exception) {
                    // An exception while building or sending the request only hides the progress
                    // indicator.
                    e.printStackTrace()
                    if (isFirstCall)
                        showHideDialogChild(false)
                    else (requireView().findViewById<ProgressBar>(R.id.load_more_bar))?.visibility =
                        View.GONE
                }
            } else if (isFirstCall) {
                // On a first load when offline, or while a request is in flight, only the local
                // unsynced rows are shown; a later page keeps the rows already loaded. pageNumber
                // is left unchanged here.
                showHideDialogChild(false)
                documentsAL.clear()
                documentsAL.addAll(getAllOfflineUploadedReceiptDetails())
                documentsAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the current user's unsynced uploads, filtered by stored email and company id, and
     * turns each row into a placeholder ReceiptModel. Each model has a fixed vendor, the pending
     * status, no category, an amount of 0, a bill date of now, the stored creation date, and the
     * user's first and last name. The shared buffer is returned; if any step throws, it is
     * returned as it stands.
     */
    private fun getAllOfflineUploadedReceiptDetails(): MutableList<ReceiptModel> {
        try {
            val db = DatabaseHelper(requireContext())
            var cursor: Cursor =
                db.unsyncedLoginUserReceipt(
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    ).toString(), AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
            // Clearing the buffer before reading keeps rows from an earlier call from appearing
            // twice.
            offlineReceiptModelList.clear()

            try {
                println("database value size " + cursor.getCount())
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a missing column, and getString then throws.
                    // The finally block closes the cursor and the outer catch returns the rows
                    // read so far.
                    var uploadType1 = cursor.getString(cursor.getColumnIndex("upload_type"))
                    var receiptName = cursor.getString(cursor.getColumnIndex("upload_name"))
                    var receiptUrl = cursor.getString(cursor.getColumnIndex("upload_path"))
                    var receiptDate = cursor.getString(cursor.getColumnIndex("Date"))
                    var receiptModel = ReceiptModel()
                    receiptModel.offlineReceiptName = receiptName
                    receiptModel.url = receiptUrl
                    receiptModel.vendorName = "Unknown Vendor"
                    receiptModel.status = "Pending for MMC Review"
                    receiptModel.isRejected = false
                    receiptModel.category = "Uncategorized"
                    receiptModel.totalAmount = 0.0
                    // The bill date is formatted in the device's default time zone, while the
                    // creation date is taken unchanged from the database.
                    val sdf1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    receiptModel.billDate = sdf1.format(Date())

                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    val currentTime: String = sdf.format(Date())
                    println(currentTime)

                    receiptModel.createdDate = receiptDate
                    receiptModel.uploadedBy = AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserFirstName"
                    ) + " " + AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserLastName"
                    )
                    // The local upload type is copied through, so the adapter can tell offline
                    // rows from server rows.
                    receiptModel.offlinReceiptType = uploadType1
                    offlineReceiptModelList.add(receiptModel)
                }
            } finally {
                // this gets called even if there is an exception somewhere above
                cursor.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return offlineReceiptModelList
    }

    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
        /**
         * Broadcast action that initFragView registers for; each broadcast with this action
         * reloads the list from page one.
         */
        val DATA_SYNCHED_BROADCAST = "com.calreria.datasynced"
    }
}
