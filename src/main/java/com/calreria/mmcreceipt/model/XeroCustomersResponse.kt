/*
 * Gson model of a customer contact: a contactID and a name.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class XeroCustomersResponse(
    @SerializedName("contactID")
    var contactID: String? = null,
    @SerializedName("name")
    var name: String? = null
) {

    /**
     * Identity is contactID only, so a set keeps one entry per contactID, and a null contactID
     * hashes to 0.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !== null && javaClass == other.javaClass) {
            contactID == (other as XeroCustomersResponse).contactID
        } else false
    }

    override fun hashCode(): Int {
        return contactID?.hashCode() ?: 0
    }
}
