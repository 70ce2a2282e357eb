package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class AuthorizeWithXeroRequest(
    @SerializedName("companyId")
    var companyId: Int? = null
)
