package com.calreria.mmcreceipt.activities.createsales_invoice

import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {

    private lateinit var defaultMMCCatlineItemAdapter: LineItemAdapter<DefaultMMCCategoryResponse>
    private lateinit var freshBooksCatlineItemAdapter: LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>
    private var selectedCatPositionclassification = 0
    private var selectedCatPositionclassificationOld = 0

    private var classification_sp: Spinner? = null
    private var lineitemarryalist: ArrayList<LineItem> = ArrayList()
    private lateinit var lineItemRV: RecyclerView
    private var receiptReckonClassificationAL: ArrayList<String>? = null
    private var receiptReckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = null

    // Keeps the parent from intercepting touches while the line item list has focus,
    // releasing it again on scroll events
    private fun onLineItemTouch(view: View, event: MotionEvent): Boolean {
        if (lineItemRV.hasFocus()) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            // Masking drops the pointer index bits so only the action code is compared.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                view.parent.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        // Returning false leaves the touch for the view's own handling.
        return false
    }

    private  fun getTrackingClassification(root: View) {


        reckonClassificationAdapter =
            ArrayAdapter<String>(
                requireContext(),
                R.layout.spinner_item,
                receiptReckonClassificationAL as List<String>
            )

        reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        classification_sp?.adapter = reckonClassificationAdapter
        classification_sp?.isSelected = false

        classification_sp?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(arg0: AdapterView<*>?) {
                // -1 marks that nothing is selected, as distinct from position 0.
                selectedCatPositionclassification = -1
                selectedCatPositionclassificationOld = -1

            }

            override fun onItemSelected(
                arg0: AdapterView<*>?, arg1: View?,
                position: Int, id: Long
            ) {
                selectedCatPositionclassification = position

                var tt = "selectedCatPositionclassification" + selectedCatPositionclassification

                println(tt)
                // Position 0 counts as no classification, so the stored id and name are both
                // cleared to null.
                if (selectedCatPositionclassification > 0) {

                    updatelintiemclassificationCategory()

                } else {
                    AppSharedPref.setStringPreferences(
                        requireContext(),
                        "prefKeyClassificationId",
                        null
                    )
                    AppSharedPref.setStringPreferences(
                        requireContext(),
                        "prefKeyClassificationName",
                        null
                    )
                }
            }
        }
    }

    private fun updatelintiemclassificationCategory() {


        // With no line items the loop body never runs, so the chosen classification is not written
        // to the preferences at all.
        for ((pos, tt) in lineitemarryalist.withIndex()) {


            var trackingCategory: TrackingCategory =
                tt.trackingCategory ?: TrackingCategory()

            // Only positions above 0 reach here, and this list is indexed by the spinner position,
            // so it must line up entry for entry with receiptReckonClassificationAL; a shorter
            // list makes get throw for the later positions.
            if (receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId != null) {

                trackingCategory.trackingCategoryName1 =
                    receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.name
                trackingCategory.trackingCategoryId1 =
                    receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId

                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyClassificationId",
                    trackingCategory.trackingCategoryId1
                )
                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyClassificationName",
                    trackingCategory.trackingCategoryName1
                )

                // Only the Reckon adapter is refreshed, so it must be initialised before any
                // spinner position above 0 is chosen. Otherwise the lateinit access throws.
                reckonCatlineItemAdapter.notifyDataSetChanged()
            }


        }


    }



    override fun onClick(v: View?) {
        when (v?.id) {
            2131362074 -> {
                showDatePicker()
            }

            R.id.btnAddLineItem -> {
                openLineItemDialog()
            }
            R.id.btnSave -> {
                saveRecieptdetails()
            }
            R.id.audit_sheet_submit_tv -> {
                // Each named integration asks for confirmation first. Any other value, including
                // an unset one, goes straight to pushReciept, which then offers the account
                // settings.
                when (AppSharedPref.getStringPreferences(
                    requireContext(), "prefKeyIntegrationWith")) {

                    "Reckon" -> {

                        showPopupInvoice("Reckon")

                    }
                    "QuickBook" -> {

                        showPopupInvoice("QuickBook")

                    }
                    "Xero" -> {

                        showPopupInvoice("Xero")

                    }
                    "FreshBooks" -> {

                        showPopupInvoice("FreshBooks")

                    }
                    "ZarMoney" -> {

                        showPopupInvoice("ZarMoney")

                    }else -> {

                        pushReciept()

                    }
                    }


            }
            R.id.create_date_tv -> {

                showDatePicker()
            }

        }
    }

    private fun showPopupInvoice(freshbooks: String) {
        DialogUtil.showTwoButtonDialog(
            requireContext(),
            "",
            requireContext().getString(R.string.confirm_to_push_bill_msg) + " " + freshbooks + " " + requireContext().getString(
                R.string.invoice_msg
            ),
            requireContext().getString(R.string.yes),
            requireContext().getString(R.string.no),
            object : DialogUtil.OnAlertOptionSelection {
                override fun onPositiveButtonSelected() {
                    pushReciept()
                }

                override fun onNegativeButtonSelected() {
                }
            }
        )
    }

    private fun deleteLineItems(lineItem: LineItem) {
        // The index must be taken before removal, since afterwards indexOf no longer finds the
        // item. With equal items, indexOf and remove both act on the first match, so the index
        // stays consistent.
        val Index = lineitemarryalist.indexOf(lineItem)
        lineitemarryalist.remove(lineItem)

        // The adapter notified has to be the one for the current integration. The others are
        // lateinit and may never have been set.
        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )
        ) {
            "Reckon" -> {
                reckonCatlineItemAdapter.notifyItemRemoved(Index)
            }
            "QuickBook" -> {
                qboCatlineItemAdapter.notifyItemRemoved(Index)
            }
            "Xero" -> {
                xeroCatlineItemAdapter.notifyItemRemoved(Index)
            }
            "FreshBooks" -> {
                freshBooksCatlineItemAdapter.notifyItemRemoved(Index)
            }

            "ZarMoney" -> {
                zarMoneyCatlineItemAdapter.notifyItemRemoved(Index)
            }
            else -> {
                defaultMMCCatlineItemAdapter.notifyItemRemoved(Index)
            }

        }
        // The subtotal and the empty-list state are recomputed only after the list and adapter are
        // updated.
        calSubTotalWithLineItems()
        showHideNoLineItem()
    }
    private fun pushReciept() {
        // All named integrations share one creation path. Only an unknown or unset integration
        // stops here with the settings prompt.
        when (AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )) {

            "Reckon" -> {

                createsalesinvoice()

            }

            "QuickBook" -> {
                createsalesinvoice()

            }
            "Xero" -> {
                createsalesinvoice()

            }
            "FreshBooks" -> {
                createsalesinvoice()

            }
            "ZarMoney" -> {
                createsalesinvoice()

            }
            else -> {

                DialogUtil.showTwoButtonDialog(requireContext(),
                    "",
                    requireContext().getString(R.string.accounting_validation_error_message_invoice),
                    "ok",
                    requireContext().getString(R.string.cancel),
                    object : DialogUtil.OnAlertOptionSelection {
                        override fun onPositiveButtonSelected() {
                            findNavController().navigate(R.id.nav_account_setting)
                        }

                        override fun onNegativeButtonSelected() {
                        }
                    }
                )
            }
        }
    }
}
