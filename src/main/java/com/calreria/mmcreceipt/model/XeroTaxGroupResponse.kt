package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Rates are Double, so a fractional rate such as 12.5 is read as it is.
 */
data class XeroTaxGroupResponse(
    @SerializedName("displayTaxRate")
    val displayTaxRate: Double,
    @SerializedName("name")
    val name: String,
    @SerializedName("reportTaxType")
    val reportTaxType: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("taxComponents")
    val taxComponents: List<TaxComponent>,
    @SerializedName("taxType")
    val taxType: String
) {
    data class TaxComponent(
        @SerializedName("name")
        val name: String,
        @SerializedName("rate")
        val rate: Double
    )
}
