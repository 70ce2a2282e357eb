/*
 * Holds the notification hub name and connection string that the registration services read. It
 * also gates starting those services on a Google Play Services check. The register and unregister
 * functions each run the check against the given activity and start the matching service only when
 * it passes.
 */
package com.calreria.mmcreceipt.pushnotification

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.calreria.mmcreceipt.utility.ProjectUtils

object NotificationSettings {
    // Connection string of the Azure Notification Hub
    var HubListenConnectionString =
        "Endpoint=sb://hub-namespace.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>"

    // Name of the Azure Notification Hub
    var HubName = "<HUB_NAME>"
    private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows Google's
     * error dialog with request code 9000. Any other problem shows a toast and finishes the
     * calling activity. Both failure paths return false, so no service is started.
     */
    private fun checkPlayServices(activity: Activity): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(activity)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(
                    activity,
                    resultCode,
                    PLAY_SERVICES_RESOLUTION_REQUEST
                )?.show()
            } else {
                Log.i("MMCRECEIPT", "This device is not supported by Google Play Services.")
                ProjectUtils.showToast(
                    activity,
                    "This device is not supported by Google Play Services."
                )
                activity.finish()
            }
            return false
        }
        return true
    }

    /**
     * Any exception from the check or from startService is printed and swallowed, so the caller
     * gets no signal that registration did not start.
     */
    fun registerWithNotificationHubs(activity: Activity) {
        try {
            if (checkPlayServices(activity)) {
                activity.startService(Intent(activity, RegistrationIntentService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unregisterFromNotificationHubs(activity: Activity) {
        try {
            if (checkPlayServices(activity)) {
                activity.startService(Intent(activity, UnregistrationIntentService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
