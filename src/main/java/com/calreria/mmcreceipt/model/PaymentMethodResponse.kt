/*
 * Holds a Gson-mapped payment method and implements Parcelable by hand so it can be written to and
 * rebuilt from a Parcel. hashCode follows the same single field that equals compares, which keeps
 * hash-based sets and maps consistent. writeToParcel and Creator.createFromParcel must keep one
 * field order, because the strings are read back by position.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentMethodResponse(
    @SerializedName("id")
    var id:String? = null,
    @SerializedName("fullyQualifiedName")
    var fullyQualifiedName:String? = null,
    @SerializedName("accountType")
    var accountType:String? = null,
    @SerializedName("currentBalance")
    var currentBalance:String? = null,
    @SerializedName("classification")
    var classification:String? = null
): Parcelable {
    // Two payment methods are the same when their fully qualified names match
    override fun equals(other: Any?): Boolean {
        // The exact class check rejects subclasses, and two instances whose names are both null
        // compare equal.
        if (other != null && javaClass == other.javaClass) {
            other as PaymentMethodResponse
            return fullyQualifiedName == other.fullyQualifiedName
        }
        return false
    }

    /**
     * A null name hashes to 0, which matches equals treating all null-named instances as equal.
     */
    override fun hashCode(): Int {
        return fullyQualifiedName?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the constructor argument order that createFromParcel uses when
     * reading.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(fullyQualifiedName)
        out.writeString(accountType)
        out.writeString(currentBalance)
        out.writeString(classification)
    }

    class Creator : Parcelable.Creator<PaymentMethodResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentMethodResponse {
            return PaymentMethodResponse(parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PaymentMethodResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethodResponse> = Creator()
    }

}
