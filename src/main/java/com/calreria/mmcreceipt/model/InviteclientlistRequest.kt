/*
 * Without @SerializedName, Gson uses the property names as written for the JSON keys.
 */
package com.calreria.mmcreceipt.model

data class InviteclientlistRequest(
    var AccountantId: String? = null,
    var IsDeletedByAccountant: Boolean? = null
)
