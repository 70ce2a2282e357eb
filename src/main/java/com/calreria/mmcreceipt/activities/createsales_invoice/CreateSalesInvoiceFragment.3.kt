package com.calreria.mmcreceipt.activities.createsales_invoice

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAEDListener
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * Screen for building a sales invoice from a receipt's line items. The integration stored under
 * "prefKeyIntegrationWith" picks the category lists, the push label and which optional controls
 * are shown.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private var receiptModel: ReceiptModel? = null
    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse>? = null
    private var defaultMMCCategoryAL: ArrayList<String>? = null
    private var defaultMMCCategoriesResponseAL: ArrayList<DefaultMMCCategoryResponse>? = null
    private var reckonCategoryAL: ArrayList<String>? = null
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse>? = null
    private var qboCategoryAL: ArrayList<String>? = null
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse>? = null
    private var xeroCategoryAL: ArrayList<String>? = null
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse>? = null
    private var zarMoneyCategoryAL: ArrayList<String>? = null
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse>? = null
    private var freshBooksCategoryAL: ArrayList<String>? = null
    private var freshBooksCategoriesResponseAL:
        ArrayList<FreshBooksCategoriesResponse.Category>? = null

    /**
     * Only the adapter for the current integration is assigned in initview. Reading any of the
     * others throws UninitializedPropertyAccessException.
     */
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>
    private lateinit var freshBooksCatlineItemAdapter:
        LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var defaultMMCCatlineItemAdapter: LineItemAdapter<DefaultMMCCategoryResponse>

    private var lineitemarryalist: ArrayList<LineItem>? = null
    private var isExpenseOrBill = false

    private lateinit var lineItemRV: RecyclerView
    private lateinit var noLineItemTV: TextView
    private lateinit var rootView: View
    private lateinit var create_date_tv: TextView
    private lateinit var push_tv: TextView
    private lateinit var l_selectTax: LinearLayout
    private var classification_sp: Spinner? = null

    private var save_tv: TextView? = null

    private lateinit var linearLayoutManager: LinearLayoutManager

    private fun initview(root: View) {
        create_date_tv = root.findViewById(R.id.create_date_tv)
        lineItemRV = root.findViewById(R.id.line_item_rv)
        noLineItemTV = root.findViewById(R.id.no_line_item_tv)
        push_tv = root.findViewById(R.id.push_tv)
        l_selectTax = root.findViewById(R.id.linear_selectTax)
        // This lookup goes through rootView, not the root parameter, so rootView must be assigned
        // before initview runs.
        classification_sp = rootView.findViewById(R.id.classification_sp)

        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        lineItemRV.layoutManager = linearLayoutManager

        // The line item adapter is built from the categories of the connected integration
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "QuickBook" -> {
                // The adapter gets the current values of receiptUrlList, receiptModel,
                // lineitemarryalist and the category lists. Fill them before calling initview; any
                // still null are passed as null.
                qboCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    qboCategoryAL, qboCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        // Delete and update events from a row are handled by the fragment, so the
                        // list and the receipt stay in step in one place.
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = qboCatlineItemAdapter
            }

            "Xero" -> {
                xeroCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    xeroCategoryAL, xeroCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = xeroCatlineItemAdapter
            }

            "Reckon" -> {
                reckonCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    reckonCategoryAL, reckonCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = reckonCatlineItemAdapter

                // Only Reckon loads tracking classifications; its classification row is made
                // visible in the label block below.
                getTrackingClassification(root)

            }
            "ZarMoney" -> {
                zarMoneyCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    zarMoneyCategoryAL, zarMoneyCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = zarMoneyCatlineItemAdapter
            }
            "FreshBooks" -> {
                freshBooksCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, lineitemarryalist,
                    freshBooksCategoryAL, freshBooksCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = freshBooksCatlineItemAdapter

            }
            else -> {
                // Unlike the integration branches, this one passes receiptModel?.lineItems instead
                // of lineitemarryalist. "QuickBooksDesktop" and any unknown value also land here,
                // since the first when has no case for them.
                defaultMMCCatlineItemAdapter = LineItemAdapter(
                    requireContext(), receiptUrlList, receiptModel, receiptModel?.lineItems,
                    defaultMMCCategoryAL, defaultMMCCategoriesResponseAL, isExpenseOrBill,
                    object : LineItemAEDListener {
                        override fun onLineItemDelete(lineItem: LineItem) {
                            deleteLineItems(lineItem)
                        }

                        override fun onLineItemUpdate(lineItem: LineItem, dialog: Dialog) {
                            updateLineItemInUI(lineItem, dialog)
                        }
                    }
                )
                lineItemRV.adapter = defaultMMCCatlineItemAdapter
            }


        }

        // The same preference is read again, so both blocks see the same integration, unless it
        // changes in between.
        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )) {
            "QuickBook" -> {
                root.findViewById<TextView>(R.id.push_tv).text = "Push to QuickBooks"
                // Tax selection is only offered for US QuickBooks Online companies
                when (AppSharedPref.getStringPreferences(requireContext(), "quickBooksOnlineRegion"))
                {
                    "AU" -> {
                        l_selectTax.visibility = View.GONE
                    }

                    "CA" -> {
                        l_selectTax.visibility = View.GONE
                    }

                    "US" -> {
                        l_selectTax.visibility = View.VISIBLE
                    }

                    "GB" -> {
                        l_selectTax.visibility = View.GONE

                    }

                    "FR" -> {
                        l_selectTax.visibility = View.GONE

                    }

                    "IN" -> {
                        l_selectTax.visibility = View.GONE

                    }
                }

            }

            "Xero" -> {
                root.findViewById<TextView>(R.id.push_tv).text = "Push to Xero"

            }

            "FreshBooks" -> {
                root.findViewById<TextView>(R.id.push_tv).text = "Push to Freshbook"

            }

            "Reckon" -> {

                root.findViewById<TextView>(R.id.push_tv).text = "Push to Reckon"
                rootView.findViewById<LinearLayout>(R.id.sales_selectClassi).visibility =
                    View.VISIBLE
            }

            "ZarMoney" -> {
                // The label is still set after hiding, so it is ready if the view is shown again.
                root.findViewById<TextView>(R.id.push_tv).visibility = View.GONE
                root.findViewById<TextView>(R.id.push_tv).text = "Push to Zarmoney"

            }

            "QuickBooksDesktop" -> {
                // For QuickBooks Desktop both push and save are hidden, so neither action is
                // offered here.
                root.findViewById<TextView>(R.id.push_tv).visibility = View.GONE
                root.findViewById<TextView>(R.id.save_tv).visibility = View.GONE
            }

            else -> {
                // With no known integration, no name is appended and the label reads just "Push to
                // ".
                root.findViewById<TextView>(R.id.push_tv).text = "Push to "

            }
        }


        // Touching the list hides the soft keyboard. Returning false leaves the event unconsumed,
        // so scrolling and item taps still work.
        lineItemRV.setOnTouchListener { view, _ ->
            val inputMethodManager = requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            false
        }

        // The callback is tied to this fragment's lifecycle and is dropped when the fragment is
        // destroyed. While active, it replaces the default back behaviour.
        requireActivity().onBackPressedDispatcher.addCallback(this@CreateSalesInvoiceFragment) {
            DialogUtil.showTwoButtonDialog(requireContext(),
                "",
                requireContext().getString(R.string.confirm_to_back_page),
                requireContext().getString(R.string.yes),
                requireContext().getString(R.string.no),
                object : DialogUtil.OnAlertOptionSelection {
                    // Confirming finishes the whole activity rather than popping just this
                    // fragment.
                    override fun onItemOkSelection() {
                        requireActivity().finish()
                    }

                    // Left empty: declining only closes the dialog and keeps the user on this
                    // screen.
                    override fun onCancelSelection() {

                    }

                })
        }
    }
}
