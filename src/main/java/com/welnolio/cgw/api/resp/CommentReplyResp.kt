/*
 * Holds one reply with an id, a name and its text, and appears nested in CommentResp.reply.
 */
package com.welnolio.cgw.api.resp

class CommentReplyResp {
    var id: String = ""
    var name: String = ""
    var content: String = ""

}
