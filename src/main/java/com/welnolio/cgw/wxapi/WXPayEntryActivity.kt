/*
 * Receives WeChat pay callbacks: onCreate passes the intent to the shared IWXAPI and onResp
 * reports the outcome. Only responses of the pay command type are acted on; each gets a toast and
 * a WechatPayEvent with the raw error code.
 */
package com.welnolio.cgw.wxapi

import android.os.Bundle
import com.milavio.android.support.reactivex.RxBus
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.bean.event.WechatPayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun initViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxApiUtils.getInstance(this).wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        println("微信支付 onReq ")
    }

    override fun onResp(resp: BaseResp?) {
        println("微信支付 onResp ")
        if (resp != null
            && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX
        ) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                toast("支付成功")
                println("微信支付 支付成功 ")
            } else {
                toast("支付失败")
                println("微信支付 支付失败 ")
            }

            // Sent for every pay result, cancel included, so subscribers must compare errorCode
            // with ERR_OK.
            RxBus.send(WechatPayEvent(errorCode = resp.errCode))
        }
        // Finishes even when the response is null or not a pay response.
        finish()
    }

}
