/*
 * Tests the home screen's four document tabs under Robolectric on a phone-sized screen. Each test
 * logs in through the real login screen, starts MainActivity from the intent that login launched,
 * and takes the HomeFragment from the nav host. It then selects a tab by index and reads the
 * RecyclerView rows by binding fresh view holders and collecting their visible texts. Actions go
 * through the UI (taps, long presses, contextual bar items, dialogs and popups), and results are
 * checked on screen and in the server's shared state, which is read under
 * synchronized(server.state). The main looper is advanced by hand, so `pass` or `waitFor` must sit
 * between an action and its check.
 */
package com.calreria.mmcreceipt.activities.ui

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ArchivedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PendingDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PushedDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.ReadyDocumentsFragment
import com.calreria.mmcreceipt.phone.longPress
import com.calreria.mmcreceipt.phone.network
import com.calreria.mmcreceipt.pushnotification.FirebaseService
import com.calreria.mmcreceipt.server.State
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.BadgedTabLayout
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The home screen's four document tabs against the server stand-in, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeDocumentsTest : AppTest() {

    /**
     * Set by `home`, and read by `tab`, `select`, `longPress` and most tests, so `olivia()` or
     * `noah()` must run first in every test.
     */
    private lateinit var main: MainActivity
    /**
     * Substring matched against the recorded server calls. `calls(LIST)` therefore counts every
     * page request made by any document tab, including refreshes.
     */
    private val LIST = "GetAllReceiptByCompanyIdAndStatus"

    /** Logs in; the tries go on on the main screen under the expire screen. */
    private fun home(email: String, password: String): HomeFragment {
        // Login runs on its own screen first, because MainActivity needs the intent that the
        // sign-in starts.
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        click(login, R.id.sign_in_iv)
        // `nextStarted(login)` is only meaningful after the sign-in click, so these steps cannot
        // be reordered.
        main = start(MainActivity::class.java, nextStarted(login))
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Index 0 assumes the home screen is the nav graph's start destination and the host's only
        // child fragment at this point.
        return host.childFragmentManager.fragments[0] as HomeFragment
    }

    /**
     * This account owns company 101 and its larger document set, which most tests use.
     */
    private fun olivia() = home("olivia.hart@harborbakery.example", "Olivia#2024")
    /**
     * This account belongs to company 102. The push tests use it, as does
     * `server.state.company(102)` further down.
     */
    private fun noah() = home("noah.kim@northwind.example", "Noah#2024")

    /**
     * Tab indexes used by the tests: 0 is processing (pending), 1 is ready, 2 is pushed and 3 is
     * archived.
     */
    private inline fun <reified T : Fragment> HomeFragment.tab(index: Int): T {
        // Selecting the tab on BadgedTabLayout lets the pager create or attach its fragment. The
        // 500 ms idle gives the pager's posted work time to run before the fragment is looked up.
        main.findViewById<BadgedTabLayout>(R.id.tabs).getTabAt(index)!!.select()
        pass(500)
        // `single()` throws if the home fragment holds zero or several fragments of type T, which
        // catches a pager that created duplicates.
        return childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * Defaults to the tab's main list. The search results live in a separate RecyclerView,
     * `search_documents_rv`.
     */
    private fun Fragment.list(id: Int = R.id.documents_rv): RecyclerView = requireView().findViewById(id)

    /**
     * Advances the paused main looper's clock by `ms`, running every task posted or delayed within
     * that span. Nothing on the main thread runs between actions without it.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The texts that row [n] of the list shows (its vendor, price, status, …). */
    private fun row(list: RecyclerView, n: Int): String {
        // The adapter's holder type is unknown here, so the cast widens it to allow
        // `createViewHolder` and `bindViewHolder` with a plain ViewHolder.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A fresh holder is created and bound rather than reading an on-screen one. This way rows
        // scrolled out of view can still be read. `n` must be below `itemCount`.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(n))
        adapter.bindViewHolder(holder, n)
        // Example: a pushed row yields "Metro Telecom | $59.00 | Pushed to QuickBook | …", in
        // layout order.
        return texts(holder.itemView).joinToString(" | ")
    }

    /**
     * Walks the view tree depth-first in child order. A view that is not VISIBLE drops its whole
     * subtree, so hidden labels never reach `row` or `badge`.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // EditText is a TextView too, so typed field contents count. Null and blank texts are
        // skipped, so empty labels add no separators.
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf(String::isNotBlank))
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Takes the first field of each row, which is the vendor name as the first visible text. For
     * example, "Metro Telecom | $59.00 | …" becomes "Metro Telecom".
     */
    private fun vendors(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { row(list, it).substringBefore(" | ") }

    /**
     * Requires both the row count and `isShown`, which checks the list and all its ancestors. A
     * list with the right count inside a hidden tab does not pass.
     */
    private fun rowsShown(list: RecyclerView, n: Int) = waitFor("$n rows") { list.adapter!!.itemCount == n && list.isShown }

    /** A long press on row [n]: the finger goes down, stays, and slides off. */
    private fun longPress(list: RecyclerView, n: Int) = longPress(list, list.findViewHolderForAdapterPosition(n)!!.itemView) { pass(it) }

    /** Selects [rows] by long presses, then taps the item [then] of the contextual bar that the selection opened. */
    private fun select(list: RecyclerView, vararg rows: Int, then: Int) {
        // Rows are long-pressed in the given order. With no rows given, nothing is pressed and the
        // selection still open from an earlier call is used, as the delete test does after its
        // cancel.
        rows.forEach { longPress(list, it) }
        // The bar item is looked up on the activity rather than the fragment. The assertion fails
        // early if the selection did not open the bar, instead of clicking a hidden view.
        main.findViewById<View>(then).also { assertTrue("the contextual bar shows its item", it.isShown) }.performClick()
    }

    /**
     * Returns null once the server no longer has the document. The delete test relies on this to
     * confirm removals.
     */
    private fun doc(id: Int): State.Document? = synchronized(server.state) { server.state.documents.firstOrNull { it.id == id } }

    /**
     * Dialogs that were dismissed stay in ShadowDialog's shown list, so only the newest one still
     * showing is taken. This throws if none is showing.
     */
    private fun topDialog() = ShadowDialog.getShownDialogs().last { it.isShowing }

    /**
     * Substring match, so one pattern counts every call whose recorded text contains `part`.
     */
    private fun calls(part: String) = synchronized(server.calls) { server.calls.count { it.contains(part) } }

    @Before
    fun noSortYet() {
        // The chosen sort lives in the companion: a fresh start of the app has none.
        ReadyDocumentsFragment.sortBy = null
        // Both the field and its type are cleared; leaving either set would carry one test's sort
        // into the next.
        ReadyDocumentsFragment.sortByType = null
        // The receipts of the detail screen's tests (1101 to 2102) are no part of these lists.
        server.state.documents.removeIf { it.id in setOf(1101, 1102, 2101, 2102) }
    }

    @Test
    fun theProcessingTabPagesTenAtATimeRefreshesAndATapShowsTheUnderProcessToast() {
        // The processing tab is index 0. The owner account's first page holds 10 pending rows.
        val pending = olivia().tab<PendingDocumentsFragment>(0)
        val list = pending.list()
        rowsShown(list, 10)
        assertTrue(row(list, 0).contains("Pending for MMC Review"))

        // Baseline for the page calls made from here on. The login and the other tabs may already
        // have made some.
        val loads = calls(LIST)
        list.smoothScrollToPosition(9)
        pass(1000)
        // Scrolling to the last loaded row (index 9) requests page two, which brings 2 more rows:
        // 10 + 2 = 12.
        rowsShown(list, 12)
        list.smoothScrollToPosition(11)
        pass(1000)
        // Reaching row 11 asks for no third page, because the second page returned 2 rows, fewer
        // than 10. Only one call is added.
        assertEquals("a page of fewer than 10 ends the paging", loads + 1, calls(LIST))

        list.scrollToPosition(0)
        pass(100)
        // A row in the processing tab does not open anything; the tap only produces the "under
        // process" toast checked below.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(main.getString(R.string.receipt_under_process), lastToast())

        // Removing one of the 12 documents makes the server hold 11. A refresh that resets paging
        // then shows 10 rows, not 11 or 12.
        synchronized(server.state) { server.state.documents.removeIf { it.id == 1001 } }
        // SwipeRefreshLayout keeps its listener in the private field `mListener`. Reflection
        // fetches it so `onRefresh` can be called as a swipe would. This depends on that field
        // name in the library.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(pending.requireView().findViewById(R.id.swipe_refresh_layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh reloads from page one: exactly one more list call, and 10 rows instead of
        // the 12 that were loaded.
        waitFor("the first page again") { calls(LIST) == loads + 2 && list.adapter!!.itemCount == 10 }
    }

    @Test
    fun scrollingToTheEndOfTheProcessingTabOfflineKeepsTheRowsAlreadyLoaded() {
        val list = olivia().tab<PendingDocumentsFragment>(0).list()
        rowsShown(list, 10)
        // The network is switched off after the first page, so the next page request fails.
        network(app, false)
        list.smoothScrollToPosition(9)
        pass(1000)
        // A failed page request keeps the 10 rows already loaded. Row 9 still binds to a pending
        // document.
        assertEquals("the first page stays", 10, list.adapter!!.itemCount)
        assertTrue(row(list, 9).contains("Pending for MMC Review"))
    }

    @Test
    fun theReadyTabSortsByVendorCategoryAndAmountEachWay() {
        val ready = olivia().tab<ReadyDocumentsFragment>(1)
        val list = ready.list()
        // The owner account's ready tab starts with 4 rows.
        rowsShown(list, 4)
        fun sort(button: Int) {
            // The sort button opens a popup window rather than a dialog, so it is read from the
            // shadow application's latest popup.
            ready.requireView().findViewById<View>(R.id.textdescending).performClick()
            val popup = shadowOf(app).latestPopupWindow
            assertTrue("the sort popup opens", popup.isShowing)
            // Each radio button picks a field and a direction, and picking one also closes the
            // popup.
            popup.contentView.findViewById<View>(button).performClick()
            assertFalse("a choice closes the popup", popup.isShowing)
        }
        sort(R.id.vendor_descending_rb)
        waitFor("vendor Z to A") { vendors(list) == listOf("Miller Flour Mill", "Coastline Paper Co", "Blue Harbor Dairy", "Atlas Electric") }
        sort(R.id.amount_ascending_rb)
        waitFor("amount low to high") { vendors(list) == listOf("Coastline Paper Co", "Blue Harbor Dairy", "Miller Flour Mill", "Atlas Electric") }
        sort(R.id.cat_ascending_rb)
        // Ascending by category. Documents sharing a category keep the newest first, so the order
        // is not simply alphabetical by vendor.
        waitFor("category A to Z, newest first within one") { vendors(list) == listOf("Miller Flour Mill", "Blue Harbor Dairy", "Coastline Paper Co", "Atlas Electric") }
    }

    @Test
    fun thePushedTabListsThePushedDocumentsWithTheirReceiptDate() {
        // The pushed tab is index 2. This account's company has one pushed document.
        val pushed = noah().tab<PushedDocumentsFragment>(2)
        val list = pushed.list()
        rowsShown(list, 1)
        val shown = row(list, 0)
        // The row reads vendor, amount and status in that order. The receipt date comes later in
        // the same row.
        assertTrue(shown, shown.startsWith("Metro Telecom | $59.00 | Pushed to QuickBook"))
        assertTrue(shown, shown.contains("Receipt Date: 02.11.2026"))
    }

    @Test
    fun theArchivedTabMarksTheRejectedDocument() {
        val archived = olivia().tab<ArchivedDocumentsFragment>(3)
        val list = archived.list()
        // The archived tab starts with 3 rows for this account.
        rowsShown(list, 3)
        val marks = (0 until 3).map { n ->
            val holder = list.findViewHolderForAdapterPosition(n)!!.itemView
            // Pairs each row's vendor with whether its reject dot is visible. `isShown` is false
            // for a GONE or INVISIBLE dot.
            holder.findViewById<TextView>(R.id.receipt_tv).text.toString() to holder.findViewById<View>(R.id.archive_reject_dot_iv).isShown
        }
        // Only the middle row, the rejected document, shows the dot.
        assertEquals(listOf("Harbor Signs" to false, "Quick Fix Plumbing" to true, "Old Town Printing" to false), marks)
    }

    @Test
    fun searchLooksWithinTheTabAndSaysWhenTheFieldIsEmptyOrNothingMatches() {
        val home = olivia()
        val ready = home.tab<ReadyDocumentsFragment>(1)
        rowsShown(ready.list(), 4)
        val field = main.findViewById<EditText>(R.id.edt_search)

        // Searching with an empty field only toasts and runs no search.
        main.findViewById<View>(R.id.iv_search).performClick()
        assertEquals(main.getString(R.string.error_empty_search), lastToast())

        field.setText("dairy")
        main.findViewById<View>(R.id.iv_search).performClick()
        // Results go to a second RecyclerView inside the same tab fragment, not to the tab's main
        // list.
        val results = ready.list(R.id.search_documents_rv)
        rowsShown(results, 1)
        assertTrue(row(results, 0).startsWith("Blue Harbor Dairy"))
        // The match is a ready document, which shows the search covers only the selected tab's
        // status.
        assertTrue("the search stays in its tab", row(results, 0).contains("Ready to Publish"))

        // The close button ends the previous search before the next one is typed.
        main.findViewById<View>(R.id.iv_search_close).performClick()
        field.setText("no such vendor")
        main.findViewById<View>(R.id.iv_search).performClick()
        // No match shows the tab's empty view instead of a results list.
        waitFor("the empty view") { ready.requireView().findViewById<View>(R.id.no_record_rl).isShown }
    }

    @Test
    fun aNoteGoesOnOneDocumentFromItsRowAndOnSeveralFromTheBar() {
        val pending = olivia().tab<PendingDocumentsFragment>(0)
        val list = pending.list()
        rowsShown(list, 10)

        // Row 0 is document 1012. Its edit icon opens the note dialog for that one row.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.edit_icon).performClick()
        topDialog().findViewById<EditText>(R.id.ed_note).setText("Paid in cash")
        topDialog().findViewById<View>(R.id.btn_done).performClick()
        // Saving is asynchronous, so the test waits for the server's record rather than checking
        // right after the click.
        waitFor("the note stored") { doc(1012)?.note == "Paid in cash" }
        // The toast text comes from the server's reply, not from app strings.
        waitFor("the server's message") { lastToast() == "Note updated successfully." }

        // Rows 1 and 2 are documents 1011 and 1010. The contextual bar's note item opens the same
        // dialog for both.
        select(list, 1, 2, then = R.id.item_note_update)
        topDialog().findViewById<EditText>(R.id.ed_note).setText("Farmers market")
        topDialog().findViewById<View>(R.id.btn_done).performClick()
        waitFor("both notes stored") { doc(1011)?.note == "Farmers market" && doc(1010)?.note == "Farmers market" }
        // The bulk note leaves the note saved earlier on row 0 unchanged.
        assertEquals("Paid in cash", doc(1012)?.note)
    }

    @Test
    fun deleteRemovesTheSelectedDocumentsOnlyOnceConfirmed() {
        val ready = olivia().tab<ReadyDocumentsFragment>(1)
        val list = ready.list()
        rowsShown(list, 4)
        // Rows 0 and 1 of the ready tab are documents 1016 and 1015.
        select(list, 0, 1, then = R.id.item_delete)
        assertEquals(main.getString(R.string.delete_message), topDialog().findViewById<TextView>(R.id.popup_message).text.toString())
        topDialog().findViewById<View>(R.id.cancel_tv).performClick()
        // Cancelling the confirmation sends no delete call.
        assertEquals("cancel sends nothing", 0, calls("DeleteSingleOrMultipleReceipt"))

        // The selection survives the cancel, so passing no rows reopens the confirmation for the
        // same two documents.
        select(list, then = R.id.item_delete)
        topDialog().findViewById<View>(R.id.ok_tv).performClick()
        // 4 rows minus the 2 deleted leaves 2.
        waitFor("two rows gone") { list.adapter!!.itemCount == 2 }
        assertNull(doc(1016))
        assertNull(doc(1015))
        // The count in the toast comes from the server's reply: 2 documents were removed.
        assertEquals("2 document(s) deleted successfully.", lastToast())
    }

    @Test
    fun archiveFromReadyAndUnarchiveFromArchived() {
        val home = olivia()
        val ready = home.tab<ReadyDocumentsFragment>(1)
        rowsShown(ready.list(), 4)
        // Archiving from the ready tab moves documents 1016 and 1015 out of it, from 4 rows to 2.
        select(ready.list(), 0, 1, then = R.id.item_archive)
        waitFor("two rows archived") { ready.list().adapter!!.itemCount == 2 }
        assertTrue(doc(1016)!!.isArchived && doc(1015)!!.isArchived)

        // The archived tab had 3 rows, and the 2 just archived bring it to 5.
        val archived = home.tab<ArchivedDocumentsFragment>(3)
        val list = archived.list()
        rowsShown(list, 5)
        // Row 0 here is document 1016. In the archived tab the same bar item unarchives, from 5
        // rows to 4.
        select(list, 0, then = R.id.item_archive)
        waitFor("one row unarchived") { list.adapter!!.itemCount == 4 }
        assertFalse(doc(1016)!!.isArchived)
    }

    @Test
    fun approvedReadyDocumentsArePushedToTheCompanysIntegrationAndMoveToPushed() {
        val home = noah()
        val ready = home.tab<ReadyDocumentsFragment>(1)
        // This account's ready tab starts with 3 rows.
        rowsShown(ready.list(), 3)
        // Rows 0 and 1 are documents 1023 and 1024, as the pushes checked below confirm.
        select(ready.list(), 0, 1, then = R.id.item_approve)
        // Approving asks whether to push as a bill or otherwise. The bill choice is taken next.
        assertEquals(main.getString(R.string.qbo_push_type_message), topDialog().findViewById<TextView>(R.id.subheading_textview).text.toString())
        topDialog().findViewById<View>(R.id.push_to_bill_tv).performClick()
        // The 2 pushed documents leave the ready tab: 3 minus 2 leaves 1.
        waitFor("the pushed rows gone") { ready.list().adapter!!.itemCount == 1 }
        assertEquals("2 document(s) pushed to QuickBook as bills.", lastToast())
        synchronized(server.state) {
            assertEquals(listOf(1023 to "bill", 1024 to "bill"), server.state.pushes.map { it.docId to it.kind })
            // Each push is recorded against the company's integration, and its request body names
            // that document's id.
            assertTrue(server.state.pushes.all { it.integration == "QuickBook" && it.request.contains("\"docId\":${it.docId}") })
        }

        val pushed = home.tab<PushedDocumentsFragment>(2)
        pushed.initialSetupForRV() // pull to refresh: the page was made beside the Ready one
        rowsShown(pushed.list(), 3)
        // The one earlier pushed document plus the two just pushed gives 3.
        assertEquals(listOf("Bayside Fuel", "Kestrel Office", "Metro Telecom"), vendors(pushed.list()))
    }

    /** A ready copy of document 1022 (Northwind, Southern Freight) under a new id. */
    private fun readyDocument(id: Int) = synchronized(server.state) {
        // A Gson round trip makes a separate object, so setting the id below does not change
        // document 1022 itself.
        val copy = com.google.gson.Gson().let { it.fromJson(it.toJson(doc(1022)), State.Document::class.java) }
        copy.id = id
        // The copy is added under the same lock that the readers of `server.state` take.
        server.state.documents.add(copy)
    }

    @Test
    fun thePushTakesTheBranchOfEachIntegrationAndAnUnknownOneShowsItsMessage() {
        (2001..2007).forEach(::readyDocument)
        val ready = noah().tab<ReadyDocumentsFragment>(1)
        // Company 102 belongs to the account `noah()` logs into. Its settings are changed on the
        // server for each case.
        val co = server.state.company(102)!!
        // One document at a time: the integration (as the login stores it), then the choice in the popup if any.
        val cases = listOf(
            Triple("QuickBook", R.id.push_to_freshbook_tv, "expense"), Triple("Xero", 0, "bill"), Triple("Reckon", 0, "bill"),
            Triple("ZarMoney", R.id.push_to_bill_tv, "bill"), Triple("ZarMoney", R.id.push_to_freshbook_tv, "expense"),
            Triple("FreshBooks", R.id.push_to_bill_tv, "bill"), Triple("FreshBooks", 0, "expense"))
        // Each case pushes one document, so case i starts with 10 − i rows and ends with 9 − i.
        // For example, case 0 goes from 10 rows to 9.
        for ((i, case) in cases.withIndex()) {
            val (integration, choice, kind) = case
            synchronized(server.state) {
                // The server's company record gets the case's integration. It is marked authorized
                // with a business id so no case stops on the authorization check.
                co.integrationWith = integration
                co.isFreshbookAuthorize = true
                co.selectedBusinessId = 8801
            }
            // The app decides from these stored preferences, not from the server's company record.
            // A choice of 0 means no bill/expense popup is expected.
            AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", integration)
            AppSharedPref.setBooleanPreferences(app, "prefKeyCanPushFreshbooksBill", choice != 0)
            // Reloads the ready list so it reflects the previous case's push before a row is
            // selected.
            ready.initialSetupForRV(null, null)
            rowsShown(ready.list(), 10 - i)
            select(ready.list(), 0, then = R.id.item_approve)
            if (choice != 0) {
                // The popup's button for this case must be shown before it is clicked; its absence
                // means the app took a branch without asking.
                waitFor("the bill or expense popup for $integration") { ShadowDialog.getLatestDialog()?.findViewById<View>(choice)?.isShown == true }
                ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
            }
            // The push count and the row count together confirm that exactly one more document
            // went out.
            waitFor("the push to $integration") { server.state.pushes.size == i + 1 && ready.list().adapter!!.itemCount == 9 - i }
            assertEquals("$integration as $kind", "$integration as $kind", server.state.pushes.last().let { "${it.integration} as ${it.kind}" })
        }
        // Only the last two cases use the integration with an authorization check, so two such
        // calls are made.
        assertEquals("FreshBooks checks its authorization first", 2, calls("FreshBooksAuthCheck"))

        // With the company no longer authorized, approving stops at the authorization message and
        // pushes nothing.
        synchronized(server.state) { co.isFreshbookAuthorize = false }
        ready.initialSetupForRV(null, null)
        // Ten ready rows minus the 7 pushed leaves 3.
        rowsShown(ready.list(), 3)
        select(ready.list(), 0, then = R.id.item_approve)
        assertEquals(main.getString(R.string.freshbooks_authorize_check_message), popupMessage())
        ShadowDialog.getLatestDialog().dismiss()

        // An empty integration preference leads to the validation message instead of a push.
        AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", "")
        select(ready.list(), 0, then = R.id.item_approve)
        assertEquals(main.getString(R.string.accounting_validation_error_message), popupMessage())
        // Neither refused attempt added a push, so the count stays at the 7 from the loop.
        assertEquals(7, server.state.pushes.size)
    }

    @Test
    fun theTabsShowUnreadBadgesAndAStatusChangeReloadsThem() {
        val home = olivia()
        val tabs = main.findViewById<BadgedTabLayout>(R.id.tabs)
        // The first text of a tab's custom view is its title, and the text after it is the unread
        // count. A tab without a custom view is read through the whole tab layout.
        fun badge(i: Int) = texts(tabs.getTabAt(i)!!.customView ?: tabs).drop(1).firstOrNull()
        // The ready badge counts unread documents, so it can be lower than the 4 rows the list
        // shows.
        waitFor("the ready badge") { badge(1) == "3" }
        val ready = home.childFragmentManager.fragments.filterIsInstance<ReadyDocumentsFragment>().single()
        rowsShown(ready.list(), 4)

        // The stand-in's processing makes a pending document ready; the server's message reaches the phone.
        val message = synchronized(server.state) {
            // Document 1012 becomes a ready document on the server before the message arrives, so
            // the reload finds it.
            doc(1012)!!.apply { status = "Ready to Publish"; vendorName = "Dock Street Eggs"; totalAmount = 12.0 }
            // The message body is the changed document as JSON, in the form the service reads from
            // the message's data.
            com.google.gson.Gson().toJson(doc(1012))
        }
        // The messaging service is built through Robolectric and called directly, as a delivered
        // message would call it.
        val service = Robolectric.buildService(FirebaseService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "Ready To Publish"); putString("message", message) }))
        // The ready list grows from 4 to 5 rows and its badge from 3 to 4.
        waitFor("the ready tab reloaded with the new document") { ready.list().adapter!!.itemCount == 5 && badge(1) == "4" }
        // The message also moves the pager to the ready tab, at index 1.
        assertEquals(1, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).currentItem)
    }

    @Test
    fun aMembersDocumentsOpenReadOnlyWithHerEmail() {
        olivia()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // These arguments open the home screen for another member, with that member's email, title
        // and role.
        nav.navigate(R.id.nav_view_upload, Bundle().apply {
            putString("userEmailId", "eli.brooks@harborbakery.example")
            putString("dynamicTitle", "Eli Brooks")
            putString("userRole", "Employee")
        })
        pass(500)
        // Navigating replaced the home fragment, so it is looked up again instead of reusing the
        // one `olivia()` returned.
        val home = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments[0] as HomeFragment
        val pending = home.childFragmentManager.fragments.filterIsInstance<PendingDocumentsFragment>().single()
        rowsShown(pending.list(), 4)
        // Every row ends with the member's name, so the list holds only that member's documents.
        assertTrue((0 until 4).all { row(pending.list(), it).endsWith("Eli Brooks") })
        // The upload controls are hidden and the drawer is locked while viewing another member's
        // documents.
        assertFalse("no upload controls", pending.requireView().findViewById<View>(R.id.pick_receipt_rl).isShown)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.findViewById<DrawerLayout>(R.id.drawer_layout).getDrawerLockMode(android.view.Gravity.START))
    }

    @Test
    fun aDocumentsImageOpensFullScreen() {
        val ready = olivia().tab<ReadyDocumentsFragment>(1)
        rowsShown(ready.list(), 4)
        // Tapping the row's image starts an external viewer instead of opening a screen in the
        // app.
        ready.list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.receipt_iv).performClick()
        val shown = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, shown.action)
        // The viewer is given the file URL on the test server: company 101's folder and the image
        // of document 1016.
        assertEquals(server.url() + "/files/101/receipt-1016.jpg", shown.dataString)
    }
}
