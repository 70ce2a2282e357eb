/*
 * Gson request body that bundles FreshBooks token and user-detail responses with device
 * registration data and a bill-push flag; every property defaults to null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class AuthorizeWithFreshBooksRequest(
    @SerializedName("freshBooksTokenResponse") var freshBooksTokenResponse: FreshBooksTokenResponse? = null,
    @SerializedName("freshBooksUserDetailResponse") var freshBooksUserDetailResponse: FreshBooksUserDetailResponse? = null,
    @SerializedName("freshBooksBusinessMembersResponse") var freshBooksBusinessMembersResponse: List<FreshBooksUserDetailResponse.Response.BusinessMembership>? = null,
    @SerializedName("registrationId") var registrationId: String? = null,
    @SerializedName("MobileDeviceType") var mobileDeviceType: String? = null,
    @SerializedName("AppVersion") var appVersion: String? = null,
    @SerializedName("canPushFreshBooksBill") var canPushFreshBooksBill: Boolean? = null

)
