/*
 * Keeps the logged-in user in memory, backed by a JSON copy in shared preferences through
 * PreferenceUtils, and also stores the last login name and password. checkIsLogin and getUserResp
 * both reload the user from preferences when the in-memory field is null, so after a process
 * restart the first call restores it. saveUserInfo writes both copies. logout clears both copies,
 * empties the stored IM token and then posts a UserInfoChangeEvent on RxBus. Callers reach the
 * single instance through getInstance.
 */
package com.welnolio.cgw.manager

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.milavio.android.support.reactivex.RxBus
import com.milavio.android.support.utils.PreferenceUtils
import com.welnolio.cgw.api.resp.UserResp
import com.welnolio.cgw.bean.event.UserInfoChangeEvent

class UserDataManager private constructor() {
    private val TAG = "UserUtils"
    private val KEY_USER_INFO: String = "key_user_info"

    private val KEY_RONG_IM_TOKEN: String = "key_rong_im_token"

    private val KEY_LAST_LOGIN_TYPE = "key_last_login_type"
    private val KEY_LAST_LOGIN_WECHAT_INFO = "key_last_login_wechat_info"

    private val KEY_LAST_LOGIN_PHONE = "key_last_login_phone"
    private val KEY_LAST_LOGIN_PWD = "key_last_login_pwd"


    /**
     * Null means either the user has not been loaded yet or the user has logged out, so readers
     * fall back to preferences.
     */
    private var user: UserResp? = null

    /**
     * 判断是否已登录
     */
    fun checkIsLogin(context: Context): Boolean {
        if (user == null) {
            val str = PreferenceUtils.getString(context, KEY_USER_INFO, "")
            // An empty string is both the read default and what logout writes, so it always means
            // no stored user.
            if (!TextUtils.isEmpty(str)) {
                try {
                    val u = Gson().fromJson(str, UserResp::class.java)
                    if (u != null) {
                        user = u
                        return true
                    }
                } catch (e: Exception) {
                    // Malformed JSON is only logged, and the method then falls through to return
                    // false.
                    e.printStackTrace()
                }
            }
            return false //缓存信息不存在
        } else {//内存中已登录，直接返回，不做token校验。
            return true
        }
    }

    fun logout(context: Context) {
        user = null
        // Writing an empty string instead of removing the key works with the isEmpty checks on
        // read.
        PreferenceUtils.putString(context, KEY_USER_INFO, "")
        PreferenceUtils.putString(context, KEY_RONG_IM_TOKEN, "")
        // Subscribers are notified only after the memory copy and the stored copies are cleared.
        RxBus.send(UserInfoChangeEvent())
    }


    /**
     * 保存用户信息
     */
    fun saveUserInfo(context: Context, user: UserResp) {
        // The memory copy is always set, even if serialization gives an empty string, and in that
        // case the stored copy is left unchanged.
        this.user = user
        val str = Gson().toJson(user)
        if (!TextUtils.isEmpty(str)) {
            PreferenceUtils.putString(context, KEY_USER_INFO, str)
        }
    }

    /**
     * 获取用户信息
     */
    fun getUserResp(context: Context): UserResp? {
        if (user == null) {
            val str = PreferenceUtils.getString(context, KEY_USER_INFO, "")
            if (!TextUtils.isEmpty(str)) {
                try {
                    val u = Gson().fromJson(str, UserResp::class.java)
                    if (u != null) {
                        user = u
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // This can still be null when nothing is stored or when parsing failed.
        return user
    }

    /**
     * 保存登录信息
     */
    fun saveLastLoginInfo(context: Context, loginInfo: LoginInfo) {
        PreferenceUtils.putString(context, KEY_LAST_LOGIN_PHONE, loginInfo.loginName)
        PreferenceUtils.putString(context, KEY_LAST_LOGIN_PWD, loginInfo.loginPwd)
    }

    /**
     * 获取最后一次登录信息
     */
    fun getLastLoginInfo(context: Context): LoginInfo {
        // Missing values come back as empty strings, so the returned LoginInfo never holds null
        // fields.
        val phone = PreferenceUtils.getString(context, KEY_LAST_LOGIN_PHONE, "")
        val pwd = PreferenceUtils.getString(context, KEY_LAST_LOGIN_PWD, "")
        return LoginInfo(loginName = phone, loginPwd = pwd)
    }

    /**
     * 内部类持有单例对象
     */
    private object Holder {
        /**
         * The nested object is initialized on its first access, so exactly one instance is
         * created, and only when first needed.
         */
        val INSTANCE = UserDataManager()
    }

    companion object {
        fun getInstance() = Holder.INSTANCE
    }

    data class LoginInfo(var loginName: String = "", var loginPwd: String = "")
}
