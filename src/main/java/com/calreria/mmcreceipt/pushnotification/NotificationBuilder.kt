/*
 * Posts each message as its own notification inside one group, then reposts a group summary under
 * a fixed ID. Because it is a singleton object, newInstance stores the context, notification
 * manager and preferences in shared fields that sendBundledNotification then uses. newInstance
 * must therefore be called first, and each call replaces the state left by the last one. The IDs
 * of individual notifications come from a counter kept in default shared preferences, so they keep
 * increasing across process restarts.
 */
package com.calreria.mmcreceipt.pushnotification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.preference.PreferenceManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.calreria.mmcreceipt.R

object NotificationBuilder {

    private const val GROUP_KEY = "MMCNotification"
    private const val NOTIFICATION_ID = "com.calreria.mmcreceipt.NOTIFICATION_ID"
    private const val SUMMARY_ID = 0

    /**
     * These fields are set only by the private NotificationBuilder function. Before that runs,
     * context is uninitialized and the two nullable fields are null.
     */
    private lateinit var context: Context
    private var notificationManager: NotificationManagerCompat? = null
    private var sharedPreferences: SharedPreferences? = null

    /**
     * The context is first reduced to the application context. It is then switched to
     * device-protected storage where the platform provides it, falling back to the application
     * context when createDeviceProtectedStorageContext returns null. The preferences, and so the
     * ID counter, are read from that storage.
     */
    fun newInstance(context: Context): NotificationBuilder? {
        var context = context
        context = context.applicationContext

        context =
            ContextCompat.createDeviceProtectedStorageContext(context) ?: context

        val notificationManager = NotificationManagerCompat.from(context)

        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        return NotificationBuilder(context, notificationManager, sharedPreferences)
    }

    /**
     * This is a function that mutates the object's fields and returns the object itself, so
     * newInstance always hands back the same singleton.
     */
    private fun NotificationBuilder(
        context: Context,
        notificationManager: NotificationManagerCompat,
        sharedPreferences: SharedPreferences
    ): NotificationBuilder {
        NotificationBuilder.context = context.applicationContext
        NotificationBuilder.notificationManager = notificationManager
        NotificationBuilder.sharedPreferences = sharedPreferences
        return this
    }

    fun sendBundledNotification(
        title: String,
        message: String,
        timestamp: Long,
        intent: PendingIntent,
        largeIcon: Bitmap
    ) {
        val groupKey = GROUP_KEY
        val notification: Notification = buildNotification(
            title, message, timestamp, intent, largeIcon, groupKey
        )

        // Each call uses a fresh ID from getNotificationId, so earlier messages stay visible
        // instead of being replaced.
        notificationManager?.notify(
            getNotificationId(),
            notification
        )

        val summaryNotification = buildSummary(
            title,
            message,
            timestamp,
            intent,
            largeIcon,
            groupKey
        )

        // The summary always uses ID 0, so each call replaces the previous summary with the latest
        // title and message rather than adding a new one.
        notificationManager?.notify(
            SUMMARY_ID,
            summaryNotification
        )
    }

    private fun buildNotification(
        title: String?,
        message: String?,
        timestamp: Long,
        pendingIntent: PendingIntent?,
        largeIcon: Bitmap?,
        groupKey: String?
    ): Notification {

        // The channel ID here is a literal that must equal
        // FirebaseService.NOTIFICATION_CHANNEL_ID. Auto-cancel removes the notification once its
        // deep link is tapped.
        return NotificationCompat.Builder(
            context,
            "MMCReceipt_ChannelId"
        ).setContentTitle(title)
                .setContentText(message)
                .setWhen(timestamp)
                .setSmallIcon(R.drawable.mmc_notification_icon)
                .setLargeIcon(largeIcon)
                .setShowWhen(true)
                .setGroup(groupKey)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(context.getColor(R.color.colorPrimaryDark))
                .setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                )
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setChannelId("MMCReceipt_ChannelId")
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Built like buildNotification, but it is flagged as the group summary for the same group key.
     * This lets the system collapse the individual notifications under it.
     */
    private fun buildSummary(
        title: String?,
        message: String?,
        timestamp: Long,
        pendingIntent: PendingIntent?,
        largeIcon: Bitmap?,
        groupKey: String?
    ): Notification {

        return NotificationCompat.Builder(
            context,
            "MMCReceipt_ChannelId"
        )
            .setContentTitle(title)
            .setContentText(message)
            .setWhen(timestamp)
            .setSmallIcon(R.drawable.mmc_notification_icon)
            .setLargeIcon(largeIcon)
            .setShowWhen(true)
            .setGroup(groupKey)
            .setGroupSummary(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setColor(context.getColor(R.color.colorPrimaryDark))
            .setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            )
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setChannelId("MMCReceipt_ChannelId")
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Reads the last stored ID, defaulting to 0, increments it, skips 0 because the summary owns
     * it, and stores the result. For example, a stored 5 returns 6. Past Int.MAX_VALUE the value
     * wraps to Int.MIN_VALUE and counts up; when it reaches 0 the loop steps once more, to 1.
     */
    private fun getNotificationId(): Int {
        var notificationId =
            sharedPreferences!!.getInt(NOTIFICATION_ID, SUMMARY_ID)

        // Don't allow SUMMARY_ID to be used as notification id
        while (++notificationId == SUMMARY_ID) {
        }

        sharedPreferences!!
            .edit()
            .putInt(NOTIFICATION_ID, notificationId)
            .apply()

        return notificationId
    }
}
