/*
 * Holds a paged list of expense categories that Gson fills from the JSON keys named in
 * @SerializedName, and lets that list be passed through an Android Parcel. writeToParcel writes
 * the fields in a fixed order, and CREATOR.createFromParcel reads them back in the same order, so
 * the two must always be changed together. For the list, the outer class writes a count and then
 * has each Category write its own block; reading calls Category.CREATOR once per entry. Category
 * equality and hashing depend on categoryid alone.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FreshBooksCategoriesResponse(
    @SerializedName("categories")
    var categories: List<Category>? = null,
    @SerializedName("page")
    var page: Int? = null,
    @SerializedName("pages")
    var pages: Int? = null,
    @SerializedName("per_page")
    var perPage: Int? = null,
    @SerializedName("total")
    var total: Int? = null
) : Parcelable {

    // Each nullable value is preceded by a 0/1 presence flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the mutable property into a local lets Kotlin smart-cast it to non-null, which
        // it will not do on a var property.
        val categories = categories
        if (categories == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size goes before the items so that createFromParcel knows how many Category
            // blocks to read; for example, a list of 3 writes 1, 3, and then three Category
            // blocks.
            parcel.writeInt(categories.size)
            for (category in categories) {
                category.writeToParcel(parcel, flags)
            }
        }
        val page = page
        if (page == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(page)
        }
        val pages = pages
        if (pages == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pages)
        }
        val perPage = perPage
        if (perPage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(perPage)
        }
        val total = total
        if (total == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(total)
        }
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreshBooksCategoriesResponse> {
        override fun createFromParcel(parcel: Parcel): FreshBooksCategoriesResponse {
            // Reads must follow the write order exactly: the categories flag and its block first,
            // then page, pages, perPage and total.
            val categories = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<Category>(size)
                for (i in 0 until size) {
                    list.add(Category.CREATOR.createFromParcel(parcel))
                }
                list
            }
            // Kotlin evaluates arguments left to right, so each flag is read just before its
            // value. A 0 flag skips the value read, because the writer wrote no value for null;
            // page = 2 arrives as 1, 2, and a null page arrives as 0.
            return FreshBooksCategoriesResponse(
                categories,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Parcelable.Creator requires this for array creation; every slot starts out null.
         */
        override fun newArray(size: Int): Array<FreshBooksCategoriesResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each category entry has its own parcel layout, which mixes flagged ints and booleans with
     * strings that carry no flag.
     */
    data class Category(
        @SerializedName("category")
        var category: String? = null,
        @SerializedName("categoryid")
        var categoryid: Int? = null,
        @SerializedName("created_at")
        var createdAt: String? = null,
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("is_cogs")
        var isCogs: Boolean? = null,
        @SerializedName("is_editable")
        var isEditable: Boolean? = null,
        @SerializedName("parentid")
        var parentid: Int? = null,
        @SerializedName("updated_at")
        var updatedAt: String? = null,
        @SerializedName("vis_state")
        var visState: Int? = null
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Strings need no presence flag, because Parcel.writeString accepts null and
            // readString gives it back.
            parcel.writeString(category)
            val categoryid = categoryid
            if (categoryid == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(categoryid)
            }
            parcel.writeString(createdAt)
            val id = id
            if (id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(id)
            }
            val isCogs = isCogs
            if (isCogs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // A boolean is stored as its flag followed by 1 or 0 and is read back as readInt()
                // != 0; for example, isCogs = false writes 1, 0.
                parcel.writeInt(if (isCogs) 1 else 0)
            }
            val isEditable = isEditable
            if (isEditable == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (isEditable) 1 else 0)
            }
            val parentid = parentid
            if (parentid == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(parentid)
            }
            parcel.writeString(updatedAt)
            val visState = visState
            if (visState == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(visState)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Two Categories are equal when they share a class and a categoryid, whatever their names,
         * ids or dates; two entries whose categoryid is null also compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null || this::class.java != other::class.java) {
                return false
            }
            val category = other as Category

            return categoryid == category.categoryid

        }

        // Hash only categoryid so that hashCode agrees with equals.
        override fun hashCode(): Int {
            return categoryid?.hashCode() ?: 0
        }

        companion object CREATOR : Parcelable.Creator<Category> {
            override fun createFromParcel(parcel: Parcel): Category {
                // The arguments match the constructor and the write order: category, categoryid,
                // createdAt, id, isCogs, isEditable, parentid, updatedAt, visState.
                return Category(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
}
