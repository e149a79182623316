package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.WechatAccessTokenResp
import com.welnolio.cgw.api.resp.WechatUserInfoResp
import com.welnolio.cgw.constants.AppConstant

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Desc: 微信授权API
 */
interface WechatApi {

    // 获取微信用户 access_token 和 openId
    @GET("sns/oauth2/access_token")
    fun getAccessToken(@Query("code") code: String,
                       @Query("appid") appid: String = AppConstant.WEIXIN_APP_ID,
                       @Query("grant_type") grant_type: String = "authorization_code"): Observable<WechatAccessTokenResp>

    // 获取微信用户信息
    @GET("sns/userinfo")
    fun getUserInfo(@Query("access_token") accessToken: String,
                    @Query("openid") openId: String): Observable<WechatUserInfoResp>


}
