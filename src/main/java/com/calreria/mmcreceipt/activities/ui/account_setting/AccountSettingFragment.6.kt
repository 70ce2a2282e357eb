package com.calreria.mmcreceipt.activities.ui.account_setting

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountSettingFragment : Fragment(), View.OnClickListener {

    companion object

    /**
     * Sends the chosen business of one of three response types to the server as the account to
     * connect. Only FreshBooksBusinessMembersResponse, ZarMoneyBusniessMembersResponse and
     * ReckonBooksResponse are mapped. Any other type still sends a request, carrying empty
     * strings, a null Id and false flags.
     */
    private fun <T> selectFreshBooksBusiness(business: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                var accountId = ""
                var Id: Int? = null
                var name = ""
                var canPushFreshBooksBill = false
                var isFreshBooksConnected = false
                var integrationWith = ""


                when (business) {
                    is FreshBooksBusinessMembersResponse -> {
                        accountId = business.accountId.toString()
                        Id = business.id
                        name = business.name.toString()
                        canPushFreshBooksBill = business.canPushFreshBooksBill
                        isFreshBooksConnected = true
                        integrationWith = "FreshBooks"
                    }
                    is ZarMoneyBusniessMembersResponse -> {
                        // This type has no separate account id field, so its name is sent as both
                        // accountId and name.
                        accountId = business.name.toString()
                        Id = business.id
                        name = business.name.toString()
                        canPushFreshBooksBill = true
                        isFreshBooksConnected = true
                        integrationWith = "ZarMoney"
                    }
                    is ReckonBooksResponse -> {
                        accountId = business.bookId.toString()
                        // A Reckon book is identified by bookId in accountId, so Id is fixed at 0
                        // rather than left null.
                        Id = 0
                        name = business.bookName.toString()
                        canPushFreshBooksBill = true
                        isFreshBooksConnected = true
                        integrationWith = "Reckon"
                    }
                }
                val call: Call<BaseResponse> =
                    ApiConnection.updateFreshbookBusinessAccountId(
                        accountId,
                        Id,
                        name,
                        userCompanyId,
                        true,
                        canPushFreshBooksBill,
                        integrationWith,
                        isFreshBooksConnected,
                    )

                // The progress dialog is shown only after the call is built. If building it
                // throws, the catch below runs and no dialog is left open.
                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    // The callbacks call requireActivity and requireContext, which throw if the
                    // fragment is no longer attached when the response arrives.
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        // For an error status the body is null, so the logged JSON reads "null".
                        val logMessage = "MMC Receipt selectFreshBooksBusiness success ${
                            Gson().toJson(
                                response.body()
                            )
                        }" + "/n" + response.body().toString()
                        println(logMessage)
                        // Hidden before the status check so the dialog closes on every response,
                        // not only on success.
                        DialogUtil.hideProgress(requireActivity())
                        // Only exactly 200 counts as success. Any other code closes the dialog
                        // with no message to the user.
                        if (response.code() == 200) {
                            val dataResponse = response.body()
                            ProjectUtils.showToast(
                                requireContext(),
                                "<b>$name</b> connected successfully."
                            )
                            // The ZarMoney business id is stored only after the server accepted
                            // the selection.
                            if (business is ZarMoneyBusniessMembersResponse) {
                                AppSharedPref.setIntPreferences(
                                    requireContext(), "prefKeyZarMoneyConnectedBusinessId",
                                    business.id
                                )
                            }
                            // This branches on the integration stored in preferences, not on the
                            // integrationWith value just sent. The next screen therefore depends
                            // on what was saved earlier.
                            if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "Reckon") {
                                getReckonMultipleBooks()
                            } else {
                                findNavController().navigate(R.id.action_nav_account_setting_to_nav_view_upload)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        val logMessage = "MMC Receipt selectFreshBooksBusiness error ${t.message}"
                        println(logMessage)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                // This catches only exceptions thrown while setting up the request. Exceptions
                // raised inside the callbacks are not caught here.
                ex.printStackTrace()
            }
        } else {
            DialogUtil.showOkButtonDialog(
                requireContext(),
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    /**
     * Same flow as selectFreshBooksBusiness, but it posts to the Reckon-specific endpoint and
     * differs in the flags it sends.
     */
    private fun <T> selectFreshBooksBusinessReckon(business: T) {
        if (NetworkUtil.isOnline(requireContext())) {
            try {
                val userCompanyId =
                    AppSharedPref.getIntPreferences(requireContext(), "prefKeyUserCompanyId")
                var accountId = ""
                var Id: Int? = null
                var name = ""
                var canPushFreshBooksBill = false
                var isFreshBooksConnected = false
                var integrationWith = ""


                // Only the ReckonBooksResponse branch sets isFreshBooksConnected and
                // integrationWith. For the other two types, false and an empty string are sent.
                when (business) {
                    is FreshBooksBusinessMembersResponse -> {
                        accountId = business.accountId.toString()
                        Id = business.id
                        name = business.name.toString()
                        canPushFreshBooksBill = business.canPushFreshBooksBill
                    }
                    is ZarMoneyBusniessMembersResponse -> {
                        accountId = business.name.toString()
                        Id = business.id
                        name = business.name.toString()
                        canPushFreshBooksBill = true
                    }
                    is ReckonBooksResponse -> {
                        accountId = business.bookId.toString()
                        Id = 0
                        name = business.bookName.toString()
                        canPushFreshBooksBill = true
                        isFreshBooksConnected = true
                        integrationWith = "Reckon"
                    }
                }
                val call: Call<BaseResponse> =
                    ApiConnection.updateFreshbookBusinessAccountIdReckon(
                        accountId,
                        Id,
                        name,
                        userCompanyId,
                        true,
                        canPushFreshBooksBill,
                        integrationWith,
                        isFreshBooksConnected,
                    )

                DialogUtil.showProgress(requireActivity())
                call.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        val logMessage = "MMC Receipt selectFreshBooksBusiness success ${
                            Gson().toJson(
                                response.body()
                            )
                        }" + "/n" + response.body().toString()
                        println(logMessage)
                        DialogUtil.hideProgress(requireActivity())
                        if (response.code() == 200) {
                            val dataResponse = response.body()
                            ProjectUtils.showToast(
                                requireContext(),
                                "<b>$name</b> connected successfully."
                            )
                            if (business is ZarMoneyBusniessMembersResponse) {
                                AppSharedPref.setIntPreferences(
                                    requireContext(), "prefKeyZarMoneyConnectedBusinessId",
                                    business.id
                                )
                            }
                            if (AppSharedPref.getStringPreferences(requireContext(), "prefKeyIntegrationWith") == "Reckon") {
                                // Only this variant marks the integration software as connected,
                                // and only when the stored integration is Reckon. This happens
                                // before more books are fetched.
                                AppSharedPref.setBooleanPreferences(
                                    requireContext(),
                                    "prefKeyIsIntegrationSoftwareConnected", true
                                )
                                getReckonMultipleBooks()
                            } else {
                                findNavController().navigate(R.id.action_nav_account_setting_to_nav_view_upload)
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        DialogUtil.hideProgress(requireActivity())
                        val logMessage = "MMC Receipt selectFreshBooksBusiness error ${t.message}"
                        println(logMessage)
                        DialogUtil.showOkButtonDialog(
                            requireContext(),
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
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
