package com.calreria.mmcreceipt.activities.createsales_invoice

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import java.util.ArrayList

/**
 * Builds line items for a receipt, routing each one to the category adapter that matches the
 * stored accounting integration.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {

    private var receiptModel: ReceiptModel?=null
    private var reckonCategoriesResponseAL:ArrayList<ReckonCategoriesResponse>?=null
    private var reckonCategoryAL:ArrayList<String>?=null
    private var qboCategoriesResponseAL:ArrayList<QBOCategoriesResponse>?=null
    private var qboCategoryAL:ArrayList<String>?=null
    private var xeroCategoriesResponseAL:ArrayList<XeroCategoriesResponse>?=null
    private var xeroCategoryAL:ArrayList<String>?=null
    private var freshBooksCategoriesResponseAL:ArrayList<FreshBooksCategoriesResponse.Category>?=null
    private var freshBooksCategoryAL:ArrayList<String>?=null
    private var zarMoneyCategoriesResponseAL:ArrayList<ZarMoneyCategoriesResponse>?=null
    private var zarMoneyCategoryAL:ArrayList<String>?=null
    private var QboTaxResponseAL:ArrayList<QBOTaxGroup>?=null
    private var receiptUrlList: List<GetImageUrlsByReceiptIdResponse>?=null
    /**
     * Index into QboTaxResponseAL used by updatelintiemtax; 0 picks the first tax group.
     */
    private var selectedCatPositiontaxgroup:Int = 0
    /**
     * Next id for an added line item; each add takes the current value and then raises it by one.
     */
    private var linint = 0

    private lateinit var noLineItemTV: TextView
    private lateinit var lineItemRV: RecyclerView
    private lateinit var lineitemarryalist : ArrayList<LineItem>

    /**
     * These are lateinit, so notifying one that was never assigned throws
     * UninitializedPropertyAccessException. addLineItem therefore relies on the adapter for the
     * current integration being set.
     */
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private lateinit var freshBooksCatlineItemAdapter: LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>
    private lateinit var defaultMMCCatlineItemAdapter: LineItemAdapter<DefaultMMCCategoryResponse>
    private fun openLineItemDialog() {
        // The integration name chooses which category names and responses the dialog gets. Any
        // unmatched value, including null, falls through to the account-settings prompt.
        when(AppSharedPref.getStringPreferences(requireContext(),"prefKeyIntegrationWith")){

            "Reckon" ->{

                // Comparing with true treats a missing preference the same as false, so adding is
                // refused.
                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    // If the fragment has no context, the dialog stays null and show is skipped.
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,reckonCategoryAL,reckonCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "QuickBook" ->{
                // Runs before the dialog is built, so the stored tax rate and group name match
                // selectedCatPositiontaxgroup when it opens.
                updatelintiemtax()
                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,qboCategoryAL,qboCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "Xero" ->{
                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,xeroCategoryAL,xeroCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "FreshBooks" ->{

                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,freshBooksCategoryAL,freshBooksCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            "ZarMoney" ->{
                if (true == AppSharedPref.getBooleanPreferences(requireContext(),"prefKeyIsLineItemProcess")) {
                    var dialog: LIneItemAddEditDialogCreateinvoice<*>? =
                        context?.let {
                            LIneItemAddEditDialogCreateinvoice(receiptModel,receiptUrlList,zarMoneyCategoryAL,zarMoneyCategoriesResponseAL,context = it,LineItem(),object:
                                OnOptionClickListner1 {
                                override fun onAddEditUpdateClick(lineItem: LineItem, dialog: Dialog)
                                {addLineItem(lineItem, dialog)}})
                        }
                    dialog?.show(childFragmentManager, "MMCRECEIPT")
                } else {
                    DialogUtil.showOkButtonDialog(requireContext(),getString(R.string.Alert_message),"Can not add more line item <br/> To add more line item go to <b>company settings in web</b> <br/> set <b> line item processing </b> to <b>Yes</b>")
                }
            }
            else ->{
                // With no recognised integration, the user can only go to account settings or
                // dismiss.
                DialogUtil.showTwoButtonDialog(requireContext(),"", requireContext().getString(R.string.accounting_validation_error_message_invoice),"ok",  requireContext().getString(R.string.cancel), object :
                    DialogUtil.OnAlertOptionSelection {
                    override fun onPositiveButtonSelected() {
                        findNavController().navigate(R.id.nav_account_setting)
                    }

                    // Cancel does nothing and leaves the fragment where it is.
                    override fun onNegativeButtonSelected() {
                    }
                })
            }
        }
    }

    private fun addLineItem(lineItem: LineItem, dialog: Dialog) {
        // Post-increment: the first item gets id 0, the next 1, and so on.
        lineItem.id = linint++
        lineitemarryalist.add(lineItem)
        // Position of the item just appended
        val index = lineitemarryalist.size - 1
        // Must use the same integration key as openLineItemDialog so the adapter notified is the
        // one showing lineitemarryalist. For example, with 3 items already listed, the new one is
        // inserted at index 3.
        when(AppSharedPref.getStringPreferences(requireContext(),"prefKeyIntegrationWith")){

            "Reckon" ->{
                reckonCatlineItemAdapter.notifyItemInserted(index)
            }
            "QuickBook" ->{
                qboCatlineItemAdapter.notifyItemInserted(index)
            }
            "Xero" ->{
                xeroCatlineItemAdapter.notifyItemInserted(index)
            }
            "FreshBooks" ->{
                freshBooksCatlineItemAdapter.notifyItemInserted(index)
            }
            "ZarMoney" ->{
                zarMoneyCatlineItemAdapter.notifyItemInserted(index)
            }
            else ->{
                defaultMMCCatlineItemAdapter.notifyItemInserted(index)
            }
        }
        // Scroll only after the insert is announced, so the target position exists in the adapter.
        lineItemRV.smoothScrollToPosition(index)
        // Called after the add so the list becomes visible when the first item arrives.
        showHideNoLineItem()
        calSubTotalWithLineItems()
        // Dismissed last, after the list and subtotal already reflect the new item.
        dialog.dismiss()
    }

    /**
     * Stores the rate and name of the selected QuickBooks tax group
     * when the QuickBooks Online region is US
     */
    private fun updatelintiemtax() {
        // Only the US region stores a tax rate and group name; other regions leave both
        // preferences untouched.
        if(AppSharedPref.getStringPreferences(requireContext(),"quickBooksOnlineRegion")=="US")
        {
            // A null list or an index outside it throws here and is caught, so nothing is stored
            // in that case.
            try {
                // The chain yields null when the list, the group or its rate is null, and both
                // preferences are then left as they were.
                if (QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString() != null) {
                    AppSharedPref.setStringPreferences(requireContext(), "prefKeyTaxRateUs", QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toString())
                    AppSharedPref.setStringPreferences(requireContext(), "prefKeyTaxGroupName", QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.name)
                }
            }catch (ex:Exception){

            }

        }
    }
    /**
     * Exactly one of the list and the empty-state text is visible at a time.
     */
    private fun showHideNoLineItem() {
        if (lineitemarryalist.isEmpty()) {
            lineItemRV.visibility = View.GONE
            noLineItemTV.visibility = View.VISIBLE
        } else {
            lineItemRV.visibility = View.VISIBLE
            noLineItemTV.visibility = View.GONE
        }
    }

}
