/*
 * Drives the rank tab of MainActivity and checks its lists, labels and buttons against the seeded
 * server data. rankTab launches the app, selects bottom tab 2 and stores the activity in main, so
 * it must run before anything reads main. Every tap or tab change then goes through idle and
 * settle, so rows are read only after the reply has arrived. week and month compute the expected
 * labels and rows on their own from the device calendar and the server's orders, because which
 * donations fall in the current week or month depends on the day the tests run. rows renders the
 * list as "rank name heart" strings that tests compare whole or split into fields.
 */
package com.welnolio.cgw

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.main.BenevolenceRankFragment
import com.welnolio.cgw.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/**
 * The love rank tab ("爱心榜"). The seed gives every donor (u1, u3, u4, u5) a donation this
 * week; which other donations fall in this week or month depends on the date, so exact lists are
 * checked by year: this year u4 1276, u3 920, u1 294, u5 86; last year u4 800, u1 200 (and by month
 * against the payment dates the stand-in gave the seed).
 */
class RankTest : AppTest() {

    /**
     * Set by rankTab, and used by tests that reach the toolbar or the fragment manager.
     */
    private lateinit var main: MainActivity

    /**
     * The nicknames of the four seeded donors; all of them gave this week, so the week rank shows
     * exactly this set.
     */
    private val donors = setOf("王老师", "遵义李总", "爱心小张", "热心市民")
    /**
     * The expected year rank, highest first, with hearts printed as Double values.
     */
    private val thisYear = listOf("1 遵义李总 1276.0", "2 王老师 920.0", "3 爱心小张 294.0", "4 热心市民 86.0")

    /** Opens the app on the "爱心榜" tab, waits for its first list and returns the tab's view. */
    private fun rankTab(): View {
        main = launch(MainActivity::class.java)
        // With no saved login, the tab is opened at once.
        if (UserDataManager.getInstance().getUserResp(app) != null) {
            // the app renews a saved login at start; let that finish first
            waitUntil("login renewed") { UserDataManager.getInstance().getUserResp(app)?.username != "" }
        }
        main.findViewById<BottomNavigationBar>(R.id.bottomNavBar).selectTab(2)
        idle()
        // The fragment is found by type, and its view is settled before it is returned, so the
        // first list has loaded.
        return main.supportFragmentManager.fragments.first { it is BenevolenceRankFragment }.view!!.also { it.settle() }
    }

    /** Waits until the list's refresh has its reply. */
    private fun View.settle() {
        val refresh = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        waitUntil("rank reply") { refresh.state == RefreshState.None }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.visibility(id: Int) = findViewById<View>(id).visibility

    /**
     * A tap triggers a reload, so settle waits for its reply before returning.
     */
    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
        settle()
    }

    /**
     * Selecting a period tab reloads the list, so it settles the same way as tap.
     */
    private fun View.tab(i: Int) {
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select()
        idle()
        settle()
    }

    /** The rows of the list as "rank name heart". */
    private fun View.rows(): List<String> {
        val rv = findViewById<RecyclerView>(R.id.rvContent)
        // The fixed 1080×4000 layout binds the rows without a screen. Only children with a
        // tvNickName are rows, so any other child is skipped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvNickName) != null }
                .map { "${it.text(R.id.tvRank)} ${it.text(R.id.tvNickName)} ${it.text(R.id.tvHeart)}" }
    }

    /**
     * The name is the second space-separated field, and the seeded names contain no spaces.
     */
    private fun View.names() = rows().map { it.split(' ')[1] }.toSet()

    /** The ranking calendar's week (Monday first, week 1 = the first full week) shifted by [weeks], with the year it belongs to. */
    private fun week(weeks: Int): String {
        // minimalDaysInFirstWeek = 7 makes week 1 the first week that lies wholly in the year.
        // Days before the first Monday therefore count in the last week of the year before, and
        // weekYear then gives that earlier year.
        val c = Calendar.getInstance().apply { firstDayOfWeek = Calendar.MONDAY; minimalDaysInFirstWeek = 7 }
        c.add(Calendar.WEEK_OF_YEAR, weeks)
        return "${c.weekYear}年${c[Calendar.WEEK_OF_YEAR]}周"
    }

    /** The month [months] from now as the rank shows it: its label, then its rows as the seed's payment dates fall. */
    private fun month(months: Int): List<String> {
        // Shifting by months may cross a year, so both year and month are compared below.
        val c = Calendar.getInstance().apply { add(Calendar.MONTH, months) }
        val store = server.field("store")
        val users = store.field("users") as Map<*, *>
        // Only orders with payStatus "1", paid in the same year and month as c, count. Their money
        // is summed per username, sorted highest first and numbered from 1.
        val hearts = (store.field("orders") as Map<*, *>).values.map { it!! }.filter { o ->
            val paid = Calendar.getInstance().apply { timeInMillis = o.field("payTime") as Long }
            o.field("payStatus") == "1" && paid[Calendar.YEAR] == c[Calendar.YEAR] && paid[Calendar.MONTH] == c[Calendar.MONTH]
        }.groupBy { users[it.field("userId")]!!.field("username") }.mapValues { (_, o) -> o.sumOf { it.field("money") as Double } }
        // Calendar.MONTH is zero-based, hence the +1 in the label.
        return listOf("${c[Calendar.YEAR]}年${c[Calendar.MONTH] + 1}月") +
                hearts.entries.sortedByDescending { it.value }.mapIndexed { i, e -> "${i + 1} ${e.key} ${e.value}" }
    }

    /**
     * The filter label followed by the rows, so one comparison checks both.
     */
    private fun View.period() = listOf(text(R.id.tvFilterTime)) + rows()

    @Test
    fun browseThePersonalRankByPeriod() {
        val rank = rankTab()
        assertEquals(donors, rank.names())
        assertEquals(week(0), rank.text(R.id.tvFilterTime))
        // The next button is hidden on the current period, because no later period exists.
        assertEquals(View.GONE, rank.visibility(R.id.btnNext))
        rank.tap(R.id.btnPriv)
        assertEquals(week(-1), rank.text(R.id.tvFilterTime))
        assertEquals(View.VISIBLE, rank.visibility(R.id.btnNext))
        assertFalse(rank.names().contains("遵义李总")) // u4 gave nothing last week
        rank.tap(R.id.btnNext)
        assertEquals(week(0), rank.text(R.id.tvFilterTime))
        assertEquals(donors, rank.names())
        // the month rank, the month before and back
        rank.tab(1)
        // month(0) reads the same store the app ranks from, so this holds whatever day the test
        // runs.
        assertEquals(month(0), rank.period())
        assertEquals(View.GONE, rank.visibility(R.id.btnNext))
        rank.tap(R.id.btnPriv)
        assertEquals(month(-1), rank.period())
        assertEquals(View.VISIBLE, rank.visibility(R.id.btnNext))
        rank.tap(R.id.btnNext)
        assertEquals(month(0), rank.period())
        assertEquals(View.GONE, rank.visibility(R.id.btnNext))
        // the year rank (no week or month sent), then the year before
        rank.tab(2)
        val year = Calendar.getInstance()[Calendar.YEAR]
        // The year rank labels only the year.
        assertEquals("${year}年", rank.text(R.id.tvFilterTime))
        assertEquals(View.GONE, rank.visibility(R.id.btnNext))
        assertEquals(thisYear, rank.rows())
        rank.tap(R.id.btnPriv)
        assertEquals("${year - 1}年", rank.text(R.id.tvFilterTime))
        assertEquals(View.VISIBLE, rank.visibility(R.id.btnNext))
        // Last year only u4 (800) and u1 (200) gave, so there are just two rows.
        assertEquals(listOf("1 遵义李总 800.0", "2 爱心小张 200.0"), rank.rows())
    }

    @Test
    fun earlyJanuaryIsInTheLastWeekOfTheYearBefore() {
        val rank = rankTab()
        val fragment = main.supportFragmentManager.fragments.first { it is BenevolenceRankFragment }
        // as if the tab had been opened on Saturday 2 January 2027, before the first full week of 2027
        fragment.setField("currentTimeMillis", Calendar.getInstance().apply { set(2027, Calendar.JANUARY, 2, 12, 0) }.timeInMillis)
        // Going to the month tab and back rebuilds the week label from the time set above.
        rank.tab(1)
        rank.tab(0)
        // 1 January 2027 is a Friday, so the first Monday is 4 January. 2 January therefore falls
        // in the last week of 2026, numbered 52 because 2026's week 1 began on 5 January.
        assertEquals("2026年52周", rank.text(R.id.tvFilterTime))
    }

    @Test
    fun aFailedPageOfTheRankLoadsAgain() {
        // 11 donors are added to the 4 seeded ones.
        addDonors("e01", 11) // 15 donors this week
        val rank = rankTab()
        // One load-more of this rank address is made to fail. The wait passes only once ranks 1 to
        // 15 appear in order, which shows that the page came in on a later try.
        failOneLoadMore(rank.findViewById(R.id.rvContent), "AppIntegralRecordController/userIntegralRank.do")
        waitUntil("second page") { rank.rows().map { it.split(' ')[0] } == (1..15).map { "$it" } }
    }

    @Test
    fun previousStopsAtTheFirstPeriodOf2017() {
        val rank = rankTab()
        // Year, month and week tabs each step back to their first period. The loop clicks without
        // idle or settle, so the label must change on the click itself.
        for ((tab, first) in listOf(2 to "2017年", 1 to "2017年1月", 0 to "2017年1周")) {
            rank.tab(tab)
            while (rank.text(R.id.tvFilterTime) != first) {
                assertEquals(View.VISIBLE, rank.visibility(R.id.btnPriv))
                rank.findViewById<View>(R.id.btnPriv).performClick()
            }
            // At the first period the previous button is hidden, so the loop cannot run past 2017.
            assertEquals(View.GONE, rank.visibility(R.id.btnPriv))
        }
    }

    @Test
    fun switchToTheChamberRankAndBack() {
        val rank = rankTab()
        // The switch is a toolbar menu item view, found by id on the activity.
        val switch = main.findViewById<TextView>(R.id.menu_switch_rank_list)
        assertEquals("切换商会", switch.text.toString())
        shadowOf(main).clickMenuItem(R.id.toolbar_search) // the search item only opens the search
        assertEquals(View.VISIBLE, rank.visibility(R.id.layoutPersonalTitle))
        switch.performClick()
        idle()
        assertEquals("切换个人", switch.text.toString())
        assertEquals(View.VISIBLE, rank.visibility(R.id.layoutChamberTitle))
        assertEquals(View.GONE, rank.visibility(R.id.layoutPersonalTitle))
        rank.settle() // the week tab reloads without a pull
        assertEquals(setOf("遵义市浙江商会", "遵义市福建商会"), rank.names())
        rank.tab(2) // c2 = u4; c1 = u1 + u3
        // A chamber's heart is the sum of its members' hearts: 294 + 920 = 1214 for c1 and 1276
        // for c2, while u5's 86 counts for neither.
        assertEquals(listOf("1 遵义市福建商会 1276.0", "2 遵义市浙江商会 1214.0"), rank.rows())
        switch.performClick()
        idle()
        assertEquals("切换商会", switch.text.toString())
        assertEquals(View.VISIBLE, rank.visibility(R.id.layoutPersonalTitle))
    }

    @Test
    fun searchTheRankByName() {
        val rank = rankTab()
        rank.tab(2)
        val search = main.findViewById<SearchView>(R.id.toolbar_search)
        assertEquals("请输入姓名或所属商会名称", search.queryHint.toString())
        search.findViewById<View>(R.id.search_button).performClick() // opening the search keeps the rank kind
        assertEquals(View.VISIBLE, rank.visibility(R.id.layoutPersonalTitle))
        search.setQuery("老师", true)
        idle()
        rank.settle()
        // The match keeps its place in the full year rank, 2, instead of being renumbered to 1.
        assertEquals(listOf("2 王老师 920.0"), rank.rows())
        // clearing the text and closing the search shows the whole rank again
        search.setQuery("", false)
        search.findViewById<View>(R.id.search_close_btn).performClick()
        idle()
        rank.settle()
        assertEquals(thisYear, rank.rows())
    }

    @Test
    fun myOwnRankFollowsPeriodAndLogin() {
        loginAs("u1", "seedtoken-u1")
        val rank = rankTab()
        // The header's own rank fills in after its own reply, so it is awaited.
        waitUntil("own rank") { rank.text(R.id.tvRank).isNotEmpty() }
        assertEquals("爱心小张", rank.text(R.id.tvUserName))
        rank.tab(2)
        // u1 is 爱心小张 with 294 this year, third in thisYear; last year's 200 makes it second.
        waitUntil("own rank this year") { rank.text(R.id.tvHeart) == "爱心值：294.0" }
        assertEquals("3", rank.text(R.id.tvRank))
        rank.tap(R.id.btnPriv)
        waitUntil("own rank last year") { rank.text(R.id.tvRank) == "2" }
        assertEquals("爱心值：200.0", rank.text(R.id.tvHeart))
        // logging out on "我的" turns the header back to the guest one
        myTab(main).findViewById<View>(R.id.btnLogout).performClick()
        idle()
        // The guest header shows "0" with no decimal, unlike the "0.0" shown for a logged-in user
        // who is not ranked.
        assertEquals("请登录", rank.text(R.id.tvRank))
        assertEquals("爱心值：0", rank.text(R.id.tvHeart))
        assertEquals("未知用户", rank.text(R.id.tvUserName))
    }

    @Test
    fun aUserWithoutDonationsIsNotRanked() {
        loginAs("u2", "seedtoken-u2")
        val rank = rankTab()
        // u2 has no paid donations in the seed, so the header shows 未上榜 with 0.0.
        waitUntil("own rank") { rank.text(R.id.tvRank) == "未上榜" }
        assertEquals("爱心值：0.0", rank.text(R.id.tvHeart))
    }
}
