package com.calreria.mmcreceipt.utility

/**
 * userId does not follow declaration order: USER is 4 and OWNER is 5, so ordinal is not userId.
 */
enum class UserType(@get:JvmName("userTypeName") val userType : String, val userId: Int?){

    ADMINISTRATOR("Administrator",1),
    MANAGER("Manager",2),
    ACCOUNTANT("Accountant",3),
    OWNER("Owner",5),
    USER("Employee",4);

    // The same as userType, for the callers that ask for it as a function.
    fun getUserType(): String = userType

    override fun toString(): String {
        return "UserType(userType=$userType)"
    }

}
