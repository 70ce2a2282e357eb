/*
 * Gson model of a user: an id string, email, full name and a nested company.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ZarMoneyUserDetailResponse(
    @SerializedName("company")
    var company: Company? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("fullName")
    var fullName: String? = null,
    @SerializedName("id")
    var id: String? = null
) {
    /**
     * Company has its own numeric id, unlike the user's string id, plus a name and a phone.
     */
    data class Company(
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("phone")
        var phone: String? = null
    )
}
