/*
 * Holds a parsed token refresh reply: a new token pair, a message and a result flag, each nullable
 * and defaulting to null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenResponse(
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("refreshToken")
    var refreshToken: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("result")
    var result: Boolean? = null
)
