/*
 * Shows the friends attached to a help project as a row of avatar images. The adapter maps each
 * Friend from the caller's list to a FriendViewHolder. That holder loads the friend's header image
 * through UrlConstant.getImagePath.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.CircleImageView
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.constants.UrlConstant

import java.util.ArrayList

/**
 * Reads the caller's list directly, so the caller must notify this adapter after changing the
 * list.
 */
class HelpProjectFriendAdapter(private val activity: Activity, private val data : ArrayList<HelpProjectResp.Friend>) :
        BaseRecyclerAdapter<HelpProjectFriendAdapter.FriendViewHolder>(activity, false) {
    init {
        // Sets the empty-notice status at construction, the same way the comment adapter does.
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }
    override fun getAdapterItemCount(): Int = data.size
    override fun onBindAdapterViewHolder(holder: FriendViewHolder, position: Int) {
        holder.setData(data[position])
    }
    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): FriendViewHolder {
        return FriendViewHolder(activity, parent)
    }
    class FriendViewHolder(private val activity: Activity, parent: ViewGroup?) :
            BaseViewHolder(activity, parent, R.layout.item_help_project_detail_friend), View.OnClickListener {
        private var data: HelpProjectResp.Friend? = null
        /**
         * Only the avatar is rebound. Both drawable arguments passed to loadImage are the default
         * avatar, so a missing or failed image falls back to that picture.
         */
        fun setData(data: HelpProjectResp.Friend) {
            itemView.apply {
                findViewById<CircleImageView>(R.id.ivUserAvater).loadImage(UrlConstant.getImagePath(data.headerImgUrl),
                        R.drawable.ic_default_user_avater, R.drawable.ic_default_user_avater)
            }
        }
        override fun onClick(v: View?) {
        }
    }
}
