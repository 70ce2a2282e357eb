/*
 * Gson-mapped pair of access and refresh tokens plus the same company, role and user fields as
 * TokenIdentityModel.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class TokenIdentityModelRes(
    @SerializedName("accessToken")
    var accessToken: String? = null,
    @SerializedName("refreshToken")
    var refreshToken: String? = null,
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("Role")
    var role: String? = null,
    @SerializedName("User")
    var user: String? = null
)
