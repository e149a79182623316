/*
 * RxJava consumer that passes each WechatLoginResp, unchanged, to the success callback given at
 * construction.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.WechatLoginResp

import io.reactivex.functions.Consumer

class WeChatLoginSuccessConsumer<T>(
    private val onSuccessListener: (WechatLoginResp) -> Unit
): Consumer<WechatLoginResp> {

    override fun accept(t: WechatLoginResp) {
        onSuccessListener.invoke(t)
    }
}
