/*
 * Holds one order's details as a Serializable object, with fields keeping their declared defaults
 * until set. Two fields accept alternate JSON keys, and the creation date can be filled in from
 * the tracking records.
 */
package com.welnolio.cgw.api.resp

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderDetailResp : Serializable {
    var id = ""//订单ID
    var orderNo = ""//订单编号
    var completeAmount = 0.0
    var targetAmount = 0.0
    var payType = 0//支付方式
    var payStatus = ""//支付状态
    var projectId = ""
    var title = ""//内容
    var priceUnit = ""//单位
    var city = ""//市
    var area = ""//区
    var street = ""//街道
    var village = ""//乡村
    var num = 0//数量
    var price = 0.0//订单总价格
    var heart = 0f
    var postage = 0f//邮费
    var integral = 0f//爱心币,有心币
    /**
     * Read from the JSON key createDate or time. The getter falls back to the first trackInfoList
     * entry when the stored value is 0 or below; for example, a stored 0 and a first record of 5
     * give 5.
     */
    @SerializedName(value = "createDate", alternate = ["time"])
    var createDate : Long = 0
        get() {
            //未设置时取第一条跟踪记录的创建时间
            if (field <= 0 && trackInfoList.isNotEmpty()) return trackInfoList.firstOrNull()?.createDate ?: field
            return field
        }
    var photoUrl = ""//图片URL
    var endDate : Long = 0//结束日期
    /**
     * Accepts either JSON key totalMoney or money.
     */
    @SerializedName(value = "totalMoney", alternate = ["money"])
    var totalMoney = 0f//总价格
    var payOrderNo = ""//支付单号

    var trackInfoList = arrayListOf<TrackInfoResp>()
}
