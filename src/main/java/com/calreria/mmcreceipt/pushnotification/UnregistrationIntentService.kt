package com.calreria.mmcreceipt.pushnotification

import android.app.IntentService
import android.content.Intent
import android.preference.PreferenceManager
import android.util.Log

import com.microsoft.windowsazure.messaging.NotificationHub
import com.calreria.mmcreceipt.utility.AppSharedPref

/**
 * The reverse of RegistrationIntentService: removes this device's registrations from the
 * Notification Hub, so a logged-out user gets no more pushes here, and forgets the stored
 * registration ID and FCM token in both preference stores. The next login then registers afresh.
 * Runs on the IntentService worker thread, as the hub call blocks.
 */
class UnregistrationIntentService : IntentService(
    TAG
) {

    override fun onHandleIntent(intent: Intent?) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val fcmToken = sp.getString("FCMtoken", null)
        try {
            if (!fcmToken.isNullOrEmpty()) {
                val hub = NotificationHub(
                    NotificationSettings.HubName,
                    NotificationSettings.HubListenConnectionString, this
                )
                Log.d(TAG, "Removing the NH registrations of FCM token : $fcmToken")
                hub.unregisterAll(fcmToken)
            }
        } catch (e: Exception) {
            // The stored values are cleared all the same; the next registration replaces whatever
            // the hub still holds.
            Log.e(TAG, "Failed to remove the registration", e)
        }
        AppSharedPref.setStringPreferences(this, "prefKeyPushRegId", "")
        AppSharedPref.setStringPreferences(this, "prefKeyFCMToken", "")
        sp.edit().remove("registrationID").remove("FCMtoken").apply()
    }

    companion object {
        private const val TAG = "UnregIntentService"
    }
}
