/*
 * Holds one statement-format record that Gson maps from JSON, binding each key through
 * @SerializedName to a nullable property.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so the class can be built with no arguments.
 */
data class GetAllStatementFormatByBankIdResponse(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("bankId")
    var bankId: Int? = null,
    @SerializedName("formatName")
    var formatName: String? = null,
    @SerializedName("formatUrl")
    var formatUrl: String? = null,
    @SerializedName("transactionType")
    var transactionType: String? = null,
    @SerializedName("createdDate")
    var createdDate: String? = null,
    @SerializedName("modifiedDate")
    var modifiedDate: String? = null
)
