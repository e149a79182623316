/*
 * Robolectric tests for a signed-in user's help records, the order detail screen, paying an order
 * later and the order feedback list. Records are opened for user u1 by category, and their rows
 * are read after forcing a layout tall enough for all of them. Tapping a row opens the order
 * detail, which is used only after its reload from the server has settled. Expected times and
 * order numbers are read from the server's stored orders, so the checks follow the seeded data.
 * server.payNotify marks an order paid between steps, to show how a later refresh changes the
 * screen.
 */
package com.welnolio.cgw

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.welnolio.cgw.api.resp.OrderResp
import com.welnolio.cgw.ui.help.PayActivity
import com.welnolio.cgw.ui.main.MainActivity
import com.welnolio.cgw.ui.user.EduHelpRecordActivity
import com.welnolio.cgw.ui.user.UserOrderDetailActivity
import com.welnolio.cgw.ui.user.UserOrderTrackInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** My help records, an order's details, paying it later and its feedback. */
class OrderTest : AppTest() {

    /** Texts of the view [id] in every row of the list (the empty-list row is a bare TextView: id NO_ID). */
    private fun Activity.rows(id: Int): List<String> {
        // Measuring and laying out exactly 720 wide and 20000 tall gives the list room to attach a
        // child for every row. childCount then covers the whole list, not just what one screen
        // would show.
        val rv = findViewById<RecyclerView>(R.id.rvContent)
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 20000)
        // With NO_ID the child itself must be a TextView, which matches only the empty-notice row.
        // Otherwise the id is looked up inside each row, and rows lacking it drop out, so the
        // result can be shorter than the row count.
        return (0 until rv.childCount).mapNotNull { (if (id == View.NO_ID) rv.getChildAt(it) as? TextView else
            rv.getChildAt(it).findViewById<TextView>(id))?.text?.toString() }
    }

    /** The help records of [category] for u1, as the "my" tab opens them. */
    private fun records(category: String): EduHelpRecordActivity {
        // The record screen needs a session, so u1 is signed in first. categoryId selects the kind
        // of record; the tests use "1" for the education records and "3" for the industry ones.
        loginAs("u1", "seedtoken-u1")
        return launch(EduHelpRecordActivity::class.java, Intent(app, EduHelpRecordActivity::class.java).putExtra("categoryId", category))
    }

    private fun openOrder(records: Activity, title: String): UserOrderDetailActivity {
        // The title's index in rows is used as the adapter position. This only lines up while
        // every row has a tvTile view; rows also re-lays the list out, so the holder at that
        // position exists.
        waitUntil("row $title") { title in records.rows(R.id.tvTile) }
        records.findViewById<RecyclerView>(R.id.rvContent)
                .findViewHolderForAdapterPosition(records.rows(R.id.tvTile).indexOf(title))!!.itemView.performClick()
        // Lets the posted click work finish so the detail activity has been started before next
        // looks for it.
        idle()
        val detail = next(records, UserOrderDetailActivity::class.java)
        // The passed copy shows at once; the screen then reloads the order from the server.
        waitUntil("detail reloaded") { detail.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state == RefreshState.None }
        return detail
    }

    /**
     * Looks up a stored order by id. The cast fails if the store's orders are not a map, and the
     * !! fails on an unknown id, either way ending the test.
     */
    private fun order(id: String) = (server.field("store").field("orders") as Map<*, *>)[id]!!

    /**
     * The stored createDate must be a Long of epoch milliseconds. It is formatted with the same
     * pattern and default locale the rows use, so both sides agree.
     */
    private fun time(millis: Any) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis as Long))

    @Test
    fun myTabOpensTheRecordsOfEachKind() {
        loginAs("u1", "seedtoken-u1")
        val main = launch(MainActivity::class.java)
        val mine = myTab(main)
        // Each record button opens the same record screen. The screens are collected in button
        // order so their titles can be compared as one list.
        val opened = listOf(R.id.btnEduHelpRecord, R.id.btnIndustryHelpRecord, R.id.btnMedicalHelpRecord).map {
            mine.findViewById<View>(it).performClick()
            idle()
            next(main, EduHelpRecordActivity::class.java)
        }
        assertEquals(listOf("教育帮扶记录", "产业帮扶记录", "医疗帮扶记录"), opened.map { it.title })
        val medical = opened[2]
        waitUntil("orders") { medical.rows(R.id.tvTile) == listOf("救助白血病患儿小雨") }
        // Amounts show a currency sign, a space and the Double's text, so 50 becomes "￥ 50.0".
        assertEquals(listOf("￥ 50.0"), medical.rows(R.id.tvAmount))
        assertEquals(listOf("遵义市汇川区上海路街道泗渡村"), medical.rows(R.id.tvAddress))
        assertEquals(listOf(time(order("so2").field("createDate"))), medical.rows(R.id.tvTime))
        assertEquals(listOf("已支付"), medical.rows(R.id.tvPayStatus))
    }

    @Test
    fun helpRecordsListMyOrdersAndSearch() {
        val records = records("1")
        assertEquals("教育帮扶记录", records.title)
        waitUntil("orders") { records.rows(R.id.tvTile).size == 3 }
        assertEquals(listOf("帮助留守儿童小明完成初中学业", "山村小学营养午餐计划", "资助贫困大学生小芳入学"), records.rows(R.id.tvTile))
        // Pay status is per order, so the single unpaid order among the three shows the unpaid
        // text in its own row only.
        assertEquals(listOf("已支付", "未支付", "已支付"), records.rows(R.id.tvPayStatus))
        assertEquals(listOf("￥ 100.0", "￥ 30.0", "￥ 200.0"), records.rows(R.id.tvAmount))
        assertEquals(listOf("捐助", "捐助", "捐助"), records.rows(R.id.tvBottomAmountTitle))

        val search = records.findViewById<EditText>(R.id.etSearch)
        search.setText("营养")
        // Setting the text alone is not relied on; the IME search action is what runs the search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("search result") { records.rows(R.id.tvTile) == listOf("山村小学营养午餐计划") }
        search.setText("没有这个项目")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A search with no match leaves one bare TextView row holding the empty notice, read with
        // NO_ID.
        waitUntil("empty notice") { records.rows(View.NO_ID) == listOf("暂无数据") }
    }

    @Test
    fun industryRecordsAndDetailShowPriceQuantityAndPostage() {
        val records = records("3")
        assertEquals("产业帮扶记录", records.title)
        waitUntil("orders") { records.rows(R.id.tvTile) == listOf("高山云雾绿茶") }
        assertEquals(listOf("合计"), records.rows(R.id.tvBottomAmountTitle))
        // The industry total includes postage: a price of 68.0 times a quantity of 2, plus 8.0
        // postage, gives 144.0.
        assertEquals(listOf("￥ 144.0"), records.rows(R.id.tvAmount))
        assertEquals(listOf("68.0"), records.rows(R.id.tvPrice))
        assertEquals(listOf("2"), records.rows(R.id.tvNum))
        assertEquals(listOf("含邮费8.0"), records.rows(R.id.tvPostage))

        val detail = openOrder(records, "高山云雾绿茶")
        assertEquals("订单金额", detail.text(R.id.tvPayAmountTitle))
        assertEquals("68.0", detail.text(R.id.tvPrice))
        assertEquals("2", detail.text(R.id.tvNum))
        // An industry order shows the quantity block and hides the target-amount block that
        // donation orders show.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutOrderNum).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutTargetAmount).visibility)
    }

    @Test
    fun orderDetailShowsPaymentState() {
        val records = records("1")
        val paid = openOrder(records, "帮助留守儿童小明完成初中学业")
        assertEquals("已支付", paid.text(R.id.tvOrderStatus))
        assertEquals(View.GONE, paid.findViewById<View>(R.id.layoutPay).visibility)
        // A donation order shows its project's target amount and an end date in place of price and
        // quantity.
        assertEquals("计划募集金额 6000.0元", paid.text(R.id.tvTargetAmount))
        assertTrue(paid.text(R.id.tvEndTime).startsWith("截止日期"))
        assertEquals("100.0", paid.text(R.id.tvHeartChange))
        assertEquals("帮助留守儿童小明完成初中学业", paid.text(R.id.tvTile))
        assertEquals("遵义市红花岗区老城街道新华村", paid.text(R.id.tvAddress))
        assertEquals(time(order("so1").field("createDate")), paid.text(R.id.tvOrderTime))
        // The order number is compared with the stored value instead of a literal, so the check
        // holds whatever number the seed produced.
        assertEquals(order("so1").field("orderNo"), paid.text(R.id.tvOrderNo))

        val unpaid = openOrder(records, "山村小学营养午餐计划")
        assertEquals("未支付", unpaid.text(R.id.tvOrderStatus))
        assertEquals(View.VISIBLE, unpaid.findViewById<View>(R.id.layoutPay).visibility)
        assertEquals("捐助订单已提交，等待付款", unpaid.text(R.id.tvTrackInfo))
        // An unpaid order shows no payment number yet.
        assertEquals("", unpaid.text(R.id.tvPayNo))

        // Marking so5 paid on the server alone does not change the screen; only the
        // pull-to-refresh reload below brings the new state.
        server.payNotify("so5")
        unpaid.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        waitUntil("paid after refresh") { unpaid.text(R.id.tvOrderStatus) == "已支付" }
        assertEquals(View.GONE, unpaid.findViewById<View>(R.id.layoutPay).visibility)
        // After payment the newest track entry names the heart value earned, printed with two
        // decimals, here 30.00 for the 30.0 order.
        assertEquals("支付成功，获得爱心值30.00", unpaid.text(R.id.tvTrackInfo))
        assertEquals("30.0", unpaid.text(R.id.tvHeartChange))
        // The payment number is made by the server, so only its prefix is checked.
        assertTrue(unpaid.text(R.id.tvPayNo).startsWith("PAY"))
    }

    @Test
    fun payAnUnpaidOrderLater() {
        val detail = openOrder(records("1"), "山村小学营养午餐计划")
        // Paying later opens the pay screen with the order passed as a Serializable extra. The
        // screen shows that order's amount, 30.0.
        detail.click(R.id.btnPay)
        val pay = next(detail, PayActivity::class.java)
        assertEquals("30.0", pay.text(R.id.tvMoney))
        assertEquals("so5", (pay.intent.getSerializableExtra("order") as OrderResp).orderId)
    }

    @Test
    fun orderFeedbackListsTrackEntries() {
        val detail = openOrder(records("1"), "帮助留守儿童小明完成初中学业")
        assertEquals("支付成功，获得爱心值100.00", detail.text(R.id.tvTrackInfo))
        detail.click(R.id.btnTrackInfo)
        val track = next(detail, UserOrderTrackInfoActivity::class.java)
        // Track entries are listed newest first, the payment above the submission, and each row
        // carries a non-empty time.
        assertEquals(listOf("支付成功，获得爱心值100.00", "捐助订单已提交，等待付款"), track.rows(R.id.tvContent))
        assertEquals(2, track.rows(R.id.tvTime).count { it.isNotEmpty() })
    }
}
