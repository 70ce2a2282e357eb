/*
 * Holds one company or business record parsed by Gson from JSON, with each annotated property
 * bound to the JSON key it names. The record carries account, business and selected-business
 * identifiers, subscription dates and type, and integration and permission flags, nearly all
 * nullable, so a key absent from the JSON reads as null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * The constructor has required parameters, so Gson builds instances without calling it: the
 * defaults on isSelected and isChecked apply only to instances built in Kotlin, and a missing
 * gracePeriod key leaves that non-null Int at 0. isChecked has no annotation, so Gson matches it
 * by its field name. As a data class, equality and copy cover every property, so two records
 * differing only in isChecked are not equal.
 */
data class GetCompanyDetailsByEmailIdResponse(

    @SerializedName("id")
    var id: Int?,

    @SerializedName("accountId")
    var accountId: String?,

    @SerializedName("businessId")
    var businessId: Int?,

    @SerializedName("emailId")
    var emailId: String?,

    @SerializedName("firstName")
    var firstName: String?,

    @SerializedName("freshBooksBusinessName")
    var freshBooksBusinessName: String?,

    @SerializedName("gracePeriod")
    var gracePeriod: Int,

    @SerializedName("isFreeTrial")
    var isFreeTrial: Boolean?,

    @SerializedName("lastName")
    var lastName: String?,

    @SerializedName("name")
    var name: String?,
    @SerializedName("subscriptionCreatedDate")
    var subscriptionCreatedDate: String?,

    @SerializedName("subscriptionExpiryDate")
    var subscriptionExpiryDate: String?,

    @SerializedName("subscriptionType")
    var subscriptionType: String?,

    @SerializedName("selectedAccountId")
    var selectedAccountId: String?,

    @SerializedName("selectedBusinessId")
    var selectedBusinessId: Int?,

    @SerializedName("selectedFreshBooksBusinessName")
    var selectedFreshBooksBusinessName: String?,

    @SerializedName("isSelected")
    var isSelected: Boolean? = false,

    @SerializedName("isFreshbookAuthorize")
    var isFreshbookAuthorize: Boolean?,

    @SerializedName("isDeleted")
    var isDeleted: Boolean?,

    @SerializedName("isPartnerPracticeAccount")
    var isPartnerPracticeAccount: Boolean?,

    @SerializedName("canPushFreshBooksBill")
    var canPushFreshBooksBill: Boolean?,

    @SerializedName("role")
    var role: String?,

    @SerializedName("integrationWith")
    var integrationWith: String?,

    @SerializedName("companyId")
    var companyId: Int?,

    @SerializedName("isActive")
    var isActive: Boolean?,

    @SerializedName("canViewReceipt")
    var canViewReceipt: Boolean?,

    @SerializedName("emailInAddress")
    var emailInAddress: String?,

    @SerializedName("isIntegrationSoftwareConnected")
    var isIntegrationSoftwareConnected: Boolean?,
    @SerializedName("isQuickBooksConnected")
    var isQuickBooksConnected: Boolean?,
    @SerializedName("isLineItemProcess")
    var isLineItemProcess: Boolean?,
    @SerializedName("isOnlyOCRAndStorage")
    var isOnlyOCRAndStorage: Boolean?,

    @SerializedName("quickBooksOnlineRegion")
    var quickBooksOnlineRegion: String?,
    @SerializedName("mmcDefaultCurrency")
    var mmcDefaultCurrency: String?,
    @SerializedName("mmcDefaultCurrencySymbol")
    var mmcDefaultCurrencySymbol: String?,

    var isChecked: Boolean = false,

)
