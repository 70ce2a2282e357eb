/*
 * Holds the fields of a token request, which Gson maps to snake_case keys such as client_id and
 * grant_type. It also implements Parcelable, so it can travel between Android components. The
 * Parcel constructor must read the five strings in the same order that writeToParcel writes them.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FreshBooksTokenRequest(
    @field:SerializedName("client_id")
    var clientId: String? = null,

    @field:SerializedName("client_secret")
    var clientSecret: String?= null,

    @field:SerializedName("code")
    var code: String?= null,

    @field:SerializedName("grant_type")
    var grantType: String?= null,

    @field:SerializedName("redirect_uri")
    var redirectUri: String?= null,
) : Parcelable {
    /**
     * Reads the fields back as clientId, clientSecret, code, grantType and redirectUri, matching
     * the write order. Swapping two reads would silently mix up their values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientId)
        parcel.writeString(clientSecret)
        parcel.writeString(code)
        parcel.writeString(grantType)
        parcel.writeString(redirectUri)
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<FreshBooksTokenRequest> {
        override fun createFromParcel(parcel: Parcel): FreshBooksTokenRequest {
            return FreshBooksTokenRequest(parcel)
        }

        /**
         * Returns an array filled with nulls, which the caller fills in.
         */
        override fun newArray(size: Int): Array<FreshBooksTokenRequest?> {
            return arrayOfNulls(size)
        }
    }
}
