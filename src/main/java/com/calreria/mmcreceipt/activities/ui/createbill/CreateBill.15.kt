package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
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
 * Fragment for building a bill out of line items. Each accounting integration has its own category
 * lists and its own line item adapter, chosen by the "prefKeyIntegrationWith" preference.
 */
class CreateBill : Fragment(), View.OnClickListener {

    private lateinit var lineItemRV: RecyclerView

    private var receiptModel: ReceiptModel? = null

    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse> = ArrayList()

    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()

    /**
     * Source of line item ids. It only ever increases here, so ids go 0, 1, 2 in the order items
     * are added during this fragment's life.
     */
    private var linint = 0

    /**
     * Each integration keeps two lists: category names and the category response objects. Both
     * lists of a pair go to the same dialog.
     */
    private var reckonCategoryAL: ArrayList<String> = ArrayList()
    private var reckonCategoriesResponseAL: ArrayList<ReckonCategoriesResponse> = ArrayList()
    private var xeroCategoryAL: ArrayList<String> = ArrayList()
    private var xeroCategoriesResponseAL: ArrayList<XeroCategoriesResponse> = ArrayList()
    private var qboCategoryAL: ArrayList<String> = ArrayList()
    private var qboCategoriesResponseAL: ArrayList<QBOCategoriesResponse> = ArrayList()
    private var qboCategoryDesktopAL: ArrayList<String> = ArrayList()
    private var qboCategoriesDesktopResponseAL: ArrayList<QBODesktopCategoriesResponse> = ArrayList()
    private var zarMoneyCategoryAL: ArrayList<String> = ArrayList()
    private var zarMoneyCategoriesResponseAL: ArrayList<ZarMoneyCategoriesResponse> = ArrayList()
    private var freshBooksCategoryAL: ArrayList<String> = ArrayList()
    private var freshBooksCategoriesResponseAL: ArrayList<FreshBooksCategoriesResponse.Category> = ArrayList()
    private var defaultMMCCategoryAL: ArrayList<String> = ArrayList()
    private var defaultMMCCategoriesResponseAL: ArrayList<DefaultMMCCategoryResponse> = ArrayList()

    /**
     * Opens the add dialog with the category lists of the current integration. Every branch gates
     * on "prefKeyIsLineItemProcess" in the same way; only the lists passed differ.
     */
    private fun openLineItemDialog() {
        // The preference is read on every call, so a change to the integration takes effect the
        // next time the dialog opens.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> {
                // Only an exact true opens the dialog. Any other result shows the alert telling
                // the user to turn on line item processing in the web company settings.
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        // A fresh LineItem() is passed each time, so the dialog starts empty
                        // rather than editing an existing row.
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            reckonCategoryAL,
                            reckonCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                // The dialog is handed back so addLineItem can dismiss it only
                                // after the item has been stored and shown.
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }
                            }
                        ).show(childFragmentManager, "MMCRECEIPT")
                    }
                } else {
                    // The message text carries HTML tags such as <br/> and <b>.
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "QuickBook" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            qboCategoryAL,
                            qboCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "Xero" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            xeroCategoryAL,
                            xeroCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "FreshBooks" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            freshBooksCategoryAL,
                            freshBooksCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }
                            }
                        ).show(childFragmentManager, "MMCRECEIPT")
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "ZarMoney" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            zarMoneyCategoryAL,
                            zarMoneyCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            "QuickBooksDesktop" -> {
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            qboCategoryDesktopAL,
                            qboCategoriesDesktopResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }

                            }
                        ).show(
                            childFragmentManager, "MMCRECEIPT"
                        )
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
            else -> {
                // Any value not matched above, including an unrecognised integration name, falls
                // back to the default MMC categories.
                if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsLineItemProcess") == true) {
                    context?.let {
                        LIneItemAddEditDialogCreateBill(
                            receiptModel,
                            receiptUrlList,
                            defaultMMCCategoryAL,
                            defaultMMCCategoriesResponseAL,
                            it,
                            LineItem(),
                            object : OnOptionClickListner2 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog) {
                                    addLineItem(lineItem, dialog)
                                }
                            }
                        ).show(childFragmentManager, "MMCRECEIPT")
                    }
                } else {
                    DialogUtil.showOkButtonDialog(
                        requireContext(),
                        getString(R.string.Alert_message),
                        "Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>"
                    )
                }
            }
        }
    }

    /**
     * Stores a line item returned by the dialog, updates the list and totals, then closes the
     * dialog.
     */
    private fun addLineItem(lineItem: LineItem, dialog: Dialog) {
        // Post-increment: the item takes the current counter value, and the counter then moves on
        // by one.
        lineItem.id = linint++
        lineitemarryalist.add(lineItem)
        // Read after the add, so the size includes the new item. The first item gives 1, the
        // second gives 2.
        val itemPosition: Int = lineitemarryalist.size
        // The adapter is picked with the same preference and the same branches as
        // openLineItemDialog. If the two are changed apart, the list gets a new item but a
        // different adapter is told about it.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> reckonCatlineItemAdapter.notifyItemInserted(itemPosition)
            "QuickBook" -> qboCatlineItemAdapter.notifyItemInserted(itemPosition)
            "Xero" -> xeroCatlineItemAdapter.notifyItemInserted(itemPosition)
            "FreshBooks" -> freshBooksCatlineItemAdapter.notifyItemInserted(itemPosition)
            "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyItemInserted(itemPosition)
            "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter.notifyItemInserted(itemPosition)
            else -> defaultMMCCatlineItemAdapter.notifyItemInserted(itemPosition)
        }

        // Scrolls so the newly added row comes into view.
        lineItemRV.smoothScrollToPosition(itemPosition)

        // Runs after the list changes, so the empty-state view and the subtotal both reflect the
        // new item.
        showHideNoLineItem()
        calSubTotalWithLineItems()
        // Dismissed last, so the dialog stays open if any step above throws.
        dialog.dismiss()
    }

    /* ------------------------  Manage Line Item -------------------------- */
    private lateinit var reckonCatlineItemAdapter: LIneitemAdapterCreateBill<ReckonCategoriesResponse>
    /**
     * These are lateinit. Notifying an adapter that was never assigned throws
     * UninitializedPropertyAccessException, so the adapter for the current integration must be set
     * before any line item is added.
     */
    private lateinit var qboCatlineItemAdapter: LIneitemAdapterCreateBill<QBOCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private lateinit var freshBooksCatlineItemAdapter: LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private lateinit var zarMoneyCatlineItemAdapter: LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>
    private lateinit var qboDesktopCatlineItemAdapter: LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>
    private lateinit var defaultMMCCatlineItemAdapter: LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>

}
