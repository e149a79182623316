/*
 * Hashes a file's whole content with MD5, SHA-1, SHA-256 or SHA-512 and returns the digest as
 * lowercase hex, two characters per byte via Byte.string.
 */
package com.milavio.android.support.extensions

import java.io.File
import java.security.MessageDigest

/**
 * The whole file is read into memory at once; the 16-byte MD5 digest gives 32 characters.
 */
fun File.md5(): String {
    return MessageDigest.getInstance("MD5")
        .digest(readBytes())
        .map { it.string() }
        .joinToString("")
}

fun File.sha1(): String {
    return MessageDigest.getInstance("SHA-1")
        .digest(readBytes())
        .map { it.string() }
        .joinToString("")
}

fun File.sha256(): String {
    return MessageDigest.getInstance("SHA-256")
        .digest(readBytes())
        .map { it.string() }
        .joinToString("")
}

fun File.sha512(): String {
    return MessageDigest.getInstance("SHA-512")
        .digest(readBytes())
        .map { it.string() }
        .joinToString("")
}
