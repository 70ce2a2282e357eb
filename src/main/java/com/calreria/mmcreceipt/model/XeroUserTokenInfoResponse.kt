/*
 * Holds a JSON response that Gson maps by the annotated key names into four nullable lists of
 * nested records: connections, organisations, tokens and users.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Only the first two lists have a null default, so Kotlin callers building this directly must
 * still pass tokenModel and usersModel.
 */
data class XeroUserTokenInfoResponse(
    @SerializedName("connectionModel")
    var connectionModel: List<ConnectionModel>? = null,
    @SerializedName("organisationsModel")
    var organisationsModel: List<OrganisationsModel>? = null,
    @SerializedName("tokenModel")
    var tokenModel: List<TokenModel>?,
    @SerializedName("usersModel")
    var usersModel: List<UsersModel>?
) {
    /**
     * Every token field is nullable, so a reader must handle missing access, id or refresh tokens;
     * expiresIn is read as a Long.
     */
    data class TokenModel(
        @SerializedName("access_token")
        var accessToken: String?,
        @SerializedName("expires_in")
        var expiresIn: Long?,
        @SerializedName("id_token")
        var idToken: String?,
        @SerializedName("refresh_token")
        var refreshToken: String?
    )

    /**
     * The JSON key class is read into the property named type.
     */
    data class OrganisationsModel(
        @SerializedName("legalName")
        var legalName: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("baseCurrency")
        var baseCurrency: String?,
        @SerializedName("class")
        var type: String?,
        @SerializedName("version")
        var version: String?,
        @SerializedName("countryCode")
        var countryCode: String?
    )

    /**
     * Each connection pairs a tenantId with its tenantName, and both may be null.
     */
    data class ConnectionModel(
            @SerializedName("tenantId")
        var tenantId: String?,
        @SerializedName("tenantName")
        var tenantName: String?
    )

    /**
     * User fields are all nullable strings, including organisationRole and userID.
     */
    data class UsersModel(
        @SerializedName("emailAddress")
        var emailAddress: String?,
        @SerializedName("firstName")
        var firstName: String?,
        @SerializedName("lastName")
        var lastName: String?,
        @SerializedName("organisationRole")
        var organisationRole: String?,
        @SerializedName("userID")
        var userID: String?
    )
}
