/*
 * Shows a list of TrackInfoResp entries as RecyclerView rows, each with a formatted time and a
 * content text. onCreateAdapterViewHolder builds holders from item_user_order_track_info.
 * onBindAdapterViewHolder then passes the entry at each position to that holder's setData.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.TimeUtils
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.TrackInfoResp

class UserOrderTrackInfoAdapter(private val activity: Activity, private val data: ArrayList<TrackInfoResp>) : BaseRecyclerAdapter<UserOrderTrackInfoAdapter.TrackInfoViewHolder>(activity) {

    /**
     * Keeps no state of its own; each bind rewrites both text views, so a reused row shows no text
     * from its earlier entry.
     */
    class TrackInfoViewHolder(activity: Activity, parent: ViewGroup?) : BaseViewHolder(activity, parent, R.layout.item_user_order_track_info) {

        fun setData(info: TrackInfoResp) {
            itemView.findViewById<TextView>(R.id.tvTime).text = TimeUtils.getTime(info.createDate)
            itemView.findViewById<TextView>(R.id.tvContent).text = info.content
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): TrackInfoViewHolder {
        return TrackInfoViewHolder(activity, parent)
    }

    override fun onBindAdapterViewHolder(holder: TrackInfoViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun getAdapterItemCount(): Int {
        // Using the list size as the count keeps every position passed to onBindAdapterViewHolder
        // a valid index into data.
        return data.size
    }

    init {
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }

}
