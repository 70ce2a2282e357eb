/*
 * Gson and Parcelable model of one receipt or bill document. It holds vendor, bill, bank
 * statement, category, tax, currency, payment and review fields, plus its line items. Every
 * property is a nullable var with a null default.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class ReceiptModel(
    @SerializedName("accountNumber") var accountNumber: String? = null,
    @SerializedName("addMarkupFB") var addMarkupFB: Boolean? = null,
    @SerializedName("bankStateTo") var bankStateTo: String? = null,
    @SerializedName("bankStatementFrom") var bankStatementFrom: String? = null,
    @SerializedName("bankStatementUrl") var bankStatementUrl: String? = null,
    @SerializedName("billDate") var billDate: String? = null,
    @SerializedName("billNumber") var billNumber: String? = null,
    @SerializedName("category") var category: String? = null,
    @SerializedName("categoryId") var categoryId: String? = null,
    @SerializedName("clientId") var clientId: @RawValue Any? = null,
    @SerializedName("createdDate") var createdDate: String? = null,
    @SerializedName("currency") var currency: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("id") var id: Int? = null,
    @SerializedName("includeReceiptFB") var includeReceiptFB: Boolean? = null,
    @SerializedName("isArchived") var isArchived: Boolean? = null,
    @SerializedName("isQueuedToQuickBooksDesktop") var isQueuedToQuickBooksDesktop: Boolean? = null,
    @SerializedName("isReceiptDuplicate") var isReceiptDuplicate: Boolean? = null,
    @SerializedName("isReceiptIncompleteForPush") var isReceiptIncompleteForPush: Boolean? = null,
    @SerializedName("isReceiptRead") var isReceiptRead: Boolean? = null,
    @SerializedName("isRejected") var isRejected: Boolean? = null,
    @SerializedName("isTaxInclusive") var isTaxInclusive: Boolean? = null,
    @SerializedName("lineItems") var lineItems: List<LineItem>? = null,
    @SerializedName("markAsBillable") var markAsBillable: Boolean? = null,
    @SerializedName("markupPercentFB") var markupPercentFB: Double? = null,
    @SerializedName("nameOfBank") var nameOfBank: String? = null,
    @SerializedName("note") var note: String? = null,
    @SerializedName("offlinReceiptType") var offlinReceiptType: String? = null,
    @SerializedName("offlineReceiptName") var offlineReceiptName: String? = null,
    @SerializedName("paymentAccount") var paymentAccount: String? = null,
    @SerializedName("paymentAccountId") var paymentAccountId: String? = null,
    @SerializedName("phoneNumber") var phoneNumber: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("subtotal") var subtotal: String? = null,
    @SerializedName("symbol") var symbol: String? = null,
    @SerializedName("taxAmount") var taxAmount: Double? = null,
    @SerializedName("taxRate") var taxRate: String? = null,
    @SerializedName("taxRateId") var taxRateId: String? = null,
    @SerializedName("taxType") var taxType: String? = null,
    @SerializedName("totalAmount") var totalAmount: Double? = null,
    @SerializedName("uploadedBy") var uploadedBy: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("vendorAddress") var vendorAddress: String? = null,
    @SerializedName("vendorName") var vendorName: String? = null
) : Parcelable
