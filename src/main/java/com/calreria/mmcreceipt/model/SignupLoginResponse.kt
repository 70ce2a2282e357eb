/*
 * Describes, as Gson-mapped Kotlin data classes, a JSON object that carries tokens, a message and
 * a success flag, user and subscription details, integration and permission flags, and a nested
 * list of company records. Gson fills the outer class and each entry of its companyList from the
 * matching JSON keys. Every property is a var, so code that receives an instance can change it in
 * place. The data class modifier derives equals, hashCode, copy and toString from the constructor
 * properties.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

 data class SignupLoginResponse (
    @SerializedName("access_token")
     var accessToken: String? = null,

    @SerializedName("refresh_token")
     var refreshToken: String? = null,

    @SerializedName("message")
     var message: String? = null,

    @SerializedName("success")
     var success: Boolean? = null,

    @SerializedName("user_type")
     var userType: String? = null,

    @SerializedName("company")
     var company: String? = null,

    @SerializedName("companyId")
     var companyId: Int? = null,

    @SerializedName("registrationId")
     var registrationId: String? = null,

    @SerializedName("tag")
     var tag: String? = null,

    @SerializedName("id")
     var id: Int? = null,

    @SerializedName("firstName")
     var firstName: String? = null,

    @SerializedName("lastName")
     var lastName: String? = null,

    @SerializedName("emailId")
     var emailId: String? = null,

    @SerializedName("subscriptionType")
     var subscriptionType: String? = null,

    @SerializedName("subscriptionCreatedDate")
     var subscriptionCreatedDate: String? = null,

    @SerializedName("subscriptionExpiryDate")
     var subscriptionExpiryDate: String? = null,

    @SerializedName("gracePeriod")
     var gracePeriod: Int,

    @SerializedName("emailInAddress")
     var emailInAddress: String? = null,

    @SerializedName("isFreeTrial")
     var isFreeTrial: Boolean,

    @SerializedName("isFreshbookAuthorize")
     var isFreshbookAuthorize: Boolean,

    @SerializedName("isDeleted")
     var isDeleted: Boolean,

    @SerializedName("isPartnerPracticeAccount")
     var isPartnerPracticeAccount: Boolean,

    @SerializedName("canPushFreshBooksBill")
     var canPushFreshBooksBill: Boolean,

    @SerializedName("companyList")
     var companyList: List<Company>? = null,

    @SerializedName("isAvailable")
     var isAvailable: Boolean,

    @SerializedName("selectedFreshBooksBusinessName")
     var selectedFreshBooksBusinessName: String? = null,

    @SerializedName("selectedBusinessId")
     var selectedBusinessId: Int? = null,

    @SerializedName("selectedAccountId")
     var selectedAccountId: String? = null,

    @SerializedName("deviceType")
     var device_type: String?,

    @SerializedName("isSignUp")
     var isSignUp: Boolean,

    @SerializedName("ReferBy")
     var ReferBy: String,

    @SerializedName("integrationWith")
     var integrationWith: String,

    @SerializedName("isQuickBooksConnected")
     var isQuickBooksConnected: Boolean,

    @SerializedName("canViewReceipt")
     var canViewReceipt: Boolean,

    @SerializedName("mmcDefaultCurrency")
     var mmcDefaultCurrency: String,

    @SerializedName("mmcDefaultCurrencySymbol")
     var mmcDefaultCurrencySymbol: String,

    @SerializedName("isIntegrationSoftwareConnected")
     var isIntegrationSoftwareConnected: Boolean,

    @SerializedName("isLineItemProcess")
     var isLineItemProcess: Boolean,

    @SerializedName("isOnlyOCRAndStorage")
     var isOnlyOCRAndStorage: Boolean,

    @SerializedName("quickBooksOnlineRegion")
     var quickBooksOnlineRegion: String
) {

    // Gives the shape of each element of companyList, and several of its keys repeat keys of the
    // outer class, such as selectedBusinessId and subscriptionType. Every parameter is nullable
    // and defaults to null, so Kotlin generates a no-argument constructor, and any key not present
    // keeps null. accountId and freshBooksBusinessName are typed Any?, so Gson chooses the runtime
    // type from the JSON value. A string arrives as String, a number as Double, and an object as a
    // Map, so readers must check the type before casting.
    data class Company (
        @SerializedName("accountId")
         var accountId: Any? = null,

        @SerializedName("businessId")
         var businessId: Int? = null,

        @SerializedName("emailId")
         var emailId: String? = null,

        @SerializedName("firstName")
         var firstName: String? = null,

        @SerializedName("freshBooksBusinessName")
         var freshBooksBusinessName: Any? = null,

        @SerializedName("gracePeriod")
         var gracePeriod: Int? = null,

        @SerializedName("id")
         var id: Int? = null,

        @SerializedName("isFreeTrial")
         var isFreeTrial: Boolean? = null,

        @SerializedName("isFreshbookAuthorize")
         var isFreshbookAuthorize: Boolean? = null,

        @SerializedName("isSelected")
         var isSelected: Boolean? = null,

        @SerializedName("lastName")
         var lastName: String? = null,

        @SerializedName("name")
         var name: String? = null,

        @SerializedName("selectedAccountId")
         var selectedAccountId: String? = null,

        @SerializedName("selectedBusinessId")
         var selectedBusinessId: Int? = null,

        @SerializedName("selectedFreshBooksBusinessName")
         var selectedFreshBooksBusinessName: String? = null,

        @SerializedName("subscriptionCreatedDate")
         var subscriptionCreatedDate: String? = null,

        @SerializedName("subscriptionExpiryDate")
         var subscriptionExpiryDate: String? = null,

        @SerializedName("subscriptionType")
         var subscriptionType: String? = null
    )
}
