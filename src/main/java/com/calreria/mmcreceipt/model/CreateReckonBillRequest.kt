/*
 * Models the JSON body for creating a bill. The top-level request carries vendor and document
 * details plus one PushBillReckon, which in turn holds a list of Line entries. Gson maps each
 * property to the key in its @SerializedName annotation, so renaming a Kotlin property leaves the
 * wire format unchanged, but editing an annotation changes it. Every field is nullable and
 * defaults to null, except status.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null properties are left out of the output, so any field not
 * assigned here is absent from the JSON rather than sent as null.
 */
data class CreateReckonBillRequest(
    @SerializedName("PushBillReckon")
    var pushBillReckon: PushBillReckon? = null,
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
     * The line property is written under the key LineItems. Because status starts at 0, it is sent
     * as 0 unless a caller sets it to null or to another value.
     */
    data class PushBillReckon(
        @SerializedName("SupplierId")
        var SupplierId: String? = null,
        @SerializedName("TemplateId")
        var TemplateId: String? = null,
        @SerializedName("CashbookId")
        var CashbookId: String? = null,
        @SerializedName("BillAmount")
        var billAmount: Double? = null,
        @SerializedName("BillTax")
        var billTax: Double? = null,
        @SerializedName("BillDate")
        var billDate: String? = null,
        @SerializedName("DueDate")
        var dueDate: String? = null,
        @SerializedName("Reference")
        var reference: String? = null,
        @SerializedName("Status")
        var status: Int? = 0,
        @SerializedName("AmountTaxStatus")
        var amountTaxStatus: Int? = null,
        @SerializedName("Notes")
        var notes: String? = null,
        @SerializedName("LineItems")
        var line: List<Line>? = null,
        @SerializedName("classificationId")
        var classificationId: String? = null,
    ) {
        /**
         * One entry of LineItems. Callers must fill in lineNo and the amounts themselves, since
         * this class assigns no numbering or totals.
         */
        data class Line(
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
