/*
 * Holds a user's profile and login token as a Serializable object.
 */
package com.welnolio.cgw.api.resp

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserResp : Serializable {
    var id = ""//用户ID
    var mobile = ""//手机号
    var username = ""//用户名称
    var headImgUrl = ""
    var loginToken = ""//登录Token
    var assistCount = 0//累计援建人数
    var gender = ""//性别
    /**
     * Accepts either JSON key heart or integral.
     */
    @SerializedName(value = "heart", alternate = ["integral"])
    var heart = 0f//有心币=爱心币
}
