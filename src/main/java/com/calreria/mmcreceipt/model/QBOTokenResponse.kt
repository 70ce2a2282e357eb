/*
 * Holds a token response that Gson parses, mapping snake_case JSON keys to properties; every field
 * is nullable, so any key absent from the JSON stays null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class QBOTokenResponse(
		@SerializedName("access_token") var accessToken: String? = null,
		@SerializedName("expires_in") var expiresIn: Long? = null,
		@SerializedName("refresh_token") var refreshToken: String? = null,
		@SerializedName("token_type") var tokenType: String? = null,
		@SerializedName("x_refresh_token_expires_in") var xRefreshTokenExpiresIn: Int? = null)
