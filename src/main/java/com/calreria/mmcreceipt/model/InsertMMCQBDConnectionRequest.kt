/*
 * Carries a company id and email between JSON, under the Gson field names, and Android parcels.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order, since a parcel stores
 * values by position without names.
 */
package com.calreria.mmcreceipt.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InsertMMCQBDConnectionRequest(

    @SerializedName("companyId")
    var companyId: Int? = null,
    @SerializedName("emailId")
    var emailId: String? = null
) : Parcelable {
    @SuppressLint("ParcelCreator")
    companion object CREATOR : Parcelable.Creator<InsertMMCQBDConnectionRequest> {
        /**
         * Reads the flag first and reads the id only when the flag is nonzero, so a null id,
         * written as a single 0, leaves the next read on the email string.
         */
        override fun createFromParcel(parcel: Parcel) = InsertMMCQBDConnectionRequest(
            companyId = if (parcel.readInt() == 0) null else parcel.readInt(),
            emailId = parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<InsertMMCQBDConnectionRequest>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag precedes the nullable id
        val companyId = companyId
        if (companyId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(companyId)
        }
        parcel.writeString(emailId)
    }
}
