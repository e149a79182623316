/*
 * Bitwise helpers for Byte that first widen it to its unsigned value 0..255, so sign bits never
 * spread into shifts or masks, plus two-digit lowercase hex rendering.
 */
package com.milavio.android.support.extensions

// Hex digits of the high and low nibble
fun Byte.char(): Pair<Char, Char> = Pair(
    Character.forDigit(ushr(4).toInt(), 16),
    Character.forDigit(and(0x0F).toInt(), 16))

/**
 * Always two characters, keeping the leading zero: 10 gives "0a", -1 gives "ff".
 */
fun Byte.string(): String = with(char()) {
    return "$first$second"
}

infix fun Byte.and(other: Int): Byte {
    return (toInt() and 0xff and other).toByte()
}

infix fun Byte.or(other: Int): Byte {
    return (toInt() and 0xff or other).toByte()
}

infix fun Byte.shl(count: Int): Byte {
    return ((toInt() and 0xff) shl count).toByte()
}

infix fun Byte.shr(count: Int): Byte {
    return ((toInt() and 0xff) shr count).toByte()
}

infix fun Byte.ushr(count: Int): Byte {
    return ((toInt() and 0xff) ushr count).toByte()
}

infix fun Byte.xor(other: Int): Byte {
    return (toInt() and 0xff xor other).toByte()
}
