/*
 * Holds the company id, connection id and email for a connection, and copies them to and from a
 * Parcel in the fixed order int, string, string.
 */
package com.calreria.mmcreceipt.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InsertMMCQBDConnectionResponse(
    @SerializedName("companyId")
    var companyId: Int,
    @SerializedName("connectionId")
    var connectionId: String,
    @SerializedName("emailId")
    var emailId: String
) : Parcelable {
    @SuppressLint("ParcelCreator")
    companion object CREATOR : Parcelable.Creator<InsertMMCQBDConnectionResponse> {
        /**
         * The !! reads expect non-null strings, which the non-null fields written by writeToParcel
         * supply; a null string in the parcel throws NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel) = InsertMMCQBDConnectionResponse(
            companyId = parcel.readInt(),
            connectionId = parcel.readString()!!,
            emailId = parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<InsertMMCQBDConnectionResponse>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(companyId)
        parcel.writeString(connectionId)
        parcel.writeString(emailId)
    }
}
