/*
 * Pairs an id with note text for Gson; both default to null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class UpdateNoteRequest(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("receiptUploadNote")
    var receiptUploadNote: String? = null
)
