/*
 * Signs a user in either with phone number and password or through WeChat authorization, and
 * closes once a user record is stored. Clicks go through onClick to login, loginByWechat, or
 * RegisterActivity for registering or resetting a password. The WeChat path is split:
 * loginByWechat only sends an auth request, and the login continues when a WechatLoginEvent
 * reaches the RxBus subscription made in onCreate, whose code is exchanged for a user through
 * ApiManager. Results from the registration, reset and phone-binding screens come back through
 * onActivityResult, and each successful path ends in loginSuccess.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.milavio.android.support.reactivex.RxBus
import com.milavio.android.support.reactivex.registerInBus
import com.milavio.android.support.utils.KeyBoardUtils
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.UserResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.bean.event.UserInfoChangeEvent
import com.welnolio.cgw.bean.event.WechatLoginEvent
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.utils.RegexUtils
import com.welnolio.cgw.wxapi.WxApiUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth

import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Copies of the field text taken by login(); phone is overwritten on every attempt, pwd only
    // once both phone checks pass.
    private var phone = ""
    private var pwd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        displayHomeAsUpEnabled()
        initViews()

        // The handler runs on the main thread and queues its work on the button's message queue
        // before showing the dialog and calling the API.
        RxBus.rxBus.ofType(WechatLoginEvent::class.java)
                .registerInBus({
                    btnLoginByWeChat.post {
                        showProgressDialog("登录中 ")
                        ApiManager.getInstance().loginByWeChatCode(it.code, { resp ->
                            dismissProgressDialog()
                            if (resp.isSuccess && resp.userInfo != null) {
                                loginSuccess(resp.userInfo)
                            } else if (resp.code == -1) {
                                WeChatBindPhoneActivity.startActivityForResult(getActivity(), resp.unionId, REQUEST_CODE_WECHAT_BIND_PHONE)
                            } else {
                                toast(resp.msg)
                            }
                        }, { code: Int, msg: String ->
                            dismissProgressDialog()
                            toast(msg)
                        }, this)
                    }
                }, AndroidSchedulers.mainThread(), this, this)
    }

    override fun initViews() {
        btnRegister.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        btnResetPwd.setOnClickListener(this)
        btnLoginByWeChat.setOnClickListener(this)

        // Prefills the phone from the last saved login info and puts the cursor at the end;
        // loginSuccess stores the mobile with an empty password, so only the name is restored.
        val loginInfo = UserDataManager.getInstance().getLastLoginInfo(this)
        etPhone.setText(loginInfo.loginName)
        etPhone.setSelection(etPhone.text.length)
    }

    // Checks run in order: empty phone, phone format, empty password, password format. The first
    // failure shows a message, focuses that field and returns without sending a request.
    private fun login() {
        phone = etPhone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.notice_phone_empty)
            etPhone.requestFocus()
            return
        }

        if (!RegexUtils.isMobilePhoneNumber(phone)) {
            toast(R.string.notice_phone_error)
            etPhone.requestFocus()
            return
        }

        pwd = etPassword.text.toString()
        if (TextUtils.isEmpty(pwd)) {
            toast(R.string.notice_password_empty)
            etPassword.requestFocus()
            return
        }

        if (!RegexUtils.isPassword(pwd)) {
            toast(R.string.notice_password_error)
            etPassword.requestFocus()
            return
        }

        KeyBoardUtils.closeKeybord(getActivity(), etPassword)

        showProgressDialog("登录中")
        // On success the user is saved here and again in loginSuccess, which also records the last
        // login info and broadcasts UserInfoChangeEvent before finishing.
        ApiManager.getInstance().login(phone, pwd, { data ->
            UserDataManager.getInstance().saveUserInfo(this, data)
            dismissProgressDialog()
            toast("登录成功" + data.id)
            loginSuccess(data)
        }, { code, msg ->
            dismissProgressDialog()
            toast(msg)
        }, this)
    }

    // Only starts the authorization; nothing is logged in here, and the login continues only when
    // a WechatLoginEvent arrives at the subscription in onCreate.
    private fun loginByWechat() {
        val api = WxApiUtils.getInstance(applicationContext)
        if (api.isWXAppInstalled) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wx_login"
            WxApiUtils.getInstance(applicationContext).sendReq(req)
        } else {
            toast("您还未安装微信客户端")
        }
    }

    // Shared end point of the login paths: it stores the mobile with an empty password as the last
    // login info, saves the user, notifies RxBus subscribers and closes the screen.
    fun loginSuccess(user: UserResp) {
        UserDataManager.getInstance().saveLastLoginInfo(this, UserDataManager.LoginInfo(user.mobile, ""))
        UserDataManager.getInstance().saveUserInfo(this, user)
        RxBus.send(UserInfoChangeEvent())
        finish()
    }

    override fun onClick(v: View?) {
        when (v) {
            btnRegister -> {
                RegisterActivity.startActivityForRegister(this, REQUEST_CODE_REGISTER)
            }
            btnLogin -> {
                login()
            }
            btnLoginByWeChat -> {
                loginByWechat()
            }
            btnResetPwd -> {
                RegisterActivity.startActivityForResetPassword(this, REQUEST_CODE_RESET_PASSWORD)
            }

        }
    }

    // Results are ignored unless an Intent came back with RESULT_OK, so a cancelled sub-screen
    // leaves the form as it was.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_RESET_PASSWORD -> {
                    val phone = data.getStringExtra("phone")
                    val pwd = data.getStringExtra("pwd")
                    // Both credentials are filled in, and login() is queued with post so the new
                    // values go through the normal validation and request.
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
                        etPhone.setText(phone)
                        etPassword.setText(pwd)
                        etPassword.post {
                            this@LoginActivity.login()
                        }
                    }
                }
                REQUEST_CODE_REGISTER -> {
                    // Logs in only when isRegister is true and a user extra exists; a failed cast
                    // to UserResp is swallowed and the screen stays open.
                    if (data.getBooleanExtra("isRegister", false) && data.hasExtra("user")) {
                        try {
                            val user = data.getSerializableExtra("user") as UserResp
                            etPassword.post {
                                loginSuccess(user)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                REQUEST_CODE_WECHAT_BIND_PHONE -> {
                    if (data.hasExtra("user")) {
                        try {
                            val user = data.getSerializableExtra("user") as UserResp
                            etPassword.post {
                                loginSuccess(user)
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Request codes that tell the three sub-screens apart in onActivityResult.
         */
        const val REQUEST_CODE_RESET_PASSWORD = 0x1
        const val REQUEST_CODE_REGISTER = 0x2
        const val REQUEST_CODE_WECHAT_BIND_PHONE = 0x3
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
