/*
 * Ranking reply holding the user's position and heart count, the count as a float.
 */
package com.welnolio.cgw.api.resp

import com.welnolio.cgw.api.retrofit2.bean.BaseResponse

/**
 * The user's own place in a love ranking; rank 0 means not ranked.
 */
class SelfRankInfoResp : BaseResponse() {
    var rank = 0
    var heart = 0f
}
