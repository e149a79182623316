/*
 * Keeps one process-wide IWXAPI, created and registered with the app id when the singleton is
 * first built, and shared by both entry activities and sendReq callers.
 */
package com.welnolio.cgw.wxapi

import android.content.Context
import com.welnolio.cgw.constants.AppConstant
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxApiUtils private constructor(val context: Context) {
    val wxApi: IWXAPI

    /**
     * Compares the installed WeChat's supported API level with the SDK's pay threshold; it is
     * queried on each read, not cached.
     */
    val isPaySupported: Boolean
        get() = wxApi.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT

    val isWXAppInstalled: Boolean
        get() = wxApi.isWXAppInstalled

    init {
        wxApi = WXAPIFactory.createWXAPI(context, AppConstant.WEIXIN_APP_ID, false)
        // Registration happens once, in the constructor, so it precedes any handleIntent or
        // sendReq on this instance.
        wxApi.registerApp(AppConstant.WEIXIN_APP_ID)
    }

    fun sendReq(req: BaseReq): Boolean {
        return wxApi.sendReq(req)
    }

    companion object {

        @Volatile private var instance: WxApiUtils? = null

        /**
         * Double-checked locking on a volatile field. Only the application context of the first
         * call is kept, so no activity stays referenced; later contexts are ignored.
         */
        fun getInstance(context: Context): WxApiUtils {
            if (instance == null) {
                synchronized(WxApiUtils::class) {
                    if (instance == null) {
                        instance = WxApiUtils(context.applicationContext)
                    }
                }
            }
            // The assertion cannot fail: instance is set inside the lock before this point and is
            // never cleared.
            return instance!!
        }
    }

}
