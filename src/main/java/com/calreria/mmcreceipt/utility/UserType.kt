package com.calreria.mmcreceipt.utility

/**
 * userId does not follow declaration order: USER is 4 and OWNER is 5, so ordinal is not userId.
 */
enum class UserType( val userType : String, val userId: Int?){

    ADMINISTRATOR("Administrator",1),
    MANAGER("Manager",2),
    ACCOUNTANT("Accountant",3),
    OWNER("Owner",5),
    USER("Employee",4);

    override fun toString(): String {
        return "UserType(userType=$userType)"
    }

}
