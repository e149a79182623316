/*
 * Robolectric tests for the help-project screens. They cover the education, medical and industry
 * lists with their search, region and type filters and paging, and the project detail with donors,
 * comments, photos and collecting. They also cover the love rank and vouching for a project as a
 * friend. Lists are read after laying the RecyclerView out tall enough for every row, rows are
 * opened by adapter position, and openProject returns a detail screen only once its reload has
 * settled and a top-donor name is shown. Filter menus are ListViews clicked through
 * performItemClick, and the relationship sheet is found in the latest dialog's window. Server data
 * is changed between steps through server, api, copyProject and addDonors. failOneLoadMore covers
 * a failed page being requested again.
 */
package com.welnolio.cgw

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.welnolio.cgw.ui.help.EduHelpListActivity
import com.welnolio.cgw.ui.help.FriendsProveActivity
import com.welnolio.cgw.ui.help.HelpLoveRankActivity
import com.welnolio.cgw.ui.help.HelpProjectDetailActivity
import com.welnolio.cgw.ui.help.IndustryHelpListActivity
import com.welnolio.cgw.ui.help.IndustryHelpMainActivity
import com.welnolio.cgw.ui.help.MedicalHelpListActivity
import com.welnolio.cgw.ui.main.PhotoDetailActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.UserCollectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Help projects: the lists, a project's details and what can be done from there. */
class ProjectTest : AppTest() {

    /** Texts of the view [id] in every row of the list, after laying it out tall enough for all rows. */
    private fun Activity.rows(listId: Int, id: Int): List<String> {
        // listId selects which list on the screen is read, for example rvContent on a list screen
        // or rvAgency, rvFriend, rvComment and rvPic on the detail screen. The exact 720 by 20000
        // measure and layout lets the list attach a child for every row, so childCount covers them
        // all.
        val rv = findViewById<RecyclerView>(listId)
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 20000)
        // The empty-list row is a bare TextView without an id.
        return (0 until rv.childCount).mapNotNull { (if (id == View.NO_ID) rv.getChildAt(it) as? TextView else
            rv.getChildAt(it).findViewById<TextView>(id))?.text?.toString() }
    }

    /**
     * Titles of the main list. The empty-notice row has no tvTitle inside it and is dropped, so an
     * empty list gives no titles.
     */
    private fun Activity.titles() = rows(R.id.rvContent, R.id.tvTitle)

    /** Waits until the list shows exactly these project titles. */
    private fun Activity.waitForTitles(vararg titles: String) =
            waitUntil("titles ${titles.toList()}, shown ${titles()}") { titles() == titles.toList() }

    /**
     * rows is called only for its layout. Without it the holder for the position may not be
     * attached, findViewHolderForAdapterPosition returns null, and the !! fails.
     */
    private fun Activity.tapRow(position: Int) {
        rows(R.id.rvContent, R.id.tvTitle)
        findViewById<RecyclerView>(R.id.rvContent).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun ListView.tap(label: String) {
        // Each row view is built fresh from the adapter to find the label, and the first match
        // wins. If no row matches, first throws and the test fails. The click passes no view, only
        // the position and its id.
        val pos = (0 until adapter.count).first { adapter.getView(it, null, this).findViewById<TextView>(R.id.tvContent).text == label }
        performItemClick(null, pos, pos.toLong())
        idle()
    }

    /** Opens the project with this title from its row in [list] and waits for its details. */
    private fun openProject(list: Activity, title: String): HelpProjectDetailActivity {
        // The title's index is used as the adapter position, which holds only while every row has
        // a title.
        waitUntil("row $title") { title in list.titles() }
        list.tapRow(list.titles().indexOf(title))
        val detail = next(list, HelpProjectDetailActivity::class.java)
        // The passed project shows at once; the server's copy arrives when the refresh ends.
        waitUntil("detail loaded") {
            // The refresh state alone is not enough. The donor-name check also requires the
            // top-donor slots to have text before the detail is handed back.
            detail.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state == RefreshState.None &&
                    detail.text(R.id.tvUserName1).isNotEmpty()
        }
        return detail
    }

    private fun eduList() = launch(EduHelpListActivity::class.java, Intent(app, EduHelpListActivity::class.java))

    /** Picks the entry with this title in the bottom sheet shown last. */
    private fun pickInSheet(title: String) {
        // The bottom sheet is taken as the latest dialog, and the first GridView found under its
        // decor view is the one used.
        val grid = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).all(GridView::class.java).first()
        // Sheet entries are MenuItems matched by title. If nothing matches, first throws.
        val pos = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as? MenuItem)?.title == title }
        // The adapter's own item id is passed along with the position, as an item click from the
        // grid would supply.
        grid.performItemClick(null, pos, grid.adapter.getItemId(pos))
        idle()
    }

    @Test
    fun educationListSearchesAndFiltersByRegion() {
        val list = eduList()
        // The unfiltered first page holds ten projects.
        waitUntil("first page") { list.titles().size == 10 }
        assertEquals("帮助留守儿童小明完成初中学业", list.titles()[0])

        val search = list.findViewById<EditText>(R.id.etSearch)
        // The keyword search replaces the list with only the matching projects, compared in order.
        search.setText("留守")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        list.waitForTitles("帮助留守儿童小明完成初中学业", "为留守儿童购买新书包")

        // Searching again with empty text drops the keyword and brings back the full first page.
        search.setText("")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("unfiltered again") { list.titles().size == 10 }
        list.click(R.id.btnFilterRegion)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.layoutFiterMenu).visibility)
        // The region filter holds two ListViews, districts then streets, destructured in view
        // order.
        val (districts, streets) = list.findViewById<ViewGroup>(R.id.filterAddressListLayout).all(ListView::class.java)
        // Six district entries, including the no-limit entry used later, show the districts have
        // loaded.
        waitUntil("districts") { districts.adapter.count == 6 }
        districts.tap("汇川区")
        streets.tap("高桥街道")
        // Picking a street closes the filter menu at once, and the region button shows the street
        // name.
        assertEquals(View.GONE, list.findViewById<View>(R.id.layoutFiterMenu).visibility)
        assertEquals("高桥街道", list.text(R.id.btnFilterRegion))
        list.waitForTitles("资助贫困大学生小芳入学")
    }

    @Test
    fun projectListsPageAndKeepTheirCategory() {
        val list = eduList()
        waitUntil("first page") { list.titles().size == 10 }
        // Scrolling to the end loads page 2 (4 more rows); the short page ends paging.
        val rv = list.findViewById<RecyclerView>(R.id.rvContent)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        failOneLoadMore(rv, PROJECT_LIST) // a page that failed is asked for again
        // Right after the failed load-more the refresh layout is still Loading, not reset to None.
        assertEquals(RefreshState.Loading, refresh.state)
        waitUntil("second page") { rv.adapter!!.itemCount == 14 }
        pullUp(rv)
        // No new load starts: the state is None straight after the pull, and the count stays at 14
        // because page two held only four rows, fewer than ten.
        assertEquals(RefreshState.None, refresh.state)
        assertEquals(14, rv.adapter!!.itemCount)

        // The medical list shows only medical projects; a street without any shows the empty row,
        // and "不限" lifts the filter again.
        val medical = launch(MedicalHelpListActivity::class.java, Intent(app, MedicalHelpListActivity::class.java))
        // The full medical list in server order. It is compared again after the filter is lifted.
        val all = arrayOf("救助白血病患儿小雨", "帮助车祸伤者王大叔康复", "为乡村卫生室添置医疗设备", "救助先天性心脏病婴儿", "尿毒症患者透析费用援助")
        medical.waitForTitles(*all)
        medical.click(R.id.btnFilterRegion)
        val (districts, streets) = medical.findViewById<ViewGroup>(R.id.filterAddressListLayout).all(ListView::class.java)
        waitUntil("districts") { districts.adapter.count == 6 }
        districts.tap("红花岗区")
        streets.tap("万里路街道")
        waitUntil("empty notice") { medical.rows(R.id.rvContent, View.NO_ID) == listOf("暂无数据") }
        medical.click(R.id.btnFilterRegion)
        // Choosing the no-limit district needs no street pick. The button shows that label and the
        // full list returns.
        districts.tap("不限")
        assertEquals("不限", medical.text(R.id.btnFilterRegion))
        medical.waitForTitles(*all)
    }

    @Test
    fun industrySectionListsAndFiltersByType() {
        val main = launch(IndustryHelpMainActivity::class.java, Intent(app, IndustryHelpMainActivity::class.java))
        main.waitForTitles("生态散养土鸡", "高山云雾绿茶", "苗族手工刺绣挂件")

        // Each of the three type buttons opens the industry list (none of them passes a type).
        for (button in listOf(R.id.btnCultivationHelp, R.id.btnHandworkHelp)) {
            // Each intent names IndustryHelpListActivity. nextStartedActivity takes the intent off
            // the queue, so each button's intent is checked on its own.
            main.click(button)
            assertEquals(IndustryHelpListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The third button's screen is kept, and with no type chosen it lists all six industry
        // projects.
        main.click(R.id.btnPlantHelp)
        val list = next(main, IndustryHelpListActivity::class.java)
        waitUntil("all industry projects") { list.titles().size == 6 }
        list.click(R.id.btnFilterType)
        val types = list.findViewById<ListView>(R.id.lvContent)
        // The type menu's items are plain strings, with the no-limit entry first.
        assertEquals(listOf("不限", "养殖", "种植", "手工"), (0 until types.adapter.count).map { types.adapter.getItem(it) })
        types.tap("种植")
        assertEquals("种植", list.text(R.id.btnFilterType))
        assertEquals(View.GONE, list.findViewById<View>(R.id.layoutFiterMenu).visibility)
        // The planting type narrows the six projects to two.
        list.waitForTitles("高山云雾绿茶", "正安野木瓜")
        list.click(R.id.btnFilterType)
        types.tap("手工")
        list.waitForTitles("苗族手工刺绣挂件", "竹编手工果篮")
        // The region filter narrows the chosen type further.
        list.click(R.id.btnFilterRegion)
        val (districts, streets) = list.findViewById<ViewGroup>(R.id.filterAddressListLayout).all(ListView::class.java)
        waitUntil("districts") { districts.adapter.count == 6 }
        districts.tap("播州区")
        // A no-limit street keeps the district, so the button shows the district name. The list
        // holds only handwork projects in that district.
        streets.tap("不限")
        assertEquals("播州区", list.text(R.id.btnFilterRegion))
        list.waitForTitles("竹编手工果篮")
    }

    @Test
    fun industryListsLoadAFailedPageAgain() {
        // With these counts the first page of ten is full on both screens, so each needs a second
        // page: three more rows on the main screen, six on the list screen.
        copyProject("i01", 10) // recommended like i01: 13 recommended and 16 industry projects in all
        val main = launch(IndustryHelpMainActivity::class.java, Intent(app, IndustryHelpMainActivity::class.java))
        waitUntil("first page") { main.titles().size == 10 }
        failOneLoadMore(main.findViewById(R.id.rvContent), PROJECT_LIST)
        waitUntil("second page") { main.titles().size == 13 }
        val list = launch(IndustryHelpListActivity::class.java, Intent(app, IndustryHelpListActivity::class.java))
        waitUntil("first page") { list.titles().size == 10 }
        failOneLoadMore(list.findViewById(R.id.rvContent), PROJECT_LIST)
        waitUntil("second page") { list.titles().size == 16 }
    }

    @Test
    fun projectDetailWithoutProjectCloses() {
        // Without a project extra the detail screen finishes during launch.
        assertTrue(launch(HelpProjectDetailActivity::class.java, Intent(app, HelpProjectDetailActivity::class.java)).isFinishing)
    }

    @Test
    fun projectDetailShowsProjectTopDonorsAndTogglesFullText() {
        val detail = openProject(eduList(), "帮助留守儿童小明完成初中学业")
        assertEquals("帮助留守儿童小明完成初中学业", detail.title)
        assertEquals("贵州省遵义市红花岗区老城街道新华村", detail.text(R.id.tvAddress))
        assertEquals("6000.0", detail.text(R.id.tvTargetAmount))
        assertEquals("2800.0", detail.text(R.id.tvComplateAmount)) // 1200 from the seed and its three paid donations
        assertEquals("20", detail.text(R.id.tvLeftDay))
        // The agency names come from the rvAgency list, read with the same tall layout as the main
        // lists.
        assertEquals(listOf("遵义市慈善总会", "红花岗区教育局"), detail.rows(R.id.rvAgency, R.id.tvAgencyName))
        assertEquals("2 人", detail.text(R.id.tvFriendNum))
        // The vouching friends' avatars: 刘老师's picture (a2.png, told by its colour), then 邻居老王 without one.
        val friends = detail.findViewById<RecyclerView>(R.id.rvFriend)
        detail.rows(R.id.rvFriend, R.id.tvTitle) // lays the rows out
        assertEquals(2, friends.childCount)
        // Friend rows are bare ImageViews, so the first child is cast directly.
        val avatar = friends.getChildAt(0) as ImageView
        waitUntil("friend avatar") { avatar.drawable is BitmapDrawable }
        // The pixel colour shows which avatar was loaded, not just that some bitmap arrived.
        assertEquals(0xFF009688.toInt(), (avatar.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        assertEquals("我要捐助", detail.text(R.id.btnBuy))
        // A donation project relabels the main button and hides the price block that buying
        // projects show.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutPrice).visibility)
        assertEquals(listOf("遵义李总", "匿名爱心人士", "爱心小张"),
                listOf(detail.text(R.id.tvUserName1), detail.text(R.id.tvUserName2), detail.text(R.id.tvUserName3)))

        val intro = detail.findViewById<TextView>(R.id.tvProjectIntro)
        // The full-text button is visible exactly when the intro runs past five lines, so this
        // check holds for any length of seed text.
        assertEquals(intro.lineCount > 5, detail.findViewById<View>(R.id.btnOpenFullText).visibility == View.VISIBLE)
        // Each tap swaps the button label and switches maxLines between 500 and 5.
        detail.click(R.id.btnOpenFullText)
        assertEquals("收起简介", detail.text(R.id.btnOpenFullText))
        assertEquals(500, intro.maxLines)
        detail.click(R.id.btnOpenFullText)
        assertEquals("展开全文", detail.text(R.id.btnOpenFullText))
        assertEquals(5, intro.maxLines)

        detail.click(R.id.btnShare)
        assertEquals("开发中...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun industryProjectOffersBuyingAndEmptyRankShowsPlaceholders() {
        val list = launch(IndustryHelpListActivity::class.java, Intent(app, IndustryHelpListActivity::class.java))
        val detail = openProject(list, "高山黑山羊")
        // A buying project relabels the main button and shows its price and unit.
        assertEquals("我要购买", detail.text(R.id.btnBuy))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutPrice).visibility)
        assertEquals("1280.0", detail.text(R.id.tvPrice))
        assertEquals("只", detail.text(R.id.tvPriceUnit))
        // Nobody has bought it yet: the three top places wait for donors.
        assertEquals(listOf("虚位以待", "虚位以待", "虚位以待"),
                listOf(detail.text(R.id.tvUserName1), detail.text(R.id.tvUserName2), detail.text(R.id.tvUserName3)))
    }

    @Test
    fun commentsShowDonationMessagesAndLoadMore() {
        // Eight more paid donations (ordered through the server's API) run the comments past one page of ten.
        for (i in 1..8) {
            // Each order is created through the app API as u2 with a numbered message, then paid
            // through payNotify, so all eight count as paid donations.
            server.payNotify(api("AppEducationAssistController/addOrder.do", "userId" to "u2", "token" to "seedtoken-u2",
                    "projectId" to "e01", "money" to "10", "msg" to "心意$i")["orderId"].asString)
        }
        val detail = openProject(eduList(), "帮助留守儿童小明完成初中学业")
        waitUntil("first page of comments") { detail.rows(R.id.rvComment, R.id.tvMsg).size == 10 }
        // Comments come newest first: the eight new messages in reverse order, then the two seeded
        // ones that fill page one.
        assertEquals((8 downTo 1).map { "心意$it" } + listOf("加油，好好学习！", "一点心意"), detail.rows(R.id.rvComment, R.id.tvMsg))
        // Pulling up at the bottom of the page loads the next page of comments.
        val refresh = detail.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The only NestedScrollView under the refresh layout is the scrolling page; it is scrolled
        // to its bottom before the drag starts.
        val page = refresh.all(NestedScrollView::class.java).single()
        page.scrollTo(0, page.getChildAt(0).height)
        // Down at 600, moves to 500 and 100, and up at 100 make a 500 px upward drag fed to the
        // refresh layout, which starts loading more.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        // The second page adds one more comment, the oldest seeded one.
        waitUntil("second page of comments") { detail.rows(R.id.rvComment, R.id.tvMsg).size == 11 }
        assertEquals("希望孩子们都能上学", detail.rows(R.id.rvComment, R.id.tvMsg).last())
        // Donors by name; the anonymous one without.
        assertEquals(listOf("爱心小张", "", "遵义李总"), detail.rows(R.id.rvComment, R.id.tvUserName).takeLast(3).map { it.trim() })
    }

    @Test
    fun photosOpenFullScreenWithPositionInTitle() {
        val detail = openProject(eduList(), "帮助留守儿童小明完成初中学业")
        val pics = detail.findViewById<RecyclerView>(R.id.rvPic)
        // Three photos are expected. The list is laid out before the second photo's view is found
        // by its adapter position.
        waitUntil("photos") { pics.adapter!!.itemCount == 3 }
        detail.rows(R.id.rvPic, R.id.tvTitle)
        pics.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivPic).performClick()

        val photos = next(detail, PhotoDetailActivity::class.java)
        assertEquals("1/3", photos.title)
        val rv = photos.findViewById<RecyclerView>(R.id.rvPhoto)
        // Scrolling by one full list width moves one page, and the counter in the title follows
        // the page reached.
        rv.scrollBy(rv.width, 0)
        idle()
        assertEquals("2/3", photos.title)
    }

    @Test
    fun collectAndUncollectAProject() {
        val list = eduList()
        var detail = openProject(list, "为山区小学添置图书角")
        // A guest's tap on collect opens login and leaves the label unchanged.
        detail.click(R.id.btnCollect)
        next(detail, LoginActivity::class.java)
        assertEquals("收藏", detail.text(R.id.btnCollect))

        loginAs("u2", "seedtoken-u2")
        // After signing in the project is opened again, so the new screen has the session.
        detail = openProject(list, "为山区小学添置图书角")
        detail.click(R.id.btnCollect)
        waitForToast("收藏成功")
        assertEquals("已收藏", detail.text(R.id.btnCollect))
        // It is listed in the user's favourites, on the education tab that opens first.
        val favourites = launch(UserCollectActivity::class.java, Intent(app, UserCollectActivity::class.java))
        favourites.waitForTitles("为山区小学添置图书角")
        // Reopened, the project is still collected.
        detail = openProject(list, "为山区小学添置图书角")
        // A fresh screen shows the collected label only after the server's answer, hence the wait.
        waitUntil("collected state from the server") { detail.text(R.id.btnCollect) == "已收藏" }
        detail.click(R.id.btnCollect)
        waitForToast("取消收藏成功")
        assertEquals("收藏", detail.text(R.id.btnCollect))
        // The favourites list is refreshed by hand; once empty it shows only the empty-notice row.
        favourites.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        waitUntil("favourites empty") { favourites.rows(R.id.rvContent, View.NO_ID) == listOf("暂无数据") }
    }

    @Test
    fun uncollectRefusedByServerKeepsProjectCollected() {
        loginAs("u1", "seedtoken-u1")
        val list = eduList()
        val first = openProject(list, "帮助留守儿童小明完成初中学业")
        // Two detail screens of the same project are open at once, and both show it as collected.
        val second = openProject(list, "帮助留守儿童小明完成初中学业")
        waitUntil("collected state from the server") {
            first.text(R.id.btnCollect) == "已收藏" && second.text(R.id.btnCollect) == "已收藏"
        }
        second.click(R.id.btnCollect)
        waitForToast("取消收藏成功")
        // The first screen still holds the removed collection.
        first.click(R.id.btnCollect)
        waitForToast("收藏不存在")
        // The server refuses the second removal with an error toast, and the first screen's label
        // stays collected.
        assertEquals("已收藏", first.text(R.id.btnCollect))
    }

    @Test
    fun loveRankListsDonorsByHeart() {
        val detail = openProject(eduList(), "帮助留守儿童小明完成初中学业")
        detail.click(R.id.btnMoreLoveRank)
        val rank = next(detail, HelpLoveRankActivity::class.java)
        waitUntil("rank rows") { rank.rows(R.id.rvContent, R.id.tvNickName).size == 3 }
        // Rank rows are ordered by heart value, highest first. They are numbered from 1, and heart
        // values are shown as Doubles.
        assertEquals(listOf("遵义李总", "匿名爱心人士", "爱心小张"), rank.rows(R.id.rvContent, R.id.tvNickName))
        assertEquals(listOf("1", "2", "3"), rank.rows(R.id.rvContent, R.id.tvRank))
        assertEquals(listOf("1000.0", "500.0", "100.0"), rank.rows(R.id.rvContent, R.id.tvHeart))
    }

    @Test
    fun loveRankLoadsAFailedPageAgain() {
        // Eleven added donors push the rank past one page of ten.
        addDonors("e01", 11) // 14 donors in all
        val rank = launch(HelpLoveRankActivity::class.java,
                Intent(app, HelpLoveRankActivity::class.java).putExtra("id", "e01").putExtra("categoryId", "1"))
        waitUntil("first page") { rank.rows(R.id.rvContent, R.id.tvNickName).size == 10 }
        failOneLoadMore(rank.findViewById(R.id.rvContent), "AppEducationAssistController/loveOrder.do")
        // After the failed second page is requested again, ranks run on from 11 to 14 with no gap
        // or repeat.
        waitUntil("second page") { rank.rows(R.id.rvContent, R.id.tvRank) == (1..14).map { "$it" } }
    }

    @Test
    fun verifiedUserVouchesForAProject() {
        loginAs("u1", "seedtoken-u1")
        val list = eduList()
        val detail = openProject(list, "为山区小学添置图书角")
        detail.click(R.id.btnFriendsProve)
        val prove = next(detail, FriendsProveActivity::class.java)
        val name = prove.findViewById<EditText>(R.id.etName)
        // For a verified user the real name is filled in and the field is disabled, so it cannot
        // be changed.
        waitUntil("real name") { name.text.toString() == "张明" }
        assertFalse(name.isEnabled)

        // Submit checks the message first, then the relationship, each time showing a toast and
        // stopping.
        prove.click(R.id.btnSubmit)
        assertEquals("请输入留言信息", ShadowToast.getTextOfLatestToast())
        prove.findViewById<EditText>(R.id.etMsg).setText("我是孩子们的老师，情况属实。")
        prove.click(R.id.btnSubmit)
        assertEquals("请选择与受助者的关系", ShadowToast.getTextOfLatestToast())
        prove.click(R.id.btnRelationShip)
        // The relationship is picked from the sheet by its string-resource label, and the chosen
        // label is shown on the form.
        pickInSheet(app.getString(R.string.neighbor))
        assertEquals(app.getString(R.string.neighbor), prove.text(R.id.tvRelationShip))
        prove.click(R.id.btnSubmit)
        waitForToast("提交证明成功")

        // The project now counts the new friend.
        assertEquals("1 人", openProject(list, "为山区小学添置图书角").text(R.id.tvFriendNum))
    }

    @Test
    fun vouchingNeedsLoginAndRealNameVerification() {
        val list = eduList()
        var detail = openProject(list, "为山区小学添置图书角")
        // A guest who taps vouch is sent to login instead of the vouching screen.
        detail.click(R.id.btnFriendsProve)
        next(detail, LoginActivity::class.java)

        loginAs("u2", "seedtoken-u2")
        detail = openProject(list, "为山区小学添置图书角")
        detail.click(R.id.btnFriendsProve)
        val prove = next(detail, FriendsProveActivity::class.java)
        // A signed-in user without real-name material gets a notice, and confirming it closes the
        // vouching screen.
        waitUntil("notice") { noticeText() == "您还未提交过实名认证材料" }
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        assertTrue(prove.isFinishing)
    }
}
