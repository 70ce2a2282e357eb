/*
 * Holds one receipt line item that Gson reads from and writes to JSON, and that Android components
 * pass to each other as a Parcelable. The JSON keys come from the SerializedName annotations.
 * writeToParcel and the private Parcel constructor encode the fields in one fixed order, with each
 * nullable number or boolean placed behind a 0/1 presence flag. Equality and hashing look only at
 * id.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The taxrate property is filled from the "taxCode" JSON key, not a key of its own name. The price
 * property has no annotation, so Gson uses the property name itself.
 */
data class LineItem (

        @SerializedName("freshBooksCategoryId")
        var freshBooksCategoryId: String? = null,

        @SerializedName("freshBooksCategory")
        var freshBooksCategory:String? = null,

        @SerializedName("freshBooksTaxName")
        var freshBooksTaxName: String? = null,

        @SerializedName("freshBooksTaxPercent")
        var freshBooksTaxPercent: Float? = 0.0F,

        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("itemName")
        var itemName: String? = null,
        @SerializedName("qty")
        var qty: String? = null,
        @SerializedName("receiptId")
        var receiptId: Int? = null,
        @SerializedName("totalPrice")
        var totalPrice: String? = null,

        @SerializedName("sumOfTotalPrice")
        var sumOfTotalPrice: Double? = null,

        @SerializedName("taxAmount")
        var taxAmount: String? = null,

        @SerializedName("isTaxInclusive")
        var isTaxInclusive: Boolean? = null,

        @SerializedName("taxGroupId")
        var taxGroupId: String? = null,

        @SerializedName("taxGroupName")
        var taxGroupName: String? = null,

        @SerializedName("classId")
        var classId: String? = null,

        // Renamed getter avoids clashing with Object.getClass()
        @get:JvmName("getClass_2")
        @SerializedName("className")
        var `class`: String? = null,

        @SerializedName("taxCodeId")
        var taxCodeId: String? = null,

        @SerializedName("taxCode")
        var taxrate: Double? = null,

        @SerializedName("trackingCategory")
        var trackingCategory: TrackingCategory? = null,

        var price: String? = null
        ) : Parcelable {
    // The class name under the name of its getter, as some callers read it.
    var class_2: String?
        @JvmName("getClassName") get() = `class`
        @JvmName("setClassName") set(value) { `class` = value }

    // Returns 0, which declares no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The reads must follow exactly the order and types that writeToParcel uses, or every later
    // field is misread. Each nullable primitive first reads its flag int, and reads the value only
    // when the flag is nonzero.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() != 0) TrackingCategory.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()

    ) {
    }

    // For example, freshBooksTaxPercent = 7.5F writes the int 1 and then the float 7.5, while null
    // writes only the int 0, so the reader skips readFloat. Strings go straight through
    // writeString, which itself handles null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(freshBooksCategoryId)
        parcel.writeString(freshBooksCategory)
        parcel.writeString(freshBooksTaxName)
        if (freshBooksTaxPercent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(freshBooksTaxPercent!!)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(itemName)
        parcel.writeString(qty)
        if (receiptId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(receiptId!!)
        }
        parcel.writeString(totalPrice)
        if (sumOfTotalPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(sumOfTotalPrice!!)
        }
        parcel.writeString(taxAmount)
        if (isTaxInclusive == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The boolean is stored as the int 1 or 0 after its presence flag, and the reader
            // turns it back into a boolean with readInt() != 0.
            parcel.writeInt(if (isTaxInclusive == true) 1 else 0)
        }
        parcel.writeString(taxGroupId)
        parcel.writeString(taxGroupName)
        parcel.writeString(classId)
        parcel.writeString(`class`)
        parcel.writeString(taxCodeId)
        if (taxrate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(taxrate!!)
        }
        if (trackingCategory == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested category is written inline into the same parcel, so the reader must read
            // it back through TrackingCategory.CREATOR at this same position.
            trackingCategory!!.writeToParcel(parcel, flags)
        }

        parcel.writeString(price)

    }

    class Creator : Parcelable.Creator<LineItem> {
        override fun createFromParcel(parcel: Parcel): LineItem {
            return LineItem(parcel)
        }

        /**
         * The returned slots are all null, ready for the framework to fill.
         */
        override fun newArray(size: Int): Array<LineItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LineItem> = Creator()
    }


    // Replaces the data-class equality, so only id is compared and every other field is ignored,
    // for example in list contains or remove. The javaClass check rejects subclasses, and two
    // items whose ids are both null count as equal.
    override fun equals(other: Any?): Boolean {
        return if (other != null && javaClass.equals(other.javaClass)) {
            val item = other as LineItem
            this.id == (item.id)
        } else {
            false
        }
    }

    // Stays consistent with equals by hashing only id, so a null id hashes to 0.
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }




}
