/*
 * Holds up to two chosen tracking options, each as a category id and name plus an option id and
 * name. It moves them through a Parcel by hand rather than with Parcelize.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TrackingCategory(
    @SerializedName("optionId1")
    var optionId1: String? = null,
    @SerializedName("optionId2")
    var optionId2: String? = null,
    @SerializedName("optionName1")
    var optionName1: String? = null,
    @SerializedName("optionName2")
    var optionName2: String? = null,
    @SerializedName("trackingCategoryId1")
    var trackingCategoryId1: String? = null,
    @SerializedName("trackingCategoryId2")
    var trackingCategoryId2: String? = null,
    @SerializedName("trackingCategoryName1")
    var trackingCategoryName1: String? = null,
    @SerializedName("trackingCategoryName2")
    var trackingCategoryName2: String? = null
) : Parcelable {

    /**
     * Reads the eight strings in the order writeToParcel writes them: both option ids, both option
     * names, both category ids, both category names. Reordering one side alone swaps values
     * silently.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * writeString accepts null and readString returns it, so unset fields survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(optionId1)
        parcel.writeString(optionId2)
        parcel.writeString(optionName1)
        parcel.writeString(optionName2)
        parcel.writeString(trackingCategoryId1)
        parcel.writeString(trackingCategoryId2)
        parcel.writeString(trackingCategoryName1)
        parcel.writeString(trackingCategoryName2)
    }

    /**
     * 0 means no file descriptors among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires, which Android looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<TrackingCategory> {
        override fun createFromParcel(parcel: Parcel): TrackingCategory {
            return TrackingCategory(parcel)
        }

        /**
         * An array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<TrackingCategory?> {
            return arrayOfNulls(size)
        }
    }
}
