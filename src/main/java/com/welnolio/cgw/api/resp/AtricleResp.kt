/*
 * Carries one article's id, title, cover and content links, a recommend flag and two timestamps,
 * and implements Serializable.
 */
package com.welnolio.cgw.api.resp

import java.io.Serializable

class AtricleResp: Serializable {
    var createDate: Long = 0
    var isRecommend: Int = 0
    var updateDate: Long = 0

    var id: String = ""
    var title: String = ""
    var coverImgUrl: String = ""
    var contentUrl: String = ""

}
