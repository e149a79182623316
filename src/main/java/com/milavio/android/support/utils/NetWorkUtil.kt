/*
 * Reports whether the active network is connected. With no active network, activeNetworkInfo is
 * null and the result is false.
 */
package com.milavio.android.support.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtil {

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
