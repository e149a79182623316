/*
 * Spells an amount of yuan in capital Chinese numerals. The amount is rounded to two places and
 * its integer part is cut into groups of four digits. Each group is read with 拾, 佰 and 仟 and
 * closed by its group word, and the fraction becomes 角 and 分. One pending-zero flag carries across
 * digits and groups, so a run of zeros prints a single 零, and only when a nonzero digit follows
 * it.
 */
package com.welnolio.cgw.utils

import java.math.BigDecimal
import java.math.RoundingMode

object MoneyUtils {

    private const val DIGITS = "零壹贰叁肆伍陆柒捌玖"
    private val UNITS = arrayOf("", "拾", "佰", "仟")
    private val GROUP_UNITS = arrayOf("", "万", "亿", "万亿")

    /**
     * An amount of yuan in capital Chinese numerals, rounded to the fen: "35.0" gives "叁拾伍元整",
     * "1005.5" gives "壹仟零伍元伍角". Throws on text that is not a non-negative amount.
     */
    fun convertIntegerToHanStr(amount: String): String {
        val value = BigDecimal(amount).setScale(2, RoundingMode.HALF_UP)
        // Below 10^16 the integer part has at most 16 digits, which is four groups, so GROUP_UNITS
        // is never indexed past its end; BigDecimal has already thrown on text that is not a
        // number.
        require(value.signum() >= 0 && value < BigDecimal("10000000000000000")) { "金额超出范围：$amount" }
        val integer = value.toBigInteger().toString()
        // Example: for 1005.50 the remainder is 0.50, which moved two places gives 50 fen.
        val cents = value.remainder(BigDecimal.ONE).movePointRight(2).toInt()
        val sb = StringBuilder()
        if (integer != "0") {
            var zeroPending = false
            // Rounds the digit count up to whole groups: 100000 has 6 digits, so 2 groups, padded
            // to 00100000.
            val groupCount = (integer.length + 3) / 4
            val padded = integer.padStart(groupCount * 4, '0')
            for (group in 0 until groupCount) {
                val digits = padded.substring(group * 4, group * 4 + 4)
                if (digits == "0000") {
                    zeroPending = sb.isNotEmpty()
                    continue
                }
                for (i in 0 until 4) {
                    val digit = digits[i] - '0'
                    if (digit == 0) {
                        // Leading zeros come before anything is written, so they never set the
                        // flag.
                        zeroPending = sb.isNotEmpty()
                    } else {
                        if (zeroPending) sb.append('零')
                        zeroPending = false
                        sb.append(DIGITS[digit]).append(UNITS[3 - i])
                    }
                }
                sb.append(GROUP_UNITS[groupCount - 1 - group])
            }
            sb.append('元')
        }
        if (cents == 0) {
            return if (sb.isEmpty()) "零元整" else sb.append('整').toString()
        }
        val jiao = cents / 10
        val fen = cents % 10
        // With no 角, a 零 joins the yuan to the 分, so 1.05 gives 壹元零伍分, while 0.05 gives just 伍分.
        if (jiao > 0) sb.append(DIGITS[jiao]).append('角') else if (sb.isNotEmpty()) sb.append('零')
        if (fen > 0) sb.append(DIGITS[fen]).append('分')
        return sb.toString()
    }
}
