package com.calreria.mmcreceipt.activities.createsales_invoice

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.adpter.LineItemAdapter
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.SearchableSpinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/**
 * Screen for creating a sales invoice, with currency and tax group pickers whose choices drive
 * each line item's tax.
 */
class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {
    private var tax_sp: Spinner? = null
    private var currencySP: SearchableSpinner? = null
    private var currencyAL: ArrayList<String>? = null
    private lateinit var currencyAdapter: ArrayAdapter<String>
    private var selectedCurrencyPosition = 0
    private var selectedCurrencyPositionOld = 0
    private var lineitemarryalist: java.util.ArrayList<LineItem>? = null
    private var qboTaxAL: ArrayList<String>? = null
    private lateinit var qBoTaxAdapter: ArrayAdapter<String>
    private var QboTaxResponseAL: ArrayList<QBOTaxGroup>? = null
    private var selectedCatPositiontaxgroup = 0
    private var selectedQboTaxPositionOld = 0
    private lateinit var qboCatlineItemAdapter: LineItemAdapter<QBOCategoriesResponse>
    private var receiptModel: ReceiptModel? = null

    /**
     * Binds the currency spinner and, for QuickBook, the tax spinner to their lists. currencyAL,
     * and qboTaxAL when used, must be non-null before this runs.
     */
    private fun setUpAllSpinner(rootView: View) {
        currencyAdapter = ArrayAdapter(
            requireContext(),
            R.layout.spinner_item, currencyAL!!
        )
        currencyAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        currencySP?.adapter = currencyAdapter
        // Starts on the first currency. Passing false turns off the selection animation.
        currencySP?.setSelection(0, false)
        currencySP?.setTitle(getString(R.string.select_currency))
        currencySP?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // -1 marks that no currency is selected.
                selectedCurrencyPosition = -1
                selectedCurrencyPositionOld = -1
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                selectedCurrencyPosition = pos
            }

        }

        var SelectedIntegActName = AppSharedPref.getStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith"
        )

        // The tax spinner is wired only when the saved integration is "QuickBook". Other
        // integrations get no tax adapter or listener.
        if (SelectedIntegActName == "QuickBook") {
            qBoTaxAdapter = ArrayAdapter(
                requireContext(),
                R.layout.spinner_item, qboTaxAL!!
            )
            qBoTaxAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
            rootView.findViewById<Spinner>(R.id.tax_sp).adapter = qBoTaxAdapter
            rootView.findViewById<Spinner>(R.id.tax_sp).isSelected = false
            rootView.findViewById<Spinner>(R.id.tax_sp)?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        // -1 marks that no tax group is selected.
                        selectedCatPositiontaxgroup = -1
                        selectedQboTaxPositionOld = -1
                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        // Choosing a tax group immediately recalculates tax on every line item.
                        selectedCatPositiontaxgroup = pos
                        updatelintiemtaxamount()

                    }

                }
        }
    }


    //update taxamount according to selected item
    private fun updatelintiemtaxamount() {
        //calculate line item tax and set in item
        for (item in lineitemarryalist!!) {
            // Only a selected group whose rate converts to a Float updates the items. Otherwise
            // every item keeps its previous tax.
            if (QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toFloat() != null) {
                var taxratepercent: Float =
                    QboTaxResponseAL?.get(selectedCatPositiontaxgroup)?.rate?.toFloat()!!
                var taxAmount = 0.0
                if (receiptModel?.isTaxInclusive == true) {
                    // Inclusive prices already contain the tax, so it is backed out of the total:
                    // 110 at 10% gives 110 - 110 / 1.10 = 10. Exclusive prices add it on top: 10%
                    // of 100 gives 10.
                    taxAmount = item.totalPrice!!.toDouble() - (item.totalPrice!!.toDouble() / (1 + (taxratepercent.toDouble() / 100)))
                    item.taxInclusive = true
                } else {
                    taxAmount = (taxratepercent.toDouble() * item.totalPrice!!.toDouble()) / 100
                    item.taxInclusive = false
                }

                // Fixed locale so the rounded text always parses back as a Double
                val formTaxamount = String.format(Locale.US, "%.2f", taxAmount).toDouble()
                // The rounded value is stored through Double.toString, so 10.00 is kept as "10.0"
                // and 3.456 as "3.46".
                item.taxAmount = formTaxamount.toString()
                item.freshBooksTaxPercent = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.rate?.toFloat()
                item.taxGroupName = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.name
                item.taxGroupId = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.id
                item.taxrate = QboTaxResponseAL?.get(
                    selectedCatPositiontaxgroup
                )?.rate
                // The rate and group name of the current choice are saved, so later screens can
                // read the last tax used.
                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyTaxRateUs",
                    QboTaxResponseAL?.get(
                        selectedCatPositiontaxgroup
                    )?.rate?.toString()
                )
                AppSharedPref.setStringPreferences(
                    requireContext(),
                    "prefKeyTaxGroupName",
                    QboTaxResponseAL?.get(
                        selectedCatPositiontaxgroup
                    )?.name
                )
                // The adapter is refreshed and the subtotal recomputed after each item, so totals
                // follow every item change.
                qboCatlineItemAdapter.notifyDataSetChanged()
                calSubTotalWithLineItems()
            }
        }
    }

    /**
     * Loads the QBO tax groups for the stored company id. It fills the tax spinner with a "Select
     * Tax" entry followed by the groups sorted by name, then selects the receipt's saved tax when
     * one is found.
     */
    private fun getMMCQBOTaxGroupApi() {
        // Offline, nothing is requested and the tax lists keep their current contents.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                var userid =
                    AppSharedPref.getIntPreferences(
                        requireContext(),
                        "prefKeyUserCompanyId"
                    )
                val apiCall = ApiConnection.getQBOTaxGroupApi(userid, false)
                // The progress dialog is hidden in both the response and failure callbacks.
                DialogUtil.showProgress(requireActivity())
                apiCall.enqueue(object : Callback<FreshBooksGenricResponse<List<QBOTaxGroup>>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>,
                        response: Response<FreshBooksGenricResponse<List<QBOTaxGroup>>>
                    ) {
                        println("MMC Receipt qbo Tax group api invoice success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        // Responses other than 200 leave the tax lists and selection as they were.
                        if (response.code() == 200) {
                            var resModel = response.body()
                            // Both lists are cleared together on any 200 reply, before the body is
                            // checked. A reply without success or data leaves the tax spinner
                            // empty.
                            qboTaxAL?.clear()
                            QboTaxResponseAL?.clear()
                            if (resModel != null) {
                                if (resModel.success == true) {
                                    if (resModel.statuscode != null && resModel.statuscode == 200) {
                                        var taxlist = resModel.data?.sortedBy { it.name }
                                        if (taxlist != null && taxlist.size > 0) {
                                            // The placeholder goes at index 0 of both lists, so
                                            // spinner position i always maps to
                                            // QboTaxResponseAL[i]. The same alignment holds for
                                            // every later add.
                                            qboTaxAL?.add(0, "Select Tax")
                                            QboTaxResponseAL?.add(
                                                0, QBOTaxGroup(
                                                    "",
                                                    "NA",
                                                    "", "",
                                                    null
                                                )
                                            )

                                            // Both lists are filled in one loop from the same
                                            // sorted list, so their lengths and order stay equal.
                                            for (item in taxlist) {
                                                qboTaxAL?.add(item.name.toString())
                                                QboTaxResponseAL?.add(item)
                                            }
                                            qBoTaxAdapter.notifyDataSetChanged()

                                            if (receiptModel?.taxRate != null) {
                                                var changecam = QBOTaxGroup()
                                                changecam.name = receiptModel?.taxRate!!
                                                // The probe carries only a name, so whether it
                                                // matches depends on QBOTaxGroup's equality.
                                                if (QboTaxResponseAL!!.contains(
                                                        changecam
                                                    )
                                                ) {
                                                    selectedCatPositiontaxgroup =
                                                        QboTaxResponseAL!!.indexOf(changecam)
                                                    selectedQboTaxPositionOld =
                                                        selectedCatPositiontaxgroup
                                                    tax_sp?.setSelection(
                                                        selectedCatPositiontaxgroup,
                                                        false
                                                    )
                                                }
                                            }



                                            // This matches by name directly. If several groups
                                            // share the receipt's tax name, the last one ends up
                                            // selected.
                                            if (QboTaxResponseAL != null) {
                                                for (i in 0 until QboTaxResponseAL!!.size) {
                                                    if (QboTaxResponseAL!!.get(i).name == receiptModel?.taxRate) {
                                                        tax_sp?.setSelection(i, false)
                                                    }
                                                }
                                            }
                                        }//end if
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt QBO Tax group api error " + t.message)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
