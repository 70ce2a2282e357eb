/*
 * Gson model for a payload carrying top-level metadata and a list of users, keyed by PascalCase
 * names that must match the JSON exactly.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class XeroUserInfoResponse(
    @SerializedName("DateTimeUTC")
    var dateTimeUTC: String,
    @SerializedName("Id")
    var id: String,
    @SerializedName("ProviderName")
    var providerName: String,
    @SerializedName("Status")
    var status: String,
    @SerializedName("Users")
    var users: List<User>
) {
    /**
     * Dates stay raw strings here; Gson does not enforce Kotlin non-null types, so an absent key
     * can still leave a field null.
     */
    data class User(
        @SerializedName("EmailAddress")
        var emailAddress: String,
        @SerializedName("FirstName")
        var firstName: String,
        @SerializedName("IsSubscriber")
        var isSubscriber: Boolean,
        @SerializedName("LastName")
        var lastName: String,
        @SerializedName("OrganisationRole")
        var organisationRole: String,
        @SerializedName("UpdatedDateUTC")
        var updatedDateUTC: String,
        @SerializedName("UserID")
        var userID: String
    )
}
