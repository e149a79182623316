/*
 * Lists a help project's agencies in a RecyclerView, one row per HelpProjectResp.Agency showing
 * only its name. The adapter sizes itself from the list it was given. It binds the entry at each
 * position into a new or reused AgencyViewHolder. During construction, updateEmptyNoticeStatus is
 * called once with EMPTY_NOTICE_SHOW.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.HelpProjectResp

class HelpProjectAgencyAdapter(
        private val activity: Activity,
        private val data: ArrayList<HelpProjectResp.Agency>)
    : BaseRecyclerAdapter<HelpProjectAgencyAdapter.AgencyViewHolder>(activity, false) {
    init {
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }

    override fun getAdapterItemCount(): Int {
        return data.size
    }

    override fun onBindAdapterViewHolder(holder: AgencyViewHolder, position: Int) {
        // The holder keeps no reference to the agency. Only the name text is written, and each
        // bind overwrites it, so reused rows show the current entry.
        holder.setData(data[position])
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): AgencyViewHolder {
        return AgencyViewHolder(activity, parent)
    }

    class AgencyViewHolder(private val activity: Activity, parent: ViewGroup?)
        : BaseViewHolder(activity, parent, R.layout.item_help_project_detail_agency), View.OnClickListener {
        fun setData(data: HelpProjectResp.Agency) {
            itemView.findViewById<TextView>(R.id.tvAgencyName).text = data.name
        }

        override fun onClick(v: View?) {
            // agency items have no click listener attached
        }
    }
}
