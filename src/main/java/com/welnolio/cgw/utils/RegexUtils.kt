/*
 * Checks user input against fixed patterns; the mobile check is delegated, and each other check
 * builds its Regex anew on every call.
 */
package com.welnolio.cgw.utils

object RegexUtils {

    fun isMobilePhoneNumber(s: String): Boolean = com.milavio.android.support.utils.RegexUtils.isMobilePhoneNumber(s)

    /**
     * 6 to 16 letters or digits.
     */
    fun isPassword(s: String): Boolean = Regex("^[A-Za-z0-9]{6,16}$").matches(s)

    /**
     * A 15-digit ID card number, or 17 digits followed by a digit or X.
     */
    fun isIdCard(s: String): Boolean = Regex("^(\\d{15}|\\d{17}[\\dXx])$").matches(s)
}
