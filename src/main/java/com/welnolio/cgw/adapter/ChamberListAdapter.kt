/*
 * Shows ChamberResp entries in a RecyclerView and reports taps back to the caller by position. The
 * adapter sizes itself from the list it was given and creates a ChamberViewHolder for each row. It
 * binds the entry at that index into the holder. Each holder registers itself as its row's click
 * listener when it is built and passes the position to the lambda given to the adapter. The caller
 * resolves that position against its own list.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.ChamberResp

class ChamberListAdapter(private val activity: Activity,
                         private val data: ArrayList<ChamberResp>,
                         private val onItemClickListener: (position: Int) -> Unit)
    : BaseRecyclerAdapter<ChamberListAdapter.ChamberViewHolder>(activity) {
    override fun getAdapterItemCount(): Int {
        return data.size
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): ChamberViewHolder {
        return ChamberViewHolder(activity, parent, onItemClickListener = onItemClickListener)
    }

    override fun onBindAdapterViewHolder(holder: ChamberViewHolder, position: Int) {
        // Both text fields are rewritten on every bind, so a reused holder never keeps the
        // previous row's title or summary.
        holder.setData(data[position])
    }

    init {
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }

    class ChamberViewHolder(
            private val activity: Activity,
            parent: ViewGroup?,
            private val onItemClickListener: (position: Int) -> Unit
    ) : BaseViewHolder(activity, parent, R.layout.item_select_chamber), View.OnClickListener {
        private var data: ChamberResp? = null

        fun setData(data: ChamberResp) {
            this.data = data
            itemView.findViewById<TextView>(R.id.tvChamberName).text = data.title
            itemView.findViewById<TextView>(R.id.tvChamberDesc).text = data.summary
        }

        override fun onClick(v: View?) {
            // The position is read when the tap happens rather than stored at bind time.
            onItemClickListener(adapterPosition)
        }

        init {
            itemView.setOnClickListener(this)
        }

    }
}
