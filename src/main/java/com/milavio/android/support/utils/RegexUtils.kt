/*
 * "19912345678" matches; ten digits, or a second digit of 2, does not.
 */
package com.milavio.android.support.utils

object RegexUtils {

    /**
     * A mainland China mobile number: 11 digits starting with 1 and a second digit of 3 to 9.
     */
    fun isMobilePhoneNumber(s: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(s)
}
