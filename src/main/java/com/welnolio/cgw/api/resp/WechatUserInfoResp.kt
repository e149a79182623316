/*
 * Mirrors WeChat's user-info JSON field by field, with sex starting at 1 and the strings starting
 * empty.
 */
package com.welnolio.cgw.api.resp

class WechatUserInfoResp {
    var errcode = 0
    var errmsg : String = ""
    var nickname : String = ""
    var headimgurl : String = ""
    var openid : String = ""
    var sex = 1
    var province : String = ""
    var city : String = ""
    var unionid : String = ""
}
