/*
 * Holds one tax group record that Gson fills from the JSON keys in the annotations, and carries it
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep
 * the same order: four strings, then rate, then the five flags in declaration order. Equality
 * depends on name alone, so two groups with different ids but the same name count as one in sets,
 * maps and contains checks.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QBOTaxGroup(
		@SerializedName("taxCode") var taxCode: String? = null,
		@SerializedName("taxCodeId") var taxCodeId: String? = null,
		@SerializedName("id") var id:String = "",
		@SerializedName("name") var name:String = "",
		@SerializedName("rate") var rate:Double? = 0.0,
		@SerializedName("canApplyToAssets") var canApplyToAssets:Boolean? = false,
		@SerializedName("canApplyToEquity") var canApplyToEquity:Boolean? = false,
		@SerializedName("canApplyToExpenses") var canApplyToExpenses:Boolean? = false,
		@SerializedName("canApplyToLiabilities") var canApplyToLiabilities:Boolean? = false,
		@SerializedName("canApplyToRevenue") var canApplyToRevenue:Boolean? = false) : Parcelable {

    override fun equals(other: Any?): Boolean {
        // Compares exact runtime classes rather than using an is-check, so only another
        // QBOTaxGroup can match.
        if (other == null || this::class.java != other::class.java) {
            return false
        }
        val taxGroup = other as QBOTaxGroup
        // Ids, rates and flags are ignored here, e.g. "GST" with rate 5.0 equals "GST" with rate
        // 0.0.
        return name == taxGroup.name
    }

    // Equality is by name only, so the hash must be too
    override fun hashCode(): Int {
        return name.hashCode()
    }

    // Each nullable number or flag is preceded by an int telling whether a value follows
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taxCode)
        parcel.writeString(taxCodeId)
        parcel.writeString(id)
        parcel.writeString(name)
        // A null rate writes only the 0 marker and no double, so the reader must check the marker
        // before reading a double.
        if (rate == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeDouble(rate!!)
        }
        if (canApplyToAssets == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // True is stored as 1 and false as 0, and the reader treats any nonzero value as true.
            parcel.writeInt(if (canApplyToAssets!!) 1 else 0)
        }
        if (canApplyToEquity == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (canApplyToEquity!!) 1 else 0)
        }
        if (canApplyToExpenses == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (canApplyToExpenses!!) 1 else 0)
        }
        if (canApplyToLiabilities == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (canApplyToLiabilities!!) 1 else 0)
        }
        if (canApplyToRevenue == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (canApplyToRevenue!!) 1 else 0)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QBOTaxGroup> {
        override fun createFromParcel(parcel: Parcel): QBOTaxGroup {
            // Arguments are evaluated left to right, so every read consumes the parcel in write
            // order; for each flag the second readInt runs only when the presence marker is
            // nonzero.
            return QBOTaxGroup(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true,
                    if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true,
                    if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true,
                    if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true,
                    if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true)
        }

        /**
         * Android uses this to allocate typed arrays when unparcelling collections of groups.
         */
        override fun newArray(size: Int): Array<QBOTaxGroup?> {
            return arrayOfNulls(size)
        }
    }

}
