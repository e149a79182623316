/*
 * Identity map step that returns each WechatLoginResp unchanged, without inspecting any of its
 * fields.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.WechatLoginResp

import io.reactivex.functions.Function

object WeChatLoginMapper: Function<WechatLoginResp, WechatLoginResp> {

    override fun apply(t: WechatLoginResp): WechatLoginResp {
        return t
    }
}
