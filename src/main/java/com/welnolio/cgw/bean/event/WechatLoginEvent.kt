package com.welnolio.cgw.bean.event

/**
 * A WeChat auth result: errorCode 0 and the auth code.
 */
class WechatLoginEvent(val errorCode: Int, val code: String)
