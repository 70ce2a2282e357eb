/*
 * Lets the user send an invitation to an email address typed into the form. The label and toolbar
 * title switch between client and accountant wording, based on a boolean stored in shared
 * preferences. Tapping the invite image first checks the address and the network. It then builds
 * an invite request from the stored user profile plus the typed address and sends it
 * asynchronously behind a progress dialog. A 200 reply shows the server message and clears the
 * field. If that reply carries an invite id, it starts a second request that links the invite to
 * the user's stored company id.
 */
package com.calreria.mmcreceipt.activities.ui.invite_client

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteDetailRequest
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteRequest
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own click listener, so onClick tells clicks apart by view id instead of
 * using separate listener objects.
 */
class InviteClientFragment : Fragment(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        // initView works on the inflated root because requireView() only returns the view once
        // onCreateView has finished.
        val view = inflater.inflate(R.layout.fragment_invite_client, container, false)
        initView(view)
        return view
    }

    private fun initView(root: View) {

        // The stored flag picks the wording. True uses the client-invite title and text, while
        // false or an unset key uses the accountant ones. The toolbar lives in the host activity,
        // and if none matches the id, the title is simply left unchanged.
        if (AppSharedPref.getBooleanPreferences(requireContext(), "prefKeyIsPartnerPracticeAccount")) {
            requireActivity().findViewById<Toolbar>(R.id.toolbar)?.let { it.setTitle(getString(R.string.menu_invite_client)) }
            root.findViewById<TextView>(R.id.invite_client_tv).text = getString(R.string.invite_join_client)
        } else {
            requireActivity().findViewById<Toolbar>(R.id.toolbar)?.let { it.setTitle(getString(R.string.menu_invite_accountant)) }
            root.findViewById<TextView>(R.id.invite_client_tv).text = getString(R.string.invite_join_accountant)
        }

        // Only the image is wired to this listener, so it is the one way to start the invite flow.
        root.findViewById<ImageView>(R.id.invite_client_iv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which never equals the resource id, so nothing runs.
        if (v?.id == R.id.invite_client_iv) {
            InviteClient()
        }
    }

    private fun InviteClient() {
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()) ) {
            requireView().findViewById<TextInputEditText>(R.id.email_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.email_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.email_et).setError(getString(R.string.error_email))
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()).matches()) {
            requireView().findViewById<TextInputEditText>(R.id.email_et).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.email_et).isCursorVisible = true
            requireView().findViewById<TextInputEditText>(R.id.email_et).setError(getString(R.string.error_invalid_email))
        }
        else if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
        else {
            try {
                // Both accountantEmail and inviteBy take the signed-in user's stored email, and
                // individualEmail takes the trimmed typed address. Each new invite starts with the
                // pending status string and isAccepted false.
                var partnerPracticeInsertInviteRequest = PartnerPracticeInsertInviteRequest()
                partnerPracticeInsertInviteRequest.accountantEmail = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                partnerPracticeInsertInviteRequest.fName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserFirstName")
                partnerPracticeInsertInviteRequest.lName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserLastName")
                partnerPracticeInsertInviteRequest.individualEmail = requireView().findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()
                partnerPracticeInsertInviteRequest.inviteBy = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                partnerPracticeInsertInviteRequest.status = getString(R.string.pending)
                partnerPracticeInsertInviteRequest.isAccepted = false

                var call: Call<PartnerPracticeInsertInviteResponse> =
                    ApiConnection.partnerPraticeInsertInvite(partnerPracticeInsertInviteRequest)

                // The progress dialog is shown just before enqueueing, and each callback hides it
                // as its first step.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<PartnerPracticeInsertInviteResponse> {
                    override fun onResponse(
                        call: Call<PartnerPracticeInsertInviteResponse>,
                        response: Response<PartnerPracticeInsertInviteResponse>
                    ) {
                        println("MMC Receipt InviteClient successkk " + response.body())

                        // Progress is hidden before the isAdded check so the dialog is dismissed
                        // even if the fragment has left the screen. The early return then stops
                        // requireContext and requireView from throwing on a detached fragment.
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded || view == null) return
                        // Only status 200 counts as success. Any other code, such as 400 or 500,
                        // only dismisses the progress dialog and shows no message.
                        if (response.code() == 200) {
                            var data = response.body()
                            ProjectUtils.showToast(requireContext(), data?.message)
                            requireView().findViewById<TextInputEditText>(R.id.email_et).setText("")
                            // The second request depends on a non-null body with a non-null
                            // inviteId. Without either, the flow ends after the toast and the
                            // cleared field.
                            data?.let{
                                data.inviteId?.let { it1 -> insertInviteDetailPP(it1) }
                            }
                        }
                    }

                    // Runs when the call could not complete, for example on a network error, and
                    // shows a generic error dialog once the fragment is confirmed attached.
                    override fun onFailure(call: Call<PartnerPracticeInsertInviteResponse>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        if (!isAdded) return
                        println("MMC Receipt InviteClient error ${t.message}")
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }

                })
            } catch (e: Exception) {
                // This only catches exceptions thrown while building or enqueueing the call. The
                // callbacks run later, outside this try block.
                e.printStackTrace()
            }
        }
    }

    /**
     * Passes the five values straight to the send-invite API call, with the same network check and
     * progress handling as the main flow. On a 200 reply it shows the server message and clears
     * the email field.
     */
    private fun sendInviteBypartner(
        targetEmail: String?,
        fName: String?,
        lName: String?,
        sourceEmail: String?,
        inviteId: Int?
    ) {
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
        else {
            try {
                var call: Call<BaseResponse> =
                    ApiConnection.partnerPraticeSendInviteByPartner(targetEmail, fName,lName, sourceEmail, inviteId)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt sendInviteBypartner success " + response.body())

                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt code success " + response.code())
                        println("MMC Receipt cod 200")
                        if (response.code() == 200) {
                            var data = response.body()
                            ProjectUtils.showToast(requireContext(), data?.message)
                            requireView().findViewById<TextInputEditText>(R.id.email_et).setText("")
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt sendInviteBypartner error ${t.message}")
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
        }

    }

    /**
     * Links an invite id returned by the first request to the user's stored company id. It does
     * this by sending a list that holds a single detail entry.
     */
    private fun insertInviteDetailPP(inviteID: Int) {
        if (!NetworkUtil.isOnline(requireContext())) {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
        else {
            try {
                // The API takes a list, so the single detail object is wrapped in a one-element
                // list.
                var lstInsertInviteDetail:MutableList<PartnerPracticeInsertInviteDetailRequest> = mutableListOf()
                var requestInviteDetail = PartnerPracticeInsertInviteDetailRequest()
                requestInviteDetail.companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                requestInviteDetail.inviteId = inviteID
                lstInsertInviteDetail.add(requestInviteDetail)
                var call: Call<BaseResponse> = ApiConnection.partnerPraticeInsertInviteDetail(lstInsertInviteDetail)
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        println("MMC Receipt getPendingInvite success " + response.body())
                        // Whatever the status, this reply only logs the body and hides the
                        // progress dialog. The user gets no toast or message for it.
                        activity?.let { DialogUtil.hideProgress(it) }
                        response.code()
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        activity?.let { DialogUtil.hideProgress(it) }
                        // Dismissal happens first, and the error dialog is skipped if the fragment
                        // has already been detached.
                        if (!isAdded) return
                        println("MMC Receipt getPendingInvite error ${t.message}")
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
        }
    }

    /**
     * Only delegates to the superclass. The fragment holds no fields or resources of its own to
     * release.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

}
