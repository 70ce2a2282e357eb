package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class InsertNewReceiptRequest(
    @SerializedName("isReceiptDuplicate")
    var isReceiptDuplicate: Boolean? = null,
    @SerializedName("vendorName")
    var vendorName: String? = null,
    // The upload the entry stands for, as UploadImage answered it; InsertNewReceipt inserts it by this.
    @SerializedName("url")
    var url: String? = null
)
