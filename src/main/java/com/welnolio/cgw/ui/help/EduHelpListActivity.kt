/*
 * Shows a searchable, pageable list of help projects that can be filtered by district and street.
 * Pull-to-refresh reloads page 1 and, on first use, the area list for the filter panel, while
 * load-more appends the next page. Search, filter selection and the first open all call
 * autoRefresh, so every reload goes through the same refresh listener and getHelpData. The search
 * key, category, filter fields and page counter are shared state that getHelpData reads on each
 * request. The adapter and the response handler share helpData.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.DensityUtils
import com.milavio.android.support.utils.KeyBoardUtils
import com.milavio.android.support.widget.RecyclerView.RecyclerItemDecoration
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.HomeHelpAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.AreaResp
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.widget.FilterAddressListLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_edu_help_list.*

/**
 * 教育助学项目
 */
open class EduHelpListActivity : BaseActivity() {

    // Backing list for helpAdapter: a refresh clears it before adding the new page, and a
    // load-more appends to it.
    private val helpData = ArrayList<HelpProjectResp>()
    private val helpAdapter: HomeHelpAdapter by lazy {
        HomeHelpAdapter(activity, helpData)
    }
    private var searchKey = ""
    // One-based page index. Refresh resets it to 1, and load-more increments it before the request
    // is sent.
    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE
    // Sent as the category argument of every project request. It is protected in an open class, so
    // a subclass may set a different value.
    protected var category = "1"
    private var childCategory = "0"
    private var orderType: Int = 0

    //筛选的区县
    private var filterDistrict = ""
    //筛选的街道
    private var filterStreet = ""
    // Cached area list, including the prepended "0" entry. The refresh listener only requests
    // areas again while this is empty.
    private val filterAreaData = ArrayList<AreaResp>()

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, EduHelpListActivity::class.java))
        }
    }

    private val inputMethodManager: InputMethodManager by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edu_help_list)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {

        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = helpAdapter
        rvContent.addItemDecoration(RecyclerItemDecoration(DensityUtils.dp2px(this, 1f), R.color.divider))
        // A refresh replaces the list from page 1. The area list is fetched here rather than in
        // onCreate, so a failed fetch is retried on the next refresh.
        smartRefreshLayout.setOnRefreshListener {
            currentPage = 1
            getHelpData()
            if (filterAreaData.isEmpty()) {
                getFilterAreaData()
            }
        }
        smartRefreshLayout.setOnLoadMoreListener {
            currentPage++
            getHelpData()
        }

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    //搜索
                    try {
                        KeyBoardUtils.closeKeybord(activity, etSearch)
                        searchKey = etSearch.text.toString()
                        // autoRefresh fires the refresh listener, which resets the page and
                        // reloads with the new search key.
                        smartRefreshLayout.autoRefresh()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs.
                return false
            }
        })

        btnFilterRegion.setOnClickListener(this)
        layoutFiterMenu.setOnClickListener(this)
        filterAddressListLayout.setOnAddressSelectedListener(object : FilterAddressListLayout.OnAddressSelectedListener {
            override fun onAddressSelected(district: AreaResp?, street: AreaResp?) {
                layoutFiterMenu.visibility = View.GONE
                // The label falls back to "不限", shows the district, and is then overridden by the
                // street if one is chosen. For example, district A with a street of id "0" gives
                // the label A and an empty filterStreet.
                var districtName = "不限"
                if (district != null) {
                    // An id of "0" marks the "不限" entry added in getFilterAreaData and clears that
                    // filter.
                    if ("0" == district.id) {
                        filterDistrict = ""
                    } else {
                        filterDistrict = district.name
                        districtName = filterDistrict
                    }
                } else {
                    filterDistrict = ""
                }

                if (street != null) {
                    if ("0" == street.id) {
                        filterStreet = ""
                    } else {
                        filterStreet = street.name
                        districtName = filterStreet
                    }
                } else {
                    filterStreet = ""
                }
                btnFilterRegion.text = districtName
                smartRefreshLayout.autoRefresh()
            }

        })

        // This starts the first load through the refresh listener.
        smartRefreshLayout.autoRefresh()
    }

    fun getFilterAreaData() {

        ApiManager.getInstance().getHomeFilterAreaList({
            // The "不限" entry with id "0" is prepended so the filter panel offers a no-filter
            // choice.
            it.add(0, AreaResp("0", "不限", ""))

            filterAreaData.clear()
            filterAreaData.addAll(it)

            // The callback may arrive after the view is gone, so the synthetic view reference is
            // checked first.
            if (filterAddressListLayout != null) {
                filterAddressListLayout.setAreaData(it)
            }
        }, { code, message ->

        }, this)
    }

    fun getHelpData() {


        ApiManager.getInstance().getHelpProject(searchKey, false, category, childCategory, "", "",
                filterDistrict, filterStreet, orderType, currentPage, pageSize, {
            helpAdapter.updateEmptyNoticeStatus(BaseRecyclerAdapter.EMPTY_NOTICE_SHOW)
            // The layout state tells whether this response belongs to a refresh or a load-more.
            // Only a refresh clears the old rows.
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh()
                helpData.clear()
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore()
            }

            // A short page means the end of the data. For example, with a pageSize of 10, a reply
            // of 7 items disables further load-more.
            val noMoreData = it.size < pageSize

            smartRefreshLayout.setNoMoreData(noMoreData)

            helpData.addAll(it)
            helpAdapter.notifyDataSetChanged()
        }, { code, message ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                // Passing false ends the refresh animation as failed, and currentPage stays at 1.
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore(false)
                // The next load-more asks for the failed page again.
                currentPage--
            }
        }, this)
    }

    override fun onClick(v: View?) {
        // The region button opens the filter overlay, and tapping the overlay background closes it
        // without changing the filter.
        if (v == btnFilterRegion) {
            layoutFiterMenu.visibility = View.VISIBLE
        } else if (v == layoutFiterMenu) {
            layoutFiterMenu.visibility = View.GONE
        }
    }
}
