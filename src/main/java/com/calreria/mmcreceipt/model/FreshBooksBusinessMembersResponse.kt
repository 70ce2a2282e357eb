/*
 * Business member record that Gson fills from JSON and that Android can pass between components as
 * a Parcelable. writeToParcel and CREATOR.createFromParcel form a pair: values go out and come
 * back in one fixed order, so any field added or moved must change both sides alike.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FreshBooksBusinessMembersResponse(
    @SerializedName("account_id")
    var accountId: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("isSelected")
    var isSelected: Boolean? = null,
    @SerializedName("isSubscribed")
    var isSubscribed: Boolean? = null,
    @SerializedName("canPushFreshBooksBill")
    var canPushFreshBooksBill: Boolean? = null,
    @SerializedName("is_owner")
    var is_owner: Boolean? = null
) : Parcelable {

    // Nullable values are written as a presence flag (0/1) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountId)
        // Copied to a local because a mutable var property cannot be smart-cast to non-null after
        // the check.
        val id = id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For example, id 7 is written as 1, 7, while a null id writes just 0.
            parcel.writeInt(id)
        }
        parcel.writeString(name)
        val isSelected = isSelected
        if (isSelected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Booleans become two ints: true gives 1, 1 and false gives 1, 0.
            parcel.writeInt(if (isSelected) 1 else 0)
        }
        val isSubscribed = isSubscribed
        if (isSubscribed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSubscribed) 1 else 0)
        }
        val canPushFreshBooksBill = canPushFreshBooksBill
        if (canPushFreshBooksBill == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (canPushFreshBooksBill) 1 else 0)
        }
        val isOwner = is_owner
        if (isOwner == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isOwner) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        // Zero: no file descriptors are written.
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds the static field it needs to rebuild the
     * object.
     */
    companion object CREATOR : Parcelable.Creator<FreshBooksBusinessMembersResponse> {
        override fun createFromParcel(parcel: Parcel): FreshBooksBusinessMembersResponse {
            return FreshBooksBusinessMembersResponse(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FreshBooksBusinessMembersResponse?> {
            return arrayOfNulls(size)
        }
    }

}
