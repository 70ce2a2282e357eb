/*
 * Holds a category id and name read by Gson, and replaces the data-class equality so only the id
 * decides equality and hashing.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class DefaultMMCCategoryResponse(
    @SerializedName("freshBooksCategoryId")
    var freshBooksCategoryId: String? = null,
    @SerializedName("freshBooksCategory")
    var freshBooksCategory: String? = null
) {
    // Two categories are equal when their ids match, whatever the category name
    override fun equals(other: Any?): Boolean {
        if (other == null || javaClass != other.javaClass) return false
        other as DefaultMMCCategoryResponse
        return freshBooksCategoryId == other.freshBooksCategoryId
    }

    /**
     * Matches equals: a null id hashes to 0, and two null ids compare equal.
     */
    override fun hashCode(): Int = freshBooksCategoryId?.hashCode() ?: 0
}
