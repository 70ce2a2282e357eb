/*
 * Gson answer of a receipt insert: a message and a success flag, both nullable.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class InsertNewReceiptResponse(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("success")
    var success: Boolean? = null
)
