/*
 * Gson model of a token answer whose snake_case JSON keys map onto camelCase properties;
 * created_at and expires_in are Long.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ZarMoneyTokenResponse(
    @SerializedName("access_token")
    var accessToken: String? = null,
    @SerializedName("created_at")
    var createdAt: Long? = null,
    @SerializedName("expires_in")
    var expiresIn: Long? = null,
    @SerializedName("refresh_token")
    var refreshToken: String? = null
)
