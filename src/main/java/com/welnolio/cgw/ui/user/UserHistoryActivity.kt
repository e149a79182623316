/*
 * Shows the signed-in user's history of HelpProjectResp items as a paged, pull-to-refresh list in
 * the shared news-list layout. The refresh listener resets currentPage to 1 and the load-more
 * listener advances it, and both then call getData. The callbacks of getData end the running
 * refresh or load-more, replace or extend data, and notify the adapter.
 */
package com.welnolio.cgw.ui.user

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
import com.welnolio.cgw.manager.UserDataManager
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_news_list.*

class UserHistoryActivity : BaseActivity() {

    // Backing list shared with the adapter; it is changed in place and then the adapter is
    // notified.
    private val data = arrayListOf<HelpProjectResp>()
    private val adapter by lazy { HomeHelpAdapter(this, data) }
    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, UserHistoryActivity::class.java)
            startActivity(activity, intent, true)
        }
    }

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
        // Starts the first load once both listeners are set, going through the refresh listener so
        // that page 1 is fetched.
        smartRefreshLayout.autoRefresh()
    }

    fun getData() {
        // Without a stored user, this ends the refresh, opens login and sends no request.
        val userData = UserDataManager.getInstance().getUserResp(this) ?: run {
            smartRefreshLayout.finishRefresh(false)
            smartRefreshLayout.finishLoadMore(false)
            LoginActivity.startActivity(this)
            return
        }
        ApiManager.getInstance().getUserHistoryList(userData.id, currentPage, pageSize, { resp ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh()
                // Cleared only on refresh, so page 1 replaces the old rows while a load-more adds
                // to them; if neither state is active, the results are appended.
                data.clear()
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore()
            }
            // Fewer items than pageSize means the last page: for a page size of 20, a reply of 20
            // keeps load-more on and a reply of 5 turns it off.
            val noMoreData = resp.size < pageSize
            smartRefreshLayout.setNoMoreData(noMoreData)
            data.addAll(resp)
            adapter.notifyDataSetChanged()
        }, { _, _ ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore(false)
                // Rolls back the load-more listener's increment so a retry requests the same page.
                currentPage -= 1
            }
        }, this)
    }
}
