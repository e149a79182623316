/*
 * Shows a paged list of help projects in a pull-to-refresh list. A pull resets currentPage to 1,
 * and the reply replaces the shared data list. A load-more raises currentPage by one, and the
 * reply is appended. getData works out which case it is in from the refresh layout's state, so
 * each listener sets currentPage before calling it. If the layout is in neither state when a reply
 * arrives, the items are appended without clearing.
 */
package com.welnolio.cgw.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.HomeHelpAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_news_list.*

class HotHelpAssistActivity : BaseActivity() {

    companion object {

        fun startActivity(activity: Activity) {
            val intent = Intent(activity, HotHelpAssistActivity::class.java)
            BaseActivity.startActivity(activity, intent, false)
        }
    }

    // Backing list shared with the adapter; getData changes it in place and then notifies, so it
    // must stay the same instance.
    private val data = ArrayList<HelpProjectResp>()

    // Built on first use in initViews, once the activity is created, and bound to the same data
    // list.
    private val adapter: HomeHelpAdapter by lazy {
        HomeHelpAdapter(this, data)
    }

    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_list)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = adapter
        rvContent.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        smartRefreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }

        smartRefreshLayout.setOnLoadMoreListener {
            currentPage += 1
            getData()
        }
        // Fires the refresh listener, so the first page loads through the same path as a manual
        // pull.
        smartRefreshLayout.autoRefresh()
    }

    fun getData() {
        ApiManager.getInstance().getHelpProject("", true, "0", "0", "", "", "", "",0, currentPage, pageSize,{ resp ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh()
                // Clearing waits for the reply, so the old rows stay on screen while a refresh is
                // in flight.
                data.clear()
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore()
            }
            // A short page ends paging; e.g. with a page size of 10, a reply of 7 items disables
            // further load-more.
            val noMoreData = resp.size < pageSize
            smartRefreshLayout.setNoMoreData(noMoreData)
            data.addAll(resp)
            adapter.notifyDataSetChanged()
        }, { code, msg ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore(false)
            }
        }, this)
    }

}
