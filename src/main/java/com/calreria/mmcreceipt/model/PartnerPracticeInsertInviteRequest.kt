/*
 * Gson request body for creating an invite. Its PascalCase keys differ from the camelCase keys of
 * the pending-invite reply. Gson's default serialization omits any field left null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class PartnerPracticeInsertInviteRequest(
        @SerializedName("AccountantEmail")
        var accountantEmail: String? = null,
        @SerializedName("FName")
        var fName: String? = null,
        @SerializedName("IndividualEmail")
        var individualEmail: String? = null,
        @SerializedName("InviteBy")
        var inviteBy: String? = null,
        @SerializedName("IsAccepted")
        var isAccepted: Boolean? = null,
        @SerializedName("LName")
        var lName: String? = null,
        @SerializedName("Status")
        var status: String? = null
)
