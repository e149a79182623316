/*
 * Shows a ranking list of rank number, heart count and name in one of two modes: personal ranking
 * with user avatars, or the other ranking without them. The adapter holds the mode and reads it on
 * every bind, so switching it changes how rows are drawn from then on.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.LoveRankResp
import com.welnolio.cgw.constants.UrlConstant

import kotlinx.android.synthetic.main.item_rank_list_persional.view.*

import java.util.ArrayList

class RankListPersonalAdapter(private val activity: Activity,
                              private val data: ArrayList<LoveRankResp>) :
        BaseRecyclerAdapter<RankListPersonalAdapter.RankViewHolder>(activity, "暂无数据") {

    private var isPersonalRankList = true

    override fun getAdapterItemCount(): Int = data.size

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): RankViewHolder {
        return RankViewHolder(activity, parent)
    }

    init {
        // Asks for the empty notice state as soon as the adapter is built, before any data is
        // loaded.
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }

    /**
     * 切换个人排行版和排行版
     */
    fun setIsPersonalRankList(isPersonalRankList:Boolean){
        this.isPersonalRankList = isPersonalRankList
        // This clears the caller's own list, because data is the same ArrayList reference the
        // caller passed in. The caller must refill it for the new mode and notify again.
        data.clear()
        notifyDataSetChanged()
    }

    override fun onBindAdapterViewHolder(holder: RankViewHolder, position: Int) {
        holder.setData(data[position], isPersonalRankList)
    }

    class RankViewHolder(private val activity: Activity, parent: ViewGroup?) :
            BaseViewHolder(activity, parent, R.layout.item_rank_list_persional), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        fun setData(data: LoveRankResp, isPersonalRankList:Boolean){
            itemView.tvRank.text = "${data.rank}"
            itemView.tvHeart.text = "${data.heart}"
            itemView.tvNickName.text = data.name

            if(isPersonalRankList){
                itemView.ivUserAvater.visibility = View.VISIBLE
                itemView.ivUserAvater.loadImage(UrlConstant.getImagePath(data.headerImgUrl), R.drawable.ic_default_user_avater, R.drawable.ic_default_user_avater)

            }else{
                // Setting GONE is needed because holders are reused. A row last bound in personal
                // mode would otherwise keep a visible avatar.
                itemView.ivUserAvater.visibility = View.GONE
            }

        }

        override fun onClick(v: View?) {

        }


    }
}
