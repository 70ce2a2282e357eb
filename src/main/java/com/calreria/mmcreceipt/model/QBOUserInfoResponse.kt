/*
 * Gson model of user info: email, given and family name, and the sub identifier string, each
 * nullable.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class QBOUserInfoResponse(
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("familyName")
    var familyName: String? = null,
    @SerializedName("givenName")
    var givenName: String? = null,
    @SerializedName("sub")
    var sub: String? = null
)
