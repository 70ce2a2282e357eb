/*
 * Describes the JSON shape of a query response that carries company details, as nested Kotlin
 * classes whose keys Gson maps through @SerializedName. Data nests top-down: the response holds a
 * QueryResponse, which holds a list of CompanyInfo, each holding address, contact, metadata and
 * name/value objects. Every property is a mutable var that is nullable with a null default, except
 * the one in PrimaryPhone. An absent key therefore leaves null at any level, and callers must
 * null-check each step down.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * The time value is kept as the raw string from the JSON and is never parsed.
 */
data class QBOCompanyInfoResponse (
        @SerializedName("QueryResponse")
        var queryResponse: QueryResponse? = null,
        @SerializedName("time")
        var time: String? = null
) {
    /**
     * companyInfo may be null or empty. maxResults is stored as received and is never checked
     * against the list size.
     */
    data class QueryResponse (
            @SerializedName("CompanyInfo")
            var companyInfo: List<CompanyInfo>? = null,
            @SerializedName("maxResults")
            var maxResults: Int? = null
    ) {
        /**
         * Start date, fiscal month and SyncToken stay plain strings. Equality of two instances
         * also depends on PrimaryPhone and WebAddr, which compare by identity.
         */
        data class CompanyInfo (
                @SerializedName("CompanyAddr")
                var companyAddr: CompanyAddr? = null,
                @SerializedName("CompanyName")
                var companyName: String? = null,
                @SerializedName("CompanyStartDate")
                var companyStartDate: String? = null,
                @SerializedName("Country")
                var country: String? = null,
                @SerializedName("CustomerCommunicationAddr")
                var customerCommunicationAddr: CustomerCommunicationAddr? = null,
                @SerializedName("domain")
                var domain: String? = null,
                @SerializedName("Email")
                var email: Email? = null,
                @SerializedName("FiscalYearStartMonth")
                var fiscalYearStartMonth: String? = null,
                @SerializedName("Id")
                var id: String? = null,
                @SerializedName("LegalAddr")
                var legalAddr: LegalAddr? = null,
                @SerializedName("LegalName")
                var legalName: String? = null,
                @SerializedName("MetaData")
                var metaData: MetaData? = null,
                @SerializedName("NameValue")
                var nameValue: List<NameValue>? = null,
                @SerializedName("PrimaryPhone")
                var primaryPhone: PrimaryPhone? = null,
                @SerializedName("sparse")
                var sparse: Boolean? = null,
                @SerializedName("SupportedLanguages")
                var supportedLanguages: String? = null,
                @SerializedName("SyncToken")
                var syncToken: String? = null,
                @SerializedName("WebAddr")
                var webAddr: WebAddr? = null
        ) {
            // Both timestamps stay unparsed strings, so ordering them needs parsing by the caller.
            data class MetaData(
                    @SerializedName("CreateTime")
                    var createTime: String? = null,
                    @SerializedName("LastUpdatedTime")
                    var lastUpdatedTime: String? = null
            )

            // CompanyAddr, CustomerCommunicationAddr and LegalAddr have identical fields but are
            // distinct types. Moving a value from one to another means copying each field.
            data class CompanyAddr(
                    @SerializedName("City")
                    var city: String? = null,
                    @SerializedName("Country")
                    var country: String? = null,
                    @SerializedName("CountrySubDivisionCode")
                    var countrySubDivisionCode: String? = null,
                    @SerializedName("Id")
                    var id: String? = null,
                    @SerializedName("Line1")
                    var line1: String? = null,
                    @SerializedName("PostalCode")
                    var postalCode: String? = null
            )

            data class CustomerCommunicationAddr(
                    @SerializedName("City")
                    var city: String? = null,
                    @SerializedName("Country")
                    var country: String? = null,
                    @SerializedName("CountrySubDivisionCode")
                    var countrySubDivisionCode: String? = null,
                    @SerializedName("Id")
                    var id: String? = null,
                    @SerializedName("Line1")
                    var line1: String? = null,
                    @SerializedName("PostalCode")
                    var postalCode: String? = null
            )

            // Same fields as CompanyAddr, but a LegalAddr cannot be passed where a CompanyAddr is
            // expected.
            data class LegalAddr(
                    @SerializedName("City")
                    var city: String? = null,
                    @SerializedName("Country")
                    var country: String? = null,
                    @SerializedName("CountrySubDivisionCode")
                    var countrySubDivisionCode: String? = null,
                    @SerializedName("Id")
                    var id: String? = null,
                    @SerializedName("Line1")
                    var line1: String? = null,
                    @SerializedName("PostalCode")
                    var postalCode: String? = null
            )

            // This is a plain class, not a data class, so equals and hashCode use identity. Two
            // CompanyInfo objects holding the same phone number compare unequal unless they share
            // this instance. The property name differs from its key, FreeFormNumber.
            class PrimaryPhone(
                    @SerializedName("FreeFormNumber")
                    var freeFromNumber: String
            )

            data class Email(
                    @SerializedName("Address")
                    var address: String? = null
            )

            // Has no fields, so any content under WebAddr in the JSON is dropped. Like
            // PrimaryPhone, it compares by identity.
            class WebAddr
            // Entries keep the order of the JSON array, and duplicate names are kept as separate
            // items.
            data class NameValue(
                    @SerializedName("Name")
                    var name: String? = null,
                    @SerializedName("Value")
                    var value: String? = null
            )
        }
    }

}
