package com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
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

class UploadBankReadyFragment : Fragment(), View.OnClickListener, OnUpdateNoteItemClickListener2 {


    private lateinit var documentsAdapter: DocumentsBankStatementAdapter
    private lateinit var documentsRV: RecyclerView
    private lateinit var searchDocumentsAdapter: DocumentsBankStatementAdapter
    private lateinit var searchDocumentsRV: RecyclerView
    private var documentsAL = mutableListOf<ReceiptModel>()
    private var searchDocumentsAL = mutableListOf<ReceiptModel>()
    private var pageNumber: Int = DEFAULT_PAGE_NUMBER
    private var isSearchOn: Boolean = false
    private var isFirstCall: Boolean = false
    private var mActionMode: ActionMode? = null
    private var notificationReceiptModel: ReceiptModel? = null
    private var isLastPage: Boolean = false
    private var isLoding: Boolean = false
    private var currentSize: Int = 0
    private lateinit var noRecordRL: RelativeLayout
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager

    private val taxPercent = 30
    private val df = DecimalFormat("0.00")
    private var zarMoneyCategoriesResponseAL = arrayListOf<ZarMoneyCategoriesResponse>()
    private var qboCategoriesResponseAL = arrayListOf<QBOCategoriesResponse>()
    private var xeroCategoriesResponseAL = arrayListOf<XeroCategoriesResponse>()
    private lateinit var rl_sort: RelativeLayout
    private lateinit var textdescending: TextView


    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
        /**
         * Kept in the companion object, so the chosen sort is shared by every instance and
         * survives the fragment being recreated. Null for both means no sort has been picked yet,
         * and the nulls are passed on as they are.
         */
        var sortBy: String? = null
        var sortByType: String? = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views are wired up before the inflated layout is returned. Every lateinit view field
        // is set inside initFragView.
        return inflater.inflate(R.layout.fragment_documents, container, false).also {
            initFragView(it)
        }
    }

    private fun initFragView(view: View) {
        //init views
        documentsRV = view.findViewById(R.id.documents_rv)
        noRecordRL = view.findViewById(R.id.no_record_rl)
        textdescending = view.findViewById(R.id.textdescending)
        rl_sort = view.findViewById(R.id.rl_sort)


        //setup recycler view
        linearLayoutManager = LinearLayoutManager(activity as Context?, RecyclerView.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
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
        view.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Pull-to-refresh reloads the main list only. While a search is active it does nothing, so
        // the search results are not overwritten.
        swipeRefreshLayout?.setOnRefreshListener {
            if (!isSearchOn) {
                initialSetupForRV(sortByType, sortBy)
            }
        }

        rl_sort.visibility = View.VISIBLE



        textdescending.setOnClickListener {
            var requireContext = LayoutInflater.from(requireContext())
            var contentView: View =
                requireContext.inflate(R.layout.mmc_popup_bank_sorting, null, false)
            var window = PopupWindow(
                contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false
            );
            // Making the popup focusable and touchable outside lets a tap outside it, or the back
            // key, dismiss it without choosing a sort.
            window.setTouchable(true);
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            var vendorRadiobtnGroup = contentView.findViewById<RadioGroup>(R.id.vendor_radio_group);
            var amountRadiobtnGroup = contentView.findViewById<RadioGroup>(R.id.amount_radio_group);
            var dateRadiobtnGroup = contentView.findViewById<RadioGroup>(R.id.date_radio_group);
            // Each of the three groups sets sortBy to its own fixed field name and sortByType to
            // the tapped button's label. The label text is passed on unchanged, so renaming a
            // button changes the value handed to initialSetupForRV.
            vendorRadiobtnGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById<View>(checkedId) as RadioButton
                sortByType = radio.text.toString()
                sortBy = "BankName"
                initialSetupForRV(sortByType, sortBy)


                // The popup is dismissed only after the reload has been started, so any tap in one
                // of the groups closes it.
                window.dismiss()

            })

            dateRadiobtnGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById<View>(checkedId) as RadioButton
                sortByType = radio.text.toString()
                sortBy = "UploadDate"
                initialSetupForRV(sortByType, sortBy)

                window.dismiss()

            })

            amountRadiobtnGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById<View>(checkedId) as RadioButton
                sortByType = radio.text.toString()
                sortBy = "Amount"
                initialSetupForRV(sortByType, sortBy)

                window.dismiss()

            })

            window.showAsDropDown(textdescending)
        }



        if (parentFragment != null) {
            // This cast assumes the parent is always an UploadBankStatementFragment. The picker is
            // hidden only when the parent's arguments carry "userEmailId". It stays visible when
            // there is no parent or no such argument.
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

        // The first load reuses the sort held in the companion object, so a sort picked earlier
        // still applies here.
        initialSetupForRV(sortByType, sortBy)
        // This asks the parent to refresh its unread count after the list load has been started.
        // It does nothing when the fragment is not nested.
        if (parentFragment != null) {
            (parentFragment as UploadBankStatementFragment).getAllUnreadReadyReceiptCount()
        }
    }

    /**
     * Forwards the loading dialog request to the parent. It is a no-op when there is no parent
     * fragment.
     */
    fun showHideDialogChild(show: Boolean) {
        if (parentFragment != null) {
            (parentFragment as UploadBankStatementFragment).showHideDialog(show)
        }
    }

    private fun implementRecyclerViewClickListeners() {
        //recycler view item click listener
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                documentsRV, object : RecyclerClick_Listener {

                    // A single tap only toggles selection while an action mode is already open. A
                    // long press always toggles selection, which is how selection starts.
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

                    // The search list mirrors the main list but works on its own adapter and list.
                    // Selection state is therefore tracked separately from the main list.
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
     * The payload is a ReceiptModel as JSON under "ReceiptNotificationMessage". A missing extra
     * makes Gson return null, so nothing reloads. Malformed JSON throws, and the catch below logs
     * it and drops it.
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
                // Any non-null notification reloads the whole list with the current sort, rather
                // than patching the single item. It then refreshes the parent's unread count.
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
}
