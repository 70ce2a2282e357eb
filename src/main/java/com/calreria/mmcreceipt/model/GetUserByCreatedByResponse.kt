/*
 * Gson model of one user in a list of users: contact details, company and country ids, names, an
 * active flag, and the role both as text and as an id.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * isActive is the only non-null field and defaults to false; OnRoleItemClickListener passes one of
 * these along with the role that was picked.
 */
data class GetUserByCreatedByResponse(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("countryId")
    var countryId: Int? = null,
    @SerializedName("createdDate")
    var createdDate: String? = null,
    @SerializedName("emailId")
    var emailId: String? = null,
    @SerializedName("firstName")
    var firstName: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("isActive")
    var isActive: Boolean = false,
    @SerializedName("lastName")
    var lastName: String? = null,
    @SerializedName("role")
    var role: String? = null,
    @SerializedName("roleId")
    var roleId: Int? = null
)
