/*
 * Shows a paged ranking list for one help project and category, both read from the launching
 * intent. Pull-to-refresh resets to page one and load-more moves to the next page, and both call
 * getDataFromServer. Its callbacks check the layout's current refresh state to decide whether to
 * replace or append rows in the data list that the adapter renders. An intent missing either id
 * closes the screen instead of loading.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.widget.RecyclerView.RecyclerItemDecoration
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.RankListPersonalAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.LoveRankResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_help_love_rank.*

class HelpLoveRankActivity : BaseActivity() {
    companion object {
        /**
         * Puts the project id under the "id" extra and the category under "categoryId", the keys
         * getDataFromIntent reads back.
         */
        fun startActivity(activity: Activity, projectId: String, categoryId: String) {
            val intent = Intent(activity, HelpLoveRankActivity::class.java)
            intent.putExtra("id", projectId)
            intent.putExtra("categoryId", categoryId)
            activity.startActivity(intent)
        }
    }

    private var projectId = ""
    private var categoryId = ""
    // One-based page number: load-more increments it before the request, and a failed load-more
    // decrements it back.
    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE


    // This activity owns the list and hands it to the adapter, so edits here appear after
    // notifyDataSetChanged.
    private val data = arrayListOf<LoveRankResp>()
    private val adapter by lazy {
        RankListPersonalAdapter(
            activity!!,
            data
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_love_rank)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = adapter
        rvContent.addItemDecoration(RecyclerItemDecoration(1, R.color.divider))

        smartRefreshLayout.setOnRefreshListener(OnRefreshListener {
            currentPage = 1
            getDataFromServer()
        })
        smartRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            currentPage++
            getDataFromServer()
        })

        getDataFromIntent(intent, false)
    }

    // A new intent re-reads both ids and starts again from page one through autoRefresh.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            getDataFromIntent(intent, true)
        }
    }

    private fun getDataFromIntent(intent: Intent, isNewIntent: Boolean) {
        projectId = intent.getStringExtra("id") ?: ""
        categoryId = intent.getStringExtra("categoryId") ?: ""
        // An empty or absent extra closes the activity, so no request is sent with a blank id.
        if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(categoryId)) {
            finish()
        } else {
            // Starts the refresh gesture rather than calling the server directly. The refresh
            // listener then resets currentPage to 1, and the success callback sees the Refreshing
            // state and clears the old rows.
            smartRefreshLayout.autoRefresh()
        }
    }

    private fun getDataFromServer() {
        ApiManager.getInstance().getHelpProjectLoveRankList(categoryId, projectId, currentPage, pageSize, { resps ->
            val isDataEnd = resps.size < pageSize
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh()
                // Old rows are dropped only once a refresh succeeds, so a failed refresh leaves
                // the previous list on screen.
                data.clear()
                adapter.updateEmptyNoticeStatus(BaseRecyclerAdapter.EMPTY_NOTICE_SHOW)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore()
            }
            // A short page marks the end. With pageSize 10, a reply of 7 rows disables further
            // load-more, while 10 rows keeps it on.
            smartRefreshLayout.setNoMoreData(isDataEnd)
            data.addAll(resps)
            adapter.notifyDataSetChanged()
        }, { code, msg ->
            when {
                // On failure only the running gesture is closed, as failed. The rows already shown
                // are kept, and a failed load-more's page is asked for again next time.
                RefreshState.Refreshing == smartRefreshLayout.state -> smartRefreshLayout.finishRefresh(false)
                RefreshState.Loading == smartRefreshLayout.state -> {
                    smartRefreshLayout.finishLoadMore(false)
                    currentPage--
                }
            }
        }, this)
    }
}
