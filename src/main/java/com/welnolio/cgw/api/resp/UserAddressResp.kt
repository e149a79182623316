package com.welnolio.cgw.api.resp

import java.io.Serializable

class UserAddressResp : Serializable {
    var id = ""//ID
    var realname = ""//姓名
    var mobile = ""//手机号
    var province = ""//省
    var city = ""//市
    var district = ""//区
    var address = ""//地址
    var isDefault : Int = 0//1 默认地址 0非默认地址

    /**
     * True only when isDefault is exactly 1. Any other value counts as non-default.
     */
    val isDefaultAddress: Boolean
        get() = isDefault == 1

    companion object
}
