/*
 * Describes a JSON request body for creating a bill, built for Gson. The outer class holds
 * request-level fields with camelCase keys and wraps one PushBillXero payload whose keys are
 * mostly PascalCase. That payload holds one Contacts and a list of Line items. Contacts holds
 * lists of Addresses and Phones, and each Line holds Tracking entries. Every property is nullable
 * and defaults to null, so callers can fill any subset, and Gson's default settings leave null
 * properties out of the output.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * A plain class, not a data class, so unlike its nested types it gets no generated equals,
 * hashCode or toString.
 */
class CreateXeroBillRequest(

    @SerializedName("vendorName")
    var vendorName: String? = null,

    @SerializedName("note")
    var note: String? = null,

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
    var companyId: Int? = null,

    @SerializedName("PushBillXero")
    var pushBillXero: PushBillXero? = null
) {

    /**
     * Serialized under the key "PushBillXero". The property named line maps to the JSON key
     * "LineItems". Date and DueDate are plain strings, so the caller chooses their format.
     */
    data class PushBillXero(

        @SerializedName("Type")
        var type: String? = null,

        @SerializedName("Contacts")
        var contacts: Contacts? = null,

        @SerializedName("LineItems")
        var line: List<Line>? = null,

        @SerializedName("Date")
        var date: String? = null,

        @SerializedName("DueDate")
        var dueDate: String? = null,

        @SerializedName("LineAmountTypes")
        var lineAmountTypes: String? = null,

        @SerializedName("InvoiceNumber")
        var invoiceNumber: String? = null,

        @SerializedName("Reference")
        var reference: String? = null,

        @SerializedName("CurrencyCode")
        var currencyCode: String? = null,

        @SerializedName("Status")
        var status: String? = null
    ) {

        /**
         * Serialized as a single object under "Contacts", not as an array. The two flags use the
         * lowercase-first keys "isSupplier" and "isCustomer", unlike the PascalCase keys beside
         * them.
         */
        data class Contacts(

            @SerializedName("ContactID")
            var contactID: String? = null,

            @SerializedName("Name")
            var name: String? = null,

            @SerializedName("isSupplier")
            var isSupplier: Boolean? = null,

            @SerializedName("isCustomer")
            var isCustomer: Boolean? = null,

            @SerializedName("Addresses")
            var addresses: List<Addresses>? = null,

            @SerializedName("Phones")
            var phones: List<Phones>? = null
        ) {

            data class Addresses(

                @SerializedName("AddressType")
                var addressType: String? = null,

                @SerializedName("AddressLine1")
                var addressLine1: String? = null
            )

            data class Phones(

                @SerializedName("PhoneType")
                var phoneType: String? = null,

                @SerializedName("PhoneNumber")
                var phoneNumber: String? = null
            )
        }

        /**
         * Quantity, UnitAmount and TaxAmount are strings, so they are written as JSON strings,
         * while TaxRate is a Double and is written as a number, such as 10.0. The property
         * trackingCategory is serialized under "tracking".
         */
        data class Line(

            @SerializedName("LineItemID")
            var lineItemID: String? = null,

            @SerializedName("Description")
            var description: String? = null,

            @SerializedName("Quantity")
            var quantity: String? = null,

            @SerializedName("UnitAmount")
            var unitAmount: String? = null,

            @SerializedName("AccountCode")
            var accountCode: String? = null,

            @SerializedName("TaxType")
            var taxType: String? = null,

            @SerializedName("TaxName")
            var taxName: String? = null,

            @SerializedName("TaxAmount")
            var taxAmount: String? = null,

            @SerializedName("TaxRate")
            var taxRate: Double? = null,

            @SerializedName("tracking")
            var trackingCategory: List<Tracking>? = null
        ) {

            /**
             * All keys here start lowercase, matching the "tracking" key rather than the
             * PascalCase keys of Line.
             */
            data class Tracking(
                @SerializedName("option")
                var option: String? = null,

                @SerializedName("name")
                var name: String? = null,

                @SerializedName("trackingCategoryID")
                var trackingCategoryID: String? = null,

                @SerializedName("trackingOptionID")
                var trackingOptionID: String? = null
            )
        }
    }
}
