/*
 * Backs a RecyclerView of HelpProjectResp records whose rows open a detail screen when tapped. The
 * adapter sizes itself from the list it was given and creates one HelpRecordViewHolder per row.
 * Each holder registers itself as its row's click listener when constructed. On a tap it launches
 * HelpProjectDetailActivity with the project last passed to setData.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.ui.help.HelpProjectDetailActivity

class EduHelpRecordAdapter(private val activity: Activity,
                           private val data: ArrayList<HelpProjectResp>)
    : BaseRecyclerAdapter<EduHelpRecordAdapter.HelpRecordViewHolder>(activity) {
    override fun getAdapterItemCount(): Int {
        return data.size
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): HelpRecordViewHolder {
        return HelpRecordViewHolder(activity, parent)
    }

    override fun onBindAdapterViewHolder(holder: HelpRecordViewHolder, position: Int) {

    }

    class HelpRecordViewHolder(private val activity: Activity, parent: ViewGroup?)
        : BaseViewHolder(activity, parent, R.layout.item_help_record_edu), View.OnClickListener {

        private var data: HelpProjectResp? = null

        fun setData(data: HelpProjectResp) {
            this.data = data
        }

        override fun onClick(v: View?) {
            // Until a project is stored through setData the field is null and a tap does nothing.
            // Otherwise the stored project is handed to the detail screen.
            data.let {
                it?.let { project -> HelpProjectDetailActivity.startActivity(activity, project) }
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }
}
