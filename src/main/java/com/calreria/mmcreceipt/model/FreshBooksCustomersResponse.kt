/*
 * Customer entry read by Gson, holding an id and an organization name.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class FreshBooksCustomersResponse(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("organization")
    var organization: String? = null
) {

    /**
     * Equal only to another FreshBooksCustomersResponse with the same id; organization is ignored,
     * and two null ids count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !== null && javaClass == other.javaClass) {
            id == (other as FreshBooksCustomersResponse).id
        } else false
    }

    /**
     * Matches equals: a null id hashes to 0.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
