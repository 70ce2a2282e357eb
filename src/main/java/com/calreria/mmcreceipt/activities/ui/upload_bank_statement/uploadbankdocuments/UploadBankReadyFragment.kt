/*
 * Lists bank statements ready to publish, with a paged main list, a search list and a selection
 * action mode built like the pending tab, plus sorting, downloading and pushing to an accounting
 * service. initialSetupForRV resets paging and calls getAllUploadedReceiptDetails; a first-page
 * reply replaces documentsAL, later pages append, and showHideNoRecord installs the paging scroll
 * listener. approveRows reads prefKeyIntegrationWith and hands the selected rows to the QuickBook,
 * Xero, FreshBooks or ZarMoney builder. That builder sends one batch request and drops the rows
 * once the reply reports success. The sort choice lives in companion fields shared by every
 * instance.
 */
package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.app.Activity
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
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.adpter.DocumentsBankStatementAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener2
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.photoview.ToolbarActionModeCallback4
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateMultipleExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import java.text.SimpleDateFormat
import java.util.ArrayList
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import java.util.Random
import java.util.Locale
import com.calreria.mmcreceipt.model.CreateQBOBillRequest
import com.calreria.mmcreceipt.model.CreateQBOExpenseRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.widget.ProgressBar
import com.calreria.mmcreceipt.utility.UserType
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.util.SparseBooleanArray
import android.webkit.MimeTypeMap
import android.webkit.URLUtil

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {


    private lateinit var documentsAdapter: DocumentsBankStatementAdapter
    private lateinit var documentsRV: RecyclerView
    private lateinit var searchDocumentsAdapter: DocumentsBankStatementAdapter
    private lateinit var searchDocumentsRV: RecyclerView
    /**
     * Rows of the main list. A first-page reply clears it and later pages extend it, always in
     * place, so the identity check in the delete callback can tell it apart from
     * searchDocumentsAL.
     */
    private var documentsAL = mutableListOf<ReceiptModel>()
    /**
     * Rows of the latest search reply, replaced on each 200 reply and emptied by clearSearch.
     */
    private var searchDocumentsAL = mutableListOf<ReceiptModel>()
    /**
     * Page last requested. getAllUploadedReceiptDetails raises it before each request and lowers
     * it again when the request fails or gets a non-200 code.
     */
    private var pageNumber: Int = DEFAULT_PAGE_NUMBER
    /**
     * True between onSearch and clearSearch. While it is true, pull-to-refresh only stops its
     * spinner and showHideNoRecord does nothing.
     */
    private var isSearchOn: Boolean = false
    /**
     * False until the first initialSetupForRV. When true, the next reply replaces documentsAL and
     * uses the parent's overlay; the scroll listener clears it before asking for a later page.
     */
    private var isFirstCall: Boolean = false
    /**
     * Active selection action mode, or null. Row operations, searches and reloads finish it.
     */
    private var mActionMode: ActionMode? = null
    /**
     * Receipt parsed from the last status broadcast; the code checks only whether it is non-null.
     */
    private var notificationReceiptModel: ReceiptModel? = null
    /**
     * Set when a page has fewer than 10 rows or none. It stops the scroll listener from paging
     * until initialSetupForRV clears it.
     */
    private var isLastPage: Boolean = false
    /**
     * True while a list page or a search is in flight. The scroll listener does not page while it
     * is set, and getAllUploadedReceiptDetails refuses to start a request.
     */
    private var isLoding: Boolean = false
    /**
     * Size of the last non-empty page. Only a first page of at least 10 rows makes
     * showHideNoRecord install the paging listener.
     */
    private var currentSize: Int = 0
    /**
     * Raised by each initialSetupForRV, and a list reply whose captured value differs is dropped.
     * Example: a sort change while page 2 is in flight moves the counter from 3 to 4. The page-2
     * reply still holds 3, so it is not appended to the newly sorted list.
     */
    private var loadGeneration: Int = 0
    private lateinit var noRecordRL: RelativeLayout
    /**
     * Layout manager of the main list, read by the scroll listener to detect the end of the list.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager

    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    /**
     * Accounts from the ZarMoney category call, without AccountsPayable and AccountsReceivable
     * entries. The expense builder takes its paying account from this list. The call is
     * asynchronous, so a push built before the reply arrives sees the earlier contents.
     */
    private var zarMoneyCategoriesResponseAL = arrayListOf<ZarMoneyCategoriesResponse>()
    /**
     * Accounts from the QuickBook category call, sorted by fullyQualifiedName without regard to
     * case and cleared on every 200 reply.
     */
    private var qboCategoriesResponseAL = arrayListOf<QBOCategoriesResponse>()
    /**
     * Accounts from the Xero call, sorted by name and cleared on every 200 reply.
     */
    private var xeroCategoriesResponseAL = arrayListOf<XeroCategoriesResponse>()
    /**
     * Sort bar; initFragView makes it visible.
     */
    private lateinit var rl_sort: RelativeLayout
    /**
     * Tapping this view opens the sort popup.
     */
    private lateinit var textdescending: TextView


    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
        /**
         * Sort field chosen in the popup: "BankName", "UploadDate" or "Amount", or null before any
         * choice. It lives in the companion, so it is shared by every instance and survives view
         * recreation; a new view loads with the last sort chosen.
         */
        var sortBy: String? = null
        /**
         * Label of the radio button picked in the popup, sent unchanged as the sort type; null
         * before any choice.
         */
        var sortByType: String? = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mUpdateReceiptStatusReceiver, IntentFilter("updateReceiptStatusIntent"))
        // The view is inflated and bound in one step, and initFragView also starts the first load.
        return inflater.inflate(R.layout.fragment_documents, container, false).also {
            initFragView(it)
        }
    }

    /**
     * Binds views and adapters and wires refresh, sorting and clicks. It then starts the first
     * load with the current sort and asks the parent to refresh its unread-ready count.
     */
    private fun initFragView(view: View) {
        //init views
        documentsRV = view.findViewById(R.id.documents_rv)
        noRecordRL = view.findViewById(R.id.no_record_rl)
        textdescending = view.findViewById(R.id.textdescending)
        rl_sort = view.findViewById(R.id.rl_sort)


        //setup recycler view
        linearLayoutManager = LinearLayoutManager(activity as Context?, RecyclerView.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
        // The fragment is passed as the note listener for per-row note edits.
        documentsAdapter = DocumentsBankStatementAdapter(
            requireActivity() as Activity,
            requireContext(),
            documentsAL,
            this
        )
        documentsRV.adapter = documentsAdapter


        searchDocumentsRV = view.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsBankStatementAdapter(
            requireActivity() as Activity,
            requireContext(),
            searchDocumentsAL,
            this
        )
        searchDocumentsRV.adapter = searchDocumentsAdapter


        view.findViewById<ImageView>(R.id.camera_iv).visibility = View.GONE
        view.findViewById<ImageView>(R.id.camera_iv)
            .setOnClickListener(this@UploadBankReadyFragment)
        // Gallery taps reach onClick, which hands them to the parent's checkGalleryPermission.
        view.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Pull-to-refresh reloads the main list only. While a search is active it only stops the
        // spinner, so the search results are not overwritten.
        swipeRefreshLayout?.setOnRefreshListener {
            if (!isSearchOn) {
                initialSetupForRV(sortByType, sortBy)
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        rl_sort.visibility = View.VISIBLE



        // Each tap builds a new popup with three radio groups. Choosing any option stores the
        // field name and the option's label in the companion, reloads from page 1 with them and
        // closes the popup.
        textdescending.setOnClickListener {
            var requireContext = LayoutInflater.from(requireContext())
            var contentView: View =
                requireContext.inflate(R.layout.mmc_popup_bank_sorting, null, false)
            // Created non-focusable and then made touchable, focusable and outside-touchable, so a
            // tap outside closes it without changing the sort.
            var window = PopupWindow(
                contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false
            );
            window.setTouchable(true);
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            var vendorRadiobtnGroup = contentView.findViewById<RadioGroup>(R.id.vendor_radio_group);
            var amountRadiobtnGroup = contentView.findViewById<RadioGroup>(R.id.amount_radio_group);
            var dateRadiobtnGroup = contentView.findViewById<RadioGroup>(R.id.date_radio_group);
            // The vendor group sorts by the "BankName" field. The checked button's label text is
            // sent unchanged as the sort type.
            vendorRadiobtnGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById<RadioButton>(checkedId)
                sortByType = radio.text.toString()
                sortBy = "BankName"
                initialSetupForRV(sortByType, sortBy)


                window.dismiss()

            })

            dateRadiobtnGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById<RadioButton>(checkedId)
                sortByType = radio.text.toString()
                sortBy = "UploadDate"
                initialSetupForRV(sortByType, sortBy)

                window.dismiss()

            })

            amountRadiobtnGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById<RadioButton>(checkedId)
                sortByType = radio.text.toString()
                sortBy = "Amount"
                initialSetupForRV(sortByType, sortBy)

                window.dismiss()

            })

            window.showAsDropDown(textdescending)
        }



        // The picker row is hidden only when the parent's arguments carry userEmailId; with no
        // parent it is shown.
        if (parentFragment != null) {
            if ((parentFragment as UploadBankStatementFragment).arguments?.getString("userEmailId") != null) {
                (view.findViewById<RelativeLayout>(R.id.pick_receipt_rl)).visibility = View.GONE
            } else {

                (view.findViewById<RelativeLayout>(R.id.pick_receipt_rl)).visibility = View.VISIBLE

            }
        } else {
            (view.findViewById<RelativeLayout>(R.id.pick_receipt_rl)).visibility = View.VISIBLE
        }



        //implement recycler items click listeners
        implementRecyclerViewClickListeners()

        // The first load uses the companion sort, which may be left over from an earlier instance
        // of this fragment.
        initialSetupForRV(sortByType, sortBy)
        if (parentFragment != null) {
            (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
        }
    }

    /**
     * Forwards progress to the parent's overlay. It does nothing without a parent and throws if
     * the parent is of another type.
     */
    fun showHideDialogChild(show: Boolean) {
        if (parentFragment != null) {
            (parentFragment as UploadBankStatementFragment).showHideDialog(show)
        }
    }

    /**
     * Taps change the selection only while an action mode is active; long presses toggle a row and
     * can start the mode. Each list passes its own adapter and list, so later operations act on
     * the list the rows were chosen in.
     */
    private fun implementRecyclerViewClickListeners() {
        //recycler view item click listener
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                documentsRV, object : RecyclerClick_Listener {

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
        //search recycler view item click listener
        searchDocumentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                searchDocumentsRV, object : RecyclerClick_Listener {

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
     * Handles local updateReceiptStatusIntent broadcasts. A payload Gson can parse reloads the
     * list with the current sort and refreshes the parent's unread count. A null or empty extra
     * parses to null and does nothing, and malformed JSON is caught and printed.
     */
    private val mUpdateReceiptStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val message = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $message")
                notificationReceiptModel =
                    Gson().fromJson(
                        message,
                        ReceiptModel::class.java
                    )
                if (notificationReceiptModel != null) {
                    initialSetupForRV(sortByType, sortBy)

                    if (parentFragment != null) {
                        (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Toggles one row, then starts the action mode on the first selection or finishes it when none
     * is left, and updates the count text. The cast holds because mutableListOf creates an
     * ArrayList. Here 1 is passed to ToolbarActionModeCallback4, where the pending tab passes 0.
     */
    private fun onListItemSelect(
        position: Int,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        documentsAdapter.toggleSelection(position)//Toggle the selection
        val hasCheckedItems = documentsAdapter.selectedCount > 0//Check if any items are selected
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                ToolbarActionModeCallback4(
                    requireContext(), this, 1,
                    documentsAdapter, documentsAL as ArrayList<ReceiptModel>
                )
            )
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode?.finish()
        }
        // Unlike the pending tab, only the custom count text changes here; the mode's title is
        // left alone.
        if (mActionMode != null)
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "" + documentsAdapter.selectedCount + " " + getString(R.string.item_selected)
    }

    /**
     * Drops the reference without finishing the mode, so the next selection starts a new one.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }

    /**
     * Selects every row, or clears the selection when all rows are already selected. mActionMode
     * is dereferenced with !! before any null check, so this needs an active action mode.
     */
    fun selectUnselectAllRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).setText(
                R.string.no_item_select
            )
            if (mActionMode != null) mActionMode!!.invalidate()
        } else {
            documentsAdapter.selectAllViews()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                "" + documentsAdapter.selectedCount + " " + getString(
                    R.string.item_selected
                )
            if (mActionMode != null) mActionMode!!.invalidate()
        }
    }

    /* Delete Selected Rows */
    fun deleteRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Selected positions come from the given adapter and index the given list.
        val selected = documentsAdapter.selectedIds
        val deleteReceiptModelList = ArrayList<ReceiptModel>()
        deleteReceiptModelList.clear()
        // Walks the SparseBooleanArray from its last entry to its first, keeping keys marked true.
        // Example: {0=true, 2=false, 5=true} yields the rows at positions 5 and 0, in that order.
        // A null selectedIds makes !! throw.
        for (i in selected!!.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                deleteReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        // Nothing is sent for an empty selection. Either way the action mode ends right away,
        // before any reply.
        if (deleteReceiptModelList.size > 0) {
            deleteSingleOrMultipleSelectReceipt(
                deleteReceiptModelList,
                documentsAdapter,
                documentsAL
            )
        }
        mActionMode?.finish()
    }

    /**
     * Sends one delete request covering all given rows; offline, only the no-network dialog is
     * shown. The overlay goes up after the call is built.
     */
    private fun deleteSingleOrMultipleSelectReceipt(
        deleteReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<BaseResponse> =
                    ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + "${response.body()}"
                        )
                        showHideDialogChild(false)
                        // A non-200 code ends with the overlay hidden and no message.
                        if (response.code() == 200) {
                            val getResponseSuccessModel:BaseResponse? = response.body()
                            // Rows are removed only when the body reports success. Otherwise the
                            // body's message, possibly null, is shown and the list stays as it
                            // was.
                            if (getResponseSuccessModel != null && getResponseSuccessModel.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel.message
                                )
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) {
                                    documentsRV.visibility = View.GONE
                                    noRecordRL.visibility = View.VISIBLE
                                }
                                // Rows deleted from the search list are still in documentsAL, so
                                // the main list reloads from page 1 with the current sort.
                                if (documentsAL !== this@UploadBankReadyFragment.documentsAL) initialSetupForRV(sortByType, sortBy)
                                // The parent's unread-ready count is refreshed after every
                                // successful delete.
                                if (parentFragment != null) {
                                    (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        if (!isAdded) return
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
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
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /* Archive Selected Rows */
    fun archiveUnArchiveRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Uses the same walk over selectedIds as deleteRows, then sends one archive request for
        // the chosen rows.
        val selected = documentsAdapter.selectedIds
        val archieveReceiptModelList = ArrayList<ReceiptModel>()
        archieveReceiptModelList.clear()
        for (i in selected!!.size() - 1 downTo 0) {
            if (selected.valueAt(i)) {
                archieveReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }
        if (archieveReceiptModelList.size > 0) {
            archiveSingleOrMultipleReceipt(
                archieveReceiptModelList,
                documentsAdapter,
                documentsAL
            )
        }
        mActionMode?.finish()
    }

    /**
     * On success the rows leave the list they were chosen in and the parent's count is refreshed.
     * No main-list reload follows, so archiving from the search list leaves documentsAL unchanged
     * until the next reload.
     */
    private fun archiveSingleOrMultipleReceipt(
        archieveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<BaseResponse> =
                    ApiConnection.archivedOrUnarchivedReceipt(true, archieveReceiptModelList)
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println(
                            "MMC Receipt archiveSingleOrMultipleReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + "${response.body()}"
                        )
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val getResponseSuccessModel:BaseResponse? = response.body()
                            if (getResponseSuccessModel != null && getResponseSuccessModel.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel.message
                                )
                                documentsAL.removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) {
                                    documentsRV.visibility = View.GONE
                                    noRecordRL.visibility = View.VISIBLE
                                }
                                if (parentFragment != null) {
                                    (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    getResponseSuccessModel?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt archiveSingleOrMultipleReceipt error " + t.message)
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
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }
    /* Archive Selected Rows End*/

    /* Approve Selected Rows*/
    fun approveRows(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Builds the selected rows the way deleteRows does. The dialogs and callbacks below hold
        // this newly built list, so it stays fixed after the selection ends.
        val selected = documentsAdapter.selectedIds
        val approveReceiptModelList = ArrayList<ReceiptModel>()
        approveReceiptModelList.clear()
        for (position in selected!!.size() - 1 downTo 0) {
            if (selected.valueAt(position)) {
                approveReceiptModelList.add(documentsAL[selected.keyAt(position)])
            }
        }
        if (approveReceiptModelList.size > 0) {
            // Push the selected receipts to the accounting software the user is integrated with
            when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                "QuickBook" -> {
                    // QuickBook: the category fetch starts and a dialog offers the bill push. Only
                    // tv_deductZarMoney gets a click listener, and it pushes as bill; cancelling
                    // closes the dialog without sending anything.
                    getMMCQBOCategories()
                    val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val pushAsBillText = dialog.findViewById<TextView>(R.id.tv_deductZarMoney)
                    dialog.findViewById<TextView>(R.id.tv_dialog_text).text =
                        getString(R.string.qbo_push_type_message)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }
                    pushAsBillText.setOnClickListener {
                        approveBatchReceiptsQBO(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                        dialog.dismiss()
                    }
                }
                "Xero" -> {
                    // Xero: the category fetch starts, and the bill push begins at once without
                    // waiting for the accounts.
                    getMMCXeroCategories()
                    approveBatchReceiptsXero(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                }
                "FreshBooks" -> {
                    // FreshBooks: authorisation is checked first, and the reply to that check
                    // decides between a bill and an expense push.
                    getfreshBooksAuthCheckStatus(approveReceiptModelList, documentsAdapter, documentsAL)
                }
                "ZarMoney" -> {
                    // ZarMoney: shows the same dialog as QuickBook with its own message. The bill
                    // push runs only when the option is tapped.
                    getMMCZarMoneyCategories()
                    val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val pushAsBillText = dialog.findViewById<TextView>(R.id.tv_deductZarMoney)
                    dialog.findViewById<TextView>(R.id.tv_dialog_text).text =
                        getString(R.string.zarmoney_push_type_message)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }
                    pushAsBillText.setOnClickListener {
                        approveBatchReceiptsZarmoney(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                        dialog.dismiss()
                    }
                }
                else -> {
                    // Any other value of prefKeyIntegrationWith, a missing one included, only
                    // shows the validation message.
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        requireContext().getString(R.string.accounting_validation_error_message)
                    )
                }
            }
        }
        // The action mode ends now, while any dialog above may still be open.
        mActionMode?.finish()
    }
    /* Approve Selected Rows End*/


    private val taxPercent = 0

    /**
     * Sends the approved receipts to FreshBooks in one batch, either as bills or as expenses
     * depending on [pushType].
     */
    internal fun approveBatchReceiptsFreshBooks(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        // Offline, only the no-network dialog is shown and nothing is sent.
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }

        try {
            val companyId: Int =
                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
            val currencyCode: String? =
                AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserCompanyDefaultCurrency"
                )

            // Both push types produce a call with the same response type, so one callback handles
            // bills and expenses.
            val call: Call<FreshBooksGenricResponse<BaseResponse>>
            // Only the exact text "Push as bill" builds bills; any other value, "Push as expense"
            // included, builds expenses.
            if(pushType == "Push as bill"){
                val listCreateBillRequest: ArrayList<CreateBillRequest> = ArrayList()
                listCreateBillRequest.clear()
                for (model in approveReceiptModelList) {
                    val createBillRequest = CreateBillRequest()
                    createBillRequest.docId = model.id
                    createBillRequest.vendor = model.vendorName
                    createBillRequest.url = model.url

                    val billReceipt = CreateBillRequest.Bill()
                    billReceipt.billNumber = model.billNumber
                    // A receipt without its own currency falls back to the company's
                    // default-currency preference, which may itself be null.
                    if (model.currency != null) {
                        billReceipt.currencyCode = model.currency
                    } else {
                        billReceipt.currencyCode = currencyCode
                    }

                    // billDate, expected as yyyy-MM-dd'T'HH:mm:ss, is rewritten to dd.MM.yyyy and
                    // then to yyyy-MM-dd, so only the calendar day is sent and the time is
                    // dropped.
                    val date = ProjectUtils.changeStringDateFormat(
                        model.billDate?.trim(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd.MM.yyyy"
                    )
                    val dateString = ProjectUtils.changeStringDateFormatForFreshBooks(
                        date, SimpleDateFormat("dd.MM.yyyy"), "yyyy-MM-dd"
                    )

                    billReceipt.issueDate = dateString

                    createBillRequest.bill = billReceipt

                    listCreateBillRequest.add(createBillRequest)
                }
                call = ApiConnection.createFreshBooksBatchMultiBill(companyId, listCreateBillRequest)
            } else {
                // One request per receipt. Each carries the company id, the document id and url,
                // and the expense built below.
                val listRequest: ArrayList<CreateMultipleExpenseRequest> = ArrayList()
                listRequest.clear()

                for (model in approveReceiptModelList) {
                    val request = CreateMultipleExpenseRequest()
                    request.companyId = companyId
                    request.docId = model.id
                    request.url = model.url

                    // Expenses assigned to a client are billable
                    if (model.clientId != null && model.clientId != 0) {
                        request.billable = true
                    } else {
                        request.billable = false
                    }

                    val receipt = CreateExpenseRequest.Expense()

                    val amt = CreateExpenseRequest.Expense.Amount()
                    val taxAmt = CreateExpenseRequest.Expense.TaxAmount1()

                    // Amounts are sent as the receipt's number in string form, without formatting:
                    // a total of 12.5 goes out as "12.5", and the tax amount is treated the same
                    // way.
                    amt.amount = model.totalAmount.toString().trim()
                    if (model.currency != null) {
                        amt.code = model.currency
                    } else {
                        amt.code = currencyCode
                    }

                    taxAmt.amount = model.taxAmount.toString().trim()
                    if (model.currency != null) {
                        taxAmt.code = model.currency
                    } else {
                        taxAmt.code = currencyCode
                    }

                    receipt.vendor = model.vendorName?.trim()

                    val date = ProjectUtils.changeStringDateFormat(
                        model.billDate?.trim(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd.MM.yyyy"
                    )
                    val dateString = ProjectUtils.changeStringDateFormatForFreshBooks(
                        date, SimpleDateFormat("dd.MM.yyyy"), "yyyy-MM-dd"
                    )

                    receipt.date = dateString
                    receipt.categoryid = model.categoryId.toString()
                    receipt.categoryName = model.category.toString()
                    receipt.notes = model.description?.trim()

                    // Receipts without a tax type are labelled "Total Taxes".
                    if (model.taxType != null) {
                        receipt.taxName1 = model.taxType
                    } else {
                        receipt.taxName1 = "Total Taxes"
                    }

                    // Every expense gets the taxPercent field, which is 0.
                    receipt.taxPercent1 = taxPercent

                    receipt.amount = amt
                    receipt.taxAmount1 = taxAmt

                    receipt.staffid = 1
                    // A client id is set only when it is non-zero, the same rule that sets
                    // billable above.
                    if (model.clientId != null && model.clientId != 0) {
                        receipt.clientid = model.clientId as Int
                    }
                    receipt.includeReceipt = model.includeReceiptFB
                    // Markup is sent only when addMarkupFB is true; false or null leaves
                    // markupPercent unset.
                    if(model.addMarkupFB == true)
                        receipt.markupPercent = model.markupPercentFB

                    request.expense = receipt
                    listRequest.add(request)

                    println("date data ${model.billDate?.trim()}  |  ${receipt.date}  |  $date")
                }

                call = ApiConnection.createFreshBooksBatchMultiExpenses(listRequest)
            }

            // The overlay goes up only after every request is built, so an exception while
            // building, caught below, never leaves it shown.
            showHideDialogChild(true)
            call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                override fun onResponse(
                    call: Call<FreshBooksGenricResponse<BaseResponse>>,
                    response: Response<FreshBooksGenricResponse<BaseResponse>>,
                ) {
                    println("MMC Receipt createFreshBooksBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                    showHideDialogChild(false)
                    // A non-200 HTTP code ends with the overlay hidden and no message.
                    if (response.code() == 200) {
                        try {
                            val receiptRequest: FreshBooksGenricResponse<BaseResponse>? = response.body()
                            // Success needs both the success flag and a statuscode of 200 in the
                            // body; an HTTP 200 alone is not enough.
                            if (receiptRequest?.success == true && receiptRequest.statuscode != null
                                && receiptRequest.statuscode == 200
                            ) {
                                ProjectUtils.showToast(requireContext(), receiptRequest.message)
                                if (receiptRequest.success ?: false) {
                                    // Approved receipts leave the ready list
                                    documentsAL.removeAll(approveReceiptModelList)
                                    documentsAdapter.notifyDataSetChanged()

                                    (parentFragment as UploadBankStatementFragment?)?.getAllUnreadReadyReceiptCount()
                                }
                            } else if (receiptRequest?.statuscode != null && receiptRequest.statuscode == 403){
                                // FreshBooks is not authorized for this company
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    ApproveBatchFreshBooksNavListener(this@UploadBankReadyFragment)
                                )
                            } else if (receiptRequest?.statuscode != null && receiptRequest.statuscode == 406){
                                // A 406 shows the server's own message with the same connect
                                // option, which also leads to the account settings screen.
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(),
                                    "",
                                    receiptRequest.message,
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel),
                                    ApproveBatchFreshBooksNavListener2(this@UploadBankReadyFragment)
                                )
                            } else {
                                // Any other body, a null one included, shows its message in a
                                // plain dialog and leaves the rows listed.
                                DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    "",
                                    receiptRequest?.message
                                )

                            }
                        } catch (e: Exception) {
                            println("createFreshBooksBatchMultiExpenses$e")
                        }
                    }
                }

                // A transport failure hides the overlay and shows the generic error; the rows
                // stay.
                override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                    showHideDialogChild(false)
                    println("MMC Receipt createFreshBooksBatchMultiExpenses error ${t.message}")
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
     * Builds one ZarMoney bill or expense per receipt, with one line per line item, and sends them
     * as a single batch for the company. Offline, only the no-network dialog is shown.
     */
    private fun approveBatchReceiptsZarmoney(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                val call: Call<FreshBooksGenricResponse<BaseResponse>>
                if (pushType.equals("Push as bill")) {
                    val approveBatchReceipts = ArrayList<CreateZarMoneyBillRequest>()

                    approveBatchReceipts.clear()
                    for (receiptModel in approveReceiptModelList) {

                        val approveBatchReceipt = CreateZarMoneyBillRequest()
                        approveBatchReceipt.docId = receiptModel.id
                        approveBatchReceipt.imageUrl = receiptModel.url
                        // Date and due date come from the same conversion of billDate, so each
                        // bill is due on its own date.
                        approveBatchReceipt.date = ProjectUtils.changeStringDateFormatMS(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        approveBatchReceipt.dueDate = ProjectUtils.changeStringDateFormatMS(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        approveBatchReceipt.purchaseType = "Bill"
                        // A random reference in 0..999999 is drawn for each bill. A repeated push
                        // gets new references, and two bills can draw the same one.
                        approveBatchReceipt.refNr = Random().nextInt((1000000)).toString()
                        approveBatchReceipt.vendorName = receiptModel.vendorName
                        approveBatchReceipt.vendorAddress = receiptModel.vendorAddress


                        val lst3: ArrayList<CreateZarMoneyBillRequest.Line> = ArrayList()
                        lst3.clear()
                        // A receipt without line items produces a bill with an empty line list.
                        receiptModel.lineItems?.forEachIndexed { index, item ->
                            val lst = CreateZarMoneyBillRequest.Line()

                            lst.id = null
                            lst.lineType = "Account"
                            // A null or empty qty counts as one unit here and in the cost below.
                            lst.quantity = if (item.qty.isNullOrEmpty()) (1.0).toFloat() else {
                                item.qty?.toFloat()
                            }
                            // Unit cost: the total price per quantity, with tax added when it is not included
                            if (item.isTaxInclusive == true) {
                                // Example: totalPrice "10" and qty "4" give 10 / 4 = 2.5,
                                // formatted as "2.50" and stored as 2.5. An empty totalPrice gives
                                // a cost of 0.0 whatever the quantity.
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    df.format((if (item.qty.isNullOrEmpty()) 1f else item.qty!!.toFloat()).let { qty ->
                                        item.totalPrice?.toDouble()?.div(qty)
                                    }).toDouble()
                                }
                            } else {
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    df.format((if (item.qty.isNullOrEmpty()) 1f else item.qty!!.toFloat()).let { qty ->
                                        (if (item.taxAmount.isNullOrEmpty()) 0.0 else item.taxAmount!!.toDouble()).let { tax ->
                                            item.totalPrice?.toDouble()?.plus(tax)
                                        }?.div(qty)
                                    }).toDouble()
                                }
                            }


                            val account1 = CreateZarMoneyBillRequest.Line.Account()
                            // freshBooksCategoryId is parsed as an Int account id, or -1 when null
                            // or empty. A non-numeric id throws and stops the batch, just as a bad
                            // price does.
                            account1.id =
                                if (item.freshBooksCategoryId.isNullOrEmpty()) -1 else {
                                    item.freshBooksCategoryId?.toInt()
                                }
                            account1.name = item.freshBooksCategory
                            account1.active = false

                            lst.account = account1

                            lst3.add(lst)
                        }

                        val site1 = CreateZarMoneyBillRequest.Site()
                        site1.id = 1

                        // Vendor is sent as an empty object; the vendor name and address travel on
                        // the request itself.
                        val vendor1 = CreateZarMoneyBillRequest.Vendor()

                        approveBatchReceipt.lines = lst3;
                        approveBatchReceipt.site = site1
                        approveBatchReceipt.vendor = vendor1

                        approveBatchReceipts.add(approveBatchReceipt)
                    }
                    call =
                        ApiConnection.createZarMoneyBatchMultiBills(
                            userCompanyId,
                            approveBatchReceipts
                        )
                } else {
                    // Expense variant: the same per-line quantity and cost rules as bills, plus a
                    // memo on each line and a paying account.
                    val approveBatchReceipts = ArrayList<CreateZarMoneyExpenseRequest>()

                    approveBatchReceipts.clear()
                    for (receiptModel in approveReceiptModelList) {

                        val approveBatchReceipt = CreateZarMoneyExpenseRequest()
                        approveBatchReceipt.docId = receiptModel.id
                        approveBatchReceipt.imageUrl = receiptModel.url
                        approveBatchReceipt.createdBy = null
                        approveBatchReceipt.date = ProjectUtils.changeStringDateFormatMS(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )

                        approveBatchReceipt.expenseType = "CashExpense"
                        approveBatchReceipt.vendorName = receiptModel.vendorName
                        approveBatchReceipt.vendorAddress = receiptModel.vendorAddress


                        val lst3: ArrayList<CreateZarMoneyExpenseRequest.Line> = ArrayList()
                        lst3.clear()
                        receiptModel.lineItems?.forEachIndexed { index, item ->
                            val lst = CreateZarMoneyExpenseRequest.Line()

                            lst.id = null
                            lst.lineType = "Account"
                            lst.quantity = if (item.qty.isNullOrEmpty()) (1.0).toFloat() else {
                                item.qty?.toFloat()
                            }
                            // Unit cost: the total price per quantity, with tax added when it is not included
                            if (item.isTaxInclusive == true) {
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    df.format((if (item.qty.isNullOrEmpty()) 1f else item.qty!!.toFloat()).let { qty ->
                                        item.totalPrice?.toDouble()?.div(qty)
                                    }).toDouble()
                                }
                            } else {
                                lst.cost = if (item.totalPrice.isNullOrEmpty()) (0.0) else {
                                    df.format((if (item.qty.isNullOrEmpty()) 1f else item.qty!!.toFloat()).let { qty ->
                                        (if (item.taxAmount.isNullOrEmpty()) 0.0 else item.taxAmount!!.toDouble()).let { tax ->
                                            item.totalPrice?.toDouble()?.plus(tax)
                                        }?.div(qty)
                                    }).toDouble()
                                }
                            }

                            // Example: itemName " Pen ", qty "2", taxAmount "0.5" and totalPrice
                            // "10" give "Name: Pen | Qty: 2 | Tax Amount: 0.5 | Total Price: 10".
                            // A null field appears as null.
                            lst.memo = "Name: ${item.itemName?.trim()}" +
                                    " | Qty: ${item.qty?.trim()}" +
                                    " | Tax Amount: ${item.taxAmount?.trim()}" +
                                    " | Total Price: ${item.totalPrice?.trim()}"


                            val account1 = CreateZarMoneyExpenseRequest.Account()
                            account1.id =
                                if (item.freshBooksCategoryId.isNullOrEmpty()) -1 else {
                                    item.freshBooksCategoryId?.toInt()
                                }
                            account1.name = item.freshBooksCategory
                            account1.active = false

                            lst.account = account1

                            lst3.add(lst)
                        }

                        // account2 gets the id of the first CashAccount in
                        // zarMoneyCategoriesResponseAL, or null when there is none, for instance
                        // while the category reply has not yet arrived.
                        val account2 = CreateZarMoneyExpenseRequest.Account()

                        val site1 = CreateZarMoneyExpenseRequest.Site()

                        val vendor1 = CreateZarMoneyExpenseRequest.Vendor()

                        // The expense is paid from the first cash account
                        account2.id =
                            zarMoneyCategoriesResponseAL?.firstOrNull { it.accountType == "CashAccount" }?.id

                        site1.id = 1

                        approveBatchReceipt.lines = lst3;
                        approveBatchReceipt.account = account2
                        approveBatchReceipt.site = site1
                        approveBatchReceipt.vendor = vendor1

                        approveBatchReceipts.add(approveBatchReceipt)
                    }
                    call =
                        ApiConnection.createZarMoneyBatchMultiExpenses(
                            userCompanyId,
                            approveBatchReceipts
                        )
                }


                // The overlay goes up only after every request is built.
                showHideDialogChild(true)
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {

                        println(
                            "MMC Receipt createZarmoneyBatchMultiExpenses success ${
                                Gson().toJson(
                                    response.body()
                                )
                            }/n${
                                response.body().toString()
                            }"
                        )
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            try {
                                val batchResponse = response.body()
                                // A body with success true is then checked for statuscode 200; any
                                // other body shows its message in a dialog.
                                if (batchResponse?.success == true) {
                                    var hasError = false
                                    // hasError ends up true exactly when statuscode is 200, and
                                    // that branch shows the toast and removes the rows. A missing
                                    // statuscode counts as false and shows the message instead.
                                    hasError = if (batchResponse?.statuscode != null) {
                                        batchResponse?.statuscode == 200
                                    } else {
                                        false
                                    }
                                    if (hasError) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            batchResponse?.message
                                        )
                                        if (batchResponse?.success == true) {
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            if (parentFragment != null) {
                                                val uploadBankStatementFragment =
                                                    parentFragment as UploadBankStatementFragment
                                                uploadBankStatementFragment.getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(),
                                            "",
                                            batchResponse?.message
                                        )
                                    }
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        batchResponse?.message
                                    )
                                }
                            } catch (e: Exception) {
                                println("createZarMoneyBatchMultiExpenses$e")
                            }
                        }
                    }

                    // Transport failure: the overlay is hidden, the generic error is shown and the
                    // rows stay.
                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        showHideDialogChild(false)
                        println("MMC Receipt createZarMoneyBatchMultiExpenses error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace();
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }


    // Builds QuickBooks bill or expense requests from the selected receipts, sends them
    // in one batch and removes the pushed receipts from the list on success.
    private fun approveBatchReceiptsQBO(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String,
    ) {
        // Offline, only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // userId holds the company id preference and is passed as the first argument of
                // either batch call.
                var userId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )     //From Shared Preference

                var policyRequest: Call<FreshBooksGenricResponse<BaseResponse>>
                // Only "Push as bill" builds bills; any other value builds expenses.
                if (pushType == "Push as bill") {
                    var list: ArrayList<CreateQBOBillRequest> = ArrayList<CreateQBOBillRequest>()
                    approveReceiptModelList.forEach { receipt ->
                        var request: CreateQBOBillRequest = CreateQBOBillRequest()
                        request.docId = receipt.id
                        request.imageUrl = receipt.url
                        request.vendorName = receipt.vendorName
                        request.vendorAddress = receipt.vendorAddress
                        var innerRequest: CreateQBOBillRequest.PushBill = CreateQBOBillRequest.PushBill()
                        var CurrencyRef: CreateQBOBillRequest.PushBill.CurrencyRef = CreateQBOBillRequest.PushBill.CurrencyRef()
                        var VendorRef: CreateQBOBillRequest.PushBill.VendorRef = CreateQBOBillRequest.PushBill.VendorRef()
                        // Transaction date and due date are the same conversion of billDate, so
                        // bills are due on their own date.
                        innerRequest.txnDate = ProjectUtils.changeStringDateFormat(
                            receipt.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        innerRequest.dueDate = ProjectUtils.changeStringDateFormat(
                            receipt.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        innerRequest.totalAmt = receipt.totalAmount
                        // The receipt's currency is sent as is, without the company-default
                        // fallback that the FreshBooks builder uses.
                        CurrencyRef.value = receipt.currency
                        innerRequest.currencyRef = CurrencyRef
                        VendorRef.value = receipt.vendorName
                        innerRequest.vendorRef = VendorRef
                        var line: ArrayList<CreateQBOBillRequest.PushBill.Line> =
                            ArrayList<CreateQBOBillRequest.PushBill.Line>()
                        receipt.lineItems?.forEach {
                            var lineLI: CreateQBOBillRequest.PushBill.Line = CreateQBOBillRequest.PushBill.Line()
                            var AccountBasedExpenseLineDetail: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail =
                                CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail()
                            var AccountRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef =
                                CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef()
                            var CustomerRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef =
                                CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef()
                            lineLI.id = null
                            lineLI.detailType = "AccountBasedExpenseLineDetail"
                            // The line description packs the raw item fields, for example "Name:
                            // Pen | Qty: 2 | Tax Amount: 0.5 | Total Price: 10"; missing fields
                            // print as null.
                            lineLI.description =
                                "Name: ${it.itemName?.trim()} | Qty: ${it.qty?.trim()} | Tax Amount: ${it.taxAmount?.trim()} | Total Price: ${it.totalPrice?.trim()}"
                            // A non-zero clientId marks the line billable and refers to that
                            // customer. Otherwise the customer reference value is null and
                            // billableStatus stays unset.
                            if (receipt.clientId != null && receipt.clientId != 0) {
                                AccountBasedExpenseLineDetail.billableStatus = "Billable"
                                CustomerRef.value = receipt.clientId.toString()
                            } else
                                CustomerRef.value = null
                            // When the item has no category, account id and name fall back to "-1"
                            // and an empty name.
                            AccountRef.value = if (it.freshBooksCategoryId.isNullOrEmpty()) "-1" else it.freshBooksCategoryId
                            AccountRef.name = if (it.freshBooksCategory.isNullOrEmpty()) "" else it.freshBooksCategory
                            AccountBasedExpenseLineDetail.accountRef = AccountRef
                            AccountBasedExpenseLineDetail.customerRef = CustomerRef
                            lineLI.accountBasedExpenseLineDetail = AccountBasedExpenseLineDetail
                            // Tax-exclusive items are pushed with the tax added to the total price
                            if (it.isTaxInclusive == true) {
                                // Example: a tax-inclusive totalPrice of "10" gives 10.0, and an
                                // empty totalPrice gives 0.0.
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format(it.totalPrice?.toDouble()).toDouble())
                                lineLI.amount = price
                            } else {
                                // Example: totalPrice "10" with taxAmount "2" gives "12.00" and
                                // then 12.0. A taxAmount that is not a number counts as 0, but a
                                // non-numeric totalPrice throws and the outer catch stops the
                                // whole batch.
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format((it.taxAmount?.toDoubleOrNull() ?: 0.0).plus(it.totalPrice?.toDouble()!!)).toDouble())
                                lineLI.amount = price
                            }
                            line.add(lineLI)
                        }
                        innerRequest.line = line
                        request.pushBill = innerRequest
                        list.add(request)
                    }
                    policyRequest = ApiConnection.createQBOBatchMultiBills(
                        userId,
                        list
                    )
                } else {
                    // Expense variant: the same per-line rules, paid as Cash against the fixed
                    // account reference set below.
                    var list: ArrayList<CreateQBOExpenseRequest> =
                        ArrayList<CreateQBOExpenseRequest>()
                    approveReceiptModelList.forEach { receipt ->
                        var request: CreateQBOExpenseRequest = CreateQBOExpenseRequest()
                        request.docId = receipt.id
                        request.imageUrl = receipt.url
                        request.vendorName = receipt.vendorName
                        request.vendorAddress = receipt.vendorAddress
                        var innerRequest: CreateQBOExpenseRequest.PushExpenses = CreateQBOExpenseRequest.PushExpenses()
                        var CurrencyRef: CreateQBOExpenseRequest.PushExpenses.CurrencyRef = CreateQBOExpenseRequest.PushExpenses.CurrencyRef()
                        var AccountRef: CreateQBOExpenseRequest.PushExpenses.AccountRef = CreateQBOExpenseRequest.PushExpenses.AccountRef()
                        var EntityRef: CreateQBOExpenseRequest.PushExpenses.EntityRef = CreateQBOExpenseRequest.PushExpenses.EntityRef()
                        innerRequest.txnDate = ProjectUtils.changeStringDateFormat(
                            receipt.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        innerRequest.totalAmt = receipt.totalAmount
                        innerRequest.paymentType = "Cash"
                        CurrencyRef.value = receipt.currency
                        innerRequest.currencyRef = CurrencyRef
                        // EntityRef is sent empty; the vendor name and address go on the outer
                        // request.
                        innerRequest.entityRef = EntityRef
                        AccountRef.name = "Checking"
                        AccountRef.value = "30"
                        innerRequest.accountRef = AccountRef
                        var line: ArrayList<CreateQBOExpenseRequest.PushExpenses.Line> =
                            ArrayList<CreateQBOExpenseRequest.PushExpenses.Line>()
                        receipt.lineItems?.forEach {
                            var lineLI: CreateQBOExpenseRequest.PushExpenses.Line = CreateQBOExpenseRequest.PushExpenses.Line()
                            var AccountBasedExpenseLineDetail: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail =
                                CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail()
                            var AccountRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef =
                                CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef()
                            var CustomerRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef =
                                CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef()
                            lineLI.id = null
                            lineLI.detailType = "AccountBasedExpenseLineDetail"
                            lineLI.description =
                                "Name: ${it.itemName?.trim()} | Qty: ${it.qty?.trim()} | Tax Amount: ${it.taxAmount?.trim()} | Total Price: ${it.totalPrice?.trim()}"
                            if (receipt.clientId != null && receipt.clientId != 0) {
                                AccountBasedExpenseLineDetail.billableStatus = "Billable"
                                CustomerRef.value = receipt.clientId.toString()
                            } else
                                CustomerRef.value = null
                            AccountRef.value = if (it.freshBooksCategoryId.isNullOrEmpty()) "-1" else it.freshBooksCategoryId
                            AccountRef.name = if (it.freshBooksCategory.isNullOrEmpty()) "" else it.freshBooksCategory
                            AccountBasedExpenseLineDetail.accountRef = AccountRef
                            AccountBasedExpenseLineDetail.customerRef = CustomerRef
                            lineLI.accountBasedExpenseLineDetail = AccountBasedExpenseLineDetail
                            // Tax-exclusive items are pushed with the tax added to the total price
                            if (it.isTaxInclusive == true) {
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format(it.totalPrice?.toDouble()).toDouble())
                                lineLI.amount = price
                            } else {
                                var price = (if (it.totalPrice.isNullOrEmpty()) 0.0 else df.format((it.taxAmount?.toDoubleOrNull() ?: 0.0).plus(it.totalPrice?.toDouble()!!)).toDouble())
                                lineLI.amount = price
                            }
                            line.add(lineLI)
                        }
                        innerRequest.line = line
                        request.pushExpenses = innerRequest
                        list.add(request)
                    }
                    policyRequest =
                        ApiConnection.createQBOBatchMultiExpenses(
                            userId,
                            list
                        )
                }

                // The overlay goes up only after every request is built.
                showHideDialogChild(true)
                policyRequest.enqueue(object :
                    Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        println("MMC Receipt createQBOBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            try {
                                val baseResponse = response.body()
                                // Rows leave the list only when the body reports success together
                                // with statuscode 200. Any other body, a null one included, shows
                                // its message.
                                if (baseResponse?.success == true && baseResponse.statuscode == 200) {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        baseResponse.message
                                    )
                                    if (baseResponse.success == true) {
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()
                                        parentFragment?.let {
                                            (it as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }

                                } else
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        baseResponse?.message
                                    )
                            } catch (e: Exception) {
                                println("createQBOBatchMultiExpenses$e")
                            }

                        }
                    }

                    // Transport failure: the overlay is hidden, the generic error is shown and the
                    // rows stay.
                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        showHideDialogChild(false)
                        println("MMC Receipt createQBOBatchMultiExpenses error ${t.message}")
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
        } else
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
    }


    /**
     * Builds one Xero request per receipt for the "Push as bill" type and sends them in one batch.
     * Unlike the other builders, the company id goes into each request and the call takes no
     * separate company argument.
     */
    private fun approveBatchReceiptsXero(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int? =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                if (pushType == "Push as bill") {
                    val requestList = ArrayList<CreateXeroBillRequest>()
                    requestList.clear()
                    for (item in approveReceiptModelList) {
                        val request = CreateXeroBillRequest()
                        request.docId = item.id
                        request.imageUrl = item.url
                        request.vendorName = item.vendorName
                        request.vendorAddress = item.vendorAddress
                        request.companyId = companyId
                        request.phoneNumber = item.phoneNumber
                        println("clientidid" + item.clientId)
                        // clientId is sent as text when non-zero and as null otherwise.
                        if (item.clientId != null && item.clientId != 0) {
                            request.clientId = item.clientId.toString()
                        }else {
                            request.clientId = null
                        }
                        val xero = CreateXeroBillRequest.PushBillXero()
                        // Date and due date come from the same conversion of billDate.
                        xero.date = ProjectUtils.changeStringDateFormat(
                            item.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        xero.dueDate = ProjectUtils.changeStringDateFormat(
                            item.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
                        )
                        xero.status = "AUTHORISED"
                        xero.currencyCode = item.currency
                        xero.type = "ACCREC"
                        // invoiceNumber is set only from a non-empty billNumber.
                        if (!item.billNumber.isNullOrEmpty()) {
                            xero.invoiceNumber = item.billNumber
                        }
                        // The receipt-level isTaxInclusive sets the amount type for all of the
                        // receipt's lines, whereas the other builders decide per line item.
                        if (item.isTaxInclusive == true) {
                            xero.lineAmountTypes = "Inclusive"
                        } else {
                            xero.lineAmountTypes = "Exclusive"
                        }
                        val listLine = ArrayList<CreateXeroBillRequest.PushBillXero.Line>()
                        listLine.clear()
                        item.lineItems?.forEach { item2 ->
                            val line = CreateXeroBillRequest.PushBillXero.Line()
                            // Unit price is derived from the line total and the quantity
                            var price: Double? = null
                            if (item2.qty != null && item2.totalPrice != null) {
                                // Example: totalPrice "10" and qty "4" give 10.0 / 4.0 = 2.5, sent
                                // as "2.5". No rounding is applied, so "10" over "3" is sent as
                                // 3.3333333333333335. An empty or non-numeric qty or price throws,
                                // and the outer catch stops the whole batch.
                                price = item2.totalPrice?.toDouble()!! / item2.qty?.toFloat()!!
                            }
                            // When qty or totalPrice is missing, price stays null and so does
                            // unitAmount.
                            line.unitAmount = price?.toString()
                            // Quantity and tax amount are passed through as strings. taxRate is
                            // parsed from freshBooksTaxPercent, and a non-numeric value there
                            // throws.
                            line.quantity = item2.qty
                            // accountCode is the item's category id, or "-1" when it has none.
                            line.accountCode =
                                if (item2.freshBooksCategoryId.isNullOrEmpty()) "-1" else item2.freshBooksCategoryId
                            line.description = item2.itemName?.trim()
                            line.taxAmount = item2.taxAmount
                            line.taxRate = item2.freshBooksTaxPercent?.toDouble()
                            listLine.add(line)
                        }
                        xero.line = listLine
                        request.pushBillXero = xero
                        requestList.add(request)
                    }
                    val call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>> =
                        ApiConnection.createXeroBatchMultiBills(requestList)
                    // The overlay goes up only after every request is built.
                    showHideDialogChild(true)
                    call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateXeroBillRes>>?> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>?>,
                            response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes>>?>
                        ) {
                            println(
                                "MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(
                                    response.body()
                                ) + "/n" + response.body()
                            )
                            showHideDialogChild(false)
                            if (response.code() == 200) {
                                try {
                                    val responseObject = response.body()
                                    // Rows leave the list only when the body has success true and
                                    // statuscode 200; anything else shows its message.
                                    if (responseObject?.success == true && responseObject?.statuscode == 200) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            responseObject?.message
                                        )
                                        if (responseObject?.success == true) {
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            if (parentFragment != null) {
                                                (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(), "", responseObject?.message
                                        )
                                    }
                                } catch (e: Exception) {
                                    println("createXeroBatchMultiExpenses" + e)
                                }
                            }
                        }

                        // Transport failure: the overlay is hidden, the generic error is shown and
                        // the rows stay.
                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>?>,
                            t: Throwable
                        ) {
                            showHideDialogChild(false)
                            println("MMC Receipt createXeroBatchMultiExpenses error " + t.message)
                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Loads ZarMoney accounts into zarMoneyCategoriesResponseAL. A 200 reply always clears the
     * list first. With success and statuscode 200 the accounts are sorted by name and
     * AccountsPayable and AccountsReceivable entries are dropped; an empty reply shows the server
     * message as a toast.
     */
    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>> =
                    ApiConnection.getZarMoneyCategories(companyId)

                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>
                    ) {
                        println(
                            "MMC Receipt getMMCZarMoneyCategories success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )
                        if (response.code() == 200) {
                            val responseObject = response.body()
                            zarMoneyCategoriesResponseAL?.clear()
                            if (responseObject?.success == true && responseObject.statuscode == 200) {
                                // compareBy uses natural String order, which is case-sensitive and
                                // puts null names first: "Cash" sorts before "bank" because
                                // uppercase letters come first.
                                val list = responseObject.data?.sortedWith(compareBy { it.name })
                                if (list != null && list.size > 0) {
                                    // Example: accounts of types CashAccount, AccountsPayable and
                                    // Expense keep the first and last. A reply whose accounts are
                                    // all filtered out leaves the list empty and shows no toast.
                                    zarMoneyCategoriesResponseAL?.addAll(list.filterNot { it.accountType == "AccountsPayable" || it.accountType == "AccountsReceivable" })
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(), responseObject.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories error " + t.message)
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
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Loads QuickBook accounts into qboCategoriesResponseAL, sorted by
     * QBOCategoriesNameComparator. A 200 reply clears the list first, and an empty reply with
     * success shows the server message.
     */
    private fun getMMCQBOCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> =
                    ApiConnection.getQBOCategories(companyId)

                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>
                    ) {
                        println(
                            "MMC Receipt getMMCQBOCategories success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )
                        if (response.code() == 200) {
                            val responseObject = response.body()
                            qboCategoriesResponseAL?.clear()
                            if (responseObject?.success == true && responseObject.statuscode == 200) {
                                // This sort ignores case, so "bank" comes before "Cash", the
                                // reverse of the ZarMoney order.
                                val list = responseObject.data?.sortedWith(QBOCategoriesNameComparator())
                                if (list != null && list.size > 0) {
                                    qboCategoriesResponseAL?.addAll(list)
                                } else {
                                    ProjectUtils.showToast(
                                        requireContext(), responseObject.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCQBOCategories error " + t.message)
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
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }



    /**
     * Loads Xero accounts, sorted by name, into xeroCategoriesResponseAL. A 200 reply clears the
     * list first; a body with success but a statuscode other than 200 leaves it empty with no
     * message.
     */
    private fun getMMCXeroCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val prefKeyUserCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> =
                    ApiConnection.getXeroAccounts(prefKeyUserCompanyId)
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>, response: Response<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>) {
                        println("MMC Receipt getMMCXeroCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (response.code() == 200) {
                            val mmcXeroCategoriesResponse = response.body()
                            xeroCategoriesResponseAL?.clear()
                            if (mmcXeroCategoriesResponse?.success == true) {
                                val statuscode = mmcXeroCategoriesResponse.statuscode
                                if (statuscode == 200) {
                                    var freshEntityResponseAL = mmcXeroCategoriesResponse.data
                                    if (freshEntityResponseAL != null) {
                                        // compareBy orders names case-sensitively, with null names
                                        // first.
                                        freshEntityResponseAL = freshEntityResponseAL.sortedWith(compareBy { it.name })
                                    }
                                    if (freshEntityResponseAL != null && freshEntityResponseAL.size > 0) {
                                        xeroCategoriesResponseAL?.addAll(freshEntityResponseAL)
                                    } else {
                                        ProjectUtils.showToast(requireContext(), mmcXeroCategoriesResponse.message)
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>, t: Throwable) {
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }


                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }

    }
    /**
     * Every caller in this class passes the companion sort fields, so reloads keep the last sort
     * chosen.
     */
    fun initialSetupForRV(sortByType: String?, sortBy: String?) {
        // Paging state is reset before the fetch so the request is treated as page zero and a
        // first call. A late reply to an earlier request is dropped.
        this.pageNumber = 0
        this.loadGeneration++
        this.isLoding = false
        this.isFirstCall = true
        this.isLastPage = false
        this.getAllUploadedReceiptDetails(sortByType, sortBy)
        // The action mode ends and the spinner stops as soon as the request starts, not when it
        // answers.
        this.mActionMode?.finish()
        val mSwipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Chooses between the main list and the empty view after a 200 list reply. On a first page it
     * also replaces the paging listener; later pages only update visibility.
     */
    private fun showHideNoRecord() {
        if (isSearchOn) return // clearSearch() calls this again
        if (this.isFirstCall) {
            if (this.documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // The main list is shown only when search results are not on screen.
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // Only a full first page of at least 10 rows installs the listener. Any earlier
                // listener is cleared first, so exactly one listener pages the list.
                if (this.currentSize >= 10) {
                    this.documentsRV.clearOnScrollListeners()
                    this.documentsRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)

                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            }
                            // Example: 20 rows with 7 on screen from index 13 gives 7 + 13 = 20 >=
                            // 20, so after two full pages page 3 is requested.
                            val visibleItemCount =  linearLayoutManager.childCount
                            val totalItemCount =  linearLayoutManager.itemCount
                            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()


                            // Load the next page once the end of the list is reached
                            if (!isLoding && !this@UploadBankReadyFragment.isLastPage && (visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0) {
                                isFirstCall = false
                                // sortByType and sortBy resolve to the companion fields at scroll
                                // time, so each page follows the sort chosen last.
                                getAllUploadedReceiptDetails(sortByType, sortBy)

                            }
                        }
                    })
                }
            }
        } else if (this.documentsAL.isEmpty()) {
            documentsRV.visibility = View.GONE
            noRecordRL.visibility = View.VISIBLE
        } else {
            if (searchDocumentsRV.visibility != View.VISIBLE) {
                documentsRV.visibility = View.VISIBLE
                noRecordRL.visibility = View.GONE
            }
        }

    }

    /**
     * The fab id and the gallery icon hand off to the parent; the cast throws when there is no
     * parent of that type.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fab_add_upload_document -> {
                val parentFragment = parentFragment as UploadBankStatementFragment
                parentFragment.captureImage()
            }
            R.id.gallery_iv -> (parentFragment as UploadBankStatementFragment).checkGalleryPermission()
        }
    }

    /**
     * Unregisters the local receiver registered in onCreateView, before the view is torn down.
     */
    override fun onDestroyView() {
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mUpdateReceiptStatusReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroyView()
    }

    /**
     * Ends any selection, hides the main list and sends the query; the search list appears when
     * the reply arrives.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("Readyfragment", searchVal)
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }

    /**
     * Acts only while a search is on. isSearchOn is cleared first because showHideNoRecord returns
     * at once while it is set. The view is reached with !!, so this must run while the view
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
            val mSwipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.isRefreshing = false
            }
        }
    }


    /**
     * Searches ready statements for searchVal and replaces searchDocumentsAL with the reply.
     * Replies are not matched to queries, so the last reply to arrive wins.
     */
    private fun getSearchResult(searchVal:String){
        try {
            if(!NetworkUtil.isOnline(requireContext())){
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
                return
            }
            // Paging of the main list is blocked until this search ends. A reload through
            // initialSetupForRV still proceeds, because it clears isLoding.
            isLoding = true
            // The parent's userEmailId argument wins. Otherwise only the exact owner type sends an
            // empty string, so an accountant searches with their own email, unlike in the list
            // request.
            var userEmailId = if (parentFragment != null && (parentFragment as UploadBankStatementFragment).arguments?.getString(
                    "userEmailId"
                ) != null
            ) {
                (parentFragment as UploadBankStatementFragment).arguments?.getString(
                    "userEmailId"
                ).toString()
            } else {
                if (AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ).equals(UserType.OWNER.userType, ignoreCase = false)
                ) {
                    ""
                } else {
                    AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                }
            }

            val receiptListCall = ApiConnection.getSearchReceipt(
                "Ready to Publish",
                searchVal,
                userEmailId,
                false,
                AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType"),
                AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                false,
                false,
                true
            )
            showHideDialogChild(true)
            receiptListCall.enqueue(object : Callback<List<ReceiptModel>> {
                override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                    isLoding = false
                    showHideDialogChild(false)
                    if (!isAdded) return
                    println("MMC Receipt search error ${t.message}")
                    DialogUtil.showOkButtonDialog(
                        requireContext(), getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
                override fun onResponse(
                    call: Call<List<ReceiptModel>>,
                    response: Response<List<ReceiptModel>>
                ) {
                    isLoding = false
                    println("MMC Receipt search success ${response.body()}")
                    showHideDialogChild(false)
                    // A 200 reply always clears the old results, and a null or empty body leaves
                    // the empty view shown. Any other code shows the generic error.
                    when (response.code()) {
                        200 -> {
                            val receiptAL: List<ReceiptModel>? = response.body()
                            searchDocumentsAL.clear()
                            if (receiptAL != null && receiptAL.isNotEmpty()) {
                                searchDocumentsAL.addAll(receiptAL)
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
                        else -> {
                            DialogUtil.showOkButtonDialog(
                                requireContext(), getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    }
                }
            })
        }
        catch (e:Exception){
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }


    /**
     * Loads the next page of ready statements with the given sort, or rebuilds the list on a first
     * call. Callers set isFirstCall before calling.
     */
    private fun getAllUploadedReceiptDetails( sortByType:String?, sortBy:String?) {
        try {
            // Offline or while a request is in flight, nothing is sent. The same no-network dialog
            // is shown in both cases, and only while the fragment is visible.
            if (!NetworkUtil.isOnline(requireContext()) || isLoding) {
                if(isVisible){
                    DialogUtil.showOkButtonDialog(
                        requireContext(), getString(R.string.msg_net_not_found_title),
                        getString(R.string.msg_net_not_found_message)
                    )
                }
                return
            }
            try {
                // Incremented before the request is built, so the first call asks for page 1; the
                // counter is not reset here, so reloading from the start needs it cleared
                // elsewhere. A failed or non-200 request rolls it back.
                pageNumber++
                isLoding = true
                // When the parent's userEmailId argument is present it is sent. Otherwise owners
                // and accountants send an empty string, and every other user type sends the stored
                // email.
                val userEmailId = if (parentFragment != null && (parentFragment as UploadBankStatementFragment).arguments?.getString(
                        "userEmailId"
                    ) != null){
                        (parentFragment as UploadBankStatementFragment).arguments?.getString("userEmailId").toString()
                    }
                else{
                    if (
                        AppSharedPref.getStringPreferences(
                                requireContext(),
                                "prefKeyUserType"
                            ).equals(
                            UserType.OWNER.userType,
                            ignoreCase = false
                        ) ||
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserType"
                        ).equals(
                            UserType.ACCOUNTANT.userType,
                            ignoreCase = false
                        )
                    ) {
                        ""
                    } else {
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )
                    }
                }

                // Sort type and field go last; both are null before the first sort choice.
                val receiptListCall = ApiConnection.getCompanyReceipt(
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    "Ready to Publish",
                    pageNumber,
                    false,
                    userEmailId,
                    false,
                    false,
                    true,
                    sortByType, sortBy
                )
                // A first load blocks the screen with the parent's overlay, while a later page
                // shows only load_more_bar. The view is reached with !!, so a later page must be
                // requested while the view exists.
                if (isFirstCall) {
                    showHideDialogChild(true)
                } else {
                    val loadMoreProgressBar =
                        view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    loadMoreProgressBar?.visibility = View.VISIBLE
                }
                // Captured for each request. Both callbacks drop a reply whose generation is out
                // of date, hiding only the inline bar.
                val generation = loadGeneration
                receiptListCall.enqueue(object : Callback<List<ReceiptModel>> {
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
                            val loadMoreProgressBar =
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)
                            loadMoreProgressBar?.visibility = View.GONE
                        }
                        val swipeRefreshLayout =
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        swipeRefreshLayout?.isRefreshing = false
                        println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }

                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        if (generation != loadGeneration) {
                            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                            return
                        }
                        isLoding = false
                        println("MMC Receipt getAllUploadedReceiptDetails salessuccess ${response.body()}")
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val loadMoreProgressBar =
                                view?.findViewById<ProgressBar>(R.id.load_more_bar)
                            loadMoreProgressBar?.visibility = View.GONE
                        }
                        when (response.code()) {
                            200 -> {
                                val receiptAL: List<ReceiptModel>? = response.body()
                                // Unlike the pending tab, a first page starts from an empty list
                                // with no locally stored rows.
                                if (isFirstCall) {
                                    documentsAL.clear()
                                }
                                if (receiptAL != null && receiptAL.isNotEmpty()) {
                                    // Example: 4 rows set currentSize to 4 and close paging. 10
                                    // rows keep paging open. An empty body closes paging and
                                    // leaves currentSize as it was.
                                    currentSize = 0
                                    currentSize = receiptAL.size
                                    // A page with fewer than 10 items is the last one
                                    if (currentSize < 10) {
                                        isLastPage = true
                                    }
                                    documentsAL.addAll(receiptAL)
                                    documentsAdapter.notifyDataSetChanged()
                                } else {
                                    isLastPage = true
                                }

                                // Runs after every 200 reply so the empty view matches
                                // documentsAL.
                                showHideNoRecord()
                            }
                            else -> pageNumber--
                        }
                    }
                })
            }
            catch (e:Exception){
                e.printStackTrace()
                if (isFirstCall) {
                    showHideDialogChild(false)
                } else {
                    val loadMoreProgressBar =
                        view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    loadMoreProgressBar?.visibility = View.GONE
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }



    /** this function is for check the FreshBooks authorisation is Correct or Not @Param approveReceiptModelList
     *  Selected item approve Model List
     * @param1 documentsAdapter
     * @param2 documentsAL
     * Document Adapter and Documents Model List  */
    private fun getfreshBooksAuthCheckStatus(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {
        // Offline, only the no-network dialog is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<Boolean> = ApiConnection.freshBooksAuthCheck(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                // Uses DialogUtil's progress rather than the parent's overlay; both callbacks hide
                // it first.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<Boolean> {
                    override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                        println(
                            "MMC Receipt freshBooksAuthCheck success " + Gson().toJson(response.body())
                                    + "/n" + response.body().toString()
                        )
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            // A true body means authorised. If prefKeyCanPushFreshbooksBill is
                            // true the user gets the bill dialog; otherwise expenses are pushed at
                            // once. A false or null body shows the connect dialog, whose positive
                            // button opens account settings. A non-200 code does nothing.
                            if (response.body() == true) {
                                if (true == AppSharedPref.getBooleanPreferences(
                                        requireContext(),
                                        "prefKeyCanPushFreshbooksBill"
                                    )
                                ) {
                                    val dialog = Dialog(
                                        requireContext(),
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                                    )
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    if (dialog.window != null) {
                                        dialog.window!!
                                            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    }
                                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                                    // Only this view gets a listener. The push happens when it is
                                    // tapped, and cancelling the dialog sends nothing.
                                    val pushInv: TextView = dialog.findViewById(R.id.tv_deductZarMoney)
                                    dialog.setCancelable(true)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                    dialog.setOnCancelListener { dialog.dismiss() }
                                    pushInv.setOnClickListener(
                                        FreshBooksPushAsBillClickListener(
                                            this@UploadBankReadyFragment,
                                            approveReceiptModelList,
                                            documentsAdapter,
                                            documentsAL,
                                            dialog
                                        )
                                    )
                                } else {
                                    approveBatchReceiptsFreshBooks(
                                        approveReceiptModelList, documentsAdapter, documentsAL,
                                        "Push as expense"
                                    )
                                }
                            } else {
                                DialogUtil.showTwoButtonDialog(
                                    requireContext(), "",
                                    requireContext().getString(R.string.freshbooks_authorize_check_message),
                                    requireContext().getString(R.string.connect_with_freshbooks),
                                    requireContext().getString(R.string.cancel), FreshBooksAuthNavListener(
                                        this@UploadBankReadyFragment
                                    )
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<Boolean>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt freshBooksAuthCheck error " + t.message)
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
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**Download the Bank Statement
    @Param 1 documentsAdapter
    @param2 documentsAL  Bank StatementList  */
    fun downloadbankstatement(
        documentsAdapter: DocumentsBankStatementAdapter,
        documentsAL: List<ReceiptModel>
    ) {
        // Collects the selected rows the same way deleteRows does; selectedIds must not be null.
        val ids: SparseBooleanArray = documentsAdapter.selectedIds!!
        val uploadbankstatementlist = ArrayList<ReceiptModel>()
        uploadbankstatementlist.clear()
        for (i in ids.size() - 1 downTo 0) {
            if (ids.valueAt(i)) {
                uploadbankstatementlist.add(documentsAL[ids.keyAt(i)])
            }
        }
        if (uploadbankstatementlist.size > 0) {
            for (i in uploadbankstatementlist.indices) {
                // Each selected statement is queued on the system download manager
                Thread {
                    // Each request runs on its own thread, so an exception here, such as a missing
                    // activity making the cast fail, drops only that one download. A toast tells the
                    // user, if the activity is still there.
                    try {
                        // The download source is bankStatementUrl. The file name is guessed from
                        // it with no content disposition, using the extension from
                        // getFileExtensionFromUrl as the third argument; a URL ending in
                        // statement.pdf gives statement.pdf.
                        val request =
                            DownloadManager.Request(Uri.parse(uploadbankstatementlist[i].bankStatementUrl))
                        val filename = URLUtil.guessFileName(
                            uploadbankstatementlist[i].bankStatementUrl, null,
                            MimeTypeMap.getFileExtensionFromUrl(uploadbankstatementlist[i].bankStatementUrl)
                        )
                        request.setTitle(filename)
                        request.setDescription("Some descrition about file")
                        // The file is saved under that name in the public Downloads directory. Its
                        // notification shows while the download runs and after it completes, and
                        // both mobile and Wi-Fi are allowed.
                        request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            filename
                        )
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                        val downloadManager: DownloadManager =
                            getActivity()?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        downloadManager.enqueue(request)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        activity?.let { a -> a.runOnUiThread { ProjectUtils.showToast(a, a.getString(R.string.something_went_wrong_message)) } }
                    }
                }.start()
            }
        }
        // The action mode ends at once while the threads queue their downloads.
        mActionMode?.finish()
    }

    override fun onUpdateNoteItemClicked2(note: String, position: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }
}
