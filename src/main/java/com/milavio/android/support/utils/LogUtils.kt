/*
 * Debug logging, under a shared fixed tag or a tag the caller supplies.
 */
package com.milavio.android.support.utils

import android.util.Log

object LogUtils {

    private const val TAG = "LogUtils"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
