package com.calreria.mmcreceipt.activities.createsales_invoice

import android.app.DatePickerDialog
import android.util.Log
import android.view.View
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateSalesInvoiceFragment : Fragment(), View.OnClickListener {

    private var currencyAL: java.util.ArrayList<String>? = java.util.ArrayList()
    private var getAllCurrencyResponseAL: java.util.ArrayList<GetAllCurrencyResponse>? =
        java.util.ArrayList()

    private var currencySP: SearchableSpinner? = null

    /**
     * This is an index into both currencyAL and getAllCurrencyResponseAL, and it is 0 until a
     * default currency is matched.
     */
    private var selectedCurrencyPosition: Int = 0

    private lateinit var currencyAdapter: ArrayAdapter<String>

    /**
     * This holds the chosen invoice date, so the picker reopens on the last selection and starts
     * on the current date.
     */
    private var mCalendar = Calendar.getInstance()
    private lateinit var date_imv: ImageView
    private lateinit var create_date_tv: TextView
    private lateinit var currency_symbol_subtotal: TextView
    private lateinit var currency_symbol_tax: TextView
    private lateinit var currency_symbol_total: TextView

    private fun showDatePicker() {
        // Calendar.MONTH is zero-based like the month DatePickerDialog expects and returns, so
        // months pass both ways without conversion.
        var mYear = mCalendar.get(Calendar.YEAR)
        var mMonth = mCalendar.get(Calendar.MONTH)
        var mDay = mCalendar.get(Calendar.DAY_OF_MONTH)

        // With no attached activity no dialog is built and the picker does nothing.
        val datePickerDialog: DatePickerDialog?
        if (activity != null) {
            datePickerDialog = DatePickerDialog(
                activity!!,
                R.style.DatePickerTheme,
                { _, selectedYear, selectedMonth, selectedDay ->
                    mCalendar.set(selectedYear, selectedMonth, selectedDay)
                    // This gives two-digit day and month with a four-digit year, e.g. day 5 and
                    // month index 2 show as 05.03 followed by the year.
                    val strDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(
                        mCalendar.time
                    )

                    // Once a date is picked, the image is hidden and the formatted date shows in
                    // its place.
                    date_imv.visibility = View.GONE
                    create_date_tv.text = strDate
                    mYear = selectedYear
                    mMonth = selectedMonth
                    mDay = selectedDay

                    SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault()
                    ).format(mCalendar.time)
                },
                mYear,
                mMonth,
                mDay
            )
            datePickerDialog.show()
        }
    }

    private fun getMMCFreshbooksAllCurrecny() {
        // When offline no request is sent and no categories are loaded; only the no-network dialog
        // is shown.
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val call: Call<List<GetAllCurrencyResponse>> = ApiConnection.getAllCurrency()

                // The progress dialog opens only after the call is built, so an exception from
                // getAllCurrency reaches the catch before any dialog is shown.
                DialogUtil.showProgress(requireActivity())

                call.enqueue(object : Callback<List<GetAllCurrencyResponse>> {
                    override fun onResponse(
                        call: Call<List<GetAllCurrencyResponse>>,
                        response: Response<List<GetAllCurrencyResponse>>
                    ) {
                        println(
                            "MMC Receipt getMMCFreshbooksAllCurrecny success " + Gson().toJson(
                                response.body()
                            ) + "/n" + response.body()
                        )

                        // This closes the dialog opened before enqueue and runs first, whatever
                        // the response holds.
                        DialogUtil.hideProgress(requireActivity())
                        // Only HTTP 200 updates the currency list; any other code skips it but
                        // still loads categories below.
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                val getAllCurrencyListing =
                                    response.body() as List<GetAllCurrencyResponse>
                                if (getAllCurrencyListing.isNotEmpty()) {
                                    // Old entries are cleared only when a non-empty list arrives;
                                    // a null or empty body leaves the previous currencies in
                                    // place.
                                    currencyAL?.clear()
                                    getAllCurrencyResponseAL?.clear()

                                    // Both lists are filled in the same loop, so index i in
                                    // currencyAL is always the code of the item at index i in
                                    // getAllCurrencyResponseAL, and one position can be used on
                                    // either list.
                                    for (currency in getAllCurrencyListing) {
                                        currencyAL?.add(currency.code.toString())
                                        getAllCurrencyResponseAL?.add(currency)
                                    }
                                    currencyAdapter.notifyDataSetChanged()

                                    if (currencyAL?.contains(
                                            AppSharedPref.getStringPreferences(
                                                requireContext(),
                                                "prefKeyUserCompanyDefaultCurrency"
                                            )
                                        )!!
                                    ) {
                                        // Looked up by equality with a response holding only the default currency code
                                        val userCompanyDefaultCurrency =
                                            GetAllCurrencyResponse()
                                        userCompanyDefaultCurrency.code = AppSharedPref.getStringPreferences(
                                            requireContext(),
                                            "prefKeyUserCompanyDefaultCurrency"
                                        )

                                        if (getAllCurrencyResponseAL?.contains(
                                                userCompanyDefaultCurrency
                                            )!!
                                        ) {

                                            selectedCurrencyPosition =
                                                getAllCurrencyResponseAL?.indexOf(
                                                    userCompanyDefaultCurrency
                                                )!!
                                            currencySP?.setSelection(
                                                this@CreateSalesInvoiceFragment.selectedCurrencyPosition,
                                                false
                                            )

                                            // The subtotal, tax and total symbols are updated only
                                            // when the object lookup above matches; otherwise they
                                            // keep their earlier text.
                                            currency_symbol_subtotal.setText(
                                                getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.symbol
                                            )
                                            currency_symbol_tax.setText(
                                                getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.symbol
                                            )
                                            currency_symbol_total.setText(
                                                getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.symbol
                                            )

                                            Log.e(
                                                "selectedCurPosition",
                                                selectedCurrencyPosition.toString() + " / " + getAllCurrencyResponseAL?.get(
                                                    selectedCurrencyPosition
                                                )?.code
                                            )
                                        }

                                        // This runs inside the currencyAL contains check, so
                                        // indexOf finds the code and never returns -1 here.
                                        selectedCurrencyPosition =
                                            currencyAL?.indexOf(
                                                AppSharedPref.getStringPreferences(
                                                    requireContext(),
                                                    "prefKeyUserCompanyDefaultCurrency"
                                                )
                                            )!!
                                        currencySP?.setSelection(
                                            this@CreateSalesInvoiceFragment.selectedCurrencyPosition,
                                            false
                                        )
                                        Log.e(
                                            "SelectedCurrency",
                                            selectedCurrencyPosition.toString() + " / " + currencyAL?.get(
                                                selectedCurrencyPosition
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        // Categories load only after the currency call ends, on success or on any
                        // response code. A missing or unknown integration value falls through to
                        // the default categories.
                        when (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyIntegrationWith"
                        )) {
                            "Reckon" -> getMMCReckonCategories()

                            "QuickBook" -> getMMCQBOCategories()

                            "Xero" -> getMMCXeroCategories()

                            "FreshBooks" -> getMMCFreshBooksCategories()

                            "ZarMoney" -> getMMCZarMoneyCategories()

                            else -> getMMCDefaultCategories()
                        }
                    }

                    override fun onFailure(
                        call: Call<List<GetAllCurrencyResponse>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getMMCFreshbooksAllCurrecny error " + t.message)

                        // A failed currency request still loads categories, then shows a generic
                        // error dialog.
                        when (AppSharedPref.getStringPreferences(
                            requireContext(),
                            "prefKeyIntegrationWith"
                        )) {
                            "Reckon" -> getMMCReckonCategories()

                            "QuickBook" -> getMMCQBOCategories()

                            "Xero" -> getMMCXeroCategories()

                            "FreshBooks" -> getMMCFreshBooksCategories()

                            "ZarMoney" -> getMMCZarMoneyCategories()

                            else -> getMMCDefaultCategories()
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
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

}
