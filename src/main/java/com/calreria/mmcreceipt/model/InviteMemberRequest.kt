/*
 * Gson request body for inviting a member into a company, with identity, role, password, creator
 * and assignment fields.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class InviteMemberRequest(
    @SerializedName("Company")
    var company: String? = null,

    @SerializedName("CompanyId")
    var companyId: Int? = null,

    @SerializedName("FirstName")
    var firstName: String? = null,

    @SerializedName("LastName")
    var lastName: String? = null,

    @SerializedName("EmailId")
    var emailId: String? = null,

    @SerializedName("Role")
    var role: String? = null,

    @SerializedName("RoleId")
    var roleId: String? = null,

    @SerializedName("Password")
    var password: String? = null,

    @SerializedName("CreatedBy")
    var createdBy: String? = null,

    @SerializedName("AssignTo")
    var assignTo: String? = null,

    @SerializedName("Tag")
    var tag: String? = null
)
