/*
 * Exercises the main screen for several roles after logging in. It covers the drawer's groups and
 * items, the header, switching company, the profile, password and subscription screens, the
 * email-in address, the FAQ's links, tutorial videos, live chat, feedback, rating and push
 * notifications. mainAs logs in through the login screen and starts MainActivity from the intent
 * that login produced. The main screen then starts the expire screen; mainAs checks and consumes
 * that intent, and the test keeps driving the main screen underneath. Drawer taps go through the
 * ExpandableListView's flat positions, and each shown screen is reached through the
 * NavHostFragment's primary navigation fragment, so assertions read the same views a user would
 * see. The server's recorded calls and state are read, and sometimes changed, between steps.
 */
package com.calreria.mmcreceipt.activities

import android.Manifest
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.pushnotification.FirebaseService
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.TextViewLinkHandler
import com.google.firebase.messaging.RemoteMessage
import com.livechatinc.inappchat.ChatWindowActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen under the expire screen: its drawer by role, its header and options, and the settings and help screens. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    /** Logs in (picking company row [pick] when asked) and returns the main screen, under the expire screen it opens. */
    private fun mainAs(email: String, password: String, pick: Int? = null): MainActivity {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        click(login, R.id.sign_in_iv)
        // The company picker only opens for a user with several companies, so pick stays null for
        // everyone else.
        if (pick != null) pickRow(pick)
        val main = start(MainActivity::class.java, nextStarted(login))
        // The message string is the assertion's label. Consuming the expire screen's intent here
        // means later nextStarted calls only see activities that the test itself causes.
        assertEquals("the expiry check stays in force", SubscriptionExpireActivity::class.java.name, nextStarted(main).component?.className)
        return main
    }

    /** Taps row [row] of the shown company list and Done. */
    private fun pickRow(row: Int) {
        var picker: Dialog? = null
        // Requires a shown dialog that holds the company list, so a progress dialog or an earlier
        // dismissed dialog is not taken for the picker.
        waitFor("the company list") { picker = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.business_members_rv) != null }; picker != null }
        val rows = picker!!.findViewById<RecyclerView>(R.id.business_members_rv)
        // The dialog's list gets no layout pass under Robolectric, so it is measured and laid out
        // by hand before view holders are looked up.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        picker!!.findViewById<View>(R.id.btn_done).performClick()
    }

    private fun drawerList(main: MainActivity) = main.findViewById<ExpandableListView>(R.id.left_drawer)

    /**
     * Reads labels from the adapter rather than from views, so group names are available whether
     * or not the groups are expanded or laid out.
     */
    private fun groups(main: MainActivity): List<String> = drawerList(main).expandableListAdapter.let { a -> (0 until a.groupCount).map { a.getGroup(it) as String } }

    private fun children(main: MainActivity, group: String): List<String> {
        val a = drawerList(main).expandableListAdapter
        // Finds the group's position by its label, so children are read from whichever position
        // that group holds for the current role.
        val g = groups(main).indexOf(group)
        return (0 until a.getChildrenCount(g)).map { a.getChild(g, it) as String }
    }

    /** Taps [child] of drawer group [group] (or the group itself), as a finger on the list would. */
    private fun drawer(main: MainActivity, group: String, child: String? = null) {
        val list = drawerList(main)
        val g = groups(main).indexOf(group)
        // Group order differs by role, so the group is looked up by name and a missing group fails
        // with its name in the message.
        assertTrue("no drawer group $group", g >= 0)
        if (child == null) {
            // A group with no children, such as Change Company, is tapped as a group. Its flat
            // position is derived from the packed group position, as the list would compute it
            // from a touch.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0)
        } else {
            // Expanding the group first gives its children a place in the flat list, which the
            // child's flat position needs.
            list.expandGroup(g)
            val c = children(main, group).indexOf(child)
            assertTrue("no drawer item $child", c >= 0)
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
        }
        // A condition that always holds makes waitFor idle the main looper once and return, which
        // runs the navigation or dialog work the tap posted.
        waitFor("the tap to settle") { true }
    }

    private fun host(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * The nav controller's current destination id, compared with R.id.nav_* to tell which screen
     * the drawer opened.
     */
    private fun destination(main: MainActivity) = host(main).navController.currentDestination?.id

    /** The shown screen's view. */
    private fun screen(main: MainActivity): View = host(main).childFragmentManager.primaryNavigationFragment!!.requireView()

    private fun <T : View> onScreen(main: MainActivity, id: Int): T = screen(main).findViewById(id)

    private fun clickOnScreen(main: MainActivity, id: Int) {
        onScreen<View>(main, id).performClick()
        // Idles once after the tap, like drawer, so posted work such as navigation or validation
        // runs before the next assertion.
        waitFor("the tap to settle") { true }
    }

    /** Opens the profile and waits until it has loaded the countries and the user's details. */
    private fun openProfile(main: MainActivity) {
        drawer(main, "Settings", "Profile Settings")
        // Waits until the user-details request has been recorded and no dialog is showing on top,
        // so the profile fields hold the server's values.
        waitFor("the profile") { server.calls.any { it.contains("GetUserByUserId") } && ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    private fun typeOnScreen(main: MainActivity, id: Int, text: String) = onScreen<TextView>(main, id).setText(text)

    private fun rows(list: RecyclerView): List<View> {
        // Measures at an exact width of 1000 and at most 20000 tall so every row in the test data
        // is laid out at once. childCount then equals the number of shown items, not just the ones
        // on one screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Collects the text of every TextView under the view, depth first; EditText and Button count
     * because they extend TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True only when the latest dialog is showing and is an app popup; a progress dialog does not
     * count.
     */
    private fun popupShown(): Boolean = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.popup_message) != null } == true

    @Test
    fun eachRoleGetsTheDrawerGroupsAndItemsTheCodeGivesIt() {
        val owner = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        // The owner's drawer has Integrations and a Manage Subscriptions group that includes Buy
        // Now.
        assertEquals("owner groups", listOf("Documents", "Integrations", "Change Company", "Settings", "Knowledge Base", "Support", "Manage Subscriptions"), groups(owner))
        assertEquals("owner settings", listOf("Member List", "Pending Invitations", "Invite Accountant", "Profile Settings", "Email In"), children(owner, "Settings"))
        assertEquals("owner subscription items", listOf("View Subscription", "Buy Now"), children(owner, "Manage Subscriptions"))
        // Integrations is also checked on the navigation menu item, whose visibility follows the
        // role.
        assertTrue("owner menu keeps Integrations", owner.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_account_setting).isVisible)
        // The header shows the user's name, the company and the role, in that order.
        assertEquals("the header", listOf("Olivia Hart", "Harbor Bakery", "Owner"),
            listOf(R.id.user_name, R.id.user_company, R.id.user_role).map { owner.findViewById<TextView>(it).text.toString() })

        // An administrator loses Integrations and Buy Now but keeps the member and invitation
        // settings.
        val admin = mainAs("adam.reyes@harborbakery.example", "Adam#2024")
        assertEquals("administrator groups", listOf("Documents", "Change Company", "Settings", "Knowledge Base", "Support", "Manage Subscriptions"), groups(admin))
        assertEquals("administrator settings", listOf("Member List", "Pending Invitations", "Invite Accountant", "Profile Settings", "Email In"), children(admin, "Settings"))
        assertEquals("administrator subscription items", listOf("View Subscription"), children(admin, "Manage Subscriptions"))
        assertFalse("administrator menu hides Integrations", admin.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_account_setting).isVisible)

        // Row 0 is the first company in the list's name order, the same company the owner above
        // belongs to.
        val accountant = mainAs("ava.patel@ledgerbooks.example", "Ava#2024", pick = 0)
        assertEquals("accountant groups", listOf("Documents", "Change Company", "Settings", "Knowledge Base", "Support", "Manage Subscriptions"), groups(accountant))
        assertEquals("accountant settings", listOf("Pending Invitations", "Profile Settings", "Email In"), children(accountant, "Settings"))

        // Two users with plain member roles get only Profile Settings and Email In under Settings.
        for ((email, password) in listOf("mia.chen@harborbakery.example" to "Mia#2024", "eli.brooks@harborbakery.example" to "Eli#2024")) {
            val member = mainAs(email, password)
            assertEquals("$email groups", listOf("Documents", "Change Company", "Settings", "Knowledge Base", "Support", "Manage Subscriptions"), groups(member))
            assertEquals("$email settings", listOf("Profile Settings", "Email In"), children(member, "Settings"))
            assertEquals("$email subscription items", listOf("View Subscription"), children(member, "Manage Subscriptions"))
        }

        // Set on the server before the next login, so that login's answer marks the company as a
        // partner practice.
        server.state.company(101).isPartnerPracticeAccount = true
        val partner = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        // As a partner, the owner's drawer gains an Accountant Dashboard group and loses Invite
        // Accountant from Settings.
        assertEquals("partner groups", listOf("Documents", "Integrations", "Change Company", "Settings", "Accountant Dashboard", "Knowledge Base", "Support", "Manage Subscriptions"), groups(partner))
        assertEquals("partner settings", listOf("Member List", "Pending Invitations", "Profile Settings", "Email In"), children(partner, "Settings"))
        assertEquals("partner dashboard", listOf("Client List", "Add Client"), children(partner, "Accountant Dashboard"))
        // The partner ribbon in the header becomes visible.
        assertTrue("partner ribbon", partner.findViewById<View>(R.id.ribbon_partner_practice).visibility == View.VISIBLE)
        assertEquals("the invite item is retitled", "Invite Client",
            partner.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_invite_client).title.toString())
    }

    @Test
    fun changingCompanyGetsItsIdentityAndShowsItsNameInTheHeader() {
        val main = mainAs("ava.patel@ledgerbooks.example", "Ava#2024", pick = 0)
        // The header spinner shows the company chosen at login.
        assertEquals("Harbor Bakery", main.findViewById<TextView>(R.id.tv_spinnerselection).text.toString())
        click(main, R.id.l_company_header_sp)
        // Picking row 1 switches to the second company, and the main screen restarts itself with
        // the new identity.
        pickRow(1)
        val again = nextStarted(main)
        assertEquals(MainActivity::class.java.name, again.component?.className)
        assertEquals(102, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        // The email-in address stored for the second company replaces the first one's.
        assertEquals("northwind.ava@in.receipts.example", pref("prefKeyUserEmailInAddress"))
        // session() maps the stored token back to the server's session record. The switch
        // therefore issued a token bound to the new company, not only a new local id.
        assertEquals("the new token is the company's", 102, server.state.session(pref("prefKeyUserLoginAccessToken"))?.companyId)
        val switched = start(MainActivity::class.java, again)
        // The restarted main screen's header names the new company.
        assertEquals("Northwind Traders", switched.findViewById<TextView>(R.id.user_company).text.toString())
    }

    @Test
    fun aDeletedCompanyIsRefusedToAMemberWhoSwitchesToIt() {
        val main = mainAs("ava.patel@ledgerbooks.example", "Ava#2024", pick = 0)
        // The second company is deleted on the server before the switch, so the switch request is
        // refused.
        server.state.company(102).isDeleted = true
        drawer(main, "Change Company")
        pickRow(1)
        // The refusal arrives as a popup, and the stored company id stays that of the first
        // company.
        assertEquals(main.getString(R.string.usertype_other_user_unsubscribed), popupMessage())
        assertEquals("still the first company", 101, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
    }

    @Test
    fun theOwnerDeletesTheCompanyFromHisProfileAndIsLoggedOut() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        openProfile(main)
        assertEquals(R.id.nav_profile_setting, destination(main))
        // The delete link on the profile asks for confirmation in a popup before sending anything.
        clickOnScreen(main, R.id.delete_account_tv)
        assertEquals(main.getString(R.string.delete_unsubscribe_message), popupMessage())
        // Confirming deletes the company on the server, logs the user out and opens the login
        // screen.
        clickInPopup(R.id.ok_tv)
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component?.className)
        assertTrue(server.state.company(101).isDeleted)
        assertFalse(AppSharedPref.getBooleanPreferences(app, "prefKeyIsUserLoggedIn"))
    }

    @Test
    fun onlyTheOwnerSeesDeleteAccountOnTheProfile() {
        val admin = mainAs("adam.reyes@harborbakery.example", "Adam#2024")
        openProfile(admin)
        // An administrator's profile has the delete link hidden as GONE, so it takes no space.
        assertEquals(View.GONE, onScreen<View>(admin, R.id.delete_account_tv).visibility)
    }

    @Test
    fun anOlderAppIsForcedToUpdateAndANewerOptionalVersionSaysNothing() {
        // The server reports this app version with force-update off.
        server.state.config.androidAppVersion = "3.2"
        server.state.config.isForceUpdate = false
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        waitFor("the app configuration") { server.calls.any { it.contains("getAppConfigration", ignoreCase = true) } }
        // Waits for the configuration call and for everything it started, so that a popup, if any,
        // would already be showing.
        callsAnswered()
        // An optional update shows no popup at all.
        assertFalse("no dialog for an optional update", popupShown())

        server.state.config.isForceUpdate = true
        // A new MainActivity started with a plain intent fetches the configuration again, now with
        // force-update on.
        val again = start(MainActivity::class.java, Intent(app, MainActivity::class.java))
        assertEquals(main.getString(R.string.app_force_update_msg), popupMessage())
        // OK on the forced-update popup tries to open the store listing, then a browser. The
        // Robolectric phone resolves neither, so the app shows a toast instead.
        clickInPopup(R.id.ok_center_iv)
        // This phone has neither a store nor a browser app.
        assertEquals(again.getString(R.string.no_play_store_or_browser_app), lastToast())
    }

    @Test
    fun theSubscriptionIsShownAndBuyNowOpensThePurchasePage() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Manage Subscriptions", "View Subscription")
        assertEquals(R.id.nav_view_subscription, destination(main))
        // Waits until the plan text is set, because the screen fills it from a server answer.
        waitFor("the plan") { onScreen<TextView>(main, R.id.tv_subscription_plan).text.isNotEmpty() }
        assertEquals("Free Trial", onScreen<TextView>(main, R.id.tv_subscription_plan).text.toString())
        // The start and expiry dates are shown with a month-name date and a 12-hour time.
        assertEquals("Mar 01, 2024 9:00 AM", onScreen<TextView>(main, R.id.tv_start_date).text.toString())
        assertEquals("Mar 15, 2024 9:00 AM", onScreen<TextView>(main, R.id.tv_expiry_date).text.toString())

        drawer(main, "Manage Subscriptions", "Buy Now")
        val page = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW, page.action)
        // Buy Now opens a view intent for the purchase page. The page URL carries the email,
        // URL-encoded ('@' becomes %40), and the company id as query parameters.
        assertEquals("https://receipts.example/subscription?emailId=olivia.hart%40harborbakery.example&companyId=101", page.dataString)
    }

    @Test
    fun thePasswordIsChangedAfterItsChecksAndWorksAtTheNextLogin() {
        val main = mainAs("eli.brooks@harborbakery.example", "Eli#2024")
        openProfile(main)
        clickOnScreen(main, R.id.change_pass_tv)
        assertEquals(R.id.nav_change_password, destination(main))

        // With every field empty, only the current-password field gets an error; the checks stop
        // at the first failing field.
        clickOnScreen(main, R.id.change_pass_iv)
        assertEquals("no current password", main.getString(R.string.error_current_password), onScreen<EditText>(main, R.id.old_pass_et).error)
        typeOnScreen(main, R.id.old_pass_et, "Eli#2024")
        clickOnScreen(main, R.id.change_pass_iv)
        assertEquals("no new password", main.getString(R.string.error_password), onScreen<EditText>(main, R.id.new_pass_et).error)
        typeOnScreen(main, R.id.new_pass_et, "Brooks#2025")
        // The confirmation differs from the new password by one character, so only the
        // confirmation check fails.
        typeOnScreen(main, R.id.confirm_pass_et, "Brooks#2026")
        clickOnScreen(main, R.id.change_pass_iv)
        assertEquals("confirmation differs", main.getString(R.string.error_confirm_new_password), onScreen<EditText>(main, R.id.confirm_pass_et).error)

        // A wrong current password passes the local checks and reaches the server. The server's
        // refusal is shown as a toast and the typed new password stays in place.
        typeOnScreen(main, R.id.old_pass_et, "wrong")
        typeOnScreen(main, R.id.confirm_pass_et, "Brooks#2025")
        clickOnScreen(main, R.id.change_pass_iv)
        waitFor("the refusal") { lastToast() == "The current password is not correct." }
        assertEquals("kept as typed", "Brooks#2025", onScreen<EditText>(main, R.id.new_pass_et).text.toString())

        typeOnScreen(main, R.id.old_pass_et, "Eli#2024")
        // With the right current password the change succeeds, its toast shows, and the fields are
        // cleared.
        clickOnScreen(main, R.id.change_pass_iv)
        waitFor("the change") { lastToast() == "Your password has been changed." }
        assertEquals("cleared", "", onScreen<EditText>(main, R.id.new_pass_et).text.toString())

        // Logging out and back in with the new password reaches the main screen, which shows that
        // the server stored the change.
        click(main, R.id.logout_tv)
        val login = start(LoginActivity::class.java, nextStarted(main))
        type(login, R.id.email_et, "eli.brooks@harborbakery.example")
        type(login, R.id.pass_et, "Brooks#2025")
        click(login, R.id.sign_in_iv)
        assertEquals(MainActivity::class.java.name, nextStarted(login).component?.className)
    }

    @Test
    fun theProfileIsSavedAndShownAgainOnReopening() {
        val main = mainAs("mia.chen@harborbakery.example", "Mia#2024")
        openProfile(main)
        // The country spinner holds the country list the server sent before the user's details
        // were applied.
        assertEquals(7, onScreen<Spinner>(main, R.id.country_spinner).adapter.count)
        clickOnScreen(main, R.id.update_profile_iv)
        // An empty address is refused locally, with a field error, before any request is sent.
        assertEquals(main.getString(R.string.error_address), onScreen<EditText>(main, R.id.address_et).error)

        typeOnScreen(main, R.id.address_et, "12 Wharf Road, Hobart")
        // Position 1 in the server's country list is the country checked on the server below.
        onScreen<Spinner>(main, R.id.country_spinner).setSelection(1)
        clickOnScreen(main, R.id.update_profile_iv)
        waitFor("the update") { lastToast() == "Your profile has been updated." }
        // The server now stores the typed address and the chosen country.
        assertEquals("12 Wharf Road, Hobart", server.state.user("mia.chen@harborbakery.example").address)
        assertEquals("Canada", server.state.user("mia.chen@harborbakery.example").country)

        // Leaving for Email In and coming back recreates the profile screen, which loads the
        // details from the server again.
        drawer(main, "Settings", "Email In")
        drawer(main, "Settings", "Profile Settings")
        waitFor("the saved address") { onScreen<EditText>(main, R.id.address_et).text.toString() == "12 Wharf Road, Hobart" }
        waitFor("the saved country") { onScreen<Spinner>(main, R.id.country_spinner).selectedItem == "Canada" }
    }

    @Test
    fun theEmailInAddressIsShownAndShared() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Settings", "Email In")
        assertEquals(R.id.nav_email_in, destination(main))
        // The email-in address is shown in a text field, read here as that screen's only value.
        assertEquals("harborbakery.olivia@in.receipts.example", onScreen<EditText>(main, R.id.email_in_tv).text.toString())
        // The share menu item wraps a plain-text send intent in a chooser.
        shadowOf(main).clickMenuItem(R.id.item_share)
        val chooser = nextStarted(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Email in address : harborbakery.olivia@in.receipts.example", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Opens the FAQ, searches for [keyword] (it stands in its answer's link) and taps that link. */
    private fun faqLink(main: MainActivity, keyword: String) {
        // Opens the FAQ only when it is not already the current screen, so consecutive links reuse
        // the same screen and search box.
        if (destination(main) != R.id.nav_faq) drawer(main, "Knowledge Base", "FAQ")
        // The lowercased keyword is typed into the search box, which filters the questions down to
        // the one whose answer holds that link.
        main.findViewById<EditText>(R.id.edt_search).setText(keyword.lowercase())
        waitFor("the search") { true }
        val question = rows(onScreen(main, R.id.faq_rv)).first()
        val answers = rows(question.findViewById(R.id.answers_rv))
        // Takes the first answer that holds a link span whose url equals the keyword itself. The
        // app recognises these keywords in its link handler.
        val answer = answers.map { it.findViewById<TextView>(R.id.answer_tv) }.first { (it.text as Spanned).getSpans(0, it.text.length, URLSpan::class.java).any { s -> s.url == keyword } }
        val span = (answer.text as Spanned).getSpans(0, answer.text.length, URLSpan::class.java).first { it.url == keyword }
        (answer.movementMethod as TextViewLinkHandler).onLinkClick(span.url)
        waitFor("the link") { true }
    }

    @Test
    fun theFaqListsItsQuestionsAndSearchesTheAnswers() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Knowledge Base", "FAQ")
        assertEquals(R.id.nav_faq, destination(main))
        // The list shows five questions before any search.
        assertEquals(5, rows(onScreen(main, R.id.faq_rv)).size)
        main.findViewById<EditText>(R.id.edt_search).setText("accountant")
        // Searching for a word leaves only the questions whose question or answer contains it,
        // with the match expanded.
        waitFor("the search") { true }
        val found = rows(onScreen(main, R.id.faq_rv))
        assertEquals("questions or answers that say it", 1, found.size)
        assertEquals("the match is opened", View.VISIBLE, found[0].findViewById<View>(R.id.answers_rv).visibility)
        main.findViewById<EditText>(R.id.edt_search).setText("")
        waitFor("the cleared search") { true }
        // Clearing the search restores all five questions.
        assertEquals(5, rows(onScreen(main, R.id.faq_rv)).size)
    }

    @Test
    fun eachFaqLinkDoesWhatTheAnswersSay() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        faqLink(main, "BUYNOW")
        // BUYNOW opens the same purchase page as the drawer's Buy Now.
        assertEquals("https://receipts.example/subscription?emailId=olivia.hart%40harborbakery.example&companyId=101", nextStarted(main).dataString)
        faqLink(main, "WHATSAPP")
        assertEquals("https://wa.me/+10000000000", nextStarted(main).dataString)
        faqLink(main, "EMAIL")
        @Suppress("DEPRECATION")
        assertEquals("mailto:support@helpdesk.example", nextStarted(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.dataString)
        faqLink(main, "FRESHBOOKSSIGNUP")
        val signup = nextStarted(main)
        assertEquals(FreshBooksLoginActivity::class.java.name, signup.component?.className)
        // FRESHBOOKSSIGNUP opens the in-app login activity, which receives the sign-up page
        // address as its "url" extra.
        assertEquals("https://www.freshbooks.com/signup", signup.getStringExtra("url"))
        faqLink(main, "CHAT")
        assertEquals(ChatWindowActivity::class.java.name, nextStarted(main).component?.className)

        // CALL first asks for the phone-call permission, and only starts the call once the
        // permission is granted.
        faqLink(main, "CALL")
        val request = shadowOf(main).lastRequestedPermission
        assertEquals("the call permission is asked first", listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // 0 is PackageManager.PERMISSION_GRANTED. The result is delivered by hand because nothing
        // answers the request under Robolectric.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        val call = nextStarted(main)
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+15555550100", call.dataString)

        faqLink(main, "ACCOUNTSETTINGS")
        // ACCOUNTSETTINGS navigates inside the app instead of starting an activity.
        assertEquals(R.id.nav_account_setting, destination(main))
    }

    @Test
    fun theOwnerOnlyFaqLinksTellOthersWhoMayUseThem() {
        val main = mainAs("eli.brooks@harborbakery.example", "Eli#2024")
        // For a plain member, each owner-only link shows a popup and does nothing else. Both
        // invite links share one message.
        for ((keyword, message) in listOf("BUYNOW" to R.string.only_owner_buy_any_plan, "INVITEMEMBER" to R.string.only_owner_invite_member,
                "INVITEACCOUNTANT" to R.string.only_owner_invite_member, "ACCOUNTSETTINGS" to R.string.only_owner_access_account_settings)) {
            faqLink(main, keyword)
            assertEquals(keyword, main.getString(message), popupMessage())
            // Dismissing the popup lets the next keyword's popup be the latest dialog.
            ShadowDialog.getLatestDialog().dismiss()
            assertEquals("$keyword stays on the FAQ", R.id.nav_faq, destination(main))
        }
        // None of these links started an activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theTutorialVideosAreListedWithTheirPlayers() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Knowledge Base", "Tutorial Videos")
        assertEquals(R.id.nav_tutorial_video, destination(main))
        // Each video row carries its label and its own player view.
        val videos = rows(onScreen(main, R.id.tv_rv))
        assertEquals(listOf("Getting started", "Uploading receipts", "Connecting your accounting software"),
            videos.map { it.findViewById<TextView>(R.id.label_tv).text.toString() })
        assertTrue(videos.all { it.findViewById<View>(R.id.youtube_player_view) is YouTubePlayerView })
    }

    @Test
    fun liveChatOpensWithTheUsersNameAndEmail() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Support", "Live Chat")
        val chat = start(ChatWindowActivity::class.java, nextStarted(main))
        // The chat window's text shows the logged-in user's name and email.
        val shown = texts(chat.window.decorView)
        assertTrue(shown.toString(), "Name: Olivia Hart" in shown && "Email: olivia.hart@harborbakery.example" in shown)
    }

    @Test
    fun feedbackIsSentAndStoredAndAnEmptyNoteIsRefused() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Support", "Feedback")
        assertEquals(R.id.nav_feedback, destination(main))
        // An empty note is refused with a field error and nothing reaches the server.
        clickOnScreen(main, R.id.submit_support_iv)
        assertEquals(main.getString(R.string.error_suggestion), onScreen<EditText>(main, R.id.edit_note).error)
        assertTrue(server.state.suggestions.isEmpty())

        typeOnScreen(main, R.id.edit_note, "Please add a dark theme.")
        clickOnScreen(main, R.id.submit_support_iv)
        waitFor("the thanks") { lastToast() == "Thank you for your feedback." }
        // single() also checks that exactly one suggestion was stored, so the earlier refused
        // attempt sent nothing.
        val stored = server.state.suggestions.single()
        // The server stores the note together with the sender's email, first name and user id,
        // plus the company id.
        assertEquals(listOf("Please add a dark theme.", "olivia.hart@harborbakery.example", "Olivia", "1"),
            listOf(stored.suggestion, stored.clientEmail, stored.clientName, stored.userId))
        assertEquals(101, stored.companyId)
        // The note field is cleared after a successful send.
        assertEquals("the note is cleared", "", onScreen<EditText>(main, R.id.edit_note).text.toString())
    }

    @Test
    fun rateTheAppFallsBackToTheStoreListing() {
        val main = mainAs("olivia.hart@harborbakery.example", "Olivia#2024")
        drawer(main, "Support", "Rate the App")
        val store = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Rate the App starts a view intent for the store listing, addressed by the app's package
        // name.
        assertEquals("market://details?id=com.calreria.mmcreceipt", store.dataString)
    }

    /** Delivers a data message as the messaging service would (off the main thread) and returns the notification it posted. */
    private fun push(vararg data: Pair<String, String>): Notification? {
        // Each call builds its own service and runs its create step.
        val service = Robolectric.buildService(FirebaseService::class.java).create().get()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications that already exist are recorded first, so only the one this message posts
        // is returned.
        val before = manager.allNotifications.toSet()
        // The message is delivered on a worker thread, as the messaging library would deliver it,
        // while the main looper is idled. That lets work the service posts to the main thread,
        // such as image loading or broadcasts, run instead of deadlocking.
        val worker = Thread { service.onMessageReceived(RemoteMessage.Builder("phone").setData(mapOf(*data)).build()) }
        worker.start()
        while (worker.isAlive) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            worker.join(20)
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Group summary notifications are skipped, so the result is the message's own
        // notification.
        return manager.allNotifications.firstOrNull { it !in before && it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
    }

    @Test
    fun eachPushTypeBuildsItsNotificationBroadcastAndDeepLink() {
        val broadcasts = ArrayList<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts.add(intent) }
        }
        // One receiver listens for the subscription and receipt-status actions, so each push's
        // broadcast, if any, is appended to broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("subscriptionStatusIntent").apply { addAction("updateReceiptStatusIntent") })

        fun text(n: Notification?) = n?.extras?.getCharSequence(Notification.EXTRA_TEXT).toString()
        fun tab(n: Notification?): String? {
            val intent = shadowOf(n!!.contentIntent).savedIntents.last()
            assertEquals(MainActivity::class.java.name, intent.component?.className)
            // The tab the notification opens is read from the navigation library's deep-link
            // extras bundle, under its goToTab argument.
            return intent.getBundleExtra("android-support-nav:controller:deepLinkExtras")?.getString("goToTab")
        }

        // A Subscription push shows its text as given, opens the Processing tab and broadcasts the
        // message.
        val subscription = push("type" to "Subscription", "message" to "Your plan has been renewed.")
        assertEquals("Your plan has been renewed.", text(subscription))
        assertEquals("Processing", tab(subscription))
        assertEquals("Your plan has been renewed.", broadcasts.last().getStringExtra("subscriptionNotificationMessage"))

        // the message carries the document, whose image the notification loads from the url the server gave
        val url = synchronized(server.state) { server.state.document(1016).url }
        // A Ready To Publish message is JSON. The notification text is built from its vendor name
        // and status, and the tab follows the status.
        val ready = push("type" to "Ready To Publish", "message" to """{"vendorName":"Blue Bay Flour","status":"Ready","url":"$url"}""")
        assertEquals("Your document Blue Bay Flour is Ready.", text(ready))
        assertEquals("Ready", tab(ready))
        // This type sends a receipt broadcast.
        assertNotNull(broadcasts.last().getStringExtra("ReceiptNotificationMessage"))

        // A deletion made on the web opens the Archived tab and sends a rejection broadcast with
        // the message.
        val byWeb = push("type" to "Delete Receipt By Web", "message" to "A receipt was deleted on the web.")
        assertEquals("Archived", tab(byWeb))
        assertEquals("A receipt was deleted on the web.", broadcasts.last().getStringExtra("ReceiptRejectNotificationMessage"))

        val count = broadcasts.size
        // These types show their text as given, open the Processing tab and send no broadcast.
        for (type in listOf("Delete Receipt", "Archive_Unarchive", "EmailIn", "BackEnd")) {
            val n = push("type" to type, "message" to "$type happened.")
            assertEquals(type, "$type happened.", text(n))
            assertEquals(type, "Processing", tab(n))
        }
        assertEquals("these send no broadcast", count, broadcasts.size)
        // The receiver is removed before the test ends.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
    }
}
