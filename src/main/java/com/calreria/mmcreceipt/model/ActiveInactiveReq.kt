/*
 * Gson request body with a company id, an active flag and a user id, all nullable.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ActiveInactiveReq(
    @SerializedName("companyId") var companyId: Int? = null,
    @SerializedName("isActive") var isActive: Boolean? = null,
    @SerializedName("userId") var userId: Int? = null

)
