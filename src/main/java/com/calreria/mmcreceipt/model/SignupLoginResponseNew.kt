/*
 * Holds the signup or login reply as Gson reads it from JSON, with each property filled from the
 * key in its SerializedName annotation, so "access_token" lands in accessToken and "refresh_token"
 * in refreshToken.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * companyList is the only property without a default, so Kotlin code that builds this class
 * directly must pass it, while every other property may be left null.
 */
data class SignupLoginResponseNew(
    @SerializedName("access_token")
    var accessToken: String? =null,
    @SerializedName("companyList")
    var companyList: List<GetCompanyDetailsByEmailIdResponse>,
    @SerializedName("emailId")
    var emailId: String? =null,
    @SerializedName("message")
    var message: String? =null,
    @SerializedName("registrationId")
    var registrationId: String? =null,
    @SerializedName("refresh_token")
    var refreshToken: String? =null,
    @SerializedName("success")
    var success: Boolean? =null,
    @SerializedName("tag")
    var tag: String? =null,
    @SerializedName("isSignUp")
    var isSignUp: Boolean?= null,
    @SerializedName("connectionSecret")
    var connectionSecret: String? =null,
    @SerializedName("isQuickBooksConnected")
    var isQuickBooksConnected: Boolean? =null,
    @SerializedName("canViewReceipt")
    var canViewReceipt: Boolean? =null,
    @SerializedName("mmcDefaultCurrency")
    var mmcDefaultCurrency: String? =null,
    @SerializedName("mmcDefaultCurrencySymbol")
    var mmcDefaultCurrencySymbol: String? =null,
    @SerializedName("isLineItemProcess")
    var isLineItemProcess: Boolean? =null
)
