/*
 * Carries an upload's type, its notes and its Uris between components as a Parcelable.
 * writeToParcel writes the type, the note list, the Uri count and then each Uri. Creator reads the
 * fields back in that same order, so the two methods must change together.
 */
package com.calreria.mmcreceipt.activities.image_preview

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class UploadImageData(
    var uploadType: String? = null,
    var descriptionnote: ArrayList<String>,
    var listUri: ArrayList<Uri>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uploadType)
        parcel.writeStringList(descriptionnote)
        // The count goes first so that createFromParcel knows how many Uris to read back.
        parcel.writeInt(listUri.size)
        for (uri in listUri) {
            parcel.writeParcelable(uri, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<UploadImageData> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): UploadImageData {
            val uploadType = parcel.readString()
            val descriptionnote = parcel.createStringArrayList() as ArrayList<String>
            val size = parcel.readInt()
            // The list is presized to the written count and is then filled with one readParcelable
            // per Uri.
            val listUri = ArrayList<Uri?>(size)
            for (i in 0 until size) {
                listUri.add(parcel.readParcelable(UploadImageData::class.java.classLoader))
            }
            return UploadImageData(uploadType, descriptionnote, listUri as ArrayList<Uri>)
        }

        override fun newArray(size: Int): Array<UploadImageData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android looks up when it rebuilds the
         * object from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UploadImageData> = Creator()
    }
}
