/*
 * Login reply; userInfo stays null unless the reply fills it.
 */
package com.welnolio.cgw.api.resp

import com.welnolio.cgw.api.retrofit2.bean.BaseResponse

/**
 * WeChat login: the user on success; code -1 with unionId when the WeChat account has no phone
 * bound yet.
 */
class WechatLoginResp : BaseResponse() {
    val userInfo: UserResp? = null
    var unionId = ""
}
