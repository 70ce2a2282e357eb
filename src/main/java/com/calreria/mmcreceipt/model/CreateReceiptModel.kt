/*
 * Gson-mapped model of a receipt: a header of vendor, date, currency and amount fields, plus a
 * list of line items that may each carry a tracking category. Every property is a nullable var
 * with a default, so Kotlin also generates a no-argument constructor, and an instance can start
 * empty and be filled field by field. Each SerializedName fixes its JSON key exactly, mixed casing
 * included, so renaming a Kotlin property leaves the wire format unchanged.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Receipt header. subTotal is a String while taxAmount and totalAmount are Doubles, so callers
 * supply these amounts in different forms. The item list is sent under the JSON key lineItem even
 * though the property is named line.
 */
data class CreateReceiptModel(
    @SerializedName("emailId")
    var emailId: String? = null,
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("vendorName")
    var vendorName: String? = null,
    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,
    @SerializedName("billDate")
    var billDate: String? = null,
    @SerializedName("currency")
    var currency: String? = null,
    @SerializedName("subTotal")
    var subTotal: String? = null,
    @SerializedName("isTaxInclusive")
    var isTaxInclusive: Boolean? = null,
    @SerializedName("taxAmount")
    var taxAmount: Double? = null,
    @SerializedName("totalAmount")
    var totalAmount: Double? = null,
    @SerializedName("vendorAddress")
    var vendorAddress: String? = null,
    @SerializedName("billNumber")
    var billNumber: String? = null,
    @SerializedName("IsManualInvoice")
    var IsManualInvoice: Boolean? = null,
    @SerializedName("taxRateId")
    var taxRateId: String? = null,
    @SerializedName("taxRate")
    var taxRate: String? = null,
    @SerializedName("note")
    var note: String? = null,
    @SerializedName("lineItem")
    var line: List<ReceiptItemDetail> ?= null
) {
    /**
     * One receipt line. Qty and TotalPrice are Strings while the tax figures are Doubles.
     * IsLineItemProcess is the only field here that defaults to false rather than null, so an item
     * built without it starts at false; an explicit JSON null can still set it to null.
     */
    data class ReceiptItemDetail(
        @SerializedName("Id")
        var Id: Int? = null,
        @SerializedName("ItemName")
        var ItemName: String? = null,
        @SerializedName("Qty")
        var Qty: String? = null,
        @SerializedName("TotalPrice")
        var TotalPrice: String? = null,
        @SerializedName("ReceiptId")
        var ReceiptId: Int? = null,
        @SerializedName("FreshBooksCategoryId")
        var FreshBooksCategoryId: String? = null,
        @SerializedName("FreshBooksTaxName")
        var FreshBooksTaxName: String? = null,
        @SerializedName("FreshBooksTaxPercent")
        var FreshBooksTaxPercent: Double? = null,
        @SerializedName("FreshBooksCategory")
        var FreshBooksCategory: String? = null,
        @SerializedName("SumOfTotalPrice")
        var SumOfTotalPrice: Double? = null,
        @SerializedName("TaxAmount")
        var TaxAmount: Double? = null,
        @SerializedName("IsTaxInclusive")
        var IsTaxInclusive: Boolean? = null,
        @SerializedName("TaxGroupId")
        var TaxGroupId: String? = null,
        @SerializedName("TaxGroupName")
        var TaxGroupName: String? = null,
        @SerializedName("className")
        var className: String? = null,
        @SerializedName("classId")
        var classId: String? = null,
        @SerializedName("taxCodeId")
        var taxCodeId: String? = null,
        @SerializedName("IsLineItemProcess")
        var IsLineItemProcess: Boolean? = false,
        @SerializedName("ResponseCode")
        var ResponseCode: String? = null,
        @SerializedName("trackingCategory")
        var trackingCategory: TrackingCategory? = null
        )
    {
        // Up to two category-and-option choices, matched by their 1 and 2 suffixes.
        // trackingCategoryId1 and trackingCategoryName1 go with optionId1 and optionName1, and
        // likewise for 2. An unused slot stays null.
        data class TrackingCategory(
            @SerializedName("optionId1")
            var optionId1: String? = null,
            @SerializedName("optionId2")
            var optionId2: String? = null,
            @SerializedName("optionName1")
            var optionName1: String? = null,
            @SerializedName("optionName2")
            var optionName2: String? = null,
            @SerializedName("trackingCategoryId1")
            var trackingCategoryId1: String? = null,
            @SerializedName("trackingCategoryId2")
            var trackingCategoryId2: String? = null,
            @SerializedName("trackingCategoryName1")
            var trackingCategoryName1: String? = null,
            @SerializedName("trackingCategoryName2")
            var trackingCategoryName2: String? = null
        )
    }
}
