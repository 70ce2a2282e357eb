/*
 * Models a JSON reply that Gson reads into an outer envelope of status fields and a nested record
 * of integration account details. Each @SerializedName ties a property to its exact JSON key, so
 * snake_case keys such as access_token still fill camelCase properties. Fields typed Any get
 * whatever Gson builds for the raw value, such as a map, list, string, double or null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Gson creates this class without calling its constructor, so a key absent from the JSON leaves
 * that property null despite its non-null Kotlin type.
 */
data class UpdateIntegrationDataResponse(
    @SerializedName("data")
    val `data`: Any,
    @SerializedName("dataUpdateResponse")
    val dataUpdateResponse: DataUpdateResponse,
    @SerializedName("message")
    val message: String,
    @SerializedName("statuscode")
    val statuscode: Int,
    @SerializedName("success")
    val success: Boolean
) {
    /**
     * createdAt and expiresIn must arrive as whole numbers within Int range for Gson to parse
     * them.
     */
    data class DataUpdateResponse(
        @SerializedName("access_token")
        val accessToken: String,
        @SerializedName("accountId")
        val accountId: String,
        @SerializedName("businessId")
        val businessId: Int,
        @SerializedName("canPushFreshBooksBill")
        val canPushFreshBooksBill: Boolean,
        @SerializedName("companyId")
        val companyId: Int,
        @SerializedName("companyName")
        val companyName: String,
        @SerializedName("connectionSecret")
        val connectionSecret: String,
        @SerializedName("created_at")
        val createdAt: Int,
        @SerializedName("expires_in")
        val expiresIn: Int,
        @SerializedName("integrationWith")
        val integrationWith: String,
        @SerializedName("isIntegrationSoftwareConnected")
        val isIntegrationSoftwareConnected: Boolean,
        @SerializedName("isQuickBooksConnected")
        val isQuickBooksConnected: Boolean,
        @SerializedName("isSelected")
        val isSelected: Boolean,
        @SerializedName("isSubscribed")
        val isSubscribed: Boolean,
        @SerializedName("message")
        val message: Any,
        @SerializedName("mmcDefaultCurrency")
        val mmcDefaultCurrency: String,
        @SerializedName("mmcDefaultCurrencySymbol")
        val mmcDefaultCurrencySymbol: String,
        @SerializedName("quickBooksOnlineRegion")
        val quickBooksOnlineRegion: String,
        @SerializedName("refresh_token")
        val refreshToken: String,
        @SerializedName("selectedFreshBooksBusinessName")
        val selectedFreshBooksBusinessName: Any,
        @SerializedName("success")
        val success: Boolean
    )
}
