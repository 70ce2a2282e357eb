/*
 * Gson request body pairing an email address with the integration it applies to.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class FreshBookUserDetailByEmailIDIntegrationReq(
    @SerializedName("emailId")
    var emailId: String? = null,
    @SerializedName("integrationWith")
    var integrationWith: String? = null
)
