// Stand-in for the Azure Notification Hubs SDK's Registration
// (com.microsoft.azure:notification-hubs-android-sdk), which is not served here: what
// NotificationHub.register returns; the app reads registrationId.
package com.microsoft.windowsazure.messaging

class Registration(
    val registrationId: String,
    val notificationHubPath: String,
    val pnsHandle: String,
    val tags: List<String>
)
