/*
 * Shows a paged ranking list, either personal or chamber, for one week, month or year, along with
 * the signed-in user's own rank for that period. A single Calendar holds the selected period; the
 * tabs and the previous/next buttons move it, and refreshData and refreshSelfRank both derive
 * year, month and week from it and from the selected tab. Pull-to-refresh resets to page 1 and
 * reloads both the list and the user's rank, while load-more asks for the next page. The shared
 * success and failure callbacks close whichever refresh state is active and then replace or append
 * rows in the list the adapter shows.
 */
package com.welnolio.cgw.ui.main

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.text.InputType
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.milavio.android.support.reactivex.RxBus
import com.milavio.android.support.reactivex.registerInBus
import com.milavio.android.support.utils.DensityUtils
import com.milavio.android.support.widget.RecyclerView.RecyclerItemDecoration
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.RankListPersonalAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.LoveRankResp
import com.welnolio.cgw.base.BaseFragment
import com.welnolio.cgw.bean.event.UserInfoChangeEvent
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import com.scwang.smartrefresh.layout.constant.RefreshState

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.frag_benevolence_rank.*

import java.util.Calendar

class BenevolenceRankFragment : BaseFragment() {

    /**
     * Backing list owned here and shared by reference with the adapter; the callbacks change it
     * and then call notifyDataSetChanged.
     */
    private val personalData = arrayListOf<LoveRankResp>()
    private val personalAdapter: RankListPersonalAdapter by lazy {
        // Lazy because it needs the host activity, so the first access must come after the
        // fragment is attached.
        RankListPersonalAdapter(activity!!, personalData)
    }

    /**
     * Taken once when the fragment is constructed, so every "now" check below and every tab reset
     * uses this moment, not the live clock.
     */
    private val currentTimeMillis = System.currentTimeMillis()
    /**
     * Weeks start on Monday, and week 1 is the first full Monday-to-Sunday week, which shapes
     * WEEK_OF_YEAR and weekYear. For example, 1 January 2021, a Friday, falls in week 53 of 2020.
     */
    private val calendar: Calendar by lazy {
        Calendar.getInstance().apply {
            // 设置一个星期的起始日期
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            //设置第一周最少为7天
            minimalDaysInFirstWeek = 7
            //设置时间为当前时间
            timeInMillis = currentTimeMillis
        }
    }

    /**
     * The year the calendar's week belongs to: early January days in the year before's last week
     * count to that year. Week 1 is a full week, so no December day falls in the next year's week.
     */
    private val weekYear: Int
        get() = calendar[Calendar.YEAR] -
                if (calendar[Calendar.MONTH] == Calendar.JANUARY && calendar[Calendar.WEEK_OF_YEAR] > 50) 1 else 0

    /**
     * Sent with every list request; an empty value goes out when no search is active.
     */
    private var searchKey: String = ""
    private var currentPage = 1
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE
    /**
     * Chooses which list endpoint refreshData calls; both endpoints feed the same list, adapter
     * and callbacks.
     */
    private var isPersonalRankList = true

    override fun getLayoutId(): Int {
        return R.layout.frag_benevolence_rank
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Handled on the main thread, so refreshSelfRank can update views directly whenever the
        // user info changes.
        RxBus.rxBus
                .ofType(UserInfoChangeEvent::class.java)
                .registerInBus({ event: UserInfoChangeEvent ->
                    refreshSelfRank()
                }, AndroidSchedulers.mainThread(), this, this)
    }

    override fun initViews() {
        // The adapter acts as a one-time setup flag: listeners, tabs and decorations are added
        // once even if initViews runs again, but the refresh at the end runs on every call.
        if (null == rvContent.adapter) {
            btnPriv.setOnClickListener(this)
            btnNext.setOnClickListener(this)

            rvContent.layoutManager = LinearLayoutManager(mContext)
            rvContent.adapter = personalAdapter
            rvContent.addItemDecoration(RecyclerItemDecoration(DensityUtils.dp2px(mContext, 1f), R.color.divider))

            tabLayout.addTab(tabLayout.newTab().setText("周榜"))
            tabLayout.addTab(tabLayout.newTab().setText("月榜"))
            tabLayout.addTab(tabLayout.newTab().setText("年榜"))
            // Posted so the tab views exist and are laid out before their private fields are read;
            // if the support library lacks those fields, the exceptions are only logged and the
            // tabs keep their default widths.
            tabLayout.post {
                // 将每个tab的宽度设为文字宽度，使指示线与文字等长
                try {
                    val mTabStrip = tabLayout.javaClass.getDeclaredField("mTabStrip")
                    mTabStrip.isAccessible = true

                    val linearLayout = mTabStrip.get(tabLayout) as LinearLayout
                    val padding = DensityUtils.dp2px(mContext, 10f)
                    val tabCount = linearLayout.childCount

                    for (i in 0 until tabCount) {
                        val tabView = linearLayout.getChildAt(i)
                        val textViewTab = tabView.javaClass.getDeclaredField("mTextView")
                        textViewTab.isAccessible = true
                        val textView = textViewTab.get(tabView) as TextView

                        tabView.setPadding(0, 0, 0, 0)

                        // A text view that has not been laid out yet reports width 0, so it is
                        // measured unconstrained to get its natural width.
                        var width = textView.width
                        if (width == 0) {
                            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                            width = textView.measuredWidth
                        }

                        val params = tabView.layoutParams as LinearLayout.LayoutParams
                        params.width = width
                        // The 10dp margins on each side take the place of the padding cleared
                        // above, which keeps tabs apart while the indicator spans only the text.
                        params.leftMargin = padding
                        params.rightMargin = padding
                        tabView.layoutParams = params

                        tabView.invalidate()
                    }

                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }

            // The week tab is selected first, so the label starts in week form. With the example
            // above, it shows "2020年53周" rather than "2021年53周".
            tvFilterTime.text = "${weekYear}年${calendar[Calendar.WEEK_OF_YEAR]}周"

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Switching tabs always returns to the captured moment, so each tab opens on
                    // the current week, month or year.
                    calendar.timeInMillis = currentTimeMillis
                    displayFilteTime()

                    smartRefreshLayout.autoRefresh()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })

            // Both page 1 of the list and the user's own rank are reloaded, and both use the same
            // period.
            smartRefreshLayout.setOnRefreshListener {
                currentPage = 1
                refreshData()
                refreshSelfRank()
            }

            smartRefreshLayout.setOnLoadMoreListener {
                // Advanced before the request; onFailListener steps it back if the load fails.
                currentPage++
                refreshData()
            }
        }

        smartRefreshLayout.autoRefresh()
    }

    private fun refreshSelfRank() {
        // 如果已登录，获取自己的排名
        val userResp = UserDataManager.getInstance().getUserResp(mContext)
        // With no stored user, placeholders are shown and no request is made.
        if (null == userResp) {
            tvRank.text = "请登录"
            tvHeart.text = "爱心值：0"
            tvUserName.text = "未知用户"
            ivUserAvater.setImageResource(R.drawable.ic_default_user_avater)
        } else {
            tvUserName.text = userResp.username
            ivUserAvater.loadImage(UrlConstant.getImagePath(userResp.headImgUrl), R.drawable.ic_default_user_avater, R.drawable.ic_default_user_avater)

            // Same period rule as refreshData: the week tab sends the week-based year, and any
            // part not used by the tab stays 0.
            var year = calendar[Calendar.YEAR]
            var month = 0
            var week = 0
            when (tabLayout.selectedTabPosition) {
                0 -> {// 周榜
                    week = calendar[Calendar.WEEK_OF_YEAR]
                    year = weekYear
                }
                1 -> {// 月榜
                    month = calendar[Calendar.MONTH] + 1
                }
                else -> {// 年榜

                }
            }
            ApiManager.getInstance().getSelfRankInfo(userResp.id, year, month, week, {
                // Any rank of zero or below is shown as not ranked.
                if (it.rank <= 0) {
                    tvRank.text = "未上榜"
                } else {
                    tvRank.text = "${it.rank}"
                }

                tvHeart.text = "爱心值：${it.heart}"
            }, { code: Int, msg: String ->

            }, this)
        }
    }

    private fun refreshData() {
        var year = calendar[Calendar.YEAR]
        var month = 0
        var week = 0
        // Calendar.MONTH is zero-based, so March (2) is sent as 3. The year tab sends month 0 and
        // week 0, and the month tab sends week 0.
        when (tabLayout.selectedTabPosition) {
            0 -> {// 周榜
                week = calendar[Calendar.WEEK_OF_YEAR]
                year = weekYear
            }
            1 -> {// 月榜
                month = calendar[Calendar.MONTH] + 1
            }
            else -> {// 年榜

            }
        }

        if (isPersonalRankList) {
            ApiManager.getInstance().getPersonalRankList(searchKey, year, month, week, currentPage, pageSize,
                    onSuccessListener, onFailListener, this)
        } else {
            ApiManager.getInstance().getChamberCommerceRankList(searchKey, year, month, week, currentPage, pageSize,
                    onSuccessListener, onFailListener, this)
        }
    }

    private val onSuccessListener: (data: ArrayList<LoveRankResp>) -> Unit = {
        val disableLoadMore = it.size < AppConstant.DEFAULT_PAGE_SIZE

        if (RefreshState.Refreshing == smartRefreshLayout.state) {
            smartRefreshLayout.finishRefresh()
            // A refresh replaces the rows; a load-more result is appended to the existing ones.
            personalData.clear()
        } else if (RefreshState.Loading == smartRefreshLayout.state) {
            smartRefreshLayout.finishLoadMore()
        }

        smartRefreshLayout.setNoMoreData(disableLoadMore)

        personalData.addAll(it)
        personalAdapter.notifyDataSetChanged()
    }

    private val onFailListener: (code: Int, msg: String) -> Unit = { code: Int, msg: String ->
        if (RefreshState.Refreshing == smartRefreshLayout.state) {
            // After a failed refresh, the old rows stay and currentPage stays at 1, since the
            // refresh listener set it.
            smartRefreshLayout.finishRefresh(false)
        }

        if (RefreshState.Loading == smartRefreshLayout.state) {
            smartRefreshLayout.finishLoadMore(false)
            // The failed page is asked for again by the next load-more.
            currentPage--
        }
    }

    private fun privFilterTime() {
        val selectedTabPosition = tabLayout.selectedTabPosition
        when (selectedTabPosition) {
            0 -> {
                // Adding -1 week moves the date back 7 days. Adding -1 month clamps the day, so 31
                // March becomes the last day of February.
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
            }
            1 -> {
                calendar.add(Calendar.MONTH, -1)
            }
            2 -> {
                calendar.add(Calendar.YEAR, -1)
            }
        }

        displayFilteTime()

        // The label and buttons are updated before the reload so the request reads the new period.
        smartRefreshLayout.autoRefresh()
    }

    private fun nextFilterTime() {
        val selectedTabPosition = tabLayout.selectedTabPosition
        when (selectedTabPosition) {
            0 -> {
                // Steps forward by the tab's unit; btnNext is hidden when this would pass the
                // captured moment, so the view never moves into the future.
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
            }
            1 -> {
                calendar.add(Calendar.MONTH, 1)
            }
            2 -> {
                calendar.add(Calendar.YEAR, 1)
            }
        }

        displayFilteTime()

        smartRefreshLayout.autoRefresh()
    }

    private fun displayFilteTime() {

        // btnNext is hidden once one more step would pass the captured time. Stepping back and
        // forth may clamp the day (the 31st, Feb 29), so the calendar itself can stay before it.
        val next = calendar.clone() as Calendar
        // Tab positions 0, 1 and 2 map to week, month and year. For example, on the current week,
        // adding one week lands after currentTimeMillis, so btnNext is hidden.
        next.add(arrayOf(Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR)[tabLayout.selectedTabPosition], 1)
        if(next.timeInMillis > currentTimeMillis) {
            btnNext.visibility = View.GONE
        } else {
            btnNext.visibility = View.VISIBLE
        }

        val selectedTabPosition = tabLayout.selectedTabPosition
        val year = calendar[Calendar.YEAR]
        if (0 == selectedTabPosition) {
            val week = calendar[Calendar.WEEK_OF_YEAR]
            tvFilterTime.text = "${weekYear}年${week}周"
            // Week 1 of 2017, January 2017 and the year 2017 are the earliest periods, so btnPriv
            // is hidden there.
            if (year == 2017 && week == 1) {
                btnPriv.visibility = View.GONE
            } else {
                btnPriv.visibility = View.VISIBLE
            }
        } else if(1 == selectedTabPosition) {
            val month = calendar[Calendar.MONTH] + 1
            tvFilterTime.text = "${year}年${month}月"
            if (year == 2017 && month == 1) {
                btnPriv.visibility = View.GONE
            } else {
                btnPriv.visibility = View.VISIBLE
            }
        } else if (2 == selectedTabPosition) {
            tvFilterTime.text = "${year}年"
            if (year <= 2017) {
                btnPriv.visibility = View.GONE
            } else {
                btnPriv.visibility = View.VISIBLE
            }
        }
    }


    override fun onClick(v: View?) {
        // Chooses the handler by view identity; clicks from any other view do nothing.
        when(v) {
            btnPriv -> {
                privFilterTime()
            }
            btnNext -> {
                nextFilterTime()
            }
        }
    }

    override fun lazyLoadData() {

    }

    fun onSearch(query: String?) {
        // An empty or null query clears the search and always reloads. A repeated non-empty query
        // returns without reloading.
        if (TextUtils.isEmpty(query)) {
            searchKey = ""
        } else {
            if (TextUtils.equals(searchKey, query)) {
                return
            } else {
                searchKey = query!!
            }
        }

        smartRefreshLayout.autoRefresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if(inflater != null && menu != null) {
            inflater.inflate(R.menu.menu_home_rank_list, menu)

            var item: MenuItem = menu.findItem(R.id.toolbar_search)
            var searchView: SearchView = item.actionView as SearchView
            searchView.inputType = InputType.TYPE_CLASS_TEXT
            searchView.queryHint = "请输入姓名或所属商会名称"
            searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener{
                override fun onQueryTextSubmit(query: String?): Boolean {
                    onSearch(query)
                    // Returning false lets the SearchView carry out its default submit handling
                    // after onSearch.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })

            MenuItemCompat.setOnActionExpandListener(item, object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    // Collapsing or closing passes the current text through onSearch, so a field
                    // left empty drops the search filter and reloads the list.
                    onSearch(searchView.query.toString())
                    return true
                }

                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    // Returning true allows the item to both expand and collapse.
                    return true
                }
            })

            searchView.setOnCloseListener(object : SearchView.OnCloseListener{
                override fun onClose(): Boolean {
                    onSearch(searchView.query.toString())
                    return false
                }
            })
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The switch item toggles between the personal and chamber lists and updates the item's
        // title, headers and adapter mode to match.
        item?.takeIf { it.itemId == R.id.menu_switch_rank_list }?.let {
            if (isPersonalRankList) {
                // The title names the list the next tap switches to, not the list currently shown.
                it.title = "切换个人"
                isPersonalRankList = false
                layoutPersonalTitle.visibility = View.GONE
                layoutChamberTitle.visibility = View.VISIBLE
                personalAdapter.setIsPersonalRankList(false)
            } else {
                it.title = "切换商会"
                isPersonalRankList = true
                layoutPersonalTitle.visibility = View.VISIBLE
                layoutChamberTitle.visibility = View.GONE
                personalAdapter.setIsPersonalRankList(true)
            }

            // Selecting the first tab runs onTabSelected when another tab was selected, which
            // resets to the current week and reloads; on the first tab the list reloads here.
            tabLayout.getTabAt(0)!!.select()
            // Runs on both branches, so the list reloads for the new mode even when the first tab
            // was already selected.
            smartRefreshLayout.autoRefresh()
        }

        return super.onOptionsItemSelected(item)
    }
}
