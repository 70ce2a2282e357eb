package com.calreria.mmcreceipt.activities.ui.account_setting

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.utility.AppSharedPref

class AccountSettingFragment : Fragment(), View.OnClickListener {

    /**
     * Here we are saving the user detail on the basis of user email id and do the following
     * things as well:
     *
     * 1. Jump to the home screen.
     *
     * @param getUserDetailByEmailIdResponse user detail fetched on the basis of user email
     * id; only the first entry is used.
     */
    private fun saveUserDetailsAndGo1(getUserDetailByEmailIdResponse: List<GetCompanyDetailsByEmailIdResponse>?) {

        // Each requireContext() call throws IllegalStateException if the fragment is detached, so
        // this method must run while it is attached. A null list makes every field below null, but
        // an empty list makes get(0) throw at the first field read.
        requireContext().let { AppSharedPref.setBooleanPreferences(it, "prefKeyIsUserLoggedIn", true) }

        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserType",
                getUserDetailByEmailIdResponse?.get(0)?.role)
        }

        // The email id doubles as the user name; the same value is saved again under the email
        // key.
        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserName",
                getUserDetailByEmailIdResponse?.get(0)?.emailId)
        }

        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserCompany",
                getUserDetailByEmailIdResponse?.get(0)?.name)
        }

        requireContext().let {
            AppSharedPref.setIntPreferences(
                it,
                "prefKeyUserCompanyId",
                getUserDetailByEmailIdResponse?.get(0)?.companyId)
        }

        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserEmail",
                getUserDetailByEmailIdResponse?.get(0)?.emailId)
        }
        requireContext().let {
            AppSharedPref.setIntPreferences(
                it,
                "prefKeyUserId",
                getUserDetailByEmailIdResponse?.get(0)?.id)
        }
        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserFirstName",
                getUserDetailByEmailIdResponse?.get(0)?.firstName)
        }
        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserLastName",
                getUserDetailByEmailIdResponse?.get(0)?.lastName)
        }
        requireContext().let {
            AppSharedPref.setStringPreferences(
                it,
                "prefKeyUserSubscriptionType",
                getUserDetailByEmailIdResponse?.get(0)?.subscriptionType)
        }
      requireContext().let {
          AppSharedPref.setStringPreferences(
              it,
              "prefKeyUserSubscriptionExpiryDate",
              getUserDetailByEmailIdResponse?.get(0)?.subscriptionExpiryDate)
      }

       requireContext().let {
           AppSharedPref.setIntPreferences(
               it,
               "prefKeyUserSubscriptionGracePeriod",
               getUserDetailByEmailIdResponse?.get(0)?.gracePeriod)
       }
        requireContext().let { AppSharedPref.setStringPreferences(

            it,
            "prefKeyUserEmailInAddress",
            getUserDetailByEmailIdResponse?.get(0)?.emailInAddress
        ) }

        // The Boolean flags are written only when the response carries a value. On null, the flag
        // already stored is left as it was.
        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.isFreshbookAuthorize?.let { it1 ->
            AppSharedPref.setBooleanPreferences(
                it,
                "prefKeyUserAuthorizedWithFreshBooks",
                it1)
        } }

        requireContext().let {

            AppSharedPref.setStringPreferences(
            it,
            "prefKeySelectedFreshBooksBusinessName",
            getUserDetailByEmailIdResponse?.get(0)?.selectedFreshBooksBusinessName)
        }


        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.isPartnerPracticeAccount?.let { it1 ->
            AppSharedPref.setBooleanPreferences(it, "prefKeyIsPartnerPracticeAccount",
            it1
            )
        } }


        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.canPushFreshBooksBill?.let { it1 ->
            AppSharedPref.setBooleanPreferences(it, "prefKeyCanPushFreshbooksBill",
                it1
            )
        } }

        // The integration name is also skipped on null, unlike the string fields above, which are
        // passed through even when null.
        requireContext().let { getUserDetailByEmailIdResponse?.get(0)?.integrationWith?.let { it1 ->
            AppSharedPref.setStringPreferences(it, "prefKeyIntegrationWith",
                it1
            )
        } }


        // The match is exact and case-sensitive: "Reckon" stores true, while any other named
        // integration, including "reckon", stores false.
        val selection = getUserDetailByEmailIdResponse?.get(0)?.integrationWith?.let {
            it == "Reckon"
        }

        // Only stored when the response names an integration
        if (selection != null) {
            requireContext().let { AppSharedPref.setBooleanPreferences(it, "prefKeyIsIntegrationSoftwareConnected",
                selection
            ) }
        }

        // The launch of MainActivity is requested before the current activity is recreated, and
        // both need the fragment still attached.
        startActivity(Intent(requireContext(), MainActivity::class.java))
        requireActivity().recreate()
    }

    companion object {

    }
}
