package com.calreria.mmcreceipt.activities.ui.account_setting

import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksSignupRequestAS
import com.calreria.mmcreceipt.model.GetCompanyByLoggedInCompanyIdResponse
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.PasswordUtils
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountSettingFragment : Fragment(), View.OnClickListener {

    companion object

    /**
     * The first entry of the company list decides whether the chosen business is selected at once
     * or only after the user confirms. A null or empty list, or any status other than 200, only
     * closes the progress dialog and does nothing else.
     */
    fun <T> getCompanyByLoggedInCompanyId(selectedBusiness: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val companyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                val call = ApiConnection.getCompanyByLoggedInCompanyId(companyId)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<List<GetCompanyByLoggedInCompanyIdResponse>> {
                    override fun onResponse(
                            call: Call<List<GetCompanyByLoggedInCompanyIdResponse>>,
                            response: Response<List<GetCompanyByLoggedInCompanyIdResponse>>
                    ) {
                        println("MMC Receipt getCompanyByLoggedInCompanyId success " + Gson().toJson(response.body()) + "/n" + response.body())
                        // The progress dialog is hidden before the status is checked, so every
                        // response closes it, including those that are ignored. The callbacks need
                        // the fragment to still be attached, because requireActivity and
                        // requireContext throw otherwise.
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val resBody = response.body()
                            if (resBody != null && resBody.isNotEmpty()) {

                                if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "Reckon") {
                                    // This stays null when selectedBusiness is not a
                                    // ReckonBooksResponse, so such a value always goes through the
                                    // confirmation dialog once an account id is stored.
                                    val isSubscribed = if (selectedBusiness is ReckonBooksResponse) selectedBusiness.isSubscribed else null
                                    // No account selected yet, or a subscribed book: select directly; otherwise ask first
                                    if (resBody[0].selectedAccountId.equals(null))
                                        selectFreshBooksBusinessReckon(selectedBusiness)
                                    else {
                                        if (isSubscribed == true)
                                            selectFreshBooksBusinessReckon(selectedBusiness)
                                        else {
                                            val bookName = if (selectedBusiness is ReckonBooksResponse) selectedBusiness.bookName else null
                                            DialogUtil.showTwoButtonDialog(
                                                    requireContext(),
                                                    "",
                                                    String.format(requireContext().getString(R.string.freshbooks_owner_company_confirmation), bookName),
                                                    requireContext().getString(R.string.ok),
                                                    requireContext().getString(R.string.cancel),
                                                    object : DialogUtil.OnAlertOptionSelection {
                                                        override fun onOptionSelected(isPositive: Boolean) {
                                                            if (isPositive)
                                                                selectFreshBooksBusinessReckon(selectedBusiness)
                                                        }
                                                    }
                                            )
                                        }
                                    }
                                } else {
                                    val selectedBusinessId = resBody[0].selectedBusinessId
                                    // A zero id selects the business directly. Any other id asks
                                    // the user to confirm before the current business is replaced.
                                    if (selectedBusinessId == 0)
                                        selectFreshBooksBusiness(selectedBusiness)
                                    else {
                                        // Types other than the two member responses give a null
                                        // name, and String.format then prints "null" in the
                                        // message.
                                        val bookName = when (selectedBusiness) {
                                            is FreshBooksBusinessMembersResponse -> selectedBusiness.name
                                            is ZarMoneyBusniessMembersResponse -> selectedBusiness.name
                                            else -> null
                                        }
                                        DialogUtil.showTwoButtonDialog(
                                                requireContext(),
                                                "",
                                                String.format(requireContext().getString(R.string.freshbooks_owner_company_confirmation), bookName),
                                                requireContext().getString(R.string.ok),
                                                requireContext().getString(R.string.cancel),
                                                object : DialogUtil.OnAlertOptionSelection {
                                                    override fun onOptionSelected(isPositive: Boolean) {
                                                        if (isPositive)
                                                            selectFreshBooksBusiness(selectedBusiness)
                                                    }
                                                }
                                        )
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<GetCompanyByLoggedInCompanyIdResponse>>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt getCompanyByLoggedInCompanyId error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            // Offline, no request is sent and no progress dialog is shown.
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

    /**
     * Builds a signup request from the values stored in preferences and the chosen business. The
     * stored email fills tag, emailId, createdBy and assignTo. The role is always OWNER, and a new
     * password is generated on every call.
     */
    fun <T> createAccountFromASByFreshBooksBusinessMember(selectedBusiness: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val request = FreshBooksSignupRequestAS()

                request.registrationId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyPushRegId")
                request.tag = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                request.firstName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserFirstName")
                request.lastName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserLastName")
                request.emailId = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                request.password = PasswordUtils.generatePassword()
                request.registeredByFreshbook = true
                request.createdBy = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                request.assignTo = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserEmail")
                request.role = UserType.OWNER.userType
                request.roleId = UserType.OWNER.userId
                request.loggedInCompanyId = AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                request.loggedInCompanyName = AppSharedPref.getStringPreferences(requireContext(), "prefKeyUserCompany")
                request.mobileDeviceType = "Android"

                // This when has no else branch, so any other type sends the request without
                // company, business or integration fields.
                when (selectedBusiness) {
                    is FreshBooksBusinessMembersResponse -> {
                        request.company = selectedBusiness.name
                        request.businessId = selectedBusiness.id
                        request.accountId = selectedBusiness.accountId
                        request.freshBooksBusinessName = selectedBusiness.name
                        request.canPushFreshBooksBill = selectedBusiness.canPushFreshBooksBill
                        request.integrationWith = "FreshBooks"
                        request.isIntegrationSoftwareConnected = true
                    }
                    is ZarMoneyBusniessMembersResponse -> {
                        request.company = selectedBusiness.name
                        request.businessId = selectedBusiness.id
                        // ZarMoney has no separate account id, so the name is sent instead. A null
                        // name becomes the text "null".
                        request.accountId = selectedBusiness.name.toString()
                        request.freshBooksBusinessName = selectedBusiness.name
                        // canPushFreshBooksBill is taken from the member only for FreshBooks.
                        // ZarMoney and Reckon always send true.
                        request.canPushFreshBooksBill = true
                        request.integrationWith = "ZarMoney"
                        request.isIntegrationSoftwareConnected = true
                    }
                    is ReckonBooksResponse -> {
                        request.company = selectedBusiness.bookName
                        // Reckon books have no business id, so 0 is sent and the book id goes in
                        // accountId as text.
                        request.businessId = 0
                        request.accountId = selectedBusiness.bookId.toString()
                        request.freshBooksBusinessName = selectedBusiness.bookName
                        request.canPushFreshBooksBill = true
                        request.integrationWith = "Reckon"
                        request.isIntegrationSoftwareConnected = true
                    }
                }

                request.appVersion = "3.1"
                val call = ApiConnection.createAccountFromAS(request)

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<SignupLoginResponse> {
                    override fun onResponse(
                            call: Call<SignupLoginResponse>,
                            response: Response<SignupLoginResponse>
                    ) {
                        println("MMC Receipt createAccountFromAS success " + Gson().toJson(response.body()) + "/n" + response.body().toString())
                        DialogUtil.hideProgress(requireActivity())
                        // Statuses other than 200 are dropped with no dialog. With a 200, a null
                        // body or a success that is not true shows the server message, which may
                        // be null.
                        if (response.code() == 200) {
                            val resBody = response.body()
                            if (resBody != null && resBody.success == true) {
                                // The connected flag is stored before saveUserDetailsAndGo runs,
                                // so it is already set when that method uses the response.
                                AppSharedPref.setBooleanPreferences(requireContext(), "prefKeyIsIntegrationSoftwareConnected", true)
                                saveUserDetailsAndGo(resBody)
                            } else {
                                DialogUtil.showOkButtonDialog(requireContext(), "", resBody?.message)
                            }
                        }
                    }

                    // Transport errors and failures while reading the body both end here with the
                    // generic error dialog.
                    override fun onFailure(call: Call<SignupLoginResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        println("MMC Receipt createAccountFromAS error ${t.message}")
                        DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.something_went_wrong_title), getString(R.string.something_went_wrong_message))
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(requireContext(), getString(R.string.msg_net_not_found_title), getString(R.string.msg_net_not_found_message))
        }
    }

}
