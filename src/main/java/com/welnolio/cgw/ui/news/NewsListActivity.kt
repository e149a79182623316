/*
 * Lists articles page by page in a RecyclerView backed by the data list, which the adapter reads
 * directly. Pull-to-refresh resets currentPage to 1 and load-more increments it, and both then
 * call getData. The getData callbacks check the refresh layout's current state to decide which
 * gesture to end and whether to replace or append rows. autoRefresh at the end of initViews
 * triggers the first page load.
 */
package com.welnolio.cgw.ui.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.NewsListAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.AtricleResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_news_list.*

class NewsListActivity : BaseActivity() {

    private val data = ArrayList<AtricleResp>()
    private val adapter: NewsListAdapter by lazy { NewsListAdapter(this, data) }
    // One-based page number sent with each request. A failed load-more rolls it back, so the next
    // attempt asks for the same page again.
    private var currentPage: Int = 1
    private var pageSize: Int = AppConstant.DEFAULT_PAGE_SIZE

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
        // autoRefresh goes through the refresh listener, so the first request also runs with
        // currentPage set to 1.
        smartRefreshLayout.autoRefresh()
    }


    fun getData() {
        ApiManager.getInstance().getAtricleList(false, currentPage, pageSize, {
            // Rows are cleared only for a refresh, and only once the response has arrived, so the
            // old rows stay on screen during the request.
            if (RefreshState.Refreshing == smartRefreshLayout.getState()) {
                smartRefreshLayout.finishRefresh()
                data.clear()
            } else if (RefreshState.Loading == smartRefreshLayout.getState()) {
                smartRefreshLayout.finishLoadMore()
            }

            // A short page marks the end. If pageSize were 20, a reply of 7 items turns off
            // load-more, while exactly 20 leaves it on, and an empty next page then ends it.
            val noMoreData = it.size < pageSize
            smartRefreshLayout.setNoMoreData(noMoreData)
            data.addAll(it)
            adapter.notifyDataSetChanged()
        }, { code, message ->
            if (RefreshState.Refreshing == smartRefreshLayout.getState()) {
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.getState()) {
                smartRefreshLayout.finishLoadMore(false)
                // A failed refresh leaves currentPage at 1 and keeps the existing rows.
                currentPage -= 1
            }

        }, this)
    }

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, NewsListActivity::class.java))
        }
    }
}
