/*
 * Gson-mapped data class holding one subscription record read from JSON, where each property binds
 * to the key in its SerializedName annotation and every property is a mutable var.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * gracePeriod, isLineItemProcess and isOnlyOCRAndStorage have no defaults, so Kotlin callers must
 * pass them. subscriptionId is typed Any?, so Gson fills it with whatever JSON type arrives, for
 * example a Double for a number.
 */
data class SubscriptionModelResponse(
    @SerializedName("dailyMessage") var dailyMessage: String? = null,
    @SerializedName("gracePeriod") var gracePeriod: Int,
    @SerializedName("isFreeTrial") var isFreeTrial: Boolean? = null,
    @SerializedName("noOfDays") var noOfDays: String? = null,
    @SerializedName("role") var role: String? = null,
    @SerializedName("subscriptionCreatedDate") var subscriptionCreatedDate: String? = null,
    @SerializedName("subscriptionExpiryDate") var subscriptionExpiryDate: String? = null,
    @SerializedName("subscriptionType") var subscriptionType: String? = null,
    @SerializedName("subscriptionAmount") var subscriptionAmount: Double? = null,
    @SerializedName("subscriptionStatus") var subscriptionStatus: String? = null,
    @SerializedName("subscriptionCurrency") var subscriptionCurrency: String? = null,
    @SerializedName("subscriptionId") var subscriptionId: Any? = null,
    @SerializedName("isLineItemProcess") var isLineItemProcess: Boolean?,
    @SerializedName("isOnlyOCRAndStorage") var isOnlyOCRAndStorage: Boolean?
)
