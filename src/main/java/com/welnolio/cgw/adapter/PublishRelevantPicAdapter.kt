/*
 * Shows picked media items as thumbnails with a delete button and reports taps through one
 * callback that takes the row position and a flag. The flag is false for a tap on the image and
 * true for a tap on the delete button. The owner decides whether to preview or remove the item and
 * must update the list and notify the adapter itself.
 */
package com.welnolio.cgw.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bilibili.boxing.model.entity.BaseMedia
import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.welnolio.cgw.R

import kotlinx.android.synthetic.main.item_publish_relevant_pic.view.*

import java.util.ArrayList

class PublishRelevantPicAdapter(private val context: Context,
                                private val data: ArrayList<BaseMedia>,
                                private val onItemClickListener: (Int, Boolean) -> Unit) :
        BaseRecyclerAdapter<PublishRelevantPicAdapter.ViewHolder>(context, false) {

    override fun getAdapterItemCount(): Int {
        return data.size
    }

    override fun onBindAdapterViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(context, onItemClickListener, parent)
    }

    class ViewHolder(private val context: Context,
                     private val onItemClickListener :(Int, Boolean) -> Unit,
                     parent: ViewGroup?) :
            BaseViewHolder(context, parent, R.layout.item_publish_relevant_pic), View.OnClickListener {

        /**
         * Both views share this one listener, and onClick tells them apart by view id.
         */
        init {
            itemView.btnDel.setOnClickListener(this)
            itemView.ivPic.setOnClickListener(this)
        }

        fun setData(media: BaseMedia) {
            itemView.ivPic.loadImage(media.path)
            println("图片地址: " + media.path)
        }

        /**
         * adapterPosition is read at tap time, so it matches the row's current place after inserts
         * or removals. RecyclerView reports NO_POSITION (-1) while a row is being removed, and
         * that value is passed on as is.
         */
        override fun onClick(v: View?) {
            v?.let {

                when(it.id){
                    R.id.ivPic -> {
                       onItemClickListener.invoke(adapterPosition, false)
                    }

                    R.id.btnDel -> {
                        onItemClickListener.invoke(adapterPosition, true)
                    }
                }

            }
        }

    }

}
