/*
 * Gson model of one business member record, with each field bound to a JSON key by @SerializedName
 * and the nested address mapped to Address. Every field is a nullable var. Because every parameter
 * has a default, Kotlin also emits a no-argument constructor.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * The three flags default to true rather than null, unlike every other field. The email and fax
 * fields are typed Any?, so they hold whatever JSON value Gson parses for them.
 */
data class ZarMoneyBusniessMembersResponse(
    @SerializedName("active")
    var active: Boolean? = null,
    @SerializedName("address")
    var address: Address? = null,
    @SerializedName("email")
    var email: Any? = null,
    @SerializedName("fax")
    var fax: Any? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("isSelected")
    var isSelected: Boolean? = true,
    @SerializedName("isSubscribed")
    var isSubscribed: Boolean? = true,
    @SerializedName("canPushFreshBooksBill")
    var canPushFreshBooksBill: Boolean? = true

) {
    /**
     * The nested address object has an id that is separate from the member's id.
     */
    data class Address(
        @SerializedName("city")
        var city: String? = null,
        @SerializedName("country")
        var country: String? = null,
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("line1")
        var line1: String? = null,
        @SerializedName("state")
        var state: String? = null,
        @SerializedName("zipcode")
        var zipcode: String? = null
    )
}
