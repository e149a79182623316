package com.welnolio.cgw.bean.event

/**
 * A WeChat pay result; errorCode 0 is success.
 */
class WechatPayEvent(val errorCode: Int)
