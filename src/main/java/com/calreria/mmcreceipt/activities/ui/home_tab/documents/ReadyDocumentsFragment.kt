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

/**
 * Shows ready documents in two lists, a main list and a search list, each with its own adapter and
 * backing list. Long press starts selection and taps then toggle items.
 */
class ReadyDocumentsFragment : Fragment(), View.OnClickListener,
    OnUpdateNoteItemClickListener {

    private lateinit var documentsRV: RecyclerView
    private lateinit var noRecordRL: RelativeLayout
    private lateinit var documentsAdapter: DocumentsRVAdapter
    private var documentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var searchDocumentsRV: RecyclerView
    private lateinit var searchDocumentsAdapter: DocumentsRVAdapter
    private var searchDocumentsAL: MutableList<ReceiptModel> = ArrayList()
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var searchLinearLayoutManager: LinearLayoutManager
    private var pageNumber: Int = 0
    private var mActionMode: ActionMode? = null
    private var isFirstCall = false
    private var isLastPage: Boolean = false
    private var isLoding: Boolean = false
    private var currentSize: Int = 0
    private lateinit var rl_sort: RelativeLayout
    private lateinit var textdescending: TextView
    private var isSearchOn: Boolean = false
    private var notificationReceiptModel: ReceiptModel? = null
    private var ven_ascending: ImageView? = null
    private var ven_descending: ImageView? = null
    private var amount_asc: ImageView? = null
    private var amount_desc: ImageView? = null
    private var cat_ascending: ImageView? = null
    private var cat_descending: ImageView? = null

    /**
     * These live in the companion, so every instance of this fragment, including one rebuilt
     * later, reloads with the last chosen sort. Null means no sort has been picked yet.
     */
    companion object {
        private const val DEFAULT_PAGE_NUMBER = 0
        var sortByType : String? = null
        var sortBy : String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        override fun onReceive(context: Context, intent: Intent) {
            try {

                val message = intent.getStringExtra("ReceiptNotificationMessage")
                Log.d("Local receiver", "Got message: $message")
                // Gson gives null for a null or empty message, so nothing reloads. Malformed JSON
                // throws and is caught below.
                notificationReceiptModel =
                    Gson().fromJson(message, ReceiptModel::class.java)
                if (notificationReceiptModel != null) {
                    // The reload keeps whatever sort is currently chosen.
                    initialSetupForRV(sortByType, sortBy)
                    // The parent, when there is one, must be a HomeFragment or the cast throws.
                    if (parentFragment != null) {
                        (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Leaving the tab ends selection mode so a selection does not carry over when the user
        // comes back.
        if (!isVisibleToUser) {
            if (mActionMode != null)
                mActionMode!!.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_documents, container, false)
        initFragView(root)
        return root
    }

    /**
     * df always writes two decimals. For example, 3 becomes "3.00" and 1.239 becomes "1.24".
     */
    private val taxPercent = 30
    private val df = DecimalFormat("0.00")
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse> = ArrayList()
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse> = ArrayList()
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse> = ArrayList()
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse> = ArrayList()

    private fun initFragView(root: View) {
        documentsRV = root.findViewById(R.id.documents_rv)
        noRecordRL = root.findViewById(R.id.no_record_rl)
        textdescending = root.findViewById(R.id.textdescending)
        rl_sort = root.findViewById(R.id.rl_sort)
        // This stores the literal text "null", not an absent value, and resets it every time the
        // view is built.
        AppSharedPref.setStringPreferences(
            requireContext(),
            "prefKeyTaxGroupName",
            "null"
        )
        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        documentsRV.layoutManager = linearLayoutManager
        // Each adapter wraps its own list, so changes to documentsAL or searchDocumentsAL must be
        // followed by a notify on the matching adapter. Both report note updates back to this
        // fragment.
        documentsAdapter = DocumentsRVAdapter(
            requireActivity(),
            requireContext(),
            documentsAL,
            childFragmentManager,
            this
        )
        documentsRV.adapter = documentsAdapter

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

        root.findViewById<ImageView>(R.id.camera_iv).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.gallery_iv).setOnClickListener(this)
        val swipeRefreshLayout =
            root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Pull to refresh reloads only while search is off. During a search the gesture does
        // nothing here.
        swipeRefreshLayout?.setOnRefreshListener {
            when {
                !isSearchOn ->{
                    initialSetupForRV(sortByType, sortBy)
                    return@setOnRefreshListener
                }
            }
        }
        rl_sort.visibility = View.VISIBLE
        textdescending.setOnClickListener {
            val inflater = LayoutInflater.from(requireContext())
            // Inflating with no parent means the popup layout's root params are ignored, and the
            // window wraps its content.
            val scrollingViewLayout: View = inflater.inflate(R.layout.mmc_popup_sorting, null, false)
            val mDropdownList = PopupWindow(
                scrollingViewLayout,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                false
            )
            mDropdownList.isTouchable = true
            // Focusable together with outside touchable lets a tap outside the popup dismiss it.
            mDropdownList.isFocusable = true
            mDropdownList.isOutsideTouchable = true

            val vendorRadioGroup: RadioGroup = scrollingViewLayout.findViewById(R.id.vendor_radio_group)
            val amountRadioGroup: RadioGroup = scrollingViewLayout.findViewById(R.id.amount_radio_group)
            val descriptionRadioGroup: RadioGroup =
                scrollingViewLayout.findViewById(R.id.cat_radio_group)
            // The checked button's label text becomes sortByType, so the button labels must be the
            // values the loader expects. Picking any option reloads at once and closes the popup.
            vendorRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById(checkedId)
                sortByType=radio.text.toString()
                sortBy="Vendor"
                initialSetupForRV(sortByType, sortBy)
                mDropdownList.dismiss()
            }
            descriptionRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById(checkedId)
                sortByType=radio.text.toString()
                sortBy="Category"
                initialSetupForRV(sortByType, sortBy)
                mDropdownList.dismiss()

            }
            amountRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = group.findViewById(checkedId)
                sortByType=radio.text.toString()
                sortBy="Amount"
                initialSetupForRV(sortByType, sortBy)
                mDropdownList.dismiss()

            }
            mDropdownList.showAsDropDown(textdescending)
        }



        // The pick receipt controls are hidden when the parent was opened with a "userEmailId"
        // argument. They are shown in every other case, including when there is no parent.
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
        // Touch listeners are attached before the first load, so items can be selected as soon as
        // they appear.
        implementRecyclerViewClickListeners()
        initialSetupForRV(sortByType, sortBy)
        if (parentFragment != null) {
            (parentFragment as HomeFragment).getAllUnreadReadyReceiptCount()
        }

    }
    /**
     * When there is no parent fragment, this does nothing.
     */
    fun showHideDialogChild(show: Boolean) {
        if (parentFragment != null) {
            (parentFragment as HomeFragment).showHideDialog(show)
        }
    }

    private fun implementRecyclerViewClickListeners() {
        documentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                documentsRV,
                object : RecyclerClick_Listener {
                    // A plain tap only changes the selection while selection mode is active.
                    // Otherwise the tap is left to the item's own handling.
                    override fun onClick(view: View?, position: Int) {
                        if (mActionMode != null) {
                            onListItemSelect(position, documentsAdapter, documentsAL)
                        }
                    }

                    // A long press always toggles the item, and this is how selection mode begins.
                    override fun onLongClick(view: View?, position: Int) {
                        view?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        onListItemSelect(position, documentsAdapter, documentsAL)
                    }
                })
        )

        searchDocumentsRV.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                searchDocumentsRV,
                object : RecyclerClick_Listener {
                    // Same rule as the main list, applied to the search results and their own
                    // backing list.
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

}
