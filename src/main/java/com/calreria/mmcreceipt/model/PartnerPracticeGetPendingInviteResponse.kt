/*
 * Gson model for a pending-invite reply: the outer object holds a success flag and a list of
 * invite records. Each record maps camelCase JSON keys onto nullable fields, and any key absent
 * from the JSON leaves its field null.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable vars, so callers must check success and data for null before reading
 * the list; nothing here rejects an empty array.
 */
data class PartnerPracticeGetPendingInviteResponse(
        @SerializedName("data")
        var data: List<Data>? = null,
        @SerializedName("success")
        var success: Boolean? = null
){

    /**
     * fName/lName and firstName/lastName come from separate JSON keys, so either pair may be null
     * while the other is set.
     */
    data class Data(

            @SerializedName("accountantEmail")
            var accountantEmail: String? = null,
            @SerializedName("company")
            var company: String? = null,
            @SerializedName("companyId")
            var companyId: Int? = null,
            @SerializedName("createdDate")
            var createdDate: String? = null,
            @SerializedName("fName")
            var fName: String? = null,
            @SerializedName("id")
            var id: Int? = null,
            @SerializedName("individualEmail")
            var individualEmail: String? = null,
            @SerializedName("inviteBy")
            var inviteBy: String? = null,
            @SerializedName("isAccepted")
            var isAccepted: Boolean? = null,
            @SerializedName("lName")
            var lName: String? = null,
            @SerializedName("status")
            var status: String? = null,
            @SerializedName("firstName")
            var firstName: String? = null,
            @SerializedName("lastName")
            var lastName: String? = null

    )

}
