/*
 * Gson model of a named tracking category with its list of Option entries.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class TrackingCategories(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("options")
    var options: List<Option>? = null
)
