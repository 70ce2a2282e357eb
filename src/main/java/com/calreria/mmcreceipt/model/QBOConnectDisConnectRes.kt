/*
 * Carries the fields of a connect or disconnect reply parsed by Gson, mapping snake_case and
 * camelCase JSON keys onto Kotlin properties. Each property is nullable with a null default, so a
 * key absent from the JSON leaves its property null rather than failing the parse.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any, such as accountId and companyName, take whatever JSON shape arrives, and Gson
 * turns it into a String, number, Boolean, list or map, so readers must check the type before use.
 * Equality is the generated data-class one over all nineteen properties.
 */
data class QBOConnectDisConnectRes(
    @SerializedName("access_token")
    var accessToken: String? = null,
    @SerializedName("accountId")
    var accountId: Any? = null,
    @SerializedName("businessId")
    var businessId: Int? = null,
    @SerializedName("canPushFreshBooksBill")
    var canPushFreshBooksBill: Boolean? = null,
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("companyName")
    var companyName: Any? = null,
    @SerializedName("connectionSecret")
    var connectionSecret: Any? = null,
    @SerializedName("created_at")
    var createdAt: Int? = null,
    @SerializedName("expires_in")
    var expiresIn: Int? = null,
    @SerializedName("integrationWith")
    var integrationWith: Any? = null,
    @SerializedName("isQuickBooksConnected")
    var isQuickBooksConnected: Boolean? = null,
    @SerializedName("isSelected")
    var isSelected: Boolean? = null,
    @SerializedName("isSubscribed")
    var isSubscribed: Boolean? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("refresh_token")
    var refreshToken: String? = null,
    @SerializedName("statuscode")
    var statuscode: Int? = null,
    @SerializedName("success")
    var success: Boolean? = null,
    @SerializedName("selectedFreshBooksBusinessName")
    var selectedFreshBooksBusinessName: String? = null,
    @SerializedName("isIntegrationSoftwareConnected")
    var isIntegrationSoftwareConnected: Boolean? = null
)
