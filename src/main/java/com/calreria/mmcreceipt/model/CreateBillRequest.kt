/*
 * Describes a bill-creation body for Gson, pairing a document id, URL and vendor with a nested
 * Bill of number, currency and issue date.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class CreateBillRequest(
    @SerializedName("bill")
    var bill: Bill? = null,
    @SerializedName("docId")
    var docId: Int? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("vendor")
    var vendor: String? = null
) {
    /**
     * Nested keys are snake_case while the outer keys are camelCase.
     */
    data class Bill(
        @SerializedName("bill_number")
        var billNumber: String? = null,
        @SerializedName("currency_code")
        var currencyCode: String? = null,
        @SerializedName("issue_date")
        var issueDate: String? = null
    )
}
