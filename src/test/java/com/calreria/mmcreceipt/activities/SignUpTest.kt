/*
 * Exercises the sign-up, sign-in and profile flows on the JVM under Robolectric: each test starts
 * a real activity, types into and clicks its views, then follows the intent that activity fired to
 * the next screen. The helpers next, signUp and servicePage chain these hops, asserting the target
 * class each time and starting it with the very intent that was fired, so extras pass between
 * steps as they do in the app. Each test then checks the UI (field errors, popups, toasts,
 * snackbars, dialogs) and the server's recorded state and calls, plus the shared preferences the
 * flow wrote.
 */
package com.calreria.mmcreceipt.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.dialogs.SubscriptionPopup
import com.calreria.mmcreceipt.model.GetAllCountriesResponse
import com.calreria.mmcreceipt.phone.ProviderSignIn
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Activities, the server state, preferences and the start/type/click/waitFor helpers used below
 * come from AppTest; each test begins at whatever screen it needs and reaches later screens only
 * through fired intents.
 */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppTest() {

    /** Taps the link in the text view [id], as the user taps "Sign Up" or "Log In". */
    private fun tapLink(activity: Activity, id: Int) {
        val text = activity.findViewById<TextView>(id)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).first().onClick(text)
    }

    /**
     * Checks that the activity just fired an intent for type, then launches type with that same
     * intent, so the next step receives exactly the extras the previous one sent.
     */
    private fun <T : Activity> next(activity: Activity, type: Class<T>): T {
        val intent = nextStarted(activity)
        assertEquals(type.name, intent.component?.className)
        return start(type, intent)
    }

    /** From the login screen through the three sign-up steps; answers the profile step's intent. */
    private fun signUp(email: String, company: String = "Bright Florist"): Intent {
        // Sign-up is entered from the login screen's link, not by starting step 1 directly, so the
        // link's wiring is covered too.
        val login = start(LoginActivity::class.java)
        tapLink(login, R.id.sign_up_tv)
        val step1 = next(login, SignUpActivity1::class.java)
        // The country spinner is empty until the countries arrive, so selecting a position before
        // this wait would have nothing to select.
        waitFor("the countries") { step1.findViewById<Spinner>(R.id.country_spinner).count > 0 }
        type(step1, R.id.company_et, company)
        type(step1, R.id.firstname_et, "Nora")
        type(step1, R.id.lastname_et, "Quinn")
        step1.findViewById<Spinner>(R.id.country_spinner).setSelection(6)
        type(step1, R.id.phone_et, "+1 555 010 2030")
        // Step 1 passes its answers to step 2 as intent extras; next() carries them forward.
        click(step1, R.id.goNext)
        val step2 = next(step1, SignUpActivity2::class.java)
        type(step2, R.id.email_et, email)
        type(step2, R.id.pass_et, "Nora#2024")
        type(step2, R.id.confirm_pass_et, "Nora#2024")
        click(step2, R.id.sign_up_iv)
        val step3 = next(step2, SignUpActivity3::class.java)
        // As in step 1, the platform spinners are filled later, so the selections below wait for
        // them.
        waitFor("the platforms") { step3.findViewById<Spinner>(R.id.communication_spinner).count > 0 }
        step3.findViewById<Spinner>(R.id.integration_spinner).setSelection(2)
        step3.findViewById<Spinner>(R.id.communication_spinner).setSelection(3)
        type(step3, R.id.reason_et, "Receipts by email")
        click(step3, R.id.sign_up_iv)
        // The profile intent is returned unstarted so callers can check its extras or start
        // SaveUserDetailsActivity with it themselves.
        val profile = nextStarted(step3)
        assertEquals(SaveUserDetailsActivity::class.java.name, profile.component?.className)
        return profile
    }

    @Test
    fun aNewOwnerSignsUpInThreeStepsAndCanThenLogIn() {
        val profile = signUp("nora.quinn@brightflorist.example")
        assertEquals("Nora", profile.getStringExtra("userFirstname"))
        // The company created by this sign-up is expected to be the newest one in the server's
        // list.
        val company = server.state.companies.last()
        assertEquals("Bright Florist", company.name)
        val owner = server.state.user("nora.quinn@brightflorist.example")
        assertEquals("United States", owner.country)
        assertEquals("+1 555 010 2030", owner.phoneNumber)
        assertEquals("Owner", server.state.membership(owner, company.id).role)
        val answers = server.state.signUps.last()
        assertEquals("Xero", answers.integrationPlatform)
        assertEquals("Slack", answers.communicationPlatform)
        assertEquals("Receipts by email", answers.reasonForChoosingMMC)
        assertEquals(company.id, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        assertEquals("Owner", pref("prefKeyUserType"))

        // Clearing the preferences ends the session that sign-up stored, so the login below has to
        // set the company preference again on its own.
        AppSharedPref.sharedPreferences.edit().clear().commit()
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, "nora.quinn@brightflorist.example")
        type(login, R.id.pass_et, "Nora#2024")
        click(login, R.id.sign_in_iv)
        // A successful login is shown by MainActivity being the next activity fired from the login
        // screen.
        assertEquals(MainActivity::class.java.name, nextStarted(login).component?.className)
        assertEquals("Bright Florist", pref("prefKeyUserCompany"))
    }

    @Test
    fun aNewOwnerCompletesHisProfile() {
        // signUp's intent is used to start the profile screen, so it runs with the extras step 3
        // sent.
        val profile = start(SaveUserDetailsActivity::class.java, signUp("nora.quinn@brightflorist.example"))
        type(profile, R.id.position_et, "Owner")
        type(profile, R.id.address_et, "12 Elm Street")
        type(profile, R.id.city_et, "Portland")
        type(profile, R.id.state_et, "Oregon")
        type(profile, R.id.zip_et, "97201")
        type(profile, R.id.country_et, "United States")
        type(profile, R.id.phone_et, "+1 555 010 2031")
        click(profile, R.id.save_user_iv)
        val main = nextStarted(profile)
        assertEquals("Your details have been saved.", lastToast())
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // The classFrom extra still names step 3, which means the profile screen passes the origin
        // on to MainActivity rather than naming itself.
        assertEquals("SignUpActivity3", main.getStringExtra("classFrom"))
        val owner = server.state.user("nora.quinn@brightflorist.example")
        assertEquals("Portland", owner.city)
        assertEquals("97201", owner.zip)
        assertEquals("+1 555 010 2031", owner.phoneNumber)
    }

    @Test
    fun aNewOwnerIsWelcomedWithTheVideoAndHisEndedTrialStillOpensTheExpireScreen() {
        val profile = start(SaveUserDetailsActivity::class.java, signUp("nora.quinn@brightflorist.example"))
        click(profile, R.id.skip_tv)
        // The city is still null after skipping, so the skip path sends no profile data to the
        // server.
        assertNull("skipping saves nothing", server.state.user("nora.quinn@brightflorist.example").city)
        val main = start(MainActivity::class.java, nextStarted(profile))
        // Opening MainActivity after sign-up must show exactly one SubscriptionPopup; single()
        // fails on zero or on more than one.
        val popup = ShadowDialog.getShownDialogs().filterIsInstance<SubscriptionPopup>().single()
        popup.findViewById<View>(R.id.go_ahead_iv).performClick()
        assertTrue(!popup.isShowing)
        // After the popup closes, the newest dialog is expected to be the welcome video dialog.
        val video = ShadowDialog.getLatestDialog()
        assertTrue(video.isShowing)
        assertNotNull(video.findViewById<YouTubePlayerView>(R.id.youtube_player_view))
        video.findViewById<View>(R.id.btn_skip1).performClick()
        assertTrue(!video.isShowing)
        // Skipping the video must send the new owner to SubscriptionExpireActivity.
        assertEquals(SubscriptionExpireActivity::class.java.name, nextStarted(main).component?.className)
    }

    /** For each (field, value, message): a tap on [button] shows the message on the field, then the value is typed. */
    private fun checkInOrder(activity: Activity, button: Int, checks: List<Triple<Int, String, Int>>) {
        // Every click is expected to stop at the first field that is still invalid. Typing that
        // field's value then moves the check to the next entry, so the list order must match the
        // order in which the screen validates its fields.
        for ((id, value, error) in checks) {
            click(activity, button)
            // The activity's simple name is the assertion message, so a failure shows which step
            // it happened on.
            assertEquals(activity.javaClass.simpleName, activity.getString(error), activity.findViewById<EditText>(id).error)
            type(activity, id, value)
        }
    }

    @Test
    fun theSignUpStepsCheckEachFieldInOrder() {
        val step1 = start(SignUpActivity1::class.java)
        waitFor("the countries") { step1.findViewById<Spinner>(R.id.country_spinner).count > 0 }
        val checks1 = listOf(
            Triple(R.id.company_et, "Bright Florist", R.string.error_company_name),
            Triple(R.id.firstname_et, "Nora", R.string.error_first_name),
            Triple(R.id.lastname_et, "Quinn", R.string.error_last_name),
            Triple(R.id.phone_et, "555-0102", R.string.error_phone_number_blank)
        )
        checkInOrder(step1, R.id.goNext, checks1)
        // After the loop the phone field holds a value that is not blank but fails the pattern
        // check, so the same button now reports the pattern error and no step 2 is started.
        click(step1, R.id.goNext)
        assertEquals("step 1, phone pattern", step1.getString(R.string.error_phone_number_regex), step1.findViewById<EditText>(R.id.phone_et).error)
        assertNull(shadowOf(step1).nextStartedActivity)

        // Step 2 is started directly with the country extra that step 1 would normally pass, so
        // its checks run without going through step 1.
        val extras = Intent(app, SignUpActivity2::class.java).putExtra("country", GetAllCountriesResponse(233, "United States", "USA"))
        val step2 = start(SignUpActivity2::class.java, extras)
        // The email field appears twice: a value without a domain first gets error_email, then the
        // full address gets error_invalid_email. The confirm value is typed differently from the
        // password so that the click after the loop hits the mismatch.
        val checks2 = listOf(
            Triple(R.id.email_et, "nora.quinn", R.string.error_email),
            Triple(R.id.email_et, "nora.quinn@brightflorist.example", R.string.error_invalid_email),
            Triple(R.id.pass_et, "Nora#2024", R.string.error_password),
            Triple(R.id.confirm_pass_et, "Nora#2023", R.string.error_confirm_password)
        )
        checkInOrder(step2, R.id.sign_up_iv, checks2)
        click(step2, R.id.sign_up_iv)
        assertEquals("step 2, passwords differ", step2.getString(R.string.error_confirm_password), step2.findViewById<EditText>(R.id.confirm_pass_et).error)
        assertNull(shadowOf(step2).nextStartedActivity)
    }

    @Test
    fun theProfileStepChecksEachFieldInOrder() {
        val profile = start(SaveUserDetailsActivity::class.java)
        val checks = listOf(
            R.id.position_et to R.string.error_position,
            R.id.address_et to R.string.error_address,
            R.id.city_et to R.string.error_city,
            R.id.state_et to R.string.error_state,
            R.id.zip_et to R.string.error_zip,
            R.id.country_et to R.string.error_country,
            R.id.phone_et to R.string.error_mobile
        )
        // Each field gets only spaces, so its check must trim before testing for blank. The error
        // must land on that field, because every earlier field already holds "x" and every later
        // one is still empty.
        for ((id, error) in checks) {
            type(profile, id, "  ")
            click(profile, R.id.save_user_iv)
            assertEquals("blank field", profile.getString(error), profile.findViewById<EditText>(id).error)
            type(profile, id, "x")
        }
        // None of the clicks may reach the server's save-details call while any field is still
        // blank.
        assertTrue(server.calls.none { it.contains("SaveUserDetail", ignoreCase = true) })
    }

    @Test
    fun aSecondSignUpWithTheSameEmailGetsTheServersRefusal() {
        // Step 3 is started with the extras that steps 1 and 2 would pass, using an email that the
        // server is expected to know already.
        val extras = Intent(app, SignUpActivity3::class.java)
            .putExtra("company", "Harbor Bakery Two").putExtra("firstName", "Olivia").putExtra("lastName", "Hart")
            .putExtra("country", GetAllCountriesResponse(233, "United States", "USA")).putExtra("phoneNumber", "+1 555 010 2040")
            .putExtra("email", "olivia.hart@harborbakery.example").putExtra("password", "Other#2024")
        val companies = server.state.companies.size
        val step3 = start(SignUpActivity3::class.java, extras)
        click(step3, R.id.sign_up_iv)
        assertEquals("An account with this email address already exists. Please log in.", popupMessage())
        // After the refusal the company count is unchanged and the existing account keeps its
        // stored password, so the duplicate sign-up left the server state as it was.
        assertEquals(companies, server.state.companies.size)
        assertEquals("Olivia#2024", server.state.user("olivia.hart@harborbakery.example").password)
        assertNull(shadowOf(step3).nextStartedActivity)
    }

    @Test
    fun signingInWithGoogleWelcomesTheAccountAndACancelledSignInSaysSignedOut() {
        val login = start(LoginActivity::class.java)
        val button = login.findViewById<ViewGroup>(R.id.sign_in_button)
        (0 until button.childCount).map(button::getChildAt).first(View::hasOnClickListeners).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.action)
        // An OK result carrying an email is handed back as the answer to the Google sign-in
        // request, and the welcome snackbar should then name that email.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "nora.quinn@gmail.example"))
        // The snackbar's text view is looked up by name at runtime instead of through R.
        val snackbar = app.resources.getIdentifier("snackbar_text", "id", app.packageName)
        waitFor("the welcome") { login.findViewById<TextView>(snackbar)?.text?.toString() == "Welcome nora.quinn@gmail.example" }

        // A cancelled result with no data on the same request must change the snackbar to the
        // signed-out text.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitFor("the cancelled sign-in") { login.findViewById<TextView>(snackbar)?.text?.toString() == "Signed out" }
    }

    @Test
    fun theCaptchaCheckTakesItsFailurePathWithoutPlayServices() {
        val login = start(LoginActivity::class.java)
        click(login, R.id.btnverifyCaptcha1)
        // With no Play Services connected, the captcha check is expected to log an
        // API_NOT_CONNECTED error under the tag "TAG"; the test waits for that log line.
        waitFor("the captcha failure") { ShadowLog.getLogsForTag("TAG").any { it.msg == "Error message: API_NOT_CONNECTED" } }
    }

    /** From the login screen to an accounting service's sign-in page ([button]), shown in the web view. */
    private fun servicePage(button: Int = R.id.freshbooksAuthIv): FreshBooksLoginActivity {
        // Every accounting service goes through the same chooser screen and ends in
        // FreshBooksLoginActivity; only the button tapped on the chooser differs.
        val login = start(LoginActivity::class.java)
        click(login, R.id.rlOtherLogin)
        val others = next(login, SignUpWithOtherIntegrationActivity::class.java)
        click(others, button)
        return next(others, FreshBooksLoginActivity::class.java)
    }

    @Test
    fun aFreshBooksUserSignsUpWithHisBusinessAndIsWelcomed() {
        val page = servicePage()
        assertNull(ProviderSignIn.signIn(page.findViewById(R.id.login_wv), "grace.wong@sunrisebikes.example"))
        // Before anything is created, a popup asks the user to confirm the business found for the
        // account.
        assertEquals("Do you want to connect the FreshBooks business Sunrise Bikes?", popupMessage())
        clickInPopup(R.id.ok_tv)
        val main = nextStarted(page)
        assertEquals("FreshBooksLoginActivity", main.getStringExtra("classFrom"))
        val company = server.state.companies.last()
        assertEquals("Sunrise Bikes", company.name)
        assertEquals(5101, company.businessId)
        assertEquals("Owner", server.state.membership(server.state.user("grace.wong@sunrisebikes.example"), company.id).role)
        // The new company's id is stored as the current company, and the integration preference
        // records which service was used.
        assertEquals(company.id, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        assertEquals("FreshBooks", pref("prefKeyIntegrationWith"))
        start(MainActivity::class.java, main)
        // Exactly one SubscriptionPopup opens when MainActivity starts from the intent that
        // sign-up fired.
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<SubscriptionPopup>().size)
    }

    /** The browser follows the sign-in page's redirect to [url]. */
    private fun redirect(page: FreshBooksLoginActivity, url: String) {
        val web = page.findViewById<WebView>(R.id.login_wv)
        // The shadow's WebViewClient is called directly with a hand-built main-frame redirect
        // request, as the client would receive while the page loads.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun aRefusedFreshBooksCodeEndsTheSignInWithTheGenericMessage() {
        val page = servicePage()
        redirect(page, "https://www.demo-app.example/freshbooks-login/?code=forged")
        assertEquals(page.getString(R.string.something_went_wrong_message), popupMessage())
        clickInPopup(R.id.ok_tv)
        assertTrue(page.isFinishing)
        // No call naming AuthorizeWithFreshbooks may appear in the server's record for this
        // redirect.
        assertTrue(server.calls.none { it.contains("AuthorizeWithFreshbooks", ignoreCase = true) })
    }

    @Test
    fun aXeroRedirectWithAnotherStateThanTheOneSentIsRefusedWithoutExchangingItsCode() {
        val page = servicePage(R.id.xeroAuthIv)
        // The state is read from the last URL loaded into the web view, so the test knows which
        // value the page actually sent.
        val sent = Uri.parse(shadowOf(page.findViewById<WebView>(R.id.login_wv)).lastLoadedUrl).getQueryParameter("state")
        assertNotEquals("the page is asked with a state of its own", "123", sent)
        // The redirect carries a state that differs from the one sent, which the previous
        // assertion guarantees.
        redirect(page, "https://www.demo-app.example/freshbooks-login/?code=issued-elsewhere&state=123")
        // The popup text is captured before the server check, and the recorded calls go into the
        // failure message to show which one reached the server.
        val message = popupMessage()
        assertTrue("the code is not exchanged: " + server.calls, server.calls.none { it.contains("/api/xero/", ignoreCase = true) })
        assertEquals(page.getString(R.string.something_went_wrong_message), message)
        clickInPopup(R.id.ok_tv)
        assertTrue(page.isFinishing)
    }

    @Test
    fun zarMoneyQuickBooksAndXeroUsersSignUpWithTheirCompanies() {
        val users = listOf(
            Triple(R.id.zarmoneyAuthIv, "rosa.diaz@bluefinoutfitters.example", "Bluefin Outfitters"),
            Triple(R.id.qboAuthIv, "omar.haddad@cedarclinic.example", "Cedar Street Clinic"),
            Triple(R.id.xeroAuthIv, "kiri.walker@tuiprint.example", "Tui Print Works")
        )
        // Every service starts from a fresh login screen and ends in the same page class, which is
        // why classFrom is FreshBooksLoginActivity for every service.
        for ((button, email, company) in users) {
            val page = servicePage(button)
            assertNull(ProviderSignIn.signIn(page.findViewById(R.id.login_wv), email))
            assertEquals(email, "FreshBooksLoginActivity", nextStarted(page).getStringExtra("classFrom"))
            assertEquals(email, company, pref("prefKeyUserCompany"))
            assertEquals(email, "Owner", server.state.membership(server.state.user(email), server.state.companies.last().id).role)
        }
        // Only the company from the last run of the loop is checked for its default currency.
        assertEquals("NZD", server.state.companies.last().mmcDefaultCurrency)
    }

    @Test
    fun aZarMoneyCompanyConnectedToAnotherAccountIsRefused() {
        // The change is made while holding the lock on server.state, so it cannot interleave with
        // other code that locks the same object.
        synchronized(server.state) {
            // The first company is marked as already connected to ZarMoney under the name that the
            // sign-in below will report, so this sign-in meets an existing connection.
            server.state.companies.first().apply { integrationWith = "ZarMoney"; freshBooksBusinessName = "Bluefin Outfitters" }
        }
        val companies = server.state.companies.size
        val page = servicePage(R.id.zarmoneyAuthIv)
        ProviderSignIn.signIn(page.findViewById(R.id.login_wv), "rosa.diaz@bluefinoutfitters.example")
        assertEquals("The ZarMoney company Bluefin Outfitters is already connected to another account. Please ask its owner to invite you.", popupMessage())
        clickInPopup(R.id.ok_tv)
        assertTrue(page.isFinishing)
        // No company is created, and the page finishes once the refusal is dismissed.
        assertEquals(companies, server.state.companies.size)
    }
}
