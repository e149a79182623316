/*
 * Settings screen with two entries: receiving-address management and password reset. The reset
 * screen is opened for a result with REQUEST_CODE_RESET_PASSWORD. A successful return logs the
 * user out through UserDataManager, shows a toast and closes this screen.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.welnolio.cgw.R
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.manager.UserDataManager
import kotlinx.android.synthetic.main.activity_personal_setting.*

class PersonalSettingActivity : BaseActivity() {

    companion object {
        val REQUEST_CODE_RESET_PASSWORD = 1
        fun startActivity(activity: Activity) {
            BaseActivity.startActivity(activity, Intent(activity, PersonalSettingActivity::class.java), true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_setting)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        btnAddress.setOnClickListener(this)
        btnPassword.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither branch.
        when (v?.id) {
            R.id.btnAddress -> ReceivingAddressManagerActivity.startActivity(getActivity()!!)
            // Opened for a result so that a completed reset comes back to onActivityResult.
            R.id.btnPassword -> RegisterActivity.startActivityForResetPassword(getActivity()!!, REQUEST_CODE_RESET_PASSWORD)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // All three conditions must hold; a cancelled return, or one without data, leaves the user
        // logged in.
        if (requestCode == REQUEST_CODE_RESET_PASSWORD && resultCode == Activity.RESULT_OK && data != null) {
            // The stored session is cleared before the screen closes.
            UserDataManager.getInstance().logout(this)
            toast("重置密码成功")
            finish()
        }
    }
}
