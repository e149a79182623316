/*
 * Shows a searchable list of chambers and returns the one the user taps to the screen that opened
 * it. Search, pull-to-refresh and the first load all go through the refresh layout, whose listener
 * calls getData. getData fetches chambers for the current searchKey. On success it reads the
 * layout's state to choose between replacing and appending to the shared data list, which backs
 * the adapter. Tapping a row puts that ChamberResp into the result Intent and closes the screen.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.milavio.android.support.utils.KeyBoardUtils
import com.milavio.android.support.widget.RecyclerView.RecycleViewLinearDivider
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.ChamberListAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.ChamberResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_select_chamber.*

class SelectChamberActivity : BaseActivity() {

    companion object {
        /**
         * The caller gets the picked chamber in onActivityResult under this requestCode, in the
         * "chamber" extra with RESULT_OK.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, SelectChamberActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    public val data = ArrayList<ChamberResp>()
    // Built on first access in initViews. The click lambda gets a row position and indexes into
    // data, so data must match what the list shows.
    private val adapter: ChamberListAdapter by lazy {
        ChamberListAdapter(getActivity(), data) { position ->
            val chamberResp = data[position]
            val intent = Intent()
            intent.putExtra("chamber", chamberResp)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
    // This is the only filter sent to the API. It stays empty until the first search action.
    private var searchKey = ""
    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_chamber)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = adapter
        rvContent.addItemDecoration(RecycleViewLinearDivider(this, LinearLayoutManager.VERTICAL))
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                currentPage = 1
                getData()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage ++
                getData()
            }
        })
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, action: Int, event: KeyEvent?): Boolean {
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        KeyBoardUtils.closeKeybord(getActivity(), etSearch)
                        //不管输入框有没有值，搜索前先清空之前的搜索数据
                        searchKey = etSearch.text.toString()
                        // autoRefresh puts the layout into the Refreshing state and fires
                        // onRefresh, which resets the page and calls getData. getData needs that
                        // state so it clears the old results.
                        smartRefreshLayout.autoRefresh()
                    } catch (ex : Exception){
                        ex.printStackTrace()
                    }
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                return false
            }
        })
        // This triggers the first load through the same refresh path.
        smartRefreshLayout.autoRefresh()
    }

    private fun getData() {
        ApiManager.getInstance().getChamberCommerceList(searchKey, {
            // The layout state decides how results merge. For example, with 10 rows shown and a
            // response of 8, a refresh leaves 8 rows and a load-more leaves 18.
            if(RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh()
                data.clear()
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore()
            }
            data.addAll(it)
            adapter.notifyDataSetChanged()
        }, { errCode, errMsg ->
            if(RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore(false)
            }
        }, this)
    }

}
