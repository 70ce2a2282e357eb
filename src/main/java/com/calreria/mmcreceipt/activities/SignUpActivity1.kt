/*
 * Collects the first sign-up step: company, first and last name, a country picked from a
 * server-loaded list, and a phone number. On start, the spinner is bound to an empty name list,
 * and getAllCountriesDetail fills it asynchronously. Country names and response objects are kept
 * in two lists that share positions, so the spinner index picks the matching object. When every
 * check in signUpUser passes, the trimmed values and the selected country object go as extras to
 * SignUpActivity2.
 */
package com.calreria.mmcreceipt.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.GetAllCountriesResponse
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import java.util.ArrayList
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_sign_up_1.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpActivity1 : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in initView, so it must run before any network call or dialog uses this field.
     */
    private lateinit var mContext: Context
    /**
     * Wraps countryListAL itself, so that list must be changed in place; assigning a new list to
     * the field would leave the adapter showing the old one.
     */
    private lateinit var countryAdapter: ArrayAdapter<String>
    /**
     * Spinner labels. Index i here holds the countryName of index i in countriesResponseAL.
     */
    private var countryListAL = ArrayList<String>()
    /**
     * Full country objects from the server, read by the same spinner position; replaced by the
     * response body, which may be null.
     */
    private var countriesResponseAL:ArrayList<GetAllCountriesResponse>? = ArrayList()
    /**
     * Stays -1 until the spinner reports a selection; signUpUser rejects any negative value as "no
     * country".
     */
    private var selectedCountryPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supportRequestWindowFeature has to be called before setContentView, or the window
        // feature request fails.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title
        setContentView(R.layout.activity_sign_up_1)

        initView()
    }

    private fun initView() {
        mContext = this@SignUpActivity1

        sign_in_tv.setOnClickListener(this)
        goNext.setOnClickListener(this)
        rlOtherSignup.setOnClickListener(this)

        // Hands the "Log In" text, paired with a listener that opens LoginActivity, to
        // ProjectUtils.makeLinks.
        ProjectUtils.makeLinks(sign_in_tv, Pair("Log In", View.OnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }))

        countryAdapter = ArrayAdapter(mContext, R.layout.hint_item, countryListAL)
        countryAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        country_spinner.adapter = countryAdapter

        // Only records the position and logs the matching response object; nothing else in the UI
        // changes on selection.
        country_spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedCountryPosition = position
                if (selectedCountryPosition > -1) {
                    Log.v(
                        "Selected Role ",
                        "$selectedCountryPosition / ${countriesResponseAL?.get(selectedCountryPosition)}"
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Starts the country load last, once the adapter and listener are in place to receive the
        // data.
        getAllCountriesDetail()
    }

    private fun getAllCountriesDetail() {
        // Offline devices skip the request and get a dialog, leaving the spinner empty.
        if (NetworkUtil.isOnline(mContext)) {
            try {
                val call = ApiConnection.getAllCountries()
                // The progress dialog opens before enqueue, and each callback closes it first.
                DialogUtil.showProgress(this@SignUpActivity1)
                call.enqueue(object : Callback<ArrayList<GetAllCountriesResponse>> {
                    override fun onResponse(
                        call: Call<ArrayList<GetAllCountriesResponse>>,
                        response: Response<ArrayList<GetAllCountriesResponse>>
                    ) {
                        println("MMC Receipt getAllCountries success ${Gson().toJson(response.body())}/n${response.body()}")
                        DialogUtil.hideProgress(this@SignUpActivity1)
                        // Any code other than 200 closes the progress dialog and nothing more: the
                        // lists stay as they were and no dialog appears.
                        if (response.code() == 200) {
                            // Cleared before refilling so a repeated load doesn't append duplicate
                            // names.
                            countryListAL.clear()
                            countriesResponseAL = response.body()
                            if (countriesResponseAL != null) {
                                countriesResponseAL?.forEach {
                                    // Added in response order, which keeps the two lists
                                    // index-aligned; a null countryName becomes the text "null".
                                    countryListAL.add(it.countryName.toString())
                                }
                                // Moves to the first entry without animation; notifyDataSetChanged
                                // then makes the adapter show the new names.
                                country_spinner.setSelection(0, false)
                                countryAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<GetAllCountriesResponse>>, t: Throwable) {
                        DialogUtil.hideProgress(this@SignUpActivity1)
                        println("MMC Receipt getAllCountries error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            mContext,
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (e: Exception) {
                // Only covers errors thrown while building or enqueuing the call; the callbacks
                // run later, outside this block.
                e.printStackTrace()
            }
        } else {
            // Shown instead of a request when the connectivity check fails.
            DialogUtil.showOkButtonDialog(
                mContext,
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )

        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.goNext -> {
                signUpUser()
            }
            R.id.rlOtherSignup -> {
                startActivity(
                    Intent(mContext, SignUpWithOtherIntegrationActivity::class.java)
                        .putExtra("classFrom", "SignUpActivity1")
                )
            }
        }
    }


    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field and
     * showing its error. All text is trimmed before checking or sending, so "  " counts as empty.
     */
    private fun signUpUser() {
        if (TextUtils.isEmpty(company_et.text.toString().trim())) {
            company_et.requestFocus()
            company_et.isCursorVisible = true
            company_et.error = getString(R.string.error_company_name)
        } else if (TextUtils.isEmpty(firstname_et.text.toString().trim())) {
            firstname_et.requestFocus()
            firstname_et.isCursorVisible = true
            firstname_et.error = getString(R.string.error_first_name)
        } else if (TextUtils.isEmpty(lastname_et.text.toString().trim())) {
            lastname_et.requestFocus()
            lastname_et.isCursorVisible = true
            lastname_et.error = getString(R.string.error_last_name)
        } else if (selectedCountryPosition < 0) {
            // The spinner has no error property, so the visible item's TextView is recolored red
            // and its text swapped for the error message; this changes only that view, not the
            // adapter data.
            country_spinner.requestFocus()
            (country_spinner.selectedView as? TextView)?.apply {
                setTextColor(Color.RED)
                text = getString(R.string.error_country)
            }
        } else if (TextUtils.isEmpty(phone_et.text.toString().trim())) {
            phone_et.requestFocus()
            phone_et.isCursorVisible = true
            phone_et.error = getString(R.string.error_phone_number_blank)
        } else if (!Pattern.matches("^\\+?(?:[0-9] ?){6,14}[0-9]$", phone_et.text.toString().trim())) {
            // Reached when the trimmed number fails the pattern: an optional leading plus, then 7
            // to 15 digits with at most one space between digits. Example: "+1 234 5678" has 8
            // digits and passes; "12345" has 5 and fails.
            phone_et.requestFocus()
            phone_et.isCursorVisible = true
            phone_et.error = getString(R.string.error_phone_number_regex)
        } else {

            // SignUpActivity2 reads these keys back from its intent. bundleOf accepts the country
            // object only if it is Parcelable or Serializable.
            val bundle = bundleOf(
                "company" to company_et.text.toString().trim(),
                "firstName" to firstname_et.text.toString().trim(),
                "lastName" to lastname_et.text.toString().trim(),
                "country" to countriesResponseAL?.get(selectedCountryPosition),
                "phoneNumber" to phone_et.text.toString().trim()
            )
            startActivity(
                Intent(mContext, SignUpActivity2::class.java)
                    .putExtra("classFrom", "SignUpActivity1")
                    .putExtras(bundle)
            )
        }
    }
}
