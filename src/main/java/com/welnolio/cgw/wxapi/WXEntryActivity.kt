/*
 * Receives WeChat SDK callbacks for login and share: onCreate hands the launching intent to the
 * shared IWXAPI, which calls back onReq or onResp on this activity. A successful auth response is
 * published on RxBus as a WechatLoginEvent carrying the code; any other successful response is
 * treated as a share.
 */
package com.welnolio.cgw.wxapi

import android.os.Bundle
import com.milavio.android.support.reactivex.RxBus
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.bean.event.WechatLoginEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun initViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxApiUtils.getInstance(this).wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        println("微信登录 onReq ")
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null) {
            when (resp.errCode) {
                // Only SendAuth responses publish an event; other successful responses just show a
                // toast.
                BaseResp.ErrCode.ERR_OK ->                    // 登录成功
                    if (resp is SendAuth.Resp) {
                        RxBus.send(WechatLoginEvent(errorCode = BaseResp.ErrCode.ERR_OK, code = resp.code))
                    } else {
                        // 分享成功
                        toast("分享成功")
                    }
                BaseResp.ErrCode.ERR_USER_CANCEL ->                    // 取消登录
                    toast("用户取消")
                else -> {
                }
            }
        }

        // Finishes for every response, including null and unlisted error codes, which send no
        // event, so login subscribers get nothing on cancel or failure.
        finish()
    }

}
