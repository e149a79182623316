/*
 * Links a WeChat account, identified by the unionId passed in by the caller, to a phone number
 * checked with an SMS code. askSms checks the number, requests a code and runs a countdown on the
 * request button. submit checks the number and the code, calls wechatBindMobile, and returns the
 * resulting user to the caller as a result extra. The caller must start this screen with
 * startActivityForResult and read the "user" extra when the result is RESULT_OK.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.utils.RegexUtils
import com.welnolio.cgw.utils.RxUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_wechat_bind_phone.*

class WeChatBindPhoneActivity :BaseActivity() {

    companion object {
        /**
         * The "unionId" extra key must match the one read in initViews.
         */
        fun startActivityForResult(activity: Activity,unionId:String, requestCode:Int) {
            val intent = Intent(activity, WeChatBindPhoneActivity::class.java)
            intent.putExtra("unionId",unionId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var unionId:String=""
    private var phone: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_bind_phone)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        // Without a unionId there is nothing to bind, so the screen closes at once.
        unionId=intent.getStringExtra("unionId")
        if(TextUtils.isEmpty(unionId)){
            finish()
            return
        }

        btnAskSms.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    private fun askSms() {
        phone = etPhone.text.toString()
        if (RegexUtils.isMobilePhoneNumber(phone) == false) {
            toast(R.string.notice_phone_error)
            return
        }

        showProgressDialog("获取验证码中")
        // On success, the button stays disabled during the countdown. The subscription is bound to
        // ON_DESTROY, so the ticks stop updating the button once the activity is destroyed.
        ApiManager.getInstance().getSmsCode(phone, 1, {
            dismissProgressDialog()
            RxUtils.countdown(AppConstant.ASK_SMS_COUNT_DOWN)
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .doOnSubscribe {
                        btnAskSms.isEnabled = false
                    }
                    .subscribe({
                        // Each emitted value from the countdown is shown as the remaining count on
                        // the button.
                        btnAskSms.text = "重新获取(${it})"
                    }, {
                    }, {
                        // Completion restores the label and re-enables the button so a new code
                        // can be requested. The error handler is empty, so a countdown error
                        // leaves the button as it was.
                        btnAskSms.text = "重新获取"
                        btnAskSms.isEnabled = true
                    })
        }, { code: Int, msg: String ->
            dismissProgressDialog()
            showNoticeDialog(msg)
        },this)
    }

    private fun submit(){

        // The number is read again here, so the number bound is whatever is typed now, not
        // necessarily the one that received the code.
        phone = etPhone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.notice_phone_empty)
            etPhone.requestFocus()
            return
        } else if (RegexUtils.isMobilePhoneNumber(phone) == false) {
            toast(R.string.notice_phone_error)
            etPhone.requestFocus()
            return
        }

        var code = etCode.text.toString()
        code = code.trim()
        if (TextUtils.isEmpty(code)) {
            toast(R.string.notice_sms_code_empty)
            etCode.requestFocus()
            return
        } else if (code.length != 4 && code.length != 6) {
            toast(R.string.notice_sms_code_error)
            etCode.requestFocus()
            return
        }

        showProgressDialog("绑定中")
        ApiManager.getInstance().wechatBindMobile(unionId,phone,code, { user ->

            dismissProgressDialog()
            toast("绑定成功")
            val intent=Intent()
            // The bound user is handed back under "user" with RESULT_OK, and the caller reads it
            // from onActivityResult.
            intent.putExtra("user",user)
            setResult(Activity.RESULT_OK,intent)
            finish()

        },{ _, msg ->
            dismissProgressDialog()
            showNoticeDialog(msg)
        },this)

    }

    override fun onClick(v: View?) {
        when(v){
            btnAskSms->askSms()
            btnSubmit->submit()
        }
    }
}
