/*
 * Gson answer of a status change: a message, a success flag, and statuscode read from the
 * lowercase key.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class UpdateReceiptStatusResponse(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("statuscode")
    var statuscode: Int? = null,
    @SerializedName("success")
    var success: Boolean? = null
)
