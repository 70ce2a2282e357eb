/*
 * Maps a token response's snake_case JSON keys onto nullable properties through Gson and makes the
 * object Parcelable. The CREATOR companion rebuilds instances through the Parcel constructor,
 * which must read the fields in exactly the order writeToParcel writes them: access token,
 * created-at, expires-in, refresh token, scope and token type.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FreshBooksTokenResponse(

        @SerializedName("access_token")
        var accessToken:String?=null,

        @SerializedName("created_at")
        var createdAt:Int?=null,

        @SerializedName("expires_in")
        var expiresIn:Int?=null,

        @SerializedName("refresh_token")
        var refreshToken:String?=null,

        @SerializedName("scope")
        var scope:String?=null,

        @SerializedName("token_type")
        var tokenType:String?=null

):Parcelable {
    companion object CREATOR : Parcelable.Creator<FreshBooksTokenResponse> {
        override fun createFromParcel(parcel: Parcel): FreshBooksTokenResponse {
            return FreshBooksTokenResponse(parcel)
        }

        override fun newArray(size: Int): Array<FreshBooksTokenResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The strings are read directly. Each Int is read as a flag first, and the value is read only
     * when the flag is non-zero, so a flag of 0 yields null and the sequence 1, 3600 yields 3600.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        // A nullable Int cannot be written directly, so a presence flag comes first. For example,
        // a null createdAt writes a single 0, while an expiresIn of 3600 writes 1 followed by
        // 3600.
        if (createdAt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            createdAt?.let { parcel.writeInt(it) }
        }
        if (expiresIn == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            expiresIn?.let { parcel.writeInt(it) }
        }
        parcel.writeString(refreshToken)
        parcel.writeString(scope)
        parcel.writeString(tokenType)
    }

    override fun describeContents(): Int {
        return 0
    }
}
