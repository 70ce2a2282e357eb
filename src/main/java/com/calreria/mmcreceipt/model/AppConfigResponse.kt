/*
 * Gson model for app configuration: a version string, active and force-update flags, and an
 * Android version, each null when absent.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class AppConfigResponse(
    @SerializedName("appversion") var appversion: String?=null,
    @SerializedName("isActive") var isActive: Boolean?=null,
    @SerializedName("isForceUpdate") var isForceUpdate: Boolean?=null,
    @SerializedName("androidAppVersion") var androidAppVersion: String?=null
)
