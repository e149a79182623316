/*
 * Shows an order's feedback entries as a vertical list with dividers. The list comes from an
 * ArrayList extra set by the companion startActivity. initViews copies it into data, which the
 * lazily built adapter displays. Nothing is loaded from the network, so the entries are fixed for
 * the life of the screen.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.UserOrderTrackInfoAdapter
import com.welnolio.cgw.api.resp.TrackInfoResp
import com.welnolio.cgw.base.BaseActivity
import kotlinx.android.synthetic.main.activity_user_order_track_info.*

/**
 * 爱心反馈页面
 */
class UserOrderTrackInfoActivity : BaseActivity() {

    companion object {

        fun startActivity(activity: Activity, trackInfoList: ArrayList<TrackInfoResp>) {
            val intent = Intent(activity, UserOrderTrackInfoActivity::class.java)
            intent.putExtra("trackInfoList", trackInfoList)
            startActivity(activity, intent, true)
        }
    }

    // The backing list shared with the adapter; it is filled before the adapter is attached.
    private val data = ArrayList<TrackInfoResp>()

    // Built on first access in initViews, when the activity is available.
    private val adapter by lazy {
        UserOrderTrackInfoAdapter(activity, data)
    }

    // ---------------------------------------------------------------------------------------------------- override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_order_track_info)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        // A missing or mistyped extra ends up in the empty catch, leaving data empty, so the list
        // shows no rows.
        try {
            val trackInfoList = intent.getSerializableExtra("trackInfoList") as ArrayList<TrackInfoResp>
            if (trackInfoList != null) {
                data.addAll(trackInfoList)
            }
        } catch (e: Exception) {
        }
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = adapter
        rvContent.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }
}
