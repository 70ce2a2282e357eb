/*
 * Gson model of one book in a list of books: id and name, a company name, and flags for
 * connection, selection, title display, own subscription and subscription by another company.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ReckonBooksResponse(
    @SerializedName("bookId")
    var bookId: String? = null,
    @SerializedName("bookName")
    var bookName: String? = null,
    @SerializedName("isIntegrationSoftwareConnected")
    var isIntegrationSoftwareConnected: Boolean? = null,
    @SerializedName("isSelected")
    var isSelected: Boolean? = null,
    @SerializedName("isShowTitled")
    var isShowTitled: Boolean? = null,
    @SerializedName("isSubscribed")
    var isSubscribed: Boolean? = null,
    @SerializedName("isSubscribedByOtherCompany")
    var isSubscribedByOtherCompany: Boolean? = null,
    @SerializedName("mmcCompany")
    var mmcCompany: String? = null
)
