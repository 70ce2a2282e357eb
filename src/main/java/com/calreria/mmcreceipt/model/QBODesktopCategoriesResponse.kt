/*
 * Carries a category name and id parsed by Gson, and defines equality and hashing on the id only.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class QBODesktopCategoriesResponse(@SerializedName("name") var name: String? = null,
                                        @SerializedName("id") var id: String? = null) {
    // Two categories are the same when their ids match, whatever their names.
    override fun equals(other: Any?): Boolean {
        return when {
            other == null -> false
            // Exact class match is required, so the cast below cannot fail.
            javaClass != other.javaClass -> false
            else -> {
                id == (other as QBODesktopCategoriesResponse).id
            }
        }
    }

    override fun hashCode(): Int {
        // Two null ids are equal, so a null id must hash to a fixed 0.
        return id?.hashCode() ?: 0
    }
}
