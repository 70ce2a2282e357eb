/*
 * Lists the company's "Ready to Publish" receipts page by page in a chosen sort, with a second
 * list for search results, and lets the user delete, archive or push selected receipts to the
 * accounting service saved in preferences. initialSetupForRV resets paging and calls
 * getAllUploadedReceiptDetails, whose answers fill documentsAL and then showHideNoRecord, which
 * adds the scroll listener that asks for later pages. A long press starts an action mode that gets
 * this fragment with the touched list's adapter and backing list, so the row actions work on
 * either list. The parent is cast to HomeFragment for progress, camera, gallery and the unread
 * count.
 */
package com.calreria.mmcreceipt.activities.ui.home_tab.documents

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
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.ToolbarActionModeCallback2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.annotation.SuppressLint
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateMultipleExpenseRequest
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import java.text.SimpleDateFormat
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import java.util.ArrayList
import java.util.Random
import java.util.Locale
import com.calreria.mmcreceipt.model.CreateQBOBillRequest
import com.calreria.mmcreceipt.model.CreateQBOExpenseRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.CreateReckonBillRequest
import com.calreria.mmcreceipt.model.CreateReckonBillRequest.PushBillReckon
import com.calreria.mmcreceipt.model.CreateReckonBillRequest.PushBillReckon.Line
import android.widget.ProgressBar
import com.calreria.mmcreceipt.utility.UserType

/**
 * Implements View.OnClickListener for the camera and gallery icons. Implements
 * OnUpdateNoteItemClickListener because both adapters are built with this fragment as their
 * listener. Most work happens in Retrofit callbacks that read and change the list fields below, so
 * those fields are shared between the paging, search and approval code paths.
 */
class ReadyDocumentsFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener {

    private lateinit var documentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout
    /**
     * Adapter for the paged main list. It is passed to the action mode callback together with
     * documentsAL whenever a selection starts in the main list.
     */
    private lateinit var documentsAdapter: DocumentsRVAdapter
    /**
     * Backing list of the main adapter, created as an ArrayList. The code changes it in place with
     * clear, addAll and removeAll and then calls notifyDataSetChanged on documentsAdapter, so both
     * steps are needed for the rows to change.
     */
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var searchDocumentsAdapter: DocumentsRVAdapter
    /**
     * Backing list of the search adapter, filled only by getSearchResult and emptied by
     * clearSearch. Like documentsAL it is an ArrayList, which the cast in onListItemSelect depends
     * on.
     */
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    /**
     * Layout manager of the main list. The scroll listener in showHideNoRecord reads its child
     * count, item count and first visible position to decide when to load the next page.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    /**
     * Number of the page last requested. getAllUploadedReceiptDetails increments it before each
     * request, so after a reset to 0 the first request asks for page 1. A failed request or a
     * non-200 answer decrements it again, so the same page is asked for next time.
     */
    private var pageNumber: Int = 0
    /**
     * Counter for list requests. Each request takes the incremented value and its callbacks ignore
     * the answer unless it is still the newest. Example: a page-2 load takes id 4, a pull to
     * refresh then takes id 5, and the late page-2 answer with id 4 is dropped instead of being
     * appended to the fresh page 1.
     */
    private var listRequestId = 0
    /**
     * Current selection action mode, or null when none is open. onListItemSelect starts a new mode
     * only while this is null, and setNullToActionMode is the only place that sets it back to
     * null.
     */
    private var mActionMode: ActionMode? = null
    /**
     * True when the next list answer replaces documentsAL instead of appending to it. It also
     * picks the parent's progress dialog over the load-more bar. onCreate and initialSetupForRV
     * set it; only the scroll listener clears it before asking for a later page.
     */
    private var isFirstCall = false
    /**
     * Set once a page comes back with fewer than 10 receipts or none at all. The scroll listener
     * requests nothing further while it is true, and initialSetupForRV resets it.
     */
    private var isLastPage: Boolean = false
    /**
     * True while a list or search request is in flight. getAllUploadedReceiptDetails returns at
     * once while it is set, and the scroll listener only asks for a page while it is false.
     */
    private var isLoding: Boolean = false
    /**
     * Size of the last non-empty page. showHideNoRecord only adds the load-more scroll listener
     * when the first page had at least 10 receipts.
     */
    private var currentSize: Int = 0
    private lateinit var rl_sort: RelativeLayout
    private lateinit var textdescending: TextView
    /**
     * True between onSearch and clearSearch. While it is set, pull to refresh does not reload and
     * showHideNoRecord returns without touching any view.
     */
    private var isSearchOn: Boolean = false
    /**
     * Receipt parsed from the last broadcast. It is only checked for null before the list is
     * reloaded; none of its fields are read.
     */
    private var notificationReceiptModel: ReceiptModel? = null
    private var ven_ascending: ImageView? = null
    private var ven_descending: ImageView? = null
    private var amount_asc: ImageView? = null
    private var amount_desc: ImageView? = null
    private var cat_ascending: ImageView? = null
    private var cat_descending: ImageView? = null

    /**
     * Values kept in the companion object are shared by every instance of this fragment and
     * outlive any single instance, so a recreated view loads with the last chosen sort.
     */
    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
        /**
         * Text of the radio button last checked in the sort popup, sent to the list request as the
         * order name. It stays null until the user picks a sort.
         */
        var sortByType : String? = null
        /**
         * Field to sort on, set to "Vendor", "Category" or "Amount" by the popup listeners. It
         * stays null until the user picks a sort.
         */
        var sortBy : String? = null
    }

    /**
     * Registers the broadcast receiver here and unregisters it in onDestroy, so notifications
     * reload the list for as long as the fragment exists. Registration runs before the view is
     * built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the coming first load so its answer replaces the list and uses the parent's
        // progress dialog.
        isFirstCall = true
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                    mUpdateReceiptStatusReceiver,
                    IntentFilter("updateReceiptStatusIntent")
                )
            println("onCreate")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Reloads the list and the unread count when a receipt notification is broadcast
    private val mUpdateReceiptStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The extra holds one receipt as JSON. Gson returns null for a null message, so nothing is
        // reloaded then. Malformed JSON throws and is caught below, which also leaves the list as
        // it was.
        override fun onReceive(context: Context, intent: Intent) {
            try {

                val message = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $message")
                notificationReceiptModel =
                    Gson().fromJson(message, ReceiptModel::class.java)
                if (notificationReceiptModel != null) {
                    // Reloads from page one with the current sort rather than inserting the parsed
                    // receipt into the list, so the row appears wherever the server puts it.
                    initialSetupForRV(sortByType, sortBy)
                    // Only a HomeFragment parent is expected; any parent is cast to HomeFragment
                    // to refresh the unread count.
                    if (parentFragment != null) {
                        (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Finishes any open selection when the fragment stops being visible to the user, so the action
     * mode is not left open after this page is hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            if (mActionMode != null)
                mActionMode!!.finish()
        }
    }

    /**
     * Builds the whole UI and starts the first list load inside initFragView, before the root view
     * is returned to the framework.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_documents, container, false)
        initFragView(root)
        return root
    }

    /**
     * Sent unchanged as taxPercent1 on every FreshBooks expense built in
     * approveBatchReceiptsFreshBooks.
     */
    private val taxPercent = 30
    private val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    /**
     * Filled by getMMCZarMoneyCategories. The Zar Money expense path reads it to find the cash
     * account that pays each expense.
     */
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse> = ArrayList()
    /**
     * Category lists filled by getMMCQBOCategories, getMMCXeroCategories and
     * getMMCReckonCategories. Each fetch clears its list first and adds the sorted answer on
     * success.
     */
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse> = ArrayList()
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse> = ArrayList()
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse> = ArrayList()

    /**
     * Binds the views, sets up both lists with separate adapters and layout managers, wires
     * refresh, sort, camera and gallery, shows or hides the pick-receipt bar, and then starts the
     * first page load and the unread count refresh.
     */
    private fun initFragView(root: View) {
        documentsRV = root.findViewById(R.id.documents_rv)
        noRecordRL = root.findViewById(R.id.no_record_rl)
        textdescending = root.findViewById(R.id.textdescending)
        rl_sort = root.findViewById(R.id.rl_sort)
        // Stores the text "null", not a null value, under the tax group name key each time the
        // view is built.
        AppSharedPref.setStringPreferences(
            requireContext(),
            "prefKeyTaxGroupName",
            "null"
        )
        // Each list needs its own LinearLayoutManager, because a layout manager can only be
        // attached to one RecyclerView at a time.
        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
        // Both adapters get the activity, the child fragment manager and this fragment as note
        // listener; they differ only in the list they show.
        documentsAdapter = DocumentsRVAdapter(
            requireActivity(),
            requireContext(),
            documentsAL,
            childFragmentManager,
            this
        )
        documentsRV.adapter = documentsAdapter

        // The search list is made visible only by getSearchResult when matches arrive, and hidden
        // again by clearSearch.
        searchDocumentsRV = root.findViewById(R.id.search_documents_rv)
        searchLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        searchDocumentsRV.layoutManager = searchLinearLayoutManager
        searchDocumentsAdapter = DocumentsRVAdapter(
            requireActivity(),
            requireContext(),
            searchDocumentsAL,
            childFragmentManager,
            this
        )
        searchDocumentsRV.adapter = searchDocumentsAdapter

        // Both icons route to onClick, which hands the action to the parent HomeFragment.
        root.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)
        val swipeRefreshLayout =
            root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Pull to refresh reloads only while search is off. During a search the gesture only
        // stops the spinner.
        swipeRefreshLayout?.setOnRefreshListener {
            when {
                !isSearchOn ->{
                    initialSetupForRV(sortByType, sortBy)
                    return@setOnRefreshListener
                }
                else -> swipeRefreshLayout.isRefreshing = false
            }
        }
        // The sort bar is always shown in this list.
        rl_sort.visibility = View.VISIBLE
        // Each tap inflates a fresh popup. Picking any radio button stores the button's text and a
        // field name in the companion fields, reloads from page one and closes the popup.
        textdescending.setOnClickListener {
            val inflater = LayoutInflater.from(requireContext())
            val scrollingViewLayout: View = inflater.inflate(R.layout.mmc_popup_sorting, null, false)
            // The popup is created unfocusable and then made focusable and touchable outside, so a
            // tap outside it closes it without choosing a sort.
            val mDropdownList = PopupWindow(
                scrollingViewLayout,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                false
            )
            mDropdownList.isTouchable = true
            mDropdownList.isFocusable = true
            mDropdownList.isOutsideTouchable = true

            val vendorRadioGroup: RadioGroup = scrollingViewLayout.findViewById(R.id.vendor_radio_group)
            val amountRadioGroup: RadioGroup = scrollingViewLayout.findViewById(R.id.amount_radio_group)
            val descriptionRadioGroup: RadioGroup =
                scrollingViewLayout.findViewById(R.id.cat_radio_group)
            // The layout is inflated anew on every tap, so no button starts checked and any pick
            // fires its group's listener.
            vendorRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById(checkedId)
                // The button's visible text is what is sent as the order name, so changing the
                // labels in the sorting layout changes the request.
                sortByType=radio.text.toString()
                sortBy="Vendor"
                initialSetupForRV(sortByType, sortBy)
                mDropdownList.dismiss()
            }
            // The group with id cat_radio_group sorts by "Category".
            descriptionRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById(checkedId)
                sortByType=radio.text.toString()
                sortBy="Category"
                initialSetupForRV(sortByType, sortBy)
                mDropdownList.dismiss()

            }
            // Amount sorting follows the same steps as the other two groups.
            amountRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById(checkedId)
                sortByType=radio.text.toString()
                sortBy="Amount"
                initialSetupForRV(sortByType, sortBy)
                mDropdownList.dismiss()

            }
            mDropdownList.showAsDropDown(textdescending)
        }



        // Hides the pick-receipt bar when the parent HomeFragment was opened with a userEmailId
        // argument. It is shown in every other case, including when there is no parent.
        if(parentFragment!=null)
        {
            if ((parentFragment as HomeFragment).arguments?.getString("userEmailId") != null) {
                root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.GONE
            }
            else
            {
                root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
            }
        }
        else
        {
            root.findViewById<RelativeLayout>(R.id.pick_receipt_rl).visibility = View.VISIBLE
        }
        // Selection handling is attached before the first load so rows can be selected as soon as
        // they appear.
        implementRecyclerViewClickListeners()
        // Loads page one with the sort kept in the companion object, so a rebuilt view keeps the
        // last chosen sort.
        initialSetupForRV(sortByType, sortBy)
        if (parentFragment != null) {
            (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
        }

    }
    /**
     * Shows or hides the parent's progress dialog. Without a parent it does nothing, so requests
     * still run but show no progress.
     */
    fun showHideDialogChild(show: Boolean) {
        if (parentFragment != null) {
            (parentFragment as HomeFragment).showHideDialog(show)
        }
    }

    /**
     * Taps only change the selection while an action mode is open. A long press always toggles the
     * row, which starts the action mode on the first selected row.
     */
    private fun implementRecyclerViewClickListeners() {
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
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

        // The search list gets the same handling with its own adapter and list, so a selection
        // made there acts on the search results.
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

    // Handles the selection of document rows, deleting and archiving them, and approving them
    // for the configured accounting integration.
    private fun onListItemSelect(position: Int, documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        // Example: with two rows selected, a long press on a third makes the count 3 and the label
        // reads "3 " followed by the item_selected text. Toggling the last selected row off makes
        // the count 0 and finishes the mode.
        documentsAdapter.toggleSelection(position)
        val hasCheckedItems = documentsAdapter.selectedCount > 0
        if (hasCheckedItems && mActionMode == null) {
            // The callback gets this fragment, mode value 1 as is, and the touched list's adapter
            // and backing list. The cast to ArrayList holds because both backing lists are created
            // as ArrayList.
            mActionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(ToolbarActionModeCallback2(requireContext(), this@ReadyDocumentsFragment, 1, documentsAdapter, documentsAL as ArrayList<ReceiptModel>))
        } else if (!hasCheckedItems) {
            // Finishing the mode does not clear mActionMode here; that happens only through
            // setNullToActionMode.
            mActionMode?.finish()
        }
        // Updates the count label in the mode's custom view after every toggle, including right
        // after the mode starts.
        mActionMode?.let { it.customView.findViewById<TextView>(R.id.item_select_item_text).text = documentsAdapter.selectedCount.toString() + " " + getString(R.string.item_selected) }
    }

    /**
     * Clears the stored mode so the next selection starts a new one. It is public so code outside
     * this class can reset it.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }

    /**
     * Works as a toggle. If every row of the given list is selected it clears the selection and
     * shows the no-item text, otherwise it selects all rows and shows the count. Example: 5 rows
     * with 3 selected become 5 selected; pressing again clears all 5. It must only be called while
     * an action mode is open.
     */
    fun selectUnselectAllRows(documentsAdapter: DocumentsRVAdapter, documentsAL: List<ReceiptModel>) {
        if (documentsAdapter.selectedCount == documentsAL.size) {
            documentsAdapter.removeSelection()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).setText(R.string.no_item_select)
            // invalidate makes the action mode prepare its menu again so it can reflect the new
            // selection.
            mActionMode?.invalidate()
        } else {
            documentsAdapter.selectAllViews()
            mActionMode!!.customView.findViewById<TextView>(R.id.item_select_item_text).text = documentsAdapter.selectedCount.toString() + " " + getString(R.string.item_selected)
            mActionMode?.invalidate()
        }
    }

    /**
     * Collects the selected receipts from the given list and sends them in one delete request. The
     * action mode closes at once, without waiting for the server.
     */
    fun deleteRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selected = documentsAdapter.selectedIds
        val deleteReceiptModelList = ArrayList<ReceiptModel>()
        deleteReceiptModelList.clear()
        // Walks the adapter's sparse array of selected positions from the end and takes only
        // entries whose value is true. The keys are positions in documentsAL, so that list must
        // not change between selecting and deleting.
        for (i in selected.size() - 1 downTo 0) {
            val key = selected.keyAt(i)
            if (selected.valueAt(i))
                run { deleteReceiptModelList.add(documentsAL[key]) }
        }
        // With nothing selected no request is sent, but the action mode still closes.
        if (deleteReceiptModelList.size > 0) {
            deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList, documentsAdapter, documentsAL)
        }
        mActionMode?.finish()
    }

    /**
     * Deletes through one API call and, on success, removes the same receipts from the list that
     * was passed in. removeAll matches with equals, so it depends on how ReceiptModel defines
     * equality.
     */
    private fun deleteSingleOrMultipleSelectReceipt(deleteReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<BaseResponse> = ApiConnection.deleteSingleOrMultipleReceipt(deleteReceiptModelList)
                // The progress dialog is shown only after the call was built; an exception while
                // building it skips both the request and the dialog.
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println(
                            "MMC Receipt deleteSingleOrMultipleSelectReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        );
                        showHideDialogChild(false)
                        // Stops once the fragment is detached, because requireContext would throw.
                        // The progress dialog is already hidden by then.
                        if (!isAdded) return
                        // Only HTTP 200 is handled; other codes leave the list unchanged and show
                        // no message.
                        if (response.code() == 200) {
                            val responseModel: BaseResponse? = response.body();
                            // A missing body or a false success flag shows the server message and
                            // keeps the rows.
                            if (responseModel?.success ?: false) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                                // Removes the deleted receipts and redraws the list they came
                                // from.
                                documentsAL.removeAll(deleteReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                // When the last row is gone, the main list is hidden and the empty
                                // view shown, whichever list the rows came from.
                                if (documentsAL.isEmpty()) { documentsRV.visibility = View.GONE; noRecordRL.visibility = View.VISIBLE }
                                // Deleting from the search results also reloads the main list behind them.
                                if (documentsAL !== this@ReadyDocumentsFragment.documentsAL) initialSetupForRV(sortByType, sortBy)

                                // Deleted receipts may have been unread, so the parent recounts.
                                if (parentFragment != null) (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                            }
                        }
                    }

                    // A network failure only shows a generic dialog; the rows stay in the list.
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt deleteSingleOrMultipleSelectReceipt error " + t.message);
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
        } else {
            // Offline: nothing is sent, and deleteRows has already closed the action mode.
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title),getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Same selection walk as deleteRows, from the end of the adapter's selected positions, but the
     * receipts are archived. The action mode closes right after the request is queued.
     */
    fun archiveUnArchiveRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selected = documentsAdapter.selectedIds
        val archieveReceiptModelList = ArrayList<ReceiptModel>()
        archieveReceiptModelList.clear()
        for (i in selected.size() - 1 downTo 0) {
            val key = selected.keyAt(i)
            if (selected.valueAt(i))
                run { archieveReceiptModelList.add(documentsAL[key]) }
        }
        if (archieveReceiptModelList.size > 0) {
            archiveSingleOrMultipleReceipt(archieveReceiptModelList, documentsAdapter, documentsAL)
        }
        mActionMode?.finish()
    }

    private fun archiveSingleOrMultipleReceipt(archieveReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The archive flag is always true in this call.
                val call: Call<BaseResponse> = ApiConnection.archivedOrUnarchivedReceipt(true, archieveReceiptModelList)
                showHideDialogChild(true)
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println(
                            "MMC Receipt archiveSingleOrMultipleReceipt success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        );
                        showHideDialogChild(false)
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val responseModel: BaseResponse? = response.body();
                            if (responseModel?.success ?: false) {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                                // Archived receipts leave the list. Unlike deletion, archiving
                                // from the search list does not reload the main list.
                                documentsAL.removeAll(archieveReceiptModelList)
                                documentsAdapter.notifyDataSetChanged()
                                if (documentsAL.isEmpty()) { documentsRV.visibility = View.GONE; noRecordRL.visibility = View.VISIBLE }
                                if (parentFragment != null) (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                            } else {
                                ProjectUtils.showToast(
                                    requireContext(),
                                    responseModel?.message
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt archiveSingleOrMultipleReceipt error " + t.message);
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
        } else {
            DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.msg_net_not_found_title),getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Reads the integration name saved under prefKeyIntegrationWith and routes the selected
     * receipts. Reckon and Xero push as bills at once, QuickBooks and Zar Money ask for bill or
     * expense in a dialog, FreshBooks first checks authorisation, and any other value shows a
     * validation message.
     */
    fun approveRows(documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        val selected = documentsAdapter.selectedIds
        val approveReceiptModelList = ArrayList<ReceiptModel>()
        approveReceiptModelList.clear()
        for (i in selected.size() - 1 downTo 0) {
            val key = selected.keyAt(i)
            if (selected.valueAt(i))
                run { approveReceiptModelList.add(documentsAL[key]) }
        }
        if (approveReceiptModelList.size > 0) {
            // Matching on the stored name is exact and case sensitive.
            val mIntegrationWith = AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")
            when (mIntegrationWith) {
                "Reckon" -> {
                    // Refreshes reckonCategoriesResponseAL in the background; the push below
                    // starts without waiting for that answer.
                    getMMCReckonCategories()
                    approveBatchReceiptsReckon(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")

                }
                "QuickBook" -> {
                    // Fetches QuickBooks categories in the background while the dialog waits for
                    // the user.
                    getMMCQBOCategories()
                    // Let the user pick how the receipts are pushed
                    val dialogPopup = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    dialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val window: Window? = dialogPopup.getWindow()
                    // A transparent window background lets only the layout's own shape show.
                    if(window != null)   window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Reuses the FreshBooks push layout for every service; only the subheading
                    // text changes.
                    dialogPopup.setContentView(R.layout.mmc_popup_freshbook_push)
                    val billTV = dialogPopup.findViewById<TextView>(R.id.push_to_bill_tv)
                    val freshbookTV = dialogPopup.findViewById<TextView>(R.id.push_to_freshbook_tv)
                    val sub_tv = dialogPopup.findViewById<TextView>(R.id.subheading_textview)
                    sub_tv.setText(getString(R.string.qbo_push_type_message))
                    dialogPopup.setCancelable(true)
                    // The back button cancels the dialog, but a tap outside it does not.
                    dialogPopup.setCanceledOnTouchOutside(false)
                    dialogPopup.show()
                    dialogPopup.setOnCancelListener(DialogInterface.OnCancelListener {
                        dialogPopup.dismiss()
                    })

                    // In this reused layout, the view named for FreshBooks is the expense option.
                    freshbookTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsQBO(approveReceiptModelList, documentsAdapter, documentsAL, "Push as expense")
                            dialogPopup.dismiss()
                        }
                    })

                    // The bill option pushes the same receipts as QuickBooks bills and closes the
                    // dialog.
                    billTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsQBO(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                            dialogPopup.dismiss()
                            dialogPopup.cancel()
                        }
                    })
                }
                "Xero" -> {
                    // approveBatchReceiptsXero only builds requests for "Push as bill", which is
                    // the only type passed here. Xero accounts load in the background.
                    getMMCXeroCategories()
                    approveBatchReceiptsXero(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                }
                "FreshBooks" -> {
                    // FreshBooks checks authorisation first; the push type is chosen only after
                    // the check succeeds.
                    getfreshBooksAuthCheckStatus(approveReceiptModelList, documentsAdapter, documentsAL)
                }
                "ZarMoney" -> {
                    // The expense path reads the cash account from the list this call fills, so
                    // the list must be loaded before an expense is built for it to get an account
                    // id.
                    getMMCZarMoneyCategories()
                    // Let the user pick how the receipts are pushed
                    val dialogPopup = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    dialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val window: Window? = dialogPopup.getWindow()
                    if(window != null)  window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialogPopup.setContentView(R.layout.mmc_popup_freshbook_push)
                    val billTV = dialogPopup.findViewById<TextView>(R.id.push_to_bill_tv)
                    val freshbookTV = dialogPopup.findViewById<TextView>(R.id.push_to_freshbook_tv)
                    val sub_tv = dialogPopup.findViewById<TextView>(R.id.subheading_textview)
                    sub_tv.setText(getString(R.string.zarmoney_push_type_message))
                    dialogPopup.setCancelable(true)
                    dialogPopup.setCanceledOnTouchOutside(false)
                    dialogPopup.show()
                    dialogPopup.setOnCancelListener(DialogInterface.OnCancelListener {
                        dialogPopup.dismiss()
                    })

                    freshbookTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsZarmoney(approveReceiptModelList, documentsAdapter, documentsAL, "Push as expense")
                            dialogPopup.dismiss()
                        }
                    })

                    billTV.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            approveBatchReceiptsZarmoney(approveReceiptModelList, documentsAdapter, documentsAL, "Push as bill")
                            dialogPopup.dismiss()
                        }
                    })
                }
                else -> {
                    // Shown when no integration is saved or the saved name is none of the five.
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        "",
                        requireContext().getString(R.string.accounting_validation_error_message)
                    );
                }
            }
        }

        // The action mode closes right away; the dialogs and pushes keep the receipt list, adapter
        // and backing list passed to them.
        mActionMode?.finish()
    }

    // Pushes the approved receipts to FreshBooks in one batch, either as bills or as expenses.
    fun approveBatchReceiptsFreshBooks(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The company id and default currency come from shared preferences. The currency
                // fills in for any receipt that has none of its own.
                val companyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )
                val tenantDefaultCurrency = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyUserCompanyDefaultCurrency"
                )
                val service: Call<FreshBooksGenricResponse<BaseResponse>> =
                    if (pushType == "Push as bill") {
                        val paramList = ArrayList<CreateBillRequest>()
                        paramList.clear()
                        for (model: ReceiptModel in approveReceiptModelList) {
                            val param =
                                CreateBillRequest()
                            param.docId = model.id
                            param.vendor = model.vendorName
                            param.url = model.url
                            val bill = CreateBillRequest.Bill()
                            bill.billNumber = model.billNumber
                            bill.currencyCode = model.currency ?: tenantDefaultCurrency
                            // The date is converted twice: the server text in
                            // yyyy-MM-dd'T'HH:mm:ss first becomes dd.MM.yyyy, then that text is
                            // parsed with dd.MM.yyyy and written as yyyy-MM-dd.
                            bill.issueDate = ProjectUtils.changeStringDateFormatForFreshBooks(
                                ProjectUtils.changeStringDateFormat(
                                    model.billDate?.trim(),
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "dd.MM.yyyy"
                                ),
                                SimpleDateFormat("dd.MM.yyyy"),
                                "yyyy-MM-dd"
                            )
                            param.bill = bill
                            paramList.add(param)
                        }

                        ApiConnection.createFreshBooksBatchMultiBill(companyId, paramList)

                    } else {

                        // Expense path: one CreateMultipleExpenseRequest per receipt, each
                        // carrying the company id itself instead of passing it to the batch call.
                        val paramList = ArrayList<CreateMultipleExpenseRequest>()
                        paramList.clear()

                        for (model: ReceiptModel in approveReceiptModelList) {
                            val param = CreateMultipleExpenseRequest()

                            param.companyId = companyId
                            param.docId = model.id
                            param.url = model.url
                            // A receipt counts as billable only when it has a client id other than
                            // 0; null and 0 both mean no client.
                            if (model.clientId == null || model.clientId == 0) {
                                param.billable = false
                            } else {
                                param.billable = true
                            }
                            val e = CreateExpenseRequest.Expense()
                            // 'staffid','amount','taxAmount1','clientid','vendor','date','categoryid','notes'
                            e.vendor = model.vendorName?.trim()

                            val formattedBillDate = ProjectUtils.changeStringDateFormat(
                                model.billDate?.trim(),
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "dd.MM.yyyy"
                            )
                            e.date = ProjectUtils.changeStringDateFormatForFreshBooks(
                                formattedBillDate,
                                SimpleDateFormat("dd.MM.yyyy"),
                                "yyyy-MM-dd"
                            )


                            // String templates turn a null categoryId or category into the text
                            // "null" rather than an empty value.
                            e.categoryid = "${model.categoryId}"
                            e.categoryName = "${model.category}"
                            e.notes = model.description?.trim()
                            // Falls back to the label "Total Taxes" when the receipt has no tax
                            // type.
                            e.taxName1 = model.taxType ?: "Total Taxes"
                            e.taxPercent1 = taxPercent
                            val amount = CreateExpenseRequest.Expense.Amount()
                            // Amounts are sent as text via toString; a null value would become the
                            // text "null".
                            amount.amount = model.totalAmount.toString().trim()
                            amount.code = model.currency ?: tenantDefaultCurrency
                            e.amount = amount
                            val taxAmount = CreateExpenseRequest.Expense.TaxAmount1()
                            taxAmount.amount = model.taxAmount.toString().trim()
                            taxAmount.code = model.currency ?: tenantDefaultCurrency
                            e.taxAmount1 = taxAmount
                            // The staff id is always 1.
                            e.staffid = 1
                            // The client id is set only for a non-zero client, matching the
                            // billable flag above.
                            if (model.clientId != null && model.clientId != 0) {
                                e.clientid = model.clientId as Int
                            }
                            // Whether the receipt image is attached comes from the receipt's own
                            // includeReceiptFB setting.
                            e.includeReceipt = model.includeReceiptFB

                            // Markup is copied only when addMarkupFB is true; a null counts as
                            // false.
                            if (model.addMarkupFB == true) {
                                e.markupPercent = model.markupPercentFB
                            }

                            param.expense = e

                            paramList.add(param)

                            println(
                                "date data ${model.billDate?.trim()}" +
                                        "  |  ${e.date}" +
                                        "  |  $formattedBillDate"
                            )
                        }
                        ApiConnection.createFreshBooksBatchMultiExpenses(paramList)
                    }
                // Both paths return FreshBooksGenricResponse of BaseResponse, so one callback
                // serves the bill and the expense call.
                showHideDialogChild(true)
                service.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        response: Response<FreshBooksGenricResponse<BaseResponse>>
                    ) {
                        println(
                            "Demo Ledger createFreshBooksBatchMultiExpenses success ${
                                Gson().toJson(
                                    response.body()
                                )
                            }" + "/n" + "${response.body().toString()}"
                        )
                        showHideDialogChild(false)
                        // Only HTTP 200 is examined. The body must report success true and
                        // statuscode 200 for the pushed receipts to leave the list.
                        if (response.code() == 200) {
                            try {
                                val response = response.body()
                                if (response?.success == true && response?.statuscode == 200) {

                                    ProjectUtils.showToast(
                                        requireContext(),
                                        response?.message
                                    )
                                    if (response?.success == true) {

                                        // remove data from list
                                        documentsAL.removeAll(approveReceiptModelList)

                                        documentsAdapter.notifyDataSetChanged()
                                        if (parentFragment != null) {
                                            (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    // statuscode 403 asks the user to reconnect with the fixed
                                    // authorisation text; 406 shows the server's own message with
                                    // the same connect and cancel buttons; any other failure shows
                                    // the message with one OK button.
                                    if (response?.statuscode == 403) {
                                        DialogUtil.showTwoButtonDialog(
                                            requireContext(),
                                            "",
                                            requireContext().getString(R.string.freshbooks_authorize_check_message),
                                            requireContext().getString(R.string.connect_with_freshbooks),
                                            requireContext().getString(R.string.cancel),
                                            ApproveBatchFreshBooksAlertA(this@ReadyDocumentsFragment))
                                    } else if (response?.statuscode == 406) {
                                        DialogUtil.showTwoButtonDialog(
                                            requireContext(),
                                            "",
                                            response!!.message,
                                            requireContext().getString(R.string.connect_with_freshbooks),
                                            requireContext().getString(R.string.cancel),
                                            ApproveBatchFreshBooksAlertB(this@ReadyDocumentsFragment))

                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(),
                                            "",
                                            response?.message
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // Exceptions while handling the body are only printed; the
                                // progress dialog was already hidden.
                                println("createFreshBooksBatchMultiExpenses$e")
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<BaseResponse>>,
                        t: Throwable
                    ) {
                        // A network failure shows the generic error dialog and keeps the receipts
                        // in the list.
                        showHideDialogChild(false)
                        println("Demo Ledger createFreshBooksBatchMultiExpenses error ${t.message}")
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

	// Pushes the approved receipts to Zar Money as a batch of bills or cash expenses.
	fun approveBatchReceiptsZarmoney(
		approveReceiptModelList: List<ReceiptModel>,
		documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>, pushType: String
	) {
		if (NetworkUtil.isOnline(this@ReadyDocumentsFragment.requireContext())) {
			try {
				// The company id is sent once with the whole batch, for bills and expenses alike.
				val userCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
				val call: Call<FreshBooksGenricResponse<BaseResponse>>
				if (pushType == "Push as bill") {
					val billsList = ArrayList<CreateZarMoneyBillRequest>()
					billsList.clear()
					for (receiptModel in approveReceiptModelList) {
						val bill = CreateZarMoneyBillRequest()
						bill.docId = receiptModel.id
						bill.imageUrl = receiptModel.url
						// Date and due date are both the receipt's billDate written as yyyy-MM-dd.
						bill.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
						bill.dueDate = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
						bill.purchaseType = "Bill"
						// The reference number is a random integer from 0 to 999999, drawn anew on
						// each push.
						bill.refNr = Random().nextInt(1000000).toString()
						bill.vendorName = receiptModel.vendorName
						bill.vendorAddress =
							receiptModel.vendorAddress

						val lines = ArrayList<CreateZarMoneyBillRequest.Line>()
						lines.clear()
						// A receipt with no line items is sent with an empty lines list.
						if (receiptModel.lineItems != null) {
							val lineItemRes = receiptModel.lineItems
							for (lineItem in lineItemRes!!) {
								val line = CreateZarMoneyBillRequest.Line()
								line.id = null
								line.lineType = "Account"
								// Quantity defaults to 1 when qty is null or empty. A non-numeric
								// qty throws, which the outer catch ends, so no part of the batch
								// is sent.
								line.quantity = (if (lineItem.qty.isNullOrEmpty()) 1.0 else lineItem.qty?.toFloat())?.toFloat()
								// Unit cost: tax-inclusive totals are divided as is, otherwise the tax is added first
								if(lineItem.isTaxInclusive == true) {
									// Example: totalPrice "30" and qty "4" on a tax-inclusive line
									// give 30 / 4 = 7.5, formatted "7.50" and parsed to 7.5. A
									// tax-exclusive line with taxAmount "2" gives (30 + 2) / 4 =
									// 8.0. A missing taxAmount counts as 0.
									line.cost = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { lineItem.totalPrice?.toDouble()?.div(it) }).toDouble()
								} else
									line.cost = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { ((lineItem.taxAmount?.toDoubleOrNull() ?: 0.0).let { tax -> lineItem.totalPrice?.toDouble()?.plus(tax) })?.div(it) }).toDouble()

								val account = CreateZarMoneyBillRequest.Line.Account()
								// An empty category id becomes -1; a non-numeric id throws and
								// stops the batch.
								account.id = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
								account.name = lineItem.freshBooksCategory
								// Every line account is sent with active false.
								account.active = false
								line.account = account
								lines.add(line)
							}
						}

						// The vendor object keeps its default values; the vendor's name and
						// address travel in vendorName and vendorAddress.
						val site = CreateZarMoneyBillRequest.Site()
						val vendor = CreateZarMoneyBillRequest.Vendor()

						// The site id is fixed at 1 for every bill and expense.
						site.id = 1

						bill.lines = lines
						bill.site = site
						bill.vendor = vendor

						billsList.add(bill)

					}

					// Sends all bills in one call; the answer is handled by the shared callback
					// below.
					call = ApiConnection.createZarMoneyBatchMultiBills(
						userCompanyId,
						billsList
					)

				} else {
					// Expense path: one cash expense per receipt, built from the same line item
					// data as the bills.
					val expensesList = ArrayList<CreateZarMoneyExpenseRequest>()
					expensesList.clear()
					for (receiptModel in approveReceiptModelList) {
						val expense = CreateZarMoneyExpenseRequest()
						expense.docId = receiptModel.id
						expense.imageUrl = receiptModel.url
						// No creator is set on the expense.
						expense.createdBy = null
						expense.date = ProjectUtils.changeStringDateFormatMS(receiptModel.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
						// Every expense is sent with type "CashExpense".
						expense.expenseType = "CashExpense"
						expense.vendorName =
							receiptModel.vendorName
						expense.vendorAddress =
							receiptModel.vendorAddress

						val lines = ArrayList<CreateZarMoneyExpenseRequest.Line>()
						lines.clear()
						if (receiptModel.lineItems != null) {
							val lineItemRes = receiptModel.lineItems
							for (lineItem in lineItemRes!!) {
								val line = CreateZarMoneyExpenseRequest.Line()
								line.id = null
								line.lineType = "Account"
								line.quantity = (if (lineItem.qty.isNullOrEmpty()) 1.0 else lineItem.qty?.toFloat())?.toFloat()
                                if(lineItem.isTaxInclusive == true) {
	                                line.cost =
		                                if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { lineItem.totalPrice?.toDouble()?.div(it) }).toDouble()
                                } else
	                                line.cost = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(line.quantity?.let { ((lineItem.taxAmount?.toDoubleOrNull() ?: 0.0).let { tax -> lineItem.totalPrice?.toDouble()?.plus(tax) })?.div(it) }).toDouble()

								// The memo keeps the raw line fields, e.g. "Name: Pens | Qty: 2 |
								// Tax Amount: 0.5 | Total Price: 4"; a null field appears as
								// "null".
								line.memo =
									"Name: ${lineItem.itemName?.trim()} | Qty: ${lineItem.qty?.trim()} | Tax Amount: ${lineItem.taxAmount?.trim()} | Total Price: ${lineItem.totalPrice?.trim()}"

								val account = CreateZarMoneyExpenseRequest.Account()
								account.id = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) -1 else lineItem.freshBooksCategoryId?.toInt()
								account.name = lineItem.freshBooksCategory
								account.active = false
								line.account = account
								lines.add(line)
							}
						}

						// The expense is paid from the company's cash account
						val account = CreateZarMoneyExpenseRequest.Account()
						// The first category whose accountType is "CashAccount" gives the id. If
						// none is loaded, the id stays null.
						account.id = zarMoneyCategoriesResponseAL?.firstOrNull { it.accountType == "CashAccount" }?.id

						val site = CreateZarMoneyExpenseRequest.Site()
                        val vendor = CreateZarMoneyExpenseRequest.Vendor()

						site.id = 1

						expense.lines = lines
						expense.account = account
						expense.site = site
						expense.vendor = vendor

						expensesList.add(expense)

					}

					// Sends all expenses in one call with the company id.
					call = ApiConnection.createZarMoneyBatchMultiExpenses(
						userCompanyId,
						expensesList
					)

				}


				// One callback serves the bill and the expense call.
				showHideDialogChild(true)
				call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
					override fun onResponse(
						call: Call<FreshBooksGenricResponse<BaseResponse>>,
						response: Response<FreshBooksGenricResponse<BaseResponse>>
					) {
						val logStr =
							"MMC Receipt createZarmoneyBatchMultiExpenses success ${Gson().toJson(response.body())}/n${response.body().toString()}"
						println(logStr)
						showHideDialogChild(false)

						if (response.code() == 200) {
							try {
								val baseResponse = response.body()

								// Anything but success true with statuscode 200 shows the server
								// message and keeps the rows.
								if (baseResponse?.success != true || baseResponse?.statuscode != 200)
									DialogUtil.showOkButtonDialog(
										requireContext(),
										"",
										baseResponse?.message
									)
								else {
									ProjectUtils.showToast(requireContext(), baseResponse?.message)
									if (baseResponse?.success == true) {
										// On success the pushed receipts leave the list and the
										// parent recounts unread receipts.
										documentsAL.removeAll(approveReceiptModelList)
										documentsAdapter.notifyDataSetChanged()
										if (parentFragment != null)
											(parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
									}

								}
							} catch (e: Exception) {
								println("createZarMoneyBatchMultiExpenses$e")
							}
						}


					}

					override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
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

    /*
     * Lists receipts ready to push and sends the selected ones to QuickBooks as a batch of bills or
     * expenses.
     */
    // Builds bill or expense requests for the selected receipts and pushes them to QuickBooks in one batch call.
    fun approveBatchReceiptsQBO(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The company id from preferences is passed to both batch calls.
                val userId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call: Call<FreshBooksGenricResponse<BaseResponse>>
                // Bill path: one CreateQBOBillRequest per receipt with a PushBill holding dates,
                // total, currency, vendor, note, tax mode, lines and tax lines.
                if (pushType == "Push as bill") {
                    val qboBatchResquests: MutableList<CreateQBOBillRequest> = ArrayList()
                    for (approveReceipt in approveReceiptModelList) {
                        val request = CreateQBOBillRequest()
                        request.docId = approveReceipt.id
                        request.imageUrl = approveReceipt.url
                        request.vendorName = approveReceipt.vendorName
                        request.vendorAddress = approveReceipt.vendorAddress
                        // Bills carry the receipt's payment account id at the top level of the
                        // request.
                        request.paymentAccountId = approveReceipt.paymentAccountId

                        val pushBill = CreateQBOBillRequest.PushBill()
                        val txnTaxDetail = CreateQBOBillRequest.PushBill.TxnTaxDetail()
                        val currencyRef = CreateQBOBillRequest.PushBill.CurrencyRef()
                        val vendorRef = CreateQBOBillRequest.PushBill.VendorRef()

                        // The transaction and due dates both come from billDate.
                        pushBill.txnDate = ProjectUtils.changeStringDateFormat(approveReceipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushBill.dueDate = ProjectUtils.changeStringDateFormat(approveReceipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        // The bill total is the receipt's totalAmount as it is; it is not summed
                        // from the lines.
                        pushBill.totalAmt = approveReceipt.totalAmount
                        currencyRef.value = approveReceipt.currency
                        pushBill.currencyRef = currencyRef
                        vendorRef.value = approveReceipt.vendorName
                        pushBill.vendorRef = vendorRef
                        pushBill.privateNote = approveReceipt.note
                        // The receipt's isTaxInclusive sets the global tax mode, while the line
                        // amounts below follow each line's own flag.
                        if (approveReceipt.isTaxInclusive == true) {
                            pushBill.globalTaxCalculation = "TaxInclusive"
                        } else {
                            pushBill.globalTaxCalculation = "TaxExcluded"
                        }
                        val taxlineItem: MutableList<CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine> = ArrayList()
                        val lineBillList: MutableList<CreateQBOBillRequest.PushBill.Line> = ArrayList()

                        // A receipt with no line items is sent with empty line and tax line lists.
                        if (approveReceipt.lineItems != null) {
                            for (lineItem in approveReceipt.lineItems!!) {
                                val line = CreateQBOBillRequest.PushBill.Line()
                                val accountBasedExpenseLineDetail: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail()
                                val accountRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.AccountRef()
                                val customerRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.CustomerRef()
                                val classRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.ClassRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.ClassRef()
                                val taxCodeRef: CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef? = CreateQBOBillRequest.PushBill.Line.AccountBasedExpenseLineDetail.TaxCodeRef()

                                line.id = lineItem.id.toString()
                                line.detailType = "AccountBasedExpenseLineDetail"
                                // The description keeps the raw line fields; a null field appears
                                // as "null".
                                line.description = "Name: " + lineItem.itemName?.trim() +
                                        " | Qty: " + lineItem.qty?.trim() +
                                        " | Tax Amount: " + lineItem.taxAmount?.trim() +
                                        " | Total Price: " + lineItem.totalPrice?.trim()

                                // Lines are billable to the client only when the receipt has a
                                // non-zero client id and markAsBillable is true. Otherwise the
                                // customer ref value is null and no billable status is set.
                                if (approveReceipt.clientId != null && approveReceipt.clientId != 0 && approveReceipt.markAsBillable == true) {
                                    accountBasedExpenseLineDetail?.billableStatus = "Billable"
                                    customerRef?.value = approveReceipt.clientId.toString()
                                } else {
                                    customerRef?.value = null
                                }

                                // An empty category id is sent as a single space, an empty
                                // category name as an empty string.
                                accountRef?.value = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) " " else lineItem.freshBooksCategoryId
                                accountRef?.name = if (lineItem.freshBooksCategory.isNullOrEmpty()) "" else lineItem.freshBooksCategory

                                // A class or class id of exactly "NA" is blanked on the line item
                                // itself, so the receipt model held in the list is changed too.
                                if (lineItem.`class`.equals("NA", ignoreCase = false)) {
                                    lineItem.`class` = ""
                                }

                                if (lineItem.classId.equals("NA", ignoreCase = false)) {
                                    lineItem.classId = ""
                                }

                                // Empty class and tax fields are then sent as a single space.
                                classRef?.name = if (lineItem.`class`.isNullOrEmpty()) " " else lineItem.`class`
                                classRef?.value = if (lineItem.classId.isNullOrEmpty()) " " else lineItem.classId

                                taxCodeRef?.name = if (lineItem.taxGroupName.isNullOrEmpty()) " " else lineItem.taxGroupName
                                taxCodeRef?.value = if (lineItem.taxCodeId.isNullOrEmpty()) " " else lineItem.taxCodeId

                                val txnTaxLine = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine()
                                val taxDetailLine: CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail? = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail()
                                val taxWRate: CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef? = CreateQBOBillRequest.PushBill.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()

                                accountBasedExpenseLineDetail?.accountRef = accountRef
                                accountBasedExpenseLineDetail?.customerRef = customerRef
                                accountBasedExpenseLineDetail?.classRef = classRef
                                accountBasedExpenseLineDetail?.taxCodeRef = taxCodeRef
                                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                                var amt = ""
                                // Example: a tax-exclusive line with totalPrice "30" and taxAmount
                                // "2.5" sends "32.50", so amount 32.5; a tax-inclusive line sends
                                // 30.0. An empty totalPrice sends 0.0, and a non-numeric one
                                // throws and stops the batch.
                                amt = if (lineItem.isTaxInclusive != true) if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble() + (lineItem.taxAmount?.toDoubleOrNull() ?: 0.0)) else if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble())
                                line.amount = amt.toDouble()

                                // In the bill path an empty tax group id is a single space; the
                                // expense path uses "-1".
                                taxWRate?.value = if (lineItem.taxGroupId.isNullOrEmpty()) " " else lineItem.taxGroupId
                                taxWRate?.name = ""
                                taxDetailLine?.taxRateRef = taxWRate
                                taxDetailLine?.percentBased = true
                                // The tax percent is the line's taxrate as it is, marked as
                                // percent based.
                                taxDetailLine?.taxPercent = lineItem.taxrate
                                txnTaxLine.detailType = "TaxLineDetail"
                                // The tax line amount is the line's totalPrice rounded to two
                                // decimals.
                                txnTaxLine.amount = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(lineItem.totalPrice!!.toDouble()).toDouble()
                                txnTaxLine.taxLineDetail = taxDetailLine

                                taxlineItem.add(txnTaxLine)
                                // taxLine is set to the same growing list on each pass, so after
                                // the loop it holds one tax line per item.
                                txnTaxDetail.taxLine = taxlineItem
                                lineBillList.add(line)
                            }
                        }
                        pushBill.txnTaxDetail = txnTaxDetail
                        pushBill.line = lineBillList

                        request.pushBill = pushBill
                        qboBatchResquests.add(request)
                    }
                    // Sends all bills in one batch with the company id.
                    call = ApiConnection.createQBOBatchMultiBills(userId, qboBatchResquests)
                } else {
                    val qboBatchResquests: MutableList<CreateQBOExpenseRequest> = ArrayList()
                    for (approveReceipt in approveReceiptModelList) {
                        val request = CreateQBOExpenseRequest()
                        request.docId = approveReceipt.id
                        request.imageUrl = approveReceipt.url
                        request.vendorName = approveReceipt.vendorName
                        request.vendorAddress = approveReceipt.vendorAddress

                        val pushExpenses = CreateQBOExpenseRequest.PushExpenses()
                        val currencyRef = CreateQBOExpenseRequest.PushExpenses.CurrencyRef()
                        val accountRef = CreateQBOExpenseRequest.PushExpenses.AccountRef()
                        val entityRef = CreateQBOExpenseRequest.PushExpenses.EntityRef()
                        val txnTaxDetail = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail()

                        // Expense path: one CreateQBOExpenseRequest per receipt with a
                        // PushExpenses built in the same way as the bills.
                        pushExpenses.txnDate = ProjectUtils.changeStringDateFormat(approveReceipt.billDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
                        pushExpenses.totalAmt = approveReceipt.totalAmount
                        // Expenses are always paid as "Cash" from the receipt's payment account.
                        pushExpenses.paymentType = "Cash"
                        if (approveReceipt.isTaxInclusive == true) {
                            pushExpenses.globalTaxCalculation = "TaxInclusive"
                        } else {
                            pushExpenses.globalTaxCalculation = "TaxExcluded"
                        }
                        currencyRef.value = approveReceipt.currency
                        pushExpenses.currencyRef = currencyRef
                        pushExpenses.entityRef = entityRef

                        // The paying account is the receipt's payment account, by name and id.
                        accountRef.name = approveReceipt.paymentAccount
                        accountRef.value = approveReceipt.paymentAccountId
                        // The expense also carries the receipt's total tax, which the bill path
                        // does not set.
                        txnTaxDetail.totalTax = approveReceipt.taxAmount
                        pushExpenses.accountRef = accountRef
                        pushExpenses.privateNote = approveReceipt.note

                        val taxlineItem: MutableList<CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine> = ArrayList()
                        val lineExpenseList: MutableList<CreateQBOExpenseRequest.PushExpenses.Line> = ArrayList()

                        if (approveReceipt.lineItems != null) {
                            for (lineItem in approveReceipt.lineItems!!) {
                                val line = CreateQBOExpenseRequest.PushExpenses.Line()
                                val accountBasedExpenseLineDetail: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail()
                                val accountRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.AccountRef()
                                val customerRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.CustomerRef()
                                val classRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.ClassRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.ClassRef()
                                val taxCodeRef: CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.TaxCodeRef? = CreateQBOExpenseRequest.PushExpenses.Line.AccountBasedExpenseLineDetail.TaxCodeRef()

                                val taxLineItem = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine()
                                val taxDetailLine: CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail? = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail()
                                val taxWRate: CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef? = CreateQBOExpenseRequest.PushExpenses.TxnTaxDetail.TaxLine.TaxLineDetail.TaxRateRef()

                                line.id = lineItem.id.toString()
                                line.detailType = "AccountBasedExpenseLineDetail"
                                line.description = "Name: " + lineItem.itemName?.trim() +
                                        " | Qty: " + lineItem.qty?.trim() +
                                        " | Tax Amount: " + lineItem.taxAmount?.trim() +
                                        " | Total Price: " + lineItem.totalPrice?.trim()

                                if (approveReceipt.clientId != null && approveReceipt.clientId != 0 && approveReceipt.markAsBillable == true) {
                                    accountBasedExpenseLineDetail?.billableStatus = "Billable"
                                    customerRef?.value = approveReceipt.clientId.toString()
                                } else {
                                    customerRef?.value = null
                                }

                                accountRef?.value = if (lineItem.freshBooksCategoryId.isNullOrEmpty()) " " else lineItem.freshBooksCategoryId
                                accountRef?.name = if (lineItem.freshBooksCategory.isNullOrEmpty()) "" else lineItem.freshBooksCategory

                                if (lineItem.`class`.equals("NA", ignoreCase = false)) {
                                    lineItem.`class` = ""
                                }

                                if (lineItem.classId.equals("NA", ignoreCase = false)) {
                                    lineItem.classId = ""
                                }

                                classRef?.name = if (lineItem.`class`.isNullOrEmpty()) " " else lineItem.`class`
                                classRef?.value = if (lineItem.classId.isNullOrEmpty()) " " else lineItem.classId

                                taxCodeRef?.name = if (lineItem.taxGroupName.isNullOrEmpty()) " " else lineItem.taxGroupName
                                taxCodeRef?.value = if (lineItem.taxCodeId.isNullOrEmpty()) " " else lineItem.taxCodeId

                                accountBasedExpenseLineDetail?.accountRef = accountRef
                                accountBasedExpenseLineDetail?.customerRef = customerRef
                                accountBasedExpenseLineDetail?.classRef = classRef
                                accountBasedExpenseLineDetail?.taxCodeRef = taxCodeRef
                                line.accountBasedExpenseLineDetail = accountBasedExpenseLineDetail
                                var amt = ""
                                // Same amounts as the bill path with the branches in the other
                                // order: inclusive sends totalPrice, exclusive adds taxAmount, and
                                // empty totalPrice gives 0.0.
                                amt = if (lineItem.isTaxInclusive == true) if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble()) else if (lineItem.totalPrice.isNullOrEmpty()) "0.0" else df.format(lineItem.totalPrice!!.toDouble() + (lineItem.taxAmount?.toDoubleOrNull() ?: 0.0))
                                line.amount = amt.toDouble()

                                // An empty tax group id is sent as "-1" here.
                                taxWRate?.value = if (lineItem.taxGroupId.isNullOrEmpty()) "-1" else lineItem.taxGroupId
                                taxWRate?.name = ""
                                taxDetailLine?.taxRateRef = taxWRate
                                taxDetailLine?.percentBased = true
                                taxDetailLine?.taxPercent = lineItem.taxrate
                                taxLineItem.detailType = "TaxLineDetail"
                                // As with bills, the tax line amount is the rounded totalPrice.
                                taxLineItem.amount = if (lineItem.totalPrice.isNullOrEmpty()) 0.0 else df.format(lineItem.totalPrice!!.toDouble()).toDouble()
                                taxLineItem.taxLineDetail = taxDetailLine

                                taxlineItem.add(taxLineItem)
                                txnTaxDetail.taxLine = taxlineItem
                                lineExpenseList.add(line)
                            }
                        }

                        pushExpenses.txnTaxDetail = txnTaxDetail
                        pushExpenses.line = lineExpenseList

                        request.pushExpenses = pushExpenses
                        qboBatchResquests.add(request)
                    }
                    // Sends all expenses in one batch with the company id.
                    call = ApiConnection.createQBOBatchMultiExpenses(userId, qboBatchResquests)
                }
                showHideDialogChild(true)
                call.enqueue(object : Callback<FreshBooksGenricResponse<BaseResponse>> {
                    override fun onResponse(call: Call<FreshBooksGenricResponse<BaseResponse>>, response: Response<FreshBooksGenricResponse<BaseResponse>>) {
                        println("MMC Receipt createQBOBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        showHideDialogChild(false)
                        // Only HTTP 200 is examined.
                        if (response.code() == 200) {
                            try {
                                val body = response.body()
                                // A true success flag is enough here; statuscode is not checked,
                                // unlike the FreshBooks, Zar Money, Xero and Reckon handlers.
                                if (body?.success == true) {
                                    ProjectUtils.showToast(requireContext(), body?.message)
                                    if (body?.success == true) {
                                        documentsAL.removeAll(approveReceiptModelList)
                                        documentsAdapter.notifyDataSetChanged()
                                        if (parentFragment != null) {
                                            (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                        }
                                    }
                                } else {
                                    DialogUtil.showOkButtonDialog(requireContext(), "", body?.message)
                                }
                            } catch (e: Exception) {
                                println("createQBOBatchMultiExpenses" + e.toString())
                            }
                        }
                    }

                    override fun onFailure(call: Call<FreshBooksGenricResponse<BaseResponse>>, t: Throwable) {
                        showHideDialogChild(false)
                        println("MMC Receipt createQBOBatchMultiExpenses error " + t.message)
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

    // Pushes the selected receipts to Xero as bills in a single batch request.
    private fun approveBatchReceiptsXero(
        approveReceiptModelList: MutableList<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String
    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                // The company id is put on each request instead of being passed to the batch call.
                val id = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")

                when {
                    // Only "Push as bill" builds and sends anything; any other push type does
                    // nothing and shows nothing.
                    pushType == "Push as bill" -> {

                        val postData: MutableList<CreateXeroBillRequest> = mutableListOf()

                        postData.clear()
                        // One request per receipt, each holding a PushBillXero with its lines and
                        // tracking entries.
                        for (i in 0 until approveReceiptModelList.size) {
                            val request = CreateXeroBillRequest()
                            request.docId = approveReceiptModelList[i].id
                            request.imageUrl = approveReceiptModelList[i].url
                            request.vendorName = approveReceiptModelList[i].vendorName
                            request.vendorAddress = approveReceiptModelList[i].vendorAddress
                            request.companyId = id
                            request.phoneNumber = approveReceiptModelList[i].phoneNumber


                            request.note = approveReceiptModelList[i].note
                            // A null or zero client id is sent as null, any other as its text.
                            if (approveReceiptModelList[i].clientId == null||approveReceiptModelList[i].clientId==0) {
                                request.clientId = null
                            } else {
                                request.clientId = approveReceiptModelList[i].clientId.toString()
                            }

                            val pushBillXero = CreateXeroBillRequest.PushBillXero()
                            // Date and due date are both billDate written as yyyy-MM-dd.
                            pushBillXero.date =  ProjectUtils.changeStringDateFormat(
                                approveReceiptModelList[i].billDate,
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "yyyy-MM-dd"
                            )
                            pushBillXero.dueDate =  ProjectUtils.changeStringDateFormat(
                                approveReceiptModelList[i].billDate,
                                "yyyy-MM-dd'T'HH:mm:ss",
                                "yyyy-MM-dd"
                            )
                            pushBillXero.status = "AUTHORISED"
                            pushBillXero.currencyCode = approveReceiptModelList[i].currency
                            pushBillXero.type = "ACCPAY"
                            // The invoice number is only set when the bill number is non-empty.
                            if (!approveReceiptModelList[i].billNumber.isNullOrEmpty()) {
                                pushBillXero.invoiceNumber = approveReceiptModelList[i].billNumber
                            }
                            // The receipt's isTaxInclusive decides whether line amounts are read
                            // as including tax.
                            if (approveReceiptModelList[i].isTaxInclusive == true) {
                                pushBillXero.lineAmountTypes = "Inclusive"
                            } else {
                                pushBillXero.lineAmountTypes = "Exclusive"
                            }

                            val arrayListLine = ArrayList<CreateXeroBillRequest.PushBillXero.Line>()
                            arrayListLine.clear()

                            val lineItems = approveReceiptModelList[i].lineItems
                            if (lineItems != null) {
                                for (k in 0 until lineItems.size) {
                                    val itemTrack: LineItem = lineItems[k]
                                    val arrayListTrack = ArrayList<CreateXeroBillRequest.PushBillXero.Line.Tracking>()
                                    arrayListTrack.clear()

                                    val line = CreateXeroBillRequest.PushBillXero.Line()
                                    val qty = itemTrack.qty
                                    val totalPrice = itemTrack.totalPrice
                                    var itemPrice: Double? = null
                                    // Unit amount is derived as totalPrice divided by qty, e.g.
                                    // 30.0 / 4 = 7.5. When either value is null, itemPrice stays
                                    // null and the unit amount is left null.
                                    itemPrice = if (qty != null && totalPrice != null) {
                                        totalPrice.toDouble() / qty.toFloat()
                                    } else {
                                        null
                                    }
                                    // The unit amount goes out as text, e.g. "7.5". A non-numeric
                                    // qty or price throws and stops the batch.
                                    line.unitAmount = itemPrice?.toString()
                                    // Quantity is sent as the raw qty text.
                                    line.quantity = itemTrack.qty
                                    // An empty category id is sent as account code "-1".
                                    if (itemTrack.freshBooksCategoryId.isNullOrEmpty()) {
                                        line.accountCode = "-1"
                                    } else {
                                        line.accountCode = itemTrack.freshBooksCategoryId
                                    }
                                    line.description = itemTrack.itemName?.trim()
                                    // The tax amount is the line's raw text.
                                    line.taxAmount = itemTrack.taxAmount

                                    // The tax rate comes from freshBooksTaxPercent and the tax
                                    // type from the tax group id.
                                    line.taxRate = itemTrack.freshBooksTaxPercent?.toDouble()
                                    line.taxType = itemTrack.taxGroupId
                                    line.taxName = itemTrack.taxGroupName
                                    // An empty TrackingCategory stands in for a missing one, so
                                    // only option ids that are set produce tracking entries.
                                    val trackModel = itemTrack.trackingCategory ?: TrackingCategory()

                                    val trackingOptionId1: String? = trackModel.optionId1
                                    val trackingOptionId2: String? = trackModel.optionId2
                                    val optionName1: String? = trackModel.optionName1
                                    val trackingCategoryId1: String? = trackModel.trackingCategoryId1
                                    val trackingCategoryId2: String? = trackModel.trackingCategoryId2

                                    // Each tracking entry is added only when its option id is
                                    // non-null.
                                    if (trackingOptionId1 != null) {
                                        val track = CreateXeroBillRequest.PushBillXero.Line.Tracking()
                                        track.option = optionName1
                                        track.name = trackModel.trackingCategoryName1
                                        track.trackingOptionID = trackingOptionId1
                                        track.trackingCategoryID = trackingCategoryId1
                                        // The first entry goes to index 0 so it comes before the
                                        // second.
                                        arrayListTrack.add(0, track)

                                    }

                                    // The second entry is appended after the first.
                                    if (trackingOptionId2 != null) {
                                        val track = CreateXeroBillRequest.PushBillXero.Line.Tracking()
                                        track.option = trackModel.optionName2
                                        track.name = trackModel.trackingCategoryName2
                                        track.trackingOptionID = trackingOptionId2
                                        track.trackingCategoryID = trackingCategoryId2
                                        arrayListTrack.add(track)
                                    }
                                    line.trackingCategory = arrayListTrack
                                    arrayListLine.add(line)
                                }
                            }
                            pushBillXero.line = arrayListLine
                            request.pushBillXero = pushBillXero
                            postData.add(request)

                        }


                        // The Xero batch answers with a list of CreateXeroBillRes, so this call
                        // has its own callback type.
                        val call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>? =
                            ApiConnection.createXeroBatchMultiBills(postData)
                        showHideDialogChild(true)
                        call!!.enqueue(
                            object :
                                Callback<FreshBooksGenricResponse<List<CreateXeroBillRes>>> {
                                override fun onResponse(
                                    call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>,
                                    response: Response<FreshBooksGenricResponse<List<CreateXeroBillRes>>>
                                ) {
                                    println("MMC Receipt createXeroBatchMultiExpenses success " + Gson().toJson(response.body()) + "/n" + response.body())
                                    showHideDialogChild(false)
                                    if (response.code() == 200) {
                                        try {
                                            // Both success true and statuscode 200 are required
                                            // before the receipts leave the list.
                                            if (response.body()?.success == true && response.body()?.statuscode == 200) {
                                                ProjectUtils.showToast(requireContext(), response.body()?.message)
                                                if (response.body()?.success == true) {
                                                    documentsAL.removeAll(approveReceiptModelList)
                                                    documentsAdapter.notifyDataSetChanged()
                                                    if (parentFragment != null) {
                                                        (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                                    }
                                                }
                                            } else {
                                                DialogUtil.showOkButtonDialog(requireContext(), "", response.body()?.message)
                                            }
                                        } catch (e: java.lang.Exception) {
                                            println("createXeroBatchMultiExpenses$e")
                                        }
                                    }
                                }

                                override fun onFailure(
                                    call: Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>,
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
                }

            } catch (e: java.lang.Exception) {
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
     * Builds one Reckon bill per receipt with per-line tax figures and bill totals summed from the
     * lines, then sends them in one batch. Only "Push as bill" builds and sends anything.
     */
    private fun approveBatchReceiptsReckon(
        approveReceiptModelList: List<ReceiptModel>,
        documentsAdapter: DocumentsRVAdapter,
        documentsAL: MutableList<ReceiptModel>,
        pushType: String,

    ) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val intUserId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                if (pushType == "Push as bill") {


                    val reckonBatchRequestAL2 = ArrayList<CreateReckonBillRequest>()
                    reckonBatchRequestAL2.clear()
                    approveReceiptModelList.forEachIndexed { index, approveReceiptModel ->
                        val pushReceiptModel = CreateReckonBillRequest()
                        pushReceiptModel.docId = approveReceiptModel.id
                        pushReceiptModel.imageUrl = approveReceiptModel.url
                        pushReceiptModel.vendorName = approveReceiptModel.vendorName
                        pushReceiptModel.vendorAddress = approveReceiptModel.vendorAddress
                        // The company id goes on each request.
                        pushReceiptModel.companyId = intUserId
                        pushReceiptModel.phoneNumber = approveReceiptModel.phoneNumber
                        // A null or zero client id is sent as null, any other as its text.
                        if (approveReceiptModel.clientId != null && approveReceiptModel.clientId!! != 0) {
                            pushReceiptModel.clientId = approveReceiptModel.clientId.toString()
                        } else {
                            pushReceiptModel.clientId = null
                        }

                        val reckonObj = PushBillReckon()
                        // Bill date and due date are both billDate written as yyyy-MM-dd.
                        reckonObj.billDate = ProjectUtils.changeStringDateFormat(
                            approveReceiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        reckonObj.dueDate = ProjectUtils.changeStringDateFormat(
                            approveReceiptModel.billDate,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                        // An empty bill number is sent as an empty reference.
                        if (!approveReceiptModel.billNumber.isNullOrEmpty()) {
                            reckonObj.reference = approveReceiptModel.billNumber
                        } else {
                            reckonObj.reference = ""
                        }
                        reckonObj.notes = approveReceiptModel.note

                        // Running totals for the bill, summed over the lines and rounded only at
                        // the end.
                        var billTaxAmountVar: Double? = 0.0
                        var billTotalAmountVar: Double? = 0.0
                        val lineItemReckonAl = ArrayList<Line>()
                        lineItemReckonAl.clear()
                        // Line numbers start at 1 and go up by one for each line item.
                        var lineNo: Int? = 1
                        approveReceiptModel.lineItems?.forEachIndexed { indexline, lineItem ->

                            val item = Line()

                            // A null taxAmount adds 0 to the bill tax; a non-numeric one throws
                            // and stops the batch.
                            val lineTaxAmount = lineItem.taxAmount?.toDouble()
                            billTaxAmountVar = billTaxAmountVar?.plus(lineTaxAmount ?: 0.0)

                            val taxAmount = df.format(lineItem.taxAmount?.toDouble() ?: 0.0)
                            item.taxAmount = taxAmount.toDouble()

                            // The line amount is the raw totalPrice, or null when it is missing.
                            item.amount = lineItem.totalPrice?.toDouble()

                            //Adhoc calculation
                            if (approveReceiptModel.isTaxInclusive == true) {
                                // Example: totalPrice "110" with taxAmount "10" adds 110 to the
                                // bill total and sets both amountExTax and
                                // invoiceDiscountedAmountExTax to 100.0.
                                val totalPriceTemp = if (lineItem.totalPrice.isNullOrEmpty()) {
                                    0.0
                                } else {
                                    df.format(lineItem.totalPrice?.toDouble()).toDouble()
                                }
                                billTotalAmountVar = billTotalAmountVar?.plus(totalPriceTemp)


                                val amountExTaxTemp = (lineItem.taxAmount ?: "0").let {
                                    val tax = it.toDouble()
                                    lineItem.totalPrice?.toDouble()?.minus(tax)
                                }
                                val amountExTaxFinal = df.format(amountExTaxTemp).toDouble()
                                item.amountExTax = amountExTaxFinal

                                val invoiceDiscountedTaxAmountVar = lineItem.taxAmount
                                // The discounted tax amount keeps the unrounded tax value in this
                                // branch, while the exclusive branch rounds it.
                                item.invoiceDiscountedTaxAmount = invoiceDiscountedTaxAmountVar?.toDouble()



                                val invoiceDiscountedAmountExTaxTemp =
                                    (lineItem.taxAmount ?: "0").let {
                                        val tax = it.toDouble()
                                        lineItem.totalPrice?.toDouble()?.minus(tax)
                                    }
                                val invoiceDiscountedAmountExTaxFinal =
                                    df.format(invoiceDiscountedAmountExTaxTemp).toDouble()
                                item.invoiceDiscountedAmountExTax = invoiceDiscountedAmountExTaxFinal

                            } else {
                                // Example: totalPrice "100" with taxAmount "10" adds 110 to the
                                // bill total, while both ex-tax amounts stay 100.0.
                                val totalPriceEditAdd =
                                    (lineItem.taxAmount ?: "0").let {
                                        val tax = it.toDouble()
                                        lineItem.totalPrice?.toDouble()?.plus(tax)
                                    }
                                billTotalAmountVar = billTotalAmountVar?.plus(totalPriceEditAdd ?: 0.0)
                                // DecimalFormat throws for a null amount, so an exclusive line
                                // without a totalPrice stops the batch.
                                val amountExTaxFinal = df.format(item.amount).toDouble()
                                item.amountExTax = amountExTaxFinal
                                item.invoiceDiscountedTaxAmount =
                                    df.format(lineItem.taxAmount?.toDouble() ?: 0.0).toDouble()
                                item.invoiceDiscountedAmountExTax =
                                    df.format(item.amount).toDouble()
                            }


                            // Quantity is the parsed qty, or null when qty is missing.
                            item.quantity = lineItem.qty?.toDouble()
                            item.accountId = if(lineItem.freshBooksCategoryId.isNullOrEmpty()){
                                "-1"
                            }else{
                                lineItem.freshBooksCategoryId
                            }
                            item.description = lineItem.itemName?.trim()
                            item.taxGroupId = lineItem.taxGroupId
                            // Every line is marked as having data for posting.
                            item.hasDataForPosting = true
                            if (lineNo != null) {
                                // Post-increment: the first item gets 1, the next 2.
                                item.lineNo = lineNo++
                            }
                            lineItemReckonAl.add(item)
                        }
                        // The receipt's isTaxInclusive picks amountTaxStatus 2, otherwise 3.
                        if (approveReceiptModel.isTaxInclusive == true) {
                            reckonObj.amountTaxStatus = 2
                        } else {
                            reckonObj.amountTaxStatus = 3
                        }

                        // The summed totals are rounded only here: three lines with tax "0.333"
                        // sum to 0.999, which is sent as 1.0.
                        val billTaxFinal = df.format(billTaxAmountVar).toDouble()
                        reckonObj.billTax = billTaxFinal
                        val billAmountFinal = df.format(billTotalAmountVar).toDouble()
                        reckonObj.billAmount = billAmountFinal
                        reckonObj.line = lineItemReckonAl
                        pushReceiptModel.pushBillReckon = reckonObj

                        reckonBatchRequestAL2.add(pushReceiptModel)

                    }


                    // The batch answer returns the bills as CreateReckonBillRequest objects.
                    val reckonObj = ApiConnection.createReckonBatchMultiBills(reckonBatchRequestAL2)

                    showHideDialogChild(true)
                    reckonObj.enqueue(object : Callback<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?> {
                        override fun onResponse(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?>,
                            response: Response<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?>
                        ) {
                            println("MMC Receipt multibatchReckon success ${Gson().toJson(response.body())}/n${response.body()}")
                            showHideDialogChild(false)
                            if(response.code() == 200) {
                                try {
                                    val createReciptResponse = response.body()
                                    // Both success true and statuscode 200 are required before the
                                    // receipts leave the list.
                                    if (createReciptResponse?.success == true && createReciptResponse?.statuscode == 200
                                    ) {
                                        ProjectUtils.showToast(
                                            requireContext(),
                                            createReciptResponse?.message
                                        )
                                        if (createReciptResponse?.success == true) {
                                            documentsAL.removeAll(approveReceiptModelList)
                                            documentsAdapter.notifyDataSetChanged()

                                            if (parentFragment != null) {
                                                (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                                            }
                                        }
                                    } else {
                                        DialogUtil.showOkButtonDialog(
                                            requireContext(),
                                            "",
                                            createReciptResponse?.message
                                        )
                                    }
                                } catch (ex: Exception) {
                                    println("createXeroBatchMultiExpenses$ex")
                                }
                            }
                        }

                        override fun onFailure(
                            call: Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>?>,
                            t: Throwable
                        ) {
                            showHideDialogChild(false)
                            println("MMC Receipt createXeroBatchMultiExpenses error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                requireContext(), getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message)
                            )
                        }
                    })

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Loads the company's Zar Money accounts sorted by name into zarMoneyCategoriesResponseAL,
     * leaving out payable and receivable accounts.
     */
    private fun getMMCZarMoneyCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val intUserId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                val call = ApiConnection.getZarMoneyCategories(intUserId)
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        response: Response<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories success ${Gson().toJson(response.body())}/n${response.body()}")
                        if(response.code() == 200) {
                            val mmcCategoriesResponse = response.body()
                            // The list is cleared before the success check, so a failed answer
                            // leaves it empty.
                            zarMoneyCategoriesResponseAL?.clear()
                            if (mmcCategoriesResponse?.success == true && mmcCategoriesResponse.statuscode == 200) {
                                val categoriesData = mmcCategoriesResponse.data
                                // Sorting happens before the filter, so the kept accounts stay in
                                // name order.
                                val cntNames =
                                    categoriesData?.sortedWith(compareBy { it.name })

                                if (cntNames != null && cntNames.size > 0) {
                                    // Payable and receivable accounts are not offered as categories
                                    zarMoneyCategoriesResponseAL?.addAll(cntNames.filter { it.accountType != "AccountsPayable" && it.accountType != "AccountsReceivable" })
                                } else {
                                    // An empty result shows the server message as a toast.
                                    ProjectUtils.showToast(requireContext(), mmcCategoriesResponse.message)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>?>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCZarMoneyCategories error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(), getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Loads QuickBooks categories sorted with QboCategoriesNameComparator into
     * qboCategoriesResponseAL.
     */
    private fun getMMCQBOCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val apiService = ApiConnection.getQBOCategories(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )

                apiService.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCQBOCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (response.code() == 200) {
                            val response = response.body()
                            // The list is cleared before the success checks, so a failed answer
                            // leaves it empty.
                            qboCategoriesResponseAL?.clear()
                            if (response != null && response.success == true) {
                                if (response.statuscode != null && response.statuscode == 200) {
                                    // This local list shadows the field; the field is reached
                                    // through this@ReadyDocumentsFragment.
                                    val qboCategoriesResponseAL =
                                        response.data?.sortedWith(QboCategoriesNameComparator<QBOCategoriesResponse>())
                                    // An empty or missing result shows the server message as a
                                    // toast.
                                    if (qboCategoriesResponseAL != null && qboCategoriesResponseAL.size > 0) {

                                        this@ReadyDocumentsFragment.qboCategoriesResponseAL?.addAll(
                                            qboCategoriesResponseAL
                                        )
                                    } else ProjectUtils.showToast(
                                        requireContext(),
                                        response.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>,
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
        } else DialogUtil.showOkButtonDialog(
            requireContext(),
            getString(R.string.msg_net_not_found_title),
            getString(R.string.msg_net_not_found_message)
        )
    }

    /**
     * Loads Xero accounts sorted with XeroCategoriesNameComparator into xeroCategoriesResponseAL.
     */
    private fun getMMCXeroCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val apiService = ApiConnection.getXeroAccounts(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                apiService.enqueue(object : Callback<FreshBooksGenricResponse<List<XeroCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCXeroCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (response.code() == 200) {
                            val response = response.body()
                            // Cleared before the checks, so a failed answer leaves the list empty.
                            xeroCategoriesResponseAL?.clear()
                            if (response != null && response.success == true) {
                                if (response.statuscode != null && response.statuscode == 200) {
                                    // The local list shadows the field of the same name.
                                    val xeroCategoriesResponseAL =
                                        response.data?.sortedWith(XeroCategoriesNameComparator<XeroCategoriesResponse>())
                                    if (xeroCategoriesResponseAL != null && xeroCategoriesResponseAL.size > 0) {
                                        this@ReadyDocumentsFragment.xeroCategoriesResponseAL?.addAll(
                                            xeroCategoriesResponseAL
                                        )
                                    } else ProjectUtils.showToast(
                                        requireContext(),
                                        response.message
                                    )
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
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
     * Loads Reckon accounts sorted with ReckonCategoriesNameComparator into
     * reckonCategoriesResponseAL.
     */
    private fun getMMCReckonCategories() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val apiService = ApiConnection.getReckonAccounts(
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                )
                apiService.enqueue(object : Callback<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        response: Response<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>
                    ) {
                        println("MMC Receipt getMMCReckonCategories success " + Gson().toJson(response.body()) + "/n" + response.body())
                        if (response.code() == 200) {
                            val response = response.body()
                            reckonCategoriesResponseAL?.clear()
                            // Here the toast shows when success or statuscode fails, while an
                            // empty list shows nothing.
                            if (response != null && response.success == true && response.statuscode == 200) {
                                val reckonCategoriesResponseAL =
                                    response.data?.sortedWith(ReckonCategoriesNameComparator<ReckonCategoriesResponse>())
                                if (reckonCategoriesResponseAL != null && reckonCategoriesResponseAL.size > 0) {
                                    this@ReadyDocumentsFragment.reckonCategoriesResponseAL?.addAll(
                                        reckonCategoriesResponseAL
                                    )
                                }
                            } else ProjectUtils.showToast(
                                requireContext(),
                                response?.message
                            )
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>,
                        t: Throwable
                    ) {
                        println("MMC Receipt getMMCXeroCategories error " + t.message)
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
     * Resets paging and loads page one. It also finishes any open action mode, since selected
     * positions would point at other rows after the list is replaced.
     */
    fun initialSetupForRV(sortByType: String?, sortBy: String?) {
        // Setting pageNumber to 0 makes the next request ask for page 1, because
        // getAllUploadedReceiptDetails increments first.
        pageNumber = 0
        // Clearing isLoding lets this reload start even while an older page request is running;
        // listRequestId then drops that older answer.
        isLoding = false
        isFirstCall = true
        isLastPage = false
        // The load is queued before the mode is finished and the refresh spinner stopped.
        getAllUploadedReceiptDetails(sortByType, sortBy)
        mActionMode?.finish()
        // The view does not exist yet while it is being created (the first call comes from
        // onCreateView).
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
            false
    }

    /**
     * Updates the empty view after a page arrives and, on the first page, adds the scroll listener
     * that fetches later pages.
     */
    private fun showHideNoRecord() {
        if (isSearchOn) return // clearSearch() calls this again
        // Only a first page adds the scroll listener; later pages just switch the views.
        if (isFirstCall) {
            if (documentsAL.isEmpty()) {
                documentsRV.visibility = View.GONE
                noRecordRL.visibility = View.VISIBLE
            } else {
                // Leaves the main list hidden while search results are showing.
                if (searchDocumentsRV.visibility != View.VISIBLE) {
                    documentsRV.visibility = View.VISIBLE
                    noRecordRL.visibility = View.GONE
                }
                // A first page under 10 receipts is already the last, so no listener is added.
                if (currentSize >= 10) {
                    // Earlier listeners are removed first so reloads do not stack them.
                    documentsRV.clearOnScrollListeners()
                    documentsRV.addOnScrollListener(object :
                        RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }

                        // Checks only when the scroll state changes, not on every scroll step.
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            val offset: Int
                            if (recyclerView.layoutManager is LinearLayoutManager) {
                                (recyclerView.layoutManager as LinearLayoutManager)
                                    .findLastVisibleItemPosition()
                            }
                            // Example: 10 items loaded, 6 children attached and first visible
                            // position 4 give 6 + 4 = 10, which is at least 10, so the next page
                            // is requested.
                            offset = linearLayoutManager.childCount
                            val total: Int = linearLayoutManager.itemCount
                            val page: Int = linearLayoutManager.findFirstVisibleItemPosition()

                            if (!isLoding && !isLastPage) {

                                // Load the next page once the end of the list is visible.
                                if ((offset + page) >= total && page >= 0) {
                                    // Clearing isFirstCall makes the answer append and use the
                                    // load-more bar.
                                    isFirstCall = false
                                    getAllUploadedReceiptDetails(sortByType, sortBy)
                                }
                            }

                        }
                    })

                }
            }
        } else {
            // Later pages only switch between the list and the empty view.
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
     * The camera and gallery actions are run by the parent, which must be a HomeFragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera_iv ->
                (parentFragment as HomeFragment)
                    .captureImage()
            R.id.gallery_iv -> (parentFragment as HomeFragment).checkGalleryPermission()
        }
    }

    /**
     * Unregisters the receiver added in onCreate, before super.onDestroy, while the context is
     * still attached.
     */
    override fun onDestroy() {
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
                mUpdateReceiptStatusReceiver
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Starts a search: closes the action mode, hides the main list and requests matches that
     * replace searchDocumentsAL.
     */
    fun onSearch(searchVal: String) {
        mActionMode?.finish()
        isSearchOn = true
        Log.e("PendingFragment", searchVal)
        // The main list stays hidden until clearSearch.
        documentsRV.visibility = View.GONE
        getSearchResult(searchVal)
    }


    /**
     * Ends a search and shows the main list as it stood, without a request of its own.
     */
    fun clearSearch() {
        Log.e("PendingFragment", "clearSearch")
        if (isSearchOn) {
            isSearchOn = false
            // The old results are removed and the search list redrawn empty.
            searchDocumentsAL.clear()
            searchDocumentsAdapter.notifyDataSetChanged()
            searchDocumentsRV.visibility = View.GONE
            noRecordRL.visibility = View.GONE
            mActionMode?.finish()
            // Called after isSearchOn is reset, so it restores the main list or the empty view.
            showHideNoRecord()
            val swipeRV = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            if (swipeRV != null) {
                swipeRV.isRefreshing = false
            }
        }
    }

    /**
     * Fetches every matching "Ready to Publish" receipt in one call, without paging, and shows
     * them in the search list or the empty view.
     */
    private fun getSearchResult(searchVal: String) {
        try {
            // A search may start while a page load is in flight. The isLoding flag is shared with
            // getAllUploadedReceiptDetails, so no page load starts while a search runs.
            if (!NetworkUtil.isOnline(requireContext())) {
                DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
                return
            }
            try {
                // Set before the call so no page load starts during the search.
                isLoding = true
                var userEmail = ""
                // The email filter is the parent's userEmailId argument when set, otherwise the
                // stored email for any user type other than owner; owners search with an empty
                // email.
                if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString("userEmailId") != null) {
                    userEmail = (parentFragment as HomeFragment).arguments?.getString("userEmailId").toString()
                } else if (!AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(UserType.OWNER.userType)) {
                    userEmail = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail") ?: ""
                }
                // The search text, email, user type and company id go with the fixed status "Ready
                // to Publish".
                val call = ApiConnection.getSearchReceipt("Ready to Publish", searchVal, userEmail,
                    false, AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType"), AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    false, true, false)
                showHideDialogChild(true)
                call.enqueue(object : Callback<List<ReceiptModel>?> {
                    override fun onResponse(call: Call<List<ReceiptModel>?>, response: Response<List<ReceiptModel>?>) {
                        // isLoding is reset before the isAdded check, so a detached fragment does
                        // not stay blocked.
                        isLoding = false
                        println("MMC Receipt search success ${response.body()}")
                        showHideDialogChild(false)
                        // Stops once the fragment is detached, since requireContext would throw.
                        if (!isAdded) return
                        if (response.code() == 200) {
                            val searchData = response.body()
                            // Old results are cleared even when the answer is empty.
                            searchDocumentsAL.clear()
                            // An empty or null answer leaves the list empty and shows the empty
                            // view.
                            if (searchData != null && searchData.isNotEmpty()) {
                                searchDocumentsAL.addAll(searchData)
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
                            // A non-200 answer keeps the cleared list hidden and shows a generic
                            // error.
                            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                        }
                    }

                    override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                        isLoding = false
                        showHideDialogChild(false)
                        println("MMC Receipt search error ${t.message}")
                        if (!isAdded) return
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                showHideDialogChild(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showHideDialogChild(false)
        }
    }

    /**
     * Requests the next page of "Ready to Publish" receipts with the given order name and field. A
     * first call replaces the list, a later one appends.
     */
    private fun getAllUploadedReceiptDetails(orderName: String?, orderBy: String?) {
        try {
            // No request is made while offline or while another list or search request is loading.
            if (!NetworkUtil.isOnline(requireContext()) || isLoding) {
                if (isVisible) {
                    DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
                }
                return
            }
            try {
                // The page is counted before the request, and undone on failure.
                pageNumber++
                isLoding = true
                var userEmail = ""
                // The email filter is the parent's userEmailId when given, otherwise the stored
                // email for users who are neither owner nor accountant; those two get an empty
                // email.
                if (parentFragment != null && (parentFragment as HomeFragment).arguments?.getString("userEmailId") != null) {
                    userEmail = (parentFragment as HomeFragment).arguments?.getString("userEmailId").toString()
                } else if (!AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(UserType.OWNER.userType)
                        && !AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType").equals(UserType.ACCOUNTANT.userType)) {
                    userEmail = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail") ?: ""
                }
                // The order name and field from the sort popup are passed last.
                val call = ApiConnection.getCompanyReceipt(AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                    "Ready to Publish", pageNumber, false, userEmail,false, true, false,orderName, orderBy
                )
                println("Readystatus")
                // The first page uses the parent's progress dialog, later pages the load-more bar.
                if (isFirstCall) {
                    showHideDialogChild(true)
                } else {
                    val loadMoreProgress = view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    if (loadMoreProgress != null) {
                        loadMoreProgress.visibility = View.VISIBLE
                    }
                }
                // The id is taken after the call is built and before it is queued, so both
                // callbacks can compare it with listRequestId.
                val requestId = ++listRequestId
                call.enqueue(object : Callback<List<ReceiptModel>?> {
                    override fun onResponse(call: Call<List<ReceiptModel>?>, response: Response<List<ReceiptModel>?>) {
                        // A stale answer only hides the load-more bar. It must not touch isLoding,
                        // because the newer request owns that flag now.
                        if (requestId != listRequestId) {
                            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                            return
                        }
                        // Cleared before any checks, so the next page or refresh can start.
                        isLoding = false
                        println("MMC Receipt getAllUploadedReceiptDetails success ${response.body()}")
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val loadMoreProgress = view?.findViewById<ProgressBar>(R.id.load_more_bar)
                            if (loadMoreProgress != null) {
                                loadMoreProgress.visibility = View.GONE
                            }
                        }
                        // A non-200 code undoes the page increment, so the same page is asked for
                        // next time.
                        if (response.code() == 200) {
                            val allReceiptData = response.body()
                            // A first call replaces the list; a later page appends.
                            if (isFirstCall) {
                                documentsAL.clear()
                            }
                            if (allReceiptData != null && allReceiptData.isNotEmpty()) {
                                // Example: a page of 7 receipts sets currentSize to 7 and marks it
                                // as the last page; a page of 10 leaves more pages possible.
                                currentSize = 0
                                currentSize = allReceiptData.size
                                // A page with fewer than 10 items is the last one
                                if (currentSize < 10) {
                                    isLastPage = true
                                }
                                documentsAL.addAll(allReceiptData)
                                documentsAdapter.notifyDataSetChanged()
                            } else {
                                // An empty or null page also ends paging.
                                isLastPage = true
                            }
                            showHideNoRecord()
                        } else pageNumber--
                    }

                    override fun onFailure(call: Call<List<ReceiptModel>?>, t: Throwable) {
                        if (requestId != listRequestId) {
                            view?.findViewById<ProgressBar>(R.id.load_more_bar)?.visibility = View.GONE
                            return
                        }
                        isLoding = false
                        // Undoes the increment so the failed page is requested again.
                        pageNumber--
                        if (isFirstCall) {
                            showHideDialogChild(false)
                        } else {
                            val loadMoreProgress = view?.findViewById<ProgressBar>(R.id.load_more_bar)
                            if (loadMoreProgress != null) {
                                loadMoreProgress.visibility = View.GONE
                            }
                        }
                        // Stops the pull-to-refresh spinner if the view still exists.
                        val swipeRV = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        if (swipeRV != null) {
                            swipeRV.isRefreshing = false
                        }
                        println("MMC Receipt getAllUploadedReceiptDetails error ${t.message}")
                        // Returns quietly once the fragment has no context.
                        if (context == null) return
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                // If building or queuing the call throws, the progress indicator is hidden again.
                if (isFirstCall) {
                    showHideDialogChild(false)
                } else {
                    val loadMoreProgress = view!!.findViewById<ProgressBar>(R.id.load_more_bar)
                    if (loadMoreProgress != null) {
                        loadMoreProgress.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks whether FreshBooks is authorised for the company. If so it pushes as expenses, or lets
     * the user choose bill or expense when prefKeyCanPushFreshbooksBill is true; if not it offers
     * to connect.
     */
    private fun getfreshBooksAuthCheckStatus(approveReceiptModelList: List<ReceiptModel>, documentsAdapter: DocumentsRVAdapter, documentsAL: MutableList<ReceiptModel>) {
        if (NetworkUtil.isOnline(requireContext())) {

            var freshBooksAuthCheckCall: Call<Boolean>
            try {
                // The company id from preferences decides which FreshBooks link is checked.
                freshBooksAuthCheckCall = ApiConnection.freshBooksAuthCheck(AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"))
                // Uses DialogUtil's own progress instead of the parent's dialog.
                DialogUtil.showProgress(requireActivity())
                freshBooksAuthCheckCall.enqueue(object : Callback<Boolean> {
                    override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                        println("MMC Receipt freshBooksAuthCheck success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            // Only HTTP 200 with a true body continues to the push; a non-200
                            // answer shows nothing.
                            if (response.body() == true) {

                                // Comparing with true also treats a null result as false.
                                if( true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyCanPushFreshbooksBill")){
                                    val dialog = Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                                    dialog.setContentView(R.layout.mmc_popup_freshbook_push)

                                    val push_to_bill_tv = dialog.findViewById<TextView>(R.id.push_to_bill_tv)
                                    val push_to_freshbook_tv = dialog.findViewById<TextView>(R.id.push_to_freshbook_tv)

                                    dialog.setCancelable(true)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                    dialog.setOnCancelListener {
                                        dialog.dismiss()
                                    }

                                    // Each option gets the receipts, adapter, list and dialog
                                    // through its own click handler object.
                                    push_to_bill_tv.setOnClickListener(FreshBooksBillClick(this@ReadyDocumentsFragment, approveReceiptModelList, documentsAdapter, documentsAL, dialog))
                                    push_to_freshbook_tv.setOnClickListener(FreshBooksExpenseClick(this@ReadyDocumentsFragment, approveReceiptModelList, documentsAdapter, documentsAL, dialog))
                                } else {
                                    // Without the bill permission, FreshBooks receipts always go
                                    // as expenses.
                                    approveBatchReceiptsFreshBooks(approveReceiptModelList, documentsAdapter, documentsAL, "Push as expense")
                                }

                            } else {
                                // A false or null body offers to connect FreshBooks instead of
                                // pushing.
                                DialogUtil.showTwoButtonDialog(requireContext(), "",
                                        requireContext().getString(R.string.freshbooks_authorize_check_message),
                                        requireContext().getString(R.string.connect_with_freshbooks),
                                        requireContext().getString(R.string.cancel),
                                        FreshBooksAuthAlertListener(this@ReadyDocumentsFragment))
                            }
                        }
                    }

                    // A failed check hides the progress and shows a generic error dialog.
                    override fun onFailure(call: Call<Boolean>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt freshBooksAuthCheck error " + t.message)
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title),
                                getString(com.calreria.mmcreceipt.R.string.something_went_wrong_message))
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(com.calreria.mmcreceipt.R.string.msg_net_not_found_title),
                    getString(com.calreria.mmcreceipt.R.string.msg_net_not_found_message))
        }
    }

    // Edit note update click here.
    override fun onUpdateNoteItemClicked(note: String, position: Int, dialog: Dialog) {
        TODO("Not yet implemented")
    }

}
