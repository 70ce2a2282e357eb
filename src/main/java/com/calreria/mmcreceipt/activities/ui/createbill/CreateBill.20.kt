package com.calreria.mmcreceipt.activities.ui.createbill

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.adpter.LIneitemAdapterCreateBill
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

// Handles the tax validation amount, the tax-inclusive switch and the refresh
// of the line item adapters.
class CreateBill : Fragment(), View.OnClickListener {
    private lateinit var sub_total_et: EditText
    private lateinit var tax_inclusive_cb: SwitchCompat
    private lateinit var defaultMMCCatlineItemAdapter: LIneitemAdapterCreateBill<DefaultMMCCategoryResponse>
    private lateinit var qboCatlineItemAdapter: LIneitemAdapterCreateBill<QBOCategoriesResponse>
    private lateinit var reckonCatlineItemAdapter: LIneitemAdapterCreateBill<ReckonCategoriesResponse>
    private lateinit var xeroCatlineItemAdapter: LIneitemAdapterCreateBill<XeroCategoriesResponse>
    private lateinit var zarMoneyCatlineItemAdapter: LIneitemAdapterCreateBill<ZarMoneyCategoriesResponse>
    private lateinit var freshBooksCatlineItemAdapter: LIneitemAdapterCreateBill<FreshBooksCategoriesResponse.Category>
    private lateinit var qboDesktopCatlineItemAdapter: LIneitemAdapterCreateBill<QBODesktopCategoriesResponse>
    private var validTaxAmountCal = 0.0 // this is amount on percentage to be calculate
    /**
     * Read once when the fragment is created, so a later change to the stored percentage is not
     * seen by this instance.
     */
    private val taxPercent: Int = AppSharedPref.taxPercent
    private var isTaxInclusive = false
    /**
     * taxPercent is an Int, so dividing by 100f keeps the fraction: 15 gives 0.15, and a subtotal
     * of 200.0 gives 30.0. A blank or non-numeric subtotal throws NumberFormatException, which
     * this method does not catch.
     */
    private fun checkTaxValidation() {
        validTaxAmountCal =
                sub_total_et.text.toString().trim().toDouble() * (taxPercent / 100f)
    }

    private fun watchTaxInclusive() {
        // The try covers only registering the listener. The lambda body runs later, on each click,
        // outside these catch blocks.
        try {
            // Stores the switch state, refreshes the adapter of the current integration and recalculates the subtotal
            tax_inclusive_cb.setOnClickListener {
                if (tax_inclusive_cb.isChecked){
                    isTaxInclusive=true
                    AppSharedPref.setBooleanPreferences(requireContext(),
                        "isTaxInclusive",isTaxInclusive)
                }else{
                    isTaxInclusive=false
                    AppSharedPref.setBooleanPreferences(requireContext(),
                        "isTaxInclusive",isTaxInclusive)
                }
                // Only the adapter for the stored integration is touched, so only that lateinit
                // adapter must be initialized. A missing or unmatched value falls back to the
                // default adapter.
                when (AppSharedPref.getStringPreferences(requireContext(),
                    "prefKeyIntegrationWith")) {
                    "Reckon" -> reckonCatlineItemAdapter.notifyDataSetChanged()
                    "QuickBook" -> qboCatlineItemAdapter.notifyDataSetChanged()
                    "Xero" -> xeroCatlineItemAdapter.notifyDataSetChanged()
                    "FreshBooks" -> freshBooksCatlineItemAdapter.notifyDataSetChanged()
                    "ZarMoney" -> zarMoneyCatlineItemAdapter.notifyDataSetChanged()
                    "QuickBooksDesktop" -> qboDesktopCatlineItemAdapter.notifyDataSetChanged()
                    else -> defaultMMCCatlineItemAdapter.notifyDataSetChanged()
                }
                calSubTotalWithLineItems()
            }
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
