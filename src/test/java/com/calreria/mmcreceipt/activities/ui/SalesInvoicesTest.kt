/*
 * Tests the sales invoice screen end to end under Robolectric. Each test logs in, opens the drawer
 * item, picks tabs of the BadgedTabLayout and reads rows, badges, toasts and dialogs. It then
 * checks the invoices and pushes that the app's calls left in server.state. The `main` field is
 * set only by sales(), so every helper that reads it runs after that call. Most reads of
 * server.state take its lock and get the live Document objects, so later reads see the server's
 * own changes.
 */
package com.calreria.mmcreceipt.activities.ui

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.SubscriptionExpireActivity
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.ArchiveSalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.PushsalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.ReadysalesFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.RecieptDetailInvoicefragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.pendingsalesFragment
import com.calreria.mmcreceipt.phone.longPress
import com.calreria.mmcreceipt.phone.network
import com.calreria.mmcreceipt.pushnotification.FirebaseService
import com.calreria.mmcreceipt.server.State
import com.calreria.mmcreceipt.utility.AppSharedPref
import com.calreria.mmcreceipt.utility.BadgedTabLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.util.Date

/**
 * The drawer's sales invoice screen (D-J1 to D-J9, D-J17 for sales invoices) against the server
 * stand-in: Harbor Bakery (on QuickBooks Online) has one invoice being processed and two ready,
 * Cove Street Cafe (1201, read) and Pier Market (1202, unread).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SalesInvoicesTest : AppTest() {

    /**
     * Holds the activity started in sales(). Since it is lateinit, current(), tab(), select() and
     * badge() throw UninitializedPropertyAccessException if called before sales() has run.
     */
    private lateinit var main: MainActivity

    /**
     * Runs before every test because sortBy and sortByType are static and outlive a test's
     * activity in the same JVM. A sort chosen in one test would otherwise reorder the next test's
     * Ready list, and the newest-first check of the first test needs none.
     */
    @Before
    fun noSortYet() {
        // The chosen sort lives in the companion: a fresh start of the app has none.
        ReadysalesFragment.sortBy = null
        ReadysalesFragment.sortByType = null
    }

    /** Logs in and opens the drawer's sales invoice screen; the tries go on under the expire screen. */
    private fun sales(email: String = "olivia.hart@harborbakery.example", password: String = "Olivia#2024"): UploadSalesInvoiceFragment {
        // The login screen is started, filled in and tapped. nextStarted(login) then supplies the
        // intent it launched, and MainActivity is started with that intent.
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        click(login, R.id.sign_in_iv)
        main = start(MainActivity::class.java, nextStarted(login))
        // performIdentifierAction fires the drawer item as a tap would, without opening the
        // drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_view_upload_sales_invoice, 0)
        var screen: UploadSalesInvoiceFragment? = null
        // The lambda stores the candidate in `screen` on each poll, so the value returned is the
        // one seen when the sales fragment first had a view.
        waitFor("the sales screen") { screen = current() as? UploadSalesInvoiceFragment; screen?.view != null }
        return screen!!
    }

    /**
     * The host's primary navigation fragment is the destination now shown, or null while none is
     * set.
     */
    private fun current() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    /**
     * Selecting the tab and idling 500 ms lets the pager create the page. single() fails if that
     * page's fragment is missing or present twice, so the page must be built by the time pass()
     * returns.
     */
    private inline fun <reified T : Fragment> UploadSalesInvoiceFragment.tab(index: Int): T {
        main.findViewById<BadgedTabLayout>(R.id.tabs).getTabAt(index)!!.select()
        pass(500)
        return childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * The default is the main document list; the search results live in search_documents_rv
     * instead.
     */
    private fun Fragment.list(id: Int = R.id.documents_rv): RecyclerView = requireView().findViewById(id)

    /**
     * Moves the paused main looper's clock forward by `ms` and runs every task that falls due in
     * that span.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun customers(list: RecyclerView): List<String> {
        // Measuring and laying the list out in a 1000 by 5000 box binds a view holder for each row
        // that fits. findViewHolderForAdapterPosition is then non-null for the few rows these
        // tests use; a row outside the box makes the `!!` throw.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.receipt_tv).text.toString() }
    }

    /**
     * isShown requires the list and all its ancestors to be visible, so a list still hidden behind
     * the empty-state view does not count even if its adapter already holds `n` items.
     */
    private fun rowsShown(list: RecyclerView, n: Int) = waitFor("$n rows") { list.adapter!!.itemCount == n && list.isShown }

    /** Selects [rows] by long presses, then taps the item [then] of the contextual bar that the selection opened. */
    private fun select(list: RecyclerView, vararg rows: Int, then: Int) {
        // Called only for its layout side effect, so that the holders the long presses target
        // exist.
        customers(list)
        // The long press is given pass(), so its hold time advances the looper clock rather than
        // waiting in real time.
        rows.forEach { longPress(list, list.findViewHolderForAdapterPosition(it)!!.itemView) { ms -> pass(ms) } }
        // The contextual bar's item is looked up in the activity. The assertion makes a selection
        // that failed to open the bar fail here rather than at the click.
        main.findViewById<View>(then).also { assertTrue("the contextual bar shows its item", it.isShown) }.performClick()
    }

    /**
     * first() throws NoSuchElementException if the id is absent. The object returned is the
     * server's own, not a copy.
     */
    private fun doc(id: Int): State.Document = synchronized(server.state) { server.state.documents.first { it.id == id } }

    /**
     * last() throws if no dialog is showing.
     */
    private fun topDialog() = ShadowDialog.getShownDialogs().last { it.isShowing }

    /** The text of tab [i]'s unread badge, if it shows one. */
    private fun badge(i: Int): String? {
        // A tab without a custom view has no badge. Otherwise the badge is the first visible
        // TextView that is not the tab's title (text1).
        val tab = main.findViewById<BadgedTabLayout>(R.id.tabs).getTabAt(i)!!.customView as? ViewGroup ?: return null
        return (0 until tab.childCount).map { tab.getChildAt(it) }.filterIsInstance<TextView>()
            .firstOrNull { it.id != android.R.id.text1 && it.visibility == View.VISIBLE }?.text?.toString()
    }

    /** A ready copy of invoice 1201 under a new id, for company [companyId]. */
    private fun readyInvoice(id: Int, companyId: Int = 101) = synchronized(server.state) {
        // Serialising to JSON and back gives a separate Document with the same fields, so changing
        // the id, company and bill number leaves 1201 untouched.
        val copy = Gson().let { it.fromJson(it.toJson(doc(1201)), State.Document::class.java) }
        copy.id = id
        copy.companyId = companyId
        copy.billNumber = "HB-INV-$id"
        server.state.documents.add(copy)
    }

    @Test
    fun theTabsListTheInvoicesTheReadyOnesSortAndSearchAndTheUnreadOneIsCounted() {
        val screen = sales()
        val pending = screen.tab<pendingsalesFragment>(0)
        rowsShown(pending.list(), 1)
        // The single processing invoice shows this status text.
        assertEquals("Pending for MMC Review", pending.list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.receipt_status_tv).text.toString())
        // Of the two ready invoices only one is unread, so the Ready tab's badge reads "1".
        waitFor("the ready badge") { badge(1) == "1" }

        val ready = screen.tab<ReadysalesFragment>(1)
        rowsShown(ready.list(), 2)
        // With no sort chosen (see noSortYet), the newer invoice comes first.
        assertEquals("newest first", listOf("Pier Market", "Cove Street Cafe"), customers(ready.list()))
        // textdescending opens the sort popup. The choice is tapped in the latest PopupWindow that
        // the shadow application recorded.
        fun sort(button: Int) {
            ready.requireView().findViewById<View>(R.id.textdescending).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(button).performClick()
        }
        sort(R.id.amount_ascending_rb)
        // Polled because the list reloads after a sort. With the amount ascending, the cheaper
        // Cove Street Cafe comes first.
        waitFor("amount low to high") { customers(ready.list()) == listOf("Cove Street Cafe", "Pier Market") }
        sort(R.id.vendor_descending_rb)
        waitFor("customer Z to A") { customers(ready.list()) == listOf("Pier Market", "Cove Street Cafe") }

        main.findViewById<View>(R.id.iv_search).performClick()
        // Searching with an empty box only shows the error toast.
        assertEquals(main.getString(R.string.error_empty_search), lastToast())
        main.findViewById<EditText>(R.id.edt_search).setText("cove")
        main.findViewById<View>(R.id.iv_search).performClick()
        // Results appear in a separate list inside the Ready fragment, not in documents_rv.
        rowsShown(ready.list(R.id.search_documents_rv), 1)
        assertEquals(listOf("Cove Street Cafe"), customers(ready.list(R.id.search_documents_rv)))
        main.findViewById<View>(R.id.iv_search_close).performClick()

        val pushed = screen.tab<PushsalesFragment>(2)
        // The Pushed tab has no rows yet, so its no-record view is shown.
        waitFor("nothing pushed yet") { pushed.requireView().findViewById<View>(R.id.no_record_rl).isShown }
    }

    @Test
    fun scrollingToTheEndOfTheProcessingTabOfflineKeepsTheInvoicesAlreadyLoaded() {
        // Adds ten JSON copies of the processing invoice 1020 with ids 1401 to 1410, giving eleven
        // in all. The first load shows ten, so scrolling down asks for more.
        synchronized(server.state) {
            (1401..1410).forEach { id -> server.state.documents.add(Gson().let { it.fromJson(it.toJson(doc(1020)), State.Document::class.java) }.apply { this.id = id }) }
        }
        val pending = sales().tab<pendingsalesFragment>(0)
        rowsShown(pending.list(), 10)
        network(app, false)
        // Reaching the last row triggers the next page load while the network is off. The
        // assertion checks that the failed load leaves the ten rows in place.
        pending.list().smoothScrollToPosition(9)
        pass(1000)
        assertEquals("the first page stays", 10, pending.list().adapter!!.itemCount)
    }

    @Test
    fun aReadyNotificationReloadsTheReadyTabWithTheNewInvoice() {
        val ready = sales().tab<ReadysalesFragment>(1)
        rowsShown(ready.list(), 2)
        waitFor("the ready badge") { badge(1) == "1" }

        // Turns the processing invoice 1020 into a ready one on the server and serialises it as
        // the notification body, all under one lock.
        val message = synchronized(server.state) {
            doc(1020).apply { status = "Ready to Publish"; vendorName = "Dock Street Deli"; totalAmount = 64.0 }
            Gson().toJson(doc(1020))
        }
        // The service is built by Robolectric and given the RemoteMessage directly; the Bundle's
        // entries become the message's data.
        Robolectric.buildService(FirebaseService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "Ready To Publish"); putString("message", message) }))
        // The new invoice is unread, so the badge rises from 1 to 2. It is listed after the two
        // older ones, as the next assertion shows.
        waitFor("the ready tab reloaded with the new invoice") { ready.list().adapter!!.itemCount == 3 && badge(1) == "2" }
        assertEquals(listOf("Pier Market", "Cove Street Cafe", "Dock Street Deli"), customers(ready.list()))
    }

    @Test
    fun notesArchiveUnarchiveAndDeleteActOnTheChosenInvoices() {
        val screen = sales()
        val pending = screen.tab<pendingsalesFragment>(0)
        rowsShown(pending.list(), 1)
        // edit_icon on the row opens the note dialog, and btn_done saves the note to the server.
        pending.list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.edit_icon).performClick()
        topDialog().findViewById<EditText>(R.id.ed_note).setText("Call the customer first")
        topDialog().findViewById<View>(R.id.btn_done).performClick()
        waitFor("the note stored") { doc(1020).note == "Call the customer first" }

        val ready = screen.tab<ReadysalesFragment>(1)
        rowsShown(ready.list(), 2)
        // Row 0 in newest-first order is Pier Market (1202).
        select(ready.list(), 0, then = R.id.item_archive)
        waitFor("one row archived") { ready.list().adapter!!.itemCount == 1 }
        assertTrue(doc(1202).isArchived)

        val archived = screen.tab<ArchiveSalesFragment>(3)
        rowsShown(archived.list(), 1)
        // On the Archive tab the same archive item unarchives the selected row.
        select(archived.list(), 0, then = R.id.item_archive)
        waitFor("the row unarchived") { archived.list().adapter!!.itemCount == 0 }
        assertFalse(doc(1202).isArchived)

        // Reloads the Ready list so that the unarchived 1202 shows again beside 1201.
        ready.initialSetupForRV(null, null)
        rowsShown(ready.list(), 2)
        // Row 1 is Cove Street Cafe (1201). Deleting first asks for confirmation, and ok_tv
        // confirms.
        select(ready.list(), 1, then = R.id.item_delete)
        assertEquals(main.getString(R.string.delete_message), topDialog().findViewById<TextView>(R.id.popup_message).text.toString())
        topDialog().findViewById<View>(R.id.ok_tv).performClick()
        waitFor("the row deleted") { ready.list().adapter!!.itemCount == 1 }
        assertTrue(synchronized(server.state) { server.state.documents.none { it.id == 1201 } })
    }

    @Test
    fun approvedInvoicesArePushedToQuickBooksAsSalesInvoicesAndMoveToPushed() {
        val screen = sales()
        val ready = screen.tab<ReadysalesFragment>(1)
        rowsShown(ready.list(), 2)
        // Both ready rows are selected before approving.
        select(ready.list(), 0, 1, then = R.id.item_approve)
        assertEquals(main.getString(R.string.qbo_push_type_message), topDialog().findViewById<TextView>(R.id.tv_dialog_text).text.toString())
        // tv_deductZarMoney is the button this dialog pushes with.
        topDialog().findViewById<View>(R.id.tv_deductZarMoney).performClick()
        waitFor("the pushed rows gone") { ready.list().adapter!!.itemCount == 0 }
        assertEquals("Sales invoice pushed to QuickBooks successfully.", lastToast())
        synchronized(server.state) {
            // Sorted, because the two pushes need not arrive in list order.
            assertEquals(listOf(1201, 1202), server.state.pushes.map { it.docId }.sorted())
            assertTrue(server.state.pushes.all { it.integration == "QuickBook" && it.kind == "invoice" })
            val cove = JsonParser.parseString(server.state.pushes.first { it.docId == 1201 }.request).asJsonObject
            // The request carries the bill number as DocNumber and two line items for invoice
            // 1201.
            assertEquals("HB-INV-201", cove.getAsJsonObject("pushSalesInvoice").get("DocNumber").asString)
            assertEquals(2, cove.getAsJsonObject("pushSalesInvoice").getAsJsonArray("Line").size())
        }

        val pushed = screen.tab<PushsalesFragment>(2)
        // The Pushed tab is reloaded so that it lists both pushed invoices.
        pushed.initialSetupForRV()
        rowsShown(pushed.list(), 2)
        assertEquals(listOf("Pier Market", "Cove Street Cafe"), customers(pushed.list()))
    }

    @Test
    fun eachIntegrationTakesItsOwnSalesInvoicePushAndZarMoneyAndNoneSendNothing() {
        (1301..1303).forEach { readyInvoice(it) }
        val ready = sales().tab<ReadysalesFragment>(1)
        // `co` is the live company object; it is changed under the lock on each pass.
        val co = server.state.company(101)
        for ((i, integration) in listOf("Xero", "Reckon", "FreshBooks").withIndex()) {
            synchronized(server.state) {
                co.integrationWith = integration
                co.isFreshbookAuthorize = true
                co.selectedBusinessId = 8801
            }
            // The integration is set both on the server and in the shared preferences before each
            // approval.
            AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", integration)
            AppSharedPref.setBooleanPreferences(app, "prefKeyCanPushFreshbooksBill", true)
            // Each push takes its row out of the list.
            rowsShown(ready.list(), 5 - i)
            select(ready.list(), 0, then = R.id.item_approve)
            // Only the FreshBooks pass shows a choice dialog before pushing; the other two push
            // directly.
            if (integration == "FreshBooks") {
                waitFor("the FreshBooks choice") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_deductZarMoney)?.isShown == true }
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_deductZarMoney).performClick()
            }
            waitFor("the push to $integration") { server.state.pushes.size == i + 1 && ready.list().adapter!!.itemCount == 4 - i }
            assertEquals("$integration invoice", server.state.pushes.last().let { "${it.integration} ${it.kind}" })
        }

        // ZarMoney's choice is built but not shown for sales invoices: nothing goes.
        AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", "ZarMoney")
        // With this setting, approving shows no choice and sends nothing. One second of idling
        // gives a push time to appear; the final count of three checks that none did.
        select(ready.list(), 0, then = R.id.item_approve)
        pass(1000)
        // With no integration set, the validation message appears instead of a push.
        AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", "")
        select(ready.list(), 0, then = R.id.item_approve)
        assertEquals(main.getString(R.string.accounting_validation_error_message), popupMessage())
        assertEquals(3, server.state.pushes.size)
    }

    @Test
    fun theFreshBooksBatchLeadsToAccountSettingsWhenNotAuthorised() {
        val ready = sales().tab<ReadysalesFragment>(1)
        rowsShown(ready.list(), 2)
        // The company's FreshBooks authorisation flag is left untouched here, so approving asks
        // for authorisation first.
        synchronized(server.state) { server.state.company(101).integrationWith = "FreshBooks" }
        AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", "FreshBooks")
        select(ready.list(), 0, then = R.id.item_approve)
        assertEquals(main.getString(R.string.freshbooks_authorize_check_message), popupMessage())
        clickInPopup(R.id.ok_tv)
        // The destination is matched by class name, and the pushes list must stay empty.
        waitFor("account settings") { current()?.javaClass?.simpleName == "AccountSettingFragment" }
        assertTrue(synchronized(server.state) { server.state.pushes.isEmpty() })
    }

    /** Opens invoice row [n] of the Ready tab as a tap does, and waits for its details. */
    private fun openReady(screen: UploadSalesInvoiceFragment, n: Int, rows: Int = 2): View {
        val ready = screen.tab<ReadysalesFragment>(1)
        rowsShown(ready.list(), rows)
        // Lays out the rows so that the holder for row `n` exists before the tap.
        customers(ready.list())
        ready.list().findViewHolderForAdapterPosition(n)!!.itemView.findViewById<View>(R.id.receipt_item).performClick()
        var v: View? = null
        // The details are complete only when the line items, the image pager's adapter and the
        // currency spinner are all filled.
        waitFor("the invoice, its images and the currencies") {
            v = (current() as? RecieptDetailInvoicefragment)?.view
            v != null && (v!!.findViewById<RecyclerView>(R.id.line_item_rv).adapter?.itemCount ?: 0) > 0 &&
                v!!.findViewById<ViewPager2>(R.id.receipt_images_vp).adapter != null &&
                (v!!.findViewById<Spinner>(R.id.currency_sp).adapter?.count ?: 0) > 0
        }
        callsAnswered()
        return v!!
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun set(v: View, id: Int, value: String) = v.findViewById<TextView>(id).setText(value)

    /**
     * Reads the title of the tab that is currently selected.
     */
    private fun salesTab() = main.findViewById<BadgedTabLayout>(R.id.tabs).let { it.getTabAt(it.selectedTabPosition)!!.text.toString() }

    @Test
    fun anInvoiceOpensWithItsDetailsAndItsEditsAreSaved() {
        val screen = sales()
        val v = openReady(screen, 0)
        assertEquals("Pier Market", text(v, R.id.vendor_name_et))
        assertEquals("HB-INV-202", text(v, R.id.invoice_name_et))
        assertEquals("15.12.2026", text(v, R.id.create_date_tv))
        assertEquals("270.00", text(v, R.id.total_amount_et))
        assertEquals("USD", v.findViewById<Spinner>(R.id.currency_sp).selectedItem)
        // Pier Market has a single line item, shown as one row.
        assertEquals(1, v.findViewById<RecyclerView>(R.id.line_item_rv).adapter!!.itemCount)
        // Opening the invoice marks it read on the server.
        assertTrue("opening clears the unread mark", doc(1202).isReceiptRead)

        set(v, R.id.vendor_name_et, "Pier Market Co-op")
        set(v, R.id.invoice_name_et, "HB-INV-202A")
        set(v, R.id.edit_note, "deliver Friday")
        click(main, R.id.save_tv)
        waitFor("the sales screen again") { current() is UploadSalesInvoiceFragment }
        assertEquals("Receipt updated successfully.", lastToast())
        with(doc(1202)) {
            // The three edits are saved, and the date comes back in ISO form unchanged.
            assertEquals("Pier Market Co-op / HB-INV-202A / deliver Friday / 2026-12-15T00:00:00", "$vendorName / $billNumber / $note / $billDate")
        }
    }

    @Test
    fun leavingWithChangesAsksFirstAndAnInvoiceNumberIsRequired() {
        val screen = sales()
        var v = openReady(screen, 1)
        set(v, R.id.invoice_name_et, "")
        click(main, R.id.save_tv)
        // An empty invoice number blocks the save with an error toast.
        assertEquals(main.getString(R.string.error_invoice), lastToast())
        // Pressing back with unsaved edits asks whether to update or exit. cancel_tv discards the
        // edits and returns to the list.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.update_or_exit_message), popupMessage())
        clickInPopup(R.id.cancel_tv)
        waitFor("the sales screen again") { current() is UploadSalesInvoiceFragment }
        assertEquals("discarding leaves the invoice as it was", "HB-INV-201", doc(1201).billNumber)
    }

    @Test
    fun anInvoiceIsSavedThenPushedAndTheSalesScreenOpensOnPushed() {
        val screen = sales()
        val v = openReady(screen, 1)
        set(v, R.id.invoice_name_et, "HB-INV-201B")
        click(main, R.id.push_tv)
        // The confirmation text joins two strings with the integration name between them.
        assertEquals(main.getString(R.string.confirm_to_push_bill_msg) + " QuickBook " + main.getString(R.string.invoice_msg), popupMessage())
        clickInPopup(R.id.ok_tv)
        waitFor("the sales screen on Pushed") { current() is UploadSalesInvoiceFragment && salesTab() == main.getString(R.string.tab_title_pushed) }
        assertEquals("Sales invoice pushed to QuickBooks successfully.", lastToast())
        // The edited bill number was saved before the push, and the status names the integration.
        assertEquals("saved, then pushed", "HB-INV-201B / Pushed to QuickBook", doc(1201).let { "${it.billNumber} / ${it.status}" })
        val push = synchronized(server.state) { server.state.pushes.single() }
        assertEquals("QuickBook invoice", "${push.integration} ${push.kind}")
        // The pushed request carries the new bill number.
        assertEquals("HB-INV-201B", JsonParser.parseString(push.request).asJsonObject.getAsJsonObject("pushSalesInvoice").get("DocNumber").asString)
    }

    @Test
    fun aFreshBooksInvoicePushAsksForTheBusinessAndWithoutAnIntegrationLeadsToSettings() {
        synchronized(server.state) {
            // The company is set up as authorised for FreshBooks, so the push goes on to ask which
            // business to use.
            server.state.company(101).apply { integrationWith = "FreshBooks"; integrationLogin = "olivia.hart@harborbakery.example"; isFreshbookAuthorize = true }
        }
        val screen = sales()
        openReady(screen, 1)
        click(main, R.id.push_tv)
        clickInPopup(R.id.ok_tv)
        var chooser: android.app.Dialog? = null
        // The chooser is recognised by its business_members_rv list, and the first business is
        // tapped before btn_done.
        waitFor("the business chooser") { chooser = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.business_members_rv) != null }; chooser != null }
        val rows = chooser!!.findViewById<RecyclerView>(R.id.business_members_rv)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        chooser!!.findViewById<View>(R.id.btn_done).performClick()
        waitFor("the push and the sales screen") { doc(1201).status == "Pushed to freshbook" && current() is UploadSalesInvoiceFragment }
        assertEquals("FreshBooks invoice", synchronized(server.state) { server.state.pushes.single().let { "${it.integration} ${it.kind}" } })

        // 1201 is already pushed, so the second openReady expects one ready row.
        synchronized(server.state) { server.state.company(101).integrationWith = null }
        AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", "")
        openReady(current() as UploadSalesInvoiceFragment, 0, rows = 1)
        click(main, R.id.push_tv)
        clickInPopup(R.id.ok_tv)
        // With no integration, the invoice push shows its own validation message, whose ok leads
        // to account settings.
        assertEquals(main.getString(R.string.accounting_validation_error_message_invoice), popupMessage())
        clickInPopup(R.id.ok_tv)
        waitFor("account settings") { current()?.javaClass?.simpleName == "AccountSettingFragment" }
    }

    @Test
    fun theScreenKeepsTheSubscriptionCheck() {
        sales()
        var expire = 0
        waitFor("the expire screen from the sales screen too") {
            // Drains every activity start recorded so far, counting those of
            // SubscriptionExpireActivity. The test waits until two such starts are counted.
            while (true) {
                val next = shadowOf(main).nextStartedActivity ?: break
                if (next.component?.className == SubscriptionExpireActivity::class.java.name) expire++
            }
            expire == 2
        }

        synchronized(server.state) {
            // Sets the expiry 432,000,000 ms (five days) ahead, so the banner reads "5 days left".
            server.state.company(101).subscription.subscriptionExpiryDate = State.format(Date(System.currentTimeMillis() + 5L * 24 * 60 * 60 * 1000))
        }
        val screen = sales()
        waitFor("the trial banner") { screen.requireView().findViewById<View>(R.id.rl_subscription_info).visibility == View.VISIBLE }
        assertEquals("5 days left", screen.requireView().findViewById<TextView>(R.id.tv_subscription_msg).text.toString())
    }
}
