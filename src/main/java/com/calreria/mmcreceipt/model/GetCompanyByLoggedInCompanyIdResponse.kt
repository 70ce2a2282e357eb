/*
 * Gson maps a JSON payload of company tokens, selected business and account, and subscription data
 * onto this class. Every property is a nullable var that defaults to null, so a key missing from
 * the JSON leaves its field null rather than failing.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the Any? fields with whatever JSON type arrives (string, double, map or list), so
 * callers must check the runtime type first.
 */
data class GetCompanyByLoggedInCompanyIdResponse(

	@SerializedName("accessToken")
	var accessToken: String? = null,

	@SerializedName("account_id")
	var accountId: Any? = null,

	@SerializedName("business_id")
	var businessId: Int? = null,

	@SerializedName("email")
	var email: Any? = null,

	@SerializedName("freshbookAccountType")
	var freshbookAccountType: Any? = null,

	@SerializedName("id")
	var id: Int? = null,

	@SerializedName("isResgisteredWithMMC")
	var isResgisteredWithMMC: Boolean? = null,

	@SerializedName("refreshToken")
	var refreshToken: String? = null,

	@SerializedName("selectedBusinessId")
	var selectedBusinessId: Int? = null,

	@SerializedName("selectedAccountId")
	var selectedAccountId: String? = null,

	@SerializedName("subscriptionCreatedDate")
	var subscriptionCreatedDate: Any? = null,

	@SerializedName("subscriptionExpiryDate")
	var subscriptionExpiryDate: Any? = null,

	@SerializedName("subscriptionType")
	var subscriptionType: Any? = null,

	@SerializedName("tokenCreatedAt")
	var tokenCreatedAt: Int? = null,

	@SerializedName("tokenExpiresIn")
	var tokenExpiresIn: Int? = null
)
