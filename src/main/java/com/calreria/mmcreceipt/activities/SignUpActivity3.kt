/*
 * Finishes sign-up by collecting two platform choices and two optional texts, then creating the
 * owner account. On start, two independent server calls fill the integration and communication
 * spinners. Each spinner's adapter is bound to one of the activity's label lists, so each callback
 * edits its list and then refreshes that adapter. Pressing the sign-up image builds one request
 * from the earlier steps' extras, the spinner selections and the text fields, and sends it behind
 * a progress dialog. A successful reply is stored, logged as sign_up and replaced by the profile
 * step in a fresh task; any other outcome keeps the user here with a dialog.
 */
package com.calreria.mmcreceipt.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.apis.ApiConnection
import com.calreria.mmcreceipt.dialogs.DialogUtil
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.GetAllCountriesResponse
import com.calreria.mmcreceipt.model.IntegrationCommunicationPlatformsResponse
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.model.SignupRequest
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.NetworkUtil
import com.calreria.mmcreceipt.utility.ProjectUtils
import com.calreria.mmcreceipt.utility.UserType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Third and last sign-up step. The user picks the accounting software and the communication
 * platform they use (both lists come from the server) and may say why they chose the app; the
 * account is then created with POST /api/User/SaveUser from these answers and everything steps one
 * and two passed on. A created account is logged in and goes on to complete its profile
 * (SaveUserDetailsActivity), which then opens MainActivity with the welcome popup.
 */
class SignUpActivity3 : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in initView rather than declared, so nothing here may be touched before onCreate has
     * run.
     */
    private lateinit var mContext: Context
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var integrationSpinner: Spinner
    private lateinit var communicationSpinner: Spinner

    // Spinner labels; each list is filled from the server response entry for entry, in order.
    private val integrationPlatformsAL = ArrayList<String>()
    private val communicationPlatformsAL = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title
        setContentView(R.layout.activity_sign_up_3)
        initView()
    }

    private fun initView() {
        mContext = this@SignUpActivity3
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        findViewById<ImageView>(R.id.sign_up_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        ProjectUtils.makeLinks(findViewById(R.id.sign_in_tv), Pair("Log In", View.OnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }))

        integrationSpinner = findViewById(R.id.integration_spinner)
        communicationSpinner = findViewById(R.id.communication_spinner)
        integrationSpinner.adapter = platformAdapter(integrationPlatformsAL)
        communicationSpinner.adapter = platformAdapter(communicationPlatformsAL)

        // Both requests run at once and finish in any order; each callback writes only its own
        // list and spinner, so they never interfere. Offline, neither runs and both spinners stay
        // empty.
        if (NetworkUtil.isOnline(mContext)) {
            getPlatforms(ApiConnection.getAllIntegrationPlatforms(), integrationPlatformsAL, integrationSpinner)
            getPlatforms(ApiConnection.getAllCommunicationPlatforms(), communicationPlatformsAL, communicationSpinner)
        } else {
            DialogUtil.showOkButtonDialog(
                mContext,
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
        }
    }

    private fun platformAdapter(platforms: ArrayList<String>): ArrayAdapter<String> {
        // hint_item styles the closed spinner and custom_dropdown_item the open list.
        val adapter = ArrayAdapter(mContext, R.layout.hint_item, platforms)
        adapter.setDropDownViewResource(R.layout.custom_dropdown_item)
        return adapter
    }

    /**
     * Fills one spinner with the platform names. Only a successful reply changes the list; the
     * first platform is then preselected.
     */
    private fun getPlatforms(
        call: Call<FreshBooksGenricResponse<List<IntegrationCommunicationPlatformsResponse>>>,
        platforms: ArrayList<String>,
        spinner: Spinner
    ) {
        call.enqueue(object : Callback<FreshBooksGenricResponse<List<IntegrationCommunicationPlatformsResponse>>> {
            override fun onResponse(
                call: Call<FreshBooksGenricResponse<List<IntegrationCommunicationPlatformsResponse>>>,
                response: Response<FreshBooksGenricResponse<List<IntegrationCommunicationPlatformsResponse>>>
            ) {
                // Logs the whole reply as JSON, which holds only platform entries.
                println("MMC Receipt getPlatforms success ${Gson().toJson(response.body())}")
                val data = response.body()?.data
                // All three checks must pass before the list is touched. For example, a 200 reply
                // with success false leaves the list as it was, empty on first load. Its spinner
                // then has no selection, and createAccount sends null for that platform.
                if (response.code() == 200 && response.body()?.success == true && data != null) {
                    platforms.clear()
                    // Names keep the server's order; a null name becomes the text "null" through
                    // Kotlin's toString on a nullable value.
                    data.forEach { platforms.add(it.name.toString()) }
                    (spinner.adapter as ArrayAdapter<*>).notifyDataSetChanged()
                    // Passing false selects the first entry without animating; the check avoids
                    // selecting in an empty list.
                    if (platforms.isNotEmpty()) spinner.setSelection(0, false)
                }
            }

            override fun onFailure(
                call: Call<FreshBooksGenricResponse<List<IntegrationCommunicationPlatformsResponse>>>,
                t: Throwable
            ) {
                // A network failure only logs, leaving the spinner as it was with no message to
                // the user.
                println("MMC Receipt getPlatforms error ${t.message}")
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sign_up_iv -> createAccount()
            // Returns to the previous sign-up step with its entries as they were.
            R.id.ivBack -> onBackPressed()
        }
    }

    /**
     * Sends the new owner account. The steps before have already checked every required field,
     * so this step adds only what the user picked here.
     */
    private fun createAccount() {
        // Checked before any request is built, so an offline tap sends nothing and shows no
        // progress dialog.
        if (!NetworkUtil.isOnline(mContext)) {
            DialogUtil.showOkButtonDialog(
                mContext,
                getString(R.string.msg_net_not_found_title),
                getString(R.string.msg_net_not_found_message)
            )
            return
        }
        // Every field from the earlier steps comes from this activity's extras; a missing key
        // gives null in the request, not an error here. The same email fills emailId, tag,
        // createdBy and assignTo. The registration id comes from the stored "prefKeyFCMToken"
        // preference, which is null if nothing was stored.
        val extras = intent.extras
        val email = extras?.getString("email")
        // The country extra arrives as a whole object; only its name and ID go into the request,
        // both null if the extra is absent.
        val country = extras?.get("country") as GetAllCountriesResponse?
        val request = SignupRequest(
            company = extras?.getString("company"),
            emailId = email,
            firstName = extras?.getString("firstName"),
            lastName = extras?.getString("lastName"),
            password = extras?.getString("password"),
            registrationId = AppSharedPref.getStringPreferences(this, "prefKeyFCMToken"),
            tag = email,
            isRegisteredByFreshbook = false,
            createdBy = email,
            assignTo = email,
            role = UserType.OWNER.userType,
            roleId = UserType.OWNER.userId,
            mobileDeviceType = "Android",
            appVersion = "3.1",
            phoneNumber = extras?.getString("phoneNumber"),
            isPartnerPracticeAccount = false,
            country = country?.countryName,
            countryId = country?.countryID,
            referredBy = extras?.getString("referredBy"),
            integrationPlatform = integrationSpinner.selectedItem as String?,
            communicationPlatform = communicationSpinner.selectedItem as String?,
            otherPlatform = findViewById<TextInputEditText>(R.id.other_platform_et).text.toString().trim(),
            reasonForChoosingMMC = findViewById<TextInputEditText>(R.id.reason_et).text.toString().trim()
        )
        // The try covers building and enqueuing the call; a throw there is only printed. If it
        // happens before showProgress, no dialog is left open.
        try {
            val call = ApiConnection.createAccount(request)
            // Shown after the call is built and hidden in both callbacks, so every reply or
            // failure closes it before any dialog appears.
            DialogUtil.showProgress(this)
            call.enqueue(object : Callback<SignupLoginResponse> {
                override fun onResponse(call: Call<SignupLoginResponse>, response: Response<SignupLoginResponse>) {
                    // The body carries the new session's tokens, so only the status is logged.
                    println("MMC Receipt createAccount success " + response.code())
                    DialogUtil.hideProgress(this@SignUpActivity3)
                    // Any status other than 200 gets the generic message. A 200 reply is then
                    // split on its success flag: success opens the next step, and failure shows
                    // the server's own message with an empty title.
                    if (response.code() == 200) {
                        val signupResponse = response.body()
                        if (signupResponse?.success == true) {
                            saveUserDetailsAndGo(signupResponse)
                        } else {
                            DialogUtil.showOkButtonDialog(mContext, "", signupResponse?.message)
                        }
                    } else {
                        DialogUtil.showOkButtonDialog(
                            mContext,
                            getString(R.string.something_went_wrong_title),
                            getString(R.string.something_went_wrong_message)
                        )
                    }
                }

                // Transport failures, such as no connection, get the same generic dialog as a bad
                // status.
                override fun onFailure(call: Call<SignupLoginResponse>, t: Throwable) {
                    DialogUtil.hideProgress(this@SignUpActivity3)
                    println("MMC Receipt createAccount error " + t.message)
                    DialogUtil.showOkButtonDialog(
                        mContext,
                        getString(R.string.something_went_wrong_title),
                        getString(R.string.something_went_wrong_message)
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the new session the way the other sign-up paths do, logs the sign_up event, and opens
     * the profile step as the only screen left.
     */
    private fun saveUserDetailsAndGo(loginResponse: SignupLoginResponse) {
        // The logged-in flag is written first, then the tokens and profile fields. The user id,
        // company id and grace period are stored as ints, and emailId is stored under both the
        // user name and email keys.
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsUserLoggedIn", true)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLoginAccessToken", loginResponse.accessToken)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLoginRefreshToken", loginResponse.refreshToken)
        AppSharedPref.setStringPreferences(this, "prefKeyUserType", loginResponse.userType)
        AppSharedPref.setStringPreferences(this, "prefKeyUserName", loginResponse.emailId)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompany", loginResponse.company)
        AppSharedPref.setIntPreferences(this, "prefKeyUserCompanyId", loginResponse.companyId)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmail", loginResponse.emailId)
        AppSharedPref.setIntPreferences(this, "prefKeyUserId", loginResponse.id)
        AppSharedPref.setStringPreferences(this, "prefKeyUserFirstName", loginResponse.firstName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserLastName", loginResponse.lastName)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionType", loginResponse.subscriptionType)
        AppSharedPref.setStringPreferences(this, "prefKeyUserSubscriptionExpiryDate", loginResponse.subscriptionExpiryDate)
        AppSharedPref.setIntPreferences(this, "prefKeyUserSubscriptionGracePeriod", loginResponse.gracePeriod)
        AppSharedPref.setStringPreferences(this, "prefKeyUserEmailInAddress", loginResponse.emailInAddress)
        AppSharedPref.setBooleanPreferences(this, "prefKeyIsPartnerPracticeAccount", loginResponse.isPartnerPracticeAccount)
        AppSharedPref.setBooleanPreferences(this, "prefKeyCanPushFreshbooksBill", loginResponse.canPushFreshBooksBill)
        AppSharedPref.setStringPreferences(this, "prefKeyIntegrationWith", loginResponse.integrationWith)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultCurrency", loginResponse.mmcDefaultCurrency)
        AppSharedPref.setStringPreferences(this, "prefKeyUserCompanyDefaultSymbol", loginResponse.mmcDefaultCurrencySymbol)

        // One bundle serves both analytics loggers, so both record the same sign_up event with the
        // same fields, with "signup_with" fixed to "Email" for this path.
        val bundle = bundleOf(
            "company" to loginResponse.company,
            "firstName" to loginResponse.firstName,
            "lastName" to loginResponse.lastName,
            "email" to loginResponse.emailId,
            "signup_with" to "Email"
        )
        firebaseAnalytics.logEvent("sign_up", bundle)
        AppEventsLogger.newLogger(this).logEvent("sign_up", bundle)

        // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back in the profile step
        // cannot return to any sign-up screen. Only the first and last names are passed on;
        // everything else is read from the stored preferences.
        startActivity(
            Intent(mContext, SaveUserDetailsActivity::class.java)
                .putExtra("userFirstname", loginResponse.firstName)
                .putExtra("userLastName", loginResponse.lastName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        // Ends this activity explicitly as well, after the profile step has been started.
        finish()
    }
}
