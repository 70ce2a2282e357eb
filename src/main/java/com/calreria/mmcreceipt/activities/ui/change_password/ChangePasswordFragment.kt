/*
 * Lets a signed-in user change their password through a form with three fields: current, new and
 * confirmation. onCreateView inflates the layout, and initView sets the host toolbar title and
 * wires the submit image to onClick, which calls changePassword. changePassword validates the
 * fields in a fixed order and stops at the first failure. It then sends the stored email and
 * company id with both passwords through ApiConnection and handles the reply asynchronously. The
 * progress dialog shown before enqueueing is hidden in both callbacks, and on success the three
 * fields are cleared.
 */
package com.calreria.mmcreceipt.activities.ui.change_password

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ChangePasswordRequest
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordFragment : Fragment(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        var view:View = inflater.inflate(R.layout.fragment_change_password, container, false)
        initView(view)
        return view
    }

    /**
     * The toolbar belongs to the hosting activity, not to this layout, so it is looked up there;
     * if the host has none, the title is left unchanged.
     */
    private fun initView(view: View) {
        // toolbar title
        val toolbar: Toolbar? = requireActivity().findViewById(R.id.toolbar)
        if (toolbar != null) {
            (toolbar as Toolbar).setTitle(requireActivity().resources.getString(R.string.menu_change_password))
        }

        //initialize sub-views in view
        view.findViewById<ImageView>(R.id.change_pass_iv).setOnClickListener(this);

    }

    /**
     * Only clicks on change_pass_iv start the change; clicks from any other view are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.change_pass_iv ->//change password if data is valid
                changePassword()
        }
    }

    /**
     * Checks run in order: empty current password, empty new password, then the confirmation. The
     * first failing field gets focus, a visible cursor and an inline error, and nothing is sent.
     * Emptiness is judged after trimming, so a field holding only spaces counts as empty.
     */
    private fun changePassword() {
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.old_pass_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.old_pass_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.old_pass_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.old_pass_et)
                .error = (getString(R.string.error_current_password))
        } else if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.new_pass_et).text.toString().trim())) {
            requireView().findViewById<TextInputEditText>(R.id.new_pass_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.new_pass_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.new_pass_et)
                .error = (getString(R.string.error_password))
        } else if (!TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.confirm_pass_et).text) &&
            requireView().findViewById<TextInputEditText>(R.id.confirm_pass_et).text.toString() ==
            requireView().findViewById<TextInputEditText>(R.id.new_pass_et).text.toString()) {
            // Reaching here means the confirmation is non-empty and exactly equals the new
            // password. These two are compared untrimmed, so a new password of "abc " and a
            // confirmation of "abc" do not match and fall to the confirmation error. The request
            // itself sends trimmed values.
            if (NetworkUtil.isOnline(requireContext())) {
                try {
                    // The email and company id come from shared preferences stored under these
                    // keys; the old and new passwords are trimmed before they are sent.
                    val callSubmit: Call<BaseResponse>? = ApiConnection.changePassword(ChangePasswordRequest(
                        emailid = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail"),
                        newPassword = requireView().findViewById<TextInputEditText>(R.id.new_pass_et).text.toString().trim(),
                        oldPassword = requireView().findViewById<TextInputEditText>(R.id.old_pass_et).text.toString().trim(),
                        companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId"),
                        ))
                    DialogUtil.showProgress(requireActivity())
                    // Retrofit on Android delivers these callbacks on the main thread, so they can
                    // update views directly.
                    callSubmit!!.enqueue(object : Callback<BaseResponse?> {
                        override fun onResponse(
                            call: Call<BaseResponse?>,
                            response: Response<BaseResponse?>
                        ) {
                            println("MMC Receipt changePassword success " + response.body())
                            // The reply can arrive after the fragment has left its activity;
                            // returning early avoids touching a missing activity, and on that path
                            // the progress dialog is not hidden.
                            val act = activity ?: return
                            DialogUtil.hideProgress(act)
                            // Only HTTP 200 is handled. The server message is toasted whether or
                            // not success is true; any other code just ends with the dialog
                            // hidden.
                            if (response.code() == 200) {
                                val res: BaseResponse? = response.body()
                                ProjectUtils.showToast(act, res?.message)
                                // Fields are cleared only when success is exactly true and the
                                // fragment view still exists, so a rejected change keeps the typed
                                // values for correction.
                                if (res != null && true == res.success && view != null) {
                                    requireView().findViewById<TextInputEditText>(R.id.old_pass_et).setText("")
                                    requireView().findViewById<TextInputEditText>(R.id.new_pass_et).setText("")
                                    requireView().findViewById<TextInputEditText>(R.id.confirm_pass_et).setText("")
                                    requireView().findViewById<TextInputEditText>(R.id.old_pass_et)
                                        .clearFocus()
                                    requireView().findViewById<TextInputEditText>(R.id.new_pass_et)
                                        .clearFocus()
                                    requireView().findViewById<TextInputEditText>(R.id.confirm_pass_et)
                                        .clearFocus()
                                }
                            }
                        }

                        // Transport or conversion failures land here, and the user gets a generic
                        // error dialog.
                        override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                            val act = activity ?: return
                            DialogUtil.hideProgress(act)
                            println("MMC Receipt changePassword error " + t.message)
                            DialogUtil.showOkButtonDialog(
                                act,
                                getString(R.string.something_went_wrong_title),
                                getString(R.string.something_went_wrong_message))
                        }
                    })
                } catch (e: Exception) {
                    // Only exceptions thrown while building or enqueuing the call reach here;
                    // errors from the request itself arrive in onFailure.
                    e.printStackTrace()
                }
            } else {
                // When offline, no request is made and a no-network dialog is shown instead.
                DialogUtil.showOkButtonDialog(
                    requireContext(),
                    getString(R.string.msg_net_not_found_title),
                    getString(R.string.msg_net_not_found_message)
                )
            }
        } else {
            // Reached when the confirmation is empty or differs from the new password.
            requireView().findViewById<TextInputEditText>(R.id.confirm_pass_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.confirm_pass_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.confirm_pass_et)
                .error = (getString(R.string.error_confirm_new_password))
        }
    }

}
