/*
 * Wraps an API reply: a payload of caller-chosen type T plus message, status code and success
 * flag, all mapped by Gson.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class FreshBooksGenricResponse<T>(

    @SerializedName("data")
    var `data`: T? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("statuscode")
    var statuscode: Int? = null,
    @SerializedName("success")
    var success: Boolean? = null
)
