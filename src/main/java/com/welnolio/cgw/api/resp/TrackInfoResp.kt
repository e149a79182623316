package com.welnolio.cgw.api.resp

import java.io.Serializable

class TrackInfoResp : Serializable {
    var id = ""//ID
    var content = ""//内容
    var remark = ""//描述
    /**
     * The first record's value stands in for an order's createDate when that date is zero or
     * below.
     */
    var createDate : Long = 0//创建时间
    var updateDate : Long = 0//更新时间
    var createBy = ""//创建用户ID
    var createName = ""//创建用户
    var updateName = ""//更新用户
    var updateBy = ""//更新用户ID
    var sysOrgCode = ""
    var bpmStatus = ""
    var sysCompanyCode = ""
    var orderStatus = ""
    var indAssistOrderId = ""//服务单Id
}
