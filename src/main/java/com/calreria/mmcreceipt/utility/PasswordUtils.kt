package com.calreria.mmcreceipt.utility

import java.security.SecureRandom

object PasswordUtils {

    private const val UPPER_CASE = "ABCDEFGHJKLMNPQRSTUVWXYZ"
    private const val LOWER_CASE = "abcdefghijkmnopqrstuvwxyz"
    private const val DIGITS = "23456789"
    private const val SPECIAL = "@#$%&*!?"
    private const val PASSWORD_LENGTH = 10

    private val random = SecureRandom()

    /**
     * A random password of PASSWORD_LENGTH characters with at least one upper case letter, one
     * lower case letter, one digit and one special character, in random order.
     */
    fun generatePassword(): String {
        val all = UPPER_CASE + LOWER_CASE + DIGITS + SPECIAL
        val chars = mutableListOf(
            UPPER_CASE[random.nextInt(UPPER_CASE.length)],
            LOWER_CASE[random.nextInt(LOWER_CASE.length)],
            DIGITS[random.nextInt(DIGITS.length)],
            SPECIAL[random.nextInt(SPECIAL.length)]
        )
        while (chars.size < PASSWORD_LENGTH) {
            chars.add(all[random.nextInt(all.length)])
        }
        chars.shuffle(random)
        return chars.joinToString("")
    }
}
