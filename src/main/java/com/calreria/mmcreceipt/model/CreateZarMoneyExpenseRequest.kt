/*
 * Models a JSON request object whose properties Gson maps to the keys named in each SerializedName
 * annotation. The nested Account, Site, Vendor and Line classes shape its sub-objects, and each
 * Line carries its own Account. Every property is a nullable var with a default, so each class
 * gets a no-arg constructor and callers can set fields one at a time.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Gson skips null properties by default when serializing, so unset fields are left out of the
 * JSON. The Any-typed fields are written according to their runtime type.
 */
data class CreateZarMoneyExpenseRequest(
    @SerializedName("account")
    var account: Account? = null,
    @SerializedName("createdBy")
    var createdBy: Any? = null,
    @SerializedName("date")
    var date: Long? = null,
    @SerializedName("docId")
    var docId: Int? = null,
    @SerializedName("expenseType")
    var expenseType: String? = null,
    @SerializedName("grandTotal")
    var grandTotal: Any? = null,
    @SerializedName("id")
    var id: Any? = null,
    @SerializedName("imageUrl")
    var imageUrl: String? = null,
    @SerializedName("lines")
    var lines: List<Line>? = null,
    @SerializedName("site")
    var site: Site? = null,
    @SerializedName("vendor")
    var vendor: Vendor? = null,
    @SerializedName("vendorName")
    var vendorName: String? = null,
    @SerializedName("vendorAddress")
    var vendorAddress: String? = null
) {
    data class Account(
        @SerializedName("accountNr")
        var accountNr: Any? =null,
        @SerializedName("accountType")
        var accountType: Any? = null,
        @SerializedName("active")
        var active: Boolean? = false,
        @SerializedName("bankAccountDetails")
        var bankAccountDetails: Any? = null,
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("name")
        var name: Any? = null
    )

    /**
     * account uses the capitalised key "Account", unlike the lowercase keys everywhere else in
     * this model.
     */
    data class Line(
        @SerializedName("Account")
        var account: Account? = null,
        @SerializedName("cost")
        var cost: Double? = null,
        @SerializedName("id")
        var id: Any? = null,
        @SerializedName("lineType")
        var lineType: String? = null,
        @SerializedName("memo")
        var memo: String? = null,
        @SerializedName("quantity")
        var quantity: Float? = null
    )

    data class Site(
        @SerializedName("active")
        var active: Boolean? = false,
        @SerializedName("address")
        var address: Any? = null,
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("name")
        var name: Any? = null,
        @SerializedName("phone")
        var phone: Any? = null
    )

    /**
     * id defaults to 0 rather than null, so a default Vendor still sends an id. Likewise, active
     * in Account and Site defaults to false.
     */
    data class Vendor(
        @SerializedName("id")
        var id: Int? = 0
    )


}
