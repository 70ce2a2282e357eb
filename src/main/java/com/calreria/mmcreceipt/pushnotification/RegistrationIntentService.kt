package com.calreria.mmcreceipt.pushnotification

import android.app.IntentService
import android.content.Intent
import android.preference.PreferenceManager
import android.util.Log

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.microsoft.windowsazure.messaging.NotificationHub
import com.calreria.mmcreceipt.utility.AppSharedPref

import java.util.concurrent.TimeUnit

/**
 * onHandleIntent runs on the IntentService worker thread, so the wait for the token and the
 * blocking hub.register calls below do not hold up the UI.
 */
class RegistrationIntentService : IntentService(
    TAG
) {
    /**
     * Set from the awaited token task on the worker thread; stays null if the task failed or timed
     * out, and then nothing is registered.
     */
    var FCM_token: String? = null

    override fun onHandleIntent(intent: Intent?) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        try {

            // Call token callback


            val task = FirebaseMessaging.getInstance().token
            // wait on this worker thread for the token task to finish
            try {
                Tasks.await(task, 30, TimeUnit.SECONDS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (task.isComplete) {
                try {
                    // task.result throws when the task failed, leaving FCM_token unchanged.
                    FCM_token = task.result.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d(TAG, "FCM Registration Token: " + FCM_token)
            }
            if (FCM_token == null) {
                Log.e(TAG, "FCM token unavailable, registration skipped")
                return
            }
            // No stored registration ID means a first registration; otherwise the hub is
            // re-registered only when the stored token differs.
            val regID = sp.getString("registrationID", null)
            if (regID == null) {
                // The registration is tagged with the stored user name.
                val hub = NotificationHub(
                    NotificationSettings.HubName,
                    NotificationSettings.HubListenConnectionString, this
                )
                Log.d(TAG, "Attempting a new registration with NH using FCM token : $FCM_token")
                var newRegId: String? = null
                // A failed register is passed to the outer catch and nothing is saved, so the
                // next run takes this branch again.
                try {
                    newRegId = hub.register(
                        FCM_token,
                        AppSharedPref.getStringPreferences(this, "prefKeyUserName")
                    ).registrationId
                } catch (e: Exception) {
                    throw e
                }
                // The registration ID and token are kept both in AppSharedPref and in the default
                // preferences read at the start of this method.
                AppSharedPref.setStringPreferences(
                    this,
                    "prefKeyPushRegId",
                    newRegId
                )
                AppSharedPref.setStringPreferences(
                    this,
                    "prefKeyFCMToken",
                    FCM_token
                )

                // Write the notification hub registration ID to the log
                val message = "New NH Registration Successfully - RegId : $newRegId"
                Log.d(TAG, message)

                // Save the registration ID
                sp.edit().putString("registrationID", newRegId).apply()
                sp.edit().putString("FCMtoken", FCM_token).apply()
            } else {
                val currentToken: String? = sp.getString("FCMtoken", "")
                if (currentToken !== FCM_token) {
                    val hub = NotificationHub(
                        NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, this
                    )
                    Log.d(TAG, "NH Registration refreshing with token : $FCM_token")
                    // A failure here is not caught locally: the outer catch logs it and neither
                    // preference store is updated.
                    val newRegId = hub.register(
                        FCM_token,
                        AppSharedPref.getStringPreferences(this, "prefKeyUserName")
                    ).registrationId

                    AppSharedPref.setStringPreferences(
                        this,
                        "prefKeyPushRegId",
                        newRegId
                    )
                    AppSharedPref.setStringPreferences(
                        this,
                        "prefKeyFCMToken",
                        FCM_token
                    )
                    // Write the notification hub registration ID to the log
                    Log.d(TAG, "New NH Registration Successfully - RegId : $newRegId")
                    sp.edit().putString("registrationID", newRegId).apply()
                    sp.edit().putString("FCMtoken", FCM_token).apply()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to complete registration", e)
            // If an exception happens while fetching the new token or updating registration with
            // a NH, no further retry is scheduled.
        }
    }

    companion object {
        private const val TAG = "RegIntentService"
    }
}
