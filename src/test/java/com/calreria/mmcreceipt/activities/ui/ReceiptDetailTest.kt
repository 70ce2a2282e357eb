/*
 * Drives the receipt detail screen end to end under Robolectric, with the app talking to the test
 * server whose `state` the assertions read back. Each test logs in through `LoginActivity`, keeps
 * the resulting `MainActivity` and its controller, then opens a receipt the way a home row does:
 * it navigates with a Gson copy of the server's document and waits until lines, images and
 * currencies are bound. Helpers read the screen (`text`, `row`, `shownDialogView`) and the server
 * (`doc`, `lineItems`), reading server data under the state's lock. `recreate` swaps `main` for
 * the new activity, so `nav` and `detail` look the activity up on every call.
 */
package com.calreria.mmcreceipt.activities.ui

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.ui.receipt_detail.ReceiptDetailFragment
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.server.State
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The receipt detail screen (D-J13 to D-J16), opened as a home row opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReceiptDetailTest : AppTest() {
    /**
     * Reassigned by `logIn` and by `recreate`, so holding the old value after either would point
     * at a destroyed activity.
     */
    private lateinit var main: MainActivity
    /**
     * Kept so `recreate` can rebuild the same activity the way a configuration change does.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Logs in through the app; the main screen runs under the expire screen, as after any login. */
    private fun logIn(email: String, password: String) {
        // `start` opens the login screen; `type` and `click` below act on its views by id.
        val login = start(LoginActivity::class.java)
        // The screens that an earlier login started (the expire screen) are not this login's.
        while (shadowOf(login).nextStartedActivity != null) continue
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        click(login, R.id.sign_in_iv)
        // `nextStarted(login)` yields what the sign-in click started, and `setup()` takes that
        // main screen through to resumed with its nav host in place.
        controller = Robolectric.buildActivity(MainActivity::class.java, nextStarted(login)).setup()
        main = controller.get()
    }

    /**
     * Harbor Bakery on QuickBooks Online in Australia, with the lists these receipts name; Northwind
     * Traders on FreshBooks, authorized, its business not chosen yet.
     */
    @Before
    fun harborOnQuickBooksAuNorthwindOnFreshBooks() {
        // Company 101 keeps its other settings and only gets a region, which the pushes and tax
        // lists of this class run against.
        server.state.company(101).quickBooksOnlineRegion = "AU"
        server.state.company(102).apply {
            // Company 102 is switched to a second integration, authorized but not connected to the
            // first one; with no business chosen yet, its first push must ask for one.
            integrationWith = "FreshBooks"; integrationLogin = "noah.kim@northwind.example"; isQuickBooksConnected = false; isFreshbookAuthorize = true; isLineItemProcess = true
        }
        // Keys match the `list` names of the server's integration lists. Each item carries the id
        // the app saves (a category 31, a customer 201, a payment account 92) and the name it
        // shows and sorts by.
        val lists = mapOf(
            "categories" to listOf(mapOf("id" to "31", "fullyQualifiedName" to "Supplies"), mapOf("id" to "12", "fullyQualifiedName" to "Equipment Rental")),
            "customers" to listOf(mapOf("id" to "201", "fullyQualifiedName" to "Seaside Cafe"), mapOf("id" to "202", "fullyQualifiedName" to "Harbor Events Co")),
            "taxRates" to listOf(mapOf("id" to "5", "name" to "GST", "taxCode" to "GST", "taxCodeId" to "5", "rate" to 10.0),
                mapOf("id" to "6", "name" to "GST free", "taxCode" to "FRE", "taxCodeId" to "6", "rate" to 0.0)),
            "paymentAccounts" to listOf(mapOf("id" to "91", "fullyQualifiedName" to "Business Cheque", "accountType" to "Bank"),
                mapOf("id" to "92", "fullyQualifiedName" to "Company Card", "accountType" to "Credit Card")))
        // Only company 101's lists for the integration named "QuickBook" are filled, and only
        // those whose name is a key above; any other list keeps the items it had.
        for (l in server.state.integrationLists) if (l.companyId == 101 && l.integration == "QuickBook" && l.list in lists) l.items = lists[l.list]
    }

    /**
     * A getter, not a stored value: after `recreate` the nav host belongs to the new activity, and
     * a cached controller would be the old one's.
     */
    private val nav get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * `as?` gives null while another destination is shown, which the polls in `open` and
     * `recreate` rely on instead of failing.
     */
    private fun detail() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as? ReceiptDetailFragment

    /**
     * Reads the server's copy of the receipt, which the app's calls change, so assertions see what
     * was saved rather than what the screen shows.
     */
    private fun doc(id: Int) = synchronized(server.state) { server.state.document(id) }

    /**
     * Only the item names, in the server's order, which lets the add and delete tests compare
     * whole lists.
     */
    private fun lineItems(id: Int) = synchronized(server.state) { server.state.lineItemsOf(id).map { it.get("itemName").asString } }

    /** Opens receipt [id] as its home row does (DocumentsRVAdapter): the row's ReceiptModel and its vendor as title. */
    private fun open(id: Int): View {
        callsAnswered() // the home lists, as a row is tapped once they show
        // The document goes to JSON and back into `ReceiptModel`, so the screen gets a detached
        // object shaped like a home row's model; later server changes do not reach it.
        val row = Gson().fromJson(synchronized(server.state) { Gson().toJson(doc(id)) }, ReceiptModel::class.java)
        // Both arguments are what the screen reads at start: the model under "receiptDetail" and
        // the vendor name as its title.
        nav.navigate(R.id.nav_receipt_detail, bundleOf("receiptDetail" to row, "dynamicTitle" to row.vendorName))
        // All three adapters fill from separate calls, so the view alone is not enough; tests that
        // read a row, the images or the currency before these are set would fail.
        waitFor("the receipt, its images and the currencies") {
            val v = detail()?.view
            v != null && (v.findViewById<RecyclerView>(R.id.line_item_rv).adapter?.itemCount ?: 0) > 0 &&
                v.findViewById<ViewPager2>(R.id.receipt_images_vp).adapter != null &&
                (v.findViewById<Spinner>(R.id.currency_sp).adapter?.count ?: 0) > 0
        }
        // Answers anything the bound screen asked for after the wait, such as the lists behind its
        // spinners.
        callsAnswered()
        return detail()!!.requireView()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun set(v: View, id: Int, value: String) = v.findViewById<TextView>(id).setText(value)

    /**
     * Returns the item view of line `n` so a test can read its texts or click its edit and delete
     * areas.
     */
    private fun row(v: View, n: Int): View {
        val rows = v.findViewById<RecyclerView>(R.id.line_item_rv)
        // Robolectric does no layout pass on its own, and without one
        // `findViewHolderForAdapterPosition` finds no holder; 3000 pixels of height leaves room
        // for every line these receipts have.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        return rows.findViewHolderForAdapterPosition(n)!!.itemView
    }

    /** The dialog fragment the screen (or a row) shows under the tag "MMCRECEIPT", waiting for its view. */
    private fun shownDialogView(): View {
        // Set inside the poll, since the dialog's view only exists once its fragment has been
        // created.
        var view: View? = null
        waitFor("a dialog") {
            // Both managers are searched because a dialog may be shown from the screen or from its
            // activity; `lastOrNull` picks the latest one with the tag whose view already exists.
            view = (detail()!!.childFragmentManager.fragments + main.supportFragmentManager.fragments)
                .filterIsInstance<DialogFragment>().lastOrNull { it.tag == "MMCRECEIPT" && it.view != null }?.view
            view != null
        }
        return view!!
    }

    private fun pressOk() = clickInPopup(R.id.ok_tv)

    /** Recreates the main screen (as a rotation does) and waits for the receipt screen without its dialog. */
    private fun recreate() {
        callsAnswered() // the lists under way answer first
        // Destroys and recreates the activity; the nav graph restores the receipt screen, while
        // the wait below expects the tagged dialogs not to come back.
        controller.recreate()
        // The controller now holds a new activity, and the helpers read `main` for its fragment
        // manager.
        main = controller.get()
        // Passes only when the receipt screen has a view again and neither manager still holds a
        // fragment tagged "MMCRECEIPT".
        waitFor("the receipt screen without its dialog") {
            detail()?.view != null && (detail()!!.childFragmentManager.fragments + main.supportFragmentManager.fragments).none { it.tag == "MMCRECEIPT" }
        }
        callsAnswered()
    }

    @Test
    fun aReceiptOpensWithItsDetailsAndItsEditsAreSaved() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        // Receipt 1101 has two lines, one image and a currency; the checks below read each from
        // the screen as bound from the server.
        val v = open(1101)
        assertEquals("Coastal Flour Mills", text(v, R.id.vendor_name_et))
        assertEquals("CFM-2291", text(v, R.id.invoice_name_et))
        assertEquals("01.04.2024", text(v, R.id.create_date_tv))
        assertEquals("132.00", text(v, R.id.total_amount_et))
        // The spinner shows the receipt's own currency before any edit.
        assertEquals("USD", v.findViewById<Spinner>(R.id.currency_sp).selectedItem)
        assertEquals(2, v.findViewById<RecyclerView>(R.id.line_item_rv).adapter!!.itemCount)
        assertEquals("Bread flour 25kg", text(row(v, 0), R.id.name_tv))
        assertEquals("Supplies", text(row(v, 0), R.id.cat_tv))
        assertEquals(1, v.findViewById<ViewPager2>(R.id.receipt_images_vp).adapter!!.itemCount)
        // Opening alone marks the receipt read on the server.
        assertTrue("opening clears the unread mark", doc(1101).isReceiptRead)

        set(v, R.id.vendor_name_et, "Coastal Flour Mills Ltd")
        set(v, R.id.invoice_name_et, "CFM-2292")
        set(v, R.id.edit_note, "checked")
        // Position 0 of the currency list is the one stored as "AUD" below, replacing the "USD"
        // the receipt had.
        v.findViewById<Spinner>(R.id.currency_sp).setSelection(0)
        click(main, R.id.save_tv)
        // Saving leaves the detail screen and returns to the upload screen, which is how the test
        // knows the call finished.
        waitFor("the screen to close") { nav.currentDestination?.id == R.id.nav_view_upload }
        assertEquals("Receipt updated successfully.", lastToast())
        with(doc(1101)) {
            assertEquals("Coastal Flour Mills Ltd", vendorName)
            assertEquals("CFM-2292", billNumber)
            assertEquals("checked", note)
            assertEquals("AUD", currency)
            // The screen shows the date day first; the server keeps the same day as an ISO
            // date-time at midnight.
            assertEquals("2024-04-01T00:00:00", billDate)
        }
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirstAndEachCheckHasItsMessage() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        var v = open(1102)
        // With no edits, back closes the screen without a popup.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("nothing changed: back leaves at once", R.id.nav_view_upload, nav.currentDestination?.id)

        v = open(1102)
        // Each required field is emptied in turn, saved, and refilled, so only that one field is
        // ever missing and its own toast is the one expected.
        for ((field, message) in listOf(R.id.create_date_tv to R.string.error_date, R.id.vendor_name_et to R.string.error_vendor_name,
                R.id.tax_amount_et to R.string.error_tax_amount, R.id.total_amount_et to R.string.error_total_amount)) {
            val before = text(v, field)
            set(v, field, "")
            click(main, R.id.save_tv)
            // Save is refused: the toast names the empty field and nothing is sent.
            assertEquals(main.getString(message), lastToast())
            set(v, field, before)
        }
        set(v, R.id.vendor_name_et, "Bayside Dairy Co")
        main.onBackPressedDispatcher.onBackPressed()
        // With the vendor changed, back asks whether to update first.
        assertEquals(main.getString(R.string.update_or_exit_message), popupMessage())
        // Cancel means leave without saving, so the server keeps the old vendor.
        clickInPopup(R.id.cancel_tv)
        waitFor("the screen to close") { nav.currentDestination?.id == R.id.nav_view_upload }
        assertEquals("discarding leaves the receipt as it was", "Bayside Dairy", doc(1102).vendorName)

        v = open(1102)
        set(v, R.id.vendor_name_et, "Bayside Dairy Co")
        main.onBackPressedDispatcher.onBackPressed()
        popupMessage()
        // OK on the same question saves the edit before leaving; the wait polls the server's copy.
        pressOk()
        waitFor("the save") { doc(1102).vendorName == "Bayside Dairy Co" }
    }

    @Test
    fun lineItemsAreAddedEditedAndDeletedAndTheTotalsFollow() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        val v = open(1101)
        // The add button opens the line dialog empty; its add/update button sends the new line.
        click(main, R.id.line_item_add_iv)
        var d = shownDialogView()
        d.findViewById<EditText>(R.id.line_item_et).setText("Sugar")
        d.findViewById<EditText>(R.id.line_item_qty_et).setText("2")
        d.findViewById<EditText>(R.id.line_item_price_et).setText("30")
        d.findViewById<View>(R.id.line_item_add_update_tv).performClick()
        // Waits for both the server and the list, since the screen reloads its lines after the
        // server stores one.
        waitFor("the new line") { lineItems(1101).size == 3 && v.findViewById<RecyclerView>(R.id.line_item_rv).adapter!!.itemCount == 3 }
        assertEquals(listOf("Bread flour 25kg", "Dry yeast", "Sugar"), lineItems(1101))
        // 150.00 is the earlier subtotal of 120.00 plus 30.00 for the new line.
        assertEquals("150.00", text(v, R.id.sub_total_et))

        row(v, 1).findViewById<View>(R.id.edit_ll).performClick()
        d = shownDialogView()
        callsAnswered() // the dialog's tax and class lists
        assertEquals("Dry yeast", d.findViewById<EditText>(R.id.line_item_et).text.toString())
        d.findViewById<EditText>(R.id.line_item_et).setText("Fresh yeast")
        d.findViewById<View>(R.id.line_item_add_update_tv).performClick()
        // The edited line keeps its place at index 1 on the server.
        waitFor("the edited line, stored") { lineItems(1101)[1] == "Fresh yeast" }
        callsAnswered() // the reloaded lines
        assertEquals("Fresh yeast", text(row(v, 1), R.id.name_tv))

        // Deleting asks first; only OK removes the line.
        row(v, 0).findViewById<View>(R.id.delete_ll).performClick()
        assertEquals(main.getString(R.string.delete_message), popupMessage())
        pressOk()
        waitFor("the deleted line") { lineItems(1101) == listOf("Fresh yeast", "Sugar") && v.findViewById<RecyclerView>(R.id.line_item_rv).adapter!!.itemCount == 2 }
        // 70.00 is 150.00 less the 80.00 of the deleted first line.
        assertEquals("70.00", text(v, R.id.sub_total_et))
    }

    @Test
    fun theLastLineItemCantBeDeleted() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        val v = open(1102)
        // Receipt 1102 has one line, so deleting it is refused with a popup instead of the usual
        // confirmation.
        row(v, 0).findViewById<View>(R.id.delete_ll).performClick()
        assertEquals(main.getString(R.string.error_line_item_compulsory), popupMessage())
        // The server still has the line, as nothing was sent.
        assertEquals(listOf("Butter 10kg"), lineItems(1102))
    }

    @Test
    fun theTotalsFollowTheLineItemsWithAndWithoutTaxInclusive() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        val v = open(1101)
        val inclusive = v.findViewById<SwitchCompat>(R.id.tax_inclusive_cb)
        // Switched on, the line amounts count as tax-inclusive and the totals are worked out again
        // at once.
        inclusive.performClick()
        // 80 and 40 hold 10% tax: 72.73 + 36.36 before tax, 7.27 + 3.64 tax.
        assertEquals(listOf("109.09", "10.91", "120.00"), listOf(text(v, R.id.sub_total_et), text(v, R.id.tax_amount_et), text(v, R.id.total_amount_et)))
        inclusive.performClick()
        // Switched off, tax is added on top: 80 + 40 = 120.00, 10% of it is 12.00, total 132.00,
        // the same figures the receipt opened with.
        assertEquals(listOf("120.00", "12.00", "132.00"), listOf(text(v, R.id.sub_total_et), text(v, R.id.tax_amount_et), text(v, R.id.total_amount_et)))
    }

    @Test
    fun aReceiptIsMarkedBillableToACustomerWithAMarkup() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        val v = open(1102)
        // Receipt 1102 is not billable to start with.
        assertEquals(main.getString(R.string.no), text(v, R.id.mark_as_billable_tv))
        click(main, R.id.mark_as_billable_tv)
        val d = shownDialogView()
        d.findViewById<SwitchCompat>(R.id.mark_as_billable_switch).performClick()
        // Position 1 of the sorted customers is the one with id 201, saved below as `clientId`.
        d.findViewById<Spinner>(R.id.customer_sp).setSelection(1)
        callsAnswered()
        d.findViewById<SwitchCompat>(R.id.add_as_markup_switch).performClick()
        d.findViewById<EditText>(R.id.markup_amount_perctange_et).setText("15")
        // Closing the dialog carries its choices back to the screen, which then shows "yes" and
        // the customer; nothing reaches the server until save.
        d.findViewById<View>(R.id.iv_dismiss).performClick()
        waitFor("the billable customer") { text(v, R.id.mark_as_billable_tv) == main.getString(R.string.yes) }
        // The customers are sorted by name: Harbor Events Co, Seaside Cafe.
        assertEquals("Seaside Cafe", text(v, R.id.customer_name_tv))
        click(main, R.id.save_tv)
        waitFor("the save") { doc(1102).markAsBillable == true }
        // The customer id, percentage and markup flag are saved with the receipt.
        assertEquals("201", doc(1102).clientId)
        assertEquals(15.0, doc(1102).markupPercentFB!!, 0.0)
        assertEquals(true, doc(1102).addMarkupFB)
    }

    @Test
    fun aQuickBooksReceiptIsSavedThenPushedAsABillAndAnotherAsAnExpense() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        var v = open(1101)
        set(v, R.id.invoice_name_et, "CFM-2300")
        // Pushing first asks to confirm, naming the integration after the message.
        click(main, R.id.push_as_bill_tv)
        assertTrue(popupMessage().startsWith(main.getString(R.string.confirm_to_push_bill_msg) + " QuickBook"))
        pressOk()
        waitFor("the Pushed tab") { nav.currentDestination?.id == R.id.nav_view_upload }
        // The upload screen is told, through its back-stack arguments, which tab to show.
        assertEquals(main.getString(R.string.tab_title_pushed), nav.currentBackStackEntry?.arguments?.getString("goToTab"))
        with(doc(1101)) {
            assertEquals("saved before the push", "CFM-2300", billNumber)
            assertEquals("Pushed to QuickBook", status)
        }
        // `single()` also checks that only one push was recorded.
        val push = synchronized(server.state) { server.state.pushes.single() }
        assertEquals(listOf("QuickBook", "bill"), listOf(push.integration, push.kind))
        // The bill carries one line per line item of receipt 1101.
        assertEquals(2, JsonParser.parseString(push.request).asJsonObject.getAsJsonObject("pushBill").getAsJsonArray("Line").size())

        v = open(1102)
        // Position 1 of the payment accounts, sorted by name, is the account with id 92 checked
        // below.
        v.findViewById<Spinner>(R.id.payment_sp).setSelection(1)
        click(main, R.id.push_as_expense_tv)
        popupMessage()
        pressOk()
        waitFor("the second push") { doc(1102).status == "Pushed to QuickBook" }
        // The last push is the expense, since pushes accumulate in order.
        val expense = synchronized(server.state) { server.state.pushes.last() }
        assertEquals("expense", expense.kind)
        // The payment accounts are sorted by name: Business Cheque, Company Card.
        assertEquals("92", JsonParser.parseString(expense.request).asJsonObject.getAsJsonObject("pushExpenses").getAsJsonObject("AccountRef").get("value").asString)
    }

    @Test
    fun aFreshBooksPushAsksForTheBusinessFirst() {
        logIn("noah.kim@northwind.example", "Noah#2024")
        open(2101)
        click(main, R.id.push_as_expense_tv)
        assertTrue(popupMessage().contains("FreshBooks"))
        pressOk()
        var chooser: android.app.Dialog? = null
        // The chooser is found by its business list among the shown dialogs; it appears only after
        // the confirmation is accepted, as no business is chosen yet.
        waitFor("the business chooser") { chooser = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.business_members_rv) != null }; chooser != null }
        // Done with nothing selected is refused with a toast, and the receipt keeps its status.
        chooser!!.findViewById<View>(R.id.btn_done).performClick()
        assertEquals("none chosen", main.getString(R.string.error_select_company), lastToast())
        assertEquals("Ready to Publish", doc(2101).status)

        click(main, R.id.push_as_expense_tv)
        pressOk()
        waitFor("the business chooser") { chooser = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.business_members_rv) != null }; chooser != null }
        // A fresh chooser, as the first one was dismissed; its list needs a layout pass before its
        // holders exist.
        val rows = chooser!!.findViewById<RecyclerView>(R.id.business_members_rv)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        // Sorted by name: Northwind Imports, Northwind Traders Pty.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        chooser!!.findViewById<View>(R.id.btn_done).performClick()
        // The toast gives the count of pushed documents and the integration, which marks the
        // push's end.
        waitFor("the push") { lastToast() == "1 document(s) pushed to FreshBooks as expense." }
        assertEquals("Pushed to freshbook", doc(2101).status)
        // Choosing position 1 stores its business id, 8801, on company 102, so a later push need
        // not ask again.
        assertEquals(8801, synchronized(server.state) { server.state.company(102).selectedBusinessId })
        val push = synchronized(server.state) { server.state.pushes.single() }
        assertEquals(listOf("FreshBooks", "expense"), listOf(push.integration, push.kind))
        assertEquals("Shipping", JsonParser.parseString(push.request).asJsonObject.getAsJsonObject("expense").get("category_name").asString)
    }

    /**
     * Northwind's other integrations, each asked for an expense: Xero and Reckon take bills only,
     * ZarMoney a cash expense paid from its cash account, QuickBooks Desktop a bill queued for its
     * connector (the receipt stays ready, the Ready tab opens). Reckon's
     * classifications come sorted, and the bill takes the classification chosen.
     */
    @Test
    fun eachOtherIntegrationPushesTheReceiptItsOwnWay() {
        // Company 102 gets classifications in unsorted order, with one name lowercase, to show how
        // the spinner orders them.
        server.state.integrationLists.add(State.IntegrationList().apply {
            companyId = 102; integration = "Reckon"; list = "classifications"
            items = listOf(mapOf("classificationId" to "k2", "name" to "Wholesale"), mapOf("classificationId" to "k1", "name" to "retail"))
        })
        // the integration, the receipt, the push's kind, the receipt's status after it and the tab that opens
        data class Case(val integration: String, val id: Int, val kind: String, val status: String, val tab: Int)
        // The same company is reused, with its integration changed per case, so each push adds to
        // the one list of pushes.
        val cases = listOf(
            Case("Xero", 2101, "bill", "Pushed to Xero", R.string.tab_title_pushed),
            Case("Reckon", 2102, "bill", "Pushed to Reckon", R.string.tab_title_pushed),
            Case("ZarMoney", 1022, "expense", "Pushed to ZarMoney", R.string.tab_title_pushed),
            Case("QuickBooksDesktop", 1023, "bill", "Ready to Publish", R.string.tab_title_ready))
        // `n` counts the pushes made so far; case `n` is done when the list holds `n + 1`.
        for ((n, case) in cases.withIndex()) {
            val (integration, id, kind, status, tab) = case
            // Changed before logging in again, so the new session reads the integration set here.
            synchronized(server.state) { server.state.company(102).integrationWith = integration }
            logIn("noah.kim@northwind.example", "Noah#2024")
            val v = open(id)
            if (integration == "Reckon") {
                val classifications = v.findViewById<Spinner>(R.id.classification_sp)
                // A placeholder comes first, then the names sorted without regard to case:
                // "retail" before "Wholesale".
                assertEquals(listOf("Select classification", "retail", "Wholesale"),
                    (0 until classifications.adapter.count).map { classifications.adapter.getItem(it) })
                // Position 2 is "Wholesale", whose id "k2" the bill must carry.
                classifications.setSelection(2)
                callsAnswered()
            }
            // 1022 and 1023 came without a tax amount, which saving before the push needs.
            if (text(v, R.id.tax_amount_et).isEmpty()) set(v, R.id.tax_amount_et, "0.00")
            click(main, R.id.push_as_expense_tv)
            assertTrue(integration, popupMessage().contains(integration))
            pressOk()
            // The wait needs both the return to the upload screen and the new push, as either
            // alone can come first.
            waitFor("the $integration push") { nav.currentDestination?.id == R.id.nav_view_upload && synchronized(server.state) { server.state.pushes.size } == n + 1 }
            val push = synchronized(server.state) { server.state.pushes.last() }
            // One assertion compares integration, kind, status and tab together, with the
            // integration as its message so a failing case names itself.
            assertEquals(integration, listOf(integration, kind, status, main.getString(tab)),
                listOf(push.integration, push.kind, doc(id).status, nav.currentBackStackEntry?.arguments?.getString("goToTab")))
            val request = JsonParser.parseString(push.request).asJsonObject
            when (integration) {
                "Xero" -> assertEquals("ACCPAY", request.getAsJsonObject("PushBillXero").get("Type").asString)
                "Reckon" -> with(request.getAsJsonObject("PushBillReckon")) {
                    // The amount sent is the receipt's lines including their tax.
                    assertEquals("the lines with their tax", 44.0, get("BillAmount").asDouble, 0.0)
                    assertEquals("k2", get("classificationId").asString)
                }
                "ZarMoney" -> assertEquals("paid from Cash on Hand", 7001, request.getAsJsonObject("account").get("id").asInt)
                else -> assertTrue("queued for the connector", doc(id).isQueuedToQuickBooksDesktop)
            }
        }
    }

    @Test
    fun missingIntegrationSettingsLeadToAccountSettings() {
        logIn("noah.kim@northwind.example", "Noah#2024")
        open(2102)
        // The FreshBooks connection lapses while the receipt is open.
        synchronized(server.state) { server.state.company(102).isFreshbookAuthorize = false }
        // The check runs at push time, against what the server reports then, not what it said when
        // the screen opened.
        click(main, R.id.push_as_bill_tv)
        popupMessage()
        pressOk()
        // After the confirmation, a second popup explains the missing authorization; OK leads to
        // account settings.
        assertEquals(main.getString(R.string.freshbooks_authorize_check_message), popupMessage())
        pressOk()
        waitFor("account settings") { nav.currentDestination?.id == R.id.nav_account_setting }
        assertEquals("Ready to Publish", doc(2102).status)
    }

    @Test
    fun aQuickBooksPushRefusedForAConnectionLostLeadsToAccountSettings() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        open(1102)
        // The connection is dropped on the server after the screen opened.
        synchronized(server.state) { server.state.company(101).isQuickBooksConnected = false }
        click(main, R.id.push_as_bill_tv)
        popupMessage()
        pressOk()
        // The server's refusal is shown as it came, and no push is recorded.
        assertEquals("QuickBook is not connected.", popupMessage())
        pressOk()
        waitFor("account settings") { nav.currentDestination?.id == R.id.nav_account_setting }
        assertTrue(synchronized(server.state) { server.state.pushes.isEmpty() })
    }

    @Test
    fun withoutAnIntegrationAPushLeadsToAccountSettings() {
        // With no integration set, the push cannot go anywhere.
        synchronized(server.state) { server.state.company(101).integrationWith = null }
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        open(1102)
        click(main, R.id.push_as_expense_tv)
        popupMessage()
        pressOk()
        assertEquals(main.getString(R.string.accounting_validation_error_message), popupMessage())
        pressOk()
        waitFor("account settings") { nav.currentDestination?.id == R.id.nav_account_setting }
        // The receipt is still saved before the push is refused, which the call log shows.
        assertTrue("saved all the same", server.calls.any { it.endsWith("/api/blob/UpdateReceipt") })
        assertTrue(synchronized(server.state) { server.state.pushes.isEmpty() })
    }

    @Test
    fun theLineAndBillableDialogsCloseWhenTheScreenIsRecreated() {
        logIn("olivia.hart@harborbakery.example", "Olivia#2024")
        open(1102)
        // Opening a dialog, recreating, and repeating with the other dialog checks that neither
        // comes back.
        click(main, R.id.line_item_add_iv)
        shownDialogView()
        recreate()
        click(main, R.id.mark_as_billable_tv)
        shownDialogView()
        recreate()
        // The screen rebuilt from the server shows the stored vendor.
        assertEquals("Bayside Dairy", text(detail()!!.requireView(), R.id.vendor_name_et))
    }

    @Test
    fun clearingALinesTaxPercentageClearsItsTaxAmount() {
        logIn("noah.kim@northwind.example", "Noah#2024")
        open(2101)
        click(main, R.id.line_item_add_iv)
        val d = shownDialogView()
        // Percentage and tax amount of the new line are linked: setting the percentage works out
        // the amount.
        val percent = d.findViewById<EditText>(R.id.line_item_tax_percent_et)
        val tax = d.findViewById<EditText>(R.id.line_item_tax_amount_et)
        d.findViewById<EditText>(R.id.line_item_price_et).setText("200")
        percent.setText("15")
        // 15% of 200 is 30, shown to four decimals.
        assertEquals("30.0000", tax.text.toString())
        percent.setText("")
        // An empty percentage counts as zero, so the amount drops to zero instead of keeping 30.
        assertEquals("0.0000", tax.text.toString())
    }
}
