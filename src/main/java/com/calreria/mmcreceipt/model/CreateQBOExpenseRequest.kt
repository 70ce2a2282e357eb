/*
 * Models the JSON body of an expense-creation request, for Gson to write and read. The outer
 * object holds vendor details, an image URL and a document id. It also holds a nested PushExpenses
 * payload with the transaction date and total, an account, a list of expense lines and optional
 * tax detail. Every property is a nullable var with a default, so an instance can be built empty
 * and filled in step by step. Gson, unless set to serializeNulls, leaves null properties out of
 * its output.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class CreateQBOExpenseRequest(
    @SerializedName(value = "vendorName")
    var vendorName: String? = null,
    @SerializedName(value = "vendorAddress")
    var vendorAddress: String? = null,
    @SerializedName(value = "imageUrl")
    var imageUrl: String? = null,
    @SerializedName(value = "docId")
    var docId: Int? = null,
    @SerializedName(value = "pushExpenses")
    var pushExpenses: PushExpenses? = null
) {
    /**
     * Nested under "pushExpenses". Unlike the outer camelCase keys, its keys are capitalised, for
     * example "TxnDate" and "TotalAmt". The property names privateNote and
     * globalTaxCalculation do not affect the JSON.
     */
    data class PushExpenses(
        @SerializedName(value = "TxnDate")
        var txnDate: String? = null,
        @SerializedName(value = "TotalAmt")
        var totalAmt: Double? = null,
        @SerializedName(value = "AccountRef")
        var accountRef: AccountRef? = null,
        @SerializedName(value = "Line")
        var line: List<Line>? = null,
        @SerializedName(value = "PaymentType")
        var paymentType: String? = null,
        @SerializedName(value = "CurrencyRef")
        var currencyRef: CurrencyRef? = null,
        @SerializedName(value = "EntityRef")
        var entityRef: EntityRef? = null,
        @SerializedName(value = "PrivateNote")
        var privateNote: String? = null,
        @SerializedName(value = "GlobalTaxCalculation")
        var globalTaxCalculation: String? = null,
        @SerializedName(value = "TxnTaxDetail")
        var txnTaxDetail: TxnTaxDetail? = null
    ) {
        /**
         * One entry of the "Line" array. amount is a Double and nothing here ties the sum of line
         * amounts to totalAmt, so the caller must keep them consistent.
         */
        data class Line(
            @SerializedName(value = "AccountBasedExpenseLineDetail")
            var accountBasedExpenseLineDetail: AccountBasedExpenseLineDetail? = null,
            @SerializedName(value = "Amount")
            var amount: Double? = null,
            @SerializedName(value = "DetailType")
            var detailType: String? = null,
            @SerializedName(value = "Description")
            var description: String? = null,
            @SerializedName(value = "Id")
            var id: String? = null
        ) {
            /**
             * Its accountRef has the type declared just below, not PushExpenses.AccountRef. Both
             * have the same two fields, but Kotlin treats them as separate types; Gson writes them
             * identically.
             */
            data class AccountBasedExpenseLineDetail(
                @SerializedName(value = "AccountRef")
                var accountRef: AccountRef? = null,
                @SerializedName(value = "BillableStatus")
                var billableStatus: String? = null,
                @SerializedName(value = "CustomerRef")
                var customerRef: CustomerRef? = null,
                @SerializedName(value = "TaxCodeRef")
                var taxCodeRef: TaxCodeRef? = null,
                @SerializedName(value = "MarkupInfo")
                var markupInfo: MarkupInfo? = null,
                @SerializedName(value = "ClassRef")
                var classRef: ClassRef? = null
            ) {
                /**
                 * The keys are lowercase "name" and "value", unlike the capitalised keys that
                 * surround it.
                 */
                data class AccountRef(
                    @SerializedName(value = "name")
                    var name: String? = null,
                    @SerializedName(value = "value")
                    var value: String? = null
                )

                /**
                 * Writes only a "value" key, with no "name".
                 */
                data class CustomerRef(
                    @SerializedName(value = "value")
                    var value: String? = null
                )

                /**
                 * Name/value pair written under "TaxCodeRef" for a single line.
                 */
                data class TaxCodeRef(
                    @SerializedName(value = "name")
                    var name: String? = null,
                    @SerializedName(value = "value")
                    var value: String? = null
                )

                /**
                 * percent is the only property that defaults to 0.0 rather than null. A MarkupInfo
                 * built with no arguments therefore still writes "Percent": 0.0 instead of
                 * dropping the key.
                 */
                data class MarkupInfo(
                    @SerializedName(value = "Percent")
                    var percent: Double? = 0.0
                )

                data class ClassRef(
                    @SerializedName(value = "name")
                    var name: String? = null,
                    @SerializedName(value = "value")
                    var value: String? = null
                )
            }
        }

        /**
         * Type of PushExpenses.accountRef, which applies to the whole expense rather than to one
         * line.
         */
        data class AccountRef(
            @SerializedName(value = "name")
            var name: String? = null,
            @SerializedName(value = "value")
            var value: String? = null
        )

        /**
         * Writes only a "value" key.
         */
        data class CurrencyRef(
            @SerializedName(value = "value")
            var value: String? = null
        )

        /**
         * Writes only a "value" key.
         */
        data class EntityRef(
            @SerializedName(value = "value")
            var value: String? = null
        )

        /**
         * totalTax is typed Any?, so Gson writes whatever runtime value is assigned: 12.5 gives
         * 12.5, and "12.50" gives a quoted string. When reading, Gson turns a JSON number here
         * into a Double and a JSON object into a map.
         */
        data class TxnTaxDetail(
            @SerializedName(value = "TotalTax")
            var totalTax: Any? = null,
            @SerializedName(value = "TaxLine")
            var taxLine: List<TaxLine>? = null
        ) {
            /**
             * amount is Any? and follows the same writing and reading rules as totalTax.
             */
            data class TaxLine(
                @SerializedName(value = "TaxLineDetail")
                var taxLineDetail: TaxLineDetail? = null,
                @SerializedName(value = "Amount")
                var amount: Any? = null,
                @SerializedName(value = "DetailType")
                var detailType: String? = null,
                @SerializedName(value = "CustomField")
                var customField: CustomField? = null
            ) {
                /**
                 * percentBased is a nullable Boolean, so leaving it null drops the key instead of
                 * writing false. taxPercent and netAmountTaxable are Any? and behave like
                 * totalTax.
                 */
                data class TaxLineDetail(
                    @SerializedName(value = "TaxRateRef")
                    var taxRateRef: TaxRateRef? = null,
                    @SerializedName(value = "PercentBased")
                    var percentBased: Boolean? = null,
                    @SerializedName(value = "TaxPercent")
                    var taxPercent: Any? = null,
                    @SerializedName(value = "NetAmountTaxable")
                    var netAmountTaxable: Any? = null
                ) {
                    /**
                     * Name/value pair written under "TaxRateRef", two levels below TaxLine.
                     */
                    data class TaxRateRef(
                        @SerializedName(value = "name")
                        var name: String? = null,
                        @SerializedName(value = "value")
                        var value: String? = null
                    )
                }

                /**
                 * TaxCode and TaxCodeId are Strings, so they are written quoted even when they
                 * hold digits.
                 */
                data class CustomField(
                    @SerializedName(value = "TaxCode")
                    var taxCode: String? = null,
                    @SerializedName(value = "TaxCodeId")
                    var taxCodeId: String? = null
                )
            }
        }
    }
}
