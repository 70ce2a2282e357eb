package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class InsertNewReceiptRequest(
    @SerializedName("isReceiptDuplicate")
    var isReceiptDuplicate: Boolean? = null,
    @SerializedName("vendorName")
    var vendorName: String? = null
)
