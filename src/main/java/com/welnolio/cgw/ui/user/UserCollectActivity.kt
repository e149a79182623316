/*
 * Shows the signed-in user's collected HelpProjectResp items as a paged, pull-to-refresh list
 * filtered by one of three category tabs. A tab change sets categoryId and starts a refresh. The
 * refresh listener resets currentPage to 1 and the load-more listener advances it, and both then
 * call getData. getData requests the current category and page, and its callbacks end whichever
 * refresh or load-more is running, replace or extend data, and notify the adapter.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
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
import kotlinx.android.synthetic.main.activity_user_collect.*

class UserCollectActivity : BaseActivity() {

    // Backing list shared by reference with the adapter; getData changes it in place and then
    // notifies the adapter.
    private val data = arrayListOf<HelpProjectResp>()
    private val adapter by lazy { HomeHelpAdapter(this, data) }
    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE
    // Category sent with each request; the tab listener sets it to "1", "2" or "3" for tab
    // positions 0, 1 and 2.
    protected var categoryId = "1"

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, UserCollectActivity::class.java)
            startActivity(activity, intent, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_collect)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        tabLayout.addTab(tabLayout.newTab().setText("教育"))
        tabLayout.addTab(tabLayout.newTab().setText("医疗"))
        tabLayout.addTab(tabLayout.newTab().setText("产业"))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting the shown tab reloads its list from page 1 without changing the
                // category.
                smartRefreshLayout.autoRefresh()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Reads the position from the layout rather than the tab argument; any position
                // other than 0 to 2 leaves categoryId unchanged, though only three tabs are added.
                when (tabLayout.selectedTabPosition) {
                    0 -> {
                        categoryId = "1"
                    }
                    1 -> {
                        categoryId = "2"
                    }
                    2 -> {
                        categoryId = "3"
                    }
                }
                smartRefreshLayout.autoRefresh()
            }
        })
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
        // Snapshot of the category this request is for, so the results are tagged with it and
        // compared against whatever tab is chosen by the time the reply arrives.
        val category = categoryId
        ApiManager.getInstance().getUserCollectList(category, userData.id, currentPage, pageSize, { resp ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh()
                // Only a refresh clears the list, so page 1 replaces the old rows while a
                // load-more appends to them.
                data.clear()
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore()
            }
            resp.forEach { it.category = category }
            // A short page marks the end: with a page size of 10, a reply of 7 items stops further
            // load-more, while exactly 10 leaves it enabled.
            val noMoreData = resp.size < pageSize
            smartRefreshLayout.setNoMoreData(noMoreData)
            data.addAll(resp)
            adapter.notifyDataSetChanged()
            // A tab chosen while this ran could not start its own refresh; it starts now.
            if (category != categoryId) smartRefreshLayout.autoRefresh()
        }, { _, _ ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore(false)
                // Undoes the increment from the load-more listener so the next attempt asks for
                // the same page again.
                currentPage -= 1
            }
            if (category != categoryId) smartRefreshLayout.autoRefresh()
        }, this)
    }
}
