/*
 * Holds a parsed bill-creation response for Gson: an invoice id and its line items, each mirroring
 * JSON keys named by @SerializedName; every field is nullable because absent keys stay null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class CreateXeroBillRes(
    @SerializedName("invoiceId")
    var invoiceId: String?,
    @SerializedName("lineItems")
    var lineItems: List<LineItem>?
) {
    /**
     * Quantity and the amounts are kept as strings, so callers must parse them; only taxRate
     * arrives as a number.
     */
    data class LineItem(
        @SerializedName("accountCode")
        var accountCode: String?,
        @SerializedName("description")
        var description: String?,
        @SerializedName("lineItemID")
        var lineItemID: String?,
        @SerializedName("quantity")
        var quantity: String?,
        @SerializedName("taxAmount")
        var taxAmount: String?,
        @SerializedName("taxRate")
        var taxRate: Double?,
        @SerializedName("taxType")
        var taxType: String?,
        @SerializedName("unitAmount")
        var unitAmount: String?
    )
}
