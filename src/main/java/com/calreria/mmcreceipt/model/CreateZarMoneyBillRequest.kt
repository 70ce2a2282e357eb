/*
 * Models a bill-creation request as nested mutable data classes whose Gson annotations fix each
 * JSON key; the request holds lines, each with an optional account, plus site and vendor objects
 * that carry only an id.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Gson omits null fields by default, so unset properties are left out of the JSON.
 */
data class CreateZarMoneyBillRequest(
    @SerializedName("date")
    var date: Long? = null,
    @SerializedName("docId")
    var docId: Int? = null,
    @SerializedName("dueDate")
    var dueDate: Long? = null,
    @SerializedName("imageUrl")
    var imageUrl: String? = null,
    @SerializedName("lines")
    var lines: List<Line>? = null,
    @SerializedName("purchaseType")
    var purchaseType: String? = null,
    @SerializedName("refNr")
    var refNr: String? = null,
    @SerializedName("site")
    var site: Site? = null,
    @SerializedName("vendor")
    var vendor: Vendor? = null,
    @SerializedName("vendorAddress")
    var vendorAddress: String? = null,
    @SerializedName("vendorName")
    var vendorName: String? = null
) {
    /**
     * The account key is "Account", capitalized unlike its sibling keys.
     */
    data class Line(
        @SerializedName("Account")
        var account: Account? = null,
        @SerializedName("cost")
        var cost: Double? = null,
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("lineType")
        var lineType: String? = null,
        @SerializedName("quantity")
        var quantity: Float? = null
    ) {
        /**
         * Since active defaults to false, a default-built account still sends "active": false.
         */
        data class Account(
            @SerializedName("accountNr")
            var accountNr: String? = null,
            @SerializedName("accountType")
            var accountType: String? = null,
            @SerializedName("active")
            var active: Boolean? = false,
            @SerializedName("id")
            var id: Int? = null,
            @SerializedName("name")
            var name: String? = null
        )
    }

    data class Site(
        @SerializedName("id")
        var id: Int? = null
    )

    /**
     * The id defaults to 0, so an empty Vendor serializes as {"id":0} while an empty Site gives
     * {}.
     */
    data class Vendor(
        @SerializedName("id")
        var id: Int? = 0
    )
}
