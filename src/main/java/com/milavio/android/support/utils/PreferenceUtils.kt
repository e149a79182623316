/*
 * Reads and writes strings in the app's default shared preferences.
 */
package com.milavio.android.support.utils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Strings kept in the app's default shared preferences.
 */
object PreferenceUtils {

    /**
     * Falls back to defValue when the stored value comes back null, so callers always get a
     * non-null String.
     */
    fun getString(context: Context, key: String, defValue: String): String =
            PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue) ?: defValue

    fun putString(context: Context, key: String, value: String) {
        // apply updates memory at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
    }
}
