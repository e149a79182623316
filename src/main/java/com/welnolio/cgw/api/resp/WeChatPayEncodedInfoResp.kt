/*
 * Server reply holding the pay request fields. Every field starts as an empty string rather than
 * null.
 */
package com.welnolio.cgw.api.resp

import com.welnolio.cgw.api.retrofit2.bean.BaseResponse

/**
 * The signed fields a WeChat pay request needs, made by the server for one order.
 */
class WeChatPayEncodedInfoResp : BaseResponse() {
    var partnerId = ""
    var prepayId = ""
    var packageValue = ""
    var nonceStr = ""
    var timeStamp = ""
    var sign = ""
}
