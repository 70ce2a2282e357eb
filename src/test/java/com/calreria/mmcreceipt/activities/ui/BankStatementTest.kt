/*
 * Exercises the bank-statement screen's three pager pages against the test server: Upload (0),
 * Processing (1) and Ready (2). openBankStatements logs in, opens the screen from the drawer menu,
 * and sets main for the helpers that read started intents. page returns a tab's view by moving the
 * pager there. Files are chosen through a registered document-picker activity whose answer is fed
 * back with receiveResult. Reads of server.state run under synchronized, since the server may
 * change it while the test reads.
 */
package com.calreria.mmcreceipt.activities.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.SubscriptionExpireActivity
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.phone.longPress
import com.calreria.mmcreceipt.phone.network
import com.calreria.mmcreceipt.pushnotification.FirebaseService
import com.calreria.mmcreceipt.server.State
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BankStatementTest : AppTest() {

    /**
     * Set by openBankStatements. started, longPress and the selection-bar lookups all go through
     * it, so openBankStatements must run first.
     */
    private lateinit var main: MainActivity

    /** Olivia (owner of Harbor Bakery) logs in and opens Bank Statements from the drawer. */
    private fun openBankStatements(): UploadBankStatementFragment {
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, "olivia.hart@harborbakery.example")
        type(login, R.id.pass_et, "Olivia#2024")
        click(login, R.id.sign_in_iv)
        main = start(MainActivity::class.java, nextStarted(login))
        // Triggers the drawer item through the menu directly, without opening the drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_view_upload_bank_statement, 0)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        var bank: UploadBankStatementFragment? = null
        // bank is a var so the lambda can hand out the fragment once the host's primary fragment
        // is the bank screen and its view exists.
        waitFor("the bank statement screen") { bank = host.childFragmentManager.primaryNavigationFragment as? UploadBankStatementFragment; bank?.view != null }
        // The Upload page asks for the banks as it opens; a user who leaves it before they arrive crashes the app.
        waitFor("the banks") { page(bank!!, 0).findViewById<Spinner>(R.id.sp_bank_name).adapter?.count == 4 }
        return bank!!
    }

    private fun page(bank: UploadBankStatementFragment, n: Int): View {
        val pager = bank.getViewPager()
        // Moving the pager without animation gets that page's fragment created before it is asked
        // for.
        pager.setCurrentItem(n, false)
        // instantiateItem hands back the fragment the adapter holds for position n. Its view must
        // already exist, or requireView fails.
        return bank.fragmentAdapter.instantiateItem(pager, n).let { (it as androidx.fragment.app.Fragment).requireView() }
    }

    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // Rows are read by adapter position up to itemCount. The 5000-pixel layout must bind every
        // one, or the !! fails.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.receipt_tv).text.toString() }
    }

    /** A finger held on the list's row [n], as the list's touch listener needs. */
    private fun longPress(list: RecyclerView, n: Int) {
        rows(list)
        // The callback advances the main looper by the milliseconds the press asks for, so the
        // long-press delay passes on the test's clock.
        longPress(list, list.findViewHolderForAdapterPosition(n)!!.itemView) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(it)) }
    }

    /** The next intent the main screen started with this action (others started before it are passed over). */
    private fun started(action: String): Intent {
        var found: Intent? = null
        waitFor(action) {
            // Started intents with another action are drained and dropped. An empty queue breaks
            // the loop so the wait can try again later.
            while (found == null) found = (shadowOf(main).nextStartedActivity ?: break).takeIf { it.action == action }
            found != null
        }
        return found!!
    }

    /** Taps "select file" and answers the phone's document picker (as the phone stand-in has it) with [files]. */
    private fun pickStatements(upload: View, vararg files: File) {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        // Registers a picker activity with an ACTION_OPEN_DOCUMENT filter (openable, any MIME
        // type), so the app's picker intent resolves to an activity.
        val picker = ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        shadowOf(app.packageManager).addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_OPENABLE)
            addDataType("*/*")
        })
        upload.findViewById<View>(R.id.tv_select_file).performClick()
        // The request intent is kept because receiveResult matches the answer to it.
        val request = started(Intent.ACTION_OPEN_DOCUMENT)
        val uris = files.map { Uri.fromFile(it) }
        val picked = Intent()
        // One file comes back as data. Several come back as ClipData whose first item is the first
        // URI with the rest appended, so two files give a clip of 2 items.
        if (uris.size == 1) picked.data = uris[0]
        else picked.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, picked)
    }

    private fun statement(name: String): File =
        File.createTempFile(name, ".pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }

    /** Picks row [n] of the spinner and lets the calls it sets off answer (a bank choice reloads the formats). */
    private fun select(spinner: Spinner, n: Int) {
        spinner.setSelection(n)
        // calls starts at -1, so the first check always fails. The wait ends once the server's
        // call count is the same across two checks, for example 12 then 12. Each check idles the
        // looper 1 second and sleeps 200 ms so replies can land.
        var calls = -1
        waitFor("the calls to answer") {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(200)
            (calls == server.calls.size).also { calls = server.calls.size }
        }
    }

    /** The stored statements of [status] (data.json holds one pending besides these tests': 1021, uploaded without its bank). */
    private fun bankStatements(status: String) = synchronized(server.state) { server.state.documents.filter { it.isBankStatement && it.status == status } }

    @Test
    fun aStatementPickedWithItsBankAndFormatIsStoredPendingAndTheFormClears() {
        val bank = openBankStatements()
        val upload = page(bank, 0)
        val bankSpinner = upload.findViewById<Spinner>(R.id.sp_bank_name)
        waitFor("the banks") { bankSpinner.adapter.count == 4 }
        select(bankSpinner, 2) // First Harbor Bank
        val formatSpinner = upload.findViewById<Spinner>(R.id.sp_bankStatement_name)
        // The chosen bank has 3 format rows, so the format list is read only once it reloads to
        // that count.
        waitFor("its formats") { formatSpinner.adapter.count == 3 }
        assertEquals("Savings", formatSpinner.adapter.getItem(2))
        select(formatSpinner, 1) // Business Checking
        upload.findViewById<View>(R.id.pdfImageView).performClick()
        // Tapping the template preview starts ACTION_VIEW on the format's file URL on the test
        // server.
        assertEquals("the template opens full screen", Uri.parse(server.url() + "/files/formats/first-harbor-business-checking.pdf"), started(Intent.ACTION_VIEW).data)

        pickStatements(upload, statement("checking-nov"), statement("savings-nov"))
        assertEquals(2, upload.findViewById<RecyclerView>(R.id.rec_doc).adapter!!.itemCount)
        upload.findViewById<EditText>(R.id.et_special_instructions).setText("Split by month")
        upload.findViewById<EditText>(R.id.et_Pass).setText("s3cret")
        upload.findViewById<View>(R.id.tv_submit).performClick()

        // The seeded data holds two pending statements, 1021 and 9003, which is why Processing
        // lists 2. The two uploads therefore bring the count to 4.
        waitFor("two pending statements") { bankStatements("Pending for MMC Review").size == 4 }
        // New records get ids above 9003, which separates them from the seeded ones.
        val stored = bankStatements("Pending for MMC Review").filter { it.id > 9003 }
        assertEquals(listOf("First Harbor Bank", "First Harbor Bank"), stored.map { it.nameOfBank })
        assertEquals(listOf("Business Checking", "Business Checking"), stored.map { it.statementType })
        // Each stored record carries the format's template URL, and the instruction, password and
        // uploader's name typed or known at upload time.
        assertEquals(server.url() + "/files/formats/first-harbor-business-checking.pdf", stored[0].bankStatementUrl)
        assertEquals("Split by month", stored[0].specialInstruction)
        assertEquals("s3cret", stored[1].password)
        assertEquals("Olivia Hart", stored[0].uploadedBy)

        // Once saved, the form resets: fields empty, bank spinner back to row 0, no picked files,
        // and the pager moved to Processing.
        waitFor("the form to clear") { upload.findViewById<EditText>(R.id.et_Pass).text.isEmpty() }
        assertEquals("", upload.findViewById<EditText>(R.id.et_special_instructions).text.toString())
        assertEquals(0, bankSpinner.selectedItemPosition)
        assertEquals(0, upload.findViewById<RecyclerView>(R.id.rec_doc).adapter!!.itemCount)
        assertEquals("the Processing tab shows", 1, bank.getViewPager().currentItem)
        val processing = bank.fragmentAdapter.instantiateItem(bank.getViewPager(), 1) as androidx.fragment.app.Fragment
        waitFor("the new statements in Processing") { processing.requireView().findViewById<RecyclerView>(R.id.documents_rv).adapter!!.itemCount == 4 }
    }

    @Test
    fun theUploadNeedsABankAFormatAndFilesPickedThisTime() {
        val bank = openBankStatements()
        val upload = page(bank, 0)
        val submit = upload.findViewById<View>(R.id.tv_submit)
        waitFor("the banks") { upload.findViewById<Spinner>(R.id.sp_bank_name).adapter.count == 4 }
        submit.performClick()
        // The checks run in order bank, format, file. Each shows its own toast and sends nothing.
        assertEquals("no bank", main.getString(R.string.error_bank_name), lastToast())
        select(upload.findViewById(R.id.sp_bank_name), 1) // Coastal Credit Union
        waitFor("its formats") { upload.findViewById<Spinner>(R.id.sp_bankStatement_name).adapter.count == 2 }
        submit.performClick()
        assertEquals("no format", main.getString(R.string.error_format_name), lastToast())
        select(upload.findViewById(R.id.sp_bankStatement_name), 1)
        submit.performClick()
        assertEquals("no file", main.getString(R.string.error_format_doc), lastToast())

        pickStatements(upload, statement("card-nov"))
        submit.performClick()
        waitFor("the upload") { bankStatements("Pending for MMC Review").size == 3 }
        waitFor("the form to clear") { upload.findViewById<Spinner>(R.id.sp_bank_name).selectedItemPosition == 0 }
        select(upload.findViewById(R.id.sp_bank_name), 1)
        waitFor("its formats") { upload.findViewById<Spinner>(R.id.sp_bankStatement_name).adapter.count == 2 }
        select(upload.findViewById(R.id.sp_bankStatement_name), 1)
        submit.performClick()
        // A successful upload clears the picked files. Choosing bank and format again without
        // picking gives the no-file error, and the pending count stays at 3.
        assertEquals("the file sent before is not sent again", main.getString(R.string.error_format_doc), lastToast())
        assertEquals(3, bankStatements("Pending for MMC Review").size)
    }

    @Test
    fun theReadyStatementsSortByBankNameAndTheSelectedOnesDownload() {
        val bank = openBankStatements()
        val ready = page(bank, 2)
        val list = ready.findViewById<RecyclerView>(R.id.documents_rv)
        waitFor("the ready statements") { list.adapter!!.itemCount == 2 }
        ready.findViewById<View>(R.id.textdescending).performClick()
        // The sort choices live in a popup window, read from the shadow application.
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.vendor_descending_rb).performClick()
        // Descending by bank name puts the two ready rows in one order, and ascending swaps them.
        // The first wait also needs the list request to have reached the server.
        waitFor("the sorted list") { server.calls.any { it.contains("GetAllReceiptByCompanyIdAndStatus") } && rows(list) == listOf("First Harbor Bank", "Coastal Credit Union") }
        popup.findViewById<View>(R.id.vendor_ascending_rb).performClick()
        waitFor("the list sorted the other way") { rows(list) == listOf("Coastal Credit Union", "First Harbor Bank") }

        // Long-pressing a row starts selection mode, whose bar holds select-all and item_archive.
        longPress(list, 0)
        waitFor("the selection bar") { main.findViewById<View>(R.id.item_select_all) != null }
        main.findViewById<View>(R.id.item_select_all).performClick()
        main.findViewById<View>(R.id.item_archive).performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // item_archive downloads each selected statement through DownloadManager. 2 selected rows
        // give 2 requests, read back below by ids 0 and 1.
        waitFor("two downloads") { downloads.requestCount == 2 }
        val requests = (0L until 2L).map { shadowOf(downloads.getRequest(it)) }
        assertEquals(listOf("https://backend.example/files/101/coastal-card-oct-2026.xlsx", "https://backend.example/files/101/harbor-checking-oct-2026.xlsx"),
            requests.map { it.uri.toString() }.sorted())
        assertEquals(listOf("coastal-card-oct-2026.xlsx", "harbor-checking-oct-2026.xlsx"), requests.map { it.destination.lastPathSegment }.sorted())
    }

    @Test
    fun aProcessingStatementIsFoundAnnotatedAndDeleted() {
        val bank = openBankStatements()
        val processing = page(bank, 1)
        val list = processing.findViewById<RecyclerView>(R.id.documents_rv)
        waitFor("the processing statements") { list.adapter!!.itemCount == 2 }

        // The search box belongs to the bank screen, but its results go to the separate
        // search_documents_rv list on the Processing page.
        bank.requireView().findViewById<EditText>(R.id.edt_search).setText("harbor")
        bank.requireView().findViewById<View>(R.id.iv_search).performClick()
        val found = processing.findViewById<RecyclerView>(R.id.search_documents_rv)
        waitFor("the search result") { found.adapter!!.itemCount == 1 }
        assertTrue(server.calls.any { it.contains("SearchReceiptDataMobile") })
        bank.requireView().findViewById<EditText>(R.id.edt_search).setText("nothing such")
        bank.requireView().findViewById<View>(R.id.iv_search).performClick()
        // A term with no match shows no_record_rl. Closing the search brings back the normal list.
        waitFor("no result") { processing.findViewById<View>(R.id.no_record_rl).visibility == View.VISIBLE }
        bank.requireView().findViewById<View>(R.id.iv_search_close).performClick()

        val row = rows(list).indexOf("First Harbor Bank")
        // The edit icon opens a note dialog, and the saved note lands on statement 9003 on the
        // server.
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.edit_icon).performClick()
        val noteDialog = ShadowDialog.getLatestDialog()
        noteDialog.findViewById<EditText>(R.id.ed_note).setText("Two accounts in one file")
        noteDialog.findViewById<View>(R.id.btn_done).performClick()
        waitFor("the stored note") { synchronized(server.state) { server.state.documents.first { it.id == 9003 }.note } == "Two accounts in one file" }
        // the list is then reloaded, its first page blocking the window until it arrives
        waitFor("the reloaded list") { main.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0 }

        // The row index found before the reload is reused, so the reload must keep the list order.
        longPress(list, row)
        waitFor("the selection bar") { main.findViewById<View>(R.id.item_delete) != null }
        main.findViewById<View>(R.id.item_delete).performClick()
        clickInPopup(R.id.ok_tv)
        // After the confirmed deletion, only the seeded statement 1021 stays pending.
        waitFor("the deletion") { bankStatements("Pending for MMC Review").map { it.id } == listOf(1021) }
    }

    @Test
    fun scrollingToTheEndOfTheProcessingTabOfflineKeepsTheStatementsAlreadyLoaded() {
        synchronized(server.state) {
            val pending = server.state.documents.first { it.id == 9003 }
            (9101..9109).forEach { id -> server.state.documents.add(Gson().let { it.fromJson(it.toJson(pending), State.Document::class.java) }.apply { this.id = id }) }
        }
        val list = page(openBankStatements(), 1).findViewById<RecyclerView>(R.id.documents_rv)
        waitFor("the first page") { list.adapter!!.itemCount == 10 }
        network(app, false)
        // Offline, scrolling to the last loaded row, 9, reaches the end of the list. The failed
        // load of more rows must not clear the 10 already shown.
        list.smoothScrollToPosition(9)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("the first page stays", 10, list.adapter!!.itemCount)
    }

    @Test
    fun aReadyNotificationReloadsTheReadyStatementsWithTheNewOne() {
        val list = page(openBankStatements(), 2).findViewById<RecyclerView>(R.id.documents_rv)
        waitFor("the ready statements") { list.adapter!!.itemCount == 2 }

        // The status change and the JSON are made in one synchronized block, so the server's
        // record and the message agree.
        val message = synchronized(server.state) {
            val statement = server.state.documents.first { it.id == 9003 }
            statement.status = "Ready to Publish"
            Gson().toJson(statement)
        }
        // The service is built and created by Robolectric and then handed the message directly,
        // with type and message set as the data keys.
        Robolectric.buildService(FirebaseService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "Ready To Publish"); putString("message", message) }))
        waitFor("the ready statements reloaded with the new one") { list.adapter!!.itemCount == 3 }
        // Sorted so the reload's order is not under test. Statement 9003 now joins the two ready
        // ones.
        assertEquals(listOf("Coastal Credit Union", "First Harbor Bank", "First Harbor Bank"), rows(list).sorted())
    }

    @Test
    fun theScreenKeepsTheSubscriptionCheck() {
        openBankStatements()
        var expire = 0
        waitFor("the expire screen from the bank screen too") {
            while (true) {
                // Drains every started intent and counts only the subscription-expired screen. The
                // wait needs 2 starts, one of them from the bank screen.
                val next = shadowOf(main).nextStartedActivity ?: break
                if (next.component?.className == SubscriptionExpireActivity::class.java.name) expire++
            }
            expire == 2
        }

        synchronized(server.state) {
            // An expiry 5 days ahead (5 × 24 × 60 × 60 × 1000 = 432,000,000 ms) should bring up
            // the trial banner ending in "days left".
            server.state.company(101)!!.subscription.subscriptionExpiryDate = State.format(Date(System.currentTimeMillis() + 5L * 24 * 60 * 60 * 1000))
        }
        // Opening again after the change logs in afresh and replaces main.
        val bank = openBankStatements()
        waitFor("the trial banner") { bank.requireView().findViewById<View>(R.id.rl_subscription_info).visibility == View.VISIBLE }
        assertTrue(bank.requireView().findViewById<TextView>(R.id.tv_subscription_msg).text.endsWith("days left"))
    }
}
