/*
 * Sends a thrown error to the error log, with the app's package name, the error message and the
 * stack trace.
 */
package com.milavio.android.support.analytics

import android.content.Context
import android.util.Log

/**
 * Error reporting. No analytics service is wired in, so errors go to the log.
 */
object AnalyticsManager {

    fun reportError(context: Context, error: Throwable) {
        Log.e("AnalyticsManager", "${context.packageName}: ${error.message}", error)
    }
}
