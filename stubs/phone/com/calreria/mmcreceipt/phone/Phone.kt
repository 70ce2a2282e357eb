// Stand-in for the phone: Robolectric doesn't start activities by itself, so this does the phone's part
// and no more. It starts the server stand-in (stubs/server) and points the app's setting mmcreceipt.server
// at it, creates the app from its manifest, launches the launcher activity and each activity the
// app starts (finishing those the app finishes; finishAffinity: the caller and all under it), runs the
// main looper and the clock (a pager's or drawer's slide ends), answers permission
// requests as a user tapping Allow would, shows popup windows (after the dialogs), has a file picker,
// gallery and camera whose requests `pick` answers, and takes typed commands on standard input, one a line:
//   screen      print the top activity, the current destination, shown dialogs and popup, toasts, intents
//               and DownloadManager requests since the last command, and every visible view that has an id
//   wait MS     let MS milliseconds pass on the clock, the app's and the server stand-in's (a long wait in a thousand steps)
//   type ID TEXT   put TEXT in the field ID        click ID / longclick ID   tap / long-press the view ID as a finger does
//               (touch events at its middle; a text with a link: its first link, touched where it is in the text)
//   click ID WORDS   tap the link whose words hold WORDS in the text ID (the first such text on the screen)
//   longclick ID N   long-press row N of the list ID (a finger held down, then lifted off the row)
//   item ID N   tap row N of the list (scrolled to it first), spinner (its row picked: laid out, then selected) or drawer
//               list ID, or tab N of the tab bar ID        item ID N VIEW   tap the view VIEW (an id) in row N of the list ID
//   menu ID     tap the options, drawer or action-mode (contextual bar) item ID
//   back        press Back
//   open        open the app from its icon again, its data kept (screens still open are closed first)
//   signin EMAIL   answer the pending Google sign-in request with the account EMAIL, or sign in as
//               EMAIL on the accounting service's page shown in a web view
//   pick PATH…  answer the pending file, gallery or camera request with these files of this machine
//               (file: URIs; the camera's picture is copied to the URI it was given)
//   behind / front   act on the activity under the top one (the check's screen stays open above it) / on the top
//   push KEY=VALUE…  deliver a data message to the app's messaging service (a value runs to the next KEY=),
//               on a background thread as the phone's messaging does; prints the notifications it posts
//   net off / net on   turn the phone's network off / on (Wi-Fi), with the connectivity broadcast it sends
//   quit        end
// Run it with `bash stubs/phone/run` (README).
package com.calreria.mmcreceipt.phone

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionBarContextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calreria.mmcreceipt.server.Server
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import java.time.Duration
import kotlin.system.exitProcess

/** A long press on [row] of [list] as a finger gives it: down on the row, held while [hold] lets the clock pass, then slid off. */
fun longPress(list: RecyclerView, row: View, hold: (Long) -> Unit) {
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val down = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    hold(ViewConfiguration.getLongPressTimeout() + 100L)
    list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0))
}

/** Turns the phone's network off or on (Wi-Fi) and sends the connectivity broadcast, as the phone does when it changes. */
fun network(context: Context, on: Boolean) {
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
    )
    @Suppress("DEPRECATION")
    context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
}

/** The phone's activities: finishAffinity closes the caller and every activity under it (Robolectric's only the caller); the phone does it. */
@Implements(Activity::class)
class TaskActivity : ShadowActivity() {
    @RealObject private lateinit var activity: Activity

    @Implementation
    override fun finishAffinity() {
        super.finishAffinity()
        closing = activity
    }

    companion object {
        var closing: Activity? = null
    }
}

/** A phone-sized screen (Robolectric's default is smaller), so a list shows several rows; text laid out as on a phone (native graphics), so a touch finds a link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [TaskActivity::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Phone {

    private val app get() = RuntimeEnvironment.getApplication()
    private val activities = ArrayList<ActivityController<out Activity>>()
    private val answered = HashSet<ShadowActivity.PermissionsRequest>()
    private var toastsSeen = 0
    private val intents = ArrayList<String>()
    private var behind = false
    /** The picker, gallery and camera requests not yet answered, with the activity that made each. */
    private val pickRequests = ArrayList<Pair<Intent, Activity>>()
    private var downloadsSeen = 0L
    /** The activity the commands acted on when each activity started: the one its result goes back to. */
    private val callers = HashMap<Activity, Activity?>()
    /** The activity the current command launched last: a request it makes as it opens (a picker's camera) is its own. */
    private var launched: Activity? = null
    /** The server stand-in this phone started (not one started alone): `wait` moves its clock with the app's. */
    private var server: Server? = null

    /** The activity the commands act on: the top one, or after `behind` the one under it (under all the check's screens, if it opened again). */
    private fun current(): Activity? = if (!behind || activities.size < 2) activities.lastOrNull()?.get()
        else activities.dropLast(1).lastOrNull { it.get()?.javaClass != activities.last().get()?.javaClass }?.get()

    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        // The app's server stand-in, unless the setting already points at one started alone; started in the app's sandbox, so that `wait` reaches its clock.
        if (System.getProperty("mmcreceipt.server") == null) server = Server.start(0).also { System.setProperty("mmcreceipt.server", it.url()) }
        installPicker()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch(launcher)
        settle()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val words = line.split(Regex("\\s+"))
            launched = null
            when (words[0]) {
                "quit" -> break
                "wait" -> pass(words.getOrNull(1)?.toLongOrNull() ?: 0)
                "screen" -> out.print(screen())
                "type" -> find(words.getOrNull(1))?.let { (it as TextView).text = line.substringAfter(words[1]).trim() }
                "click" -> {
                    val link = words.drop(2).joinToString(" ")
                    find(words.getOrNull(1), link) { link.isEmpty() || link(it, link) != null }?.let { tap(it, link) }
                }
                "longclick" -> find(words.getOrNull(1))?.let { view ->
                    words.getOrNull(2)?.toIntOrNull()?.let { longPressRow(view, it) } ?: touch(view, hold = ViewConfiguration.getLongPressTimeout() + 100L)
                }
                "item" -> find(words.getOrNull(1))?.let { item(it, words.getOrNull(2)?.toIntOrNull() ?: 0, words.getOrNull(3)) }
                "open" -> {
                    activities.forEach { it.get().finish() }
                    settle()
                    launch(launcher)
                }
                "menu" -> menu(words.getOrNull(1))
                "back" -> back()
                "signin" -> signIn(words.getOrNull(1))
                "pick" -> pick(words.drop(1))
                "behind" -> behind = true
                "front" -> behind = false
                "push" -> push(line.substringAfter("push").trim())
                "net" -> when (words.getOrNull(1)) {
                    "off" -> network(app, false)
                    "on" -> network(app, true)
                    else -> out.println("? net off or net on")
                }
                else -> out.println("? unknown command: $line")
            }
            settle()
            out.flush()
        }
    }

    /** Delivers a data message to the manifest's messaging service and prints what it posts. */
    private fun push(pairs: String) {
        val data = Regex("(\\w+)=(.*?)(?=\\s+\\w+=|$)").findAll(pairs).associate { it.groupValues[1] to it.groupValues[2] }
        val info = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).firstOrNull()
        if (info == null) return out.println("? no messaging service")
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(info.serviceInfo.name) as Class<out FirebaseMessagingService>).create().get()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val before = manager.allNotifications.toSet()
        val worker = Thread { service.onMessageReceived(RemoteMessage.Builder("phone").setData(data).build()) }
        worker.start()
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(20)
        }
        for (n in manager.allNotifications.filter { it !in before && it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }) {
            val extras = n.extras
            out.println("notification: ${extras.getCharSequence(Notification.EXTRA_TITLE)}: ${extras.getCharSequence(Notification.EXTRA_TEXT)}" +
                (n.contentIntent?.let { shadowOf(it).savedIntents.last() }?.let { " (opens ${it.component?.shortClassName} ${it.getBundleExtra("android-support-nav:controller:deepLinkExtras") ?: ""})" } ?: ""))
        }
    }

    /** The shown view with the id NAME (the first that [takes], e.g. holds the link [what]), in the popup first, then the top dialog, then the top activity. */
    private fun find(name: String?, what: String = "", takes: (View) -> Boolean = { true }): View? {
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.firstOrNull { it != 0 }
        val roots = listOfNotNull(shownPopup()?.contentView) + shownDialogs().reversed().mapNotNull { it.window?.decorView } + listOfNotNull(current()?.window?.decorView)
        // a framework list with an internal id (an AlertDialog's choices) is found by its name
        val view = id?.let { roots.firstNotNullOfOrNull { root -> allViews(root).firstOrNull { it.id == id && onScreen(it) && takes(it) } ?: inClosedDrawer(root.findViewById(id)) } }
            ?: roots.firstNotNullOfOrNull { root -> allViews(root).firstOrNull { it is AdapterView<*> && it.id != View.NO_ID && name(it.id) == name && onScreen(it) } }
        if (view == null) out.println("? no view $name${if (what.isEmpty()) "" else " with a link \"$what\""} on the screen")
        return view
    }

    /** The link (ClickableSpan) of the text [view] whose words hold [words], or its first link. */
    private fun link(view: View, words: String): ClickableSpan? = ((view as? TextView)?.text as? Spanned)?.let { text ->
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy(text::getSpanStart)
            .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).contains(words, ignoreCase = true) }
    }

    /** A finger's tap on [view]: on a text's link (the one with [words]) at its place in the text, else on the view's middle. */
    private fun tap(view: View, words: String = "") {
        val text = (view as? TextView)?.takeIf { it.layout != null }
        val link = text?.let { link(it, words) } ?: return touch(view)
        val spans = text.text as Spanned
        val at = (spans.getSpanStart(link) + spans.getSpanEnd(link)) / 2
        val line = text.layout.getLineForOffset(at)
        touch(text, text.layout.getPrimaryHorizontal(at) + text.totalPaddingLeft - text.scrollX,
            (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f + text.totalPaddingTop - text.scrollY)
    }

    /** A finger on [view] at ([x], [y]) of it: down, held [hold] ms as the clock passes, then up (touch listeners, links and clicks get it). */
    private fun touch(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f, hold: Long = 0) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (hold > 0) pass(hold)
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Answers the pending Google sign-in request as the user picking the account [email] would, or
     * signs in as [email] on the accounting service's page shown in a web view (ProviderSignIn).
     */
    private fun signIn(email: String?) {
        val activity = current() ?: return
        var request = shadowOf(activity).nextStartedActivityForResult
        while (request != null && request.intent.action != GoogleSignIn.ACTION_SIGN_IN) request = shadowOf(activity).nextStartedActivityForResult
        val page = viewsOf<WebView>(activity.window.decorView).firstOrNull(View::isShown)
        when {
            request != null -> shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email))
            page != null -> ProviderSignIn.signIn(page, email ?: "")?.let { out.println("? $it") }
            else -> out.println("? no sign-in request")
        }
    }

    private fun item(list: View, n: Int, inner: String?) {
        if (list is AdapterView<*> && n !in 0 until (list.adapter?.count ?: 0)) return out.println("? no row $n")
        when (list) {
            is Spinner -> list.setSelection(n)
            is TabLayout -> list.getTabAt(n)?.let { it.select(); pass(500) } ?: out.println("? no tab $n")
            is AdapterView<*> -> list.performItemClick(list.getChildAt(n - list.firstVisiblePosition), n, list.adapter.getItemId(n))
            is RecyclerView -> {
                // A row off the screen: the finger scrolls the list to it first (a list may load more then).
                if (list.findViewHolderForAdapterPosition(n) == null) {
                    list.smoothScrollToPosition(n)
                    pass(1000)
                }
                val row = list.findViewHolderForAdapterPosition(n)?.itemView ?: return out.println("? no row $n")
                tap(inner?.let { row.findViewById(app.resources.getIdentifier(it, "id", app.packageName)) ?: return out.println("? no view $it in row $n") } ?: row)
            }
            else -> out.println("? not a list")
        }
    }

    /** Long-presses row N of a RecyclerView: the finger goes down on the row, stays, and slides off. */
    private fun longPressRow(list: View, n: Int) {
        if (list !is RecyclerView) return out.println("? not a list")
        list.scrollToPosition(n)
        pass(100)
        longPress(list, list.findViewHolderForAdapterPosition(n)?.itemView ?: return out.println("? no row $n"), ::pass)
    }

    /** Taps a menu item: the drawer's (NavigationView), the contextual bar's (action mode) or the options menu's. */
    private fun menu(name: String?) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val activity = current() ?: return
        val drawer = viewsOf<NavigationView>(activity.window.decorView).firstOrNull { it.menu.findItem(id) != null }
        val inActionMode = viewsOf<ActionBarContextView>(activity.window.decorView).firstNotNullOfOrNull { bar ->
            bar.takeIf(View::isShown)?.findViewById<View>(id)?.takeIf(View::isShown)
        }
        val done = when {
            id == 0 -> false
            drawer != null -> drawer.menu.performIdentifierAction(id, 0)
            inActionMode != null -> inActionMode.performClick()
            else -> shadowOf(activity).clickMenuItem(id).let { true }
        }
        if (!done) out.println("? no menu item $name")
    }

    /** Shown, and not on a page of a pager that is off the screen. */
    private fun onScreen(view: View): Boolean {
        var child = view
        var parent = view.parent
        while (parent is View) {
            if (parent is ViewPager && child.left != parent.scrollX) return false
            child = parent
            parent = parent.parent
        }
        return view.isShown
    }

    private inline fun <reified T : View> viewsOf(view: View): List<T> = allViews(view).filterIsInstance<T>()

    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    /** The popup window (a dropdown) shown last, if it is still showing. */
    private fun shownPopup(): PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    /** A view in a closed drawer: the user swipes the drawer open first, as on a phone. */
    private fun inClosedDrawer(view: View?): View? {
        var child = view
        var parent = view?.parent
        while (parent is View && parent !is DrawerLayout) {
            child = parent
            parent = parent.parent
        }
        if (parent !is DrawerLayout || child == null || !parent.isShown) return null
        if ((child.layoutParams as DrawerLayout.LayoutParams).gravity == Gravity.NO_GRAVITY) return null
        parent.openDrawer(child, false)
        settle()
        return view?.takeIf(View::isShown)
    }

    private fun back() {
        val dialog = shownDialogs().lastOrNull()
        if (dialog != null) dialog.onBackPressed() else current()?.onBackPressed()
    }

    /** The dialogs shown over the activity the commands act on. */
    private fun shownDialogs(): List<Dialog> {
        val top = current()
        return ShadowDialog.getShownDialogs().filter { it.isShowing && activityOf(it.context).let { a -> a == null || a == top } }
    }

    private fun activityOf(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> activityOf(context.baseContext)
        else -> null
    }

    /**
     * Lets [ms] milliseconds pass on the main looper's clock and the server stand-in's, in steps of 100 ms (a thousandth of
     * a wait over 100 s, so a day or a month takes seconds), so that network answers get in.
     */
    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, maxOf(100, ms / 1000))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            server?.state?.let { it.clockAheadMillis += step }
            // The frames drawn meanwhile (the activity's and its dialogs'): a sliding pager or drawer moves on (twice, to end its slide once there).
            (shownDialogs().mapNotNull { it.window?.decorView } + listOfNotNull(current()?.window?.decorView)).forEach { root ->
                repeat(2) { allViews(root).filter { it is ViewPager || it is DrawerLayout }.forEach(View::computeScroll) }
            }
            Thread.sleep(10)
            settle()
            left -= step
        }
        settle()
    }

    /** Runs what is due, then does the phone's part until nothing more happens. */
    private fun settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle()
        } while (answerPermissions() or startActivities() or finishActivities())
    }

    /** The phone's document picker, gallery and camera: one outside activity that `pick` answers for. */
    private fun installPicker() {
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(PICKER)
        for (action in listOf(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK)) {
            pm.addIntentFilterForActivity(PICKER, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_OPENABLE)
                addDataType("*/*")
            })
        }
        pm.addIntentFilterForActivity(PICKER, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    /** Answers the last picker, gallery or camera request with the files at [paths], as the user choosing them. */
    private fun pick(paths: List<String>) {
        val (request, activity) = pickRequests.lastOrNull() ?: return out.println("? no file, gallery or camera request")
        val files = paths.map { File(it).absoluteFile }
        files.firstOrNull { !it.isFile }?.let { return out.println("? no file $it") }
        if (files.isEmpty() || files.size > 1 && !request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
            return out.println("? the request takes ${if (files.isEmpty()) "a file" else "one file"}")
        }
        val result = Intent()
        if (request.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            @Suppress("DEPRECATION")
            val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: return out.println("? the camera request names no output")
            app.contentResolver.openOutputStream(output)!!.use { o -> files[0].inputStream().use { it.copyTo(o) } }
        } else {
            val uris = files.map { Uri.fromFile(it) }
            if (uris.size == 1) result.data = uris[0]
            else result.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        pickRequests.removeAt(pickRequests.size - 1)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
    }

    private fun launch(intent: Intent): Boolean {
        val info = intent.resolveActivityInfo(app.packageManager, PackageManager.GET_META_DATA)
        if (info?.packageName == PICKER.packageName) {
            pickRequests.add(intent to (launched ?: current()!!))
            intents.add(describe(intent))
            return false
        }
        if (info == null) {
            // A permission request is answered by answerPermissions, not shown.
            if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) intents.add(describe(intent))
            return false
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        val caller = current()
        activities.lastOrNull()?.pause()
        activities.add(Robolectric.buildActivity(type, intent).setup())
        callers[activities.last().get()] = caller
        launched = activities.last().get()
        return true
    }

    private fun startActivities(): Boolean {
        var started = false
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            started = launch(intent) || started
        }
        return started
    }

    private fun finishActivities(): Boolean {
        TaskActivity.closing?.let { a -> activities.take(activities.indexOfFirst { it.get() == a } + 1).forEach { it.get().finish() } }
        TaskActivity.closing = null
        val done = activities.filter { it.get().isFinishing }
        for (controller in done) {
            val wasTop = controller == activities.last()
            controller.pause().stop().destroy()
            activities.remove(controller)
            // The result goes back to the activity that started it, if it did so for a result.
            val result = shadowOf(controller.get())
            callers.remove(controller.get())?.takeIf { c -> activities.any { it.get() == c } }
                ?.let { runCatching { shadowOf(it).receiveResult(controller.intent, result.resultCode, result.resultIntent) } }
            if (wasTop) activities.lastOrNull()?.resume()
        }
        return done.isNotEmpty()
    }

    private fun answerPermissions(): Boolean {
        var answeredAny = false
        for (controller in activities.toList()) {
            val activity = controller.get()
            val request = shadowOf(activity).lastRequestedPermission ?: continue
            if (!answered.add(request)) continue
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            val grants = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            // As the system answers: through the activity's dispatch, which also ends its pending request (a next one may come).
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants))
            answeredAny = true
        }
        return answeredAny
    }

    private fun screen(): String {
        val out = StringBuilder()
        val top = current()
        out.append("activity: ").append(top?.javaClass?.name ?: "none")
        if (top != activities.lastOrNull()?.get()) out.append(" (behind ").append(activities.last().get().javaClass.name).append(')')
        out.append('\n')
        (top as? FragmentActivity)?.let { destination(it) }?.let { out.append("destination: ").append(it).append('\n') }
        val toasts = shadowOf(app).shownToasts
        for (toast in toasts.drop(toastsSeen)) out.append("toast: ").append(toastText(toast)).append('\n')
        toastsSeen = toasts.size
        for (intent in intents) out.append("intent: ").append(intent).append('\n')
        intents.clear()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        while (true) {
            val request = downloads.getRequest(downloadsSeen)?.let { shadowOf(it) } ?: break
            out.append("download: ").append(request.uri).append(" to ").append(request.destination).append(" (").append(request.title).append(")\n")
            downloadsSeen++
        }
        val dialogs = shownDialogs()
        if (top != null) views(top.window.decorView, out, "  ")
        for (dialog in dialogs) {
            out.append("dialog: ").append(dialog.javaClass.name).append('\n')
            dialog.window?.decorView?.let { views(it, out, "  ") }
        }
        shownPopup()?.contentView?.let {
            out.append("popup:\n")
            views(it, out, "  ")
        }
        return out.toString()
    }

    private fun destination(activity: FragmentActivity): String? {
        val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().firstOrNull() ?: return null
        val current = host.navController.currentDestination ?: return null
        return "${name(current.id)} (${current.label ?: ""})"
    }

    private fun views(view: View, out: StringBuilder, indent: String) {
        if (!view.isShown) return
        // The app's own views, and the framework's that show text (a dialog's message and buttons) or choices.
        val entry = if (view.id == View.NO_ID) null else name(view.id)
        val own = entry != null && app.resources.getResourcePackageName(view.id) == app.packageName
        if (entry != null && (own || view is AdapterView<*> || view is TextView && !view.text.isNullOrEmpty())) {
            out.append(indent).append(entry).append(' ').append(view.javaClass.simpleName)
            if (view is TextView && !view.text.isNullOrEmpty()) out.append(" \"").append(view.text).append('"')
            if (view is TextView && !view.hint.isNullOrEmpty()) out.append(" hint \"").append(view.hint).append('"')
            if (view is TextView && !view.error.isNullOrEmpty()) out.append(" error \"").append(view.error).append('"')
            if (view is CompoundButton) out.append(if (view.isChecked) " [checked]" else " [unchecked]")
            if (view is AdapterView<*>) {
                out.append(" selected ").append(view.selectedItemPosition)
                val adapter = view.adapter
                if (adapter != null) for (i in 0 until adapter.count) out.append("\n").append(indent).append("  row ").append(i).append(": ").append(adapter.getItem(i))
            }
            out.append('\n')
        }
        if (view is TabLayout) {
            for (i in 0 until view.tabCount) {
                out.append(indent).append("  tab ").append(i).append(": ").append(view.getTabAt(i)?.customView?.let { texts(it).joinToString(" ") } ?: view.getTabAt(i)?.text)
                    .append(if (view.selectedTabPosition == i) " [selected]" else "").append('\n')
            }
            return
        }
        if (view is ViewPager) {
            // Only the page on screen, not the neighbours that the pager keeps ready.
            for (i in 0 until view.childCount) if (view.getChildAt(i).left == view.scrollX) views(view.getChildAt(i), out, indent)
            return
        }
        if (view is RecyclerView) {
            for (i in 0 until view.childCount) {
                out.append(indent).append("  row ").append(view.getChildAdapterPosition(view.getChildAt(i))).append(": ")
                    .append(texts(view.getChildAt(i)).joinToString(" | ")).append('\n')
            }
            return
        }
        if (view is ViewGroup && view !is AdapterView<*>) for (i in 0 until view.childCount) views(view.getChildAt(i), out, indent)
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf(String::isNotBlank))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun name(id: Int): String? = try {
        app.resources.getResourceEntryName(id)
    } catch (e: Exception) {
        null
    }

    private fun toastText(toast: Toast): String {
        val shadow = Shadow.extract<ShadowToast>(toast)
        val field = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        return field.get(shadow)?.toString() ?: ""
    }

    private fun describe(intent: Intent) = buildString {
        append(intent.action ?: intent.component?.className ?: "intent")
        intent.data?.let { append(' ').append(it) }
        intent.extras?.let { extras -> extras.keySet().sorted().forEach { append(' ').append(it).append('=').append(extras.get(it)) } }
    }

    companion object {
        private val PICKER = ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")

        /** Standard output, for the screens; what the app prints goes to standard error (the log). */
        private val out = PrintStream(FileOutputStream(FileDescriptor.out), true)

        @JvmStatic
        fun main(args: Array<String>) {
            // A spinner's pick as on a phone: the row laid out, then onItemSelected with its view (Robolectric's own
            // setSelection calls onItemSelected at once, with no view).
            System.setProperty("robolectric.useRealSpinnerSelection", "true")
            System.setOut(System.err)
            val result = JUnitCore.runClasses(Phone::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
