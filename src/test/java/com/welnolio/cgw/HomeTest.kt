/*
 * Covers MainActivity and its home page: bottom tabs, exiting with back, the paged project list,
 * search, the category, region and sort filters, the banner and link buttons, the recommended
 * strip and list, the headlines flipper and the history sheet. Most tests call openHome first,
 * which sets the home field to the MainFragment's view and waits for a first page of ten projects.
 * tap, pick, label, menuShown and the list readers all read that field, so openHome must run
 * before them. List contents are read by binding each adapter position into a detached holder, and
 * filter menus are driven through the one shared ListView with performItemClick. Loads answer
 * asynchronously, so checks on list contents poll with waitUntil rather than asserting once.
 */
package com.welnolio.cgw

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.tencent.smtt.sdk.WebView
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.main.HotHelpAssistActivity
import com.welnolio.cgw.ui.main.MainActivity
import com.welnolio.cgw.ui.main.MainFragment
import com.welnolio.cgw.ui.main.WebViewActivity
import com.welnolio.cgw.ui.news.NewsListActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.UserCollectActivity
import com.welnolio.cgw.ui.user.UserHistoryActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {

    // ---- helpers -------------------------------------------------------------------------------

    private lateinit var home: View

    /** Starts the app's home screen and waits for the first page of projects. */
    private fun openHome(): MainActivity {
        val activity = launch(MainActivity::class.java)
        // The home page is the view of the MainFragment among the activity's fragments, not the
        // activity's own view.
        home = activity.supportFragmentManager.fragments.first { it is MainFragment }.view!!
        waitUntil("home projects") { titles(home.findViewById(R.id.rvContent)).size == 10 }
        return activity
    }

    /** The titles the rows of a project list show (bound the way the list binds them). */
    private fun titles(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).mapNotNull { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            // Holders without a tvTitle view are skipped, so the list can be shorter than
            // itemCount.
            holder.itemView.findViewById<TextView>(R.id.tvTitle)?.text?.toString()
        }
    }

    private fun homeTitles() = titles(home.findViewById(R.id.rvContent))

    /** Scrolls a list to its end, which is what makes the refresh layout load the next page. */
    private fun scrollToEnd(list: RecyclerView) {
        pullUp(list)
        idle()
    }

    /** Taps a row of the filter menu's list. */
    private fun pick(list: ListView, position: Int) {
        // getView builds a new row view for the click; the list's item listener gets the position,
        // with an id equal to that position.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    private fun filterList() = home.findViewById<ListView>(R.id.lvContent)

    /** The labels the rows of the filter menu show. */
    private fun menuLabels() = filterList().let { list ->
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvContent).text.toString() }
    }

    private fun tap(id: Int) {
        home.findViewById<View>(id).performClick()
        idle()
    }

    private fun label(id: Int) = home.findViewById<TextView>(id).text.toString()

    /**
     * The filter overlay is visible exactly while one of the filter menus is open.
     */
    private fun menuShown() = home.findViewById<View>(R.id.layoutFiterMenu).visibility == View.VISIBLE

    /** Waits until the list shows the given titles (in any order). */
    private fun waitForTitles(expected: Collection<String>) =
        waitUntil("projects $expected") { homeTitles().toSet() == expected.toSet() }

    @Test
    fun bottomTabsSwitchPageAndTitle() {
        val activity = launch(MainActivity::class.java)
        val bar = activity.findViewById<BottomNavigationBar>(R.id.bottomNavBar)
        val pager = activity.findViewById<ViewPager>(R.id.vpContent)
        // Text views with empty text are dropped, leaving only the four tab labels.
        assertEquals(listOf("首页", "发布", "爱心榜", "我的"), bar.all(TextView::class.java).map { it.text.toString() }.filter { it.isNotEmpty() })
        val expected = listOf(R.string.app_name, R.string.clue_publish, R.string.benevolence_rank)
        // Tabs are visited as 1, 2, 3, then 0, so every selection changes the page. Tab 3 leaves
        // the title empty, while the others take their string from expected.
        for (tab in listOf(1, 2, 3, 0)) {
            bar.selectTab(tab)
            idle()
            assertEquals(tab, pager.currentItem)
            assertEquals(if (tab == 3) "" else app.getString(expected[tab]), activity.title.toString())
        }
    }

    @Test
    fun startRenewsTheSavedLogin() {
        loginAs("u1", "seedtoken-u1")
        val activity = launch(MainActivity::class.java)
        // With a saved login, starting the home screen asks the server again and stores the
        // returned user. The wait ends when that user's name is stored.
        waitUntil("renewed user") { UserDataManager.getInstance().getUserResp(app)?.username == "爱心小张" }
        assertEquals("爱心小张", myTab(activity).findViewById<TextView>(R.id.tvUserName).text.toString())
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val earlier = launch(LoginActivity::class.java) // another screen of the app, still open below
        val activity = launch(MainActivity::class.java)
        activity.onBackPressed()
        // The first back only warns.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(earlier.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertTrue(earlier.isFinishing) // the whole app exits, not just the home screen
    }

    @Test
    fun backAfterTwoSecondsOnlyWarnsAgain() {
        val activity = launch(MainActivity::class.java)
        activity.onBackPressed()
        // Sleeping 2.1 real seconds moves past the two-second window, so the next back counts as a
        // first press again. Resetting the toasts first makes sure the asserted toast is the new
        // one.
        Thread.sleep(2100)
        ShadowToast.reset()
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    // ---- home list and search -----------------------------------------------------------------

    @Test
    fun homeListStopsAfterShortPageAndRefreshStartsOver() {
        openHome()
        // The first rows come in the server's default order.
        assertEquals(listOf("救助白血病患儿小雨", "生态散养土鸡", "帮助留守儿童小明完成初中学业"), homeTitles().take(3))
        val list = home.findViewById<RecyclerView>(R.id.rvContent)
        failOneLoadMore(list, PROJECT_LIST) // a page that failed is asked for again
        waitUntil("second page") { homeTitles().size == 20 }
        // Twenty distinct titles show that the page asked for again was not added twice.
        assertEquals(20, homeTitles().toSet().size)
        scrollToEnd(list)
        // The third page holds five rows, fewer than ten, which marks the end of the list.
        waitUntil("last page") { homeTitles().size == 25 }
        scrollToEnd(list)
        // After the short page, another scroll must not load anything. The pause gives a wrongly
        // started load time to land, and the count stays 25.
        Thread.sleep(300)
        idle()
        assertEquals(25, homeTitles().size)
        home.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        // A refresh drops the paged rows and reloads only the first page.
        waitUntil("first page again") { homeTitles().size == 10 }
    }

    private fun searchView(activity: MainActivity): SearchView {
        // The SearchView is the action view of the toolbar's search item, and it exists only after
        // the item is expanded.
        val item = shadowOf(activity).optionsMenu.findItem(R.id.toolbar_search)
        item.expandActionView()
        idle()
        return item.actionView as SearchView
    }

    @Test
    fun clearingTheSearchAndClosingItShowsAllAgain() {
        val activity = openHome()
        val search = searchView(activity)
        search.setQuery("山区", true)
        // The submitted query narrows the list to the two projects whose titles contain it.
        waitForTitles(listOf("山区孩子的第一台电脑", "为山区小学添置图书角"))
        search.setQuery("", false)
        shadowOf(activity).optionsMenu.findItem(R.id.toolbar_search).collapseActionView()
        // Clearing the query without submitting, then collapsing the search, brings back the
        // unfiltered first page.
        waitUntil("all projects") { homeTitles().size == 10 }
    }

    // ---- filters ------------------------------------------------------------------------------

    @Test
    fun filterByCategory() {
        openHome()
        tap(R.id.btnFilterCategory)
        assertTrue(menuShown())
        // Row 0 means no category limit; rows 1 to 3 are education, medical and industry, so
        // picking 2 chooses medical.
        assertEquals(listOf("不限", "教育", "医疗", "产业"), menuLabels())
        pick(filterList(), 2)
        assertEquals("医疗", label(R.id.btnFilterCategory))
        // Choosing a row also closes the menu.
        assertFalse(menuShown())
        val medical = listOf("救助白血病患儿小雨", "帮助车祸伤者王大叔康复", "为乡村卫生室添置医疗设备", "救助先天性心脏病婴儿", "尿毒症患者透析费用援助")
        waitForTitles(medical)
        // the sub-category menu's one row applies at once, as the industry rows do
        tap(R.id.btnFilterChildCategory)
        pick(filterList(), 0)
        // The state is read right after pick's idle, before the load answers, which shows the
        // refresh started straight away.
        assertEquals(RefreshState.Refreshing, home.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state)
        waitForTitles(medical)
    }

    @Test
    fun industrySubCategoryFilterIsDroppedByChoosingCategoryAgain() {
        openHome()
        tap(R.id.btnFilterCategory)
        pick(filterList(), 3)
        // The industry category holds six projects.
        waitUntil("industry") { homeTitles().size == 6 }
        tap(R.id.btnFilterChildCategory)
        // Row 1 of the industry sub-category menu is breeding; row 2, picked next, is planting.
        assertEquals("养殖", filterList().adapter.getItem(1))
        pick(filterList(), 2)
        assertEquals("种植", label(R.id.btnFilterChildCategory))
        waitForTitles(listOf("高山云雾绿茶", "正安野木瓜"))
        tap(R.id.btnFilterCategory)
        pick(filterList(), 3)
        // Choosing the industry category again drops the planting sub-filter and shows all six
        // again.
        waitUntil("all industry") { homeTitles().size == 6 }
    }

    @Test
    fun filterByDistrictThenStreet() {
        openHome()
        // The region filter is two lists side by side: districts at child 0 and streets at child
        // 1.
        val region = home.findViewById<View>(R.id.filterAddressListLayout) as android.view.ViewGroup
        val districts = region.getChildAt(0) as ListView
        val streets = region.getChildAt(1) as ListView
        waitUntil("districts") { districts.adapter.count == 6 } // 不限 + the five districts of the city
        tap(R.id.btnFilterRegion)
        assertEquals(View.VISIBLE, region.visibility)
        pick(districts, 1) // 红花岗区
        assertEquals(4, streets.adapter.count) // 不限 + its three streets
        // Street row 0 means the whole district, so the button shows the district's name.
        pick(streets, 0)
        assertEquals("红花岗区", label(R.id.btnFilterRegion))
        waitForTitles(listOf("帮助留守儿童小明完成初中学业", "山村小学营养午餐计划", "资助单亲家庭女孩上学", "救助先天性心脏病婴儿", "苗族手工刺绣挂件"))
        tap(R.id.btnFilterRegion)
        pick(districts, 1)
        pick(streets, 1) // 老城街道
        assertEquals("老城街道", label(R.id.btnFilterRegion))
        waitForTitles(listOf("帮助留守儿童小明完成初中学业", "救助先天性心脏病婴儿"))
        tap(R.id.btnFilterRegion)
        pick(districts, 0) // 不限 has no streets: chosen at once
        assertEquals("不限", label(R.id.btnFilterRegion))
        // Choosing no district limit brings back the unfiltered first page of ten.
        waitUntil("all projects") { homeTitles().size == 10 }
    }

    @Test
    fun sortByNearestDeadline() {
        openHome()
        tap(R.id.btnFilterOrder)
        // Rows in order: default, progress high to low, progress low to high, deadline far to
        // near, deadline near to far. Row 4 puts the nearest deadline first.
        assertEquals(listOf("默认排序", "进度高→低", "进度低→高", "截止日期远→近", "截止日期近→远"), menuLabels())
        pick(filterList(), 4)
        assertEquals("截止日期近→远", label(R.id.btnFilterOrder))
        waitUntil("sorted") { homeTitles().take(3) == listOf("为留守儿童购买新书包", "救助先天性心脏病婴儿", "资助贫困大学生小芳入学") }
    }

    @Test
    fun filterMenuClosesWithSameButtonOrOverlay() {
        openHome()
        tap(R.id.btnFilterOrder)
        assertTrue(menuShown())
        tap(R.id.btnFilterOrder)
        assertFalse(menuShown())
        tap(R.id.btnFilterCategory)
        assertTrue(menuShown())
        // Tapping the overlay outside the rows also closes the menu.
        tap(R.id.layoutFiterMenu)
        assertFalse(menuShown())
        tap(R.id.btnFilterCategory) // opens again instead of acting as a second tap
        assertTrue(menuShown())
    }

    // ---- links from home -----------------------------------------------------------------------

    @Test
    fun bannerOpensItsLink() {
        val activity = openHome()
        // The Banner holds its ViewPager as its first child.
        val pager = home.findViewById<Banner>(R.id.banner).getChildAt(0) as ViewPager
        waitUntil("banners") { pager.adapter?.count == 3 }
        pager.setCurrentItem(1, false)
        pager.measure(MeasureSpec.makeMeasureSpec(pager.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pager.height, MeasureSpec.EXACTLY))
        // Measuring and laying out at the pager's current size places each page view, so the child
        // whose left edge equals scrollX is the page now shown, item 1. Clicking it fires the
        // banner's click.
        pager.layout(pager.left, pager.top, pager.right, pager.bottom)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
        val web = next(activity, WebViewActivity::class.java)
        // The web view opens the second banner's link.
        assertEquals("https://www.example.org/campaign/medical", web.findViewById<WebView>(R.id.webView).url)
    }

    @Test
    fun activityButtonOpensActivityPage() {
        val activity = openHome()
        tap(R.id.btnActivity)
        val web = next(activity, WebViewActivity::class.java)
        // The activity button opens a fixed page in WebViewActivity.
        assertEquals("https://app.example/activity/#/", web.findViewById<WebView>(R.id.webView).url)
    }

    /**
     * The seed projects marked recommended, in the order the server returns them. Both the home
     * strip and the full list show all eight.
     */
    private val recommended = listOf("救助白血病患儿小雨", "生态散养土鸡", "帮助留守儿童小明完成初中学业", "高山云雾绿茶",
        "苗族手工刺绣挂件", "资助贫困大学生小芳入学", "山村小学营养午餐计划", "救助先天性心脏病婴儿")

    @Test
    fun hotStripAndMoreShowRecommendedProjects() {
        val activity = openHome()
        waitUntil("hot strip") { titles(home.findViewById(R.id.rvHot)) == recommended }
        tap(R.id.btnHotHelpMore)
        val hot = next(activity, HotHelpAssistActivity::class.java)
        waitUntil("hot list") { titles(hot.findViewById(R.id.rvContent)) == recommended }
    }

    @Test
    fun hotListPagesWithoutRepeating() {
        // Four more recommended projects make twelve: a first page of ten and a second page of
        // two.
        markRecommended("e02", "m02", "i02", "e04")
        val hot = launch(HotHelpAssistActivity::class.java)
        val list = hot.findViewById<RecyclerView>(R.id.rvContent)
        waitUntil("first page") { titles(list).size == 10 }
        scrollToEnd(list)
        waitUntil("second page") { titles(list).size == 12 }
        // No title repeats across the two pages.
        assertEquals(12, titles(list).toSet().size)
        scrollToEnd(list)
        Thread.sleep(300)
        idle()
        // After the short second page, another scroll loads nothing and the count stays 12.
        assertEquals(12, titles(list).size)
    }

    /** Test data: marks more seed projects as recommended on the stand-in server. */
    private fun markRecommended(vararg ids: String) {
        // Changes the server's project objects in place by field name, so it must run before any
        // screen requests them.
        val projects = server.field("store").field("projects") as Map<*, *>
        for (id in ids) projects[id]!!.setField("recommend", true)
    }

    @Test
    fun headlinesShowTwoRecommendedArticlesPerPageAndOpenNews() {
        val activity = openHome()
        val flipper = home.findViewById<ViewFlipper>(R.id.viewFlipper)
        // Two articles per page over three pages means five recommended articles: 2 + 2 + 1. The
        // last page's second slot stays empty.
        waitUntil("headlines") { flipper.childCount == 3 }
        assertEquals("百名企业家走进山区学校", (flipper.getChildAt(0).findViewById<TextView>(R.id.tvAtricleTile1)).text.toString())
        assertEquals("营养午餐计划惠及三千名学生", (flipper.getChildAt(0).findViewById<TextView>(R.id.tvAtricleTile2)).text.toString())
        assertEquals("年度公益报告发布", (flipper.getChildAt(2).findViewById<TextView>(R.id.tvAtricleTile1)).text.toString())
        assertEquals("", (flipper.getChildAt(2).findViewById<TextView>(R.id.tvAtricleTile2)).text.toString())
        tap(R.id.btnHeadLine)
        next(activity, NewsListActivity::class.java)
    }

    // ---- history sheet -------------------------------------------------------------------------

    private fun sheetButton(id: Int) {
        // Every sheet button closes the sheet, whatever else it does.
        tap(R.id.btnHistory)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(id).performClick()
        idle()
        assertFalse(sheet.isShowing)
    }

    @Test
    fun historySheetOpensFavouritesAndHistory() {
        loginAs("u1", "seedtoken-u1")
        val activity = openHome()
        sheetButton(R.id.btnCancel) // only closes the sheet
        // Cancel starts nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        sheetButton(R.id.btnCollect)
        next(activity, UserCollectActivity::class.java)
        sheetButton(R.id.btnHistory)
        next(activity, UserHistoryActivity::class.java)
    }

    @Test
    fun historySheetSendsGuestToLogin() {
        val activity = openHome()
        sheetButton(R.id.btnCollect)
        // Without a user, both the favourites and the history buttons open login.
        next(activity, LoginActivity::class.java)
        sheetButton(R.id.btnHistory)
        next(activity, LoginActivity::class.java)
    }
}
