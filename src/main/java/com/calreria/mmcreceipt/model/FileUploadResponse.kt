/*
 * Gson model of an upload reply carrying a message, a success flag, the parsed receipts as insert
 * requests, and a nested company setting.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class FileUploadResponse(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("receiptModel")
    var receiptModel: List<InsertNewReceiptRequest>? = null,
    @SerializedName("success")
    var success: Boolean? = null,
    @SerializedName("companySettingModel")
    var companysettingModel: companySettingModel? = null

) {
    data class companySettingModel(
        @SerializedName("isOnlyOCRAndStorage")
        var isOnlyOCRAndStorage: Boolean? = null
    )
}
