package com.calreria.mmcreceipt.activities.ui.account_setting

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.QBOConnectDisConnectRes
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountSettingFragment : Fragment(), View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var businessRV: RecyclerView

    companion object {

    }

    /**
     * This stores the whole login session in shared preferences, logs a sign_up event, and then
     * opens MainActivity.
     */
    private fun saveUserDetailsAndGo(loginResponse: SignupLoginResponse)
    {
        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyIsUserLoggedIn",
                true
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserLoginAccessToken",
                loginResponse.accessToken
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserLoginRefreshToken",
                loginResponse.refreshToken
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserType",
                loginResponse.userType
        )
        // The email id is stored under both the user name key and the user email key.
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserName",
                loginResponse.emailId
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserCompany",
                loginResponse.company
        )

        AppSharedPref.setIntPreferences(
                requireContext(),
                "prefKeyUserCompanyId",
                loginResponse.companyId
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserEmail",
                loginResponse.emailId
        )
        AppSharedPref.setIntPreferences(
                requireContext(),
                "prefKeyUserId",
                loginResponse.id
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserFirstName",
                loginResponse.firstName
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserLastName",
                loginResponse.lastName
        )

        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserSubscriptionType",
                loginResponse.subscriptionType
        )
        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserSubscriptionExpiryDate",
                loginResponse.subscriptionExpiryDate
        )

        AppSharedPref.setIntPreferences(
                requireContext(),
                "prefKeyUserSubscriptionGracePeriod",
                loginResponse.gracePeriod
        )

        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeySelectedFreshBooksBusinessName",
                loginResponse.selectedFreshBooksBusinessName
        )

        AppSharedPref.setStringPreferences(
                requireContext(),
                "prefKeyUserEmailInAddress",
                loginResponse.emailInAddress
        )

        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyUserAuthorizedWithFreshBooks",
                loginResponse.isFreshbookAuthorize
        )

        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyIsPartnerPracticeAccount",
                loginResponse.isPartnerPracticeAccount
        )

        AppSharedPref.setBooleanPreferences(
                requireContext(),
                "prefKeyCanPushFreshbooksBill",
                loginResponse.canPushFreshBooksBill
        )

        AppSharedPref.setStringPreferences(
            requireContext(),
            "prefKeyIntegrationWith",
            loginResponse.integrationWith
        )

        // The same bundle goes to both Firebase Analytics and the Facebook app events logger, so
        // both receive identical parameters.
        val bundle = bundleOf(
                "company" to loginResponse.company,
                "firstName" to loginResponse.firstName,
                "lastName" to loginResponse.lastName,
                "email" to loginResponse.emailId,
                "signup_with" to loginResponse.integrationWith
        )
        firebaseAnalytics.logEvent("sign_up", bundle)
        AppEventsLogger.newLogger(requireContext()).logEvent("sign_up", bundle)

        // Every preference write above comes before this line, so they are all issued before
        // MainActivity is started and the current activity is recreated.
        startActivity(Intent(requireContext(), MainActivity::class.java))
        requireActivity().recreate()
    }


    private fun connectDisconnectWithQBO(isConnect: Boolean) {
        // When offline, no request is made and no state changes; only the no-network dialog
        // appears.
        if (NetworkUtil.isOnline(requireContext())) {

            // This catch covers only reading preferences, building the call and enqueueing it; the
            // callbacks run later and are outside it.
            try {
                val companyId = AppSharedPref.getIntPreferences(
                    requireContext(),
                    "prefKeyUserCompanyId"
                )

                val realmID = AppSharedPref.getStringPreferences(
                    requireContext(),
                    "prefKeyQBORealmId"
                )

                // Connecting sends the stored realm id together with the company id, while
                // disconnecting sends only the company id.
                val call =
                    if (isConnect) ApiConnection.connectWithQBO(realmID, companyId) else ApiConnection.disconnectWithQBO(
                        companyId
                    )

                DialogUtil.showProgress(requireActivity())
                // The progress dialog is shown only once the call is built, and both onResponse
                // and onFailure hide it, so every enqueued request closes it exactly once.
                call.enqueue(object :
                    Callback<FreshBooksGenricResponse<QBOConnectDisConnectRes>> {
                    override fun onResponse(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        response: Response<FreshBooksGenricResponse<QBOConnectDisConnectRes>>
                    ) {
                        println("MMC Receipt connectDisconnectWithQBO success " + Gson().toJson(response.body()) + "/n" + response.body())
                        DialogUtil.hideProgress(requireActivity())
                        // For any HTTP code other than 200, the dialog is hidden but no message is
                        // shown and the button, list and stored flag keep their previous state.
                        if (response.code() == 200) {
                            val resObj = response.body()

                            // Both the body's success flag and its own statuscode of 200 are
                            // required; an HTTP 200 carrying success false goes to the toast
                            // branch.
                            if (resObj?.success == true && resObj.statuscode != null && resObj.statuscode == 200) {

                                // The screen follows the server's reported isQuickBooksConnected
                                // value, not isConnect, so a connect request answered as not
                                // connected still shows the connect state.
                                if (resObj.data != null && resObj.data?.isQuickBooksConnected == true) {
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).text =
                                        getString(R.string.disconnect_from_qbo)
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).setBackgroundColor(
                                        rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(
                                            R.color.colorOrangePrimary
                                        )
                                    )
                                    // The business list is shown only while the button offers to
                                    // disconnect, and hidden in the other branch.
                                    businessRV.visibility = View.VISIBLE

                                    // The condition above guarantees data is non-null here, so
                                    // this stores true.
                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsQBOConnected",
                                        resObj.data!!.isQuickBooksConnected == true
                                    )

                                } else {
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).text =
                                        getString(R.string.connect_to_qbo)
                                    rootView.findViewById<TextView>(R.id.qboConDisConTv).setBackgroundColor(
                                        rootView.findViewById<TextView>(R.id.qboConDisConTv).context.getColor(
                                            R.color.colorLightGreen
                                        )
                                    )
                                    businessRV.visibility = View.GONE

                                    AppSharedPref.setBooleanPreferences(
                                        requireContext(),
                                        "prefKeyIsQBOConnected",
                                        resObj.data?.isQuickBooksConnected!!
                                    )
                                }
                            } else {
                                // The server's message is shown as it is, and the integration
                                // options are offered again.
                                ProjectUtils.showToast(requireContext(), resObj?.message)
                                showIntegrationOption()
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>,
                        t: Throwable
                    ) {
                        DialogUtil.hideProgress(requireActivity())
                        showIntegrationOption()
                        println("MMC Receipt connectDisconnectWithQBO error " + t.message)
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
