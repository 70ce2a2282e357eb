/*
 * Sends one expense, reusing CreateExpenseRequest.Expense, together with company id, URL, billable
 * flag and document id.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class CreateMultipleExpenseRequest(
    @SerializedName("CompanyId")
    var companyId: Int? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("isBillable")
    var billable: Boolean? = null,
    @SerializedName("docId")
    var docId: Int? = null,
    @SerializedName("expense")
    var expense: CreateExpenseRequest.Expense? = null
)
