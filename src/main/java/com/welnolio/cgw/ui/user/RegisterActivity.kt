/*
 * Drives one screen that either registers a new account or resets a password, picked by the
 * boolean "isResetPassword" extra that only the reset launcher sets. The SMS button checks the
 * phone number and requests a code through ApiManager, then disables itself while a countdown
 * runs. The submit button checks phone, code, password and confirmation in that order and stops at
 * the first failure. On success it returns RESULT_OK to the caller, with "phone" and "pwd" after a
 * reset, or "isRegister" and "user" after registration. askSms and submit share the phone field,
 * and each reads it again from the input before using it.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.milavio.android.support.utils.KeyBoardUtils
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.utils.RegexUtils
import com.welnolio.cgw.utils.RxUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * These hold the last values read from the inputs; submit reads both again, so it never relies
     * on what askSms stored.
     */
    private var phone: String = ""
    private var pwd: String = ""
    /**
     * Set once in initViews from the launching intent; a missing extra defaults to registration
     * mode.
     */
    private var isResetPassword: Boolean = false

    companion object {

        /**
         * The caller gets the registration result in onActivityResult under the same requestCode.
         */
        fun startActivityForRegister(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, RegisterActivity::class.java), requestCode)
        }

        /**
         * This extra is the only thing that switches the screen into reset mode.
         */
        fun startActivityForResetPassword(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, RegisterActivity::class.java).apply {
                putExtra("isResetPassword", true)
            }, requestCode)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both modes use this layout; initViews changes only the title and the submit label.
        setContentView(R.layout.activity_password_reset)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        // This must be read before the branch below, which picks the title and button text from
        // it.
        isResetPassword = intent.getBooleanExtra("isResetPassword", false)

        findViewById<TextView>(R.id.btnAskSms).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)

        if (isResetPassword) {
            title = "重置密码"
            findViewById<Button>(R.id.btnSubmit).text = "重置"
        } else {
            title = "注册"
            findViewById<Button>(R.id.btnSubmit).text = "注册"
        }

    }

    private fun askSms() {
        phone = findViewById<EditText>(R.id.etPhone).text.toString()
        if (RegexUtils.isMobilePhoneNumber(phone)) {
            showProgressDialog("获取验证码中")
            // On success the button is locked for the countdown. On failure the progress dialog
            // closes and the server message is shown, and the button stays enabled.
            ApiManager.getInstance().getSmsCode(phone, 1, {

                dismissProgressDialog()
                // Binding to ON_DESTROY ends the countdown when the activity is destroyed. The
                // button is disabled on subscribe and enabled again only in the completion
                // callback.
                RxUtils.countdown(AppConstant.ASK_SMS_COUNT_DOWN)
                        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                        .doOnSubscribe { findViewById<TextView>(R.id.btnAskSms).isEnabled = false }
                        .subscribe({
                            // Each emitted value goes into the label, so an emitted 30 shows as
                            // "重新获取(30)".
                            findViewById<TextView>(R.id.btnAskSms).text = "重新获取($it)"
                        }, {}, {
                    findViewById<TextView>(R.id.btnAskSms).text = "重新获取"
                    findViewById<TextView>(R.id.btnAskSms).isEnabled = true
                })

            }, { _, msg ->
                dismissProgressDialog()
                showNoticeDialog(msg)
            }, this)
        } else {
            toast(R.string.notice_phone_error)
        }

    }

    /**
     * Each failed check shows a toast, focuses the field at fault and returns, so no request is
     * sent until every check passes.
     */
    private fun submit() {
        phone = findViewById<EditText>(R.id.etPhone).text.toString()
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.notice_phone_empty)
            findViewById<EditText>(R.id.etPhone).requestFocus()
            return
        }

        if (!RegexUtils.isMobilePhoneNumber(phone)) {
            toast(R.string.notice_phone_error)
            findViewById<EditText>(R.id.etPhone).requestFocus()
            return
        }

        var code = findViewById<EditText>(R.id.etCode).text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            toast(R.string.notice_sms_code_empty)
            findViewById<EditText>(R.id.etCode).requestFocus()
            return
        }

        // Only trimmed codes of 4 or 6 characters pass; a 5-character code stops here.
        if (code.length != 4 && code.length != 6) {
            toast(R.string.notice_sms_code_error)
            findViewById<EditText>(R.id.etCode).requestFocus()
            return
        }

        pwd = findViewById<EditText>(R.id.etPassword).text.toString()
        if (TextUtils.isEmpty(pwd)) {
            toast(R.string.notice_password_empty)
            findViewById<EditText>(R.id.etPassword).requestFocus()
            return
        }

        if (!RegexUtils.isPassword(pwd)) {
            toast(R.string.notice_password_error_reg)
            findViewById<EditText>(R.id.etPassword).requestFocus()
            return
        }

        // The confirmation is compared exactly, without trimming, so a trailing space counts as a
        // mismatch.
        val pwdConfirm = findViewById<EditText>(R.id.etPasswordConfirm).text.toString()
        if (pwd != pwdConfirm) {
            toast("两次密码不一致，请确认")
            findViewById<EditText>(R.id.etPasswordConfirm).requestFocus()
            return
        }
        // The keyboard closes only after every check passes, just before the request starts.
        KeyBoardUtils.closeKeybord(activity, findViewById<EditText>(R.id.etPasswordConfirm))

        if (isResetPassword) {
            showProgressDialog("重置中...")
            ApiManager.getInstance().resetPassword(phone, pwd, code, {

                dismissProgressDialog()

                //回传数据
                val intent = Intent()
                intent.putExtra("phone", phone)
                intent.putExtra("pwd", pwd)
                // The caller receives the phone and the new password together with RESULT_OK.
                setResult(Activity.RESULT_OK, intent)
                finish()

            }, { _, msg ->
                dismissProgressDialog()
                toast(msg)
            }, this)
        } else {
            showProgressDialog("注册中...")
            ApiManager.getInstance().register(phone, pwd, code, { user ->

                dismissProgressDialog()
                toast("注册成功")
                val intent = Intent()
                // The "isRegister" flag tells the caller this result came from registration and
                // not from a reset.
                intent.putExtra("isRegister", true)
                intent.putExtra("user", user)
                setResult(Activity.RESULT_OK, intent)
                finish()

            }, { _, msg ->
                dismissProgressDialog()
                showNoticeDialog(msg)
            }, this)
        }
    }

    override fun onClick(v: View?) {
        // Each branch looks its button up again and compares it with the clicked view. A view that
        // matches neither branch does nothing.
        when (v) {
            findViewById<TextView>(R.id.btnAskSms) -> {
                askSms()
            }

            findViewById<Button>(R.id.btnSubmit) -> {
                submit()
            }

        }
    }
}
