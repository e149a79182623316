/*
 * Shows a help project's photos and opens a photo detail screen when one is tapped. The adapter
 * binds each Photo's photoUrl to a PhotoViewHolder. Every holder also keeps a reference to the
 * whole photo list, so a tap can hand all the photos to PhotoDetailActivity.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.AppImageView
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.ui.main.PhotoDetailActivity

import java.util.ArrayList

class HelpProjectPicAdapter(private val activity: Activity, private val data : ArrayList<HelpProjectResp.Photo>) :
        BaseRecyclerAdapter<HelpProjectPicAdapter.PhotoViewHolder>(activity, false) {
    override fun getAdapterItemCount(): Int = data.size
    override fun onBindAdapterViewHolder(holder: PhotoViewHolder, position: Int) {
        // Only photoUrl is passed to the holder, so the holder never knows which position it
        // shows.
        holder.apply {
            setData(data[position].photoUrl)
        }
    }
    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): PhotoViewHolder {
        // Each holder gets the same list reference, not a copy of one item.
        return PhotoViewHolder(activity, parent, data)
    }
    class PhotoViewHolder(private val activity: Activity, parent: ViewGroup?,
                          private val data : ArrayList<HelpProjectResp.Photo>) :
            BaseViewHolder(activity, parent, R.layout.item_help_project_photo), View.OnClickListener {
        /**
         * The path is resolved through UrlConstant.getImagePath before loading, so the stored
         * photoUrl does not have to be a full address.
         */
        fun setData(path: String) {
            itemView.apply {
                findViewById<AppImageView>(R.id.ivPic).loadImage(UrlConstant.getImagePath(path))
                // The listener is set again on each bind. This is harmless because the same holder
                // is attached every time.
                findViewById<AppImageView>(R.id.ivPic).setOnClickListener(this@PhotoViewHolder)
            }
        }
        /**
         * Starts the detail screen with the full list and no index, so every photo passes the same
         * arguments whichever one was tapped.
         */
        override fun onClick(v: View?) {
            PhotoDetailActivity.startActivityByHelpProjectPhoto(activity, data)
        }
    }
}
