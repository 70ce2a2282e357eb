/*
 * Holds a receipt update as one request body whose JSON keys come from the @SerializedName
 * annotations, not from the Kotlin property names. The keys mix casings, such as "BillDate",
 * "clientId" and "Include_Receipt_FB", and must match exactly. Being Parcelable, the object can
 * also be passed between Android components in a Bundle or Intent.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every property is nullable and has a default, so a partly filled request can be built, and by
 * default Gson leaves null fields out of the JSON. clientId is the exception: it defaults to 0
 * rather than null, so it is sent as 0 unless changed. It is typed Any? and marked RawValue, so
 * whatever it holds must be a type Parcel can write. The list is sent under the singular key
 * "lineItem".
 */
@Parcelize
data class UpdateReceiptStatusRequest(
    @SerializedName("Assignto") var assignto: String? = null,
    @SerializedName("BillDate") var billDate: String? = null,
    @SerializedName("BillNumber") var billNumber: String? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("lineItem") var lineItems: List<LineItem>? = null,
    @SerializedName("Id") var id: Int? = null,
    @SerializedName("Quantity") var quantity: String? = null,
    @SerializedName("TaxAmount") var taxAmount: Double? = null,
    @SerializedName("TaxType") var taxType: String? = null,
    @SerializedName("TotalAmount") var totalAmount: Double? = null,
    @SerializedName("UnitPrice") var unitPrice: Double? = null,
    @SerializedName("VendorName") var vendorName: String? = null,
    @SerializedName("VendorAddress") var vendorAddress: String? = null,
    @SerializedName("PhoneNumber") var phoneNumber: String? = null,
    @SerializedName("clientId") var clientId: @kotlinx.parcelize.RawValue Any? = 0,
    @SerializedName("companyName") var companyName: String? = null,
    @SerializedName("currency") var currency: String? = null,
    @SerializedName("markAsBillable") var markAsBillable: Boolean? = null,
    @SerializedName("subtotal") var subtotal: String? = null,
    @SerializedName("categoryId") var categoryId: String? = null,
    @SerializedName("category") var category: String? = null,
    @SerializedName("Include_Receipt_FB") var includeReceiptFB: Boolean? = null,
    @SerializedName("Markup_Percent_FB") var markupPercentFB: Double? = null,
    @SerializedName("Add_Markup_FB") var addMarkupFB: Boolean? = null,
    @SerializedName("isTaxInclusive") var isTaxInclusive: Boolean? = null,
    @SerializedName("note") var note: String? = null,
    @SerializedName("paymentAccountId") var paymentAccountId: String? = null,
    @SerializedName("paymentAccount") var paymentAccount: String? = null,
    @SerializedName("taxRateId") var taxRateId: String? = null,
    @SerializedName("taxRate") var taxRate: String? = null,
) : Parcelable
