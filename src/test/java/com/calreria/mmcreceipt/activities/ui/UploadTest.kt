/*
 * Tests uploads under Robolectric, from the camera or the gallery through the preview screens to
 * the server, plus the offline queue in DatabaseHelper. login() makes the shadow device report a
 * camera, registers an activity for the capture intent, grants permissions and rebuilds the
 * FileProvider. It also records the highest document id, so uploaded() returns only documents
 * added afterwards. Each test taps an icon, answers the intent the app started through
 * receiveResult and submits from the preview activity. It then checks the new documents, the
 * recorded call names, the queue tables and the offline_upload folder.
 */
package com.calreria.mmcreceipt.activities.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.calreria.mmcreceipt.AppTest
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ImagePickerDemo
import com.calreria.mmcreceipt.activities.LoginActivity
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.activities.image_preview.CombinedImagePreviewActivity
import com.calreria.mmcreceipt.activities.image_preview.MultipleImagePreviewActivity
import com.calreria.mmcreceipt.activities.image_preview.SingleImagePreviewActivity
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.activities.ui.home_tab.documents.PendingDocumentsFragment
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.UploadBankStatementFragment
import com.calreria.mmcreceipt.activities.ui.upload_bank_statement.uploadbankdocuments.UploadBankPendingFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.UploadSalesInvoiceFragment
import com.calreria.mmcreceipt.activities.ui.uploadsalesinvoice.invoicedocs.pendingsalesFragment
import com.calreria.mmcreceipt.db.DatabaseHelper
import com.calreria.mmcreceipt.phone.network
import com.calreria.mmcreceipt.server.State
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** Uploads from the camera or the gallery through the previews, and the offline queue, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UploadTest : AppTest() {

    /**
     * Set by login(); every helper that reads it must run after that.
     */
    private lateinit var main: MainActivity
    /**
     * Each test instance gets its own temporary folder for the generated images.
     */
    private val dir: File = Files.createTempDirectory("picked").toFile()
    /**
     * The highest document id before the test. uploaded() counts only documents above it.
     */
    private var lastId = 0

    /** Olivia (owner of Harbor Bakery) logs in on a phone with a camera and a gallery, and allows their permissions. */
    private fun login(): NavHostFragment {
        // The picker component is registered with an ACTION_IMAGE_CAPTURE filter, so the app's
        // capture intent resolves to an activity.
        val picker = ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        shadowOf(app.packageManager).apply {
            setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            addActivityIfNotPresent(picker)
            addIntentFilterForActivity(picker, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The FileProvider keeps its roots in a static cache: this test's app has its own data dir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        // The provider is created with the info registered for the "<package>.fileprovider"
        // authority, so the content URIs given to the camera can be opened. The `!!` fails if no
        // such provider is declared.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("${app.packageName}.fileprovider", PackageManager.GET_META_DATA)!!)
        // maxOf throws if the server holds no documents.
        lastId = synchronized(server.state) { server.state.documents.maxOf { it.id } }
        val login = start(LoginActivity::class.java)
        type(login, R.id.email_et, "olivia.hart@harborbakery.example")
        type(login, R.id.pass_et, "Olivia#2024")
        click(login, R.id.sign_in_iv)
        main = start(MainActivity::class.java, nextStarted(login))
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    /**
     * Assumes the host's first child fragment is the home screen right after login.
     */
    private fun home(): HomeFragment = login().childFragmentManager.fragments[0] as HomeFragment

    /** Opens the drawer's screen [item]. */
    private inline fun <reified T : Fragment> screen(item: Int): T {
        val host = login()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        var screen: T? = null
        // The lambda keeps the latest primary fragment cast to T, so the one returned is the first
        // that had a view.
        waitFor("the screen") { screen = host.childFragmentManager.primaryNavigationFragment as? T; screen?.view != null }
        return screen!!
    }

    private inline fun <reified T : Fragment> Fragment.tab(): T {
        var tab: T? = null
        // Unlike the sales tests, takes the first matching child and tolerates more than one.
        waitFor("the tab") { tab = childFragmentManager.fragments.filterIsInstance<T>().firstOrNull(); tab?.view != null }
        return tab!!
    }

    private fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    /** A picture file of this machine: [width] pixels wide, of one colour. */
    private fun image(name: String, rgb: Int, width: Int = 40): File = File(dir, name).apply {
        val picture = BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until 30) picture.setRGB(x, y, rgb)
        ImageIO.write(picture, "png", this)
    }

    /** The next intent that [from] started and [matches], passing over the others. */
    private fun started(from: Activity, matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitFor("an intent") {
            // Intents that do not match are consumed and dropped. When the queue is empty the
            // inner loop breaks, and waitFor polls again.
            while (found == null) found = (shadowOf(from).nextStartedActivity ?: break).takeIf(matches)
            found != null
        }
        return found!!
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T = start(type, started(from) { it.component?.className == type.name })

    /** Answers the gallery request that [from] made with [files]. */
    private fun gallery(from: Activity, vararg files: File) {
        val request = started(from) { it.action == Intent.ACTION_PICK || it.action == Intent.ACTION_GET_CONTENT }
        val uris = files.map { Uri.fromFile(it) }
        val result = Intent()
        // One file is returned as data; several as ClipData, with the first as the raw URI and the
        // rest added as items. Passing no file makes uris[0] throw.
        if (uris.size == 1) result.data = uris[0]
        else result.clipData = android.content.ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, result)
    }

    /** The picker opens the camera at once: takes [file] as its photo. */
    private fun photo(picker: ImagePickerDemo, file: File) {
        val request = started(picker) { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        @Suppress("DEPRECATION")
        app.contentResolver.openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { o -> file.inputStream().use { it.copyTo(o) } }
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, Intent())
    }

    /** Taps the camera icon of [tab]: the picker takes [photo] with the camera, then [more] from its gallery. */
    private fun picker(tab: Fragment, photo: File, vararg more: File): ImagePickerDemo {
        tab.tap(R.id.camera_iv)
        // The camera icon starts ImagePickerDemo, whose capture request photo() then answers.
        val picker = next(main, ImagePickerDemo::class.java)
        photo(picker, photo)
        click(picker, R.id.gallery_tv)
        gallery(picker, *more)
        return picker
    }

    /** Writes [text] in the note dialog that the view [id] of [preview] opens. */
    private fun note(preview: Activity, id: Int, text: String) {
        preview.findViewById<View>(id).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ed_note).setText(text)
        dialog.findViewById<View>(R.id.btn_done).performClick()
    }

    private fun uploaded(): List<State.Document> = synchronized(server.state) { server.state.documents.filter { it.id > lastId } }

    private fun calls(part: String) = synchronized(server.calls) { server.calls.count { it.contains(part) } }

    /**
     * Counts the unsynced rows for this user and company 101. use closes the cursor.
     */
    private fun queued(): Int = DatabaseHelper(app).unsyncedLoginUserReceipt("olivia.hart@harborbakery.example", 101).use { it.count }

    private fun vendorOfRow(list: RecyclerView, n: Int): String {
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return list.findViewHolderForAdapterPosition(n)!!.itemView.findViewById<TextView>(R.id.receipt_tv).text.toString()
    }

    @Test
    fun anImageFromTheHomeGalleryIsStoredPendingAsAnExpenseWithItsNote() {
        val processing = home().tab<PendingDocumentsFragment>()
        processing.tap(R.id.gallery_iv)
        gallery(main, image("lunch.png", 0x3366cc))
        val preview = next(main, SingleImagePreviewActivity::class.java)
        note(preview, R.id.item_add_note, "Team lunch")
        preview.findViewById<View>(R.id.submit_btn).performClick()

        waitFor("the upload") { uploaded().size == 1 }
        val doc = uploaded()[0]
        assertTrue("an expense", doc.isExpense && !doc.isSalesInvoice && !doc.isBankStatement)
        assertEquals("Pending for MMC Review", doc.status)
        assertEquals("Team lunch", doc.description)
        // The stored URL keeps the picked file's extension.
        assertTrue(doc.url.endsWith(".png"))
        waitFor("the upload to leave the queue") { queued() == 0 }
        val list = processing.requireView().findViewById<RecyclerView>(R.id.documents_rv)
        // A new upload has no vendor yet, so the row with an empty vendor name is expected on top.
        waitFor("the Processing tab to show it first") { list.adapter!!.itemCount > 0 && vendorOfRow(list, 0).isEmpty() }
    }

    @Test
    fun anImageFromTheBankGalleryIsStoredAsABankStatement() {
        val bank = screen<UploadBankStatementFragment>(R.id.nav_view_upload_bank_statement)
        // Moves the bank screen to page 1 without animation before looking for its pending tab.
        bank.getViewPager().setCurrentItem(1, false)
        bank.tab<UploadBankPendingFragment>().tap(R.id.gallery_iv)
        gallery(main, image("statement.png", 0x228b22))
        next(main, SingleImagePreviewActivity::class.java).findViewById<View>(R.id.submit_btn).performClick()

        waitFor("the upload") { uploaded().size == 1 }
        assertTrue("a bank statement", uploaded()[0].isBankStatement && !uploaded()[0].isExpense)
        assertEquals("the gallery gives no bank (the app sends the text null)", null, uploaded()[0].nameOfBank)
    }

    @Test
    fun aCameraPhotoOnTheSalesScreenIsStoredAsASalesInvoice() {
        val sales = screen<UploadSalesInvoiceFragment>(R.id.nav_view_upload_sales_invoice)
        // With the camera feature off, the tap only shows the no-camera toast. The feature is then
        // turned on again.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        sales.tab<pendingsalesFragment>().tap(R.id.camera_iv)
        assertEquals("a phone without a camera", main.getString(R.string.no_camera), lastToast())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        sales.tab<pendingsalesFragment>().tap(R.id.camera_iv)
        val picker = next(main, ImagePickerDemo::class.java)
        photo(picker, image("invoice.png", 0xaa3300))
        assertEquals(picker.getString(R.string.images_selected, 1), picker.findViewById<TextView>(R.id.picked_count_tv).text.toString())
        // A single photo leaves the combine button hidden, so only the separate upload is
        // possible.
        assertEquals("one photo can't be combined", View.GONE, picker.findViewById<View>(R.id.upload_combined_btn).visibility)
        click(picker, R.id.upload_separately_btn)
        next(picker, SingleImagePreviewActivity::class.java).findViewById<View>(R.id.submit_btn).performClick()

        waitFor("the upload") { uploaded().size == 1 }
        assertTrue("a sales invoice", uploaded()[0].isSalesInvoice && !uploaded()[0].isExpense)
        // The camera's file name contains JPEG_, unlike the generated PNGs.
        assertTrue("the photo is the camera's", uploaded()[0].url.contains("JPEG_"))
    }

    @Test
    fun aPhotoAndAGalleryImageUploadedSeparatelyAreTwoDocumentsEachWithItsNote() {
        val picker = picker(home().tab<PendingDocumentsFragment>(), image("taxi.png", 0x111111), image("parking.png", 0x222222))
        click(picker, R.id.upload_separately_btn)
        val preview = next(picker, MultipleImagePreviewActivity::class.java)
        // The note is written on page 0, the camera photo; page 1 is the gallery image.
        note(preview, R.id.iv_add_description_cross_mark, "Taxi to the airport")
        preview.image_slider_view_pager.setCurrentItem(1, false)
        // Idling lets the pager bind the page it moved to.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = preview.image_slider_view_pager
        // The submit button is on the last page only.
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.btn_retake) }.single { it.visibility == View.VISIBLE }.performClick()

        waitFor("two uploads") { uploaded().size == 2 }
        // Sorting on contains("parking") puts the taxi upload (false) first, so only the taxi
        // document has a note.
        assertEquals(listOf("Taxi to the airport", ""), uploaded().sortedBy { it.url.contains("parking") }.map { it.description })
        assertTrue(uploaded().all { it.isExpense })
    }

    /** Three images combined on the sales screen, with [text] as the note of the last page. */
    private fun combinedSet(text: String): CombinedImagePreviewActivity {
        val sales = screen<UploadSalesInvoiceFragment>(R.id.nav_view_upload_sales_invoice)
        val picker = picker(sales.tab<pendingsalesFragment>(), image("page1.png", 0x010101), image("page2.png", 0x020202), image("page3.png", 0x030303))
        click(picker, R.id.upload_combined_btn)
        val preview = next(picker, CombinedImagePreviewActivity::class.java)
        // Page 2 is the last of the three, where the note is written.
        preview.image_slider_view_pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        note(preview, R.id.item_add_note, text)
        return preview
    }

    /** The one document that the submitted set was uploaded as. */
    private fun uploadedSet(): State.Document {
        waitFor("the upload") { uploaded().isNotEmpty() }
        // Idling before counting lets a second, unwanted document surface, so the size check can
        // catch it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("one document for the set", 1, uploaded().size)
        return uploaded()[0]
    }

    @Test
    fun threeImagesCombinedAreOneSalesInvoice() {
        click(combinedSet("Three pages"), R.id.submit_btn)

        val doc = uploadedSet()
        assertTrue(doc.isSalesInvoice)
        assertEquals("Three pages", doc.description)
        // The URL field lists the pages comma-separated, one entry per image.
        assertEquals(3, doc.url.split(",").size)
    }

    @Test
    fun deletingTheFirstOfThreeCombinedPagesKeepsTheNoteWrittenOnTheLast() {
        val preview = combinedSet("Two pages")
        // ViewPager2's first child is its internal RecyclerView. Position 0 is the camera photo,
        // which the picker takes before the gallery images.
        val pages = preview.image_slider_view_pager.getChildAt(0) as RecyclerView
        pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        click(preview, R.id.submit_btn)

        val doc = uploadedSet()
        assertEquals(2, doc.url.split(",").size)
        // After the delete, no URL contains the camera's JPEG_ name, and the note from the last
        // page survives.
        assertTrue("the deleted photo is not sent: " + doc.url, !doc.url.contains("JPEG_"))
        assertEquals("Two pages", doc.description)
    }

    @Test
    fun offlineUploadsWaitInTheQueueAndSyncWhenTheNetworkReturnsWithTheDuplicateConfirmed() {
        val processing = home().tab<PendingDocumentsFragment>()
        callsAnswered() // the list has loaded before the phone goes offline
        network(app, false)
        val receipt = image("fuel.png", 0x445566)
        // The same image goes in twice, the second time as a copy with a new name, so its content
        // matches the first.
        for (copy in listOf(receipt, receipt.copyTo(File(dir, "fuel-again.png")))) {
            processing.tap(R.id.gallery_iv)
            gallery(main, copy)
            next(main, SingleImagePreviewActivity::class.java).findViewById<View>(R.id.submit_btn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val list = processing.requireView().findViewById<RecyclerView>(R.id.documents_rv)
        waitFor("the queued rows") { list.adapter!!.itemCount == 2 }
        // Queued rows show "Unknown Vendor" while they wait.
        assertEquals("Unknown Vendor", vendorOfRow(list, 0))
        assertEquals(2, queued())
        assertEquals("nothing is sent offline", 0, calls("UploadImage"))

        network(app, true)
        // Back online, both images are uploaded, but only the first is inserted; the second waits
        // on the duplicate question.
        waitFor("the duplicate's question") { calls("UploadImage") == 2 && ShadowDialog.getLatestDialog()?.isShowing == true && uploaded().size == 1 }
        // The message starts with the repeated document's name and ends with the duplicate text.
        assertTrue("the question names the document it repeats: " + popupMessage(),
            popupMessage().startsWith("fuel_") && popupMessage().endsWith(main.getString(R.string.duplicate_receipt_message)))
        clickInPopup(R.id.ok_tv)
        waitFor("the duplicate inserted") { uploaded().size == 2 }
        waitFor("the queue to empty") { queued() == 0 }
        // Confirming inserts the duplicate too, making two inserts in all.
        assertEquals(2, calls("InsertNewReceipt"))
        assertEquals("the queued files are deleted", 0, app.getDir("offline_upload", 0).list()!!.size)
    }

    /** Offline, [tab]'s gallery image [file] goes through the single preview into the queue. */
    private fun queue(tab: Fragment, file: File) {
        tab.tap(R.id.gallery_iv)
        gallery(main, file)
        next(main, SingleImagePreviewActivity::class.java).findViewById<View>(R.id.submit_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts a table's rows with a raw query and closes the cursor through use.
     */
    private fun rows(table: String) = DatabaseHelper(app).readableDatabase.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun theQueueKeepsACombinedSetAsOneRowUntilSyncedAndDropsADuplicateTheUserCancels() {
        val processing = home().tab<PendingDocumentsFragment>()
        network(app, false)
        val picker = picker(processing, image("hotel1.png", 0x0a0a0a), image("hotel2.png", 0x0b0b0b), image("hotel3.png", 0x0c0c0c))
        click(picker, R.id.upload_combined_btn)
        click(next(picker, CombinedImagePreviewActivity::class.java), R.id.submit_btn)
        shadowOf(Looper.getMainLooper()).idle()
        val receipt = image("toll.png", 0x778899)
        queue(processing, receipt)
        queue(processing, receipt.copyTo(File(dir, "toll-again.png")))
        // Three queued rows: the combined set and the two tolls.
        assertEquals("a combined set is one queued row", 3, rows("uploadData"))
        // The combined set's other two pages wait in their own table.
        assertEquals("its other pages wait beside it", 2, rows("uploadCombineData"))
        // Five files: three pages of the set plus the two tolls.
        assertEquals("the queued files", 5, app.getDir("offline_upload", 0).list()!!.size)

        network(app, true)
        var question: Dialog? = null
        // The duplicate question is the showing dialog whose cancel_tv is visible.
        waitFor("the duplicate's question") { question = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.cancel_tv)?.isShown == true }; question != null }
        // Three images are uploaded, but only two documents exist until the question is answered.
        waitFor("the other uploads") { calls("UploadImage") == 3 && uploaded().size == 2 }
        question!!.findViewById<View>(R.id.cancel_tv).performClick()
        waitFor("the queue to empty") { queued() == 0 }
        assertEquals("the cancelled duplicate is not inserted", 2, uploaded().size)
        // Listed in id order, the combined set has three pages and the toll has one.
        assertEquals("the combined set is one document of three pages", listOf(3, 1), uploaded().map { it.url.split(",").size })
        assertEquals("its pages leave the queue too", 0, rows("uploadCombineData"))
        assertEquals("the queued files are deleted", 0, app.getDir("offline_upload", 0).list()!!.size)
        assertEquals("the combined set and the first toll", 2, calls("InsertNewReceipt"))
        // The cancelled duplicate stays held on the server under its copied file name.
        assertTrue("the duplicate stays held", server.state.heldUploads.single().url.contains("toll-again"))
    }
}
