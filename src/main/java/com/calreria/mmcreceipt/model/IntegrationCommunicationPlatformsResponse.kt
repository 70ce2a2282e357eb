/*
 * Gson model of a platform id and name; absent JSON keys leave both fields null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class IntegrationCommunicationPlatformsResponse(
    @SerializedName("id")
    var id : Int? = null,

    @SerializedName("name")
    var name: String? = null
)
