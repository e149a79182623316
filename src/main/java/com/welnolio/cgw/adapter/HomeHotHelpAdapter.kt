/*
 * Shows help projects as rows with a cover image, title, target amount and progress bar, and opens
 * the project's detail screen when a row is tapped. The adapter only sizes the list and hands each
 * position's item to a holder. The holder keeps the last bound item, so its click handler,
 * registered once at creation, opens whatever the row currently shows.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.ui.help.HelpProjectDetailActivity

import kotlinx.android.synthetic.main.item_home_hot_help.view.*

import java.util.ArrayList

class HomeHotHelpAdapter(private val activity: Activity,
                         private val data: ArrayList<HelpProjectResp>) :
        BaseRecyclerAdapter<HomeHotHelpAdapter.HelpViewHolder>(activity, false) {

    override fun getAdapterItemCount(): Int = data.size

    override fun onBindAdapterViewHolder(holder: HelpViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): HelpViewHolder {
        return HelpViewHolder(activity, parent)
    }

    class HelpViewHolder(private val activity: Activity, parent: ViewGroup?) :
            BaseViewHolder(activity, parent, R.layout.item_home_hot_help), View.OnClickListener {

        /**
         * Null until setData first runs, so a tap on an unbound row does nothing.
         */
        private var data :HelpProjectResp? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun setData(data: HelpProjectResp){
            this.data = data
            itemView.ivPic.loadImage(UrlConstant.getImagePath(data.coverImgUrl))
            itemView.tvTitle.text = data.title
            itemView.tvTargetAmount.text = "${data.targetAmount} 元"

            // A completed amount of zero or below pins the bar at 0. Otherwise the bar shows
            // completed times 100 over target, so 250 of 1000 gives 25.
            if(data.complateAmount <= 0){
                itemView.pb.setProgress(0)
            }else{
                itemView.pb.setProgress((data.complateAmount * 100 / data.targetAmount).toInt())
            }
        }

        override fun onClick(v: View?) {
            data?.let {
                HelpProjectDetailActivity.startActivity(activity, it)
            }
        }


    }
}
