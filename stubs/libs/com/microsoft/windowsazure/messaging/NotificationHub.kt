// Stand-in for the Azure Notification Hubs SDK's NotificationHub
// (com.microsoft.azure:notification-hubs-android-sdk), which is not served here:
// NotificationHub(path, connectionString, context), register(pnsHandle, vararg tags) and unregisterAll(pnsHandle).
// No network: the registration id is derived from the hub path, the handle and the tags, so the
// same handle and tags always give the same id.
package com.microsoft.windowsazure.messaging

import android.content.Context
import java.util.UUID

class NotificationHub(
    private val notificationHubPath: String,
    connectionString: String,
    context: Context
) {
    init {
        require(notificationHubPath.isNotEmpty()) { "notificationHubPath is empty" }
        val keys = connectionString.split(';')
            .mapNotNull { part -> part.indexOf('=').takeIf { it > 0 }?.let { part.substring(0, it).trim() } }
        require(keys.any { it.equals("Endpoint", ignoreCase = true) }) {
            "The connection string has no Endpoint"
        }
    }

    /** Registers the push handle with the given tags; throws if the handle is null or empty. */
    fun register(pnsHandle: String?, vararg tags: String?): Registration {
        val handle = pnsHandle?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("pnsHandle is null or empty")
        val tagList = tags.filterNotNull().filter { it.isNotEmpty() }.distinct().sorted()
        val key = notificationHubPath + "\n" + handle + "\n" + tagList.joinToString(",")
        val id = UUID.nameUUIDFromBytes(key.toByteArray(Charsets.UTF_8)).toString()
        return Registration(id, notificationHubPath, handle, tagList)
    }

    /** Removes every registration of the push handle; throws if the handle is null or empty. */
    fun unregisterAll(pnsHandle: String?) {
        require(!pnsHandle.isNullOrEmpty()) { "pnsHandle is null or empty" }
    }
}
