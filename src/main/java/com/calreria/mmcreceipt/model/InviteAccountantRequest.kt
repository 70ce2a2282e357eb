/*
 * Gson request body for inviting an accountant, carrying company, contact, device, sign-in and
 * country details under PascalCase JSON keys.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class InviteAccountantRequest(
    @SerializedName("Company")
    var Company: String? = null,

    @SerializedName("FirstName")
    var FirstName: String? = null,

    @SerializedName("LastName")
    var LastName: String? = null,

    @SerializedName("EmailId")
    var EmailId: String? = null,

    @SerializedName("MobileDeviceType")
    var MobileDeviceType: String? = null,

    @SerializedName("PhoneNumber")
    var PhoneNumber: String? = null,

    @SerializedName("SignInWith")
    var SignInWith: String? = null,

    @SerializedName("CountryId")
    var CountryId: Int? = null,

    @SerializedName("Country")
    var Country: String? = null,

    @SerializedName("AccountantId")
    var AccountantId: String? = null
)
