/*
 * Holds one user record parsed from a JSON response by Gson, each property bound to the JSON key
 * named in its SerializedName annotation. Every property is nullable with a null default except
 * isActive, so callers must null-check before use.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches keys case-sensitively, so AccountId binds only to a capitalised "AccountId" key
 * while the others are camelCase. Properties typed Any? take whatever JSON value arrives: a
 * string, a boolean, a Double for numbers, or a map or list. Because isActive has no default,
 * Kotlin generates no no-argument constructor, and Gson then allocates the object without running
 * the defaults.
 */
data class GetUserDetailByEmailIdResponse(

    @SerializedName("address")
    var address: Any? = null,

    @SerializedName("assignTo")
    var assignTo: String? = null,

    @SerializedName("city")
    var city: Any? = null,

    @SerializedName("company")
    var company: String? = null,

    @SerializedName("companyId")
    var companyId: Int? = null,

    @SerializedName("country")
    var country: Any? = null,

    @SerializedName("countryId")
    var countryId: Int? = null,

    @SerializedName("createdBy")
    var createdBy: String? = null,

    @SerializedName("createdDate")
    var createdDate: String? = null,

    @SerializedName("emailId")
    var emailId: String? = null,

    @SerializedName("emailInAddress")
    var emailInAddress: String? = null,

    @SerializedName("firstName")
    var firstName: String? = null,

    @SerializedName("id")
    var id: Int? = null,

    @SerializedName("isDeleted")
    var isDeleted: Boolean? = null,

    @SerializedName("isRegisteredByFreshbook")
    var isRegisteredByFreshbook: Boolean? = null,

    @SerializedName("lastName")
    var lastName: String? = null,

    @SerializedName("mobileDeviceType")
    var mobileDeviceType: Any? = null,

    @SerializedName("password")
    var password: String? = null,

    @SerializedName("phoneNumber")
    var phoneNumber: Any? = null,

    @SerializedName("position")
    var position: Any? = null,

    @SerializedName("pushNotificationKey")
    var pushNotificationKey: Any? = null,

    @SerializedName("registrationId")
    var registrationId: Any? = null,

    @SerializedName("role")
    var role: String? = null,

    @SerializedName("roleId")
    var roleId: Int? = null,

    @SerializedName("state")
    var state: Any? = null,

    @SerializedName("status")
    var status: Any? = null,

    @SerializedName("tag")
    var tag: Any? = null,

    @SerializedName("zip")
    var zip: Any? = null,

    @SerializedName("isActive")
    var isActive: Boolean,

    @SerializedName("AccountId")
    var AccountId: String? = null

)
