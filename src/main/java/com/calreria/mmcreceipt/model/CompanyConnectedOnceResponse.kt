/*
 * Maps a JSON response onto mutable nullable fields through Gson SerializedName keys, so any key
 * missing from the payload leaves its field null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, which gives a no-argument constructor; equals and copy cover all
 * eight fields.
 */
data class CompanyConnectedOnceResponse(
    @SerializedName("connectedCompanyName")
    var connectedCompanyName: String? = null,
    @SerializedName("data")
    var data: Int? = null,
    @SerializedName("dataUpdateResponse")
    var dataUpdateResponse: Int? = null,
    @SerializedName("integrationStatus")
    var integrationStatus: Int? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("selectedFreshbookName")
    var selectedFreshbookName: String? = null,
    @SerializedName("statuscode")
    var statuscode: Int? = null,
    @SerializedName("success")
    var success: Boolean? = null
)
