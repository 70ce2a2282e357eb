/*
 * Holds a bank record that Gson fills from JSON keys matching the property names. Every field is
 * nullable and defaults to null, so a missing key leaves null and the class can be built with no
 * arguments.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class GetAllBankresponse(
        @SerializedName("id")
        var id: Int?=null,
        @SerializedName("name")
        var name: String?=null,
        @SerializedName("address")
        var address: String?=null,
        @SerializedName("city")
        var city: String?=null,
        @SerializedName("state")
        var state: String?=null,
        @SerializedName("country")
        var country: String?=null,

        @SerializedName("region")
        var region: String?=null
)
