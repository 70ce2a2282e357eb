/*
 * Gson model holding a company id and a nested access token, both nullable.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class XeroDisconnectRequest(
    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("tokenModel")
    var tokenModel: TokenModel? = null
) {
    /**
     * Nested so the token serializes under tokenModel.
     */
    data class TokenModel(
        @SerializedName("access_token")
        var accessToken: String? = null
    )
}
