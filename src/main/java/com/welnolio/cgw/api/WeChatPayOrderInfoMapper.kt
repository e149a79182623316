/*
 * Stateless map step, shared as a single object, that checks a WeChatPayEncodedInfoResp and turns
 * a failed response into an error.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.WeChatPayEncodedInfoResp
import com.welnolio.cgw.api.retrofit2.exception.ApiException

import io.reactivex.functions.Function

object WeChatPayOrderInfoMapper: Function<WeChatPayEncodedInfoResp, WeChatPayEncodedInfoResp> {

    override fun apply(t: WeChatPayEncodedInfoResp): WeChatPayEncodedInfoResp {
        // When isSuccess is false, it throws ApiException(code, msg), which RxJava routes to
        // onError; otherwise t passes through unchanged.
        when (t.isSuccess) {
            false -> throw ApiException(t.code, t.msg)
            else -> { }
        }
        return t
    }
}
