/*
 * Holds one comment with its author, order number, time and message, the replies as
 * CommentReplyResp items, and three float amounts.
 */
package com.welnolio.cgw.api.resp

import java.util.ArrayList

class CommentResp{
    var id: String = ""
    var name: String = ""
    var headerImgUrl: String = ""
    var orderNo: String = ""
    var time: Long = 0
    var message: String = ""
    var reply: ArrayList<CommentReplyResp> = ArrayList()
    var heart: Float = 0f
    var heartChange: Float = 0f
    var helpAmount: Float = 0f

}
