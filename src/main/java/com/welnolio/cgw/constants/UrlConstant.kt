/*
 * Builds server URLs from a root that is read from preferences on every serverUrl access, so a
 * changed setting applies at once. AppUtils.appContext must be set before the first access.
 * getImagePath appends a relative path straight to the root with no separator added, so the root
 * must end with a slash.
 */
package com.welnolio.cgw.constants

import com.milavio.android.support.utils.AppUtils
import com.milavio.android.support.utils.PreferenceUtils

object UrlConstant {

    private const val KEY_SERVER_URL = "server_url"
    private const val DEFAULT_SERVER_URL = "https://server.example/cgw/"

    /**
     * The server's root URL: the "server_url" setting, or the production server when it is not
     * set. The API lives under "api/", uploaded pictures under their own paths.
     */
    val serverUrl: String
        get() = PreferenceUtils.getString(AppUtils.getAppContext(), KEY_SERVER_URL, DEFAULT_SERVER_URL)

    /**
     * A picture path from the server as a URL: relative paths are resolved against the server root,
     * absolute URLs and empty paths are kept.
     */
    fun getImagePath(path: String): String =
            if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) path else serverUrl + path
}
