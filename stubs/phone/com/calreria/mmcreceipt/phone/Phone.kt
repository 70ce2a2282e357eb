// Stand-in for the phone: Robolectric doesn't start activities by itself, so this does the phone's part
// and no more. It starts the server stand-in (stubs/server) and points the app's setting mmcreceipt.server
// at it, creates the app from its manifest, launches the launcher activity and each activity the
// app starts (finishing those the app finishes), runs the main looper and the clock, answers permission
// requests as a user tapping Allow would, and takes typed commands on standard input, one a line:
//   screen      print the top activity, the current destination, shown dialogs, toasts and intents
//               since the last command, and every visible view that has an id
//   wait MS     let MS milliseconds pass on the clock
//   type ID TEXT   put TEXT in the field ID        click ID / longclick ID   tap / long-press the view ID
//   item ID N   tap row N of the list, spinner or drawer list ID
//   menu ID     tap the options or drawer item ID
//   back        press Back
//   behind / front   act on the activity under the top one (the check's screen stays open above it) / on the top
//   quit        end
// Run it with `bash stubs/phone/run` (README).
package com.calreria.mmcreceipt.phone

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.calreria.mmcreceipt.server.Server
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class Phone {

    private val app get() = RuntimeEnvironment.getApplication()
    private val activities = ArrayList<ActivityController<out Activity>>()
    private val answered = HashSet<ShadowActivity.PermissionsRequest>()
    private var toastsSeen = 0
    private val intents = ArrayList<String>()
    private var behind = false

    /** The activity the commands act on: the top one, or the one under it after `behind`. */
    private fun current(): Activity? = activities.getOrNull(activities.size - if (behind && activities.size > 1) 2 else 1)?.get()

    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch(launcher)
        settle()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val words = line.split(Regex("\\s+"))
            when (words[0]) {
                "quit" -> break
                "wait" -> pass(words.getOrNull(1)?.toLongOrNull() ?: 0)
                "screen" -> out.print(screen())
                "type" -> find(words.getOrNull(1))?.let { (it as TextView).text = line.substringAfter(words[1]).trim() }
                "click" -> find(words.getOrNull(1))?.performClick()
                "longclick" -> find(words.getOrNull(1))?.performLongClick()
                "item" -> find(words.getOrNull(1))?.let { item(it, words.getOrNull(2)?.toIntOrNull() ?: 0) }
                "menu" -> menu(words.getOrNull(1))
                "back" -> back()
                "behind" -> behind = true
                "front" -> behind = false
                else -> out.println("? unknown command: $line")
            }
            settle()
            out.flush()
        }
    }

    /** The shown view with the id NAME, in the top dialog first, then in the top activity. */
    private fun find(name: String?): View? {
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.firstOrNull { it != 0 }
        val roots = shownDialogs().reversed().mapNotNull { it.window?.decorView } + listOfNotNull(current()?.window?.decorView)
        val view = id?.let { roots.firstNotNullOfOrNull { root -> withId(root, id).firstOrNull { it.isShown && onPage(it) } ?: inClosedDrawer(root.findViewById(id)) } }
        if (view == null) out.println("? no view $name on the screen")
        return view
    }

    private fun item(list: View, n: Int) {
        when (list) {
            is Spinner -> list.setSelection(n)
            is AdapterView<*> -> list.performItemClick(list.getChildAt(n - list.firstVisiblePosition), n, list.adapter.getItemId(n))
            is RecyclerView -> {
                list.scrollToPosition(n)
                settle()
                list.findViewHolderForAdapterPosition(n)?.itemView?.performClick() ?: out.println("? no row $n")
            }
            is TabLayout -> {
                list.getTabAt(n)?.select() ?: out.println("? no tab $n")
                // No frame is drawn here, so the pager's smooth scroll to the tab's page is run to its end.
                pass(1000)
                pagers(list.rootView).forEach { it.computeScroll(); it.computeScroll() }
            }
            else -> out.println("? not a list")
        }
    }

    /** Taps a menu item: the drawer's (NavigationView) or the options menu's. */
    private fun menu(name: String?) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val activity = current() ?: return
        val drawer = navigationViews(activity.window.decorView).firstOrNull { it.menu.findItem(id) != null }
        val done = when {
            id == 0 -> false
            drawer != null -> drawer.menu.performIdentifierAction(id, 0)
            else -> shadowOf(activity).clickMenuItem(id)
        }
        if (!done) out.println("? no menu item $name")
    }

    /** Every view with the id under [view] (the pages of a pager hold the same ids). */
    private fun withId(view: View, id: Int): List<View> =
        (if (view.id == id) listOf(view) else emptyList()) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { withId(g.getChildAt(it), id) } } ?: emptyList())

    /** Whether [view] is on the page its pagers show (as in screen()). */
    private fun onPage(view: View): Boolean {
        var child = view
        while (true) {
            val parent = child.parent as? View ?: return true
            if (parent is ViewPager && child.left != parent.scrollX) return false
            child = parent
        }
    }

    private fun pagers(view: View): List<ViewPager> = when (view) {
        is ViewPager -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pagers(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun navigationViews(view: View): List<NavigationView> = when (view) {
        is NavigationView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { navigationViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A view in a closed drawer: the user swipes the drawer open first, as on a phone. */
    private fun inClosedDrawer(view: View?): View? {
        var child = view
        var parent = view?.parent
        while (parent is View && parent !is DrawerLayout) {
            child = parent
            parent = parent.parent
        }
        if (parent !is DrawerLayout || child == null || !parent.isShown) return null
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

    /** Lets [ms] milliseconds pass on the main looper's clock, in steps, so that network answers get in. */
    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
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

    private fun launch(intent: Intent): Boolean {
        val info = intent.resolveActivityInfo(app.packageManager, PackageManager.GET_META_DATA)
        if (info == null) {
            // A permission request is answered by answerPermissions, not shown.
            if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) intents.add(describe(intent))
            return false
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        activities.lastOrNull()?.pause()
        activities.add(Robolectric.buildActivity(type, intent).setup())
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
        val done = activities.filter { it.get().isFinishing }
        for (controller in done) {
            val wasTop = controller == activities.last()
            controller.pause().stop().destroy()
            activities.remove(controller)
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
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants)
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
        val dialogs = shownDialogs()
        if (top != null) views(top.window.decorView, out, "  ")
        for (dialog in dialogs) {
            out.append("dialog: ").append(dialog.javaClass.name).append('\n')
            dialog.window?.decorView?.let { views(it, out, "  ") }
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
        // The app's own views, and the framework's that show text (a dialog's message and buttons).
        val entry = if (view.id == View.NO_ID) null else name(view.id)
        val own = entry != null && app.resources.getResourcePackageName(view.id) == app.packageName
        if (entry != null && (own || view is TextView && !view.text.isNullOrEmpty())) {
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
                out.append(indent).append("  tab ").append(i).append(": ").append(view.getTabAt(i)?.text ?: texts(view.getTabAt(i)?.customView ?: view).joinToString(" "))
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
        /** Standard output, for the screens; what the app prints goes to standard error (the log). */
        private val out = PrintStream(FileOutputStream(FileDescriptor.out), true)

        @JvmStatic
        fun main(args: Array<String>) {
            // The app's server stand-in, unless the setting already points at one started alone.
            if (System.getProperty("mmcreceipt.server") == null) System.setProperty("mmcreceipt.server", Server.start(0).url())
            System.setOut(System.err)
            val result = JUnitCore.runClasses(Phone::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
