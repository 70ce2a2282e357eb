/*
 * Tests the Create sales invoice screen under Robolectric against company 101's US QuickBooks
 * Online, company 102's Xero, and Reckon or FreshBooks links that connect sets up per test. Each
 * test logs in, opens the screen from the drawer and fills the header. It then adds lines through
 * the fragment's line item dialog and saves or pushes. Results are checked in the screen's totals,
 * toasts and popups, in the test server's stored documents and push request bodies, and in the tab
 * the sales upload screen opens on. Stored documents and pushes are read under a lock on
 * server.state. connect must run before openScreen because the login reads the company.
 */
package com.calreria.mmcreceipt.activities.ui

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.createsales_invoice.CreateSalesInvoiceFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.server.State
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateSalesInvoiceTest : AppTest() {

    /**
     * Both are replaced after controller.recreate(), since the old activity and its views are
     * gone.
     */
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    /** Logs in and opens the drawer's Create sales invoice screen under the expire screen, its lists loaded. */
    private fun openScreen(email: String = "olivia.hart@harborbakery.example", password: String = "Olivia#2024"): CreateSalesInvoiceFragment {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, email)
        type(login, R.id.pass_et, password)
        click(login, R.id.sign_in_iv)
        controller = Robolectric.buildActivity(MainActivity::class.java, nextStarted(login)).setup()
        main = controller.get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_view_create_sales_invoice, 0)
        // The screen counts as loaded once the currency spinner has a row; the nullable lookup and
        // the 0 default cover the time before the screen is inflated.
        waitFor("the currencies") { (main.findViewById<Spinner?>(R.id.currencySP)?.adapter?.count ?: 0) > 0 }
        return current() as CreateSalesInvoiceFragment
    }

    /**
     * Reads the nav host's primary fragment afresh on each call, so it follows a recreated
     * activity.
     */
    private fun current() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    /**
     * Header and list views are found on the activity; views inside the line dialog are in the
     * dialog's own window and are found through Dialog.findViewById instead.
     */
    private fun view(id: Int): View = main.findViewById(id)

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    /** Selects row [n] as a tap would, letting the spinner tell its listener. */
    private fun pick(spinner: Spinner, n: Int) {
        // The list fills asynchronously, so n must be a valid row before it is selected.
        waitFor("row $n of the list") { (spinner.adapter?.count ?: 0) > n }
        spinner.setSelection(n)
        // AdapterView tells its selection listener about a change during layout, so measuring and
        // laying out after setSelection is what makes the listener run as a tap would.
        spinner.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        spinner.layout(0, 0, 800, spinner.measuredHeight)
        // The predicate is always true; the call is made for the wait alone, giving the selection
        // time to settle.
        waitFor("the selection of row $n") { true }
    }

    private fun pickDate() {
        // The newest dialog is the date picker, and its positive button accepts the preset day.
        click(main, R.id.date_imv)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the date") { text(R.id.create_date_tv).isNotEmpty() }
    }

    private fun fillHeader(customer: String, number: String) {
        pickDate()
        type(main, R.id.vendor_name_et, customer)
        type(main, R.id.invoice_name_et, number)
        type(main, R.id.customer_address, "12 Harbor Road")
        type(main, R.id.phone_et, "555-0101")
    }

    private fun lineDialog(screen: CreateSalesInvoiceFragment): Dialog {
        click(main, R.id.line_item_add_iv)
        var dialog: Dialog? = null
        waitFor("the line item dialog") {
            // The dialog is reached through its DialogFragment in the screen's child manager and
            // counts as ready once the name field exists in it.
            dialog = (screen.childFragmentManager.findFragmentByTag("MMCRECEIPT") as DialogFragment?)?.dialog
            dialog?.findViewById<View>(R.id.line_item_et) != null
        }
        return dialog!!
    }

    /** Adds a line of category row [category] (the categories come sorted by name, after the hint row). */
    private fun addLine(screen: CreateSalesInvoiceFragment, name: String, qty: String, price: String, category: Int = 1, more: (Dialog) -> Unit = {}) {
        val dialog = lineDialog(screen)
        dialog.findViewById<EditText>(R.id.line_item_et).setText(name)
        pick(dialog.findViewById(R.id.line_item_category_sp), category)
        dialog.findViewById<EditText>(R.id.line_item_qty_et).setText(qty)
        dialog.findViewById<EditText>(R.id.line_item_price_et).setText(price)
        more(dialog)
        dialog.findViewById<View>(R.id.line_item_add_update_tv1).performClick()
        waitFor("the line in the list") { !dialog.isShowing }
    }

    /**
     * Matches on billNumber alone, and first throws if no document has that number.
     */
    private fun document(number: String): State.Document = synchronized(server.state) {
        server.state.documents.first { it.billNumber == number }
    }

    /**
     * After a save or push the app moves to the sales upload screen, and the selected tab's title
     * names the state it opened on.
     */
    private fun salesScreenTab(): String {
        waitFor("the sales screen") { current() is UploadSalesInvoiceFragment }
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        return tabs.getTabAt(tabs.selectedTabPosition)!!.text.toString()
    }

    /** Harbor Bakery's QuickBooks Online is its US edition here (one tax for the invoice); Northwind keeps its books in Xero. */
    @Before
    fun usBakeryAndNorthwindOnXero() {
        // Applied before every test, so connect and the tests change company 101 only after this.
        server.state.company(101).quickBooksOnlineRegion = "US"
        server.state.company(102).apply { integrationWith = "Xero"; isQuickBooksConnected = false; isLineItemProcess = true }
    }

    @Test
    fun aFilledInvoiceIsSavedReadyAndTheSalesScreenOpensOnReady() {
        val screen = openScreen()
        fillHeader("Corner Deli", "INV-1001")
        pick(view(R.id.tax_sp) as Spinner, 1)
        addLine(screen, "Sourdough loaves", "4", "20", category = 3) // Sales of Product Income
        assertEquals("20.00 / 1.60 / 21.60", "${text(R.id.sub_total_et)} / ${text(R.id.tax_amount_et)} / ${text(R.id.total_amount_et)}")

        click(main, R.id.save_tv)
        // The save finishes through a server request, so its success toast is awaited.
        waitFor("the save") { lastToast() == "Invoice created successfully." }
        val doc = document("INV-1001")
        assertEquals("Ready to Publish", doc.status)
        assertTrue("stored as a sales invoice", doc.isSalesInvoice)
        assertEquals("Corner Deli / USD / 21.6 / Sales Tax", "${doc.vendorName} / ${doc.currency} / ${doc.totalAmount} / ${doc.taxRate}")
        assertEquals("Sourdough loaves / 79 / 1.6", (doc.lineItems.single() as JsonObject).let { "${it["itemName"].asString} / ${it["freshBooksCategoryId"].asString} / ${it["taxAmount"].asString}" })
        assertEquals(main.getString(R.string.tab_title_ready), salesScreenTab())
    }

    @Test
    fun anInvoicePushedToQuickBooksCarriesItsTaxGroupAndTheSalesScreenOpensOnPushed() {
        val screen = openScreen()
        fillHeader("Seaside Hotel", "INV-1002")
        pick(view(R.id.tax_sp) as Spinner, 2)
        addLine(screen, "Croissants", "10", "35")
        assertEquals("1.75", text(R.id.tax_amount_et))
        click(main, R.id.tax_inclusive_cb)

        click(main, R.id.push_tv)
        assertEquals("Do you want to push this document as a QuickBook invoice?", popupMessage())
        clickInPopup(R.id.ok_tv)
        waitFor("the push") { lastToast() == "Sales invoice pushed to QuickBooks successfully." }
        val doc = document("INV-1002")
        assertEquals("Pushed to QuickBook", doc.status)
        val push = synchronized(server.state) { server.state.pushes.single() }
        assertEquals(doc.id, push.docId)
        // The request is kept as JSON text, so fields are matched as substrings with their quotes.
        assertTrue("the tax group's code: ${push.request}", push.request.contains("\"TAX-5\""))
        assertTrue("prices with their tax: ${push.request}", push.request.contains("\"GlobalTaxCalculation\":\"TaxInclusive\""))
        assertEquals(main.getString(R.string.tab_title_pushed), salesScreenTab())
    }

    @Test
    fun anInvoicePushedToXeroGoesAsAReceivableInTheCompanysCurrency() {
        val screen = openScreen("noah.kim@northwind.example", "Noah#2024")
        assertEquals("Push to Xero", text(R.id.push_tv))
        fillHeader("Harbour Cafe", "NW-77")
        addLine(screen, "Coffee beans", "2", "50", category = 4) // Other Revenue
        click(main, R.id.push_tv)
        popupMessage()
        clickInPopup(R.id.ok_tv)
        waitFor("the push") { lastToast() == "Sales invoice pushed to Xero successfully." }
        assertEquals("Pushed to Xero", document("NW-77").status)
        val request = synchronized(server.state) { server.state.pushes.single().request }
        assertTrue(request, request.contains("\"Type\":\"ACCREC\"") && request.contains("\"CurrencyCode\":\"AUD\"") && request.contains("\"AccountCode\":\"260\""))
        assertEquals(main.getString(R.string.tab_title_pushed), salesScreenTab())
    }

    /** Company 101 connected to [integration] instead, with these lists in it (before the login reads it). */
    private fun connect(integration: String, lists: Map<String, List<Map<String, Any>>>) = synchronized(server.state) {
        server.state.company(101).apply { integrationWith = integration; isFreshbookAuthorize = true; selectedBusinessId = 8801 }
        for ((name, items) in lists) server.state.integrationLists.add(State.IntegrationList().also {
            it.companyId = 101; it.integration = integration; it.list = name; it.items = items.toMutableList()
        })
    }

    /**
     * Pushes the open invoice, waits for the success toast naming to, checks the Pushed tab and
     * returns the matching request body.
     */
    private fun push(number: String, to: String): String {
        click(main, R.id.push_tv)
        clickInPopup(R.id.ok_tv)
        waitFor("the push") { lastToast() == "Sales invoice pushed to $to successfully." }
        assertEquals(main.getString(R.string.tab_title_pushed), salesScreenTab())
        // document() takes the same lock again inside this block; this does not block because JVM
        // monitors are reentrant. single throws unless exactly one push has that id.
        return synchronized(server.state) { server.state.pushes.single { it.docId == document(number).id }.request }
    }

    @Test
    fun anInvoicePushedToReckonCarriesItsLinesTaxGroupAndClassification() {
        connect("Reckon", mapOf(
            "categories" to listOf(mapOf("id" to "4000", "name" to "Sales", "categoryType" to "Income")),
            "taxRates" to listOf(mapOf("id" to "G1", "name" to "GST", "taxRate" to 10.0, "isActive" to true)),
            "classifications" to listOf(mapOf("classificationId" to "C1", "name" to "Retail"))))
        val screen = openScreen()
        fillHeader("Corner Deli", "RK-1")
        addLine(screen, "Pies", "1", "100") { dialog ->
            val taxes = dialog.findViewById<Spinner>(R.id.line_item_taxlisttt)
            // The tax groups load after the dialog opens, so the wait is for more than the hint
            // row.
            waitFor("the tax groups") { (taxes.adapter?.count ?: 0) > 1 }
            pick(taxes, 1)
        }
        assertEquals("100.0 / 10.0 / 110.0", "${text(R.id.sub_total_et)} / ${text(R.id.tax_amount_et)} / ${text(R.id.total_amount_et)}")
        val request = push("RK-1", "Reckon")
        assertEquals("Pushed to Reckon", document("RK-1").status)
        assertTrue(request, request.contains("\"TaxGroupId\":\"G1\"") && request.contains("\"AmountTaxStatus\":3"))
    }

    @Test
    fun aFreshBooksLineNeedsItsTaxPercentageAndTheInvoiceIsPushedWithIt() {
        connect("FreshBooks", mapOf("categories" to listOf(mapOf("category" to "Sales", "categoryid" to 11))))
        val screen = openScreen()
        fillHeader("Corner Deli", "FB-1")
        addLine(screen, "Cakes", "2", "40") { dialog ->
            // A new line's percentage reads 0.0; emptied, it is asked for.
            val percent = dialog.findViewById<EditText>(R.id.line_item_tax_percent_et)
            assertEquals("0.0", percent.text.toString())
            percent.setText("")
            dialog.findViewById<View>(R.id.line_item_add_update_tv1).performClick()
            assertEquals(main.getString(R.string.error_tax_percentage), percent.error)
            percent.setText("5")
        }
        assertEquals("2.00", text(R.id.tax_amount_et))
        val request = push("FB-1", "FreshBooks")
        assertEquals("Pushed to freshbook", document("FB-1").status)
        assertTrue(request, request.contains("\"taxAmount1\":5.0") && request.contains("\"currency_code\":\"USD\""))
    }

    @Test
    fun savingChecksEachFieldInTurnAndStoresNothingUntilAllAreFilled() {
        openScreen()
        click(main, R.id.save_tv)
        assertEquals("date", main.getString(R.string.error_date), lastToast())
        pickDate()
        val checks = listOf(
            R.id.invoice_name_et to R.string.error_invoice,
            R.id.vendor_name_et to R.string.error_vendor_name,
            R.id.customer_address to R.string.error_customer_address,
            R.id.phone_et to R.string.error_phone_number_blank,
        )
        for ((field, message) in checks) {
            click(main, R.id.save_tv)
            assertEquals(main.resources.getResourceEntryName(field), main.getString(message), (view(field) as EditText).error)
            type(main, field, "x")
        }
        assertTrue("nothing stored", synchronized(server.state) { server.state.documents.none { it.isSalesInvoice && it.billNumber == "x" } })
    }

    @Test
    fun aPushWithoutTotalsOrWithoutAnIntegrationIsRefusedAndTheServersRefusalIsShown() {
        openScreen()
        fillHeader("Corner Deli", "INV-1003")
        // the push reads the chosen tax group, so its list must be there
        waitFor("the tax groups") { ((view(R.id.tax_sp) as Spinner).adapter?.count ?: 0) > 1 }
        click(main, R.id.push_tv)
        clickInPopup(R.id.ok_tv)
        // The push checks the tax amount before the total, each as a field error.
        assertEquals("tax amount", main.getString(R.string.error_tax_amount), (view(R.id.tax_amount_et) as EditText).error)
        type(main, R.id.tax_amount_et, "0")
        click(main, R.id.push_tv)
        clickInPopup(R.id.ok_tv)
        assertEquals("total", main.getString(R.string.error_total_amount), (view(R.id.total_amount_et) as EditText).error)

        // The company's connection ends on the server: the invoice is stored, the push refused with its message.
        type(main, R.id.sub_total_et, "10")
        type(main, R.id.tax_amount_et, "0")
        type(main, R.id.total_amount_et, "10")
        // Only the server's company changes; the integration the phone read at login stays
        // QuickBooks, so the server refuses the push. Because the invoice is still stored as
        // "Ready to Publish", the save comes before the push.
        synchronized(server.state) { server.state.company(101).integrationWith = "Xero" }
        click(main, R.id.push_tv)
        clickInPopup(R.id.ok_tv)
        assertEquals("QuickBook is not connected.", popupMessage())
        assertEquals("Ready to Publish", document("INV-1003").status)

        // With no integration on this phone, the push leads to the account settings instead.
        com.calreria.mmcreceipt.utility.AppSharedPref.setStringPreferences(app, "prefKeyIntegrationWith", "")
        // With the preference empty no confirmation is asked; the account-settings message shows
        // straight away.
        click(main, R.id.push_tv)
        assertEquals(main.getString(R.string.accounting_validation_error_message_invoice), popupMessage())
    }

    @Test
    fun aLineItemNeedsNameCategoryQuantityAndPriceAndTheSubtotalFollowsItsDeletion() {
        val screen = openScreen()
        val dialog = lineDialog(screen)
        val save = dialog.findViewById<View>(R.id.line_item_add_update_tv1)
        val name = dialog.findViewById<EditText>(R.id.line_item_et)
        // More than two rows must exist so that category row 2 can be picked.
        waitFor("the categories") { (dialog.findViewById<Spinner>(R.id.line_item_category_sp).adapter?.count ?: 0) > 2 }
        save.performClick()
        assertEquals(main.getString(R.string.error_name), name.error)
        name.setText("Rye bread")
        save.performClick()
        assertEquals(main.getString(R.string.error_category), lastToast())
        pick(dialog.findViewById(R.id.line_item_category_sp), 2)
        dialog.findViewById<EditText>(R.id.line_item_qty_et).setText("0")
        save.performClick()
        assertEquals(main.getString(R.string.error_qty_valid), dialog.findViewById<EditText>(R.id.line_item_qty_et).error)
        dialog.findViewById<EditText>(R.id.line_item_qty_et).setText("3")
        save.performClick()
        assertEquals(main.getString(R.string.error_price), dialog.findViewById<EditText>(R.id.line_item_price_et).error)
        assertTrue("the dialog stays open", dialog.isShowing)
        dialog.findViewById<View>(R.id.iv_dismiss).performClick()

        addLine(screen, "Rye bread", "3", "12")
        addLine(screen, "Baguettes", "5", "8")
        assertEquals("20.00", text(R.id.sub_total_et))
        val rows = main.findViewById<RecyclerView>(R.id.line_item_rv)
        // Without layout the RecyclerView has no view holders, and the lookup below would return
        // null.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.delete_ll).performClick()
        clickInPopup(R.id.ok_tv)
        // The subtotal changes only after the confirmed delete is handled, so it is awaited.
        waitFor("the subtotal") { text(R.id.sub_total_et) == "12.00" }
    }

    @Test
    fun withLineProcessingOffNoLineCanBeAdded() {
        synchronized(server.state) { server.state.company(101).isLineItemProcess = false }
        val screen = openScreen()
        click(main, R.id.line_item_add_iv)
        assertTrue(popupMessage().startsWith("Can not add more line item"))
        assertTrue("no dialog", screen.childFragmentManager.findFragmentByTag("MMCRECEIPT") == null)
    }

    @Test
    fun anOpenLineDialogClosesWhenTheScreenIsRecreatedAndLinesCanStillBeAdded() {
        lineDialog(openScreen())
        callsAnswered() // the lists under way answer first
        controller.recreate()
        main = controller.get()
        waitFor("the screen again") { current() is CreateSalesInvoiceFragment }
        val screen = current() as CreateSalesInvoiceFragment
        waitFor("the dialog to close") { screen.childFragmentManager.findFragmentByTag("MMCRECEIPT") == null }
        addLine(screen, "Rye bread", "3", "12")
        assertEquals("12.00", text(R.id.sub_total_et))
    }

    @Test
    fun clearingALinesTaxPercentageClearsItsTaxAmount() {
        connect("FreshBooks", mapOf("categories" to listOf(mapOf("category" to "Sales", "categoryid" to 11))))
        val dialog = lineDialog(openScreen())
        val percent = dialog.findViewById<EditText>(R.id.line_item_tax_percent_et)
        val tax = dialog.findViewById<EditText>(R.id.line_item_tax_amount_et)
        dialog.findViewById<EditText>(R.id.line_item_price_et).setText("40")
        percent.setText("5")
        assertEquals("2.00", tax.text.toString())
        percent.setText("")
        assertEquals("0.00", tax.text.toString())
    }
}
