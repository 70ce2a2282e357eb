/*
 * Turns incoming push messages into app notifications. Data-only messages are flattened to a
 * JSONObject and passed to sendNotification, which reads the "type" field to pick the notification
 * text and the tab to open, and sends in-app local broadcasts for some types. It then builds a
 * deep link into MainActivity's upload screen carrying that tab, loads a large icon with Glide,
 * and hands everything to NotificationBuilder. The companion creates the high-importance channel
 * that NotificationBuilder posts to, and cancels all of the app's notifications.
 */
package com.calreria.mmcreceipt.pushnotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavDeepLinkBuilder

import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.calreria.mmcreceipt.R
import com.calreria.mmcreceipt.activities.MainActivity
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.utility.LogUtil

import org.json.JSONObject

class FirebaseService : FirebaseMessagingService() {
    var builder: NotificationCompat.Builder? = null
    private val TAG = "FirebaseService"
    /**
     * Messages that carry a notification payload are only logged here and post nothing from this
     * method. Only data messages, where remoteMessage.notification is null, go on to
     * sendNotification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        LogUtil.d(TAG, "******* inside on message received **********", false, true, "com.calreria.mmcreceipt", false)
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
            LogUtil.d(TAG, remoteMessage.notification!!.body.orEmpty(), false, true, "com.calreria.mmcreceipt", false)
            LogUtil.d(TAG, "******* notification not received **********", false, true, "com.calreria.mmcreceipt", false)
        } else {
            // Each entry of the data map becomes a JSON key with a string value, so a "message"
            // field that holds JSON arrives as a string. That is why it is later parsed again with
            // Gson rather than read as a nested object.
            val json = JSONObject(remoteMessage.data)
            LogUtil.d(TAG, "******* notification received **********", false, true, "com.calreria.mmcreceipt", false)
            LogUtil.d(TAG, json.toString(), false, true, "com.calreria.mmcreceipt", false)
            sendNotification(json)
        }
    }

    private fun sendNotification(messageBody: JSONObject) {
        // Any exception, such as a JSONException from reading an absent key, is printed here and
        // no notification is posted. A failed image load falls back to the launcher icon.
        try {
            // This default text stays in place when "type" holds a value that no branch below
            // matches. It also stays when a matched branch finds no "message" key. For example, a
            // payload of {"type":"Other"} produces "MMC Receipt {"type":"Other"}".
            var notificationMessage = "MMC Receipt $messageBody"
            var model: ReceiptModel? = null
            // Every type except "Ready To Publish" and "Delete Receipt By Web" keeps this
            // processing tab as the deep-link target.
            var selectedTab = getString(R.string.tab_title_processing)
            if (messageBody.has("type")) {
                // Matching is exact and case-sensitive on the string form of the value, so
                // "subscription" falls through to the default text.
                when (messageBody["type"].toString()) {
                    "Subscription" -> {
                        if (messageBody.has("message"))
                            notificationMessage = messageBody["message"].toString()

                        // Receivers registered for "subscriptionStatusIntent" through
                        // LocalBroadcastManager in this process get the raw message text. This
                        // happens whether or not the notification is posted later.
                        val broadcastSubscription = Intent("subscriptionStatusIntent").apply {
                            putExtra(
                                "subscriptionNotificationMessage",
                                messageBody["message"].toString()
                            )
                        }
                        LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(broadcastSubscription)
                    }
                    "Ready To Publish" -> {
                        if (messageBody.has("message"))
                            // The message string must deserialize into a ReceiptModel. A malformed
                            // string throws inside Gson, lands in the outer catch, and neither the
                            // broadcast nor the notification happens.
                            model = Gson().fromJson(
                                messageBody["message"].toString(),
                                ReceiptModel::class.java
                            )

                        if (model != null)
                            notificationMessage =
                                "Your document ${model.vendorName} is ${model.status}."

                        // The ready tab is chosen even when no model could be read, because this
                        // assignment does not depend on the model.
                        selectedTab = getString(R.string.tab_title_ready)
                        val broadcastReceipt = Intent("updateReceiptStatusIntent").apply {
                            putExtra(
                                "ReceiptNotificationMessage",
                                messageBody["message"].toString()
                            )
                        }
                        LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(broadcastReceipt)
                    }
                    "Delete Receipt", "Archive_Unarchive", "EmailIn", "Delete Receipt By Web" -> {
                        if (messageBody.has("message"))
                            notificationMessage = messageBody["message"].toString()

                        // Of the four grouped types, only this one sends a broadcast and changes
                        // the tab. "Delete Receipt", "Archive_Unarchive" and "EmailIn" only
                        // replace the text.
                        if (messageBody["type"].toString() == "Delete Receipt By Web") {
                            selectedTab = getString(R.string.tab_title_archived)

                            val broadcastReceipt =
                                Intent("updateReceiptStatusIntent").apply {
                                    putExtra(
                                        "ReceiptRejectNotificationMessage",
                                        messageBody["message"].toString()
                                    )
                                }
                            LocalBroadcastManager.getInstance(this)
                                .sendBroadcast(broadcastReceipt)
                        }
                    }
                    "BackEnd" -> {
                        // Backend messages only supply text; they send no broadcast and keep the
                        // processing tab.
                        if (messageBody.has("message"))
                            notificationMessage = messageBody["message"].toString()
                    }
                }
            } else {
                // A payload without "type" gets the same default text set above, with the whole
                // JSON appended.
                notificationMessage = "MMC Receipt $messageBody"
            }

            // The pending intent opens MainActivity's navigation graph at the upload destination.
            // The chosen tab title is passed as the "goToTab" argument, so the tab strings must
            // match what that screen expects.
            val pendingIntent = NavDeepLinkBuilder(this)
                .setComponentName(MainActivity::class.java)
                .setGraph(R.navigation.mobile_navigation)
                .setDestination(R.id.nav_view_upload)
                .setArguments(bundleOf("goToTab" to selectedTab))
                .createPendingIntent()


            // submit().get() blocks until the bitmap loads; this runs on the messaging service's
            // background thread. Without a model, or when the load fails, the launcher icon is used.
            val bitmap = try {
                Glide.with(this).asBitmap().load(model?.url ?: R.mipmap.ic_launcher).submit().get()
            } catch (loadException: Exception) {
                loadException.printStackTrace()
                Glide.with(this).asBitmap().load(R.mipmap.ic_launcher).submit().get()
            }
            // newInstance rebinds NotificationBuilder's shared context, manager and preferences on
            // every message before posting. The current time becomes the notification timestamp.
            NotificationBuilder.newInstance(this)?.sendBundledNotification(
                getString(R.string.app_name),
                notificationMessage,
                System.currentTimeMillis(),
                pendingIntent,
                bitmap
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "MMCReceipt_ChannelId"
        const val NOTIFICATION_CHANNEL_NAME = "MMCReceipt Channel"
        const val NOTIFICATION_CHANNEL_DESCRIPTION = "MMCReceipt Channel"

        /**
         * cancelAll removes every notification this app has posted, both individual ones and the
         * group summary. This clears any launcher badge that was derived from them.
         */
        fun resetBadgeCounterOfPushMessages(context: Context) {
            context.getSystemService(NotificationManager::class.java)?.cancelAll()
        }

        fun createChannelAndHandleNotifications(context: Context) {

            // Channels exist only from Android O onward, so older versions skip this step. On O
            // and later, this must run before NotificationBuilder posts to "MMCReceipt_ChannelId",
            // or those notifications are not shown. Calling it again with the same ID does not
            // create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    importance
                ).apply {
                    description = NOTIFICATION_CHANNEL_DESCRIPTION
                    setShowBadge(true)
                }
                // Register the channel with the system
                val notificationManager =
                    context.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
