/*
 * Script bridge that the web screen registers as "android": getUserId returns the signed-in user's
 * id, or, when no user data is stored, opens the login screen and returns an empty string.
 */
package com.welnolio.cgw.ui.main.js

import android.app.Activity
import android.webkit.JavascriptInterface
import com.milavio.android.support.utils.LogUtils
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.LoginActivity

class VoteJavascript(val activity: Activity) {

    @JavascriptInterface
    fun getUserId(): String {
        LogUtils.d("浏览器", "js 请求获取userId1")
        val userResp = UserDataManager.getInstance().getUserResp(activity)
        return if (userResp == null) {
            // 没有登陆，打开登陆页面
            LoginActivity.startActivity(activity)
            ""
        } else {
            userResp.id
        }
    }
}
