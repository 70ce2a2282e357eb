package com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.adpter.DocumentsSalesInvoiceAdapter
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.adpter.OnUpdateNoteItemClickListener1
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.RecyclerClick_Listener
import com.calreria.mmcreceipt.utility.RecyclerTouchListener
import java.text.DecimalFormat

class ReadysalesFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener1 {
    private var currentSize = 0
    private lateinit var documentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var documentsAdapter: DocumentsSalesInvoiceAdapter
    private lateinit var searchDocumentsRV: RecyclerView
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var searchDocumentsAdapter: DocumentsSalesInvoiceAdapter
    private var notificationReceiptModel: ReceiptModel? = null
    private var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>? = null
    private var pageNumber = 0
    private val taxPercent:Int = 30
    private val df = DecimalFormat("0.00")
    private var zarMoneyCategoriesResponseAL = ArrayList<ZarMoneyCategoriesResponse>()
    private var qboCategoriesResponseAL = ArrayList<QBOCategoriesResponse>()
    private var xeroCategoriesResponseAL = ArrayList<XeroCategoriesResponse>()
    private var reckonCategoryAL = ArrayList<String>()
    private var reckonCategoriesResponseAL = ArrayList<ReckonCategoriesResponse>()
    private var isLoding= false
    private var isLastPage= false
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    private var isSearchOn = false
    private var isFirstCall:Boolean = false
    private var mActionMode: ActionMode? = null
    private lateinit var rl_sort: RelativeLayout
    private lateinit var textdescending: TextView
    /**
     * Casts the parent to UploadSalesInvoiceFragment; any other parent type would throw here, and
     * with no parent the call is skipped.
     */
    fun showHideDialogChild(show:Boolean){
        if(parentFragment != null){
            (parentFragment as UploadSalesInvoiceFragment).showHideDialog(show)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initFragView(root: View) {
        documentsRV = root.findViewById(R.id.documents_rv)
        noRecordRL = root.findViewById(R.id.no_record_rl)
        textdescending = root.findViewById(R.id.textdescending)
        rl_sort = root.findViewById(R.id.rl_sort)
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        documentsRV.layoutManager = linearLayoutManager
        // The main and search lists each have their own adapter and backing list, so selection and
        // positions never mix between them.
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

        // Stores the literal text "null" rather than clearing the key, so readers must compare
        // against that string to detect a reset.
        AppSharedPref.setStringPreferences(requireContext(),
            "prefKeyTaxRateUs", "null")
        AppSharedPref.setStringPreferences(requireContext(),
            "prefKeyTaxGroupName", "null")

        val swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener {
                // Pull-to-refresh reloads only the main list; while a search is shown the gesture
                // does nothing.
                if (!isSearchOn) {
                    initialSetupForRV(sortByType, sortBy)
                }
            }
        }

        rl_sort.visibility = View.VISIBLE
        textdescending.setOnClickListener {
            val layoutInflater = LayoutInflater.from(requireContext())
            // Inflated without a parent because the PopupWindow supplies its own container and the
            // size is set explicitly below.
            val viewToInflate: View =  layoutInflater.inflate(R.layout.mmc_popup_sorting, null,false)
            val popupWindow = PopupWindow(viewToInflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
            popupWindow.isTouchable = true
            // Focusable together with outside-touchable lets a tap outside the popup dismiss it.
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            val vendor_radio_group =
                viewToInflate.findViewById<RadioGroup>(R.id.vendor_radio_group)
            val amount_radio_group =
                viewToInflate.findViewById<RadioGroup>(R.id.amount_radio_group)
            val cat_radio_group =
                viewToInflate.findViewById<RadioGroup>(R.id.cat_radio_group)
            // The checked button's label becomes sortByType and the group decides sortBy. The
            // popup is inflated fresh on each open, so every pick is a real change and always
            // triggers a reload.
            vendor_radio_group.setOnCheckedChangeListener { group, checkedId ->
                val selectedRadioButton = group.findViewById<View>(checkedId) as RadioButton
                sortByType = selectedRadioButton.text.toString()
                sortBy ="Vendor"
                initialSetupForRV(sortByType,sortBy)
                popupWindow.dismiss()
            }
            cat_radio_group.setOnCheckedChangeListener { group, checkedId ->
                val selectedRadioButton = group.findViewById<View>(checkedId) as RadioButton
                sortByType = selectedRadioButton.text.toString()
                sortBy = "Category"
                initialSetupForRV(sortByType,"Category")
                popupWindow.dismiss()
            }

            amount_radio_group.setOnCheckedChangeListener { group, checkedId ->
                val selectedRadioButton = group.findViewById<View>(checkedId) as RadioButton
                sortByType = selectedRadioButton.text.toString()
                sortBy ="Amount"
                initialSetupForRV(sortByType,"Amount")
                popupWindow.dismiss()
            }
            popupWindow.showAsDropDown(textdescending)
        }

        // The camera and gallery picker is hidden when the parent was opened with a userEmailId
        // argument, and shown otherwise or without a parent.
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

        // Touch listeners are attached before the first load so items are selectable as soon as
        // rows appear.
        implementRecyclerViewClickListeners()
        initialSetupForRV(sortByType,sortBy)
            // Refreshes the parent's unread count after the list reload has been started.
            if (parentFragment != null) {
                (parentFragment as UploadSalesInvoiceFragment).getAllUnreadReadyReceiptCount()
            }
    }

    @SuppressLint("NotifyDataSetChanged")

    private fun implementRecyclerViewClickListeners() {
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity as Context?,
                documentsRV,
                object : RecyclerClick_Listener {
                    // A plain tap only toggles selection while action mode is active; otherwise
                    // taps go to the adapter's own handling.
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
                            onListItemSelect(position, documentsAdapter, documentsAL)
                        }
                    }

                    // A long press always selects, which is how action mode gets started from the
                    // list.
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
                // Gson returns null for a null message, which skips the reload; malformed JSON
                // throws and is caught below, so a bad broadcast only logs.
                notificationReceiptModel = Gson().fromJson(message, ReceiptModel::class.java)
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_documents, container, false)
        initFragView(root)
        return root
    }

    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
        /**
         * Sort settings live in the companion, so they are shared by every instance and survive
         * recreating this fragment; the first load in initFragView reuses the last choice.
         */
        var sortByType: String? = null
        var sortBy: String? = null
    }
}
