/*
 * Request body for submitting a suggestion, whose fields Gson maps to the capitalized names in
 * each @SerializedName; every field is optional and defaults to null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class InsertSuggestionRequest(
    @SerializedName("ClientEmail")
    var clientEmail: String? = null,
    @SerializedName("ClientName")
    var clientName: String? = null,
    @SerializedName("CompanyId")
    var companyId: Int? = null,
    @SerializedName("IntegrationWith")
    var integrationWith: String? = null,
    @SerializedName("Status")
    var status: String? = null,
    @SerializedName("Suggestion")
    var suggestion: String? = null,
    @SerializedName("UserId")
    var userId: String? = null
)
