/*
 * Checks the favourites and viewing-history screens: which titles each category tab lists, paging
 * with one failed page asked for again, loading after a late login, and history order after
 * projects are viewed. Rows are read by creating and binding a view holder for each position
 * through the adapter itself, so titles reflect what binding produces even for rows that are off
 * screen. Tests log in as u1 first unless they check the logged-out path. Several add data to the
 * server through api calls before the screen loads.
 */
package com.welnolio.cgw

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.welnolio.cgw.ui.help.HelpProjectDetailActivity
import com.welnolio.cgw.ui.main.MainActivity
import com.welnolio.cgw.ui.main.MainFragment
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.UserCollectActivity
import com.welnolio.cgw.ui.user.UserHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CollectAndHistoryTest : AppTest() {

    /**
     * Creates a new holder of the row's view type and binds position i into it. The holder is
     * never attached to the list, so reading it does not disturb what the list shows.
     */
    private fun holder(list: RecyclerView, i: Int): RecyclerView.ViewHolder {
        val adapter = list.adapter!!
        return adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
    }

    /**
     * Rows without a tvTitle view are skipped by mapNotNull, so the result can be shorter than
     * itemCount.
     */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount)
        .mapNotNull { holder(list, it).itemView.findViewById<TextView>(R.id.tvTitle)?.text?.toString() }

    @Test
    fun favouritesListEachCategoryTab() {
        loginAs("u1", "seedtoken-u1")
        val screen = launch(UserCollectActivity::class.java, Intent(app, UserCollectActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvContent)
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        // The tab labels are checked in order: education, medical, industry.
        assertEquals(listOf("教育", "医疗", "产业"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitUntil("education favourites") { titles(list) == listOf("帮助留守儿童小明完成初中学业") }
        tabs.getTabAt(1)!!.select()
        waitUntil("medical favourites") { titles(list) == listOf("救助白血病患儿小雨") }
        tabs.getTabAt(2)!!.select()
        waitUntil("industry favourites") { titles(list) == listOf("高山云雾绿茶") }
        // Tapping a favourite on the third tab opens project details with the row's id and
        // category 3.
        holder(list, 0).itemView.performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(HelpProjectDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("i03", detail.getStringExtra("id"))
        assertEquals("3", detail.getStringExtra("categoryId"))
    }

    @Test
    fun favouritesFollowATabChosenWhileLoadingAndLoadAFailedPageAgain() {
        loginAs("u1", "seedtoken-u1")
        // The format call turns 2 into e02, so this adds e02 to e11. With the one favourite
        // already there that makes eleven, enough for a first page of ten and a second page of
        // one.
        for (n in 2..11) api("AppEducationAssistController/addCollection.do", "userId" to "u1", "projectId" to "e%02d".format(n))
        val screen: UserCollectActivity
        synchronized(server) { // the server answers once this block ends: the medical tab is chosen while the first page loads
            screen = launch(UserCollectActivity::class.java, Intent(app, UserCollectActivity::class.java))
            // The medical tab is chosen before any answer arrives; the list must end up showing
            // that tab rather than the tab whose request was sent first.
            screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        }
        val list = screen.findViewById<RecyclerView>(R.id.rvContent)
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        waitUntil("medical favourites") { titles(list) == listOf("救助白血病患儿小雨") }
        tabs.getTabAt(0)!!.select()
        // A page holds ten rows.
        waitUntil("first page") { titles(list).size == 10 }
        // The second page is made to fail once on collectionList.do, so it has to be requested
        // again before the eleventh row can appear.
        failOneLoadMore(list, "AppEducationAssistController/collectionList.do")
        waitUntil("second page") { titles(list).size == 11 }
    }

    @Test
    fun favouritesAndHistoryOpenedWithoutUserLoadAfterLogin() {
        val favourites = launch(UserCollectActivity::class.java, Intent(app, UserCollectActivity::class.java))
        // Opened without a user, each screen starts LoginActivity right away.
        next(favourites, LoginActivity::class.java)
        val history = launch(UserHistoryActivity::class.java, Intent(app, UserHistoryActivity::class.java))
        next(history, LoginActivity::class.java)
        loginAs("u1", "seedtoken-u1")
        // After login, changing the tab on the favourites screen that is already open loads its
        // data without reopening the screen.
        favourites.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil("medical favourites") { titles(favourites.findViewById(R.id.rvContent)) == listOf("救助白血病患儿小雨") }
        // a pull refresh after login loads the history; a page that failed is asked for again
        for (n in 1..11) api("AppEducationAssistController/AppEducationAssistList.do", "id" to "e%02d".format(n), "userId" to "u1")
        val list = history.findViewById<RecyclerView>(R.id.rvContent)
        history.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        waitUntil("first page") { titles(list).size == 10 }
        failOneLoadMore(list, "AppBaseDataController/projectHistoryList.do")
        waitUntil("second page") { titles(list).size == 11 }
        // After paging, the last row is e01, the project viewed first, which fits newest-first
        // order.
        assertEquals("帮助留守儿童小明完成初中学业", titles(list).last())
    }

    @Test
    fun viewedProjectsAppearInHistoryNewestFirst() {
        loginAs("u1", "seedtoken-u1")
        val home = launch(MainActivity::class.java)
        val homeView = home.supportFragmentManager.fragments.first { it is MainFragment }.view!!
        val list = homeView.findViewById<RecyclerView>(R.id.rvContent)
        waitUntil("home projects") { titles(list).size == 10 }
        for (row in listOf(1, 0)) { // 生态散养土鸡, then 救助白血病患儿小雨
            holder(list, row).itemView.performClick()
            val detail = next(home, HelpProjectDetailActivity::class.java)
            // The detail screen's refresh layout returns to None when its load ends, so each view
            // is complete before the next row is opened.
            waitUntil("detail loaded") { detail.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state == RefreshState.None }
        }
        homeView.findViewById<View>(R.id.btnHistory).performClick()
        idle()
        // The home button opens a bottom sheet; the sheet's own button with the same id starts
        // UserHistoryActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnHistory).performClick()
        idle()
        val history = next(home, UserHistoryActivity::class.java)
        val historyList = history.findViewById<RecyclerView>(R.id.rvContent)
        // The most recent view comes first: row 0 was opened last in the loop.
        waitUntil("history") { titles(historyList) == listOf("救助白血病患儿小雨", "生态散养土鸡") }
    }
}
