/*
 * Gson model of one account category, with optional bank and credit card detail objects nested
 * inside it. Equality is reduced to id alone, since equals and hashCode both look only at that
 * field. As a result, sets and maps treat two categories with the same id as one entry even when
 * their names differ. The toString override still prints every field.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

data class ZarMoneyCategoriesResponse(
    @SerializedName("accountNr")
    var accountNr: String? = null,
    @SerializedName("accountType")
    var accountType: String? = null,
    @SerializedName("active")
    var active: Boolean? = null,
    @SerializedName("bankAccountDetails")
    var bankAccountDetails: BankAccountDetails? = null,
    @SerializedName("creditCardAccountDetails")
    var creditCardAccountDetails: CreditCardAccountDetails? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null
){
    // Two categories are equal when they have the same id
    override fun equals(other: Any?): Boolean {

        // A subclass instance or any other type is never equal to this one, because the runtime
        // classes must match exactly.
        if (other == null || this.javaClass != other.javaClass) {
            return false
        }

        // The nullable ids are compared with ==, so two categories that both lack an id count as
        // equal. Ids 5 and 5 match even when the accounts differ.
        return this.id == (other as ZarMoneyCategoriesResponse).id

    }

    /**
     * The result depends on id alone, matching equals. With id = 5 that
     * gives 5, whatever the other fields hold.
     */
    override fun hashCode(): Int {

        return id?.hashCode() ?: 0

    }

    /**
     * Lists all seven constructor fields in declaration order, and the nested details print
     * through their own data-class toString.
     */
    override fun toString(): String {

        return "ZarMoneyCategoriesResponse(" +
                "accountNr=$accountNr, " +
                "accountType=$accountType, " +
                "active=$active, " +
                "bankAccountDetails=$bankAccountDetails, " +
                "creditCardAccountDetails=$creditCardAccountDetails, " +
                "id=$id, " +
                "name=$name" +
                ")"

    }

    /**
     * Nested under bankAccountDetails, its generated equality compares both of its fields, unlike
     * the outer class.
     */
    data class BankAccountDetails(
        @SerializedName("bankAccountNumber")
        var bankAccountNumber: String? = null,
        @SerializedName("bankName")
        var bankName: String? = null
    )

    /**
     * Holds only the bank name for a credit card account.
     */
    data class CreditCardAccountDetails(
        @SerializedName("bankName")
        var bankName: String? = null
    )
}
