/*
 * Takes an order that already exists and lets the user pay it with Alipay or WeChat Pay, then
 * hands off to PayResultActivity. The order and categoryId arrive as intent extras set by the
 * companion startActivity overloads. The pay button runs submit, which fetches encoded payment
 * info from ApiManager for the chosen channel. Alipay results come back from a worker thread
 * through mHandler, and WeChat results arrive as a WechatPayEvent on the RxBus subscription made
 * in onCreate. Both paths end in paySuccess or payFail, which open the result screen and close
 * this one.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import com.alipay.sdk.app.PayTask
import com.milavio.android.support.reactivex.RxBus
import com.milavio.android.support.reactivex.registerInBus
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.OrderResp
import com.welnolio.cgw.api.resp.WeChatPayEncodedInfoResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.bean.AliPayResult
import com.welnolio.cgw.bean.event.WechatPayEvent
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.wxapi.WxApiUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq

import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_pay.*

class PayActivity : BaseActivity() {

    // Null until initViews reads the intent; while it stays null, submit does nothing.
    private var order: OrderResp?=null
    private var categoryId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        displayHomeAsUpEnabled()
        initViews()

        // 注册微信支付的回调
        RxBus.rxBus
                .ofType<WechatPayEvent>(WechatPayEvent::class.java)
                .registerInBus(
                        { event ->
                            if (event.errorCode == BaseResp.ErrCode.ERR_OK) {
                                // Only ERR_OK counts as success, and any other error code goes to
                                // the failure screen; events are observed on the main thread, so
                                // finishing here is allowed.
                                paySuccess()
                            } else {
                                payFail()
                            }
                        },
                        AndroidSchedulers.mainThread(),
                        this,
                        this
                )
    }

    override fun initViews() {
        // Any exception while reading the extras, such as a missing or wrongly typed order, closes
        // the screen before the views are set up.
        try {
            categoryId = intent.getStringExtra("categoryId")
            this.order = intent.getSerializableExtra("order") as OrderResp
            if (order == null) {
                finish()
                return
            }
        } catch (e: Exception) {
            finish()
            return
        }
        tvMoney.text = order?.money.toString()
        // 提交
        btnPay.setOnClickListener(this)
    }

    /**
     * 提交
     */
    private fun submit() {
        // Copies the field into a local non-null value; with no order the button press is ignored.
        val order = this.order ?: return
        val userResp = UserDataManager.getInstance().getUserResp(activity)
        // With no stored user the login screen opens instead, and no payment starts.
        if (null == userResp) {
            LoginActivity.startActivity(this)
            return
        }
        showProgressDialog("获取支付信息中")
        // The radio button picks the channel: Alipay when checked, WeChat Pay otherwise.
        if (rbAlipay.isChecked) {
            ApiManager.getInstance().getAliPayOrderInfoEncoded(order.orderId, categoryId, userResp.loginToken, { alipayOrderInfo ->
                dismissProgressDialog()
                aliPay(alipayOrderInfo)
            }, { responseCode: Int, msg: String ->
                dismissProgressDialog()
                showNoticeDialog(msg)

            }, this)
        } else {
            val wxApiUtils = WxApiUtils.getInstance(activity)
            // This check runs before any network request, so the progress dialog shown above has
            // to be dismissed here by hand.
            if (!wxApiUtils.isPaySupported) {
                dismissProgressDialog()
                showNoticeDialog("您未安装最新版本微信，不支持微信支付，请安装或升级微信版本")
                return
            }
            ApiManager.getInstance().getWeChatPayOrderInfoEncoded(order.orderId, categoryId, userResp.loginToken, { resp ->
                dismissProgressDialog()
                wechatPay(resp)
            }, { responseCode: Int, msg: String ->
                dismissProgressDialog()
                showNoticeDialog(msg)

            }, this)
        }
    }

    // Created on the main thread, so messages sent from the Alipay worker thread are handled on
    // the UI thread, where starting the result screen and finishing are allowed. Any exception,
    // such as a result that is not a string map, is swallowed and leaves the screen open.
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                when (msg.what) {
                    SDK_PAY_FLAG -> {
                        val result = AliPayResult(msg.obj as Map<String, String>)
                        // Only the result status "9000" counts as success; every other status
                        // leads to payFail.
                        if (TextUtils.equals(result.resultStatus, "9000")) {
                            paySuccess()
                        } else {
                            payFail()
                        }
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * 支付宝支付业务
     */
    fun aliPay(encodedInfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its result
        // map back through mHandler with SDK_PAY_FLAG.
        val payRunnable = Runnable {
            // 构造PayTask 对象

            val payTask = PayTask(activity)
            // 调用支付接口，获取支付结果
            val result = payTask.payV2(encodedInfo, true)

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * 支付成功
     */
    private fun paySuccess() {
        PayResultActivity.startActivity(activity, true)
        finish()
    }

    /**
     * 支付失败
     */
    private fun payFail() {
        PayResultActivity.startActivity(activity, false)
        finish()
    }

    /**
     * 调用微信支付
     */
    fun wechatPay(resp: WeChatPayEncodedInfoResp) {
        // Copies the server-signed fields unchanged and adds the app id; the payment outcome is
        // handled by the WechatPayEvent subscription, not here.
        val req = PayReq()
        req.appId = AppConstant.WEIXIN_APP_ID
        req.partnerId = resp.partnerId
        req.prepayId = resp.prepayId
        req.packageValue = resp.packageValue
        req.nonceStr = resp.nonceStr
        req.timeStamp = resp.timeStamp
        req.sign = resp.sign
        WxApiUtils.getInstance(activity).sendReq(req)
        toast("调用微信支付")
    }

    // The pay button is the only click listener registered, so every click submits.
    override fun onClick(v: View?) {
        submit()
    }

    companion object {

        private val SDK_PAY_FLAG = 1

        fun startActivity(activity: Activity, order: OrderResp, categoryId: String) {
            val intent = Intent(activity, PayActivity::class.java)
            intent.putExtra("order", order)
            intent.putExtra("categoryId", categoryId)
            BaseActivity.startActivity(activity, intent, true)
        }

        /**
         * Builds an OrderResp from only the id and amount, for callers that have no full order
         * object.
         */
        fun startActivity(activity: Activity, categoryId: String, orderId: String, money: String) {
            val order = OrderResp(orderId, money)
            val intent = Intent(activity, PayActivity::class.java)
            intent.putExtra("order", order)
            intent.putExtra("categoryId", categoryId)
            BaseActivity.startActivity(activity, intent, true)
        }
    }
}
