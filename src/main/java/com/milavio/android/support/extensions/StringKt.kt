/*
 * Extension helpers on String for hex-style hashing, phone-number checks, null-tolerant emptiness
 * tests and Base64 decoding. The hash functions share one pipeline: encode the string with
 * Kotlin's default UTF-8 charset, digest it, pass each resulting byte through the Byte extension
 * string(), and join the pieces with no separator.
 */
@file:JvmName("StringKt")

package com.milavio.android.support.extensions

import android.text.TextUtils
import android.util.Base64
import com.milavio.android.support.utils.RegexUtils
import java.security.MessageDigest

/**
 * A new MessageDigest is taken on every call, so concurrent callers never share digest state.
 */
fun String.md5(): String =
        MessageDigest.getInstance("MD5")
            .digest(this.toByteArray())
            .map { it.string() }
            .joinToString(separator = "")

fun String.sha1(): String =
        MessageDigest.getInstance("SHA-1")
            .digest(this.toByteArray())
            .map { it.string() }
            .joinToString(separator = "")

fun String.sha256(): String =
        MessageDigest.getInstance("SHA-256")
            .digest(this.toByteArray())
            .map { it.string() }
            .joinToString(separator = "")

fun String.sha512(): String =
        MessageDigest.getInstance("SHA-512")
            .digest(this.toByteArray())
            .map { it.string() }
            .joinToString(separator = "")

fun String.isPhone(): Boolean =
        RegexUtils.isMobilePhoneNumber(this)

/**
 * Accepts a null receiver: TextUtils.isEmpty returns true for both null and a zero-length string,
 * so null.isEmpty() is true.
 */
fun String?.isEmpty(): Boolean =
        TextUtils.isEmpty(this)

/**
 * Defined as the negation of isEmpty above, so a null receiver gives false.
 */
fun String?.isNotEmpty(): Boolean =
        !this.isEmpty()

/**
 * Base64.DEFAULT expects standard padded input; android.util.Base64 throws
 * IllegalArgumentException on incorrect padding.
 */
fun String.fromBase64(): ByteArray =
        Base64.decode(this, Base64.DEFAULT)
