/*
 * Collects a user's position, address, city, state, zip, country and phone from a form, checks
 * that none is blank, and sends them to the server through ApiConnection, together with first
 * name, last name, email and assignee taken from the fragment arguments. onCreateView inflates the
 * layout and initView wires the save icon and the skip text to onClick. Save runs validation and
 * then the request, while skip goes straight to the upload screen. A successful response moves to
 * that same upload screen; any other outcome stays here, with a dialog in most cases. A progress
 * dialog is shown before the request is enqueued and is hidden in both callbacks once the fragment
 * is still added.
 */
package com.calreria.mmcreceipt.activities.ui.save_user_details

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.SaveUserDetailRequest
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own click listener, so onClick tells the two clickable views apart by view id.
 */
class SaveUserDetailsFragment : Fragment(), View.OnClickListener {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_save_user_detail, container, false)
        // Listeners are attached before the view is returned, so both controls respond as soon as
        // the screen is shown.
        initView(root)
        return root
    }

    private fun initView(root: View) {
        root.findViewById<ImageView>(R.id.save_user_iv).setOnClickListener(this)
        root.findViewById<TextView>(R.id.skip_tv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.save_user_iv -> {
                saveUserDetails()
            }
            R.id.skip_tv -> {
                // Skip leaves without validating or sending anything and uses the same navigation
                // action as a successful save.
                findNavController().navigate(R.id.action_nav_save_user_detail_to_nav_view_upload)
            }
        }

    }

    /**
     * Fields are checked in a fixed order: position, address, city, state, zip, country, phone.
     * Only the first blank one gets focus, a visible cursor and an error, and nothing is sent.
     * Text is trimmed first, so a field holding only spaces counts as empty. For example, a blank
     * city and a blank phone flag only city.
     */
    private fun saveUserDetails() {
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.position_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.position_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.position_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.position_et).error = getString(R.string.error_position)
        } else if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.address_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.address_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.address_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.address_et).error = getString(R.string.error_address)
        } else if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.city_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.city_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.city_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.city_et).error = getString(R.string.error_city)
        } else if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.state_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.state_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.state_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.state_et).error = getString(R.string.error_state)
        } else if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.zip_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.zip_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.zip_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.zip_et).error = getString(R.string.error_zip)
        } else if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.country_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.country_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.country_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.country_et).error = getString(R.string.error_country)
        } else if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.phone_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.phone_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.phone_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.phone_et).error = getString(R.string.error_mobile)
        } else {
            // When offline, no request is built and the else branch shows a no-network dialog.
            if (NetworkUtil.isOnline(requireContext())) {
                try {
                    val mobileValueRequest = SaveUserDetailRequest().apply {
                        // A missing argument bundle or key leaves these fields null rather than
                        // failing.
                        firstName = arguments?.getString("firstName")
                        lastName = arguments?.getString("lastName")
                        emailId = arguments?.getString("emailId")
                        position = requireView().findViewById<TextInputEditText>(R.id.position_et).text.toString().trim()
                        address = requireView().findViewById<TextInputEditText>(R.id.address_et).text.toString().trim()
                        city = requireView().findViewById<TextInputEditText>(R.id.city_et).text.toString().trim()
                        state = requireView().findViewById<TextInputEditText>(R.id.state_et).text.toString().trim()
                        this.zip = requireView().findViewById<TextInputEditText>(R.id.zip_et).text.toString().trim()
                        country = requireView().findViewById<TextInputEditText>(R.id.country_et).text.toString().trim()
                        phoneNumber = requireView().findViewById<TextInputEditText>(R.id.phone_et).text.toString().trim()
                        // The creator is read from shared preferences under the key
                        // prefKeyUserName, not from the form.
                        createdBy = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserName")
                        assignTo = arguments?.getString("assignTo")

                    }

                    // The call is created before the progress dialog appears and then runs
                    // asynchronously through enqueue, so this method returns before any result
                    // arrives.
                    val call: Call<SignupLoginResponse> = ApiConnection.saveUserDetails(mobileValueRequest)
                    DialogUtil.showProgress(requireActivity())
                    call.enqueue(object : Callback<SignupLoginResponse> {
                        override fun onResponse(call: Call<SignupLoginResponse>, response: Response<SignupLoginResponse>) {
                            // When the fragment is no longer attached, the callback returns at
                            // once, because requireActivity, requireContext and findNavController
                            // need an attached fragment.
                            if (!isAdded) return
                            println("MMC Receipt InviteMember success ${response.code()}")
                            DialogUtil.hideProgress(requireActivity())
                            // Only HTTP 200 is looked at further. Any other status hides the
                            // progress dialog and shows nothing else.
                            if (response.code() == 200) {
                                val responseBody = response.body()
                                // A null body or a success flag that is not true both lead to the
                                // dialog with an empty title and the server message, which may
                                // itself be null.
                                if (responseBody?.success == true) {
                                    ProjectUtils.showToast(requireContext(), responseBody.message)
                                    findNavController().navigate(R.id.action_nav_save_user_detail_to_nav_view_upload)
                                } else {
                                    DialogUtil.showOkButtonDialog(requireContext(), "", responseBody?.message)
                                }
                            }
                        }

                        // Reached when no HTTP response is received. A generic error dialog is
                        // shown and the throwable's message is only printed.
                        override fun onFailure(call: Call<SignupLoginResponse>, t: Throwable) {
                            if (!isAdded) return
                            DialogUtil.hideProgress(requireActivity())
                            println("MMC Receipt InviteMember error ${t.message}")
                            DialogUtil.showOkButtonDialog(
                                    requireContext(),
                                    getString(R.string.something_went_wrong_title),
                                    getString(R.string.something_went_wrong_message)
                            )
                        }

                    })
                } catch (e: java.lang.Exception) {
                    // Exceptions thrown while building or enqueuing the request are printed and go
                    // no further.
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
}
