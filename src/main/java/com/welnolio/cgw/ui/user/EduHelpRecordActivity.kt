/*
 * Shows a searchable, paged list of help records for one category, fetched from the order-list API
 * for the logged-in user. onCreate reads the category from the launching intent before initViews,
 * so both the title and the lazily built adapter see it. Pull-to-refresh resets to page 1 and
 * replaces the list; load-more advances the page and appends. Both go through getHelpData, which
 * reads the refresh layout's current state to decide whether to clear or append.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import com.milavio.android.support.utils.KeyBoardUtils
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.UserOrderAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.OrderDetailResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.manager.UserDataManager
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_edu_help_record.*

class EduHelpRecordActivity : BaseActivity() {
    // The adapter holds this same list, so getHelpData changes it in place and then notifies the
    // adapter.
    private val data = arrayListOf<OrderDetailResp>()
    // Lazy, so the adapter is built in initViews after onCreate has replaced the default category.
    private val adapter: UserOrderAdapter by lazy { UserOrderAdapter(getActivity(), data, category) }
    private var searchKey: String = ""
    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE
    protected var category: String = "1"

    override fun initViews() {
        // Only "1", "2" and "3" set a title; any other category keeps the default title.
        when (category) {
            "1" -> setTitle("教育帮扶记录")
            "2" -> setTitle("医疗帮扶记录")
            "3" -> setTitle("产业帮扶记录")
        }

        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = adapter
        rvContent.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        etSearch.apply {
            // Returning false leaves the editor action unconsumed.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        KeyBoardUtils.closeKeybord(getActivity(), etSearch)
                        searchKey = etSearch.text.toString()

                        // Starting a refresh runs the refresh listener, so a new search always
                        // restarts at page 1.
                        smartRefreshLayout.autoRefresh()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                false
            }

        }

        smartRefreshLayout.setOnRefreshListener {
            currentPage = 1
            getHelpData()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            currentPage++
            getHelpData()
        }

        smartRefreshLayout.autoRefresh()
    }

    fun getHelpData() {
        val user = UserDataManager.getInstance().getUserResp(this@EduHelpRecordActivity)
        // With no stored user, both indicators end as failed and login opens; no request is sent.
        if (user == null) {
            smartRefreshLayout.finishRefresh(false)
            smartRefreshLayout.finishLoadMore(false)
            LoginActivity.startActivity(this@EduHelpRecordActivity)
            return
        }
        ApiManager.getInstance().getUserOrderList(
                category, user.id, searchKey, currentPage, pageSize, { resp: ArrayList<OrderDetailResp> ->

            val noMoreData = resp.size < AppConstant.DEFAULT_PAGE_SIZE

            // The success callback learns from the layout state whether this response answers a
            // refresh or a load-more.
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh()
                // Cleared only on refresh, so a load-more page is appended after the rows already
                // shown.
                data.clear()
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore()
            }

            // A short page ends paging; for example, if the default page size is 20 and 7 rows
            // arrive, load-more is disabled.
            smartRefreshLayout.setNoMoreData(noMoreData)

            data.addAll(resp)
            adapter.notifyDataSetChanged()

        }, { code: Int, msg: String ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore(false)
                // The next load-more asks for the failed page again.
                currentPage--
            }
        }, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before initViews, which reads category for the title and the adapter.
        category = intent.getStringExtra("categoryId")

        setContentView(R.layout.activity_edu_help_record)
        displayHomeAsUpEnabled()

        initViews()
    }

    companion object {
        fun startActivity(activity: Activity, categoryId: String) {
            val intent = Intent(activity, EduHelpRecordActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            BaseActivity.startActivity(activity, intent, true)
        }
    }
}
