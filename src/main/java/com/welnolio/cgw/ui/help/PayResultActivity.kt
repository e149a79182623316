/*
 * Shows a full-screen success or failure message for a payment and closes when its button is
 * tapped. The outcome comes from the isSuccess extra written by startActivity.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.welnolio.cgw.R
import com.welnolio.cgw.base.BaseActivity
import kotlinx.android.synthetic.main.activity_pay_result.*

class PayResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature and the full-screen flags are set before setContentView, because
        // Android rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_pay_result)
        initViews()
    }

    override fun initViews() {
        btnPayFinish.setOnClickListener(this)
        // A missing extra defaults to true, so the success image and text are shown.
        val isSuccess = intent.getBooleanExtra("isSuccess", true)
        if (isSuccess) {
            ivPayResult.setImageResource(R.drawable.icon_pay_success)
            tvPayResult.text = "支付成功"
        } else {
            ivPayResult.setImageResource(R.drawable.icon_pay_fail)
            tvPayResult.text = "支付失败"
        }
    }

    override fun onClick(v: View?) {
        // The only listener registered here is on btnPayFinish, so any click closes the screen.
        finish()
    }

    companion object {

        fun startActivity(activity: Activity, isSuccess: Boolean) {
            val intent = Intent(activity, PayResultActivity::class.java)
            intent.putExtra("isSuccess", isSuccess)
            BaseActivity.startActivity(activity, intent)
        }
    }
}
