/*
 * Gson body that carries a company id and a tenant id together with the token, organisation and
 * user parts of XeroUserTokenInfoResponse.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * All eight fields are nullable and start as null; registrationId, mobileDeviceType and appVersion
 * are plain strings sent with them.
 */
data class AuthorizeWithXeroRequest(
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("tokenModel")
    var tokenModel: XeroUserTokenInfoResponse.TokenModel? = null,
    @SerializedName("tenantId")
    var tenantId: String? = null,
    @SerializedName("organisationsModel")
    var organisationsModel: XeroUserTokenInfoResponse.OrganisationsModel? = null,
    @SerializedName("usersModel")
    var usersModel: XeroUserTokenInfoResponse.UsersModel? = null,
    @SerializedName("registrationId")
    var registrationId: String? = null,
    @SerializedName("mobileDeviceType")
    var mobileDeviceType: String? = null,
    @SerializedName("appVersion")
    var appVersion: String? = null
)
