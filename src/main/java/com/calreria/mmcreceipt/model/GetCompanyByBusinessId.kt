/*
 * Maps a company record from JSON through Gson, renaming snake_case keys such as account_id to
 * camelCase properties.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * isResgisteredWithMMC has no default, so building this class in code must pass it, even as null.
 */
data class GetCompanyByBusinessId(
    @SerializedName("accessToken")
    var accessToken: String? = null,
    @SerializedName("account_id")
    var accountId: String? = null,
    @SerializedName("business_id")
    var businessId: Int? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("freshbookAccountType")
    var freshbookAccountType: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("isResgisteredWithMMC")
    var isResgisteredWithMMC: Boolean?
)
