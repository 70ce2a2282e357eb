/*
 * Holds the fields of a sign-up or account-link request that Gson turns into a JSON object, or
 * fills from one. Each JSON key comes from the @SerializedName string and not from the Kotlin
 * property name. Renaming a property leaves the wire format unchanged, but editing an annotation
 * string changes it. The keys mix cases ("EmailId", "loggedInCompanyId", "isSelected"), so match
 * each one exactly to what the server expects.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers can set any subset. A plain Gson
 * instance leaves null fields out of its output, so a request that only sets company and emailId
 * produces just {"Company":…,"EmailId":…}. Because every constructor parameter has a default,
 * Kotlin also generates a no-argument constructor, which Gson can use when reading JSON.
 * TokenCreatedAt and TokenExpiresIn are Long, so they read and write as JSON numbers.
 */
data class FreshBooksSignupRequestAS(
    @SerializedName("Company") var company: String? = null,
    @SerializedName("EmailId") var emailId: String? = null,
    @SerializedName("FirstName") var firstName: String? = null,
    @SerializedName("LastName") var lastName: String? = null,
    @SerializedName("Password") var password: String? = null,
    @SerializedName("RegistrationId") var registrationId: String? = null,
    @SerializedName("Tag") var tag: String? = null,
    @SerializedName("IsRegisteredByFreshbook") var isRegisteredByFreshbook: Boolean? = null,
    @SerializedName("CreatedBy") var createdBy: String? = null,
    @SerializedName("AssignTo") var assignTo: String? = null,
    @SerializedName("Role") var role: String? = null,
    @SerializedName("RoleId") var roleId: Int? = null,
    @SerializedName("BusinessId") var businessId: Int? = null,
    @SerializedName("AccountId") var accountId: String? = null,
    @SerializedName("FreshBooksBusinessName") var freshBooksBusinessName: String? = null,
    @SerializedName("loggedInCompanyId") var loggedInCompanyId: Int? = null,
    @SerializedName("loggedInCompanyName") var loggedInCompanyName: String? = null,
    @SerializedName("MobileDeviceType") var mobileDeviceType: String? = null,
    @SerializedName("AppVersion") var appVersion: String? = null,
    @SerializedName("canPushFreshBooksBill") var canPushFreshBooksBill: Boolean? = null,
    @SerializedName("integrationWith") var integrationWith: String? = null,
    @SerializedName("IsIntegrationSoftwareConnected") var IsIntegrationSoftwareConnected: Boolean? = null,
    @SerializedName("isQuickBooksConnected") var isQuickBooksConnected: Boolean? = null,
    @SerializedName("Country") var Country: String? = null,
    @SerializedName("AccessToken") var AccessToken: String? = null,
    @SerializedName("RefreshToken") var RefreshToken: String? = null,
    @SerializedName("TokenCreatedAt") var TokenCreatedAt: Long? = null, // Long? type
    @SerializedName("TokenExpiresIn") var TokenExpiresIn: Long? = null, // Long? type
    @SerializedName("quickBooksOnlineRegion") var quickBooksOnlineRegion: String? = null,
    @SerializedName("mmcDefaultCurrency") var mmcDefaultCurrency: String? = null,
    @SerializedName("countryCode") var countryCode: String? = null,
    @SerializedName("isSelected") var isSelected: Boolean? = null
)
