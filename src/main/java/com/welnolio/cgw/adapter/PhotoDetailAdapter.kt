/*
 * Displays a list of image paths, one image per row, with no click handling; each row just loads
 * the path at its position.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.ViewGroup

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R

import kotlinx.android.synthetic.main.item_photo_detail.view.*

import java.util.ArrayList

class PhotoDetailAdapter(private val activity: Activity, private val data: ArrayList<String>) :
        BaseRecyclerAdapter<PhotoDetailAdapter.PhotoDetailViewHolder>(activity, false) {

    override fun onBindAdapterViewHolder(holder: PhotoDetailViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): PhotoDetailViewHolder {
        return PhotoDetailViewHolder(activity, parent)
    }


    /**
     * The row count follows the list directly, so callers that change the list must notify the
     * adapter themselves.
     */
    override fun getAdapterItemCount(): Int = data.size

    class PhotoDetailViewHolder(activity: Activity, parent: ViewGroup?) :
            BaseViewHolder(activity, parent, R.layout.item_photo_detail) {

        fun setData(path: String) {
            // The string goes to loadImage exactly as stored; no base path is prefixed here.
            itemView.ivPic.loadImage(path)
        }
    }

}
