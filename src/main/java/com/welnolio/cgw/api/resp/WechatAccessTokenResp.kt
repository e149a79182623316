/*
 * Mirrors WeChat's access-token JSON, whose snake_case keys these property names match directly.
 */
package com.welnolio.cgw.api.resp

class WechatAccessTokenResp {
    var errcode = 0
    var errmsg : String = ""
    var access_token : String = ""
    var expires_in : Long = 0
    var refresh_token : String = ""
    var openid : String = ""
    var scope : String = ""
}
