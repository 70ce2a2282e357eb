/*
 * Carries integration credentials, company and account selections, mapped to JSON keys by Gson and
 * passed between Android components as a Parcelable. writeToParcel and Creator.createFromParcel
 * must agree on field order: two strings, three flagged numbers, then three strings. A change to
 * one that is not mirrored in the other shifts every later read.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SaveFreshBooksDetailsRequest (
    @SerializedName("AccessToken")
    var accessToken: String? = null,
    @SerializedName("RefreshToken")
    var refreshToken: String? = null,
    @SerializedName("CompanyId")
    var companyId: Int? = null,
    @SerializedName("TokenExpiresIn")
    var tokenExpiresIn: Long? = null,
    @SerializedName("TokenCreatedAt")
    var tokenCreatedAt: Long? = null,
    @SerializedName("integrationWith")
    var integrationWith: String? = null,
    @SerializedName("selectedFreshBooksBusinessName")
    var selectedFreshBooksBusinessName: String? = null,
    @SerializedName("selectedAccountId")
    var selectedAccountId: String? = null
): Parcelable {

    /**
     * The bitmask is 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        // Copied to a local because a var property cannot be smart cast to non-null.
        val companyId = this.companyId
        if (companyId == null) {
            // For example, companyId 5 writes 1 then 5, while null writes only 0.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(companyId)
        }
        val tokenExpiresIn = this.tokenExpiresIn
        if (tokenExpiresIn == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(tokenExpiresIn)
        }
        val tokenCreatedAt = this.tokenCreatedAt
        if (tokenCreatedAt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(tokenCreatedAt)
        }
        parcel.writeString(integrationWith)
        parcel.writeString(selectedFreshBooksBusinessName)
        parcel.writeString(selectedAccountId)
    }

    class Creator : Parcelable.Creator<SaveFreshBooksDetailsRequest> {
        // Nullable numbers are preceded by a presence flag (0 = null)
        override fun createFromParcel(parcel: Parcel): SaveFreshBooksDetailsRequest {
            // Kotlin evaluates arguments left to right, so each flag is read before its value, in
            // write order.
            return SaveFreshBooksDetailsRequest(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SaveFreshBooksDetailsRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaveFreshBooksDetailsRequest> = Creator()
    }
}
