/*
 * Holds one banner entry; Gson maps the snake_case keys img_url and banner_slide_category_id onto
 * imgUrl and bannerSlideCategory_id.
 */
package com.welnolio.cgw.api.resp

import com.google.gson.annotations.SerializedName

class BannerResp {
    var title:String = ""
    var content:String = ""
    var url:String = ""
    @SerializedName("img_url")
    var imgUrl:String = ""
    @SerializedName("banner_slide_category_id")
    var bannerSlideCategory_id:String = ""
}
