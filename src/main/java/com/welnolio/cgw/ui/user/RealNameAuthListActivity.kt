/*
 * Shows personal and chamber verification buttons and refreshes their state each time the screen
 * resumes. On resume it reads the stored user and closes if there is none; otherwise it runs two
 * independent checks. Each success disables its button and shows its label, and each failure
 * re-enables the button and hides the label. The personal check also stores the returned name, and
 * the chamber button needs that name before it will open the chamber screen.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.manager.UserDataManager
import kotlinx.android.synthetic.main.activity_real_name_auth_list.*

class RealNameAuthListActivity : BaseActivity(), View.OnClickListener {

    // Empty until the personal check succeeds; the chamber click treats empty as not yet verified.
    private var realName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name_auth_list)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Deferred through the button's message queue, so the checks run after the current UI work
        // rather than inside onResume itself.
        btnChamberRealName.post {
            val userInfo = UserDataManager.getInstance().getUserResp(this)
            if (userInfo == null) {
                finish()
                return@post
            }
            ApiManager.getInstance().checkIsHasChamberCommerceAuth(userInfo.id, {
                btnChamberRealName.isEnabled = false
                tvChamber.visibility = View.VISIBLE
            }, { code: Int, msg: String ->
                btnChamberRealName.isEnabled = true
                tvChamber.visibility = View.GONE
            }, this)
            ApiManager.getInstance().checkIsHasRealNameAuth(userInfo.id, { realName ->
                this.realName = realName
                btnPersonalRealName.isEnabled = false
                tvPersonal.visibility = View.VISIBLE
            }, { code: Int, msg: String ->
                btnPersonalRealName.isEnabled = true
                tvPersonal.visibility = View.GONE
            }, this)
        }
    }

    override fun initViews() {
        btnPersonalRealName.setOnClickListener(this)
        btnChamberRealName.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.btnPersonalRealName -> {
                PersonalRealNameAuthActivity.startActivity(this)
            }
            R.id.btnChamberRealName -> {
                // A blank name means the personal check has not reported success, so a notice is
                // shown instead of opening the chamber screen.
                if (TextUtils.isEmpty(realName)) {
                    showNoticeDialog("请先进行实名认证")
                } else {
                    ChamberRealNameActivity.startActivity(this, realName)
                }
            }
        }
    }

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, RealNameAuthListActivity::class.java)
            BaseActivity.startActivity(activity, intent, true)
        }
    }
}
