/*
 * Gson model of one role: a numeric id and its name.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class UserRoleResponse(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("role")
    var role: String? = null
)
