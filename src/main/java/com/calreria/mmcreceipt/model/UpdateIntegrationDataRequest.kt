/*
 * Gson request body describing an integration's connection state: company and business ids, the
 * software it integrates with, a connection secret, token timing, and connected or selected flags.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * createdAt and expiresIn are Int here, whereas ZarMoneyTokenResponse reads the same kinds of
 * values as Long, so copying between them needs toInt().
 */
data class UpdateIntegrationDataRequest(
    @SerializedName("businessId")
    var businessId: Int? = null,
    @SerializedName("canPushFreshBooksBill")
    var canPushFreshBooksBill: Boolean? = null,
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("connectionSecret")
    var connectionSecret: String? = null,
    @SerializedName("createdAt")
    var createdAt: Int? = null,
    @SerializedName("expiresIn")
    var expiresIn: Int? = null,
    @SerializedName("integrationSoftwareConnected")
    var integrationSoftwareConnected: Boolean? = null,
    @SerializedName("integrationWith")
    var integrationWith: String? = null,
    @SerializedName("quickBooksConnected")
    var quickBooksConnected: Boolean? = null,
    @SerializedName("selected")
    var selected: Boolean? = null
)
