/*
 * Drives the Integrations screen end to end against the test server. Each test logs in through the
 * login screen and opens Integrations from the drawer. It then either signs in to a provider on
 * its web page or presets the company in server.state, and checks both the views and the stored
 * company. signIn starts the provider page, and handBack passes the page's result into the main
 * screen, which Robolectric does not do by itself. Company 101 is the record the default login
 * works in, and every test starts it with no integration.
 */
package com.calreria.mmcreceipt.activities.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.FreshBooksLoginActivity
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.phone.ProviderSignIn
import com.calreria.mmcreceipt.utility.AppSharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest : AppTest() {
    /**
     * Default login for the helpers, also used as the provider account on the sign-in pages.
     */
    private val olivia = "olivia.hart@harborbakery.example"

    /** Harbor Bakery begins here with no accounting software connected (data.json has it on QuickBooks Online). */
    @Before
    fun harborBakeryWithoutSoftware() {
        // All four fields are cleared together, so the screen opens on the provider choices
        // (authLL), as the first test asserts.
        server.state.company(101).apply { integrationWith = null; isIntegrationSoftwareConnected = false; isQuickBooksConnected = false; quickBooksOnlineRegion = null }
    }

    /** Logs in through the login screen and opens Integrations from the drawer of the main screen. */
    private fun openIntegrations(email: String = olivia, password: String = "Olivia#2024"): MainActivity {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        click(login, R.id.sign_in_iv)
        // started passes over screens started earlier, so the intent given to start is the one for
        // MainActivity.
        val main = start(MainActivity::class.java, started(login, MainActivity::class.java))
        // The user waits for the home screen to load (it blocks touches meanwhile).
        waitFor("the home screen") {
            // Both conditions must hold in the same check: the unread-count request has reached
            // the server at least twice, and the window flag is clear.
            server.calls.count { it.contains("ShowUnreadCountFor") } >= 2 &&
                main.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0
        }
        drawerGroup(main, 1)
        return main
    }

    private fun drawerGroup(main: MainActivity, n: Int) {
        val drawer = main.findViewById<ExpandableListView>(R.id.left_drawer)
        // measure(0, 0) followed by a 1000 by 2000 layout gives the list its child views. Without
        // it, getChildAt(n) has nothing to return in a headless test.
        drawer.measure(0, 0); drawer.layout(0, 0, 1000, 2000)
        // performItemClick needs the row view, its position and its adapter id. Group 1 is the one
        // whose click reaches nav_account_setting, as the wait below checks.
        drawer.performItemClick(drawer.getChildAt(n), n, drawer.adapter.getItemId(n))
        // Later steps call this again to make the screen reload from the server.
        waitFor("the integrations screen") { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_account_setting }
    }

    /** Taps [id], signs in as [login] on the service's page that opens, and hands its result back. */
    private fun signIn(main: MainActivity, id: Int, login: String = olivia): FreshBooksLoginActivity {
        click(main, id)
        val page = start(FreshBooksLoginActivity::class.java, started(main, FreshBooksLoginActivity::class.java))
        // signIn returns null when the sign-in went through and a message when it was refused, as
        // the last test shows. That message becomes the failure text.
        assertNull("the sign-in", ProviderSignIn.signIn(page.findViewById(R.id.login_wv), login))
        // Some sign-ins finish the page at once, while others first show a popup question, so
        // either one ends the wait. The caller answers the popup.
        waitFor("the sign-in to end") { page.isFinishing || dialogShown() }
        return page
    }

    /** The next start of [type] (the screens started before it, such as the expire screen, are passed over). */
    private fun started(by: Activity, type: Class<*>): Intent {
        var intent: Intent
        // Each intent of another class is consumed and dropped, so intents started before the
        // match cannot be read afterwards.
        do intent = nextStarted(by) while (intent.component?.className != type.name)
        return intent
    }

    private fun handBack(main: MainActivity, page: Activity) {
        waitFor("the sign-in screen to close") { page.isFinishing }
        // The page's result code and data are delivered to main as the answer to the intent that
        // started the page. This is how the Integrations screen learns that the sign-in ended.
        shadowOf(main).receiveResult(page.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    /**
     * Only a showing dialog that contains popup_message counts, so dialogs without that view do
     * not end a wait.
     */
    private fun dialogShown() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true &&
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_message) != null

    private fun shown(main: Activity, id: Int) = main.findViewById<View>(id).isShown

    /** The rows of the business list, laid out, as their texts. */
    private fun rows(main: Activity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.businessRv)
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        // Reads only laid-out children, so every row must fit within the 3000-pixel layout to be
        // listed.
        return (0 until list.childCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.business_tv).text.toString() }
    }

    private fun tapInRow(main: Activity, name: String, id: Int) {
        val list = main.findViewById<RecyclerView>(R.id.businessRv)
        // A name not in the list gives -1, whose view holder is null, so the !! fails the test
        // there.
        val row = rows(main).indexOf(name)
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
    }

    /**
     * Re-read from server.state on each access, so assertions see the server's current record.
     */
    private val company get() = server.state.company(101)

    @Test
    fun freshBooksIsConnectedAndOneOfItsBusinessesLinkedToTheCompany() {
        val main = openIntegrations()
        assertTrue("the provider choices", shown(main, R.id.authLL))
        handBack(main, signIn(main, R.id.freshbooksAuthIv))
        waitFor("the business list") { shown(main, R.id.freshbooksAuthorizedLL) }
        // The business list comes in the server's order. The company's integration is already set
        // before any business is chosen.
        assertEquals(listOf("Harbor Catering", "Harbor Bakery Books"), rows(main))
        assertEquals("FreshBooks", company.integrationWith)

        // Subscribing the second row stores its id, 40101, and its name on company 101, and sends
        // the app back to the home destination.
        tapInRow(main, "Harbor Bakery Books", R.id.subscribe_iv)
        waitFor("the home screen") { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_view_upload }
        assertEquals("<b>Harbor Bakery Books</b> connected successfully.", lastToast())
        assertEquals(40101, company.selectedBusinessId)
        assertEquals("Harbor Bakery Books", company.selectedFreshBooksBusinessName)
    }

    @Test
    fun replacingTheLinkedBusinessAsksFirstAndABusinessOfAnotherCompanyCannotBeChosen() {
        company.integrationWith = "FreshBooks"
        company.integrationLogin = olivia
        company.selectedBusinessId = 40101
        // Company 102 holds business 40102. In company 101's list that business's row, first,
        // shows no subscribe button, while the linked 40101 row shows the tick.
        server.state.company(102).apply { integrationWith = "FreshBooks"; integrationLogin = olivia; selectedBusinessId = 40102 }
        val main = openIntegrations()
        waitFor("the business list") { rows(main).size == 2 }
        val list = main.findViewById<RecyclerView>(R.id.businessRv)
        assertFalse("no subscribe for another company's business", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.subscribe_iv).isShown)
        assertTrue("the linked business is ticked", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tick_iv).isShown)

        // Freeing 40102 on the server and reopening the screen reloads the list, after which that
        // business can be subscribed.
        server.state.company(102).selectedBusinessId = null
        drawerGroup(main, 1)
        waitFor("the business list") { rows(main).size == 2 }
        tapInRow(main, "Harbor Catering", R.id.subscribe_iv)
        assertEquals("Do you want to connect the FreshBooks business Harbor Catering?", popupMessage())
        // Cancel must leave the link at 40101; only OK moves it to 40102.
        clickInPopup(R.id.cancel_tv)
        assertEquals(40101, company.selectedBusinessId)
        tapInRow(main, "Harbor Catering", R.id.subscribe_iv)
        // Read again to make sure the confirm popup is up before OK is pressed.
        popupMessage()
        clickInPopup(R.id.ok_tv)
        waitFor("the new business") { company.selectedBusinessId == 40102 }
    }

    @Test
    fun quickBooksOnlineIsConnectedAndDisconnectedThroughItsOwnEndpoints() {
        val main = openIntegrations()
        val page = signIn(main, R.id.qboAuthIv)
        // Cancelling the new-company question keeps the connection on company 101. The page's
        // result is then handed back so the screen can finish connecting.
        assertEquals("Do you want to start a new company for Harbor Bakery Inc?", popupMessage())
        clickInPopup(R.id.cancel_tv)
        handBack(main, page)
        val button = main.findViewById<TextView>(R.id.qboConDisConTv)
        // The button's text changing to the disconnect string is the visible sign that the
        // connection was stored.
        waitFor("the connection") { button.text == main.getString(R.string.disconnect_from_qbo) }
        assertTrue(shown(main, R.id.qboAuthorizedLL))
        assertTrue(company.isQuickBooksConnected)
        assertEquals("9130355", company.selectedAccountId)
        // The server's call log shows a POST to this provider's own connect endpoint.
        assertTrue(server.calls.any { it.startsWith("POST backend.example/api/QuickBook/Connect") })

        button.performClick()
        waitFor("the disconnection") { button.text == main.getString(R.string.connect_to_qbo) }
        assertFalse(company.isQuickBooksConnected)
        // Disconnecting clears both the server record and the stored prefKeyIsQBOConnected flag.
        assertFalse(AppSharedPref.getBooleanPreferences(app, "prefKeyIsQBOConnected"))
    }

    @Test
    fun xeroIsDisconnectedAfterTheConfirm() {
        // Preset as already connected. The confirm text takes its name from
        // selectedFreshBooksBusinessName even for this provider.
        company.apply { integrationWith = "Xero"; integrationLogin = olivia; isIntegrationSoftwareConnected = true; selectedFreshBooksBusinessName = "Harbor Bakery Ltd" }
        val main = openIntegrations()
        assertTrue(shown(main, R.id.xeroAuthorizedLL))
        click(main, R.id.xeroConDisConIv)
        assertEquals("Do you want to disconnect from Harbor Bakery Ltd?", popupMessage())
        clickInPopup(R.id.ok_tv)
        // The server record and the stored flag are each waited for, since neither is assumed to
        // change before the other.
        waitFor("the disconnection") { !company.isIntegrationSoftwareConnected }
        waitFor("the stored state") { !AppSharedPref.getBooleanPreferences(app, "prefKeyIsIntegrationSoftwareConnected") }
        assertTrue(server.calls.contains("POST backend.example/api/xero/Disconnect"))
    }

    @Test
    fun aNewCompanyIsStartedForTheXeroOrganisationJustAuthorized() {
        val main = openIntegrations()
        val page = signIn(main, R.id.xeroAuthIv)
        assertEquals("Do you want to start a new company for Harbor Bakery Ltd?", popupMessage())
        // OK on the new-company question makes the page start MainActivity itself instead of
        // returning a result, so no handBack follows.
        clickInPopup(R.id.ok_tv)
        started(page, MainActivity::class.java)
        // The newest company and membership are the ones this sign-in created. The app switches
        // prefKeyUserCompanyId to that company, and the user is its owner.
        val created = server.state.companies.last()
        assertEquals("Harbor Bakery Ltd", created.name)
        assertEquals("Xero", created.integrationWith)
        assertTrue(created.isIntegrationSoftwareConnected)
        assertEquals(created.id, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        assertEquals("Owner", server.state.memberships.last().role)
    }

    @Test
    fun reckonIsConnectedABookSubscribedAndReckonDisconnected() {
        val main = openIntegrations()
        val page = signIn(main, R.id.reckonAuthIv)
        assertEquals("Reckon is connected. Choose the book to use.", popupMessage())
        // This popup has a single centred button, ok_center_iv, in place of the ok and cancel
        // pair.
        clickInPopup(R.id.ok_center_iv)
        handBack(main, page)
        assertTrue(company.isIntegrationSoftwareConnected)

        // Reopening the screen loads the books of the now connected company.
        drawerGroup(main, 1)
        waitFor("the books") { rows(main).size == 2 }
        assertEquals(listOf("Harbor Bakery 2023", "Harbor Bakery 2024"), rows(main))
        tapInRow(main, "Harbor Bakery 2024", R.id.available_subscribe)
        waitFor("the subscription") { company.selectedAccountId == "rk-hb-2024" }
        waitFor("the toast") { lastToast() == "<b>Harbor Bakery 2024</b> connected successfully." }
        // The subscribed book moves to the top row, which shows that the list reloaded after the
        // subscription.
        waitFor("the books again") { rows(main).firstOrNull() == "Harbor Bakery 2024" }

        val button = main.findViewById<TextView>(R.id.reckonConDisConIv)
        assertEquals(main.getString(R.string.disconnect_from_reckon), button.text)
        button.performClick()
        popupMessage()
        clickInPopup(R.id.ok_tv)
        waitFor("the provider choices") { shown(main, R.id.authLL) }
        assertFalse(company.isIntegrationSoftwareConnected)
        // After disconnecting, the screen reloads, finds no books, and shows the no-books toast
        // along with the provider choices.
        assertEquals(main.getString(R.string.no_books_message), lastToast())
    }

    @Test
    fun aSubscribedReckonBookIsDisconnectedFromItsRow() {
        val main = openIntegrations()
        val page = signIn(main, R.id.reckonAuthIv)
        popupMessage()
        clickInPopup(R.id.ok_center_iv)
        handBack(main, page)
        drawerGroup(main, 1)
        waitFor("the books") { rows(main).size == 2 }
        tapInRow(main, "Harbor Bakery 2024", R.id.available_subscribe)
        waitFor("the books again") { rows(main).firstOrNull() == "Harbor Bakery 2024" }
        tapInRow(main, "Harbor Bakery 2024", R.id.disconnect)
        assertEquals("Do you want to disconnect the Reckon book Harbor Bakery 2024?", popupMessage())
        clickInPopup(R.id.ok_tv)
        waitFor("the disconnection") { !company.isIntegrationSoftwareConnected }
    }

    @Test
    fun changingToABookOfAnotherCompanyMovesToThatCompany() {
        // Company 104 belongs to a second user whose login stops at a company picker before the
        // main screen.
        server.state.company(104).apply { integrationWith = "Reckon"; integrationLogin = "paula.grant@ledgerline.example"; isIntegrationSoftwareConnected = true }
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, "paula.grant@ledgerline.example")
        type(login, R.id.pass_et, "Paula#2024")
        click(login, R.id.sign_in_iv)
        var picker: android.app.Dialog? = null
        // The picker is told apart from other dialogs by its business_members_rv list. picker is a
        // var captured by the lambda, so the found dialog outlives the wait.
        waitFor("the company list") { picker = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.business_members_rv) != null }; picker != null }
        val companies = picker!!.findViewById<RecyclerView>(R.id.business_members_rv)
        companies.measure(0, 0); companies.layout(0, 0, 1000, 1000)
        (0 until companies.childCount).map { companies.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.business_tv).text == "Ledgerline Partners" }.performClick()
        picker!!.findViewById<View>(R.id.btn_done).performClick()
        val main = start(MainActivity::class.java, started(login, MainActivity::class.java))
        // Choosing a company in the picker stores its id as the current company.
        assertEquals(104, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        drawerGroup(main, 1)
        waitFor("the books") { rows(main).size == 2 }
        val list = main.findViewById<RecyclerView>(R.id.businessRv)
        val other = rows(main).indexOf("Ledgerline Advisory Book")
        // A book already subscribed by another company names that holder in business_mmcCompany.
        // Its row is tapped on rl_layout, not on a subscribe button.
        assertEquals("This book is already subscribed by Acme Ledger:-Ledgerline Advisory",
            list.findViewHolderForAdapterPosition(other)!!.itemView.findViewById<TextView>(R.id.business_mmcCompany).text.toString())
        list.findViewHolderForAdapterPosition(other)!!.itemView.findViewById<View>(R.id.rl_layout).performClick()
        assertEquals(main.getString(R.string.change_book), popupMessage())
        clickInPopup(R.id.ok_tv)
        // OK on change_book restarts MainActivity and switches the stored company id and name to
        // the book's holder, 105.
        started(main, MainActivity::class.java)
        assertEquals(105, AppSharedPref.getIntPreferences(app, "prefKeyUserCompanyId"))
        assertEquals("Ledgerline Advisory", pref("prefKeyUserCompany"))
    }

    @Test
    fun quickBooksDesktopGetsItsSecretWhichIsCopied() {
        val main = openIntegrations()
        click(main, R.id.qboDesktopIv)
        assertTrue(shown(main, R.id.qboAuthorizedLDesktopL))
        click(main, R.id.tv_qbo_desktop)
        // The stored preference is awaited first. After that, the secret shown, the server's
        // connectionSecret and the stored copy must all agree.
        waitFor("the saved integration") { pref("prefKeyIntegrationWith") == "QuickBooksDesktop" }
        val secret = main.findViewById<TextView>(R.id.et_secret).text.toString()
        assertEquals(company.connectionSecret, secret)
        assertEquals("QuickBooksDesktop", company.integrationWith)
        assertEquals(secret, pref("connectionSecret"))

        click(main, R.id.copy_tv)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the secret in the clipboard's first clip item and confirms with a toast.
        assertEquals(secret, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(main.getString(R.string.connection_secret_copied_msg), lastToast())
    }

    @Test
    fun eachIntegrationShowsItsOwnPanel() {
        // A null key stands for no integration and maps to the provider choices. Every other key
        // is the value stored as prefKeyIntegrationWith.
        val panels = mapOf(
            null to R.id.authLL, "QuickBook" to R.id.qboAuthorizedLL, "Xero" to R.id.xeroAuthorizedLL,
            "Reckon" to R.id.reckonAuthorizedLL, "QuickBooksDesktop" to R.id.qboAuthorizedLDesktopL2,
            "ZarMoney" to R.id.zarmoneyAuthorizedLL, "FreshBooks" to R.id.freshbooksAuthorizedLL
        )
        company.integrationLogin = olivia
        company.isIntegrationSoftwareConnected = true
        val main = openIntegrations()
        for ((integration, panel) in panels) {
            // Both the preference and the server record are set, then the screen is reopened so it
            // picks its panel again.
            AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", integration)
            company.integrationWith = integration
            drawerGroup(main, 1)
            waitFor("the $integration panel") { shown(main, panel) }
            // Reckon's panel also loads its books. Waiting for the 2 rows keeps that load from
            // running into the next pass.
            if (integration == "Reckon") waitFor("the books") { rows(main).size == 2 }
            // Every other panel must be hidden. For example, on the Xero pass the six panels other
            // than xeroAuthorizedLL are each checked.
            for (other in panels.values - panel) assertFalse("$integration hides ${main.resources.getResourceEntryName(other)}", shown(main, other))
        }
    }

    @Test
    fun theSignInAndTheServerRefuseWhatTheyDoNotKnow() {
        val main = openIntegrations()
        click(main, R.id.zarmoneyAuthIv)
        val page = start(FreshBooksLoginActivity::class.java, started(main, FreshBooksLoginActivity::class.java))
        // An unknown email makes signIn return the refusal text, and the page stays open.
        assertEquals("unknown login", "No ZarMoney account with this email address.", ProviderSignIn.signIn(page.findViewById(R.id.login_wv), "someone@else.example"))
        assertFalse(page.isFinishing)

        // A company with no Reckon connection lists no books: its message and the choices.
        AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", "Reckon")
        // The preferences claim a connected Reckon while company 101 on the server has none, so
        // the book list comes back empty.
        AppSharedPref.setBooleanPreferences(app, "prefKeyIsIntegrationSoftwareConnected", true)
        drawerGroup(main, 1)
        waitFor("the choices") { shown(main, R.id.authLL) }
        assertEquals(main.getString(R.string.no_books_message), lastToast())
    }
}
