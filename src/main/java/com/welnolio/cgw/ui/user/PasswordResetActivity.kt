/*
 * Displays the password-reset layout with up navigation enabled and calls initViews from onCreate.
 * Another activity opens it through the companion startActivity, which launches it with a plain
 * Intent carrying no extras.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.welnolio.cgw.R
import com.welnolio.cgw.base.BaseActivity

class PasswordResetActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)
        displayHomeAsUpEnabled()
        initViews()
    }

    /**
     * 初始化控件
     */
    override fun initViews() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, PasswordResetActivity::class.java))
        }
    }
}
