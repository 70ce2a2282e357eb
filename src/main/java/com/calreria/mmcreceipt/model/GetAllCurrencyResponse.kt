/*
 * Holds a currency code and symbol parsed by Gson and makes them Parcelable, writing and reading
 * the two strings in the same order. Identity rests on the code alone, which affects set
 * membership and list lookups.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GetAllCurrencyResponse(
        @SerializedName("code")
        var code: String?=null,
        @SerializedName("symbol")
        var symbol: String?=null
):Parcelable {
    companion object CREATOR : Parcelable.Creator<GetAllCurrencyResponse> {
        override fun createFromParcel(parcel: Parcel): GetAllCurrencyResponse {
            return GetAllCurrencyResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetAllCurrencyResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads code before symbol, matching the write order; swapping either side would exchange the
     * two values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Only code is compared, so the same code with different symbols counts as equal, and two null
     * codes are equal. hashCode mirrors this and returns 0 for a null code.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && javaClass == other.javaClass) {
            val that = other as GetAllCurrencyResponse
            return code == that.code
        } else {
            return false
        }
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(symbol)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        return code?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GetAllCurrencyResponse(code=$code, symbol=$symbol)"
    }

}
