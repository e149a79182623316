/*
 * Lists help projects on the home screen, showing each project's cover, title, address, target and
 * raised amounts, and a progress bar. Tapping a row opens HelpProjectDetailActivity for the
 * project bound to that row. Each holder keeps the last bound project so the click handler can
 * pass it on.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.AppImageView
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.milavio.android.support.widget.SingleLineTextView
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.ui.help.HelpProjectDetailActivity
import com.welnolio.cgw.widget.HorizontalProgressBarWithNumber

import java.util.ArrayList

/**
 * Uses the one-argument base constructor, unlike the other adapters here, and reads the caller's
 * list in place.
 */
class HomeHelpAdapter (private val activity: Activity, private val data : ArrayList<HelpProjectResp>) :
        BaseRecyclerAdapter<HomeHelpAdapter.HelpViewHolder> (activity) {

    init {
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }

    override fun getAdapterItemCount(): Int {
        return data.size
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): HelpViewHolder {
        return HelpViewHolder(activity, parent)
    }

    override fun onBindAdapterViewHolder(holder: HelpViewHolder, position: Int) {
        holder.setData(data[position])
    }

    class HelpViewHolder(private val activity: Activity, parent: ViewGroup?) :
            BaseViewHolder(activity, parent, R.layout.item_main_help), View.OnClickListener {
        private var data : HelpProjectResp? = null

        /**
         * The whole row is the click target, and the listener is attached once per holder instead
         * of on each bind.
         */
        init {
            itemView.apply {
                setOnClickListener(this@HelpViewHolder)
            }
        }

        fun setData(data : HelpProjectResp) {
            this.data = data
            itemView.apply {
                findViewById<AppImageView>(R.id.ivPic).loadImage(UrlConstant.getImagePath(data.coverImgUrl))
                findViewById<SingleLineTextView>(R.id.tvTitle).text = data.title
                // The address parts are joined with no separators, in the order province, city,
                // area, street.
                findViewById<SingleLineTextView>(R.id.tvAddress).text =
                        "${data.province}${data.city}${data.area}${data.street}"
                findViewById<SingleLineTextView>(R.id.tvTargetAmount).text = "${data.targetAmount} 元"
                findViewById<SingleLineTextView>(R.id.tvComplateAmount).text = "已筹款${data.complateAmount} 元"
                // Raised amounts of zero or below show an empty bar and never reach the division.
                if (data.complateAmount <= 0) {
                    findViewById<HorizontalProgressBarWithNumber>(R.id.pb).progress = 0
                } else {
                    // The amount is divided by the target before multiplying by 100 and
                    // truncating. For example, 250.0 raised of a 1000.0 target gives 0.25 × 100,
                    // so the progress is 25.
                    findViewById<HorizontalProgressBarWithNumber>(R.id.pb).progress =
                            (data.complateAmount/data.targetAmount*100).toInt()
                }
            }
        }

        /**
         * If the row is tapped before any project is bound, data is null and no screen is opened.
         */
        override fun onClick(v: View?) {
            this.data?.apply {
                HelpProjectDetailActivity.startActivity(activity, this)
            }
        }
    }


}
