/*
 * Gson model that maps eight JSON keys of the same names to nullable string properties, which stay
 * null when absent.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class AllClass(
    @SerializedName("fullyQualifiedName") var fullyQualifiedName: String? = null,
    @SerializedName("domain") var domain: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("syncToken") var syncToken: String? = null,
    @SerializedName("subClass") var subClass: String? = null,
    @SerializedName("sparse") var sparse: String? = null,
    @SerializedName("active") var active: String? = null,
    @SerializedName("id") var id: String? = null
)
