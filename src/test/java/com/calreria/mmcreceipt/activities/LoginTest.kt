/*
 * Drives login, company picking, forgot-password, logout, the expire screen and token refresh
 * through real activities against the server from AppTest. The tests check started intents, stored
 * preferences, popups, toasts and the server's recorded calls and state. Most tests log in with
 * logIn and then follow the activity the login screen starts, using nextStarted. Where a test
 * needs other server data, it changes server.state between steps so the next request sees the
 * change. AppTest clears preferences and resets the broadcast manager before each test, so no test
 * relies on an earlier one's session.
 */
package com.calreria.mmcreceipt.activities

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * Fills both fields, sets the remember switch and taps sign-in, but does not wait for the
     * answer; callers wait through nextStarted, popupMessage or waitFor. By default it starts a
     * new LoginActivity; passing login reuses an existing one, which the recreation test needs
     * because its activity instance changes.
     */
    private fun logIn(email: String, password: String, remember: Boolean = false, login: LoginActivity = start(LoginActivity::class.java)): LoginActivity {
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        // The switch is set on every call, even to false, so the remember-me choice is always the
        // one the test asked for.
        login.findViewById<CompoundButton>(R.id.rm_switch).isChecked = remember
        click(login, R.id.sign_in_iv)
        return login
    }

    @Test
    fun anOwnerOfOneCompanyGoesStraightInAndHisExpiredTrialOpensTheExpireScreen() {
        val login = logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        // A user with a single company is not shown the company picker: the login screen starts
        // MainActivity directly and stores that company's id and this user's role in it.
        val main = nextStarted(login)
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertTrue(AppSharedPref.getBooleanPreferences(app, "prefKeyIsUserLoggedIn"))
        assertEquals(101, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        assertEquals("Owner", pref("prefKeyUserType"))

        // Starting MainActivity from the intent the login produced passes on whatever that intent
        // carries. The main screen then opens the expire screen because this company's trial on
        // the server has ended.
        val home = start(MainActivity::class.java, main)
        assertEquals(SubscriptionExpireActivity::class.java.name, nextStarted(home).component?.className)
    }

    @Test
    fun theLoginChecksItsFieldsAndShowsTheServersRefusal() {
        val login = start(LoginActivity::class.java)
        val email = login.findViewById<android.widget.EditText>(R.id.email_et)
        // The checks run one field at a time: an empty email fails first, then a malformed email,
        // then an empty password. Each tap stops at the first failing field, so no request goes
        // out until all three checks pass.
        click(login, R.id.sign_in_iv)
        assertEquals(login.getString(R.string.error_email), email.error)
        type(login, R.id.email_et, "olivia.hart")
        click(login, R.id.sign_in_iv)
        assertEquals(login.getString(R.string.error_invalid_email), email.error)
        type(login, R.id.email_et, "olivia.hart@harborbakery.example")
        click(login, R.id.sign_in_iv)
        assertEquals(login.getString(R.string.error_password), login.findViewById<android.widget.EditText>(R.id.pass_et).error)

        // Only a password that passes the local checks reaches the server. The server's refusal
        // text is shown in the popup and no activity is started.
        type(login, R.id.pass_et, "wrong")
        click(login, R.id.sign_in_iv)
        assertEquals("Invalid email or password.", popupMessage())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aMemberOfSeveralCompaniesPicksOneAndGetsItsIdentity() {
        val login = logIn("ava.patel@ledgerbooks.example", "Ava#2024")
        var picker: android.app.Dialog? = null
        // This user belongs to two companies, so a dialog holding the company list opens. It is
        // found by that list's view id, because a progress dialog may be the latest one shown.
        waitFor("the company list") { picker = ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.business_members_rv) != null }; picker != null }
        picker!!.findViewById<View>(R.id.btn_done).performClick()
        // Tapping Done with no row chosen only shows a toast; the dialog stays open.
        assertEquals(login.getString(R.string.error_select_company), lastToast())

        val rows = picker!!.findViewById<RecyclerView>(R.id.business_members_rv)
        // The list sits in a dialog that gets no layout pass under Robolectric. Measuring and
        // laying it out by hand creates the view holders that findViewHolderForAdapterPosition
        // returns.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker!!.findViewById<View>(R.id.btn_done).performClick()
        nextStarted(login)
        // The list is sorted by name: Harbor Bakery, Northwind Traders.
        assertEquals(102, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        // The stored user type is this user's role in the chosen company, not in the first one
        // listed.
        assertEquals("Accountant", pref("prefKeyUserType"))
    }

    @Test
    fun theCompanyPickerWithThePartnerTabClosesWhenTheLoginScreenIsRecreated() {
        // Keeps the ActivityController so the test can call recreate. picker() looks up the dialog
        // fragment by its tag on whichever activity instance is current, since screen.get()
        // returns a new instance after recreation.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        fun picker() = screen.get().supportFragmentManager.findFragmentByTag("MMCRECEIPT") as DialogFragment?
        logIn("paula.grant@ledgerline.example", "Paula#2024", login = screen.get())
        waitFor("the company picker") { picker()?.dialog?.isShowing == true }

        // After recreation, neither the fragment nor any shown dialog holding the partner tab
        // pager (company_vp) may remain above the new screen.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(picker())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.company_vp) != null })

        // A second login on the recreated screen must open the picker again, which shows the
        // fragment tag is free once more.
        logIn("paula.grant@ledgerline.example", "Paula#2024", login = screen.get())
        waitFor("the company picker again") { picker()?.dialog?.isShowing == true }
    }

    @Test
    fun anOwnerReinstatesHisDeletedCompanyWhileItsMembersAreTurnedAway() {
        val login = logIn("dana.ortiz@oldmillcafe.example", "Dana#2024")
        // The owner of a deleted company is told so in a popup. Pressing OK reinstates the company
        // on the server and enters the main screen.
        assertEquals(login.getString(R.string.usertype_owner_unsubscribed), popupMessage())
        clickInPopup(R.id.ok_tv)
        assertEquals(MainActivity::class.java.name, nextStarted(login).component?.className)
        assertFalse(server.state.company(103).isDeleted)

        // Deleting the company again straight in the server state makes the next login see it
        // deleted. A member who is not the owner gets the other-user message and no activity
        // starts.
        server.state.company(103).isDeleted = true
        val member = logIn("sam.lee@oldmillcafe.example", "Sam#2024")
        assertEquals(member.getString(R.string.usertype_other_user_unsubscribed), popupMessage())
        assertNull(shadowOf(member).nextStartedActivity)
    }

    @Test
    fun aForgottenPasswordIsAskedForAndTheServerAnswers() {
        val forgot = start(ForgotPasswordActivity::class.java)
        type(forgot, R.id.email_et, "nobody@nowhere.example")
        click(forgot, R.id.forgot_pass_iv)
        // The screen finishes after any answer, known email or not. The unknown-email case shows
        // the server's message as a toast.
        waitFor("the answer") { forgot.isFinishing }
        assertEquals("No account is registered with this email address.", lastToast())

        val again = start(ForgotPasswordActivity::class.java)
        type(again, R.id.email_et, "mia.chen@harborbakery.example")
        click(again, R.id.forgot_pass_iv)
        waitFor("the answer") { again.isFinishing }
        // For a registered email, the server records the reset request and marks it as known.
        assertTrue(server.state.passwordResets.any { it.email == "mia.chen@harborbakery.example" && it.known })
    }

    @Test
    fun loggingOutClearsTheSessionAndRememberMeFillsTheLoginScreen() {
        // Logs in with remember-me on, so that logging out keeps the credentials for the next
        // login screen.
        val main = start(MainActivity::class.java, nextStarted(logIn("eli.brooks@harborbakery.example", "Eli#2024", remember = true)))
        click(main, R.id.logout_tv)
        val next = nextStarted(main)
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // Logout clears the logged-in flag, empties the stored token and sets the company id to
        // -1.
        assertFalse(AppSharedPref.getBooleanPreferences(app, "prefKeyIsUserLoggedIn"))
        assertEquals("", pref("prefKeyUserLoginAccessToken"))
        assertEquals(-1, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        val login = start(LoginActivity::class.java, next)
        // The login screen started by logout fills in the remembered email and password.
        assertEquals("eli.brooks@harborbakery.example", login.findViewById<TextView>(R.id.email_et).text.toString())
        assertEquals("Eli#2024", login.findViewById<TextView>(R.id.pass_et).text.toString())
    }

    @Test
    fun theExpireScreenLogsOut() {
        // Logs in only to store a session. The expire screen is then started on its own, not
        // through the main screen.
        nextStarted(logIn("olivia.hart@harborbakery.example", "Olivia#2024"))
        val expire = start(SubscriptionExpireActivity::class.java)
        // The expire screen's cancel button logs the user out and returns to the login screen.
        click(expire, R.id.cancel_tv)
        assertEquals(LoginActivity::class.java.name, nextStarted(expire).component?.className)
        assertFalse(AppSharedPref.getBooleanPreferences(app, "prefKeyIsUserLoggedIn"))
    }

    /** Lets [ms] pass on the app's clock and the server's, as the phone's `wait` does. */
    private fun pass(ms: Long) {
        // Moves the server's clock and the main looper forward by the same amount, so token expiry
        // on the server and delayed app work both see the same amount of time pass. idleFor runs
        // main-looper tasks that fall due within the window.
        server.state.clockAheadMillis += ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndARefusedRefreshEndsTheSession() {
        val main = start(MainActivity::class.java, nextStarted(logIn("olivia.hart@harborbakery.example", "Olivia#2024")))
        // Lets the main screen's first loads finish with the original token before that token is
        // recorded, so any later change can only come from a refresh.
        callsAnswered()
        val stored = pref("prefKeyUserLoginAccessToken")
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // The test expects 25 hours to expire the access token while leaving it refreshable.
        // Selecting tab 1 sends a request that is refused, and the refusal starts the refresh.
        pass(25 * HOUR)
        tabs.getTabAt(1)!!.select()
        waitFor("a refreshed token") { pref("prefKeyUserLoginAccessToken") != stored }
        // server.calls records each request. Finding a refresh call shows the new token came from
        // refreshing, not from a new login.
        assertTrue(server.calls.any { it.contains("RefreshToken", ignoreCase = true) })
        callsAnswered()

        // Drains the activities already recorded, so the next nextStarted sees only the one that
        // the ended session starts.
        while (shadowOf(main).nextStartedActivity != null) continue
        // A further 31 days is expected to make the server refuse the refresh as well. The next
        // tab's request then ends the session.
        pass(31 * 24 * HOUR)
        tabs.getTabAt(2)!!.select()
        // The tab's list also shows its own error popup for the 401, before or after this one.
        var expired: Dialog? = null
        waitFor("the session-expired dialog") {
            expired = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.popup_message)?.text?.toString() == main.getString(R.string.session_expired) }
            expired != null
        }
        // OK on the session-expired dialog goes back to login and clears the logged-in flag.
        expired!!.findViewById<View>(R.id.ok_center_iv).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component?.className)
        assertFalse(AppSharedPref.getBooleanPreferences(app, "prefKeyIsUserLoggedIn"))
    }

    private companion object {
        /**
         * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
         */
        const val HOUR = 60 * 60 * 1000L
    }
}
