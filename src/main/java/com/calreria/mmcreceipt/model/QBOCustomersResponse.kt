/*
 * Holds a customer's full name and id from Gson-parsed JSON, with equality and hashing keyed only
 * on the id.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class QBOCustomersResponse(
    @SerializedName("fullyQualifiedName") var fullyQualifiedName: String? = null,
    @SerializedName("id") var id: String? = null,
) {

    override fun equals(other: Any?): Boolean {
        // Only an exact class match passes, and two null ids compare equal.
        return if (other !== null && javaClass == other.javaClass) {
            val response = other as QBOCustomersResponse
            id == response.id
        } else false

    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
