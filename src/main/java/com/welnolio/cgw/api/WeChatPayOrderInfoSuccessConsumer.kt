/*
 * RxJava consumer that passes each WeChatPayEncodedInfoResp, unchanged, to the success callback
 * given at construction.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.WeChatPayEncodedInfoResp

import io.reactivex.functions.Consumer

class WeChatPayOrderInfoSuccessConsumer<T>(
    private val onSuccessListener: (WeChatPayEncodedInfoResp) -> Unit
): Consumer<WeChatPayEncodedInfoResp> {

    override fun accept(t: WeChatPayEncodedInfoResp) {
        onSuccessListener.invoke(t)
    }
}
