/*
 * Holds the data for creating a receipt bill as Gson-mapped Kotlin data classes: one bill record,
 * a list of line items, and an optional tracking category on each item. Every JSON key comes from
 * its @SerializedName, not from the property name, so properties can be renamed freely, but the
 * keys' mixed casing must stay exactly as written. Every constructor parameter has a default, so
 * Kotlin also generates a no-argument constructor, and Gson-built instances keep those defaults
 * for any key missing from the JSON.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * The bill's defaults are null, except IsManualBill, AddMarkup and MarkAsBillable, which start
 * false, and MarkupPercent, which starts at 0.0, so these four are present unless set to null.
 * Amounts do not share one type: subTotal is a String and becomes a JSON string, while taxAmount
 * and totalAmount are Doubles and become JSON numbers. The property line is read and written under
 * the key "lineItem".
 */
data class CreateReceiptBillModel(
        @SerializedName("emailId")
        var emailId:String?=null,
        @SerializedName("companyId")
        var companyId:Int?=null,
        @SerializedName("vendorName")
        var vendorName:String?=null,
        @SerializedName("phoneNumber")
        var phoneNumber:String?=null,
        @SerializedName("billDate")
        var billDate:String?=null,
        @SerializedName("currency")
        var currency:String?=null,
        @SerializedName("subTotal")
        var subTotal:String?=null,
        @SerializedName("isTaxInclusive")
        var isTaxInclusive:Boolean?=null,
        @SerializedName("taxAmount")
        var taxAmount:Double?=null,
        @SerializedName("totalAmount")
        var totalAmount:Double?=null,
        @SerializedName("vendorAddress")
        var vendorAddress:String?=null,
        @SerializedName("billNumber")
        var billNumber:String?=null,
        @SerializedName("IsManualBill")
        var IsManualBill:Boolean?=false,
        @SerializedName("paymentAccount")
        var paymentAccount:String?=null,
        @SerializedName("paymentAccountId")
        var paymentAccountId:String?=null,
        @SerializedName("note")
        var note:String?=null,
        @SerializedName("CustomerId")
        var CustomerId:String?=null,
        @SerializedName("AddMarkup")
        var AddMarkup:Boolean?=false,
        @SerializedName("MarkupPercent")
        var MarkupPercent:Double?=0.0,
        @SerializedName("MarkAsBillable")
        var MarkAsBillable:Boolean?=false,
        @SerializedName("lineItem")
        var  line:List<ReceiptItemDetail>?=null
){
    // Each line item keeps Qty and TotalPrice as strings, while SumOfTotalPrice, TaxAmount and
    // FreshBooksTaxPercent are Doubles. IsLineItemProcess defaults to false; every other field
    // defaults to null.
    data class ReceiptItemDetail(
            @SerializedName("Id")
            var Id:Int?=null,
            @SerializedName("ItemName")
            var ItemName:String?=null,
            @SerializedName("Qty")
            var Qty:String?=null,
            @SerializedName("TotalPrice")
            var TotalPrice:String?=null,
            @SerializedName("ReceiptId")
            var ReceiptId:Int?=null,
            @SerializedName("FreshBooksCategoryId")
            var FreshBooksCategoryId:String?=null,
            @SerializedName("FreshBooksTaxName")
            var FreshBooksTaxName:String?=null,
            @SerializedName("FreshBooksTaxPercent")
            var FreshBooksTaxPercent:Double?=null,
            @SerializedName("FreshBooksCategory")
            var FreshBooksCategory:String?=null,
            @SerializedName("SumOfTotalPrice")
            var SumOfTotalPrice:Double?=null,
            @SerializedName("TaxAmount")
            var TaxAmount:Double?=null,
            @SerializedName("IsTaxInclusive")
            var IsTaxInclusive:Boolean?=null,
            @SerializedName("TaxGroupId")
            var TaxGroupId:String?=null,
            @SerializedName("TaxGroupName")
            var TaxGroupName:String?=null,
        @SerializedName("className")
        var className:String?=null,
        @SerializedName("classId")
        var classId:String?=null,
        @SerializedName("taxCodeId")
        var taxCodeId:String?=null,
        @SerializedName("IsLineItemProcess")
        var IsLineItemProcess:Boolean?=false,
            @SerializedName("ResponseCode")
            var ResponseCode:String?=null,
        @SerializedName("trackingCategory")
        var  trackingCategory:TrackingCategory?=null

    ){
        // Holds up to two tracking category selections, and each one is matched by its numeric
        // suffix: optionId1, optionName1, trackingCategoryId1 and trackingCategoryName1 describe
        // the first selection, and the fields ending in 2 describe the second.
        data class TrackingCategory(
            @SerializedName("optionId1")
            var  optionId1:String?=null,
            @SerializedName("optionId2")
            var  optionId2:String?=null,
            @SerializedName("optionName1")
            var  optionName1:String?=null,
            @SerializedName("optionName2")
            var  optionName2: String?=null,
            @SerializedName("trackingCategoryId1")
            var  trackingCategoryId1:String?=null,
            @SerializedName("trackingCategoryId2")
            var  trackingCategoryId2: String?=null,
            @SerializedName("trackingCategoryName1")
            var  trackingCategoryName1:String?=null,
            @SerializedName("trackingCategoryName2")
            var  trackingCategoryName2:String?=null
        )
    }
}
