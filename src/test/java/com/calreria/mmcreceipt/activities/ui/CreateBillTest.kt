/*
 * Drives the Create bill screen under Robolectric. Each test logs in through LoginActivity, starts
 * MainActivity from the start that followed the sign-in, and opens Create bill from the drawer. It
 * then types into the fragment's views, works the line item dialog and taps save, push or back.
 * Outcomes are checked on screen (totals, toasts, popups, the navigation destination and the home
 * pager page) and in the test server's state: its stored documents, recorded pushes and call log.
 * A @Before step links company 102 to Xero, and several tests change company 101's settings before
 * logging in.
 */
package com.calreria.mmcreceipt.activities.ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.ui.createbill.CreateBill
import com.calreria.mmcreceipt.server.State
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateBillTest : AppTest() {

    /**
     * Kept so a test can recreate the activity; main must then be read again from it.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    private val host get() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val destination get() = host.navController.currentDestination?.id
    /**
     * host, destination and bill are getters, so they look the fragment up on every access and
     * follow a recreated activity; the cast fails whenever the primary fragment is not Create
     * bill.
     */
    private val bill get() = host.childFragmentManager.primaryNavigationFragment as CreateBill

    /** Logs in, then opens Create bill from the drawer of the main screen (it lies under the expire screen). */
    private fun openCreateBill(email: String, password: String) {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        click(login, R.id.sign_in_iv)
        // MainActivity is built from nextStarted(login), so it starts from whatever the sign-in
        // tap launched rather than a bare intent.
        controller = Robolectric.buildActivity(MainActivity::class.java, nextStarted(login)).setup()
        main = controller.get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_view_create_bill, 0)
        // Both conditions must hold: Create bill is the destination and a GetAllCurrency request
        // has been logged, so the screen's list requests are under way before callsAnswered.
        waitFor("the currencies") { destination == R.id.nav_view_create_bill && server.calls.any { it.endsWith("GetAllCurrency") } }
        callsAnswered() // the integration's lists
    }

    /**
     * Searches the current fragment's view, so views of a dialog, which live in their own window,
     * are not found here.
     */
    private fun <T : View> field(id: Int): T = bill.requireView().findViewById(id)
    private fun text(id: Int) = field<TextView>(id).text.toString()
    private fun fill(id: Int, value: String) = field<TextView>(id).setText(value)
    private fun tap(id: Int) = field<View>(id).performClick()

    /** Picks today in the date picker. */
    private fun pickDate() {
        // The newest dialog is the date picker; its positive button accepts the preset day, and
        // the wait covers the date text being written.
        tap(R.id.date_imv)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the date") { text(R.id.create_date_tv).isNotEmpty() }
    }

    private fun fillForm() {
        pickDate()
        fill(R.id.invoice_name_et, "B-1001")
        fill(R.id.vendor_name_et, "Bayside Flour Mill")
        fill(R.id.customer_address, "12 Wharf Road")
        fill(R.id.phone_et, "555-0142")
        fill(R.id.edit_note, "weekly order")
    }

    /** The view of the dialog (tagged MMCRECEIPT) that [fm] shows. */
    private fun shownDialog(fm: FragmentManager): View {
        var dialog: DialogFragment? = null
        // dialog is reassigned on each poll, so once the condition holds both it and its view are
        // non-null and the !! below holds.
        waitFor("the dialog") { dialog = fm.findFragmentByTag("MMCRECEIPT") as DialogFragment?; dialog?.view != null }
        return dialog!!.requireView()
    }

    /**
     * Fills the line item dialog (with the integration's tax at row [taxRow], 0 = none, and the first category
     * where the list leads with "Select category") and saves it.
     */
    private fun saveLine(fm: FragmentManager, name: String, qty: String, price: String, taxRow: Int) {
        val view = shownDialog(fm)
        val tax = view.findViewById<Spinner>(R.id.line_item_taxlisttt)
        // The tax spinner fills after the dialog opens; waiting for more than taxRow rows keeps
        // setSelection from pointing past the list.
        waitFor("the tax rates") { tax.adapter.count > taxRow }
        val category = view.findViewById<Spinner>(R.id.line_item_category_sp)
        // Row 1 is chosen only when row 0 is the hint text; otherwise the category keeps whatever
        // row the dialog shows.
        if (category.adapter.count > 1 && category.adapter.getItem(0) == app.getString(R.string.select_cateogry)) {
            category.setSelection(1)
            waitFor("the category to be chosen") { category.selectedItemPosition == 1 }
        }
        tax.setSelection(taxRow)
        // Each selection is awaited so the dialog's listener has seen it before the text fields
        // are filled and the line is saved.
        waitFor("the tax rate to be chosen") { tax.selectedItemPosition == taxRow }
        view.findViewById<EditText>(R.id.line_item_et).setText(name)
        view.findViewById<EditText>(R.id.line_item_qty_et).setText(qty)
        view.findViewById<EditText>(R.id.line_item_price_et).setText(price)
        view.findViewById<View>(R.id.line_item_add_update_tv1).performClick()
        // The dialog closes only when its checks pass, so waiting for the tag to vanish also
        // confirms the line was accepted.
        waitFor("the dialog to close") { fm.findFragmentByTag("MMCRECEIPT") == null }
    }

    private fun addLine(name: String, qty: String, price: String, taxRow: Int) {
        tap(R.id.line_item_add_iv)
        // A new line's dialog is added to the fragment's child manager, while editLine's goes to
        // the activity's manager; saveLine searches whichever it is given.
        saveLine(bill.childFragmentManager, name, qty, price, taxRow)
    }

    /** Edits line [row] through its edit button (the dialog opens on the activity). */
    private fun editLine(row: Int, name: String, qty: String, price: String, taxRow: Int) {
        val rows = field<RecyclerView>(R.id.line_item_rv)
        // RecyclerView creates view holders only while laying out, so without this measure and
        // layout findViewHolderForAdapterPosition would return null and the !! would throw.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.edit_ll).performClick()
        saveLine(main.supportFragmentManager, name, qty, price, taxRow)
    }

    /**
     * Used after landing on the home screen; the pager's currentItem shows which page a save or
     * push opened on.
     */
    private fun pager() = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<ViewPager>(R.id.viewpager)

    /**
     * Reads under the lock on server.state that all state reads in these tests take, keeping only
     * manual bills.
     */
    private fun bills(): List<State.Document> = synchronized(server.state) { server.state.documents.filter { it.isManualBill } }

    /** Northwind Traders keeps its books in Xero here. */
    @Before
    fun northwindOnXero() {
        // Runs before every test; with QuickBooks marked disconnected, Xero is company 102's only
        // link.
        server.state.company(102).apply { integrationWith = "Xero"; isQuickBooksConnected = false; isLineItemProcess = true }
    }

    @Test
    fun aBillSavedAsDraftIsStoredReadyAndTheHomeOpensOnReady() {
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        assertEquals("USD", field<Spinner>(R.id.currency_sp).selectedItem)
        field<Spinner>(R.id.payment_sp).setSelection(1)
        fillForm()
        addLine("Rye flour 25kg", "2", "80", 1)
        assertEquals(1, field<RecyclerView>(R.id.line_item_rv).adapter!!.itemCount)
        assertEquals("80.00", text(R.id.sub_total_et))
        assertEquals("6.40", text(R.id.tax_amount_et))
        assertEquals("86.40", text(R.id.total_amount_et))

        tap(R.id.save_tv)
        waitFor("the home screen") { destination == R.id.nav_view_upload }
        assertEquals("Bill created successfully.", lastToast())
        // A saved bill that was not pushed opens the home pager on page 1.
        assertEquals(1, pager().currentItem)

        val saved = bills().single()
        assertEquals("Ready to Publish", saved.status)
        assertEquals("Bayside Flour Mill", saved.vendorName)
        assertEquals("B-1001", saved.billNumber)
        assertEquals("USD", saved.currency)
        assertEquals("Checking", saved.paymentAccount)
        assertEquals(86.40, saved.totalAmount!!, 0.001)
        assertEquals(6.40, saved.taxAmount!!, 0.001)
        val line = saved.lineItems.single() as JsonObject
        assertEquals("Rye flour 25kg", line["itemName"].asString)
        // The category saveLine picked (the first real row) is stored by its id.
        assertEquals("7", line["freshBooksCategoryId"].asString)
        assertEquals("Sales Tax", line["taxGroupName"].asString)
        // Saving alone records no push.
        assertTrue(server.state.pushes.isEmpty())
    }

    @Test
    fun aBillPushedToXeroIsCreatedThenPushedWithItsIdAndTheHomeOpensOnPushed() {
        openCreateBill("noah.kim@northwind.example", "Noah#2024")
        assertEquals("AUD", field<Spinner>(R.id.currency_sp).selectedItem)
        fillForm()
        addLine("Printer paper", "10", "55", 1)

        tap(R.id.push_as_bill_tv)
        assertEquals("Do you want to push this document as a Xero bill?", popupMessage())
        clickInPopup(R.id.ok_tv)
        waitFor("the home screen") { destination == R.id.nav_view_upload }
        assertEquals(2, pager().currentItem)

        val pushed = bills().single()
        assertEquals("Pushed to Xero", pushed.status)
        val push = server.state.pushes.single()
        assertEquals("Xero", push.integration)
        assertEquals(pushed.id, push.docId)
        // The create request must come before the Xero push in the call log, since the push
        // carries the created bill's id.
        assertTrue(server.calls.indexOfFirst { it.endsWith("CreateManualReceiptAsync") } < server.calls.indexOfFirst { it.endsWith("xero/CreateBill") })
    }

    @Test
    fun onXeroALineWithoutACategoryIsRefusedAndTheDialogStaysOpen() {
        openCreateBill("noah.kim@northwind.example", "Noah#2024")
        tap(R.id.line_item_add_iv)
        val view = shownDialog(bill.childFragmentManager)
        val tax = view.findViewById<Spinner>(R.id.line_item_taxlisttt)
        waitFor("the tax rates") { tax.adapter.count > 1 }
        view.findViewById<EditText>(R.id.line_item_et).setText("Printer paper")
        view.findViewById<EditText>(R.id.line_item_qty_et).setText("10")
        view.findViewById<EditText>(R.id.line_item_price_et).setText("55")
        view.findViewById<View>(R.id.line_item_add_update_tv1).performClick()
        callsAnswered()
        assertEquals(app.getString(R.string.error_category), lastToast())
        assertNotNull(bill.childFragmentManager.findFragmentByTag("MMCRECEIPT"))
        assertEquals(0, field<RecyclerView>(R.id.line_item_rv).adapter!!.itemCount)
    }

    @Test
    fun clearingALinesTaxPercentZeroesItsTaxAmount() {
        server.state.company(101).integrationWith = "QuickBooksDesktop"
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        tap(R.id.line_item_add_iv)
        val view = shownDialog(bill.childFragmentManager)
        val percent = view.findViewById<EditText>(R.id.line_item_tax_percent_et)
        val taxAmount = view.findViewById<EditText>(R.id.line_item_tax_amount_et)
        assertEquals(View.VISIBLE, percent.visibility)
        view.findViewById<EditText>(R.id.line_item_price_et).setText("50")
        percent.setText("10")
        assertEquals("5.00", taxAmount.text.toString())
        percent.setText("")
        assertEquals("0.00", taxAmount.text.toString())
    }

    @Test
    fun theFormChecksEachFieldInTurnAndSendsNothingUntilAllHold() {
        // Clearing the server's currencies before login leaves the currency spinner empty, so
        // currency is the check still failing after every text field is filled.
        server.state.currencies.clear()
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        tap(R.id.save_tv)
        // The date is checked first and reported by toast, not as a field error.
        assertEquals(app.getString(R.string.error_date), lastToast())
        pickDate()
        // Each pass saves with the current field still empty, expects its error, then fills it so
        // the next save moves on. The list order is the order the form checks the fields.
        for ((id, error, value) in listOf(
            Triple(R.id.invoice_name_et, R.string.error_invoice, "B-1001"),
            Triple(R.id.vendor_name_et, R.string.error_vendor_name, "Bayside Flour Mill"),
            Triple(R.id.customer_address, R.string.error_customer_address, "12 Wharf Road"),
            Triple(R.id.phone_et, R.string.error_phone_number_blank, "555-0142"),
        )) {
            tap(R.id.save_tv)
            assertEquals(app.getString(error), field<EditText>(id).error?.toString())
            fill(id, value)
        }
        tap(R.id.save_tv)
        assertEquals("without currencies none can be chosen", app.getString(R.string.error_currency), lastToast())

        // A push also wants the tax and the total (no line items: both are empty).
        tap(R.id.push_as_bill_tv)
        clickInPopup(R.id.ok_tv)
        // The push reports the empty tax amount although the currency is still missing, so its
        // checks reach the tax field first.
        assertEquals(app.getString(R.string.error_tax_amount), field<EditText>(R.id.tax_amount_et).error?.toString())
        fill(R.id.tax_amount_et, "0")
        tap(R.id.push_as_bill_tv)
        clickInPopup(R.id.ok_tv)
        assertEquals(app.getString(R.string.error_total_amount), field<EditText>(R.id.total_amount_et).error?.toString())
        // Every refusal happened before any create request, and the screen never left Create bill.
        assertFalse(server.calls.any { it.endsWith("CreateManualReceiptAsync") })
        assertEquals(R.id.nav_view_create_bill, destination)
    }

    @Test
    fun theSubtotalTaxAndTotalFollowTheLinesAndTheTaxInclusiveSwitch() {
        openCreateBill("noah.kim@northwind.example", "Noah#2024")
        addLine("Printer paper", "10", "55", 2)
        addLine("Stamps", "1", "20", 1)
        assertEquals("exclusive: GST 10% on 55, none on 20", "75.00", text(R.id.sub_total_et))
        assertEquals("5.50", text(R.id.tax_amount_et))
        assertEquals("80.50", text(R.id.total_amount_et))

        editLine(1, "Stamps", "2", "30", 1)
        assertEquals("an edited line counts anew", "85.00", text(R.id.sub_total_et))
        assertEquals("90.50", text(R.id.total_amount_et))

        field<View>(R.id.tax_inclusive_cb).performClick()
        assertEquals("inclusive: 55 holds 5 of GST", "80.00", text(R.id.sub_total_et))
        assertEquals("5.00", text(R.id.tax_amount_et))
        assertEquals("85.00", text(R.id.total_amount_et))
    }

    @Test
    fun withLineProcessingOffNoLineCanBeAdded() {
        server.state.company(101).isLineItemProcess = false
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        tap(R.id.line_item_add_iv)
        assertTrue(popupMessage().startsWith("Can not add more line item"))
        assertNull(bill.childFragmentManager.findFragmentByTag("MMCRECEIPT"))
    }

    @Test
    fun aPushWithoutAnIntegrationLeadsToAccountSettings() {
        server.state.company(101).integrationWith = null
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        fillForm()
        tap(R.id.push_as_bill_tv)
        assertEquals(app.getString(R.string.accounting_validation_error_message_invoice), popupMessage())
        clickInPopup(R.id.ok_tv)
        waitFor("account settings") { destination == R.id.nav_account_setting }
        assertTrue(bills().isEmpty())
    }

    @Test
    fun aQuickBooksDesktopPushIsQueuedAndTheHomeOpensOnReady() {
        server.state.company(101).integrationWith = "QuickBooksDesktop"
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        fillForm()
        fill(R.id.tax_amount_et, "0")
        fill(R.id.total_amount_et, "42.00")
        tap(R.id.push_as_bill_tv)
        assertEquals("Do you want to push this document as a QuickBook bill?", popupMessage())
        clickInPopup(R.id.ok_tv)
        waitFor("the home screen") { destination == R.id.nav_view_upload }
        assertEquals(1, pager().currentItem)
        assertEquals("QuickBooksDesktop", server.state.pushes.single().integration)
        assertEquals("Ready to Publish", bills().single().status)
    }

    @Test
    fun aBillMarkedBillableCarriesTheChosenCustomer() {
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        tap(R.id.mark_as_billable_tv)
        val view = shownDialog(bill.childFragmentManager)
        view.findViewById<View>(R.id.mark_as_billable_switch).performClick()
        val customers = view.findViewById<Spinner>(R.id.customer_sp)
        assertEquals(listOf("Cove Street Cafe", "Pier Market"), (0 until customers.adapter.count).map { customers.adapter.getItem(it) })
        customers.setSelection(1)
        waitFor("the customer to be chosen") { pref("clientId") == "59" }
        view.findViewById<View>(R.id.iv_dismiss).performClick()
        waitFor("the dialog to close") { bill.childFragmentManager.findFragmentByTag("MMCRECEIPT") == null }
        assertEquals("Yes", text(R.id.mark_as_billable_tv))
        assertEquals("Pier Market", text(R.id.customer_name_tv))
        main.onBackPressedDispatcher.onBackPressed()
        clickInPopup(R.id.cancel_tv) // stays, and the choice with it

        fillForm()
        tap(R.id.save_tv)
        waitFor("the home screen") { destination == R.id.nav_view_upload }
        val saved = bills().single()
        assertTrue(saved.markAsBillable)
        assertEquals("59", saved.clientId)
    }

    @Test
    fun theMarkAsBillableDialogClosesWhenTheScreenIsRecreated() {
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        tap(R.id.mark_as_billable_tv)
        shownDialog(bill.childFragmentManager)
        controller.recreate()
        main = controller.get()
        waitFor("the dialog to close") { bill.childFragmentManager.findFragmentByTag("MMCRECEIPT") == null }
        assertEquals(R.id.nav_view_create_bill, destination)
    }

    @Test
    fun backAsksFirstAndThenLeaves() {
        openCreateBill("olivia.hart@harborbakery.example", "Olivia#2024")
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(app.getString(R.string.confirm_to_back_page), popupMessage())
        clickInPopup(R.id.cancel_tv)
        assertEquals(R.id.nav_view_create_bill, destination)
        main.onBackPressedDispatcher.onBackPressed()
        clickInPopup(R.id.ok_tv)
        waitFor("the home screen") { destination == R.id.nav_view_upload }
    }
}
