/*
 * Models the JSON body of a bill-creation request for Gson, which maps each property to its JSON
 * key through @SerializedName. The top level uses camelCase keys for the vendor, image, document
 * id and payment account, and wraps the bill itself in PushBill, whose nested classes use
 * PascalCase keys such as TxnDate, Line and VendorRef. Every property is a nullable var that
 * defaults to null, so callers set only what they need, and Gson's default settings leave null
 * fields out of the output. Because every constructor parameter has a default, each class also
 * gets a no-argument constructor that Gson can use when reading JSON back.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike its nested types, this is a plain class rather than a data class, so two instances
 * compare by reference and toString prints no fields.
 */
class CreateQBOBillRequest(
    @SerializedName("vendorName")
    var vendorName : String ?= null,
    @SerializedName("vendorAddress")
    var vendorAddress : String ?=null,
    @SerializedName("imageUrl")
    var imageUrl  : String ?=null,
    @SerializedName("docId")
    var docId : Int ?=null,
    @SerializedName("pushBill")
    var pushBill : PushBill ?= null,
    @SerializedName("paymentAccountId")
    var paymentAccountId: String? = null,

    )
{
    /**
     * Holds the bill payload under the "pushBill" key. TotalAmt is a Double, so 12.5 serializes as
     * 12.5, while TxnDate and DueDate are sent exactly as the caller formatted them.
     */
    data class PushBill(
        @SerializedName("TxnDate")
        var txnDate : String ?= null,
        @SerializedName("TotalAmt")
        var totalAmt : Double ?= null,
        @SerializedName("DueDate")
        var dueDate : String ?= null,
        @SerializedName("Line")
        var line : List<Line> ?= null,
        @SerializedName("VendorRef")
        var vendorRef : VendorRef?= null,
        @SerializedName("CurrencyRef")
        var currencyRef : CurrencyRef ?= null,
        @SerializedName("DocNumber")
        var docNumber :String?=null,
        @SerializedName("PrivateNote")
        var privateNote : String ? = null,
        @SerializedName("GlobalTaxCalculation")
        var globalTaxCalculation : String ?= null,
        @SerializedName("TxnTaxDetail")
        var txnTaxDetail : TxnTaxDetail ?= null
    )
    {
        /**
         * One expense line of the bill. DetailType is a free string that the caller sets alongside
         * the matching accountBasedExpenseLineDetail object.
         */
        data class Line(
            @SerializedName("AccountBasedExpenseLineDetail")
            var accountBasedExpenseLineDetail : AccountBasedExpenseLineDetail ?= null,
            @SerializedName("Amount")
            var amount : Double ?=null,
            @SerializedName("DetailType")
            var detailType : String ? =null,
            @SerializedName("Description")
            var description : String ?=null,
            @SerializedName("Id")
            var id : String ?=null,

        ){
            /**
             * Groups the account, customer, tax code, markup and class references for an
             * account-based line. Each reference is its own small class so that it serializes as a
             * nested object, for example {"value":"7","name":"Meals"} for AccountRef.
             */
            data class AccountBasedExpenseLineDetail(
                @SerializedName("AccountRef")
                var accountRef : AccountRef ?= null,
                @SerializedName("BillableStatus")
                var billableStatus : String ?= null,
                @SerializedName("CustomerRef")
                var customerRef : CustomerRef ?= null,
                @SerializedName("TaxCodeRef")
                var taxCodeRef : TaxCodeRef ?= null,
                @SerializedName("MarkupInfo")
                var markupInfo : MarkupInfo ?=null,
                @SerializedName("ClassRef")
                var classRef : ClassRef ?=null,
            )
            {
                data class AccountRef(
                    @SerializedName("value")
                    var value : String ?= null,
                    @SerializedName("name")
                    var name  : String ?=null
                )

                data class CustomerRef(
                    @SerializedName("value")
                    var value : String?= null
                )

                /**
                 * TaxCodeRef and ClassRef both write lowercase "name" and "value" keys, unlike the
                 * PascalCase keys of the classes that contain them.
                 */
                data class TaxCodeRef (@SerializedName("name")
                                       var name : String ?=null,

                                       @SerializedName("value")
                                       var value : String ?=null)

                data class MarkupInfo (@SerializedName("Percent")
                                       var percent:Double ?=null)

                data class ClassRef (@SerializedName("name")
                                     var name:String ?=null,

                                     @SerializedName("value")
                                     var value:String ?=null)



            }
        }
        data class VendorRef(
            @SerializedName("value")
            var value : String ?=null
        )
        data class CurrencyRef(
            @SerializedName("value")
            var value : String ?=null
        )

        /**
         * TotalTax is typed Any and defaults to 0, so an untouched instance still writes
         * "TotalTax":0. Gson picks the adapter from the runtime value, which lets a caller store
         * an Int, a Double or a String here. When reading, Gson's default handling turns a JSON
         * number in this field into a Double, so 0 comes back as 0.0.
         */
        data class TxnTaxDetail(
            @SerializedName("TotalTax")
            var totalTax : Any ?=0,
            @SerializedName("TaxLine")
            var taxLine : List<TaxLine> ?=null
        )
        {
            /**
             * Amount is also typed Any but has no default, so it is left out unless set.
             * CustomField carries the TaxCode and TaxCodeId strings.
             */
            data class TaxLine(
                @SerializedName("TaxLineDetail")
                var taxLineDetail : TaxLineDetail?=null,
                @SerializedName("Amount")
                var amount :Any?=null,
                @SerializedName("DetailType")
                var detailType : String ?=null,
                @SerializedName("CustomField")
                var customField : CustomField?=null
            )
            {
                /**
                 * NetAmountTaxable defaults to 0 and TaxPercent to null, so a detail created with
                 * no arguments writes only "NetAmountTaxable":0 under Gson's default settings.
                 */
                data class TaxLineDetail(
                    @SerializedName("TaxRateRef")
                    var taxRateRef : TaxRateRef?=null,
                    @SerializedName("PercentBased")
                    var percentBased : Boolean?=null,
                    @SerializedName("TaxPercent")
                    var taxPercent : Any ?=null,
                    @SerializedName("NetAmountTaxable")
                    var netAmountTaxable : Any?=0,

                )
                {
                    data class TaxRateRef (@SerializedName("name")
                                           var name : String ?=null,

                                           @SerializedName("value")
                                           var value : String ?=null)
                }

                data class CustomField (@SerializedName("TaxCode")
                                        var taxCode : String ?=null,

                                        @SerializedName("TaxCodeId")
                                        var taxCodeId : String ?=null)
            }
        }



    }

    data class PrimaryEmailAddr (@SerializedName("Address")
                                 var address  :String ?=null)



    data class WebAddr (@SerializedName("URI")
                        var uri : String ?=null)




    /**
     * The property is named freeFromNumber but writes the "FreeFormNumber" key, the same key that
     * Mobile uses.
     */
    data class PrimaryPhone (@SerializedName("FreeFormNumber")
                             var freeFromNumber  :String ?=null)



    data class Mobile (@SerializedName("FreeFormNumber")
                       var freeFromNumber: String ?=null)


    /**
     * The street lines map to Line1 through Line3 and the region maps to CountrySubDivisionCode.
     * The parameters are declared as city, country, line3, line2, line1, an order that differs
     * from the usual reading order, so named arguments keep values from landing in the wrong
     * field.
     */
    data class BillAddr (@SerializedName("City")
                         var city  : String ?=null,

                         @SerializedName("Country")
                         var country: String ?=null,

                         @SerializedName("Line3")
                         var line3: String ?=null,

                         @SerializedName("Line2")
                         var line2:String ?=null,

                         @SerializedName("Line1")
                         var line1  :String ?=null,

                         @SerializedName("PostalCode")
                         var postalCode : String ?=null,

                         @SerializedName("CountrySubDivisionCode")
                         var countrySubDivisionCode  : String ?=null)


}
