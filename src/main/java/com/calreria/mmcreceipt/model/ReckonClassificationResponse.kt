/*
 * Gson model of one classification entry: its classificationId, name, description, status and a
 * parentId string, all nullable and compared by every field.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ReckonClassificationResponse(
    @SerializedName("classificationId")
    var classificationId: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("parentId")
    var parentId: String? = null,
    @SerializedName("status")
    var status: String? = null
)
