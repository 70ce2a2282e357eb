package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.adpter.LineItemAEDListener1
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * Screen for building a bill from a receipt. Which accounting integration is in use is read from
 * the "prefKeyIntegrationWith" preference, and that choice decides both the line item adapter and
 * which controls are shown.
 */
class CreateBill : Fragment(), View.OnClickListener {

    // Views and adapters, set up in initview
    private lateinit var noLineItemTV: TextView
    private lateinit var lineItemRV: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Only the adapter matching the integration is ever assigned in initview. Reading any of the
     * others throws UninitializedPropertyAccessException, so code touching these fields must first
     * check the same preference.
     */
    private lateinit var qboCatlineItemAdapter: LIneitemAdapterCreateBill<QBOCategoriesResponse>
    private lateinit var qboDesktopCatlineItemAdapter: LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LIneitemAdapterCreateBill<ReckonCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>
    private lateinit var freshBooksCatlineItemAdapter: LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private lateinit var defaultMMCCatlineItemAdapter: LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>
    private lateinit var push_as_bill_tv: TextView
    private lateinit var classification_sp: Spinner
    private lateinit var mark_as_billable_tv: TextView
    private lateinit var mark_as_billable_rl: RelativeLayout
    private lateinit var create_date_tv: TextView
    private lateinit var l_paymentAccount1: LinearLayout



    private lateinit var rootView: View
    /**
     * These stay null until filled. Whatever they hold when initview runs is what the adapter
     * gets, null included.
     */
    private var receiptModel: ReceiptModel? = null
    private var reckonCategoryAL: ArrayList<String>? = null
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse>? = null
    private var xeroCategoryAL: ArrayList<String>? = null
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse>? = null
    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse>? = null
    private var lineitemarryalist: ArrayList<LineItem>? = null
    private var qboCategoryAL: ArrayList<String>? = null
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse>? = null
    private var qboCategoryDesktopAL: ArrayList<String>? = null
    private var qboCategoriesDesktopResponseAL: ArrayList<QBODesktopCategoriesResponse>? = null
    private var zarMoneyCategoryAL: ArrayList<String>? = null
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = null
    private var freshBooksCategoryAL: ArrayList<String>? = null
    private var freshBooksCategoriesResponseAL: ArrayList<FreshBooksCategoriesResponse.Category>? = null
    private var defaultMMCCategoryAL: ArrayList<String>? = null
    private var defaultMMCCategoriesResponseAL: ArrayList<DefaultMMCCategoryResponse>? = null
    /**
     * Passed to the adapter by value when it is built, so changing it afterwards does not reach an
     * adapter that already exists.
     */
    private var isExpenseOrBill: Boolean = false
    private var isMarkBillableChange: Boolean = false

    // Sets up the views, the line item adapter for the chosen integration,
    // the per-integration visibility and the back-press handling.
    private fun initview(root: View) {
        create_date_tv = root.findViewById<TextView>(R.id.create_date_tv)
        lineItemRV = root.findViewById<RecyclerView>(R.id.line_item_rv)
        noLineItemTV = root.findViewById<TextView>(R.id.no_line_item_tv)
        push_as_bill_tv = root.findViewById<TextView>(R.id.push_as_bill_tv)
        classification_sp = rootView.findViewById<Spinner>(R.id.classification_sp)


        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        lineItemRV.layoutManager = linearLayoutManager

        // The match is exact and case-sensitive. A missing or unrecognised value falls through to
        // the default MMC adapter. The second when below reads the same key and must keep the same
        // set of names, or the adapter and the visible controls will disagree.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Xero" -> {
                // Each branch hands over the list references as they are right now. If a field is
                // later given a new ArrayList, the adapter keeps the old one. Only changes made
                // inside the same list object reach it.
                xeroCatlineItemAdapter = LIneitemAdapterCreateBill<XeroCategoriesResponse>(
                    context = requireContext(),
                    model = receiptModel,
                    recList = receiptUrlList,
                    models = lineitemarryalist,
                    category = xeroCategoryAL,
                    xeroCategoryModel = xeroCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        // All branches send adapter delete and update actions back to the same two
                        // fragment handlers, whatever the category type.
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = xeroCatlineItemAdapter
                // Only Xero makes this call, and only after its adapter is attached.
                getMMCXeroVendorCustomers(true)
            }

            "QuickBook" -> {
                qboCatlineItemAdapter = LIneitemAdapterCreateBill<QBOCategoriesResponse>(
                    context = requireContext(),
                    model = receiptModel,
                    recList = receiptUrlList,
                    models = lineitemarryalist,
                    category = qboCategoryAL,
                    xeroCategoryModel = qboCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = qboCatlineItemAdapter
            }

            "QuickBooksDesktop" -> {
                qboDesktopCatlineItemAdapter = LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>(
                    context = requireContext(),
                    model = receiptModel,
                    recList = receiptUrlList,
                    models = lineitemarryalist,
                    category = qboCategoryDesktopAL,
                    xeroCategoryModel = qboCategoriesDesktopResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = qboDesktopCatlineItemAdapter
            }

            "Reckon" -> {
                reckonCatlineItemAdapter = LIneitemAdapterCreateBill<ReckonCategoriesResponse>(
                    context = requireContext(),
                    model = receiptModel,
                    recList = receiptUrlList,
                    models = lineitemarryalist,
                    category = reckonCategoryAL,
                    xeroCategoryModel = reckonCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = reckonCatlineItemAdapter
                // Only Reckon loads tracking classifications. Its classification row is made
                // visible in the second when below.
                getTrackingClassification(root)
            }

            "FreshBooks" -> {
                freshBooksCatlineItemAdapter = LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>(
                    context = requireContext(),
                    model = receiptModel,
                    recList = receiptUrlList,
                    models = lineitemarryalist,
                    category = freshBooksCategoryAL,
                    xeroCategoryModel = freshBooksCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = freshBooksCatlineItemAdapter
            }

            "ZarMoney" -> {
                zarMoneyCatlineItemAdapter = LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>(
                    context = requireContext(),
                    model = receiptModel,
                    recList = receiptUrlList,
                    models = lineitemarryalist,
                    category = zarMoneyCategoryAL,
                    xeroCategoryModel = zarMoneyCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = zarMoneyCatlineItemAdapter
            }

            else -> {
                // Default case for MMC or other integrations
                defaultMMCCatlineItemAdapter = LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>(
                    context = requireContext(),
                    model = receiptModel,
                    recList = receiptUrlList,
                    models = lineitemarryalist,
                    category = defaultMMCCategoryAL,
                    xeroCategoryModel = defaultMMCCategoriesResponseAL,
                    isExpenseOrBill = isExpenseOrBill,
                    lineItemAEDListener = object : LineItemAEDListener1 {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    })
                lineItemRV.adapter = defaultMMCCatlineItemAdapter
            }
        }

        // Each branch sets only the views it names. Every other view keeps the visibility declared
        // in the layout. For example, Xero never touches push_as_bill_tv or l_paymentAccount1.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Xero" -> {
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            "QuickBook" -> {
                rootView.findViewById<LinearLayout>(R.id.l_paymentAccount1).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            "Reckon" -> {
                // Reckon and ZarMoney hide the billable row explicitly rather than relying on the
                // layout default.
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.bill_selectClassi).visibility = View.VISIBLE
            }

            "FreshBooks" -> {
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            "ZarMoney" -> {
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.GONE
            }

            "QuickBooksDesktop" -> {
                rootView.findViewById<LinearLayout>(R.id.l_paymentAccount1).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
                rootView.findViewById<RelativeLayout>(R.id.mark_as_billable_rl).visibility = View.VISIBLE
            }

            else -> {
                rootView.findViewById<TextView>(R.id.push_as_bill_tv).visibility = View.VISIBLE
            }
        }

        // The list sits inside a scrolling parent. Without this, the parent would take vertical
        // drags and the list could not scroll on its own.
        lineItemRV.setOnTouchListener { v, event -> // 'v' is View, nullable
            val action = event.action
            when (action) {
                // On finger down, the parent is told not to intercept, so the drag goes to the
                // RecyclerView.
                MotionEvent.ACTION_DOWN -> {
                    // Disallow NestedScrollView to intercept touch events.
                    v?.parent?.requestDisallowInterceptTouchEvent(true)
                }

                // On finger up, interception is handed back so the surrounding page scrolls
                // normally again.
                MotionEvent.ACTION_UP -> {
                    // Allow NestedScrollView to intercept touch events.
                    v?.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }

            // Handle RecyclerView touch events.
            v?.id == R.id.line_item_rv && v.onTouchEvent(event)
        }
        // Registered against this fragment's lifecycle, so the callback is removed when the
        // fragment is destroyed. While it is registered it replaces the default back action, so
        // the screen only changes through the dialog below.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            isMarkBillableChange = false
            AppSharedPref.setBooleanPreferences(requireContext(), "markAsBillable", isMarkBillableChange)
            if (true == AppSharedPref.getBooleanPreferences(requireContext(), "markAsBillable")) {
                if (rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text.toString().trim().equals("No", ignoreCase = true)) {
                    isMarkBillableChange = true
                }
            }
            else {
                if (rootView.findViewById<TextView>(R.id.mark_as_billable_tv).text.toString().trim().equals("Yes", ignoreCase = true)) {
                    isMarkBillableChange = true
                }
            }
            // Every back press asks for confirmation first. Choosing no does nothing, so the user
            // stays on this screen with their edits intact.
            DialogUtil.showTwoButtonDialog(requireContext(), "", requireContext().getString(R.string.confirm_to_back_page), requireContext().getString(R.string.yes), requireContext().getString(R.string.no),
                object : DialogUtil.OnAlertOptionSelection {
                    override fun onPositiveButtonClick() {
                        // The destination receives "CreateBill" set to "back_page".
                        bundle = Bundle().apply {
                            putString("CreateBill", "back_page")
                        }
                        when(bundle.getString("fromScreen")){
                            "fromInprocess" ->{
                                // Both destinations get the same bundle. A "fromScreen" value
                                // matching neither case leaves the user where they are.
                                findNavController().navigate(R.id.nav_in_process,bundle)
                            }
                            "fromGbProcess" ->{
                                findNavController().navigate(R.id.nav_grey_bg_receipt,bundle)
                            }
                        }
                    }

                    override fun onNegativeButtonClick() {
                    }

                })
        }
    }
}
