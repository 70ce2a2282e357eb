/*
 * Carries login credentials and device details, which Gson serializes under the capitalized keys
 * given by the SerializedName annotations. Every field is nullable and defaults to null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class LoginRequest (
    @SerializedName("Password")
    var password: String? = null,
    @SerializedName("UserName")
    var userName: String? = null,
    @SerializedName("RegistrationId")
    var registrationId: String? = null,
    @SerializedName("Tag")
    var tag: String? = null,
    @SerializedName("MobileDeviceType")
    var mobileDeviceType: String? = null,
    @SerializedName("AppVersion")
    var appVersion: String? = null


)
