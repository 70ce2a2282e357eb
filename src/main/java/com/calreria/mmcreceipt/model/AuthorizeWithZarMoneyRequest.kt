/*
 * Holds a sign-in request body that Gson maps to and from JSON. It nests a token object and a user
 * object, and the user object in turn nests a company. Every field is nullable and mutable, so
 * callers can fill in only the parts they have.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class AuthorizeWithZarMoneyRequest(

	@field:SerializedName("appVersion")
	var appVersion: String? = null,

	@field:SerializedName("integrationWith")
	var integrationWith: String? = null,

	@field:SerializedName("mobileDeviceType")
	var mobileDeviceType: String? = null,

	@field:SerializedName("password")
	var password: String? = null,

	@field:SerializedName("registrationId")
	var registrationId: String? = null,

	@field:SerializedName("signInWith")
	var signInWith: String? = null,

	@field:SerializedName("tokenModel")
	var tokenModel: TokenModel? = null,

	@field:SerializedName("userModel")
	var userModel: UserModel? = null
) {

	/**
	 * Unlike the outer keys, this token's JSON keys are snake_case, so the SerializedName values,
	 * not the property names, set the names sent over the wire.
	 */
	data class TokenModel(

		@field:SerializedName("access_token")
		var accessToken: String? = null,

		@field:SerializedName("created_at")
		var createdAt: Long? = null,

		@field:SerializedName("expires_in")
		var expiresIn: Long? = null,

		@field:SerializedName("refresh_token")
		var refreshToken: String? = null
	)

	data class UserModel(

		@field:SerializedName("company")
		var company: Company? = null,

		@field:SerializedName("email")
		var email: String? = null,

		@field:SerializedName("fullName")
		var fullName: String? = null,

		@field:SerializedName("id")
		var id: String? = null
	) {

		data class Company(

			@field:SerializedName("id")
			var id: Int? = 0,

			@field:SerializedName("name")
			var name: String? = null,

			@field:SerializedName("phone")
			var phone: String? = null
		)
	}
}
