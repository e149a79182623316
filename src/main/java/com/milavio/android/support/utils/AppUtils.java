/*
 * Static holder of one Context. getAppContext returns null until something assigns appContext.
 */
package com.milavio.android.support.utils;

import android.content.Context;

/**
 * The application context, set once at start-up.
 */
public class AppUtils {

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }
}
