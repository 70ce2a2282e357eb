/*
 * Models a request body that carries one expense, in two forms: Gson JSON keyed by the
 * SerializedName values, and an Android Parcel for passing between components. Each class writes
 * its fields in declaration order in writeToParcel, and its Parcel constructor reads them back in
 * that same order. The nested Amount, Attachment and TaxAmount1 objects are written inline by
 * Expense, and Expense in turn is written inline by CreateExpenseRequest. A nullable number,
 * boolean or nested object is written as an int presence flag followed by its value, while a
 * string is written directly. Any added, removed or reordered field must be changed in both the
 * writer and the reader, or every later field will be read from the wrong bytes.
 */
package com.calreria.mmcreceipt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Wraps a single optional Expense under the JSON key "expense".
 */
data class CreateExpenseRequest(
    @SerializedName("expense")
    var expense: Expense? = null
) : Parcelable {
    /**
     * Consumes the flag written first by writeToParcel: 0 means the expense was null and nothing
     * follows, otherwise the Expense fields follow at once and Expense's own reader takes them.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else Expense.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable nested values are preceded by a 0/1 presence flag
        expense?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    /**
     * Nothing here writes file descriptors, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR so the platform can rebuild this class from a Parcel;
     * newArray only sizes an array of nulls.
     */
    companion object CREATOR : Parcelable.Creator<CreateExpenseRequest> {
        override fun createFromParcel(parcel: Parcel): CreateExpenseRequest {
        return CreateExpenseRequest(parcel)
    }

        override fun newArray(size: Int): Array<CreateExpenseRequest?> {
        return arrayOfNulls(size)
    }
    }

    /**
     * Every property is nullable, but clientid defaults to 0 and markupPercent to 0.0, so a
     * default-built Expense writes those two with flag 1 rather than as null.
     */
    data class Expense(
        @SerializedName("account_name")
        var accountName: String? = null,
        @SerializedName("always_remember")
        var alwaysRemember: Boolean? = null,
        @SerializedName("amount")
        var amount: Amount? = null,
        @SerializedName("attachment")
        var attachment: Attachment? = null,
        @SerializedName("author_name")
        var authorName: String? = null,
        @SerializedName("category_name")
        var categoryName: String? = null,
        @SerializedName("categoryid")
        var categoryid: String? = null,
        @SerializedName("clientid")
        var clientid: Int? = 0,
        @SerializedName("date")
        var date: String? = null,
        @SerializedName("has_receipt")
        var hasReceipt: Boolean? = null,
        @SerializedName("include_receipt")
        var includeReceipt: Boolean? = null,
        @SerializedName("invoiceid")
        var invoiceid: String? = null,
        @SerializedName("is_cogs")
        var isCogs: Boolean? = null,
        @SerializedName("markup_percent")
        var markupPercent: Double? = 0.0,
        @SerializedName("notes")
        var notes: String? = null,
        @SerializedName("staffid")
        var staffid: Int? = null,
        @SerializedName("status")
        var status: String? = null,
        @SerializedName("taxAmount1")
        var taxAmount1: TaxAmount1? = null,
        @SerializedName("taxName1")
        var taxName1: String? = null,
        @SerializedName("taxName2")
        var taxName2: String? = null,
        @SerializedName("taxPercent1")
        var taxPercent1: Int? = null,
        @SerializedName("taxPercent2")
        var taxPercent2: String? = null,
        @SerializedName("transactionid")
        var transactionid: String? = null,
        @SerializedName("vendor")
        var vendor: String? = null
    ) : Parcelable {
        // Reads all 24 fields in writeToParcel's order. Arguments run left to right, so each flag
        // is read before its value, and the value is read only when the flag is nonzero. For
        // example, alwaysRemember = false was written as 1, 0 and comes back as false after two
        // ints are read. A null was written as a single 0, so only one int is consumed.
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else Amount.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Attachment.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else TaxAmount1.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        // Write order here defines the binary layout that the Parcel constructor above depends on.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(accountName)
            alwaysRemember?.let {
                parcel.writeInt(1)
                // A boolean takes two ints: the presence flag, then 1 for true or 0 for false,
                // which the reader turns back with != 0.
                parcel.writeInt(if (it) 1 else 0)
            } ?: parcel.writeInt(0)
            amount?.let {
                parcel.writeInt(1)
                // The nested object has no length prefix, so the reader must take exactly Amount's
                // two strings before moving on to attachment.
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
            attachment?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
            parcel.writeString(authorName)
            parcel.writeString(categoryName)
            parcel.writeString(categoryid)
            // A clientid of 0 is written as 1, 0, which keeps it distinct from a null clientid,
            // written as a lone 0.
            clientid?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(date)
            hasReceipt?.let {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } ?: parcel.writeInt(0)
            includeReceipt?.let {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } ?: parcel.writeInt(0)
            parcel.writeString(invoiceid)
            isCogs?.let {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } ?: parcel.writeInt(0)
            markupPercent?.let {
                parcel.writeInt(1)
                // The double goes after its int flag, and the reader calls readDouble only after
                // seeing a nonzero flag.
                parcel.writeDouble(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(notes)
            staffid?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(status)
            taxAmount1?.let {
                parcel.writeInt(1)
                // Written inline like amount and attachment, so it occupies exactly TaxAmount1's
                // two strings in the stream.
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
            parcel.writeString(taxName1)
            parcel.writeString(taxName2)
            // taxPercent1 is an Int and needs a flag; taxPercent2 is a String and is written
            // directly, so both readers must keep these two different encodings.
            taxPercent1?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(taxPercent2)
            parcel.writeString(transactionid)
            parcel.writeString(vendor)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Expense's reader is called directly by CreateExpenseRequest's Parcel constructor after
        // the presence flag has been consumed.
        companion object CREATOR : Parcelable.Creator<Expense> {
            override fun createFromParcel(parcel: Parcel): Expense {
                return Expense(parcel)
            }

            override fun newArray(size: Int): Array<Expense?> {
                return arrayOfNulls(size)
            }
        }

        // The monetary value and its code are held as two strings under the JSON keys "amount" and
        // "code".
        data class Amount(
            @SerializedName("amount")
            var amount: String? = null,
            @SerializedName("code")
            var code: String? = null
        ) : Parcelable {
            /**
             * Reads amount, then code, mirroring the order in writeToParcel.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()
            )

            /**
             * Written with no flag of its own, because Expense has already written the presence
             * flag for this object.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(amount)
                parcel.writeString(code)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Amount> {
                override fun createFromParcel(parcel: Parcel): Amount {
                    return Amount(parcel)
                }

                override fun newArray(size: Int): Array<Amount?> {
                    return arrayOfNulls(size)
                }
            }
        }

        // Holds the three string fields sent with an expense's attachment under the JSON keys
        // shown.
        data class Attachment(
            @SerializedName("expenseid")
            var expenseid: String? = null,
            @SerializedName("jwt")
            var jwt: String? = null,
            @SerializedName("media_type")
            var mediaType: String? = null
        ) : Parcelable {
            /**
             * Reads expenseid, jwt and mediaType in the same order writeToParcel writes them.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(expenseid)
                parcel.writeString(jwt)
                parcel.writeString(mediaType)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Attachment> {
                override fun createFromParcel(parcel: Parcel): Attachment {
                    return Attachment(parcel)
                }

                override fun newArray(size: Int): Array<Attachment?> {
                    return arrayOfNulls(size)
                }
            }
        }

        // Has the same two-string shape and JSON keys as Amount, but is a separate type with its
        // own CREATOR.
        data class TaxAmount1(
            @SerializedName("amount")
            var amount: String? = null,
            @SerializedName("code")
            var code: String? = null
        ) : Parcelable {
            /**
             * Reads amount, then code, matching TaxAmount1's writeToParcel.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()
            )

            /**
             * Expense calls this after writing the flag 1 for a non-null taxAmount1.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(amount)
                parcel.writeString(code)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TaxAmount1> {
                override fun createFromParcel(parcel: Parcel): TaxAmount1 {
                    return TaxAmount1(parcel)
                }

                override fun newArray(size: Int): Array<TaxAmount1?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
