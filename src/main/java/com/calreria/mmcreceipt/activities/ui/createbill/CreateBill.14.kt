package com.calreria.mmcreceipt.activities.ui.createbill

import android.app.DatePickerDialog
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.SearchableSpinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Fragment that sets up the bill's date and currency controls and loads currency,
// payment method and category data.
class CreateBill : Fragment(), View.OnClickListener {

    private var getAllCurrencyResponseAL: ArrayList<GetAllCurrencyResponse>? = ArrayList()
    private var currencyAL: ArrayList<String>? = ArrayList()
    private var currencySP: SearchableSpinner? = null
    private var selectedCurrencyPosition: Int = 0
    private var selectedCurrencyPositionOld: Int = 0

    private var mCalendar: Calendar = Calendar.getInstance()
    private lateinit var create_date_tv: TextView

    private lateinit var date_imv: ImageView
    private lateinit var currency_symbol_subtotal: TextView
    private lateinit var currency_symbol_tax: TextView
    private lateinit var currency_symbol_total: TextView
    private lateinit var currencyAdapter: ArrayAdapter<String>


    /**
     * The picker opens on the last chosen date, or today on first use. Nothing is shown when the
     * fragment has no activity.
     */
    private fun showDatePicker() {
        // Calendar.MONTH is zero-based (0 is January), which matches what DatePickerDialog expects
        // and returns.
        var mYear = mCalendar[Calendar.YEAR]
        var mMonth = mCalendar[Calendar.MONTH]
        var mDay = mCalendar[Calendar.DAY_OF_MONTH]

        val dialog: DatePickerDialog? = activity?.let {
            DatePickerDialog(
                it,
                R.style.DatePickerTheme,
                { _, year, monthOfYear, dayOfMonth ->
                    mCalendar[year, monthOfYear] = dayOfMonth
                    // The date is shown as day.month.year, e.g. 5 March 2024 becomes "05.03.2024".
                    val myFormat = "dd.MM.yyyy"
                    val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
                    val formattedDate = sdf.format(mCalendar.time)
                    // The calendar icon is hidden once a date has been picked, leaving the text in
                    // its place.
                    date_imv.visibility = View.GONE
                    create_date_tv.text = formattedDate

                    mYear = year
                    mMonth = monthOfYear
                    mDay = dayOfMonth
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    val current_date: String = format.format(mCalendar.time)

                }, mYear, mMonth, mDay
            )
        }
        dialog?.show()


    }

    /**
     * Loads the currency list into the spinner and preselects the company's default currency, then
     * chains the payment method and category loads.
     */
    private fun getMMCFreshbooksAllCurrecny() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call = ApiConnection.getAllCurrency()
                // The progress dialog is shown only once the call is built, and both callbacks
                // hide it.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<List<GetAllCurrencyResponse>> {
                    override fun onResponse(
                        call: Call<List<GetAllCurrencyResponse>>,
                        response: Response<List<GetAllCurrencyResponse>>
                    ) {
                        println("MMC Receipt getMMCFreshbooksAllCurrecny success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())

                        println("mmcdefault currency" + AppSharedPref.getStringPreferences(requireContext(),
                            "prefKeyUserCompanyDefaultCurrency")
                        )
                        // Only an exact 200 fills the list. Other success codes fall through to
                        // the loads below.
                        if (response.code() == 200) {
                            val mainDetailsAL = response.body()
                            if (mainDetailsAL != null && mainDetailsAL.isNotEmpty()) {
                                // Both lists are cleared and refilled in the same loop, so index i
                                // in currencyAL always names the same currency as index i in
                                // getAllCurrencyResponseAL. A spinner position can therefore be
                                // used to read either list.
                                currencyAL?.clear()
                                getAllCurrencyResponseAL?.clear()
                                for (item in mainDetailsAL) {
                                    currencyAL?.add(item.code.toString())
                                    getAllCurrencyResponseAL?.add(item)
                                }
                                // The adapter wraps currencyAL itself (see setUpAllSpinner), so
                                // notifying is enough to show the new codes. setUpAllSpinner must
                                // have run first, or the lateinit adapter throws.
                                currencyAdapter.notifyDataSetChanged()

                                if (currencyAL!!.contains(AppSharedPref.getStringPreferences(requireContext(),
                                        "prefKeyUserCompanyDefaultCurrency"))){
                                    val abc = GetAllCurrencyResponse()
                                    abc.code = AppSharedPref.getStringPreferences(requireContext(),
                                        "prefKeyUserCompanyDefaultCurrency")


                                    // contains and indexOf compare with the model's equals, using
                                    // a probe that has only code set.
                                    if (getAllCurrencyResponseAL!!.contains(abc)){
                                        selectedCurrencyPosition = getAllCurrencyResponseAL!!.indexOf(abc)
                                        currencySP?.setSelection(selectedCurrencyPosition,false)
                                        currency_symbol_subtotal.text = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.symbol
                                        currency_symbol_tax.text = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.symbol
                                        currency_symbol_total.text = getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.symbol

                                        Log.e("selectedCurPosition", "$selectedCurrencyPosition / "+
                                                getAllCurrencyResponseAL?.get(selectedCurrencyPosition)?.code)
                                    }

                                    // Because the two lists stay aligned, this index from the code
                                    // list points at the same currency as the object lookup above.
                                    selectedCurrencyPosition = currencyAL!!.indexOf(AppSharedPref.getStringPreferences(requireContext(),
                                        "prefKeyUserCompanyDefaultCurrency"))

                                    currencySP?.setSelection(selectedCurrencyPosition,false)

                                    Log.e("SelectedCurrency", "$selectedCurrencyPosition / ${currencyAL?.get(selectedCurrencyPosition)}")
                                }
                            }
                        }

                   // Payment methods and categories are requested on every response, including
                   // non-200 and empty bodies. A failed or empty currency load leaves the spinner
                   // as it was.
                   getMMCPaymentMethod()

                        // The stored integration name picks the category source. A missing or
                        // unrecognised value falls back to the default categories.
                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) { // Local Category
                            "Reckon" -> {
                                getMMCReckonCategories()
                            }
                            "QuickBook" -> {
                                getMMCQBOCategories()
                            }
                            "Xero" ->{
                                getMMCXeroCategories()
                            }
                            "FreshBooks" -> {
                                getMMCFreshBooksCategories()
                            }
                            "ZarMoney" -> {
                                getMMCZarMoneyCategories()
                            }
                            "QuickBooksDesktop" -> {
                                getMMCQboDesktopCategories()
                            }
                            else -> {
                                getMMCDefaultCategories()
                            }
                        }


                    }

                    override fun onFailure(
                        call: Call<List<GetAllCurrencyResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCFreshbooksAllCurrecny error " + t.message)


                        // On failure, categories are still loaded so the form stays usable, but
                        // payment methods are not requested from this path.
                        when (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith")) { // Local Category
                            "Reckon" -> {
                                getMMCReckonCategories()
                            }
                            "QuickBook" -> {
                                getMMCQBOCategories()
                            }
                            "Xero" ->{
                                getMMCXeroCategories()
                            }
                            "FreshBooks" -> {
                                getMMCFreshBooksCategories()
                            }
                            "ZarMoney" -> {
                                getMMCZarMoneyCategories()
                            }
                            "QuickBooksDesktop" -> {
                                getMMCQboDesktopCategories()
                            }
                            else -> {
                                getMMCDefaultCategories()
                            }
                        }

                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // When offline, nothing is requested, including payment methods and categories.
            DialogUtil.showOkButtonDialog(
                requireContext(), getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }


    private fun setUpAllSpinner(rootView: View) {
        currencyAdapter =
            ArrayAdapter(requireContext(), R.layout.spinner_item, currencyAL as List<String>)
        currencyAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        currencySP?.adapter = currencyAdapter
        // The list is still empty here; the real selection is set after the currencies arrive.
        currencySP?.setSelection(0, false)
        currencySP?.title = getString(R.string.select_currency)

        currencySP?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // -1 means no currency is chosen, so readers must check for it before indexing
                    // the lists.
                    selectedCurrencyPosition = -1
                    selectedCurrencyPositionOld = -1
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // This position indexes both currencyAL and getAllCurrencyResponseAL.
                    selectedCurrencyPosition = position
                }
            }
            getpaymentmethod()
    }

}
