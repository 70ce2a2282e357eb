/*
 * Gson model of a category with an id, code, type and name.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ReckonCategoriesResponse(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("code")
    var code: String? = null,
    @SerializedName("categoryType")
    var categoryType: String? = null,
    @SerializedName("name")
    var name: String? = null
) {

    /**
     * Equality and hash use id only, so entries with the same id match even when code, type or
     * name differ; null ids equal each other.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !== null && javaClass == other.javaClass) {
            id == (other as ReckonCategoriesResponse).id
        } else false
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
