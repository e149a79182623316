/*
 * Displays each reply of a comment as one line of styled text. The line holds the replier's name
 * in a colored span followed by the reply content, and it is built as HTML and turned into a
 * Spanned. Rows hold no state between binds.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.CommentReplyResp
import com.welnolio.cgw.api.resp.CommentResp

import java.util.ArrayList

/**
 * Passes false as the second base-constructor argument, unlike the outer comment adapter, which
 * passes a notice string.
 */
class HelpProjectCommentReplyAdapter(private val activity: Activity,
                                     private val data : ArrayList<CommentReplyResp>) :
        BaseRecyclerAdapter<HelpProjectCommentReplyAdapter.CommentReplyViewHolder>(activity, false) {
    override fun getAdapterItemCount(): Int = data.size
    override fun onBindAdapterViewHolder(holder: CommentReplyViewHolder, position: Int) {
        holder.setData(data[position])
    }
    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): CommentReplyViewHolder {
        return CommentReplyViewHolder(activity, parent)
    }
    class CommentReplyViewHolder(private val activity: Activity, parent: ViewGroup?) :
            BaseViewHolder(activity, parent, R.layout.item_help_project_comment_reply), View.OnClickListener {
        private var data: CommentResp? = null
        /**
         * Both name and content go through toString before escaping. For example, a name of a<b>
         * is rendered as the literal text a<b> rather than starting a tag.
         */
        fun setData(data: CommentReplyResp) {
            itemView.apply {
                // user text is escaped so it is shown literally instead of being parsed as markup
                val htmlString = "<span style=\"color:#337FE5;\">${TextUtils.htmlEncode(data.name.toString())}</span>：${TextUtils.htmlEncode(data.content.toString())}"
                // fromHtml with a mode flag exists only from API 24 (N). Older devices use the
                // single-argument form on the same string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<TextView>(R.id.tvCommentReply).text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    findViewById<TextView>(R.id.tvCommentReply).text = Html.fromHtml(htmlString)
                }
            }
        }
        override fun onClick(v: View?) {

        }
    }
}
