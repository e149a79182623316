/*
 * Binds a list of help comments to rows, with each row showing the commenter's details and a
 * nested list of that comment's replies. The outer adapter hands each CommentResp to a
 * CommentViewHolder. Each holder owns one reply list and one HelpProjectCommentReplyAdapter that
 * reads that list, and it refills the list on every bind. Taps on the reply button pass the bound
 * comment back to the caller through the onReplyClickListener lambda supplied at construction.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.TimeUtils
import com.milavio.android.support.widget.CircleImageView
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.milavio.android.support.widget.SingleLineTextView
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.CommentReplyResp
import com.welnolio.cgw.api.resp.CommentResp
import com.welnolio.cgw.constants.UrlConstant

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * The same reply callback is handed to every holder this adapter creates, so all rows report reply
 * taps to one caller. The string is passed as the second argument of the BaseRecyclerAdapter
 * constructor.
 */
class HelpProjectCommentAdapter(private val activity: Activity, private val data : ArrayList<CommentResp>,
                                private val onReplyClickListener : (CommentResp) -> Unit ) :
        BaseRecyclerAdapter<HelpProjectCommentAdapter.CommentViewHolder> (activity, "暂无互助") {

    init {
        // Runs once at construction and sets the base adapter's empty-notice status to
        // EMPTY_NOTICE_SHOW before any data is bound.
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }
    override fun getAdapterItemCount(): Int = data.size
    override fun onBindAdapterViewHolder(holder: CommentViewHolder, position: Int) {
        holder.setData(data[position])
    }
    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): CommentViewHolder {
        return CommentViewHolder(activity, parent, onReplyClickListener)
    }
    /**
     * Holders are recycled across positions, so every field that depends on the comment is
     * rewritten in setData rather than in init.
     */
    class CommentViewHolder(private val activity: Activity, parent: ViewGroup?,
                            private val onReplyClickListener : (CommentResp) -> Unit ):
            BaseViewHolder(activity, parent, R.layout.item_help_project_comment), View.OnClickListener {
        private var data: CommentResp? = null
        /**
         * The nested adapter holds this same list by reference, so changing it here changes what
         * the reply list displays.
         */
        private val commentReplyRespData = ArrayList<CommentReplyResp>()
        private val timeSimpleDateFormat = SimpleDateFormat()
        private val helpProjectCommentReplyAdapter : HelpProjectCommentReplyAdapter
        init {
            itemView.setOnClickListener(this)
            // The reply adapter is built once per holder and reused for every comment this holder
            // is later bound to.
            helpProjectCommentReplyAdapter = HelpProjectCommentReplyAdapter(activity, commentReplyRespData)
            itemView.findViewById<ImageButton>(R.id.btnReply).setOnClickListener(this)
            itemView.findViewById<RecyclerView>(R.id.rvCommentReply).apply {
                layoutManager = LinearLayoutManager(activity).apply {
                    isSmoothScrollbarEnabled = true
                }
                // Turning off nested scrolling leaves scrolling to the enclosing list, so the
                // reply list does not scroll independently inside a row.
                isNestedScrollingEnabled = false
                adapter = helpProjectCommentReplyAdapter
            }
        }
        /**
         * The comment is stored so that onClick can report the comment currently shown, not the
         * one bound when the holder was created.
         */
        fun setData(data: CommentResp) {
            this.data = data
            itemView.apply {
                // Clearing first stops a recycled holder from keeping the previous comment's
                // replies. The order clear, addAll, notifyDataSetChanged must hold so the nested
                // adapter redraws from the new contents. addAll needs data.reply to be non-null.
                commentReplyRespData.clear()
                commentReplyRespData.addAll(data.reply)
                helpProjectCommentReplyAdapter.notifyDataSetChanged()
                // TextUtils.isEmpty is true for both null and "", so either shows a blank name.
                // Any other name gets four trailing spaces.
                if (TextUtils.isEmpty(data.name)) {
                    findViewById<TextView>(R.id.tvUserName).text = ""
                } else {
                    findViewById<TextView>(R.id.tvUserName).text = data.name + "    "
                }
                findViewById<ImageButton>(R.id.btnReply).visibility = View.GONE
                findViewById<SingleLineTextView>(R.id.tvOrderNum).text = "订单 ${data.orderNo}"
                findViewById<SingleLineTextView>(R.id.tvHeart).text = data.heart.toString()
                findViewById<TextView>(R.id.tvHelpAmount).text = data.helpAmount.toString()
                findViewById<TextView>(R.id.tvTime).text = TimeUtils.getTime(data.time)
                findViewById<TextView>(R.id.tvMsg).text = data.message
                findViewById<TextView>(R.id.tvHeartChange).text = " ${data.heartChange}"
                findViewById<CircleImageView>(R.id.ivUserAvater).loadImage(UrlConstant.getImagePath(data.headerImgUrl),
                        R.drawable.ic_default_user_avater, R.drawable.ic_default_user_avater)
                // Checked after the list is refilled, so a comment with zero replies collapses the
                // nested list to GONE.
                findViewById<RecyclerView>(R.id.rvCommentReply).visibility = if (commentReplyRespData.isEmpty())View.GONE else View.VISIBLE
            }
        }
        override fun onClick(v: View?) {
            when(v?.id) {
                // Clicks on the row itself reach this method too, but only the btnReply id
                // matches. If no comment has been bound yet, data is null and nothing is invoked.
                R.id.btnReply -> data?.apply {
                    onReplyClickListener.invoke(this)
                }
            }
        }
    }
}
