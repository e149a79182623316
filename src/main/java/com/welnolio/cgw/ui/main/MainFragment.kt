/*
 * Drives a home screen that lists help projects in a pull-to-refresh, paged list, with a banner
 * carousel, a horizontal hot-project row, a rotating headline flipper and four filter drop-downs
 * above the list. The filter choices, searchKey and currentPage live in fields; each filter pick
 * or search writes its field and calls autoRefresh, whose listener runs refreshData, which resets
 * currentPage to 1 and calls getHelpData with all of those fields. Load-more bumps currentPage and
 * calls getHelpData again, and the result handler reads the refresh layout's state to decide
 * whether to clear the list first. Banner, area, hot-project and article data are fetched only
 * while their lists are empty, so a failed fetch is retried on the next refresh. The four filter
 * buttons share one overlay menu, and currentFilterTextView records which button currently owns
 * it.
 */
package com.welnolio.cgw.ui.main

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.InputType
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.DensityUtils
import com.milavio.android.support.widget.AppImageView
import com.milavio.android.support.widget.MarqueeTextView
import com.milavio.android.support.widget.RecyclerView.RecyclerItemDecoration
import com.milavio.android.support.widget.SingleLineTextView
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.FilterProjectCategoryAdapter
import com.welnolio.cgw.adapter.FilterProjectChildCategoryAdapter
import com.welnolio.cgw.adapter.FilterProjectIndustryCategoryAdapter
import com.welnolio.cgw.adapter.FilterProjectOrderAdapter
import com.welnolio.cgw.adapter.HomeBannerImageAdapter
import com.welnolio.cgw.adapter.HomeHelpAdapter
import com.welnolio.cgw.adapter.HomeHotHelpAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.AreaResp
import com.welnolio.cgw.api.resp.AtricleResp
import com.welnolio.cgw.api.resp.BannerResp
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.base.BaseFragment
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.ui.help.EduHelpListActivity
import com.welnolio.cgw.ui.help.IndustryHelpMainActivity
import com.welnolio.cgw.ui.help.MedicalHelpListActivity
import com.welnolio.cgw.ui.news.NewsListActivity
import com.welnolio.cgw.ui.user.UserCollectActivity
import com.welnolio.cgw.ui.user.UserHistoryActivity
import com.welnolio.cgw.widget.FilterAddressListLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.youth.banner.Banner
import com.youth.banner.BannerConfig

/**
 * The fragment itself is passed as the click listener in initViews, so every button set there
 * reports to onClick below.
 */
class MainFragment : BaseFragment() {

    /**
     * Backing list shared with helpAdapter: a successful refresh clears it before adding, and a
     * successful load-more only appends.
     */
    private val helpData = arrayListOf<HelpProjectResp>()
    /**
     * activity!! throws if this is first read before the fragment is attached; its first read is
     * in initViews, when rvContent gets its adapter.
     */
    private val helpAdapter by lazy { HomeHelpAdapter(activity!!, helpData) }
    private val atricleData = arrayListOf<AtricleResp>()
    private val bannerData = arrayListOf<BannerResp>()
    private val filterAreaData = arrayListOf<AreaResp>()
    /**
     * Filter button whose drop-down is open, or null when the overlay is hidden; the show methods
     * compare it by reference with the found button to toggle the menu closed on a second tap.
     */
    private var currentFilterTextView: TextView? = null
    /**
     * Both colors start as white and are replaced in initViews; until then a highlighted or
     * restored button would be painted white.
     */
    private var normalFilterTextColor = Color.WHITE
    private var seletedFilterTextColor = Color.WHITE
    private val hotHelpProjectData = arrayListOf<HelpProjectResp>()
    private val hotHelpProjectAdapter by lazy {
        HomeHotHelpAdapter(activity!!, hotHelpProjectData)
    }
    /**
     * Keyword sent with every help request; empty means no keyword, and onSearch is the only
     * writer.
     */
    private var searchKey = ""

    /**
     * One-based page for getHelpData: refreshData resets it to 1, load-more adds one before the
     * request, and a failed load-more subtracts it again.
     */
    private var currentPage = 1

    /**
     * Category code from the category list; "0" is the starting value and "3" makes
     * showFilterChildCategory use the industry list.
     */
    private var filterCategory = "0"

    /**
     * Set by both the child and the industry lists, and reset to "0" whenever the parent category
     * changes.
     */
    private var filterChildCategory = "0"

    /**
     * Order code taken from filterProjectOrderAdapter for the picked row.
     */
    private var filterOrderType = 0

    /**
     * Empty string sends no district; onAddressSelected sets it to the district name or back to
     * empty.
     */
    private var filterDistrict = ""

    /**
     * Empty string sends no street; set alongside filterDistrict in onAddressSelected.
     */
    private var filterStreet = ""

    private val filterProjectCategoryAdapter by lazy { FilterProjectCategoryAdapter(mContext) }

    private val filterProjectChildCategoryAdapter by lazy { FilterProjectChildCategoryAdapter(mContext) }

    private val filterProjectIndustryCategoryAdapter by lazy { FilterProjectIndustryCategoryAdapter(mContext) }

    /**
     * Built on first show and reused afterwards; every button dismisses the dialog first, and the
     * cancel button matches no branch of the when, so it only dismisses.
     */
    private val historyBottomDialog by lazy {
        val dialog = BottomSheetDialog(mContext)
        val onclickListener: (View) -> Unit = { v ->
            dialog.dismiss()
            when (v.id) {
                R.id.btnCollect -> {//收藏
                    UserCollectActivity.startActivity(activity!!)
                }
                R.id.btnHistory -> {//历史
                    UserHistoryActivity.startActivity(activity!!)
                }
            }
        }
        dialog.setContentView(R.layout.dialog_main_histroy_bottom)
        dialog.findViewById<View>(R.id.btnHistory)?.setOnClickListener(onclickListener)
        dialog.findViewById<View>(R.id.btnCollect)?.setOnClickListener(onclickListener)
        dialog.findViewById<View>(R.id.btnCancel)?.setOnClickListener(onclickListener)
        dialog
    }

    /**
     * Closes the overlay, shows the picked label on the category button and stores its code; the
     * child code goes back to "0" so a child code picked under the previous category is not sent
     * with the new one, then autoRefresh reaches refreshData through the listener set in
     * initViews.
     */
    private val filterProjectCategoryOnItemClickListener by lazy {
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                hideFilterLayout()
                view!!.findViewById<TextView>(R.id.btnFilterCategory).text =
                    filterProjectCategoryAdapter.getItem(position)
                filterCategory = filterProjectCategoryAdapter.getFilterCategory(position)
                filterChildCategory = "0"
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }

    /**
     * Same flow for the child list: label on the child button, code into filterChildCategory, then
     * a refresh with page 1.
     */
    private val filterProjectChildCategoryOnItemClickListener by lazy {
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                hideFilterLayout()
                view!!.findViewById<TextView>(R.id.btnFilterChildCategory).text =
                    filterProjectChildCategoryAdapter.getItem(position)
                filterChildCategory = filterProjectChildCategoryAdapter.getFilterCategory(position)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }

    /**
     * Writes the same button and the same field as the child listener, so whichever of the two
     * lists was used last decides filterChildCategory.
     */
    private val filterProjectIndustryCategoryOnItemClickListener by lazy {
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                hideFilterLayout()
                view!!.findViewById<TextView>(R.id.btnFilterChildCategory).text =
                    filterProjectIndustryCategoryAdapter.getItem(position)
                filterChildCategory = filterProjectIndustryCategoryAdapter.getFilterCategory(position)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }

    private val filterProjectOrderAdapter by lazy { FilterProjectOrderAdapter(mContext) }

    /**
     * Puts the picked label on the order button, stores the adapter's order code for that row and
     * refreshes.
     */
    private val filterProjectOrderOnItemClickListener by lazy {
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                hideFilterLayout()
                view!!.findViewById<MarqueeTextView>(R.id.btnFilterOrder).text =
                    filterProjectOrderAdapter.getItem(position)
                filterOrderType = filterProjectOrderAdapter.getFilterOrder(position)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }

    /**
     * Needed so the host calls onCreateOptionsMenu, which adds the search item.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun getLayoutId() = R.layout.frag_main

    /**
     * Setup runs only while rvContent has no adapter, so a repeated call on the same view does not
     * add a second item decoration or set the listeners again.
     */
    override fun initViews() {
        if (view!!.findViewById<RecyclerView>(R.id.rvContent).adapter == null) {
            view!!.findViewById<TextView>(R.id.btnFilterCategory).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.btnFilterChildCategory).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.btnFilterRegion).setOnClickListener(this)
            view!!.findViewById<MarqueeTextView>(R.id.btnFilterOrder).setOnClickListener(this)
            view!!.findViewById<LinearLayout>(R.id.btnActivity).setOnClickListener(this)
            view!!.findViewById<LinearLayout>(R.id.btnEduHelp).setOnClickListener(this)
            view!!.findViewById<LinearLayout>(R.id.btnMedicalHelp).setOnClickListener(this)
            view!!.findViewById<LinearLayout>(R.id.btnIndustryHelp).setOnClickListener(this)
            view!!.findViewById<LinearLayout>(R.id.btnHeadLine).setOnClickListener(this)
            view!!.findViewById<ImageView>(R.id.btnScrollTop).setOnClickListener(this)
            view!!.findViewById<ImageView>(R.id.btnHistory).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.btnHotHelpMore).setOnClickListener(this)
            view!!.findViewById<RelativeLayout>(R.id.layoutFiterMenu).setOnClickListener(this)

            // Vertical list of help projects with a 1dp divider between rows.
            view!!.findViewById<RecyclerView>(R.id.rvContent).layoutManager =
                LinearLayoutManager(mContext)
            view!!.findViewById<RecyclerView>(R.id.rvContent).adapter = helpAdapter
            view!!.findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(
                RecyclerItemDecoration(
                    DensityUtils.dp2px(
                        mContext,
                        1f
                    ), R.color.divider
                )
            )
            // Horizontal hot-project row separated by 4dp transparent gaps.
            view!!.findViewById<RecyclerView>(R.id.rvHot).layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            view!!.findViewById<RecyclerView>(R.id.rvHot).adapter = hotHelpProjectAdapter
            view!!.findViewById<RecyclerView>(R.id.rvHot).addItemDecoration(
                RecyclerItemDecoration(
                    DensityUtils.dp2px(
                        mContext,
                        4f
                    ), R.color.transparent
                )
            )//热帮助领域

            view!!.findViewById<Banner>(R.id.banner).setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
            view!!.findViewById<Banner>(R.id.banner).setImageLoader(HomeBannerImageAdapter())
            view!!.findViewById<Banner>(R.id.banner).isAutoPlay(true)
            // Slides change every 3500 ms while auto-play is on.
            view!!.findViewById<Banner>(R.id.banner).setDelayTime(3500)
            view!!.findViewById<Banner>(R.id.banner).setIndicatorGravity(BannerConfig.CENTER)
            // Opens the URL of the tapped slide; an index outside bannerData is caught and the tap
            // is ignored.
            view!!.findViewById<Banner>(R.id.banner).setOnBannerListener { position ->
                try {
                    val item = bannerData[position]
                    WebViewActivity.startActivity(activity!!, item.url)
                }catch (e: java.lang.Exception){
                }
            }//轮播图
            // bannerData can already be filled when a new view is set up, and refreshData will not
            // fetch it again, so the images are fed to the banner here.
            if (bannerData.isNotEmpty()) {
                val urlPaths = arrayListOf<String>()
                bannerData.forEach { item ->
                    urlPaths.add(UrlConstant.getImagePath(item.imgUrl))
                }
                view!!.findViewById<Banner>(R.id.banner).setImages(urlPaths)
                view!!.findViewById<Banner>(R.id.banner).start()
            }

            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
                refreshData()
            }
            // Collapses the app bar without animation, then asks for the next page; getHelpData's
            // failure branch undoes the increment.
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
                view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
                currentPage++
                getHelpData()
            }

            // The region button's starting color is used as the normal color when restoring any
            // filter button.
            normalFilterTextColor = view!!.findViewById<TextView>(R.id.btnFilterRegion).currentTextColor
            seletedFilterTextColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
            // A null area and an area with id "0" both clear that level of the filter. The label
            // starts as "不限", becomes the district name if one is set and then the street name if
            // one is set, so the street wins: district "A" with street id "0" sends district A and
            // shows "A", while district "A" with street "B" sends both and shows "B".
            view!!.findViewById<FilterAddressListLayout>(R.id.filterAddressListLayout).setOnAddressSelectedListener(
                object : FilterAddressListLayout.OnAddressSelectedListener {
                    override fun onAddressSelected(district: AreaResp?, street: AreaResp?) {
                        hideFilterLayout()
                        var areaName = "不限"
                        if (district != null) {
                            if ("0" == district.id) {
                                filterDistrict = ""
                            } else {
                                filterDistrict = district.name
                                areaName = filterDistrict
                            }
                        } else {
                            filterDistrict = ""
                        }
                        if (street != null) {
                            if ("0" == street.id) {
                                filterStreet = ""
                            } else {
                                filterStreet = street.name
                                areaName = filterStreet
                            }
                        } else {
                            filterStreet = ""
                        }
                        view!!.findViewById<TextView>(R.id.btnFilterRegion).text = areaName
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                    }
                })
        }
    }

    /**
     * The four side fetches run only when their list is empty, so a pull-to-refresh normally
     * reloads just the project list.
     */
    private fun refreshData() {
        if (bannerData.isEmpty()) {
            getBannerData()
        }
        if (filterAreaData.isEmpty()) {
            getFilterAreaData()
        }
        if (hotHelpProjectData.isEmpty()) {
            // The failure handler does nothing, leaving the list empty so the next refresh tries
            // again.
            ApiManager.getInstance().getHomeHotHelpProject(onSuccessListener = {
                hotHelpProjectData.clear()
                hotHelpProjectData.addAll(it)
                hotHelpProjectAdapter.notifyDataSetChanged()
            }, onFailListener = { code, msg ->
            }, lifecycleOwner = this@MainFragment)
        }
        if (atricleData.isEmpty()) {
            // First page of articles at the default page size; the flipper is rebuilt only when
            // this succeeds.
            ApiManager.getInstance().getAtricleList(
                true,
                1,
                AppConstant.DEFAULT_PAGE_SIZE,
                onSuccessListener = {
                    atricleData.clear()
                    atricleData.addAll(it)
                    displayAtricleInfo()
                }, onFailListener = { code, msg ->
                }, lifecycleOwner = this@MainFragment
            )
        }

        // Must run before getHelpData, which reads currentPage when it builds the request.
        currentPage = 1
        getHelpData()
    }

    /**
     * Puts two articles on each flipper page: page i shows items 2i and 2i+1, with the picture
     * taken from the first of the pair. With 5 articles indexSize is (5+1)/2 = 3, giving pages
     * (0,1), (2,3) and (4, none); the missing fifth partner raises an index error that the inner
     * catch turns into an empty second title.
     */
    fun displayAtricleInfo() {
        val size = atricleData.size
        // Clears the old pages so a second call does not add its pages after the first set.
        view!!.findViewById<ViewFlipper>(R.id.viewFlipper).removeAllViews()
        try {
            // Rounds up so an odd count still gets a last page; 0 articles gives 0 pages and an
            // empty flipper.
            val indexSize = (size + 1) / 2
            (0 until indexSize).forEach { index ->
                val itemView = View.inflate(mContext, R.layout.item_home_head_line, null)
                val nextIndex = index * 2

                val item1 = atricleData[nextIndex]
                itemView.findViewById<SingleLineTextView>(R.id.tvAtricleTile1).text = item1.title
                itemView.findViewById<AppImageView>(R.id.ivAtriclePic).loadImage(
                    UrlConstant.getImagePath(
                        item1.coverImgUrl
                    )
                )
                try {
                    val item2 = atricleData[nextIndex + 1]
                    itemView.findViewById<SingleLineTextView>(R.id.tvAtricleTile2).text = item2.title
                } catch (e: Exception) {
                    itemView.findViewById<SingleLineTextView>(R.id.tvAtricleTile2).text = ""
                }

                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).addView(itemView)
            }
        } catch (e: Exception) {
            // Any other failure stops building pages and is only printed, so the pages already
            // added stay.
            e.printStackTrace()
            println("加载新闻${e.localizedMessage}")
        }
    }


    /**
     * Replaces bannerData and hands the image paths to the banner in the same order, so a slide's
     * position matches its index in bannerData for the click handler; the callback reads view!!,
     * which throws if the view is gone by then.
     */
    fun getBannerData() {
        ApiManager.getInstance().getHomeBannerList(
            onSuccessListener = {
                bannerData.clear()
                bannerData.addAll(it)

                val urlPaths = arrayListOf<String>()
                it.forEach { item ->
                    urlPaths.add(UrlConstant.getImagePath(item.imgUrl))
                }
                view!!.findViewById<Banner>(R.id.banner).setImages(urlPaths)
                view!!.findViewById<Banner>(R.id.banner).start()
            },
            onFailListener = { code, msg ->
            },
            lifecycleOwner = this
        )
    }

    /**
     * Auto-play is restarted only once banner data exists; any exception here, such as a missing
     * view, is caught and ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (bannerData.isNotEmpty()) {
                view!!.findViewById<Banner>(R.id.banner).startAutoPlay()
            }
        }catch (e: java.lang.Exception){
        }
    }

    /**
     * Auto-play is stopped before super.onPause, and failures are ignored as in onResume.
     */
    override fun onPause() {
        try {
            view!!.findViewById<Banner>(R.id.banner).stopAutoPlay()
        }catch (e: java.lang.Exception){

        }
        super.onPause()
    }

    /**
     * Adds an entry with id "0" and label "不限" at the front of the received list;
     * onAddressSelected treats id "0" as no filter. If the view is already gone the data is stored
     * but not shown.
     */
    fun getFilterAreaData() {
        ApiManager.getInstance().getHomeFilterAreaList(onSuccessListener = {
            it.add(0, AreaResp("0", "不限", ""))
            filterAreaData.clear()
            filterAreaData.addAll(it)
            view?.findViewById<FilterAddressListLayout>(R.id.filterAddressListLayout)?.setAreaData(it)
        }, onFailListener = { code, msg ->
        }, lifecycleOwner = this)
    }

    /**
     * Sends every filter field with the current page; province and city are always empty and
     * isRecommend is false. A page shorter than DEFAULT_PAGE_SIZE marks the end: if that size were
     * 10, a reply of 7 items turns off load-more.
     */
    fun getHelpData() {
        ApiManager.getInstance().getHelpProject(
            searchKey = searchKey,
            isRecommend = false,
            category = filterCategory,
            childCategory = filterChildCategory,
            province = "",
            city = "",
            district = filterDistrict,
            street = filterStreet,
            orderType = filterOrderType,
            page = currentPage,
            onSuccessListener = {
                val noMoreData = it.size < AppConstant.DEFAULT_PAGE_SIZE
                if (RefreshState.Refreshing == view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state) {
                    // The old list is cleared only when the new page arrives, so old rows stay
                    // visible during the refresh.
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    helpData.clear()
                    // Called only on the refresh path, before the new rows are added.
                    helpAdapter.updateEmptyNoticeStatus(BaseRecyclerAdapter.EMPTY_NOTICE_SHOW)
                } else if (RefreshState.Loading == view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state) {
                    // On load-more the new rows are appended to the pages already shown.
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(noMoreData)

                helpData.addAll(it)
                helpAdapter.notifyDataSetChanged()
            },
            onFailListener = { code, msg ->
                if (RefreshState.Refreshing == view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state) {
                    // A failed refresh leaves helpData and currentPage as they were.
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                } else if (RefreshState.Loading == view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state) {
                    // Ends the load-more with failure. currentPage goes back, so the next load-more
                    // asks for the failed page again.
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    currentPage--
                }
            },
            lifecycleOwner = this
        )
    }

    /**
     * Starts the first refresh only while hot-project data is empty, so it is retried if that
     * fetch failed earlier.
     */
    override fun lazyLoadData() {
        if (hotHelpProjectData.isEmpty()) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }
    }


    /**
     * A second tap on the open button closes the menu. Otherwise the app bar collapses, the list
     * view replaces the address layout, and the row whose label matches the button's current text
     * is checked.
     */
    private fun showFilterCategory() {
        if (currentFilterTextView == view!!.findViewById<TextView>(R.id.btnFilterCategory)) {
            hideFilterLayout()
        } else {
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)

            view!!.findViewById<RelativeLayout>(R.id.layoutFiterMenu).visibility = View.VISIBLE
            view!!.findViewById<FilterAddressListLayout>(R.id.filterAddressListLayout).visibility = View.GONE
            view!!.findViewById<ListView>(R.id.lvContent).visibility = View.VISIBLE
            view!!.findViewById<ListView>(R.id.lvContent).adapter = filterProjectCategoryAdapter
            view!!.findViewById<ListView>(R.id.lvContent).onItemClickListener =
                filterProjectCategoryOnItemClickListener
            view!!.findViewById<ListView>(R.id.lvContent).setItemChecked(
                filterProjectCategoryAdapter.getCheckedItemPosition(view!!.findViewById<TextView>(R.id.btnFilterCategory).text.toString()),
                true
            )
            changeCurrentFilterTextView(view!!.findViewById<TextView>(R.id.btnFilterCategory))
        }
    }

    /**
     * Same toggle and overlay steps as showFilterCategory, but the list and its listener depend on
     * filterCategory.
     */
    private fun showFilterChildCategory() {
        if (currentFilterTextView == view!!.findViewById<TextView>(R.id.btnFilterChildCategory)) {
            hideFilterLayout()
        } else {
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)

            view!!.findViewById<RelativeLayout>(R.id.layoutFiterMenu).visibility = View.VISIBLE
            view!!.findViewById<FilterAddressListLayout>(R.id.filterAddressListLayout).visibility = View.GONE
            view!!.findViewById<ListView>(R.id.lvContent).visibility = View.VISIBLE
            // Category "3" switches the child list to the industry adapter. Any other category uses
            // the child adapter, which always checks row 0. Clicks in either set
            // filterChildCategory and refresh.
            if ("3" == filterCategory) {
                view!!.findViewById<ListView>(R.id.lvContent).adapter = filterProjectIndustryCategoryAdapter
                view!!.findViewById<ListView>(R.id.lvContent).onItemClickListener =
                    filterProjectIndustryCategoryOnItemClickListener
                view!!.findViewById<ListView>(R.id.lvContent).setItemChecked(
                    filterProjectIndustryCategoryAdapter.getCheckedItemPosition(view!!.findViewById<TextView>(R.id.btnFilterChildCategory).text.toString()),
                    true
                )
            } else {
                view!!.findViewById<ListView>(R.id.lvContent).adapter = filterProjectChildCategoryAdapter
                view!!.findViewById<ListView>(R.id.lvContent).onItemClickListener =
                    filterProjectChildCategoryOnItemClickListener
                view!!.findViewById<ListView>(R.id.lvContent).setItemChecked(0, true)
            }
            changeCurrentFilterTextView(view!!.findViewById<TextView>(R.id.btnFilterChildCategory))
        }
    }

    /**
     * Same as showFilterCategory, with the order list and the checked row found from the order
     * button's text.
     */
    private fun showFilterOrder() {
        if (currentFilterTextView == view!!.findViewById<MarqueeTextView>(R.id.btnFilterOrder)) {
            hideFilterLayout()
        } else {
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)

            view!!.findViewById<RelativeLayout>(R.id.layoutFiterMenu).visibility = View.VISIBLE
            view!!.findViewById<FilterAddressListLayout>(R.id.filterAddressListLayout).visibility = View.GONE
            view!!.findViewById<ListView>(R.id.lvContent).visibility = View.VISIBLE
            view!!.findViewById<ListView>(R.id.lvContent).adapter = filterProjectOrderAdapter
            view!!.findViewById<ListView>(R.id.lvContent).onItemClickListener = filterProjectOrderOnItemClickListener
            view!!.findViewById<ListView>(R.id.lvContent).setItemChecked(
                filterProjectOrderAdapter.getCheckedItemPosition(view!!.findViewById<MarqueeTextView>(R.id.btnFilterOrder).text.toString()),
                true
            )
            changeCurrentFilterTextView(view!!.findViewById<MarqueeTextView>(R.id.btnFilterOrder))
        }
    }

    /**
     * The region menu shows the address layout instead of the list; no row is checked here, and
     * the layout keeps its own selection.
     */
    private fun showFilterRegion() {
        if (currentFilterTextView == view!!.findViewById<TextView>(R.id.btnFilterRegion)) {
            hideFilterLayout()
        } else {
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)

            view!!.findViewById<RelativeLayout>(R.id.layoutFiterMenu).visibility = View.VISIBLE
            view!!.findViewById<ListView>(R.id.lvContent).visibility = View.GONE
            view!!.findViewById<FilterAddressListLayout>(R.id.filterAddressListLayout).visibility = View.VISIBLE

            changeCurrentFilterTextView(view!!.findViewById<TextView>(R.id.btnFilterRegion))
        }
    }

    /**
     * Restores the normal color and down arrow on the previously open button, then gives the new
     * button the selected color and an up arrow, so at most one button looks open.
     */
    private fun changeCurrentFilterTextView(textView: TextView) {
        currentFilterTextView?.let {
            it.setTextColor(normalFilterTextColor)
            it.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(mContext, R.drawable.common_filter_arrow_down),
                null
            )
        }
        currentFilterTextView = textView
        val drawableUp = ContextCompat.getDrawable(mContext, R.drawable.common_filter_arrow_up)
        textView.let {
            it.setTextColor(seletedFilterTextColor)
            it.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null)
        }
    }

    /**
     * Called by every pick listener before it applies the pick; clearing currentFilterTextView
     * lets the next tap on any button open its menu again.
     */
    internal fun hideFilterLayout() {
        view!!.findViewById<RelativeLayout>(R.id.layoutFiterMenu).visibility = View.GONE

        currentFilterTextView?.let {
            it.setTextColor(normalFilterTextColor)
            it.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(mContext, R.drawable.common_filter_arrow_down),
                null
            )
        }
        currentFilterTextView = null
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                // A tap on the overlay background closes the menu without changing any filter.
                R.id.layoutFiterMenu -> {
                    hideFilterLayout()
                }
                R.id.btnActivity -> {//活动
                    WebViewActivity.startActivity(
                        activity!!,
                        "https://app.example/activity/#/"
                    )
                }
                // Opens the bottom dialog, whose buttons lead to the collect and history screens.
                R.id.btnHistory -> {//历史
                    historyBottomDialog.show()
                }
                R.id.btnEduHelp -> {//教育帮扶
                    EduHelpListActivity.startActivity(activity!!)
                }
                R.id.btnMedicalHelp -> {//医疗帮扶
                    MedicalHelpListActivity.startActivity(activity!!)
                }
                R.id.btnHotHelpMore -> {//更多热帮助
                    HotHelpAssistActivity.startActivity(activity!!)
                }
                R.id.btnFilterCategory -> {//筛选
                    showFilterCategory()
                }
                R.id.btnFilterChildCategory -> {//筛选
                    showFilterChildCategory()
                }
                R.id.btnFilterRegion -> {//筛选
                    showFilterRegion()
                }
                R.id.btnFilterOrder -> {//筛选
                    showFilterOrder()
                }
                R.id.btnIndustryHelp -> {// 行业援助
                    IndustryHelpMainActivity.startActivity(activity!!)
                }
                R.id.btnHeadLine -> {//头条
                    NewsListActivity.startActivity(activity!!)
                }
                // Expands the app bar with animation.
                R.id.btnScrollTop -> {//置顶
                    view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
                }
            }
        }
    }

    /**
     * An empty or null query clears the keyword and refreshes every time; a query equal to the
     * current keyword returns without a refresh; any other query is stored and refreshes. For
     * example, submitting "a" twice refreshes once, while closing with an empty box twice
     * refreshes twice.
     */
    fun onSearch(query: String?) {
        if (TextUtils.isEmpty(query)) {
            searchKey = ""
        } else if (TextUtils.equals(searchKey, query)) {
            return
        } else {
            searchKey = query!!
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    /**
     * Submit, collapse and close all go through onSearch, so emptying the box and closing the
     * search returns to the unfiltered list.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (inflater != null && menu != null) {
            inflater.inflate(R.menu.menu_main, menu)
            val searchMenuItem = menu.findItem(R.id.toolbar_search)
            val searchView = searchMenuItem.actionView as SearchView
            searchView.inputType = InputType.TYPE_CLASS_TEXT
            searchView.queryHint = "请输入搜索关键词进行搜索"
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false lets the SearchView carry on with its own submit handling.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    onSearch(query)
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
            // Both callbacks return true so the item is allowed to expand and collapse; collapse
            // searches with whatever text is left in the box.
            MenuItemCompat.setOnActionExpandListener(
                searchMenuItem,
                object : MenuItemCompat.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                        onSearch(searchView.query.toString())
                        return true
                    }
                })
            // Returning false leaves the default close behavior of the SearchView in place.
            searchView.setOnCloseListener {
                onSearch(searchView.query.toString())
                false
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }
}
