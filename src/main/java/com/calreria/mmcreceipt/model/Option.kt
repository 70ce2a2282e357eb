/*
 * Maps one tracking option for Gson: its IDs, the name of its tracking category, its own name and
 * status, and its active, archived, deleted and validation flags.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Option(
    @Expose
    @SerializedName("trackingCategoryID")
    val trackingCategoryID: String,
    @Expose
    @SerializedName("trackingCategoryName")
    val trackingCategoryName: String,
    @Expose
    @SerializedName("hasValidationErrors")
    val hasValidationErrors: Boolean,
    @Expose
    @SerializedName("isActive")
    val isActive: Boolean,
    @Expose
    @SerializedName("isArchived")
    val isArchived: Boolean,
    @Expose
    @SerializedName("isDeleted")
    val isDeleted: Boolean,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("status")
    val status: String,
    @Expose
    @SerializedName("trackingOptionID")
    val trackingOptionID: String,
)
