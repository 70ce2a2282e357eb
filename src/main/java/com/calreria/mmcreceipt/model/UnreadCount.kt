/*
 * Gson model holding one nullable unread count integer.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class UnreadCount(
    @SerializedName("unreadCount")
    var unreadCount: Int? = null
)
