/*
 * Lists articles with a title, a formatted creation time and a cover image, and opens the article
 * detail screen on tap. Each holder stores the article it last showed. The row click listener, set
 * once at creation, reads that stored article.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.TimeUtils
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.AtricleResp
import com.welnolio.cgw.ui.news.NewsDetailActivity

import kotlinx.android.synthetic.main.item_news.view.*

import java.util.ArrayList

class NewsListAdapter(private val activity: Activity, private val data: ArrayList<AtricleResp>) : BaseRecyclerAdapter<NewsListAdapter.NewsViewHolder>(activity){

    override fun getAdapterItemCount(): Int = data.size

    override fun onBindAdapterViewHolder(holder: NewsViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): NewsViewHolder {
        return NewsViewHolder(activity, parent)
    }

    class NewsViewHolder(private val activity: Activity, parent: ViewGroup?) :
            BaseViewHolder(activity, parent, R.layout.item_news), View.OnClickListener {

        /**
         * Stays null until setData runs, so the let block ignores a click on an unbound row.
         */
        private var data: AtricleResp? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun setData(data: AtricleResp){
            this.data = data

            itemView.tvAtricleTile.text = data.title
            itemView.tvAtricleTime.text = TimeUtils.getTime(data.createDate)
            // The cover URL goes to loadImage unchanged, not through UrlConstant.getImagePath as
            // in the help project list.
            itemView.ivAtriclePic.loadImage(data.coverImgUrl)
        }

        override fun onClick(v: View?) {
            data?.let {
                NewsDetailActivity.startActivity(activity, it)
            }
        }

    }
}
