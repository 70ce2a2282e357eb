/*
 * Holds a suggestion record as returned in JSON, under lowercase names unlike the request's
 * capitalized ones, and moves it through Android parcels. writeToParcel and createFromParcel walk
 * the nine fields in the same order, eight strings and one int, because a parcel is read back by
 * position alone.
 */
package com.calreria.mmcreceipt.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InsertsuggestionResponse(
    @SerializedName("clientEmail")
    var clientEmail: String,
    @SerializedName("clientName")
    var clientName: String,
    @SerializedName("companyId")
    var companyId: Int,
    @SerializedName("createdDate")
    var createdDate: String,
    @SerializedName("integrationWith")
    var integrationWith: String,
    @SerializedName("modifiedDate")
    var modifiedDate: String,
    @SerializedName("status")
    var status: String,
    @SerializedName("suggestion")
    var suggestion: String,
    @SerializedName("userId")
    var userId: String
) : Parcelable {
    @SuppressLint("ParcelCreator")
    companion object CREATOR : Parcelable.Creator<InsertsuggestionResponse> {
        /**
         * Reads in exactly the write order; companyId is the third value, so moving it in only one
         * of the two methods would shift every later read and assign dates, status and suggestion
         * to the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel) = InsertsuggestionResponse(
            clientEmail = parcel.readString()!!,
            clientName = parcel.readString()!!,
            companyId = parcel.readInt(),
            createdDate = parcel.readString()!!,
            integrationWith = parcel.readString()!!,
            modifiedDate = parcel.readString()!!,
            status = parcel.readString()!!,
            suggestion = parcel.readString()!!,
            userId = parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<InsertsuggestionResponse>(size)
    }

    override fun describeContents() = 0

    /**
     * Every field is non-null, so no presence flags are written, unlike the nullable id in the
     * connection request.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientEmail)
        parcel.writeString(clientName)
        parcel.writeInt(companyId)
        parcel.writeString(createdDate)
        parcel.writeString(integrationWith)
        parcel.writeString(modifiedDate)
        parcel.writeString(status)
        parcel.writeString(suggestion)
        parcel.writeString(userId)
    }
}
