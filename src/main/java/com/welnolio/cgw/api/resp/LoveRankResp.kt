/*
 * Holds one ranking entry with a name, an image URL, a heart value and a rank; Gson accepts
 * headImgUrl or headerImgUrl for the image.
 */
package com.welnolio.cgw.api.resp

import com.google.gson.annotations.SerializedName

class LoveRankResp {
    var name: String = ""
    @SerializedName(
        value = "headImgUrl",
        alternate = ["headerImgUrl"]
    )
    var headerImgUrl: String = ""
    var heart : Float = 0f
    var rank: Int = 0
}
