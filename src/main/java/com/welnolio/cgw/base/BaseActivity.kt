/*
 * Activity base adding SweetAlert notice dialogs and login-gated navigation. The showNoticeDialog
 * overloads each build a new dialog, show it, then set title and text. The companion startActivity
 * opens the target directly, or asks UserDataManager first when login is required. If the user is
 * not logged in, the login screen opens instead and the target intent is dropped.
 */
package com.welnolio.cgw.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import com.welnolio.cgw.app.AppApplication
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.LoginActivity
import cn.pedant.SweetAlert.SweetAlertDialog

abstract class BaseActivity : com.milavio.android.support.base.BaseActivity() {

    private val noticeDialog by lazy {
        SweetAlertDialog(this).setConfirmText("确认")
    }

    /**
     * The cast throws ClassCastException if the manifest's application class is not
     * AppApplication.
     */
    protected val appApplication: AppApplication by lazy { application as AppApplication }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    fun showNoticeDialog(msg: String) {
        // Uses an empty title, so only the message is meaningful.
        showNoticeDialog("", msg)
    }

    fun showNoticeDialog(title: String, msg: String) {

        SweetAlertDialog(this).apply {
            show()
            titleText = title
            contentText = msg
        }
    }

    fun showNoticeDialog(title: String, msg: String, listener: (sdDialog: Dialog) -> Unit) {

        SweetAlertDialog(this)
                .setConfirmText("确认")
                .apply {
                    show()
                    titleText = title
                    contentText = msg
                    // The clicked dialog is passed to the callback, so the caller can close it.
                    setConfirmClickListener { sdDialog -> listener(sdDialog) }
                }

    }

    companion object {

        fun startActivity(activity: Activity, intent: Intent) {
            activity.startActivity(intent)
        }

        /**
         * With isNeedLogin false, this behaves like the two-argument overload.
         */
        fun startActivity(activity: Activity, intent: Intent, isNeedLogin: Boolean) {

            when (isNeedLogin) {
                true -> {

                    val checkIsLogin = UserDataManager.getInstance().checkIsLogin(activity)

                    if (checkIsLogin) {
                        startActivity(activity, intent)
                    } else {
                        LoginActivity.startActivity(activity)
                    }
                }

                false -> {
                    startActivity(activity, intent)
                }
            }
        }
    }

    fun startLoginActivity() {
        LoginActivity.startActivity(this)
    }

}
