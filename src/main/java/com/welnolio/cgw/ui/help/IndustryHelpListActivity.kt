/*
 * Shows a paged, pull-to-refresh list of help projects that the user can narrow by region
 * (district and street) and by industry category. Every filter change ends in
 * smartRefreshLayout.autoRefresh(). Its refresh listener resets to page one and calls getHelpData,
 * while load-more advances the page. getHelpData reads the refresh layout's current state to
 * decide whether to replace the list or append to it. Only one filter drop-down is open at a time,
 * tracked by currentFilterTextView, and region options are fetched on a refresh while none are
 * held.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.DensityUtils
import com.milavio.android.support.widget.RecyclerView.RecyclerItemDecoration
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.FilterProjectIndustryCategoryAdapter
import com.welnolio.cgw.adapter.HomeHelpAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.AreaResp
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.widget.FilterAddressListLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_industry_help_list.*

class IndustryHelpListActivity : BaseActivity() {
    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, IndustryHelpListActivity::class.java)
            activity.startActivity(intent)
        }
    }

    // The filter button whose drop-down is open, or null when the menu is closed; the show methods
    // compare against it to toggle, and it is the button whose colour and arrow get restored.
    private var currentFilterTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_industry_help_list)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        // Captures the button's own default colour before any highlight is applied, so closing a
        // drop-down restores exactly that colour.
        normalFilterTextColor = btnFilterRegion.currentTextColor
        seletedFilterTextColor = ContextCompat.getColor(this, R.color.colorPrimary)
        btnFilterRegion.setOnClickListener(this)
        btnFilterType.setOnClickListener(this)
        layoutFiterMenu.setOnClickListener(this)
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = helpAdapter
        rvContent.addItemDecoration(RecyclerItemDecoration(DensityUtils.dp2px(this, 1f), R.color.divider))
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Starting again at page 1 while the layout is in the Refreshing state makes
                // getHelpData clear the old items before adding the new ones.
                currentPage = 1
                getHelpData()
                // Region options are only requested while none are held, so a failed or pending
                // fetch is retried on the next refresh.
                if (filterAreaData.isEmpty()) {
                    getFilterAreaData()
                }
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage++
                getHelpData()
            }
        })
        filterAddressListLayout.setOnAddressSelectedListener(object : FilterAddressListLayout.OnAddressSelectedListener {
            override fun onAddressSelected(district: AreaResp?, street: AreaResp?) {
                // The street, when set, wins over the district for the button label. For example,
                // district "A" with the street entry of id "0" gives the label "A" and an empty
                // street filter. Any entry with id "0" is the placeholder that getFilterAreaData
                // prepends, so it clears that filter.
                var filterText = "不限"
                if (district != null) {
                    if ("0" == district.id) {
                        filterDistrict = ""
                    } else {
                        filterDistrict = district.name
                        filterText = filterDistrict
                    }
                } else {
                    filterDistrict = ""
                }
                if (street != null) {
                    if ("0" == street.id) {
                        filterStreet = ""
                    } else {
                        filterStreet = street.name
                        filterText = filterStreet
                    }
                } else {
                    filterStreet = ""
                }
                btnFilterRegion.text = filterText
                hideFilterLayout()
                // Triggers onRefresh, so the new district and street take effect from page 1.
                smartRefreshLayout.autoRefresh()
            }

        })
        // Initial load of page 1, plus the region options.
        smartRefreshLayout.autoRefresh()
    }

    //获取筛选区域
    fun getFilterAreaData() {
        // The error callback does nothing, leaving filterAreaData empty so the next refresh asks
        // again.
        ApiManager.getInstance().getHomeFilterAreaList({ data ->
            data.add(0, AreaResp("0", "不限", ""))
            filterAreaData.clear()
            filterAreaData.addAll(data)
            if (filterAddressListLayout != null) {
                filterAddressListLayout.setAreaData(data)
            }
        }, { code, msg ->

        }, this)
    }

    private val helpData: ArrayList<HelpProjectResp> = ArrayList()
    private val helpAdapter: HomeHelpAdapter by lazy {
        HomeHelpAdapter(activity, helpData)

    }
    // Both stay -1 until initViews reads the real colours.
    private var normalFilterTextColor: Int = -1
    private var seletedFilterTextColor: Int = -1
    private var orderType = 0
    private var searchKey = ""
    private var currentPage = 1
    // Sent unchanged with every query. childCategory starts as "0" and is replaced when a row in
    // the type drop-down is chosen.
    protected var category = "3"
    private var childCategory = "0"
    private var filterDistrict = ""
    private var filterStreet = ""
    private val filterAreaData: ArrayList<AreaResp> = ArrayList()

    fun getHelpData() {
        ApiManager.getInstance().getHelpProject(searchKey, false, category, childCategory, "", "",
                filterDistrict, filterStreet, orderType, currentPage,
                { resp ->
                    helpAdapter.updateEmptyNoticeStatus(BaseRecyclerAdapter.EMPTY_NOTICE_SHOW)
                    // Only a refresh clears helpData. A load-more appends, and in any other state
                    // the results are appended without finishing either indicator.
                    if (RefreshState.Refreshing == smartRefreshLayout.state) {
                        smartRefreshLayout.finishRefresh()
                        helpData.clear()
                    } else if (RefreshState.Loading == smartRefreshLayout.state) {
                        smartRefreshLayout.finishLoadMore()
                    }
                    helpData.addAll(resp)
                    helpAdapter.notifyDataSetChanged()
                }, { code, msg ->
            if (RefreshState.Refreshing == smartRefreshLayout.state) {
                smartRefreshLayout.finishRefresh(false)
            } else if (RefreshState.Loading == smartRefreshLayout.state) {
                smartRefreshLayout.finishLoadMore(false)
                // The next load-more asks for the failed page again.
                currentPage--
            }
        }, this)
    }

    private fun showFilterRegion() {
        // Tapping the button of the already open drop-down closes it instead.
        if (btnFilterRegion == currentFilterTextView) {
            hideFilterLayout()
        } else {
            layoutFiterMenu.visibility = View.VISIBLE
            // Region and type share one menu container, so the other panel is hidden.
            lvContent.visibility = View.GONE
            filterAddressListLayout.visibility = View.VISIBLE

            changeCurrentFilterTextView(btnFilterRegion)
        }
    }

    private fun showFilterType() {
        if (btnFilterType == currentFilterTextView) {
            hideFilterLayout()
        } else {
            layoutFiterMenu.visibility = View.VISIBLE
            filterAddressListLayout.visibility = View.GONE
            lvContent.visibility = View.VISIBLE
            // The lazy adapter and listener are the same instances on every opening; only the
            // checked row is recomputed.
            lvContent.adapter = filterProjectIndustryCategoryAdapter
            lvContent.onItemClickListener = filterProjectIndustryCategoryOnItemClickListener
            // Checks the row matching the button's current label, so the active category is shown
            // as selected.
            lvContent.setItemChecked(filterProjectIndustryCategoryAdapter.getCheckedItemPosition(btnFilterType.text.toString()), true)
            changeCurrentFilterTextView(btnFilterType)
        }
    }

    //----------------------项目筛选----------------------
    internal fun hideFilterLayout() {
        // Restores the open button's normal colour and down arrow, then forgets it, so the next
        // tap on either button opens a drop-down.
        layoutFiterMenu.visibility = View.GONE
        if (currentFilterTextView != null) {
            currentFilterTextView!!.setTextColor(normalFilterTextColor)
            val drawable = ContextCompat.getDrawable(this, R.drawable.common_filter_arrow_down)
            currentFilterTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        currentFilterTextView = null
    }

    // Unhighlights any previously open button, then marks the new one with the selected colour and
    // an up arrow.
    private fun changeCurrentFilterTextView(textView: TextView) {
        if (currentFilterTextView != null) {
            currentFilterTextView!!.setTextColor(normalFilterTextColor)
            val drawable = ContextCompat.getDrawable(this, R.drawable.common_filter_arrow_down)
            currentFilterTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        currentFilterTextView = textView
        val drawable = ContextCompat.getDrawable(this, R.drawable.common_filter_arrow_up)
        textView.setTextColor(seletedFilterTextColor)
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    private val filterProjectIndustryCategoryAdapter: FilterProjectIndustryCategoryAdapter by lazy {
        FilterProjectIndustryCategoryAdapter(this)
    }
    private val filterProjectIndustryCategoryOnItemClickListener: AdapterView.OnItemClickListener by lazy {
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Closes the menu first, then labels the button with the chosen row and refreshes
                // with its category.
                hideFilterLayout()
                findViewById<TextView>(R.id.btnFilterType).text = filterProjectIndustryCategoryAdapter.getItem(position)
                childCategory = filterProjectIndustryCategoryAdapter.getFilterCategory(position)
                smartRefreshLayout.autoRefresh()
            }
        }
    }

    override fun onClick(v: View?) {
        // Compares views by identity. A click on layoutFiterMenu itself closes the open drop-down.
        if (v === btnFilterType) {
            showFilterType()
        } else if (v === btnFilterRegion) {
            showFilterRegion()
        } else if (v === layoutFiterMenu) {
            hideFilterLayout()
        }
    }
}
