/*
 * Gson request body carrying a user's details to save: names, email, phone, position, an address
 * split into address, city, state, zip and country, plus assignTo and createdBy.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String, zip and phone included, so nothing here checks format or
 * presence.
 */
data class SaveUserDetailRequest(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("assignTo")
    var assignTo: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("createdBy")
    var createdBy: String? = null,
    @SerializedName("emailId")
    var emailId: String? = null,
    @SerializedName("firstName")
    var firstName: String? = null,
    @SerializedName("lastName")
    var lastName: String? = null,
    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,
    @SerializedName("position")
    var position: String? = null,
    @SerializedName("state")
    var state: String? = null,
    @SerializedName("zip")
    var zip: String? = null
)
