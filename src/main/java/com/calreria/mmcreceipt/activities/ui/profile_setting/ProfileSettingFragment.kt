/*
 * Shows the signed-in user's profile and lets them edit their address and country, then send the
 * change to the server. Name, email, role and company are read from shared preferences. Address
 * and country come from two chained network calls: getAllCountriesDetail fills the country
 * spinner, and only after it finishes, whether it succeeds or fails, does getUserProfileDetail
 * fetch the user's record and preselect their country. countryListAL and countriesResponseAL are
 * parallel lists in the same order, so selectedCountryPosition indexes both. onClick routes each
 * tap to a profile update, to navigation to the change-password screen, or to the account-deletion
 * popup on the host activity.
 */
package com.calreria.mmcreceipt.activities.ui.profile_setting

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.GetAllCountriesResponse
import com.calreria.mmcreceipt.model.GetUserByCreatedByResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.CustomSpinner
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileSettingFragment : Fragment(), View.OnClickListener {

    /**
     * Names shown by the spinner. The adapter keeps this exact list, so it is cleared and refilled
     * in place rather than reassigned.
     */
    private val countryListAL: MutableList<String> = ArrayList()
    /**
     * Full country objects from the last successful response, replaced wholesale by the response
     * body. It starts empty.
     */
    private var countriesResponseAL: ArrayList<GetAllCountriesResponse>? = ArrayList()
    private lateinit var countryAdapter: ArrayAdapter<String>
    /**
     * Spinner position of the chosen country, or -1 before any choice. updateUserProfile refuses
     * to send while it is negative.
     */
    private var selectedCountryPosition: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_profile_setting, container, false)
        initView(root)
        return root
    }

    /**
     * Wires the listeners and the spinner adapter before calling getAllCountriesDetail last, so
     * the adapter already exists when the country response arrives.
     */
    private fun initView(root: View?) {
        root?.let {
            setUserDetails(it)
            root.findViewById<ImageView>(R.id.update_profile_iv).setOnClickListener(this)
            root.findViewById<TextView>(R.id.change_pass_tv).setOnClickListener(this)
            root.findViewById<TextView>(R.id.delete_account_tv).setOnClickListener(this)

            // When no user type is stored, the delete link keeps the visibility set in the layout.
            val userType = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
            if (userType != null) {
                val userTypeRole = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserType")
                // Only the owner role sees the delete-account link.
                if (userTypeRole.equals(UserType.OWNER.getUserType())) {
                    root.findViewById<TextView>(R.id.delete_account_tv).visibility = View.VISIBLE
                } else {
                    root.findViewById<TextView>(R.id.delete_account_tv).visibility = View.GONE
                }
            }

            // Lets the address field scroll inside the scrolling parent while focused
            root.findViewById<TextInputEditText>(R.id.address_et).setOnTouchListener { v, event ->
                if (root.findViewById<TextInputEditText>(R.id.address_et).hasFocus()) {
                    // While the field is focused, the parent is told not to steal move events, so
                    // the text can scroll inside it.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        // A generic ACTION_SCROLL event, such as a mouse wheel, is handed back to
                        // the parent and consumed here.
                        MotionEvent.ACTION_SCROLL -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                            return@setOnTouchListener true
                        }
                    }
                }
                // Returning false lets the edit text process the touch as usual.
                false
            }

            // hint_item draws the closed spinner, and custom_dropdown_item draws each row of the
            // open list.
            countryAdapter = ArrayAdapter(requireContext(),
                R.layout.hint_item, countryListAL)
            countryAdapter.setDropDownViewResource(R.layout.custom_dropdown_item)
            root.findViewById<CustomSpinner>(R.id.country_spinner).adapter = countryAdapter
            root.findViewById<CustomSpinner>(
                R.id.country_spinner
            )?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The adapter position also indexes countriesResponseAL, because both lists
                    // are filled in the same loop.
                    selectedCountryPosition = position
                    if (selectedCountryPosition > -1) {
                        Log.v(
                            "Selected Role ",
                            "$selectedCountryPosition / ${countriesResponseAL?.get(
                                selectedCountryPosition
                            )}"
                        )
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            getAllCountriesDetail()
        }
    }

    /**
     * A null view matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.update_profile_iv -> {
                updateUserProfile()
            }
            R.id.change_pass_tv -> {
                findNavController().navigate(R.id.nav_change_password)
            }
            // Requires the host activity to be MainActivity, since the cast fails otherwise.
            R.id.delete_account_tv -> {
                (requireActivity() as MainActivity).deleteCompanyAccountConfirmPopup()
            }
        }
    }

    private fun setUserDetails(root: View) {
        // First and last name are joined with one space. A missing preference appears as the text
        // "null" because of string templating and toString.
        root.findViewById<TextView>(R.id.user_name).text =
            "${AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserFirstName")} " +
                    "${AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserLastName")}"
        root.findViewById<TextView>(R.id.user_email).text = AppSharedPref
            .getStringPreferences(requireContext(), "prefKeyUserName").toString()
        root.findViewById<TextView>(R.id.user_Role).text = AppSharedPref
            .getStringPreferences(requireContext(), "prefKeyUserType").toString()
        root.findViewById<TextView>(R.id.user_company).text = AppSharedPref
            .getStringPreferences(requireContext(), "prefKeyUserCompany").toString()
    }

    /**
     * Called only from the country callbacks, so countriesResponseAL has already been replaced, or
     * left as it was if that call failed, by the time the country is matched.
     */
    private fun getUserProfileDetail() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val getUserByUserIDRequest = ApiConnection.getUserDetailsByUserId(
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserId")
                )
                // The progress dialog is shown before enqueueing and hidden in both callbacks. A reply
                // that arrives after the view is gone only hides the dialog and is otherwise ignored.
                DialogUtil.showProgress(requireActivity())
                getUserByUserIDRequest.enqueue(object :
                    Callback<ArrayList<GetUserByCreatedByResponse>> {
                    override fun onResponse(
                        call: Call<ArrayList<GetUserByCreatedByResponse>>,
                        response: Response<ArrayList<GetUserByCreatedByResponse>>
                    ) {
                        println("MMC Receipt getUserProfileDetail success ${Gson().toJson(response.body())}" +
                                "/n" + response.body().toString())
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (view == null) return
                        // Only HTTP 200 with a non-empty list is handled, and only its first
                        // element is used. Any other reply just ends after hiding the dialog.
                        if (response.code() == 200) {
                            if (response.body() != null && (response.body()?.size ?: 0) > 0) {
                                val userResponse = response.body()!![0]
                                userResponse.let {
                                    it.address?.let { it2 ->
                                        requireView().findViewById<TextInputEditText>(R.id.address_et)
                                            .setText(it2)
                                    }
                                    if (it.countryId != null) {
                                        Log.v("countryName ***", it.countryId.toString())
                                        // A probe object carrying only the user's countryID is
                                        // matched with contains and indexOf, which rely on
                                        // GetAllCountriesResponse's equals. For example, if
                                        // equality compares IDs, the loaded IDs are [5, 9, 12] and
                                        // the user's countryId is 9, the position becomes 1.
                                        val country = GetAllCountriesResponse()
                                        country.countryID = it.countryId
                                        if (countriesResponseAL!!.contains(country)) {
                                            // The field is set directly here, whether or not
                                            // setSelection triggers the selection listener.
                                            selectedCountryPosition =
                                                countriesResponseAL!!.indexOf(country)
                                            requireView().findViewById<CustomSpinner>(
                                                R.id.country_spinner
                                            )?.setSelection(selectedCountryPosition, false)
                                            Log.e("selectedCountry", "$selectedCountryPosition / ${countriesResponseAL?.get(
                                                selectedCountryPosition
                                            )?.countryName}")
                                        }
                                    } else {
                                        // With no stored country, the first row is shown, but
                                        // selectedCountryPosition is left as it is.
                                        requireView().findViewById<CustomSpinner>(
                                            R.id.country_spinner
                                        )?.setSelection(0, false)
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<GetUserByCreatedByResponse>>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (view == null) return
                        println("MMC Receipt getUserProfileDetail error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (ex: Exception) {
                // The try covers only building and enqueueing the call. Code inside the callbacks
                // runs later and is outside this catch.
                ex.printStackTrace()
            }
        } else {
            // Offline, no request is made. When getAllCountriesDetail takes this branch, this
            // method is never reached, so the address field stays empty.
            DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
        }
    }

    private fun getAllCountriesDetail() {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val getAllCountriesRequest = ApiConnection.getAllCountries()
                DialogUtil.showProgress(requireActivity())
                getAllCountriesRequest.enqueue(object :
                    Callback<ArrayList<GetAllCountriesResponse>> {
                    override fun onResponse(
                        call: Call<ArrayList<GetAllCountriesResponse>>,
                        response: Response<ArrayList<GetAllCountriesResponse>>
                    ) {
                        println("MMC Receipt getAllCountries success ${Gson().toJson(response.body())}" +
                                "/n" + response.body().toString())
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (view == null) return

                        if (response.code() == 200) {
                            // Names are rebuilt in the same order as the new object list, keeping
                            // the two lists index-aligned.
                            countryListAL.clear()
                            countriesResponseAL = response.body()
                            if (countriesResponseAL != null) {
                                for (singleCountry in countriesResponseAL!!) {
                                    countryListAL.add(singleCountry.countryName.toString())
                                }
                                // The spinner is moved to the first row before the adapter is
                                // notified of the new items.
                                requireView().findViewById<CustomSpinner>(R.id.country_spinner)
                                    ?.setSelection(0, false)
                                countryAdapter.notifyDataSetChanged()
                            }
                        }
                        // The profile is fetched after every response, whatever its status code,
                        // so the country lookup runs against whatever list is now loaded.
                        getUserProfileDetail()
                    }

                    override fun onFailure(call: Call<ArrayList<GetAllCountriesResponse>>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (view == null) return
                        // On failure the profile is still fetched, so the address fills in even
                        // though the spinner may have no countries.
                        getUserProfileDetail()
                        println("MMC Receipt getAllCountries error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Checks run in order: a non-blank address, then a chosen country, then connectivity. The
     * first failed check stops the method without a request.
     */
    private fun updateUserProfile() {
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.address_et).text.toString()
            .trim())
        ) {
            requireView().findViewById<TextInputEditText>(R.id.address_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.address_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.address_et)
                .error = getString(R.string.error_address)
        } else if (selectedCountryPosition < 0) {
            requireView().findViewById<CustomSpinner>(R.id.country_spinner)
                    .requestFocus()
            // The country error is shown by recoloring and replacing the text of the spinner's
            // currently displayed view. If that view is null or not a TextView, nothing is shown.
            // The adapter data is not changed.
            val textView = requireView().findViewById<CustomSpinner>(R.id.country_spinner).selectedView as? TextView
            textView?.setTextColor(0xFFFF0000.toInt())
            textView?.text = getString(R.string.error_country)
        } else if (NetworkUtil.isOnline(requireContext())) {
            try {
                // Sends the stored user name, the trimmed address and the country's name, not its
                // ID, taken from the selected position.
                val updateUserProfileRequest = ApiConnection.updateUserProfile(AppSharedPref.getStringPreferences(
                    requireContext(), "prefKeyUserName").toString(),
                    requireView().findViewById<TextInputEditText>(R.id.address_et).text.toString()
                        .trim(), countriesResponseAL?.get(selectedCountryPosition)?.countryName.toString())

                DialogUtil.showProgress(requireActivity())
                updateUserProfileRequest.enqueue(object :
                    Callback<BaseResponse?> {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        println("MMC Receipt updateUserProfile success ${Gson().toJson(response.body())}" +
                                "/n" + response.body().toString())
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (view == null) return
                        // HTTP 200 with success true shows the server message as a toast. HTTP 200
                        // with any other body shows the message in a dialog with an empty title.
                        // Other codes show nothing after the progress dialog is hidden.
                        if (response.code() == 200) {
                            if (response.body() != null && response.body()?.success == true) {
                                ProjectUtils.showToast(requireContext(), response.body()?.message)
                            } else {
                                DialogUtil.showOkButtonDialog(
                                    requireContext(), "", response.body()?.message
                                )
                            }
                        }
                    }

                    // A transport failure, unlike a non-200 reply, always ends with the generic
                    // error dialog when the view still exists.
                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (view == null) return
                        println("MMC Receipt updateUserProfile error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            // No connection means no request is sent, and the user sees the offline dialog
            // instead.
            DialogUtil.showOkButtonDialog(requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message))
        }
    }
}
