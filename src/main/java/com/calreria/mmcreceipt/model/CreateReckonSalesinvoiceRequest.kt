/*
 * Describes a nested JSON request body that Gson reads and writes through the @SerializedName
 * keys, so the keys, not the Kotlin property names, fix the wire format. The outer object carries
 * vendor, contact, image and identifier fields plus one nested invoice object. That invoice holds
 * header amounts, dates and a list of line items. Every property is a nullable var defaulting to
 * null, so callers can fill any subset; Gson's default settings leave null fields out of the
 * output.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so two instances are equal only when they are the same
 * object, unlike the nested types.
 */
class CreateReckonSalesinvoiceRequest(
    @SerializedName("PushSalesInvoiceReckon")
    var pushSalesInvoiceReckon: PushSalesInvoiceReckon? = null,

    @SerializedName("vendorName")
    var vendorName: String? = null,

    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,

    @SerializedName("imageUrl")
    var imageUrl: String? = null,

    @SerializedName("docId")
    var docId: Int? = null,

    @SerializedName("vendorAddress")
    var vendorAddress: String? = null,

    @SerializedName("clientId")
    var clientId: String? = null,

    @SerializedName("companyId")
    var companyId: Int? = null
) {
    /**
     * The keys here are mostly capitalised, except classificationId; the list property named line
     * is written under the key LineItems.
     */
    data class PushSalesInvoiceReckon(
        @SerializedName("CustomerId")
        var CustomerId: String? = null,

        @SerializedName("AmountTaxStatus")
        var amountTaxStatus: Int? = null,

        @SerializedName("InvoiceAmount")
        var invoiceAmount: Double? = null,

        @SerializedName("InvoiceTax")
        var invoiceTax: Double? = null,

        @SerializedName("Reference")
        var reference: String? = null,

        @SerializedName("TemplateId")
        var TemplateId: String? = null,

        @SerializedName("InvoiceDate")
        var invoiceDate: String? = null,

        @SerializedName("DueDate")
        var dueDate: String? = null,

        @SerializedName("Notes")
        var notes: String? = null,

        @SerializedName("LineItems")
        var line: List<LineItem>? = null,

        @SerializedName("classificationId")
        var classificationId: String? = null
    ) {
        /**
         * No values are computed here: Amount, AmountExTax, TaxAmount and the discounted amounts
         * are sent exactly as set, so keeping them consistent is up to the caller.
         */
        data class LineItem(
            @SerializedName("AccountId")
            var accountId: String? = null,

            @SerializedName("LineNo")
            var lineNo: Int? = null,

            @SerializedName("Description")
            var description: String? = null,

            @SerializedName("Quantity")
            var quantity: Double? = null,

            @SerializedName("TaxGroupId")
            var taxGroupId: String? = null,

            @SerializedName("TaxAmount")
            var taxAmount: Double? = null,

            @SerializedName("AmountExTax")
            var amountExTax: Double? = null,

            @SerializedName("Amount")
            var amount: Double? = null,

            @SerializedName("InvoiceDiscountedAmountExTax")
            var invoiceDiscountedAmountExTax: Double? = null,

            @SerializedName("InvoiceDiscountedTaxAmount")
            var invoiceDiscountedTaxAmount: Double? = null,

            @SerializedName("HasDataForPosting")
            var hasDataForPosting: Boolean? = null
        )
    }
}
