/*
 * Gson-mapped holder of a company id, role and user, read from capitalized "Role" and "User" keys.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class TokenIdentityModel(
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("Role")
    var role: String? = null,
    @SerializedName("User")
    var user: String? = null
)
