package com.calreria.mmcreceipt.activities.createsales_invoice

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private lateinit var freshBooksCatlineItemAdapter: LineItemAdapter<FreshBooksCategoriesResponse.Category>
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LineItemAdapter<ReckonCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LineItemAdapter<XeroCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LineItemAdapter<ZarMoneyCategoriesResponse>
    private lateinit var sub_total_et: EditText
    private lateinit var tax_inclusive_cb: SwitchCompat
    private val taxPercent: Int

    // Tax amount on the entered sub total
    private var validTaxAmountCal: Double = 0.00

    private fun checkTaxValidation() {
        validTaxAmountCal = (sub_total_et.text.toString().trim()
            .toDouble() * (taxPercent / 100.00f)).toDouble()
    }


    private var isTaxInclusive: Boolean = false

    private fun watchTaxInclusive() {
        try {
            // A click listener runs only on user taps, so setting isChecked from code does not
            // store the flag or recalculate.
            tax_inclusive_cb.setOnClickListener {
                when {
                    tax_inclusive_cb.isChecked -> {
                        isTaxInclusive = true
                        // Keeps the field and the "isTaxInclusive" preference equal for both
                        // switch states.
                        AppSharedPref.setBooleanPreferences(requireContext(), "isTaxInclusive",
                            isTaxInclusive)
                    }
                    else -> {
                        isTaxInclusive = false
                        AppSharedPref.setBooleanPreferences(requireContext(), "isTaxInclusive",
                            isTaxInclusive)
                    }
                }

                // Refresh the line items of the active integration
                when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) {
                    "Reckon" -> {
                        reckonCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "QuickBook" -> {
                        qboCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "Xero" -> {
                        xeroCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "FreshBooks" -> {
                        freshBooksCatlineItemAdapter.notifyDataSetChanged()
                    }
                    "ZarMoney" -> {
                        zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                    }
                }

                // Runs after the flag and preference are updated, so it sees the new state.
                calSubTotalWithLineItems()
            }
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
