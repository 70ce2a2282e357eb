/*
 * Shows a splash screen, asks for notification permission where the platform requires it, then
 * waits a fixed delay and routes to MainActivity or LoginActivity. On API 33 and above, onCreate
 * requests POST_NOTIFICATIONS if it is missing; otherwise it goes straight to
 * proceedToNextActivity. onRequestPermissionsResult resumes that same path for request code 1,
 * whatever the user answered. proceedToNextActivity sets up notifications through FirebaseService
 * and posts a delayed task. That task chooses the next screen from the stored login flag and
 * finishes the splash. onDestroy drops any pending task and clears the static reference.
 */
package com.calreria.mmcreceipt.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.calreria.mmcreceipt.pushnotification.FirebaseService
import com.calreria.mmcreceipt.utility.AppSharedPref

class SplashActivity : AppCompatActivity() {
    /**
     * Delay in milliseconds, counted from the call to proceedToNextActivity. Any time spent in the
     * permission dialog is added on top of it.
     */
    private val SPLASH_TIME: Long = 3000
    /**
     * Created during construction on the main thread, so the posted task runs on the main thread.
     */
    private val handler = Handler()
    companion object {
        // Points to the most recently created instance and is cleared in onDestroy.
        var splashActivity: SplashActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        splashActivity = this

        // Check for notification permission if running on Android 13 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request the notification permission
                requestPermissions(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    1
                )
            } else {
                // Permission already granted, proceed
                proceedToNextActivity()
            }
        } else {
            // For devices below Android 13, proceed directly
            proceedToNextActivity()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Must match the request code passed to requestPermissions in onCreate; results for any
        // other code are ignored.
        if (requestCode == 1) {
            // Both branches continue, so a denial or an empty result array (dialog dismissed)
            // still leads to the next screen.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed
                proceedToNextActivity()
            } else {
                // Permission denied, proceed anyway
                proceedToNextActivity()
            }
        }
    }

    private fun proceedToNextActivity() {
        FirebaseService.createChannelAndHandleNotifications(applicationContext)

        handler.postDelayed({
            // The flag is read when the delay ends, not when the task is posted.
            if (AppSharedPref.getBooleanPreferences(this, "prefKeyIsUserLoggedIn")) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }
        }, SPLASH_TIME)
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so a splash destroyed within the 3 seconds
        // never starts the next screen.
        handler.removeCallbacksAndMessages(null)
        // The identity check keeps a newer instance that has already replaced the reference from
        // being cleared.
        if (splashActivity === this) {
            splashActivity = null
        }
        super.onDestroy()
    }
}
