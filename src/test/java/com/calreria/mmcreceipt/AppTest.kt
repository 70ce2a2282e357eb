package com.calreria.mmcreceipt

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calreria.mmcreceipt.apis.RetrofitClient
import com.calreria.mmcreceipt.phone.AndroidKeyStoreStandIn
import com.calreria.mmcreceipt.server.Server
import com.calreria.mmcreceipt.utility.AppSharedPref
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs the app against a fresh server stand-in (data.json's users) with empty preferences. */
abstract class AppTest {
    lateinit var server: Server
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() {
        AndroidKeyStoreStandIn.install()
        server = Server.start(0)
        System.setProperty("mmcreceipt.server", server.url())
        AppSharedPref.sharedPreferences.edit().clear().commit()
        // A fresh broadcast manager for this test's app: the static one keeps earlier tests' receivers.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Lets the calls still under way answer within this test, then stops the server. */
    @After
    fun stopServer() {
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        server.stop()
    }

    /** The app starts again: the cached clients are built anew from what is stored. */
    fun restartNetwork() {
        RetrofitClient::class.java.getDeclaredField("mmcRetrofitClient").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until [done] holds, letting the network answer in between. */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Lets the app's calls under way answer, and those that their answers start. */
    fun callsAnswered() = waitFor("the calls under way") {
        (RetrofitClient.getMMCHostClient().callFactory() as OkHttpClient).dispatcher.runningCallsCount() == 0 &&
            shadowOf(Looper.getMainLooper()).isIdle
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity that [activity] started, waiting for it. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        waitFor("an activity to start") { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The message of the app's popup (MMCPopup) shown last, waiting for one. */
    fun popupMessage(): String {
        var dialog: Dialog? = null
        waitFor("a popup") { dialog = shown(R.id.popup_message); dialog != null }
        return dialog!!.findViewById<TextView>(R.id.popup_message).text.toString()
    }

    /** The last shown dialog holding [id] (a late answer's dialog may have opened above it). */
    private fun shown(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    fun clickInPopup(id: Int) = (shown(id) ?: ShadowDialog.getLatestDialog()).findViewById<View>(id).performClick()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun pref(key: String): String? = AppSharedPref.getStringPreferences(app, key)
}
