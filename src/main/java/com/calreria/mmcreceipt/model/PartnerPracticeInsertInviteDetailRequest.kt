/*
 * Gson request body that pairs a company id with an invite id under PascalCase keys.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class PartnerPracticeInsertInviteDetailRequest(
        @SerializedName("CompanyId")
        var companyId: Int? = null,
        @SerializedName("InviteId")
        var inviteId: Int? = null
)
