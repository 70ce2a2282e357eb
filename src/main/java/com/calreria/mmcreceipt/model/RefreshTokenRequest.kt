/*
 * Carries the current token and refresh token, which Gson serializes under capitalized JSON keys.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(
    @SerializedName("Token")
    var token: String? = null,
    @SerializedName("RefreshToken")
    var refreshToken: String? = null
)
