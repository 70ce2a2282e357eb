/*
 * Gson model of one user's details: email, a second address field, names, id and role.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * isActive is non-null and defaults to false, while every other field defaults to null.
 */
data class GetUserDetailByEmailIdCompanyIdResponse(
    @SerializedName("emailId")
    var emailId: String? = null,
    @SerializedName("emailInAddress")
    var emailInAddress: String? = null,
    @SerializedName("firstName")
    var firstName: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("isActive")
    var isActive: Boolean = false,
    @SerializedName("lastName")
    var lastName: String? = null,
    @SerializedName("role")
    var role: String? = null
)
