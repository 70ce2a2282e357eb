/*
 * Holds a category's full name and id from Gson-parsed JSON, with equality and hashing based on
 * the id alone.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class QBOCategoriesResponse(
    @SerializedName("fullyQualifiedName") var fullyQualifiedName: String? = null,
    @SerializedName("id") var id: String? = null,
) {

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        // Requires the exact same class, and two null ids count as equal.
        return if (other !== null && javaClass == other.javaClass) {
            val responseData = other as QBOCategoriesResponse
            id == responseData.id
        } else false

    }
}
