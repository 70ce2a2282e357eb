/*
 * Gson model of a token answer: access and refresh token strings, and expiresIn as a nullable
 * Long.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ReckonUSerTokeninfoResponse(
    @SerializedName("accessToken")
    var accessToken: String? = null,
    @SerializedName("expiresIn")
    var expiresIn: Long? = null,
    @SerializedName("refreshToken")
    var refreshToken: String? = null
)
