/*
 * Checks where launch leads, depending on the stored logged-in flag. Each test sets that flag and
 * drives the splash screen through its permission answer and delay with splashLeadsTo. It then
 * builds the activity the splash started and inspects its views. keystore installs
 * AndroidKeyStoreStandIn before every test.
 */
package com.calreria.mmcreceipt.activities

import android.content.pm.PackageManager
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.ui.home_tab.HomeFragment
import com.calreria.mmcreceipt.phone.AndroidKeyStoreStandIn
import com.calreria.mmcreceipt.utility.AppSharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun keystore() = AndroidKeyStoreStandIn.install()

    /** Launcher → splash (its notification permission allowed) → after its delay, the next screen. */
    private fun splashLeadsTo(): android.content.Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        // Answering granted lets the splash go on to its timed step. The request's own code and
        // permissions are passed back, so the result matches the request.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Moves the main looper's clock 3 seconds ahead so the delayed step runs. A splash delay
        // longer than that would leave isFinishing false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
        // Only the intent is returned. Robolectric does not launch started activities, so each
        // caller builds the next one from it.
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun aUserNotLoggedInGetsTheLoginScreen() {
        AppSharedPref.setBooleanPreferences(RuntimeEnvironment.getApplication(), "prefKeyIsUserLoggedIn", false)
        val next = splashLeadsTo()
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertTrue(login.findViewById<android.view.View>(R.id.email_et).isShown)
        assertTrue(login.findViewById<android.view.View>(R.id.pass_et).isShown)
        assertTrue(login.findViewById<android.view.View>(R.id.sign_in_button).isShown)
    }

    @Test
    fun aLoggedInUserGetsTheMainScreenWithTheFourDocumentTabs() {
        AppSharedPref.setBooleanPreferences(RuntimeEnvironment.getApplication(), "prefKeyIsUserLoggedIn", true)
        val next = splashLeadsTo()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Lets pending main-thread work, such as the navigation graph's first move, finish before
        // the destination is read.
        shadowOf(Looper.getMainLooper()).idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.nav_view_upload, host.navController.currentDestination?.id)
        // The start destination's fragment is the host's primary navigation fragment, and it holds
        // the pager with one page per document tab.
        val home = host.childFragmentManager.primaryNavigationFragment as HomeFragment
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewpager)
        assertNotNull(pager)
        assertEquals(4, pager.adapter?.count)
    }
}
