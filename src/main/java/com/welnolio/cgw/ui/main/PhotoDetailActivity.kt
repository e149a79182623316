/*
 * Shows a horizontal gallery of images that swipes and snaps one image at a time, from a list of
 * image paths passed in the intent. Each companion launcher turns its own source type into a plain
 * string list and stores it under the "paths" extra. onCreate reads that list back into the data
 * list that the adapter displays, and the scroll listener keeps the title as a page counter. If
 * the extra cannot be read as a list, the activity closes itself.
 */
package com.welnolio.cgw.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import com.bilibili.boxing.model.entity.BaseMedia
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.PhotoDetailAdapter
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.UrlConstant
import kotlinx.android.synthetic.main.activity_photo_detail.*
import java.util.ArrayList

class PhotoDetailActivity : BaseActivity() {

    companion object {
        /**
         * Local picked media are passed by their file path unchanged.
         */
        fun startActivity(activity: Activity, medias: ArrayList<BaseMedia>) {
            val intent = Intent(activity, PhotoDetailActivity::class.java)
            val paths: ArrayList<String> = ArrayList()
            medias.forEach {
                paths.add(it.path)
            }
            // ArrayList is Serializable, so this resolves to putExtra(String, Serializable), which
            // is why onCreate reads it back with getSerializableExtra.
            intent.putExtra("paths", paths)
            activity.startActivity(intent)
        }

        /**
         * Server photos store a relative URL, so each one is turned into a full image path through
         * UrlConstant.getImagePath before it is passed on.
         */
        fun startActivityByHelpProjectPhoto(activity: Activity, medias: ArrayList<HelpProjectResp.Photo>) {
            val intent = Intent(activity, PhotoDetailActivity::class.java)
            val paths: ArrayList<String> = ArrayList()
            medias.forEach {
                paths.add(UrlConstant.getImagePath(it.photoUrl))
            }
            intent.putExtra("paths", paths)
            activity.startActivity(intent)
        }
    }

    /**
     * This list is shared with the adapter by reference, so adding to it and then calling
     * notifyDataSetChanged is enough to show new items.
     */
    private val data: ArrayList<String> = ArrayList()

    /**
     * Created on first use in initViews, which runs after setContentView has inflated rvPhoto.
     */
    private val adapter: PhotoDetailAdapter by lazy {
        PhotoDetailAdapter(getActivity(), data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_detail)
        displayHomeAsUpEnabled()
        initViews()
        try {
            // A missing extra yields null, and the cast to a non-null list then throws, so control
            // reaches the catch block and the screen finishes.
            val photos = intent.getSerializableExtra("paths") as ArrayList<String>
            data.addAll(photos)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            println("异常：" + e.localizedMessage)
            e.printStackTrace()
            finish()
        }
    }

    override fun initViews() {

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        rvPhoto.layoutManager = layoutManager
        rvPhoto.adapter = adapter
        // The snap helper settles each fling on the item nearest the centre, so one photo fills
        // the view at rest.
        val helper = LinearSnapHelper()
        helper.attachToRecyclerView(rvPhoto)

        rvPhoto.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Title shows the current page as "position/total"
                val position = layoutManager.findFirstVisibleItemPosition()
                // For example, with the third of five photos first visible, the position is 2 and
                // the title reads "3/5".
                title = "${position+1}/${data.size}"
            }
        })
    }
}
