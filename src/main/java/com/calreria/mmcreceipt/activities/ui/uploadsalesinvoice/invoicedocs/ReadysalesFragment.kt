/*
 * Shows the documents whose status is the ready-to-publish string, and pushes selected ones to the
 * accounting integration stored in prefKeyIntegrationWith. approveRows routes the selection to one
 * approveBatchReceipts method, which builds a batch request (through the companion builders for
 * sales invoices) and enqueues it. When the reply's body has success true and statuscode 200, that
 * method removes the pushed rows and asks the parent UploadSalesInvoiceFragment to recount unread
 * ready documents. Page loads carry the companion's sortByType and sortBy, which are set from the
 * sort popup, and use a loadGeneration and isLoding scheme, while a separate isSearchLoding flag
 * keeps searches apart from page loads.
 */
package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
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
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateMultipleExpenseRequest
import com.calreria.mmcreceipt.model.CreateQBOExpenseRequest
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest.PushSalesInvoice
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest.PushSalesInvoice.TxnTaxDetail
import com.calreria.mmcreceipt.model.CreateReckonSalesinvoiceRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest.PushBillXero
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.FreshBooksInvoiceRequest
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import com.calreria.mmcreceipt.utility.UserType
import com.calreria.mmcreceipt.utility.photoview.ToolbarActionModeCallback3
import java.net.HttpURLConnection
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Fragment that lists uploaded sales invoice documents in pages, reloads them on a receipt status
 * broadcast and switches to a separate search list while a search is on.
 *
 * Fragment showing receipt documents with a multiselect action mode; the selected rows can be
 * deleted, archived or approved (pushed to the configured accounting integration) through server
 * calls.
 *
 * Lists are refreshed whole with notifyDataSetChanged, so the lint warning for that call is
 * suppressed for the class.
 */
@SuppressLint("NotifyDataSetChanged")
class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {
    /**
     * Row count of the last non-empty page. showHideNoRecord attaches the load-more scroll
     * listener only when it is 10 or more, and an empty page leaves it unchanged.
     */
    private var currentSize = 0
    private lateinit var documentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout
    /**
     * Main list behind documentsAdapter. It is never reassigned here, and the delete path tells it
     * apart from searchDocumentsAL by identity, so it must keep the same instance.
     */
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var documentsAdapter: DocumentsSalesInvoiceAdapter
    private lateinit var searchDocumentsRV: RecyclerView
    /**
     * Holds only the latest search reply. It is cleared on each 200 search reply and by
     * clearSearch.
     */
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var searchDocumentsAdapter: DocumentsSalesInvoiceAdapter
    private var notificationReceiptModel: ReceiptModel? = null
    private var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>? = null
    /**
     * Last page number asked for. getAllUploadedReceiptDetails increments it before sending, so a
     * reset to 0 means the first request asks for page 1, and a current failure or non-200 reply
     * decrements it.
     */
    private var pageNumber = 0
    private val taxPercent:Int = 30
    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    /*
    ZarMoney
    * */
    private var zarMoneyCategoriesResponseAL = ArrayList<ZarMoneyCategoriesResponse>()
    /**
     * Filled by getMMCQBOCategories, which approveRows starts just before showing the push popup.
     * It is cleared on each HTTP 200 reply and refilled sorted by fullyQualifiedName.
     */
    private var qboCategoriesResponseAL = ArrayList<QBOCategoriesResponse>()
    /**
     * Filled by getMMCXeroCategories, which approveRows starts before the push. It is cleared on
     * each HTTP 200 reply and refilled sorted by name.
     */
    private var xeroCategoriesResponseAL = ArrayList<XeroCategoriesResponse>()
    private var reckonCategoryAL = ArrayList<String>()
    /**
     * Filled by getMMCReckonCategories and sorted by name. reckonCategoryAL above it is cleared by
     * that same reply.
     */
    private var reckonCategoriesResponseAL = ArrayList<ReckonCategoriesResponse>()
    /**
     * Guards page loads against overlap. It is set when a page request is sent and released only
     * by a reply of the current generation or by initialSetupForRV.
     */
    private var isLoding= false
    /**
     * Set while a search is in flight. Page loads do not read it and searches do not read
     * isLoding, so the two kinds of request never block each other.
     */
    private var isSearchLoding = false
    /**
     * Bumped by each initialSetupForRV. A page request saves the value when it is sent; if the
     * value has moved on by the time the reply arrives, the reply only hides its own indicator and
     * changes nothing else. E.g. a sort change while page 2 is loading moves 3 to 4, so the page-2
     * reply is dropped.
     */
    private var loadGeneration = 0
    /**
     * Set when a page brings fewer than 10 rows or none. The scroll listener stops asking for more
     * until initialSetupForRV clears it.
     */
    private var isLastPage= false
    /**
     * Layout manager of the main list. The load-more scroll listener reads its child count, item
     * count and first visible position.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    /**
     * True from onSearch until clearSearch. While it is true, pull-to-refresh only stops its
     * spinner and showHideNoRecord returns at once.
     */
    private var isSearchOn = false
    /**
     * True for a fresh load, whose reply replaces documentsAL and uses the parent's indicator. The
     * scroll listener sets it false, so later pages append and use load_more_bar.
     */
    private var isFirstCall:Boolean = false
    /* *
    * Action mode for multiselect list item - delete, approve, archive(unarchive)
    * */
    private var mActionMode: ActionMode? = null
    /**
     * Sort row, made visible in initFragView. textdescending inside it opens the sort popup.
     */
    private lateinit var rl_sort: RelativeLayout
    private lateinit var textdescending: TextView
    /**
     * Shows or hides the parent UploadSalesInvoiceFragment's indicator. With no parent, nothing is
     * shown.
     */
    fun showHideDialogChild(show:Boolean){
        if(parentFragment != null){
            (parentFragment as UploadSalesInvoiceFragment).showHideDialog(show)
        }
    }

    /**
     * Finds the views, gives each RecyclerView its own layout manager and adapter, and wires the
     * buttons, pull-to-refresh and the sort popup. It then starts the first load and refreshes the
     * parent's unread-ready count. The adapters and layout managers must exist before
     * initialSetupForRV, since the reply and showHideNoRecord use them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initFragView(root: View) {
        documentsRV = root.findViewById(R.id.documents_rv)
        noRecordRL = root.findViewById(R.id.no_record_rl)
        textdescending = root.findViewById(R.id.textdescending)
        rl_sort = root.findViewById(R.id.rl_sort)
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        documentsRV.layoutManager = linearLayoutManager
        documentsAdapter = DocumentsSalesInvoiceAdapter(
            requireActivity(),
            requireContext(),
            documentsAL,
            this,
            this@ReadysalesFragment
        )
        documentsRV.adapter = documentsAdapter
        searchDocumentsRV = root.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsSalesInvoiceAdapter(
            requireActivity(),
            requireContext(),
            searchDocumentsAL,
            this,
            this@ReadysalesFragment
        )
        searchDocumentsRV.adapter = searchDocumentsAdapter
        root.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)

        // Each time the view is built, both tax preferences are set to the literal text "null"
        // rather than removed.
        AppSharedPref.setStringPreferences(requireContext(),
            "prefKeyTaxRateUs", "null")
        AppSharedPref.setStringPreferences(requireContext(),
            "prefKeyTaxGroupName", "null")

        val swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener {
                // Pull-to-refresh reloads only the main list; while a search is shown the gesture
                // only stops the spinner.
                if (!isSearchOn) {
                    initialSetupForRV(sortByType, sortBy)
                } else {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }

        rl_sort.visibility = View.VISIBLE
        // Builds a new popup on every tap. Picking a button in any group stores that button's text
        // in sortByType and the group's field in sortBy, reloads from page 1 with them and closes
        // the popup. E.g. a button in the amount group sends its own text as orderby and "Amount"
        // as sortby.
        textdescending.setOnClickListener {
            val layoutInflater = LayoutInflater.from(requireContext())
            val viewToInflate: View =  layoutInflater.inflate(R.layout.mmc_popup_sorting, null,false)
            // The popup is focusable and closes on an outside touch without changing the sort.
            val popupWindow = PopupWindow(viewToInflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
            popupWindow.isTouchable = true
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            val vendor_radio_group =
                viewToInflate.findViewById<RadioGroup>(R.id.vendor_radio_group)
            val amount_radio_group =
                viewToInflate.findViewById<RadioGroup>(R.id.amount_radio_group)
            val cat_radio_group =
                viewToInflate.findViewById<RadioGroup>(R.id.cat_radio_group)
            vendor_radio_group.setOnCheckedChangeListener { group, checkedId ->
                val selectedRadioButton = group.findViewById<RadioButton>(checkedId)
                sortByType = selectedRadioButton.text.toString()
                sortBy ="Vendor"
                initialSetupForRV(sortByType,sortBy)
                popupWindow.dismiss()
            }
            cat_radio_group.setOnCheckedChangeListener { group, checkedId ->
                val selectedRadioButton = group.findViewById<RadioButton>(checkedId)
                sortByType = selectedRadioButton.text.toString()
                sortBy = "Category"
                initialSetupForRV(sortByType,"Category")
                popupWindow.dismiss()
            }

            amount_radio_group.setOnCheckedChangeListener { group, checkedId ->
                val selectedRadioButton = group.findViewById<RadioButton>(checkedId)
                sortByType = selectedRadioButton.text.toString()
                sortBy ="Amount"
                initialSetupForRV(sortByType,"Amount")
                popupWindow.dismiss()
            }
            popupWindow.showAsDropDown(textdescending)
        }

        // The camera and gallery row is hidden when the parent was opened with a userEmailId
        // argument. It is shown otherwise, including when there is no parent.
        if (parentFragment != null) {
            val arg = (parentFragment as UploadSalesInvoiceFragment).arguments
            if (arg?.getString("userEmailId") != null) {
                root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
            } else {
                root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
            }
        } else {
            root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }

        implementRecyclerViewClickListeners()
        // The first load uses whatever sort the companion already holds, so a sort chosen earlier
        // still applies after the view is rebuilt.
        initialSetupForRV(sortByType,sortBy)
            if (parentFragment != null) {
                (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
            }
    }

    /**
     * Each list gets its own touch listener bound to its own adapter and list, so selection
     * positions always index the list that was touched. A tap changes selection only while an
     * action mode exists, while a long press always toggles with haptic feedback and may open the
     * mode.
     */
    @SuppressLint("NotifyDataSetChanged")

    private fun implementRecyclerViewClickListeners() {
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity as Context?,
                documentsRV,
                object : RecyclerClick_Listener {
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
                activity as Context?,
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Reloads the list when a receipt notification arrives and refreshes the parent's unread count.
    private val mUpdateReceiptStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val message = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $message")
                // Gson returns null for a null extra, so an intent without
                // ReceiptNotificationMessage causes no reload. Text that is not valid JSON throws
                // and is caught below.
                notificationReceiptModel = Gson().fromJson(message, ReceiptModel::class.java)
                // Any parsed receipt triggers a reload from page 1 with the current sort. Its
                // content is only kept in notificationReceiptModel.
                if (notificationReceiptModel != null) {
                    initialSetupForRV(sortByType,sortBy)
                    if (parentFragment != null) {
                        (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mUpdateReceiptStatusReceiver, IntentFilter("updateReceiptStatusIntent"))
        val root = inflater.inflate(R.layout.fragment_documents, container, false)
        initFragView(root)
        return root
    }


    /**
     * Toggles the touched row, starts the action mode on the first selection and finishes it when
     * none are left, then shows the count. The list is cast to ArrayList, which both lists here
     * are. This fragment passes 1 to ToolbarActionModeCallback3, where pendingsalesFragment passes
     * 0, and unlike that fragment it sets no title on the mode.
     */
    private fun onListItemSelect(
        position: Int,
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems = documentsAdapter.selectedCount > 0

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
                ToolbarActionModeCallback3(
                    requireContext(),
                    this,
                    1, documentsAdapter, documentsAL as ArrayList<ReceiptModel>
                )
            )
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode?.finish()
        }

        if (mActionMode != null) {
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                documentsAdapter.selectedCount
                    .toString() + " " + getString(R.string.item_selected)
        }
    }

    /**
     * Clears the reference without finishing the mode, so the next selection starts a new one.
     */
    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    /**
     * Clears the selection when every row of the given list is selected, and otherwise selects
     * them all, e.g. 2 of 6 selected becomes 6, and 6 of 6 becomes none. mActionMode must be open,
     * because its customView is read with !!.
     */
    fun selectUnselectAllRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ): Unit {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text)
                .setText(R.string.no_item_select)
        } else {
            documentsAdapter.selectAllViews()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text =
                documentsAdapter.selectedCount.toString() + " " +
                        getString(R.string.item_selected)
        }
        mActionMode?.invalidate()
    }

    /**
     * Collects the selected rows, highest position first, and deletes them when there is at least
     * one. The action mode is finished without waiting for the reply.
     */
    fun deleteRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ): Unit {
        run {
            val selected: SparseBooleanArray = documentsAdapter.selectedIds!! //Get selected ids
            val deleteReceiptModelList: MutableList<ReceiptModel> = ArrayList()
            deleteReceiptModelList.clear()
            //Loop all selected ids
            for (i in selected.size() - 1 downTo 0) {
                if (selected.valueAt(i)) { //If current id is selected add the item via key
                    deleteReceiptModelList.add(documentsAL[selected.keyAt(i)])
                }
            }

            if (deleteReceiptModelList.size > 0) {
                deleteSingleOrMultipleSelectReceipt(
                    deleteReceiptModelList, documentsAdapter, documentsAL
                )
            }

            mActionMode?.finish()
        }
    }

    /**
     * Deletes the receipts on the server. The list passed in is documentsAL or searchDocumentsAL,
     * matching documentsAdapter. On a success reply, the rows are removed from that list by
     * equality, and a delete from the search results also reloads the main list. The no-record
     * view is then shown if the list emptied, and the parent's unread-ready count is refreshed.
     */
    private fun deleteSingleOrMultipleSelectReceipt(
        deleteReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val loggedInCall =
                    ApiConnection.deleteSingleOrMultipleReceipt(
                        deleteReceiptModelList
                    )
                showHideDialogChild(true)
                loggedInCall.enqueue(object : retrofit2.Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                            response.body()
                        ) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        // The parent's indicator is hidden before the isAdded check, so it clears
                        // even after this fragment has left. Toasts and list changes only happen
                        // while the fragment is attached.
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val deleteReceiptDetailsResponse = response.body()
                            if (deleteReceiptDetailsResponse?.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    deleteReceiptDetailsResponse.message
                                )
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL !== this@ReadysalesFragment.documentsAL) initialSetupForRV(sortByType, sortBy)
                                showNoRecordIfEmpty(documentsAL)
                                if (parentFragment != null) {
                                    (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    deleteReceiptDetailsResponse?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        if (!isAdded) return
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(
                                R.string.something_went_wrong_message
                            )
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
     * Collects the selected rows, highest position first, and archives them.
     * archiveSingleOrMultipleReceipt always sends true as the archive flag, so this path never
     * unarchives. The action mode is finished before the reply.
     */
    fun archiveUnArchiveRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>
    ): Unit {
        run {
            val selected: SparseBooleanArray = documentsAdapter.selectedIds!! //Get selected ids
            val archieveReceiptModelList: MutableList<ReceiptModel> = ArrayList()
            archieveReceiptModelList.clear()
            //Loop all selected ids
            for (i in selected.size() - 1 downTo 0) {
                if (selected.valueAt(i)) { //If current id is selected add the item via key
                    archieveReceiptModelList.add(documentsAL[selected.keyAt(i)])
                }
            }
            if (archieveReceiptModelList.size > 0) {
                archiveSingleOrMultipleReceipt(
                    archieveReceiptModelList, documentsAdapter, documentsAL
                )
            }
            mActionMode?.finish()
        }
    }

    /**
     * On a success reply, the archived rows are removed from the given list by equality, the
     * no-record view is shown if the list emptied, and the parent's unread-ready count is
     * refreshed. An archive from the search list does not reload the main list.
     */
    private fun archiveSingleOrMultipleReceipt(
        archieveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val loggedInCall =
                    ApiConnection.archivedOrUnarchivedReceipt(
                        true, archieveReceiptModelList
                    )
                showHideDialogChild(true)
                loggedInCall.enqueue(object : retrofit2.Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt archiveSingleOrMultipleReceipt success " + Gson().toJson(
                            response.body()
                        ) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            val archivedOrUnarchievedReceiptDetailsResponse = response.body()
                            if (archivedOrUnarchievedReceiptDetailsResponse?.success == true) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    archivedOrUnarchievedReceiptDetailsResponse.message
                                )
                                documentsAL.removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                showNoRecordIfEmpty(documentsAL)
                                if (parentFragment != null) {
                                    (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                }
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    archivedOrUnarchievedReceiptDetailsResponse?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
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

    /**
     * Sends the selected rows to the integration named by prefKeyIntegrationWith. The Reckon,
     * ZarMoney, QuickBook and Xero branches first start a category fetch, which runs alongside the
     * push and is not waited for. Reckon and Xero push at once, QuickBook asks through a popup
     * first, and FreshBooks checks authorisation first. Any other value, including an unset one,
     * shows the accounting validation message. The action mode is finished right away in every
     * case.
     */
    fun approveRows(
        documentsAdapter: DocumentsSalesInvoiceAdapter, documentsAL: MutableList<ReceiptModel>
    ) {
        val selected: SparseBooleanArray =
            documentsAdapter.selectedIds!! //Get selected ids
        val approveReceiptModelList: ArrayList<ReceiptModel> = ArrayList()
        approveReceiptModelList.clear()
        //Loop all selected ids
        for (i in selected.size() - 1 downTo 0) {
            if (selected.valueAt(i)) { //If current id is selected add the item via key
                approveReceiptModelList.add(documentsAL[selected.keyAt(i)])
            }
        }

        // With no row selected, no request or dialog is made, but the action mode is still
        // finished.
        if (approveReceiptModelList.size != 0) {
            when (AppSharedPref.getStringPreferences(
                requireContext(),
                "prefKeyIntegrationWith"
            )) {
                "Reckon" -> {
                    getMMCReckonCategories()
                    approveBatchReceiptsReckon(
                        approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill"
                    )
                }
                "ZarMoney" -> {
                    // Starts the category fetch that fills zarMoneyCategoriesResponseAL. The
                    // expense branch of approveBatchReceiptsZarmoney reads that list to pick its
                    // cash account.
                    getMMCZarMoneyCategories()
                    val dialog = Dialog(
                        requireContext(),
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                    )
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val btnYes = dialog.findViewById<TextView>(R.id.tv_deductZarMoney)
                    btnYes.visibility = View.GONE
                    val messageTV = dialog.findViewById<TextView>(R.id.tv_dialog_text)
                    messageTV.text = getString(R.string.zarmoney_push_type_message)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setOnCancelListener { dialog.dismiss() }

                    btnYes.setOnClickListener(View.OnClickListener {
                        approveBatchReceiptsZarmoney(
                            approveReceiptModelList,
                            documentsAdapter,
                            documentsAL,
                            "Push as bill"
                        )
                        dialog.dismiss()
                    })
                }
                "QuickBook" -> {
                    // Shows the push popup with tv_deductZarMoney visible. That button pushes the
                    // batch as "Push as bill" and closes the popup, while the back button only
                    // dismisses it.
                    getMMCQBOCategories()
                    val dialog = Dialog(
                        requireContext(),
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                    )
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                    val btnYes = dialog.findViewById<TextView>(R.id.tv_deductZarMoney)
                    btnYes.visibility = View.VISIBLE
                    val messageTV = dialog.findViewById<TextView>(R.id.tv_dialog_text)
                    messageTV.text = getString(R.string.qbo_push_type_message)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setOnCancelListener { dialog.dismiss() }

                    btnYes.setOnClickListener(View.OnClickListener {
                        approveBatchReceiptsQBO(
                            approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill"
                        )
                        dialog.dismiss()
                    })
                }
                "Xero" -> {
                    getMMCXeroCategories()
                    approveBatchReceiptsXero(
                        approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill"
                    )
                }
                "FreshBooks" -> {
                    // The push itself happens in getfreshBooksAuthCheckStatus, and only after the
                    // server confirms authorisation.
                    getfreshBooksAuthCheckStatus(
                        approveReceiptModelList, documentsAdapter, documentsAL
                    )
                }
                else ->
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        requireContext().getString(R.string.accounting_validation_error_message)
                    )
            }
        }

        mActionMode?.finish()
    }


    // Sends the approved receipts to FreshBooks, either as sales invoices ("Push as bill") or as expenses.
    fun approveBatchReceiptsFreshBooks(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        // A body with success true and statuscode 200 removes the pushed rows from documentsAL and
        // refreshes the parent's unread-ready count. A body status of 403 or 406 offers a dialog
        // whose positive button opens account settings: 403 shows the fixed authorise message and
        // 406 shows the server's message. Other statuses show the body's message. When offline,
        // nothing is sent.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                var mApiCall: Call<FreshBooksGenricResponse<BaseResponse>>? = null
                var companyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val defaultCurrency = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserCompanyDefaultCurrency"
                )
                if (pushType == "Push as bill") {
                    val createBatchFreshBooksInvoiceRequest = freshBooksSalesInvoiceRequests(approveReceiptModelList)
                    mApiCall = ApiConnection.createFreshBooksBatchSalesInvoice(
                        companyId, createBatchFreshBooksInvoiceRequest
                    )
                }else{
                    var createMultiExpenseProceedPro = ArrayList<CreateMultipleExpenseRequest>()
                    createMultiExpenseProceedPro.clear()
                    approveReceiptModelList.forEachIndexed { index, receiptModel ->
                        var createMultiExpenseRequest = CreateMultipleExpenseRequest()
                        createMultiExpenseRequest.companyId = companyId
                        createMultiExpenseRequest.docId = receiptModel.id
                        createMultiExpenseRequest.url = receiptModel.url
                        // billable is true only for a non-null, non-zero clientId. The same test
                        // decides below whether clientid is set.
                        createMultiExpenseRequest.billable = if (receiptModel.clientId==null || receiptModel.clientId==0) false else true
                        var createExpenseRequest  = CreateExpenseRequest.Expense()
                        var amount = CreateExpenseRequest.Expense.Amount()
                        var taxAmount = CreateExpenseRequest.Expense.TaxAmount1()
                        amount.amount = receiptModel.totalAmount.toString().trim()
                        // Amount and tax use the receipt's currency, falling back to the company's
                        // default currency preference when it is null.
                        amount.code = receiptModel.currency ?: defaultCurrency
                        taxAmount.amount = receiptModel.taxAmount.toString().trim()
                        taxAmount.code = receiptModel.currency ?: defaultCurrency

                        createExpenseRequest.vendor = receiptModel.vendorName?.trim()
                        // The bill date is converted twice: from the server's
                        // yyyy-MM-dd'T'HH:mm:ss form to dd.MM.yyyy, and then from that to
                        // yyyy-MM-dd by changeStringDateFormatForFreshBooks.
                        var tempDate =ProjectUtils.changeStringDateFormat(receiptModel.billDate?.trim(),"yyyy-MM-dd'T'HH:mm:ss","dd.MM.yyyy")
                        createExpenseRequest.date = ProjectUtils.changeStringDateFormatForFreshBooks(tempDate,
                                SimpleDateFormat("dd.MM.yyyy"),"yyyy-MM-dd")
                        createExpenseRequest.categoryid = receiptModel.categoryId.toString()
                        createExpenseRequest.categoryName = receiptModel.category.toString()
                        createExpenseRequest.notes = receiptModel.description?.trim()
                        // The receipt's taxType names the tax when it is set; otherwise the fixed
                        // name "Total Taxes" is sent.
                        createExpenseRequest.taxName1 = receiptModel.taxType ?: "Total Taxes"
                        // taxPercent is a constant 30, so every expense is sent with a 30 tax
                        // percent.
                        createExpenseRequest.taxPercent1 = taxPercent
                        createExpenseRequest.amount = amount
                        createExpenseRequest.taxAmount1 = taxAmount
                        createExpenseRequest.staffid = 1
                        if (receiptModel.clientId!=null && receiptModel.clientId!=0) createExpenseRequest.clientid = receiptModel.clientId as Int
                        createExpenseRequest.includeReceipt = receiptModel.includeReceiptFB
                        // markupPercent is sent only when addMarkupFB is exactly true; null counts
                        // as false.
                        if (receiptModel.addMarkupFB == true) createExpenseRequest.markupPercent = receiptModel.markupPercentFB
                        createMultiExpenseRequest.expense =createExpenseRequest
                        createMultiExpenseProceedPro.add(createMultiExpenseRequest)
                        println("date data "+receiptModel.billDate?.trim()+"  |  "+createExpenseRequest.date+"  |  "+tempDate)
                    }
                    mApiCall = ApiConnection.createFreshBooksBatchMultiExpenses(createMultiExpenseProceedPro)
                }
                // One indicator covers the whole batch. It is hidden on any reply or failure
                // before the body is read.
                showHideDialogChild(true)
                mApiCall?.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<BaseResponse>>, response: Response<FreshBooksGenricResponse<BaseResponse>>) {
                        println("MMC Receipt createFreshBooksBatchMultiExpenses success " + Gson().toJson(response.body()) +"/n"+ response.body())
                        showHideDialogChild(false)
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            try {
                                val mResponse = response.body()
                                // HTTP 200 alone is not enough; the body must also report success
                                // true and statuscode 200.
                                if (mResponse?.success == true && mResponse?.statuscode == 200) {
                                    ProjectUtils.showToast(requireContext(),response.body()?.message)
                                    if (response.body()?.success == true) {
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter?.notifyDataSetChanged()
                                        if (parentFragment!=null){
                                            (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    if (mResponse?.statuscode == 403) {
                                        DialogUtil.showTwoButtonDialog(requireContext(),"",requireContext().getString(R.string.freshbooks_authorize_check_message),requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel),
                                            ApproveBatchSettingsSelection1(this@ReadysalesFragment))
                                    } else if (mResponse?.statuscode == 406) {
                                        DialogUtil.showTwoButtonDialog(requireContext(),"",mResponse.message,requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel),
                                            ApproveBatchSettingsSelection2(this@ReadysalesFragment))
                                    }else{
                                        DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                    }
                                }
                            } catch (e: Exception) {
                                // An exception while handling the body is only printed, so the
                                // rows stay in the list.
                                println("createFreshBooksBatchMultiExpenses" + e)
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt createFreshBooksBatchMultiExpenses error " + t.message)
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

    // Pushes the approved receipts to ZarMoney in one batch request, either as bills or as cash expenses.
    private fun approveBatchReceiptsZarmoney(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        receiptApprovalType: String
    ) {
        // Builds one request per receipt and sends them all in one batch call. A body with success
        // true and statuscode 200 removes the pushed rows and refreshes the parent's unread-ready
        // count, and any other 200 body shows its message. When offline, nothing is sent.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val callCreate: Call<FreshBooksGenricResponse<BaseResponse>>

                val userCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                if (receiptApprovalType == "Push as bill") {

                    val createZarMoneyMultiBillRequestRequestList: MutableList<CreateZarMoneyBillRequest> = mutableListOf()
                    createZarMoneyMultiBillRequestRequestList.clear()
                    approveReceiptModelList.forEachIndexed { _, receiptModel ->

                        val createZarMoneyBillRequest = CreateZarMoneyBillRequest()
                        createZarMoneyBillRequest.docId = receiptModel.id
                        createZarMoneyBillRequest.imageUrl = receiptModel.url
                        // Both date and dueDate are the bill date reduced to yyyy-MM-dd.
                        createZarMoneyBillRequest.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        createZarMoneyBillRequest.dueDate = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        createZarMoneyBillRequest.purchaseType = "Bill"
                        // The reference is a random integer from 0 to 999999, not taken from the
                        // receipt.
                        createZarMoneyBillRequest.refNr = (Random().nextInt(1000000)).toString()
                        createZarMoneyBillRequest.vendorName = receiptModel.vendorName
                        createZarMoneyBillRequest.vendorAddress = receiptModel.vendorAddress

                        val linesArrayList: MutableList<CreateZarMoneyBillRequest.Line> = mutableListOf()
                        linesArrayList.clear()
                        receiptModel.lineItems?.forEachIndexed { _, lineItem ->
                            val line = CreateZarMoneyBillRequest.Line()
                            line.id = null
                            line.lineType = "Account"

                            // A null or empty qty counts as one unit, and the same default is used
                            // for the cost below.
                            line.quantity = if(lineItem.qty.isNullOrEmpty()) 1F else lineItem.qty?.toFloat()

                            // Cost is per unit and rounded to two decimals through df. A
                            // tax-inclusive line divides totalPrice by qty, e.g. 30 / 4 = 7.5.
                            // Otherwise the line tax is added first, (totalPrice + taxAmount) /
                            // qty, e.g. (100 + 10) / 4 = 27.5, with a null or empty taxAmount
                            // counted as 0. A null or empty totalPrice gives a cost of 0.0.
                            if (lineItem.isTaxInclusive == true) {

                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    (if (lineItem.qty.isNullOrEmpty()) 1f else lineItem.qty!!.toFloat()).let { qty ->
                                        lineItem.totalPrice?.toDouble()?.div(qty)
                                    }
                                ).toDouble()
                            } else {

                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    (if (lineItem.qty.isNullOrEmpty()) 1f else lineItem.qty!!.toFloat()).let { qty ->
                                        (if (lineItem.taxAmount.isNullOrEmpty()) 0.0 else lineItem.taxAmount!!.toDouble()).let { taxAmount ->
                                            lineItem.totalPrice?.toDouble()?.plus(taxAmount)
                                        }?.div(qty)
                                    }
                                ).toDouble()

                            }

                            val account = CreateZarMoneyBillRequest.Line.Account()
                            // The line account id is the line's freshBooksCategoryId as an Int, or
                            // -1 when that is null or empty. Its name comes from
                            // freshBooksCategory.
                            account.id = if(lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
                            account.name = lineItem.freshBooksCategory
                            account.active = false

                            line.account = account

                            linesArrayList.add(line)

                        }

                        val site = CreateZarMoneyBillRequest.Site()

                        val vendor = CreateZarMoneyBillRequest.Vendor()

                        site.id = 1
                        createZarMoneyBillRequest.lines = linesArrayList
                        createZarMoneyBillRequest.site = site
                        createZarMoneyBillRequest.vendor = vendor

                        createZarMoneyMultiBillRequestRequestList.add(createZarMoneyBillRequest)
                    }

                    callCreate = ApiConnection.createZarMoneyBatchMultiBills(userCompanyId, createZarMoneyMultiBillRequestRequestList)

                } else {

                    // In the expense branch, each receipt becomes a CashExpense whose lines carry
                    // a memo and use the same cost rules as bills, and whose paying account is
                    // looked up in zarMoneyCategoriesResponseAL.
                    val createZarMoneyMultiExpenseRequestRequestList: MutableList<CreateZarMoneyExpenseRequest> = mutableListOf()
                    createZarMoneyMultiExpenseRequestRequestList.clear()
                    approveReceiptModelList.forEachIndexed { _, receiptModel ->

                        val createZarMoneyExpenseRequest = CreateZarMoneyExpenseRequest()
                        createZarMoneyExpenseRequest.docId = receiptModel.id
                        createZarMoneyExpenseRequest.imageUrl = receiptModel.url
                        createZarMoneyExpenseRequest.createdBy = null
                        createZarMoneyExpenseRequest.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        createZarMoneyExpenseRequest.expenseType = "CashExpense"
                        createZarMoneyExpenseRequest.vendorName = receiptModel.vendorName
                        createZarMoneyExpenseRequest.vendorAddress = receiptModel.vendorAddress

                        val linesArrayList: MutableList<CreateZarMoneyExpenseRequest.Line> = mutableListOf()
                        linesArrayList.clear()
                        receiptModel.lineItems?.forEachIndexed { _, lineItem ->
                            val line = CreateZarMoneyExpenseRequest.Line()
                            line.id = null
                            line.lineType = "Account"
                            line.quantity = if(lineItem.qty.isNullOrEmpty()) 1F else lineItem.qty?.toFloat()

                            if (lineItem.isTaxInclusive == true) {

                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    (if (lineItem.qty.isNullOrEmpty()) 1f else lineItem.qty!!.toFloat()).let { qty ->
                                        lineItem.totalPrice?.toDouble()?.div(qty)
                                    }
                                ).toDouble()
                            } else {

                                line.cost = if(lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(
                                    (if (lineItem.qty.isNullOrEmpty()) 1f else lineItem.qty!!.toFloat()).let { qty ->
                                        (if (lineItem.taxAmount.isNullOrEmpty()) 0.0 else lineItem.taxAmount!!.toDouble()).let { taxAmount ->
                                            lineItem.totalPrice?.toDouble()?.plus(taxAmount)
                                        }?.div(qty)
                                    }
                                ).toDouble()

                            }

                            // The memo repeats the line's raw values, trimmed. A null value
                            // appears as the text null, e.g. "Name: Pen | Qty: 2 | Tax Amount:
                            // null | Total Price: 10".
                            line.memo = "Name: ${lineItem.itemName?.trim()} | Qty: ${lineItem.qty?.trim()} | Tax Amount: ${lineItem.taxAmount?.trim()} | Total Price: ${lineItem.totalPrice?.trim()}"

                            val account = CreateZarMoneyExpenseRequest.Account()
                            account.id = if(lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
                            account.name = lineItem.freshBooksCategory
                            account.active = false

                            line.account = account

                            linesArrayList.add(line)
                        }

                        val account = CreateZarMoneyExpenseRequest.Account()

                        val site = CreateZarMoneyExpenseRequest.Site()

                        val vendor = CreateZarMoneyExpenseRequest.Vendor()

                        // The paying account is the first loaded category whose accountType is
                        // CashAccount, or null when there is none. It reads whatever
                        // getMMCZarMoneyCategories has stored by the time this runs.
                        val accountId =
                            zarMoneyCategoriesResponseAL?.find { zarMoneyCategoriesResponse ->
                                zarMoneyCategoriesResponse.accountType == "CashAccount"
                            }?.id

                        account.id = accountId

                        site.id = 1

                        createZarMoneyExpenseRequest.lines = linesArrayList
                        createZarMoneyExpenseRequest.account = account
                        createZarMoneyExpenseRequest.site = site
                        createZarMoneyExpenseRequest.vendor = vendor

                        createZarMoneyMultiExpenseRequestRequestList.add(createZarMoneyExpenseRequest)

                    }

                    callCreate = ApiConnection.createZarMoneyBatchMultiExpenses(userCompanyId, createZarMoneyMultiExpenseRequestRequestList)

                }

                // The indicator is shown only after every request has been built, so an exception
                // while building leaves none showing.
                showHideDialogChild(true)
                callCreate.enqueue(object :
                    Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {

                        println("MMC Receipt createZarmoneyBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                        showHideDialogChild(false)

                        if (response.code() == 200) {

                            try {

                                // Besides HTTP 200, the body must report success true and a
                                // statuscode of 200; otherwise its message is shown in a dialog.
                                if (response.body()?.success == true && (response.body()?.statuscode != null && response.body()?.statuscode == 200)
                                ) {
                                    ProjectUtils.showToast(
                                        requireContext(),
                                        response.body()?.message
                                    )

                                    if (response.body()?.success == true) {
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()

                                          if(parentFragment != null)
                                              (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                    }

                                } else
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        response.body()?.message
                                    )

                            } catch (exp: Exception) {
                                println("createZarMoneyBatchMultiExpenses$exp")
                            }

                        }

                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        showHideDialogChild(false)
                        println("MMC Receipt createZarMoneyBatchMultiExpenses error ${t.message}")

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



    private fun approveBatchReceiptsQBO(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String,
    ) {
        // A body with success true and statuscode 200 removes the pushed rows from documentsAL and
        // refreshes the parent's unread-ready count. Any other 200 body shows its message in a
        // dialog. When offline, nothing is sent.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId: Int =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<BaseResponse>>
                // "Push as bill" sends the receipts as sales invoices, anything else as expenses
                if (pushType != "Push as bill") {
                    val listOfPushExpensesRequest = ArrayList<CreateQBOExpenseRequest>()
                    listOfPushExpensesRequest.clear()
                    for (receiptModel in approveReceiptModelList) {
                        val pushExpensesJson = CreateQBOExpenseRequest()
                        pushExpensesJson.docId = receiptModel.id
                        pushExpensesJson.imageUrl = receiptModel.url
                        pushExpensesJson.vendorName = receiptModel.vendorName
                        pushExpensesJson.vendorAddress = receiptModel.vendorAddress
                        val pushExpenses = CreateQBOExpenseRequest.PushExpenses()
                        val currencyRef = CreateQBOExpenseRequest.PushExpenses.CurrencyRef()
                        val accountRef = CreateQBOExpenseRequest.PushExpenses.AccountRef()
                        val entityRef = CreateQBOExpenseRequest.PushExpenses.EntityRef()
                        // The transaction date is the bill date reduced to yyyy-MM-dd. The expense
                        // takes the receipt's total and currency as they are.
                        pushExpenses.txnDate = ProjectUtils.changeStringDateFormat(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        pushExpenses.totalAmt = receiptModel.totalAmount
                        pushExpenses.paymentType = "Cash"
                        currencyRef.value = receiptModel.currency
                        pushExpenses.currencyRef = currencyRef
                        pushExpenses.entityRef = entityRef
                        // A fixed account reference is sent for every expense, not one taken from
                        // the receipt.
                        accountRef.name = "Checking"
                        accountRef.value = "30"
                        pushExpenses.accountRef = accountRef
                        val listOfLine = ArrayList<CreateQBOExpenseRequest.PushExpenses.Line>()
                        listOfLine.clear()
                        if (receiptModel.lineItems != null) {
                            for (j in receiptModel.lineItems!!.indices) {
                                val line = CreateQBOExpenseRequest.PushExpenses.Line()
                                val accountBasedExpenseLineDetail =
                                    CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail()
                                val accountRefOfLine =
                                    CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef()
                                val customerRef =
                                    CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef()
                                line.id = null
                                line.detailType = "AccountBasedExpenseLineDetail"
                                // The description repeats the line's raw values, trimmed; a null
                                // value appears as the text null.
                                line.description = "Name: ${receiptModel.lineItems!![j].itemName?.trim()}" +
                                        " | " + "Qty: ${receiptModel.lineItems!![j].qty?.trim()}" +
                                        " | " + "Tax Amount: ${receiptModel.lineItems!![j].taxAmount?.trim()}" +
                                        " | " + "Total Price: ${receiptModel.lineItems!![j].totalPrice?.trim()}"
                                // A line is billable to the receipt's client only when clientId is
                                // set and non-zero. customerRef then carries the id as text, and
                                // is null otherwise.
                                if (receiptModel.clientId != null
                                    && receiptModel.clientId != 0
                                ) {
                                    accountBasedExpenseLineDetail.billableStatus = "Billable"
                                    customerRef.value= receiptModel.clientId.toString()
                                } else
                                    customerRef.value= null

                                // The line account is the line's freshBooksCategoryId, or "-1"
                                // when it is missing. The name is its freshBooksCategory, or an
                                // empty string.
                                accountRefOfLine.value = if (receiptModel.lineItems!![j].freshBooksCategoryId.isNullOrEmpty())
                                    "-1"
                                else
                                    receiptModel.lineItems!![j].freshBooksCategoryId
                                accountRefOfLine.name = if (receiptModel.lineItems!![j].freshBooksCategory.isNullOrEmpty())
                                    ""
                                else
                                    receiptModel.lineItems!![j].freshBooksCategory
                                accountBasedExpenseLineDetail.accountRef = accountRefOfLine
                                accountBasedExpenseLineDetail.customerRef = customerRef
                                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                                // The amount is rounded to two decimals. A tax-inclusive line
                                // sends totalPrice as is; otherwise the line tax is added, with a
                                // missing or unparsable tax counted as 0, e.g. total 100 with tax
                                // 10 gives 110.0, and with tax "abc" gives 100.0. A null or empty
                                // totalPrice gives 0.0.
                                if (receiptModel.lineItems!![j].isTaxInclusive == true) {
                                    line.amount =
                                        if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0
                                        else df.format(
                                            receiptModel.lineItems!![j].totalPrice?.toDouble()
                                        ).toDouble()
                                } else {
                                    line.amount =
                                        if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0
                                        else df.format(
                                            (receiptModel.lineItems!![j].taxAmount?.toDoubleOrNull() ?: 0.0).plus(
                                                receiptModel.lineItems!![j].totalPrice?.toDouble()!!
                                            )
                                        ).toDouble()
                                }
                                listOfLine.add(line)
                            }
                        }
                        pushExpenses.line = listOfLine
                        pushExpensesJson.pushExpenses = (pushExpenses)
                        listOfPushExpensesRequest.add(pushExpensesJson)
                    }
                    call = ApiConnection.createQBOBatchMultiExpenses(
                        userCompanyId,
                        listOfPushExpensesRequest
                    )
                } else {
                    val listOfPushSalesInvoiceRequest = qboSalesInvoiceRequests(requireContext(), approveReceiptModelList)
                    call = ApiConnection.createQBOBatchMultiSalesInvoice(
                        userCompanyId,
                        listOfPushSalesInvoiceRequest
                    )
                }
                // Shown only once the request list is built, so an exception while building leaves
                // no indicator on.
                showHideDialogChild(true)
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        println("MMC Receipt createQBOBatchMultiExpenses success ${Gson().toJson(response.body())}" + "/n" + "${response.body().toString()}")
                        showHideDialogChild(false)
                        if (response.code() == 200) {
                            try {
                                val baseResponse = response.body()
                                if (baseResponse != null
                                    && baseResponse.success == true
                                    && baseResponse.statuscode == 200
                                ) {
                                    ProjectUtils.showToast(requireContext(), baseResponse.message)
                                    if (baseResponse.success == true) {
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()
                                        if (parentFragment != null) {
                                            (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    DialogUtil.showOkButtonDialog(
                                        requireContext(),
                                        "",
                                        baseResponse?.message
                                    )
                                }
                            } catch (e: Exception) {
                                println("createQBOBatchMultiExpenses$e")
                            }
                        }
                    }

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
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }


    private fun approveBatchReceiptsXero(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        button: String
    ) {
        // Only "Push as bill" is handled. The companion builder makes one bill request per
        // receipt, and they all go in one call. A body with success true and statuscode 200
        // removes the pushed rows and refreshes the parent's unread-ready count, and any other 200
        // body shows its message. For any other button value, the method returns without a
        // request.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyID =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                when {button == "Push as bill" -> {
                    val multiCreateBillRequest = xeroSalesInvoiceRequests(companyID, approveReceiptModelList)
                    val call = ApiConnection.createXeroBatchMultiBills(multiCreateBillRequest)
                    showHideDialogChild(true)
                    call.enqueue(object :
                        Callback<FreshBooksGenricResponse<List<CreateXeroBillRes>>> {
                        override fun onResponse(
                            call1: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>,
                            response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes>>>
                        ) {
                            println("MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(response.body())+"/n"+response.body())
                            showHideDialogChild(false)
                            if (response.code() == 200) {
                                try {
                                    if (response.body()?.success == true && response.body()?.statuscode != null && response.body()?.statuscode == 200) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            response.body()?.message
                                        )
                                        if (response.body()?.success == true) {
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            if(parentFragment!=null) {
                                                (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                    }
                                } catch (e: Exception) {
                                    println("createXeroBatchMultiExpenses$e")
                                }
                            }
                        }

                        override fun onFailure(
                            call1: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>,
                            t: Throwable
                        ) {
                            showHideDialogChild(false)
                            System.out.println("MMC Receipt createXeroBatchMultiExpenses error " + t.message)

                            DialogUtil.showOkButtonDialog(
                                requireContext(),
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })
                }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
        }
    }


    private fun approveBatchReceiptsReckon(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        // Only "Push as bill" sends anything. reckonSalesInvoiceRequests builds one request per
        // receipt with the company id, and a body with success true and statuscode 200 removes the
        // pushed rows and refreshes the parent's unread-ready count. Any other 200 body shows its
        // message, and when offline nothing is sent.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                if (pushType == "Push as bill") {

                    val list = reckonSalesInvoiceRequests(companyId, approveReceiptModelList)
                    val call = ApiConnection.createReckonSalesInvoice(list)
                    showHideDialogChild(true)
                    call.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>,
                            response: Response<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>
                        ) {
                            println("MMC Receipt createReckonoBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body()}")
                            showHideDialogChild(false)
                            if (response.code() == 200) {
                                try {
                                    if (response.body()?.success == true && response.body()?.statuscode != null && response.body()?.statuscode == 200) {
                                        ProjectUtils.showToast(requireContext(), response.body()?.message)
                                        if (response.body()?.success == true) {
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()
                                            if (parentFragment != null)
                                                (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    } else
                                        DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                } catch (e: Exception) {
                                    println("createXeroBatchMultiExpenses$e")
                                }
                            }
                        }

                        override fun onFailure(call: Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>, t: Throwable) {
                            showHideDialogChild(false)
                            println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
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
        } else DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))

    }

    /**
     * Reloads zarMoneyCategoriesResponseAL in the background, with no indicator. On any HTTP 200
     * the list is cleared first. When the body reports success and statuscode 200, the list is
     * refilled, sorted by trimmed lowercase name, without payable and receivable accounts. An
     * empty sorted list shows the body's message as a toast.
     */
    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId: Int = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call = ApiConnection.getZarMoneyCategories(companyId)
                call.enqueue(object : Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {

                            zarMoneyCategoriesResponseAL?.clear()
                            if (response.body()?.success == true && response.body()?.statuscode != null && response.body()?.statuscode == 200)
                            {
                                // compareBy puts null names first, and lowercasing with
                                // Locale.ROOT keeps the order the same on every device.
                                val sortedCategories = response.body()?.data?.sortedWith(compareBy { it.name?.lowercase(Locale.ROOT)?.trim() })
                                if (sortedCategories != null && sortedCategories.size > 0) {
                                    // Payable and receivable accounts are not offered as categories
                                    val filteredList = sortedCategories.filter {
                                        it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable"
                                    }
                                    zarMoneyCategoriesResponseAL?.addAll(filteredList)
                                }
                                else ProjectUtils.showToast(requireContext(), response.body()?.message)
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>, t: Throwable) {
                        println("MMC Receipt getMMCZarMoneyCategories error ${t.message}")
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
        } else DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))

    }



    /**
     * Reloads qboCategoriesResponseAL in the background, with no indicator. On HTTP 200 the list
     * is cleared first, and a body with success true and statuscode 200 refills it. A list that
     * comes back empty shows the body's message as a toast.
     */
    private fun getMMCQBOCategories() {

        val netWorkUtils = NetworkUtil
        if (netWorkUtils.isOnline(requireContext())) {

            try {
                val compId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val call =
                    com.calreria.mmcreceipt.apis.ApiConnection.getQBOCategories(compId)

                call.enqueue(object : Callback<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<QBOCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>,
                        response: Response<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>
                    ) {

                        println("MMC Receipt getMMCQBOCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {
                            val categoriesResponse = response.body()
                            qboCategoriesResponseAL?.clear()
                            if (categoriesResponse != null) {
                                if (categoriesResponse.success == true && categoriesResponse.statuscode != null && categoriesResponse.statuscode == 200) {
                                    val saList = categoriesResponse.data

                                    // fullyQualifiedName is compared as is, so case matters and
                                    // every capital letter sorts before any lowercase letter, e.g.
                                    // "Zeta" before "alpha". Null names come first.
                                    val sortedList = saList?.sortedWith(compareBy { it.fullyQualifiedName })

                                    if (sortedList != null && sortedList.isNotEmpty())
                                        qboCategoriesResponseAL?.addAll(sortedList)
                                    else
                                        ProjectUtils.showToast(requireContext(), categoriesResponse.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<QBOCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCQBOCategories error ${t.message}")
                        val util = DialogUtil
                        util.showOkButtonDialog(
                            requireContext(), getString(
                                R.string.something_went_wrong_title
                            ), getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            val util = DialogUtil
            util.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Same flow as getMMCQBOCategories, for xeroCategoriesResponseAL. The list is cleared on HTTP
     * 200 and refilled when the body reports success and statuscode 200, and an empty list shows
     * the body's message.
     */
    private fun getMMCXeroCategories() {

        val netWorkUtils = NetworkUtil
        if (netWorkUtils.isOnline(requireContext())) {

            try {
                val compId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val call =
                    com.calreria.mmcreceipt.apis.ApiConnection.getXeroAccounts(compId)

                call.enqueue(object : Callback<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<XeroCategoriesResponse>>?>,
                        response: Response<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<XeroCategoriesResponse>>?>
                    ) {

                        println("MMC Receipt getMMCXeroCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {
                            val categoriesResponse = response.body()
                            xeroCategoriesResponseAL?.clear()
                            if (categoriesResponse != null) {
                                if (categoriesResponse.success == true && categoriesResponse.statuscode != null && categoriesResponse.statuscode == 200) {
                                    val saList = categoriesResponse.data

                                    // Sorted by name with case significant, so "Rent" comes before
                                    // "advertising". Null names come first.
                                    val sortedList = saList?.sortedWith(compareBy { it.name })

                                    if (sortedList != null && sortedList.isNotEmpty()) {
                                        xeroCategoriesResponseAL?.addAll(sortedList)
                                    } else
                                        ProjectUtils.showToast(requireContext(), categoriesResponse.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<XeroCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        val util = DialogUtil
                        util.showOkButtonDialog(
                            requireContext(), getString(
                                R.string.something_went_wrong_title
                            ), getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            val util = DialogUtil
            util.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Reloads reckonCategoriesResponseAL in the background. On HTTP 200 both lists are cleared,
     * and a body with success true and statuscode 200 refills the response list, sorted by
     * case-sensitive name. Unlike the QBO and Xero fetches, the toast is shown when the body does
     * not report success, and an empty list shows nothing.
     */
    private fun getMMCReckonCategories() {

        val netWorkUtils = NetworkUtil
        if (netWorkUtils.isOnline(requireContext())) {

            try {
                val compId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                val call =
                    com.calreria.mmcreceipt.apis.ApiConnection.getReckonAccounts(compId)

                call.enqueue(object : Callback<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<ReckonCategoriesResponse>>?>,
                        response: Response<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<ReckonCategoriesResponse>>?>
                    ) {

                        println("MMC Receipt getMMCReckonCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if (response.code() == 200) {
                            val categoriesResponse = response.body()
                            reckonCategoryAL?.clear()
                            reckonCategoriesResponseAL?.clear()
                            if (categoriesResponse != null && categoriesResponse.success == true && categoriesResponse.statuscode != null && categoriesResponse.statuscode == 200) {
                                val saList = categoriesResponse.data

                                val sortedList = saList?.sortedWith(compareBy { it.name })

                                if (sortedList != null && sortedList.isNotEmpty()) {
                                    reckonCategoriesResponseAL?.addAll(sortedList)
                                }
                            } else
                                ProjectUtils.showToast(requireContext(), categoriesResponse?.message)
                        }
                    }

                    override fun onFailure(
                        call: Call<com.calreria.mmcreceipt.model.FreshBooksGenricResponse<List<ReckonCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error ${t.message}")
                        val util = DialogUtil
                        util.showOkButtonDialog(
                            requireContext(), getString(
                                R.string.something_went_wrong_title
                            ), getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            val util = DialogUtil
            util.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Restarts paging with the given sort. The page number returns to 0 so the next fetch asks for
     * page 1, and loadGeneration moves on so replies to earlier fetches are dropped. isLoding is
     * cleared so a fetch in flight cannot block this one, and isFirstCall and isLastPage are
     * reset. The arguments reach only the first fetch; pages loaded by scrolling read the
     * companion's sortByType and sortBy, which every caller here has just set or passes through.
     */
    fun initialSetupForRV(
        sortByType: String?,
        sortBy: String?
    ) {
        pageNumber = 0
        loadGeneration++
        isLoding = false
        isFirstCall = true
        isLastPage = false

        getAllUploadedReceiptDetails(sortByType, sortBy)
        // Any open action mode is closed because the list it selected from is about to be
        // replaced. The refresh spinner is stopped right after the request is sent, not when it
        // returns.
        mActionMode?.finish()
        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Shows the main list or the no-record view from documentsAL, and never puts the main list
     * over a visible search list. After a fresh load that brought a full page, it swaps in a
     * single scroll listener that asks for the next page; later pages only update visibility.
     */
    private fun showHideNoRecord() {
        if (isSearchOn) return // clearSearch() calls this again
        if (isFirstCall) {
            if (documentsAL.isNullOrEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                if ((!(searchDocumentsRV.visibility == View.VISIBLE)) == true) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // A first page of fewer than 10 rows has already set isLastPage, so no listener is
                // attached for it.
                if (currentSize >= 10) {
                    // Loads the next page once the list is scrolled to its end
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
                            if (recyclerView.layoutManager is LinearLayoutManager)
                                (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            val visibleItemCount = linearLayoutManager.childCount
                            val totalItemCount = linearLayoutManager.itemCount
                            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
                            if (!isLoding && !isLastPage) {
                                // The next page is requested once the last row is on screen after
                                // a scroll settles, e.g. 5 visible rows from position 15 of 20
                                // gives 5 + 15 = 20 ≥ 20. An empty list gives position -1, which
                                // the second test rejects.
                                if (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0
                                ) {
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails(sortByType, sortBy)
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
                if ((!(searchDocumentsRV.visibility == View.VISIBLE)) == true) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Acts only when the list has emptied. It hides the RecyclerView showing that list, told apart
     * by identity with searchDocumentsAL, and shows noRecordRL; a list that still has rows is left
     * alone.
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
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera_iv -> {
                (parentFragment as UploadSalesInvoiceFragment).captureImage()
            }
            R.id.gallery_iv -> (parentFragment as UploadSalesInvoiceFragment).checkGalleryPermission()
        }
    }

    /**
     * Unregisters the local receiver that onCreateView registered. A failure is only printed, so
     * super.onDestroyView still runs.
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
     * Closes any open action mode, marks the search as on and hides the main list. The reply
     * decides whether the search list or the no-record view is shown.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)

        documentsRV.visibility = View.GONE

        getSearchResult(searchVal)
    }

    /**
     * Does nothing unless a search is on. It empties and hides the search list and hides the
     * no-record view. It then calls showHideNoRecord, with isSearchOn already false, so the main
     * list or the no-record view returns from documentsAL; nothing is reloaded.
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

            val docsSwipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (docsSwipeRefresh != null) {
                docsSwipeRefresh.isRefreshing = false
            }
        }
    }

    private fun getSearchResult(searchVal: String) {
        try {
            // Search has its own isSearchLoding flag, so a page load in flight does not block it.
            if (!NetworkUtil.isOnline(requireContext()) || isSearchLoding) {
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
                return
            }
            isSearchLoding = true
            // The email filter is the parent's userEmailId argument when it is set. Otherwise,
            // owners send an empty string and every other user type sends the signed-in email.
            // Page loads also send an empty string for accountants, but searches do not.
            val emailStr: String?
            if (parentFragment != null && (parentFragment as UploadSalesInvoiceFragment).arguments?.getString(
                    "userEmailId"
                ) != null
            ) {
                emailStr =
                    (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
                        .toString()

            } else if (AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserType"
                ) != UserType.OWNER.userType
            ) {
                emailStr =
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserEmail"
                    )
            } else {
                emailStr = ""
            }


            val searchReceipt = ApiConnection.getSearchReceipt(
                "Ready to Publish",
                searchVal,
                emailStr,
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
            searchReceipt.enqueue(object : Callback<List<ReceiptModel>> {
                override fun onResponse(
                    call: Call<List<ReceiptModel>>,
                    response: Response<List<ReceiptModel>>
                ) {
                    isSearchLoding = false
                    println("MMC Receipt search success ${response.body()}")
                    showHideDialogChild(false)
                    // The indicator and the flag are reset before the isAdded check, so they clear
                    // even when the fragment has left. The list is only touched while the fragment
                    // is attached.
                    if (!isAdded) return

                    if (response.code() == 200) {
                        val searchResult = response.body()
                        // The search list is cleared on every 200 reply, so an empty or null
                        // result shows the no-record view instead of older results.
                        searchDocumentsAL.clear()
                        if (searchResult != null) {
                            if (searchResult.size > 0) {
                                searchDocumentsAL.addAll(searchResult)
                                searchDocumentsAdapter.notifyDataSetChanged()
                            }
                        }

                        if (searchDocumentsAL.isEmpty())
                        {
                            noRecordRL.visibility = View.VISIBLE
                            searchDocumentsRV.visibility = View.GONE
                        }else{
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
                    isSearchLoding = false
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
     * Fetches the next page for the company with the ready status and the given sort, which is
     * sent as the last two arguments of getCompanyReceipt. Owners and accountants send an empty
     * email and other users send their own, unless the parent passes a userEmailId.
     */
    private fun getAllUploadedReceiptDetails(
        orderby: String?,
        sortby: String?
    ) {
        try {
            if (!NetworkUtil.isOnline(requireContext())
                || isLoding
            ) {
                // The dialog appears only while isVisible is true, so it is skipped once the view
                // is detached or hidden.
                if (isVisible)
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.msg_net_not_found_title),
                        getString(R.string.msg_net_not_found_message)
                    )
                return
            }

            try {
                pageNumber++
                isLoding = true
                val emailStr: String?
                if (parentFragment != null && (parentFragment as UploadSalesInvoiceFragment).arguments?.getString(
                        "userEmailId"
                    ) != null
                ) {
                    emailStr =
                        (parentFragment as UploadSalesInvoiceFragment).arguments?.getString("userEmailId")
                            .toString()
                } else if (AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ) != UserType.OWNER.userType
                    &&
                    AppSharedPref.getStringPreferences(
                        requireContext(),
                        "prefKeyUserType"
                    ) != UserType.ACCOUNTANT.userType

                ) {
                    emailStr =
                        AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyUserEmail"
                        )
                } else {
                    emailStr = ""
                }

                val receipt = ApiConnection.getCompanyReceipt(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    ),
                    "Ready to Publish",
                    pageNumber,
                    false,
                    emailStr,
                    true,
                    false,
                    false,
                    orderby,
                    sortby
                )
                // On the first call a blocking dialog is used, and on later calls the load-more
                // bar. Each result path below tests the saved firstCall to hide the same indicator.
                if (isFirstCall) showHideDialogChild(true)
                else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.VISIBLE
                val firstCall = isFirstCall
                // Saved so the reply can tell whether initialSetupForRV has run since this request
                // was sent; if it has, the reply only hides its indicator.
                val generation = loadGeneration
                receipt.enqueue(object : Callback<List<ReceiptModel>> {
                    override fun onResponse(
                        call: Call<List<ReceiptModel>>,
                        response: Response<List<ReceiptModel>>
                    ) {
                        if (generation == loadGeneration) isLoding = false
                        println("MMC Receipt getAllUploadedReceiptDetails salessuccess ${response.body()}")
                        if (firstCall) showHideDialogChild(false)
                        else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.GONE
                        // Stale replies, and replies after the fragment has left, stop here before
                        // any change to the list or pageNumber.
                        if (generation != loadGeneration || !isAdded) return
                        if (response.code() == 200) {
                            val docsList = response.body()
                            // A fresh load replaces the list, and later pages append to it.
                            if (isFirstCall)
                                documentsAL.clear()
                            if (docsList != null) {
                                if (docsList.size > 0) {
                                    currentSize = 0
                                    currentSize = docsList.size
                                    // A full page is 10 rows. A reply of 10 keeps paging on, while
                                    // a reply of 7, an empty list or a null body sets isLastPage.
                                    if (currentSize < 10) {
                                        isLastPage = true
                                    }
                                    documentsAL.addAll(docsList)
                                    documentsAdapter.notifyDataSetChanged()
                                } else isLastPage = true
                            } else isLastPage = true

                            showHideNoRecord()
                        } else pageNumber--
                    }

                    override fun onFailure(call: Call<List<ReceiptModel>>, t: Throwable) {
                        if (generation == loadGeneration) isLoding = false
                        if (firstCall) showHideDialogChild(false)
                        else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility =
                            View.GONE
                        if (generation != loadGeneration || !isAdded) return
                        // Only a current failure rolls pageNumber back, so the same page is
                        // requested again next time.
                        pageNumber--

                        val docsSwipeRefresh =
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        if (docsSwipeRefresh != null) {
                            docsSwipeRefresh.isRefreshing = false
                        }

                        println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                if (isFirstCall) showHideDialogChild(false)
                else view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Asks the server whether FreshBooks is authorised for the company, using DialogUtil's
     * activity-level progress instead of the parent's indicator. A true body with
     * prefKeyCanPushFreshbooksBill set opens the push popup, and true without that preference
     * pushes the rows as expenses at once. A false or null body offers a dialog that can open
     * account settings, and a non-200 reply only hides the progress.
     */
    private fun getfreshBooksAuthCheckStatus(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsSalesInvoiceAdapter,
        documentsAL: MutableList<ReceiptModel>
    ) {

        if (NetworkUtil.isOnline(requireContext())) {
            try {

                val retrofitCaller = ApiConnection.freshBooksAuthCheck(AppSharedPref.getIntPreferences(requireContext(),"prefKeyUserCompanyId"))
                DialogUtil.showProgress(requireActivity())
                retrofitCaller.enqueue(object : retrofit2.Callback<Boolean?>{
                    override fun onResponse(
                        call: Call<Boolean?>,
                        response: Response<Boolean?>
                    ) {
                        System.out.println("MMC Receipt freshBooksAuthCheck success "+Gson().toJson(response.body())+"/n"+response.body())
                        DialogUtil.hideProgress(requireActivity())
                        if(response.code() == 200){

                            if(response.body() == true){

                                // Only an explicit true preference shows the popup; false or unset
                                // goes straight to the expense push.
                                if(true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyCanPushFreshbooksBill")){

                                    val alertDialog = Dialog(requireContext(),android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    alertDialog.setContentView(R.layout.mmc_pushinvoice_popup_layout)
                                    val btnYes = alertDialog.findViewById<TextView>(R.id.tv_deductZarMoney)
                                    alertDialog.setCancelable(true)
                                    alertDialog.setCanceledOnTouchOutside(false)
                                    alertDialog.show()
                                    alertDialog.setOnCancelListener { alertDialog.dismiss() }

                                    // The listener closes the popup before it starts the push, so
                                    // the popup is gone while the request runs.
                                    btnYes.setOnClickListener(
                                        PushFreshBooksBillClickListener(
                                            this@ReadysalesFragment,
                                    approveReceiptModelList,
                                    documentsAdapter,
                                    documentsAL,
                                    alertDialog
                                    )
                                    )
                                }else{
                                    approveBatchReceiptsFreshBooks(approveReceiptModelList,documentsAdapter,documentsAL,"Push as expense")
                                }
                            }else{
                                DialogUtil.showTwoButtonDialog(requireContext(),"",requireContext().getString(R.string.freshbooks_authorize_check_message),requireContext().getString(R.string.connect_with_freshbooks),requireContext().getString(R.string.cancel),
                                    FreshBooksAuthSettingsSelection3(this@ReadysalesFragment)
                                )
                            }
                        }
                    }
                    override fun onFailure(call: Call<Boolean?>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        System.out.println("MMC Receipt freshBooksAuthCheck error "+t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(
                R.string.msg_net_not_found_message))
        }

    }

    override fun onUpdateNoteItemClicked1(note: String, i: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }

    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
        /**
         * Kept in the companion, so it is shared by all instances and lasts as long as the
         * process. It is null until a sort is picked and is sent as orderby on every page load.
         */
        var sortByType: String? = null
        /**
         * Field to sort on, set to "Vendor", "Category" or "Amount" by the sort popup and sent as
         * sortby. It is null until a sort is picked.
         */
        var sortBy: String? = null
        /**
         * Used by the request builders below. Instance methods use the fragment's own df, which
         * has the same pattern and symbols.
         */
        private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

        /**
         * Each integration's sales invoice requests for the given invoices: the Ready tab's batch,
         * or the one invoice of RecieptDetailInvoicefragment.
         */
        fun freshBooksSalesInvoiceRequests(approveReceiptModelList: List<ReceiptModel>): ArrayList<FreshBooksInvoiceRequest> {
            // Builds one FreshBooksInvoiceRequest per receipt, in the order given, each holding
            // one invoice line per line item.
            var createBatchFreshBooksInvoiceRequest = ArrayList<FreshBooksInvoiceRequest>()
            createBatchFreshBooksInvoiceRequest.clear()
            approveReceiptModelList.forEachIndexed { index, receiptModel ->
                var freshBooksInvoiceRequest =
                    FreshBooksInvoiceRequest()
                freshBooksInvoiceRequest.docId = receiptModel.id
                freshBooksInvoiceRequest.vendor = receiptModel.vendorName
                freshBooksInvoiceRequest.url = receiptModel.url
                freshBooksInvoiceRequest.phoneNumber = receiptModel.phoneNumber
                freshBooksInvoiceRequest.vendorAddress = receiptModel.vendorAddress

                var invoice = FreshBooksInvoiceRequest.Invoice()
                invoice.currency_code =receiptModel.currency
                // The bill date is converted from yyyy-MM-dd'T'HH:mm:ss to dd.MM.yyyy, and then to
                // yyyy-MM-dd for create_date.
                var tempDate =ProjectUtils.changeStringDateFormat(receiptModel.billDate?.trim(),
                    "yyyy-MM-dd'T'HH:mm:ss","dd.MM.yyyy")
               println("datette"+tempDate)
                invoice.create_date = ProjectUtils.changeStringDateFormatForFreshBooks(tempDate,
                        SimpleDateFormat("dd.MM.yyyy"),"yyyy-MM-dd")

                var createlinesInvoice = ArrayList<FreshBooksInvoiceRequest.Invoice.lines>()
                createlinesInvoice.clear()
                receiptModel.lineItems?.forEachIndexed { i, it2 ->
                    var lines= FreshBooksInvoiceRequest.Invoice.lines()

                    var units = ArrayList<FreshBooksInvoiceRequest.Invoice.lines.unit_cost>()
                    units.clear()
                    var unit_cost = FreshBooksInvoiceRequest.Invoice.lines.unit_cost()
                    unit_cost.code =  receiptModel.currency
                    // The unit cost is totalPrice divided by qty, not rounded, e.g. 30 and 4 give
                    // 7.5. It is only computed when both are non-null.
                    unit_cost.amount = if (it2.qty != null && it2.totalPrice!=null){it2.totalPrice!!.toDouble()/it2.qty!!.toFloat()}else{null}.toString()

                    lines.qty =it2.qty?.toDouble()
                    lines.type = "0"
                    lines.name  =it2.itemName
                    lines.description   =it2.itemName?.trim()
                    // taxAmount1 receives the line's freshBooksTaxPercent, and every line's tax is
                    // named "Other Tax".
                    lines.taxAmount1 = it2.freshBooksTaxPercent?.toDouble()
                    lines.taxName1  ="Other Tax"
                    lines.Unit_cost =unit_cost
                    createlinesInvoice.add(lines)
                }
                invoice.linesInvoice = createlinesInvoice
                freshBooksInvoiceRequest.invoice = invoice
                createBatchFreshBooksInvoiceRequest.add(freshBooksInvoiceRequest)
            }
            return createBatchFreshBooksInvoiceRequest
        }

        /**
         * Builds one sales invoice request per receipt: txnDate and dueDate come from billDate,
         * the header tax comes from the receipt's totals, and each line item gives a sales line
         * plus a tax line. It also writes back to the caller's line items: a class or classId of
         * exactly "NA" (case-sensitive) becomes an empty string.
         */
        fun qboSalesInvoiceRequests(context: Context, approveReceiptModelList: List<ReceiptModel>): ArrayList<CreateQBOSalesInvoiceRequest> {
            val listOfPushSalesInvoiceRequest = ArrayList<CreateQBOSalesInvoiceRequest>()
            listOfPushSalesInvoiceRequest.clear()
            for (receiptModel in approveReceiptModelList) {
                val pushExpensesJson = CreateQBOSalesInvoiceRequest()
                pushExpensesJson.docId = receiptModel.id
                pushExpensesJson.imageUrl = receiptModel.url
                pushExpensesJson.vendorName = receiptModel.vendorName
                pushExpensesJson.vendorAddress = receiptModel.vendorAddress
                pushExpensesJson.subTotal = receiptModel.subtotal
                pushExpensesJson.taxAmount = receiptModel.taxAmount.toString()
                val pushSalesInvoice = PushSalesInvoice()
                val pushSalesInvoiceCurrencyRef = PushSalesInvoice.CurrencyRef()
                val pushSalesInvoiceCustomerRef = PushSalesInvoice.CustomerRef()
                val pushSalesInvoiceCustomerMemo = PushSalesInvoice.CustomerMemo()
                val txnTaxDetail = TxnTaxDetail()
                val txnTaxCodeRef = TxnTaxDetail.TxnTaxCodeRef()

                pushSalesInvoice.txnDate = ProjectUtils.changeStringDateFormat(
                    receiptModel.billDate,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd"
                )
                pushSalesInvoice.dueDate = ProjectUtils.changeStringDateFormat(
                    receiptModel.billDate,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd"
                )
                // The receipt-level isTaxInclusive flag sets the invoice's tax calculation; null
                // counts as exclusive.
                pushSalesInvoice.globalTaxCalculation =
                    if (receiptModel.isTaxInclusive == true) "TaxInclusive"
                    else "TaxExcluded"
                pushSalesInvoiceCurrencyRef.value = receiptModel.currency
                pushSalesInvoiceCustomerMemo.value = receiptModel.note
                pushSalesInvoice.currencyRef = pushSalesInvoiceCurrencyRef
                pushSalesInvoice.customerRef = pushSalesInvoiceCustomerRef
                pushSalesInvoice.customerMemo = pushSalesInvoiceCustomerMemo
                pushSalesInvoice.docNumber = receiptModel.billNumber
                pushSalesInvoice.taxAmount = receiptModel.taxAmount
                pushSalesInvoice.subtotal = receiptModel.subtotal
                // Effective tax rate from receipt totals: tax 5 on subtotal 50 gives 0.1,
                // so the code name becomes "Other Tax 10.00".
                val taxPer = if (pushSalesInvoice.taxAmount != null) {
                    pushSalesInvoice.taxAmount!! / pushSalesInvoice.subtotal!!
                        .toDouble()
                } else null
                txnTaxCodeRef.name = "Other Tax ${df.format(taxPer?.times(100))}"
                txnTaxDetail.txnTaxCodeRef = txnTaxCodeRef
                txnTaxDetail.totalTax = receiptModel.taxAmount
                pushSalesInvoice.txnTaxDetail = txnTaxDetail
                val listOfTaxLine = ArrayList<TxnTaxDetail.TaxLine>()
                listOfTaxLine.clear()
                val listOfLine = ArrayList<PushSalesInvoice.Line>()
                listOfLine.clear()
                if (receiptModel.lineItems != null) {
                    for (j in receiptModel.lineItems!!.indices) {
                        val line = PushSalesInvoice.Line()
                        val accountBasedExpenseLineDetail =
                            PushSalesInvoice.Line.AccountBasedExpenseLineDetail()
                        val accountRef =
                            PushSalesInvoice.Line.AccountBasedExpenseLineDetail.AccountRef()
                        val customerRef =
                            PushSalesInvoice.Line.AccountBasedExpenseLineDetail.CustomerRef()
                        val salesItemLineDetail =
                            PushSalesInvoice.Line.SalesItemLineDetail()
                        val classRef =
                            PushSalesInvoice.Line.AccountBasedExpenseLineDetail.ClassRef()
                        val taxCodeRef =
                            PushSalesInvoice.Line.SalesItemLineDetail.TaxCodeRef()
                        val itemRef =
                            PushSalesInvoice.Line.SalesItemLineDetail.ItemRef()
                        val taxLine = TxnTaxDetail.TaxLine()
                        val taxLineDetail =
                            TxnTaxDetail.TaxLine.TaxLineDetail()
                        val taxRateRef =
                            TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()
                        line.detailType = "SalesItemLineDetail"
                        line.description = receiptModel.lineItems!![j].itemName?.trim()
                        // Missing values are sent as a single space, not an empty string, in
                        // accountRef value, classRef and taxCodeRef. accountRef name falls back to
                        // an empty string.
                        accountRef.value =
                            if (receiptModel.lineItems!![j].freshBooksCategoryId.isNullOrEmpty())
                                " " else receiptModel.lineItems!![j].freshBooksCategoryId
                        accountRef.name = if (receiptModel.lineItems!![j].freshBooksCategory.isNullOrEmpty())
                            "" else receiptModel.lineItems!![j].freshBooksCategory
                        if (receiptModel.lineItems!![j].`class`.equals("NA", ignoreCase = false))
                            receiptModel.lineItems!![j].`class` = ""
                        if (receiptModel.lineItems!![j].classId.equals("NA", ignoreCase = false))
                            receiptModel.lineItems!![j].classId = ""
                        classRef.name = if (receiptModel.lineItems!![j].`class`.isNullOrEmpty()) " "
                        else receiptModel.lineItems!![j].`class`
                        classRef.value = if (receiptModel.lineItems!![j].classId.isNullOrEmpty()) " " else
                            receiptModel.lineItems!![j].classId
                        taxCodeRef.name = if (receiptModel.lineItems!![j].taxGroupName.isNullOrEmpty()) " " else
                            receiptModel.lineItems!![j].taxGroupName
                        taxCodeRef.value = if (receiptModel.lineItems!![j].taxCodeId.isNullOrEmpty()) " " else
                            receiptModel.lineItems!![j].taxCodeId
                        itemRef.name = receiptModel.lineItems!![j].itemName
                        // This replaces the value set from taxCodeId just above with "NON" for a
                        // tax-inclusive line and "TAX" otherwise.
                        if (receiptModel.lineItems!![j].isTaxInclusive == true)
                            taxCodeRef.value = "NON"
                        else
                            taxCodeRef.value = "TAX"
                        // txnTaxCodeRef belongs to the whole invoice, so after the loop it holds
                        // the last line's taxCodeId.
                        txnTaxCodeRef.value = receiptModel.lineItems!![j].taxCodeId

                        accountBasedExpenseLineDetail.accountRef = accountRef
                        accountBasedExpenseLineDetail.customerRef = customerRef
                        line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                        salesItemLineDetail.taxCodeRef = taxCodeRef
                        salesItemLineDetail.itemRef = itemRef
                        line.salesItemLineDetail = salesItemLineDetail
                        // Quantity defaults to 1.0 when qty is null or empty.
                        salesItemLineDetail.qty = if (receiptModel.lineItems!![j].qty.isNullOrEmpty()) 1.0
                        else receiptModel.lineItems!![j].qty?.toDouble()
                        salesItemLineDetail.serviceDate = ProjectUtils.changeStringDateFormat(
                            receiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        // The unit price is totalPrice divided by qty and rounded to two decimals,
                        // e.g. 25 and 2 give 12.5. A null or empty totalPrice gives 0.0.
                        salesItemLineDetail.unitPrice =
                            if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0 else
                            df.format(
                                receiptModel.lineItems!![j].qty?.toFloat()?.let { quantity ->
                                    receiptModel.lineItems!![j].totalPrice?.toDouble()
                                        ?.div(quantity)
                                }
                            ).toDouble()
                        line.amount =
                            if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0 else
                            df.format(
                                receiptModel.lineItems!![j].totalPrice?.toDouble()
                            ).toDouble()
                        listOfLine.add(line)

                        // For the US region, the tax rate comes from the receipt's taxRateId.
                        // Elsewhere it comes from the line's taxGroupId, or a single space when
                        // that is missing.
                        if (AppSharedPref.getStringPreferences(
                                context,
                                "quickBooksOnlineRegion"
                            ) == "US"
                        ) {
                            taxRateRef.value = receiptModel.taxRateId
                            taxRateRef.name = ""
                        } else {
                            taxRateRef.name = ""
                            taxRateRef.value = if (receiptModel.lineItems!![j].taxGroupId.isNullOrEmpty()) " " else
                                receiptModel.lineItems!![j].taxGroupId
                        }

                        taxLineDetail.taxRateRef = taxRateRef
                        taxLineDetail.percentBased = true
                        taxLineDetail.taxPercent = receiptModel.lineItems!![j].taxrate
                        taxLine.detailType = "TaxLineDetail"
                        // The tax line's amount is the line's totalPrice rounded to two decimals,
                        // the same value as line.amount.
                        taxLine.amount =
                            if (receiptModel.lineItems!![j].totalPrice.isNullOrEmpty()) 0.0 else
                                df.format(
                                    receiptModel.lineItems!![j].totalPrice?.toDouble()
                                ).toDouble()
                        taxLine.taxLineDetail= taxLineDetail
                        listOfTaxLine.add(taxLine)
                        // The same list is assigned on every pass, so txnTaxDetail ends with one
                        // tax line per line item.
                        txnTaxDetail.taxLine =listOfTaxLine
                    }
                }
                pushSalesInvoice.txnTaxDetail = txnTaxDetail
                pushSalesInvoice.line = listOfLine
                pushExpensesJson.pushSalesInvoice = pushSalesInvoice
                listOfPushSalesInvoiceRequest.add(pushExpensesJson)
            }
            return listOfPushSalesInvoiceRequest
        }

        /**
         * Builds one bill request per receipt with type ACCREC and status AUTHORISED, a date and
         * due date both taken from billDate, and the receipt's note and client id. Each line item
         * becomes one line, with tracking entries taken from the line's trackingCategory.
         */
        fun xeroSalesInvoiceRequests(companyID: Int, approveReceiptModelList: List<ReceiptModel>): ArrayList<CreateXeroBillRequest> {
            val multiCreateBillRequest = ArrayList<CreateXeroBillRequest>()
            multiCreateBillRequest.clear()
            approveReceiptModelList.forEach { approveReceiptModel ->
                val taxtackingList = ArrayList<PushBillXero.Line.Tracking>()
                taxtackingList.clear()
                val createXeroBillRequest = CreateXeroBillRequest()
                createXeroBillRequest.docId = approveReceiptModel.id
                createXeroBillRequest.imageUrl = approveReceiptModel.url
                createXeroBillRequest.vendorName = approveReceiptModel.vendorName
                createXeroBillRequest.vendorAddress = approveReceiptModel.vendorAddress
                createXeroBillRequest.companyId = companyID
                createXeroBillRequest.phoneNumber = approveReceiptModel.phoneNumber
                createXeroBillRequest.note = approveReceiptModel.note
                // clientId is sent as text only when it is non-null and non-zero; otherwise it is
                // null.
                createXeroBillRequest.clientId = if (approveReceiptModel.clientId != null
                    && approveReceiptModel.clientId != 0) {
                    approveReceiptModel.clientId.toString()
                } else{
                    null
                }
                val pushBillXeroObj = PushBillXero()
                pushBillXeroObj.date = ProjectUtils.changeStringDateFormat(approveReceiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                pushBillXeroObj.dueDate = ProjectUtils.changeStringDateFormat(approveReceiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                pushBillXeroObj.status = "AUTHORISED"
                pushBillXeroObj.currencyCode = approveReceiptModel.currency
                pushBillXeroObj.type = "ACCREC"
                // invoiceNumber is set only from a non-empty billNumber; otherwise it is left as
                // the new object holds it.
                if (!approveReceiptModel.billNumber.isNullOrEmpty()) {
                    pushBillXeroObj.invoiceNumber = approveReceiptModel.billNumber
                }
                // The receipt-level isTaxInclusive sets the line amount types; null counts as
                // exclusive.
                if (approveReceiptModel.isTaxInclusive == true) {
                    pushBillXeroObj.lineAmountTypes = "Inclusive"
                } else {
                    pushBillXeroObj.lineAmountTypes = "Exclusive"
                }
                // Create a list of invoice lines
                val lineItemRequestList = ArrayList<PushBillXero.Line>()
                lineItemRequestList.clear()
                approveReceiptModel.lineItems?.forEach { lineItems ->
                    val itemRequest = PushBillXero.Line()
                    //Total Price / quantity.
                    var unitAmount: Double? = null
                    if (lineItems.qty != null && lineItems.totalPrice != null) {
                        // The unit price is derived from the line total, e.g. a total of
                        // 30 with qty 4 gives 7.5. If either value is null, unitAmount
                        // stays null and is sent as null.
                        unitAmount = lineItems.totalPrice!!.toDouble() / lineItems.qty!!.toFloat()
                    }
                    itemRequest.unitAmount= unitAmount?.toString()
                    itemRequest.quantity = lineItems.qty
                    // accountCode is the line's freshBooksCategoryId, or "-1" when that is
                    // missing.
                    itemRequest.accountCode = if (lineItems.freshBooksCategoryId.isNullOrEmpty() )
                        "-1" else lineItems.freshBooksCategoryId
                    itemRequest.description = lineItems.itemName?.trim()
                    itemRequest.taxAmount = lineItems.taxAmount
                    // taxRate takes the line's freshBooksTaxPercent, while taxType and taxName
                    // come from taxGroupId and taxGroupName.
                    itemRequest.taxRate = lineItems.freshBooksTaxPercent?.toDouble()
                    itemRequest.taxType = lineItems.taxGroupId
                    itemRequest.taxName = lineItems.taxGroupName

                    val trackingCategory = lineItems.trackingCategory ?: TrackingCategory()
                    val trackingOptionID1 = trackingCategory.optionId1
                    val trackingOptionID2 = trackingCategory.optionId2

                    val option1 = trackingCategory.optionName1
                    val trackingCategoryID1 = trackingCategory.trackingCategoryId1
                    val trackingCategoryID2 = trackingCategory.trackingCategoryId2

                    if (trackingOptionID1 != null) {
                        val taxtracking = PushBillXero.Line.Tracking()
                        taxtracking.option = option1
                        taxtracking.name = trackingCategory.trackingCategoryName1
                        taxtracking.trackingOptionID = trackingOptionID1
                        taxtracking.trackingCategoryID = trackingCategoryID1
                        taxtackingList.add(0, taxtracking)
                    }

                    if (trackingOptionID2 != null) {
                        val taxtracking = PushBillXero.Line.Tracking()
                        taxtracking.option = trackingCategory.optionName2
                        taxtracking.name = trackingCategory.trackingCategoryName2
                        taxtracking.trackingOptionID = trackingOptionID2
                        taxtracking.trackingCategoryID = trackingCategoryID2
                        taxtackingList.add(1, taxtracking)
                    }
                    itemRequest.trackingCategory = taxtackingList
                    lineItemRequestList.add(itemRequest)
                }
                pushBillXeroObj.line = lineItemRequestList
                createXeroBillRequest.pushBillXero = pushBillXeroObj
                multiCreateBillRequest.add(createXeroBillRequest)
            }
            return multiCreateBillRequest
        }

        /**
         * Builds one sales invoice request per receipt, with invoice and due dates from billDate,
         * the bill number as reference (empty when missing), and lines numbered from 1.
         * invoiceAmount and invoiceTax are totals over the lines, each rounded once at the end.
         */
        fun reckonSalesInvoiceRequests(companyId: Int, approveReceiptModelList: List<ReceiptModel>): ArrayList<CreateReckonSalesinvoiceRequest> {
            val list = ArrayList<CreateReckonSalesinvoiceRequest>()
            list.clear()
            for (model in approveReceiptModelList) {
                val pushSalesInvoice = CreateReckonSalesinvoiceRequest()
                pushSalesInvoice.docId = model.id
                pushSalesInvoice.imageUrl = model.url
                pushSalesInvoice.vendorName = model.vendorName
                pushSalesInvoice.vendorAddress = model.vendorAddress
                pushSalesInvoice.companyId = companyId
                pushSalesInvoice.phoneNumber = model.phoneNumber

                if (model.clientId != null && model.clientId != 0)
                    pushSalesInvoice.clientId = model.clientId.toString()
                else
                    pushSalesInvoice.clientId = null

                val pushSalesInvoiceReckon = CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon()
                pushSalesInvoiceReckon.invoiceDate = ProjectUtils.changeStringDateFormat(model.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                pushSalesInvoiceReckon.dueDate = ProjectUtils.changeStringDateFormat(model.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                if (model.billNumber != null && !model.billNumber.isNullOrEmpty())
                    pushSalesInvoiceReckon.reference = model.billNumber
                else
                    pushSalesInvoiceReckon.reference = ""

                pushSalesInvoiceReckon.notes = model.note

                val lineItemList: java.util.ArrayList<CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon.LineItem> = java.util.ArrayList<CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon.LineItem>()
                lineItemList.clear()


                var lineNumber = 1
                // Both totals start at 0.00 and stay non-null, because every addition below falls
                // back to 0.0.
                var invoiceTotal: Double? = 0.00
                var invoiceTaxTotal: Double? = 0.00

                val lineItems = model.lineItems
                lineItems?.let {
                    for (lineItem in lineItems) {
                        val item = CreateReckonSalesinvoiceRequest.PushSalesInvoiceReckon.LineItem()
                        // The tax total adds each line's parsed taxAmount unrounded, with a
                        // missing or unparsable tax counted as 0. The line's own taxAmount is
                        // rounded to two decimals.
                        val invoiceTax = lineItem.taxAmount?.toDoubleOrNull()
                        item.taxAmount = df.format(lineItem.taxAmount?.toDoubleOrNull() ?: 0.0).toDouble()
                        item.amount = lineItem.totalPrice?.toDouble()
                        invoiceTaxTotal = invoiceTaxTotal?.plus(invoiceTax ?: 0.0)
                        // A tax-inclusive receipt's totalPrice already holds the tax. It is added
                        // to invoiceTotal as is, and the ex-tax amounts are totalPrice minus tax,
                        // e.g. price 110 with tax 10 adds 110 to the total and gives amountExTax
                        // 100.0.
                        if (model.isTaxInclusive == true) {

                            val amountExTax: Double = if (lineItem.totalPrice.isNullOrEmpty()) 0.00 else df.format(lineItem.totalPrice?.toDouble()).toDouble()
                            invoiceTotal = invoiceTotal?.plus(amountExTax)
                            val amtEx = (lineItem.taxAmount?.toDoubleOrNull() ?: 0.0).let { tax -> lineItem.totalPrice?.toDouble()?.minus(tax) }
                            item.amountExTax = df.format(amtEx).toDouble()
                            item.invoiceDiscountedTaxAmount = lineItem.taxAmount?.toDoubleOrNull()
                            val invExtAmt = (lineItem.taxAmount?.toDoubleOrNull() ?: 0.0).let { tax -> lineItem.totalPrice?.toDouble()?.minus(tax) }
                            item.invoiceDiscountedAmountExTax = df.format(invExtAmt).toDouble()

                        } else {

                            // Tax-exclusive lines add the tax on top. A price of 100 with
                            // tax of 10 adds 110 to the total, while amountExTax stays
                            // 100. A null or empty taxAmount counts as 0, so the line adds its
                            // price alone to invoiceTotal.
                            val amountIncTax = (lineItem.taxAmount?.toDoubleOrNull() ?: 0.0).let { tax -> lineItem.totalPrice?.toDouble()?.plus(tax) }
                            invoiceTotal = invoiceTotal?.plus(amountIncTax ?: 0.0)
                            println("dhdhdhdh" + invoiceTotal)
                            item.amountExTax = df.format(item.amount).toDouble()
                            item.invoiceDiscountedTaxAmount = df.format(lineItem.taxAmount?.toDoubleOrNull() ?: 0.0).toDouble()
                            item.invoiceDiscountedAmountExTax = df.format(item.amount).toDouble()
                        }
                        item.quantity = lineItem.qty?.toDouble()
                        // accountId is the line's freshBooksCategoryId, or "-1" when that is
                        // missing.
                        item.accountId = if (!lineItem.freshBooksCategoryId.isNullOrEmpty()) lineItem.freshBooksCategoryId else "-1"

                        item.description = lineItem.itemName?.trim()
                        item.taxGroupId = lineItem.taxGroupId

                        item.hasDataForPosting = true
                        // lineNo counts from 1 in the order of the line items.
                        item.lineNo = lineNumber++
                        lineItemList.add(item)
                    }
                }

                // 2 is sent for a tax-inclusive receipt and 3 otherwise; null counts as not
                // inclusive.
                if (model.isTaxInclusive == true)
                    pushSalesInvoiceReckon.amountTaxStatus = 2
                else
                    pushSalesInvoiceReckon.amountTaxStatus = 3

                // Rounded once after summing, e.g. line taxes 1.25 and 2.5 give 3.75.
                pushSalesInvoiceReckon.invoiceTax = df.format(invoiceTaxTotal).toDouble()
                pushSalesInvoiceReckon.invoiceAmount = df.format(invoiceTotal).toDouble()   // all line items

                pushSalesInvoiceReckon.line = lineItemList

                pushSalesInvoice.pushSalesInvoiceReckon = pushSalesInvoiceReckon
                list.add(pushSalesInvoice)


            }
            return list
        }
    }
}

/**
 * Handles the two buttons of the push popup by view id. tv_deductZarMoney pushes as "Push as bill"
 * and btnNo as "Push as expense", each after closing the popup; any other id does nothing.
 */
private class PushFreshBooksBillClickListener(private val readysalesFragment: ReadysalesFragment, private val approveReceiptModelList: MutableList<ReceiptModel>, private val documentsAdapter: DocumentsSalesInvoiceAdapter, private val documentsAL: MutableList<ReceiptModel>, private val alertDialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {


        when(v?.id){
            R.id.tv_deductZarMoney -> {
                alertDialog.dismiss()
                readysalesFragment.approveBatchReceiptsFreshBooks(approveReceiptModelList,documentsAdapter,documentsAL,"Push as bill")
            }
            R.id.btnNo ->{
                alertDialog.dismiss()
                readysalesFragment.approveBatchReceiptsFreshBooks(approveReceiptModelList,documentsAdapter,documentsAL,"Push as expense")
            }
        }
    }


}
