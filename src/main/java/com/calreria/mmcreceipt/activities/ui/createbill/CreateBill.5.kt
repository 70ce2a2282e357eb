package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.TrackingCategory
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

class CreateBill : Fragment(), View.OnClickListener {

    private var lineitemarryalist = ArrayList<LineItem>()
    private lateinit var lineItemRV: RecyclerView

    private var classification_sp: Spinner? = null
    private lateinit var reckonCatlineItemAdapter: LIneitemAdapterCreateBill<ReckonCategoriesResponse>
    private lateinit var qboCatlineItemAdapter: LIneitemAdapterCreateBill<QBOCategoriesResponse>
    private lateinit var qboDesktopCatlineItemAdapter: LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private lateinit var freshBooksCatlineItemAdapter: LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private lateinit var zarMoneyCatlineItemAdapter: LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>
    private lateinit var defaultMMCCatlineItemAdapter: LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>

    private var receiptReckonClassificationAL: ArrayList<String>? = null
    private var receiptReckonClassificationResponseAL: ArrayList<ReckonClassificationResponse>? = null


    /**
     * Starts at 0, which the selection listener treats as no classification.
     */
    private var selectedCatPositionclassification = 0
    private var selectedCatPositionclassificationOld = 0

    lateinit var reckonClassificationAdapter: ArrayAdapter<String>


    // Lets the line item list take touch events while it has focus, and hands scroll events back to the parent.
    private fun onLineItemTouch(view: View, event: MotionEvent): Boolean {
        if (lineItemRV.hasFocus()) {
            // While the list has focus, the parent is told not to intercept touches so the list
            // can scroll itself.
            view.parent.requestDisallowInterceptTouchEvent(true)
            val action = event.action
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_SCROLL -> {
                    // Scroll events are handed back to the parent and reported as consumed.
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    return true
                }
            }

        }
        return false
    }

    private fun getTrackingClassification(root: View) {
        // receiptReckonClassificationAL must be non-null before this runs, because the cast throws
        // on null.
        reckonClassificationAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, receiptReckonClassificationAL as List<String>)
        reckonClassificationAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        classification_sp?.let {
            it.adapter = reckonClassificationAdapter
        }

        classification_sp?.isSelected = false
        classification_sp?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                selectedCatPositionclassification = position
                println("selectedCatPositioncreatebill$selectedCatPositionclassification")
                // Position 0 counts as no classification, so the stored classification id and name
                // are cleared instead of being copied onto line items.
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

            // -1 marks that no classification is selected, and it resets both the current and the
            // old position.
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                selectedCatPositionclassification = -1
                selectedCatPositionclassificationOld = -1
            }
        }
    }

    private fun updatelintiemclassificationCategory() {
        for (lineitem in lineitemarryalist) {
            val trackingCategory = lineitem.trackingCategory ?: TrackingCategory()
            // This relies on receiptReckonClassificationResponseAL being index-aligned with the
            // strings shown in the spinner. The spinner position is used directly as an index into
            // it.
            val categoryId = receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId ?: null
            if (categoryId != null) {
                trackingCategory.trackingCategoryName1 = receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.name ?: null
                trackingCategory.trackingCategoryId1 = receiptReckonClassificationResponseAL?.get(selectedCatPositionclassification)?.classificationId ?: null

                // These preferences are rewritten once per line item with the same values. With an
                // empty line item list nothing is stored, and the previous values remain.
                AppSharedPref.setStringPreferences(requireContext(), "prefKeyClassificationId", trackingCategory.trackingCategoryId1)
                AppSharedPref.setStringPreferences(requireContext(), "prefKeyClassificationName", trackingCategory.trackingCategoryName1)
                // Only the Reckon adapter is refreshed here. It must already be initialised before
                // a classification above position 0 is picked.
                reckonCatlineItemAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.create_date_tv, R.id.date_tv ->
                showDatePicker()

            R.id.add_line_iteam_btn ->
                openLineItemDialog()

            R.id.saveToDraftBtn ->
                saveRecieptdetails()

            R.id.push_to_qbo_tv -> {

                // QuickBooksDesktop reuses the "QuickBook" label in the confirmation text.
                // Unrecognised integrations skip confirmation and go straight to pushReciept,
                // which shows the settings prompt.
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {

                    "Reckon" -> showpopupbill("Reckon")
                    "QuickBook" -> showpopupbill("QuickBook")
                    "Xero" -> showpopupbill("Xero")
                    "FreshBooks" -> showpopupbill("FreshBooks")
                    "ZarMoney" -> showpopupbill("ZarMoney")
                    "QuickBooksDesktop" -> showpopupbill("QuickBook")
                    else -> pushReciept("Push as bill")
                }
            }
            R.id.markAsBilliableTv ->
                openMarkAsBillableDialog()
        }


    }

    /**
     * The qbo value is only inserted into the confirmation message between the two string
     * resources. The push itself always uses "Push as bill".
     */
    private fun showpopupbill(qbo :String) {
        DialogUtil.showTwoButtonDialog(
            requireContext(),
            "",
            getString(R.string.confirm_to_push_bill_msg) + " " +qbo + " " + getString(R.string.bill),
            getString(R.string.yes),
            getString(R.string.no),
            object : DialogUtil.OnAlertOptionSelection {
                override fun onPositiveButtonSelected() {
                    pushReciept("Push as bill")
                }

                override fun onNegativeButtonSelected() {
                }
            })
    }


    private var selectedCatPositionpayment = 0
    private var selectedPaymentPositionOld = 0
    private var paymentmethodAL: ArrayList<String>? = null
    private lateinit var paymentSpinnerAdapter: ArrayAdapter<String>

    private var payment_sp: Spinner? = null

    private fun getpaymentmethod() {
        // paymentmethodAL must be non-null before this runs, because the cast throws on null.
        paymentSpinnerAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, paymentmethodAL as List<String>)
        paymentSpinnerAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        payment_sp?.let { it.adapter = paymentSpinnerAdapter }

        payment_sp?.isSelected = false
        payment_sp?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                selectedCatPositionpayment = position
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // -1 marks that no payment method is selected, and it resets both the current and
                // the old position.
                selectedCatPositionpayment = -1
                selectedPaymentPositionOld = -1
            }
        }
    }

    private fun deleteLineItems(item: LineItem) {

        // The index is taken before removal because notifyItemRemoved needs the item's old
        // position.
        val pos = lineitemarryalist.indexOf(item)
        lineitemarryalist.remove(item)

        // The adapter notified must be the one bound to lineItemRV for the current integration.
        // Any unrecognised or missing value falls back to the default adapter.
        when(AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {

            "Reckon" -> reckonCatlineItemAdapter.notifyItemRemoved(pos)
            "QuickBook" -> qboCatlineItemAdapter.notifyItemRemoved(pos)
            "Xero" -> xeroCatlineItemAdapter.notifyItemRemoved(pos)
            "FreshBooks" -> freshBooksCatlineItemAdapter.notifyItemRemoved(pos)
            "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyItemRemoved(pos)
            "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter.notifyItemRemoved(pos)
            else -> defaultMMCCatlineItemAdapter.notifyItemRemoved(pos)

        }

        // The subtotal and the empty-list state are recomputed only after the list has shrunk.
        calSubTotalWithLineItems()
        showHideNoLineItem()
    }

    private fun pushReciept(pushType: String) {

        // Every recognised integration takes the same path. Anything else, including a missing
        // preference, prompts the user to open account settings instead of pushing.
        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
            "Reckon" -> { createsalesinvoice(pushType) }
            "QuickBook" -> { createsalesinvoice(pushType)}
            "Xero" -> { createsalesinvoice(pushType) }
            "FreshBooks" -> { createsalesinvoice(pushType) }
            "ZarMoney" -> { createsalesinvoice(pushType) }
            "QuickBooksDesktop" -> { createsalesinvoice(pushType) }
            else -> {
                DialogUtil.showTwoButtonDialog(
                    requireContext(),
                    "",
                    getString(R.string.accounting_validation_error_message_invoice),
                    "ok",
                    getString(R.string.cancel),
                    object : DialogUtil.OnAlertOptionSelection {
                        override fun onPositiveButtonSelected() {
                            findNavController().navigate(R.id.nav_account_setting)
                        }

                        override fun onNegativeButtonSelected() {
                        }
                    })
            }
        }

    }

}
