/*
 * Gson model that holds only a user's first and last name, both nullable.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class GetUserByRoleResponse(
    @SerializedName("firstName")
    var firstName: String? = null,
    @SerializedName("lastName")
    var lastName: String? = null
)
