/*
 * Holds a country parsed by Gson and makes it Parcelable through the CREATOR companion and the
 * Parcel constructor, which read the ID flag, the name and the code in the order writeToParcel
 * writes them. Equality and hashing depend only on countryID.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GetAllCountriesResponse(
        @SerializedName("countryID")
        var countryID: Int?=null,
        @SerializedName("countryName")
        var countryName: String?=null,
        @SerializedName("isO3")
        var isO3: String?=null
):Parcelable {
    companion object CREATOR : Parcelable.Creator<GetAllCountriesResponse> {
        override fun createFromParcel(parcel: Parcel): GetAllCountriesResponse {
            return GetAllCountriesResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetAllCountriesResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the presence flag and then the ID only when the flag is non-zero, followed by the two
     * strings.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Only countryID is compared, so two entries with the same ID but different names are equal,
     * and two entries with null IDs are equal. hashCode keeps to this rule by hashing the ID
     * alone.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && javaClass == other.javaClass) {
            val that = other as GetAllCountriesResponse
            return countryID == that.countryID
        } else {
            return false
        }
    }
    /**
     * The inner writeInt(1) runs while the outer call's argument is evaluated, so it lands before
     * the ID. For example, ID 42 produces 1 then 42, and a null ID produces a single 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag 1 followed by the value, or a single 0 when absent
        parcel.writeInt(countryID?.let {
            parcel.writeInt(1)
            countryID
        } ?: 0)
        parcel.writeString(countryName)
        parcel.writeString(isO3)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        return countryID?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GetAllCountriesResponse(countryID=$countryID, countryName=$countryName, isO3=$isO3)"
    }

}
