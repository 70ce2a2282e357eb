/*
 * Gson model of an invited client: names, email, id, role, the integration it works with, and
 * whether the accountant deleted it.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike the user models here, its Boolean is nullable, so a missing key leaves null.
 */
data class InviteclientrequestResponse(
    @SerializedName("emailId")
    var emailId: String? = null,
    @SerializedName("firstName")
    var firstName: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("integrationWith")
    var integrationWith: String? = null,
    @SerializedName("isDeletedByAccountant")
    var isDeletedByAccountant: Boolean? = null,
    @SerializedName("lastName")
    var lastName: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("role")
    var role: String? = null
)
