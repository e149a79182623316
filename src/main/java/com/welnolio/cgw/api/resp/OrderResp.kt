/*
 * Adds an order ID and a payment amount, both strings, to BaseResponse. Both constructors call the
 * no-argument super constructor.
 */
package com.welnolio.cgw.api.resp

import com.welnolio.cgw.api.retrofit2.bean.BaseResponse

class OrderResp : BaseResponse {
    var orderId = ""//订单号
    var money = ""//支付金额

    constructor() : super()

    constructor(orderId: String, money: String) : super() {
        this.orderId = orderId
        this.money = money
    }
}
