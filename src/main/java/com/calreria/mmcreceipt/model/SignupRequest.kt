/*
 * Holds the fields of a signup request as a JSON body, with each Kotlin property mapped by Gson to
 * the key in its SerializedName annotation. Every field is nullable and defaults to null, so a
 * caller can build the object with only the values it has. With a default Gson instance, null
 * fields are left out of the JSON.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys mix PascalCase ("FirstName") and camelCase ("appVersion", "accountantId"), and
 * each must match exactly. A property can be renamed without changing the JSON, because the key
 * comes only from its annotation. The fields are var, so they can be set after construction, and
 * copy() can derive a variant.
 */
data class SignupRequest(
    @SerializedName("Company")
    var company: String? = null,
    @SerializedName("EmailId")
    var emailId: String? = null,
    @SerializedName("FirstName")
    var firstName: String? = null,
    @SerializedName("LastName")
    var lastName: String? = null,
    @SerializedName("Password")
    var password: String? = null,
    @SerializedName("RegistrationId")
    var registrationId: String? = null,
    @SerializedName("Tag")
    var tag: String? = null,
    @SerializedName("IsRegisteredByFreshbook")
    var isRegisteredByFreshbook: Boolean? = null,
    @SerializedName("CreatedBy")
    var createdBy: String? = null,
    @SerializedName("AssignTo")
    var assignTo: String? = null,
    @SerializedName("Role")
    var role: String? = null,
    @SerializedName("RoleId")
    var roleId: Int? = null,
    @SerializedName("MobileDeviceType")
    var mobileDeviceType: String? = null,
    @SerializedName("appVersion")
    var appVersion: String? = null,
    @SerializedName("PhoneNumber")
    var phoneNumber: String? = null,
    @SerializedName("isPartnerPracticeAccount")
    var isPartnerPracticeAccount: Boolean? = null,
    @SerializedName("Country")
    var country: String? = null,
    @SerializedName("CountryId")
    var countryId: Int? = null,
    @SerializedName("ReferredBy")
    var referredBy: String? = null,
    @SerializedName("IntegrationPlatform")
    var integrationPlatform: String? = null,
    @SerializedName("CommunicationPlatform")
    var communicationPlatform: String? = null,
    @SerializedName("OtherPlatform")
    var otherPlatform: String? = null,
    @SerializedName("ReasonForChoosingMMC")
    var reasonForChoosingMMC: String? = null,
    @SerializedName("ReferralCode")
    var referralCode: String? = null,
    @SerializedName("accountantId")
    var accountantId: String? = null,
    @SerializedName("mmcDefaultCurrency")
    var mmcDefaultCurrency: String? = null,
    @SerializedName("mmcDefaultCurrencySymbol")
    var mmcDefaultCurrencySymbol: String? = null,
    @SerializedName("CaptchaCode")
    var CaptchaCode: String? = null
)
