/*
 * Nested Gson shape of a user detail answer: response holds a list of business memberships, and
 * each membership wraps one business with an id and a name.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class FreshBooksUserDetailResponse(
    @SerializedName("response")
    var response: Response? = null
) {
    data class Response(
        @SerializedName("businessMemberships")
        var businessMemberships: List<BusinessMembership>? = null
    ) {
        /**
         * Any level can be null, so a business name is reached through safe calls, e.g.
         * response?.businessMemberships?.firstOrNull()?.business?.name.
         */
        data class BusinessMembership(
            @SerializedName("business")
            var business: Business? = null
        ) {
            data class Business(
                @SerializedName("id")
                var id: Int? = null,
                @SerializedName("name")
                var name: String? = null
            )
        }
    }
}
