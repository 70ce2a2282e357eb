/*
 * Gson model of a tax group: id, name, description, an active flag, and taxRate as a nullable
 * Double, unlike ReceiptModel's string taxRate.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ReckonTaxGroup(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("taxRate")
    var taxRate: Double? = null,
    @SerializedName("isActive")
    var isActive: Boolean? = null,
    @SerializedName("description")
    var description: String? = null
)
