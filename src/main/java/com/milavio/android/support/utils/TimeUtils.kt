/*
 * Builds a new SimpleDateFormat on every call, because one instance is not safe to share between
 * threads.
 */
package com.milavio.android.support.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone.
     */
    fun getTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
}
