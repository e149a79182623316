/*
 * Drives the receiving-address screens against the server's seeded data. It covers listing,
 * paging, adding through the area picker, validation, editing, deleting, setting the default,
 * server refusals and picking an address for an order. Each test logs in as u1, who starts with
 * one default address, or as u2, who starts with none. It checks both what the rows show and, by
 * reflection, what the server stored. The row helpers lay the RecyclerView out at a fixed size so
 * that its view holders exist before their texts are read.
 */
package com.welnolio.cgw

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.welnolio.cgw.ui.help.BuyOrderConfirmActivity
import com.welnolio.cgw.ui.help.HelpProjectDetailActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.ReceivingAddressAddActivity
import com.welnolio.cgw.ui.user.ReceivingAddressManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AddressTest : AppTest() {

    /**
     * u1's seeded address as its row shows it: the name, the mobile, and the area joined with the
     * detail.
     */
    private val seedAddress = listOf("张明", "13800000001", "贵州省遵义市红花岗区老城街道中华南路88号")

    @Test
    fun listsMyAddresses() {
        loginAs("u1", "seedtoken-u1")
        val (manager, rows) = openManager(1)
        assertTrue(rowTexts(rows, 0).containsAll(seedAddress))
        // The seeded address is u1's default.
        assertTrue(radio(rows, 0).isChecked)

        row(rows, 0).performClick() // only a screen opened to pick an address returns one
        assertFalse(manager.isFinishing)
    }

    @Test
    fun pagesAddressesAndShowsEmptyList() {
        loginAs("u1", "seedtoken-u1")
        // Eleven more addresses plus the seed make 12, so a page of 10 leaves 2 for the second
        // page.
        repeat(11) { addOnServer("u1", "收货人$it") }
        val manager = launch(ReceivingAddressManagerActivity::class.java)
        val rows = manager.findViewById<RecyclerView>(R.id.rvAddress)
        val refresh = manager.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        waitUntil("first page") { rows.adapter!!.itemCount == 10 }
        failOneLoadMore(rows, "AppUserAddressController/userAddressList.do") // a page that failed is asked for again
        waitUntil("second page") { rows.adapter!!.itemCount == 12 && refresh.state == RefreshState.None }
        // The seed is the oldest address, so it is listed last.
        assertTrue(rowTexts(rows, 11).contains("张明"))
        // Lays the list out from its first row, so the scroll below runs through to its end.
        row(rows, 0)
        rows.scrollBy(0, 100000) // the last page was short: nothing more is asked for
        assertEquals(RefreshState.None, refresh.state)

        // u2 has no addresses on the freshly seeded server.
        loginAs("u2", "seedtoken-u2")
        val empty = launch(ReceivingAddressManagerActivity::class.java).findViewById<RecyclerView>(R.id.rvAddress)
        // An empty list still has one row, which holds the notice.
        waitUntil("empty notice") { empty.adapter!!.itemCount == 1 && rowTexts(empty, 0) == listOf("暂无地址") }
    }

    @Test
    fun addsAddress() {
        loginAs("u1", "seedtoken-u1")
        val (manager, rows) = openManager(1)
        manager.click(R.id.btnAdd)
        val add = next(manager, ReceivingAddressAddActivity::class.java)
        // Opened for a new address, the submit button reads 添加.
        assertEquals("添加", add.text(R.id.btnSubmit))
        add.click(R.id.btnArea)
        // Each tap opens the next level in turn: province, city, district, street.
        listOf("贵州省", "遵义市", "汇川区", "上海路街道").forEach { tapDialogRow(it) }
        assertEquals("贵州省遵义市汇川区上海路街道", add.text(R.id.tvArea))
        add.type(R.id.etName, "李四")
        add.type(R.id.etPhone, "13900000009")
        add.type(R.id.etDetailAddress, "大连路12号")
        add.findViewById<CompoundButton>(R.id.swDefault).isChecked = true
        add.click(R.id.btnSubmit)

        waitForToast("添加成功")
        assertTrue(add.isFinishing)
        // Finishing the add screen makes the manager reload, with the new default address first.
        waitUntil("list reloaded") { rows.adapter!!.itemCount == 2 }
        assertTrue(rowTexts(rows, 0).containsAll(listOf("李四", "13900000009", "贵州省遵义市汇川区上海路街道大连路12号")))
        assertTrue(radio(rows, 0).isChecked)
        // Only one address stays default, so the seed lost its flag.
        assertFalse(radio(rows, 1).isChecked)
    }

    @Test
    fun areaPickedAgainKeepsNoLevelOfTheFirst() {
        loginAs("u2", "seedtoken-u2")
        val add = launch(ReceivingAddressAddActivity::class.java)
        add.type(R.id.etName, "李四")
        add.type(R.id.etPhone, "13900000009")
        add.type(R.id.etDetailAddress, "东城大道1号")
        add.click(R.id.btnArea)
        listOf("贵州省", "遵义市", "汇川区", "上海路街道").forEach { tapDialogRow(it) }
        // Reopening the picker and tapping the province tab goes back to the province list.
        add.click(R.id.btnArea)
        tapDialogTab("贵州省")
        listOf("广东省", "东莞市").forEach { tapDialogRow(it) } // a city without counties: chosen once that is known
        waitUntil("area") { add.text(R.id.tvArea) == "广东省东莞市" }
        add.click(R.id.btnSubmit)
        waitForToast("添加成功")
        // Nothing of the first district or its street survives: district is empty, and the address
        // field holds only the typed detail.
        assertEquals(listOf("广东省", "东莞市", "", "东城大道1号"),
                listOf("province", "city", "district", "address").map { addresses("u2").single().field(it) })
    }

    @Test
    fun addRefusesIncompleteFormsStepByStep() {
        // Nobody is logged in at this point, because AppTest logs out before each test, so the
        // first submit sends the user to LoginActivity.
        val add = launch(ReceivingAddressAddActivity::class.java)
        fun submitSays(text: String) = assertEquals(text, add.submitToast(R.id.btnSubmit))
        add.click(R.id.btnSubmit)
        assertEquals(LoginActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
        loginAs("u2", "seedtoken-u2")
        // The messages come one at a time, in form order, as each field is filled.
        submitSays("请输入收货人姓名")
        add.type(R.id.etName, "李四")
        submitSays("请输入收货人手机号")
        add.type(R.id.etPhone, "13900000009")
        submitSays("请选择收货人所在地区")
        add.click(R.id.btnArea)
        listOf("四川省", "成都市", "锦江区", "春熙路街道").forEach { tapDialogRow(it) }
        submitSays("请输入收货人详细地址")
        // No refused submit reached the server.
        assertTrue(addresses("u2").isEmpty())
    }

    @Test
    fun editsAddress() {
        loginAs("u1", "seedtoken-u1")
        val (manager, rows) = openManager(1)
        row(rows, 0).findViewById<View>(R.id.btnEdit).performClick()
        val edit = next(manager, ReceivingAddressAddActivity::class.java)
        // The street part of the area shows in the detail field, ahead of the typed detail.
        assertEquals(listOf("修改", "张明", "13800000001", "老城街道中华南路88号"),
                listOf(R.id.btnSubmit, R.id.etName, R.id.etPhone, R.id.etDetailAddress).map { edit.text(it) })
        assertTrue(edit.findViewById<CompoundButton>(R.id.swDefault).isChecked)
        edit.type(R.id.etName, "张明明")
        // Replacing the detail drops the street, so the row then reads the district followed by
        // the new detail.
        edit.type(R.id.etDetailAddress, "中华南路99号")
        edit.click(R.id.btnSubmit)

        waitForToast("修改成功")
        assertTrue(edit.isFinishing)
        waitUntil("list reloaded") { rowTexts(rows, 0).contains("张明明") }
        assertTrue(rowTexts(rows, 0).contains("贵州省遵义市红花岗区中华南路99号"))
        assertTrue(radio(rows, 0).isChecked)
        val stored = addresses("u1").single()
        // Editing keeps isDefault at 1 on the server.
        assertEquals(listOf("张明明", "中华南路99号", 1), listOf("realname", "address", "isDefault").map { stored.field(it) })
    }

    @Test
    fun deletesAddress() {
        loginAs("u1", "seedtoken-u1")
        val (_, rows) = openManager(1)
        row(rows, 0).findViewById<View>(R.id.btnDel).performClick()

        waitForToast("删除成功")
        // Deleting the only address leaves just the notice row.
        waitUntil("empty notice") { rowTexts(rows, 0) == listOf("暂无地址") }
        assertTrue(addresses("u1").isEmpty())
    }

    @Test
    fun setsDefaultAddress() {
        loginAs("u1", "seedtoken-u1")
        addOnServer("u1", "李四")
        // Rows are listed newest first, so the added non-default address is row 0.
        val (_, rows) = openManager(2)
        assertTrue(rowTexts(rows, 0).contains("李四"))
        assertFalse(radio(rows, 0).isChecked)
        radio(rows, 0).performClick()

        waitForToast("修改成功")
        waitUntil("list reloaded") { radio(rows, 0).isChecked && !radio(rows, 1).isChecked }
        // The server moved the default flag as well, in newest-first order.
        assertEquals(listOf("李四" to 1, "张明" to 0), addresses("u1").map { it.field("realname") to it.field("isDefault") })
    }

    @Test
    fun showsServerRefusalForAddressGoneElsewhere() {
        loginAs("u1", "seedtoken-u1")
        addOnServer("u1", "李四")
        val (_, rows) = openManager(2)
        (server.field("store").field("addresses") as MutableList<*>).clear() // removed from another device

        radio(rows, 0).performClick()
        waitUntil("refusal") { noticeText() == "地址不存在" }
        // Dismissed so that the second check can only pass on a new dialog from the delete.
        ShadowDialog.getLatestDialog().dismiss()
        row(rows, 1).findViewById<View>(R.id.btnDel).performClick()
        waitUntil("refusal") { noticeText() == "地址不存在" && ShadowDialog.getLatestDialog().isShowing }
        // Refused actions leave both rows in place.
        assertEquals(2, rows.adapter!!.itemCount)
    }

    @Test
    fun picksAddressForOrder() {
        loginAs("u1", "seedtoken-u1")
        addOnServer("u1", "李四")
        val detail = launch(HelpProjectDetailActivity::class.java,
                android.content.Intent(app, HelpProjectDetailActivity::class.java).putExtra("id", "i03").putExtra("categoryId", "3"))
        waitUntil("project") { detail.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state == RefreshState.None }
        detail.click(R.id.btnBuy)
        val confirm = next(detail, BuyOrderConfirmActivity::class.java)
        // The confirm screen fills in u1's default address, which is the seed.
        waitUntil("default address") { confirm.text(R.id.tvName) == "张明" }

        confirm.click(R.id.layoutAddress)
        val manager = next(confirm, ReceivingAddressManagerActivity::class.java)
        val rows = manager.findViewById<RecyclerView>(R.id.rvAddress)
        waitUntil("addresses") { rows.adapter!!.itemCount == 2 }
        // Opened from the order, a row click returns the address and closes the list, unlike in
        // listsMyAddresses.
        row(rows, 0).performClick()
        assertTrue(manager.isFinishing)
        // Delivers the list's result to the confirm screen, as the system would.
        shadowOf(confirm).receiveResult(manager.intent, shadowOf(manager).resultCode, shadowOf(manager).resultIntent)
        assertEquals("李四", confirm.text(R.id.tvName))
        // The address from addOnServer: province, city, district and address joined.
        assertEquals("收货地址：贵州省遵义市播州区南白街道", confirm.text(R.id.tvAddress))
    }

    private fun openManager(count: Int): Pair<ReceivingAddressManagerActivity, RecyclerView> {
        val manager = launch(ReceivingAddressManagerActivity::class.java)
        val rows = manager.findViewById<RecyclerView>(R.id.rvAddress)
        // The seed is the oldest address and so comes last; waiting for it as well as the count
        // means the rows hold this load's data.
        waitUntil("addresses") { rows.adapter!!.itemCount == count && rowTexts(rows, count - 1).contains("张明") }
        return manager to rows
    }

    /** Adds an address straight on the server (not the default one). */
    private fun addOnServer(userId: String, name: String) {
        // isDefault 0 keeps the seed as the default.
        val reply = api("AppUserAddressController/addUserAddress.do", "userId" to userId, "realname" to name, "mobile" to "13900000009",
                "province" to "贵州省", "city" to "遵义市", "district" to "播州区", "address" to "南白街道", "isDefault" to "0")
        assertEquals("添加成功", reply["msg"].asString)
    }

    /** The user's addresses on the server, newest first. */
    private fun addresses(userId: String): List<Any> =
            (server.field("store").field("addresses") as List<*>).filterNotNull().filter { it.field("userId") == userId }.reversed()

    private fun row(list: RecyclerView, position: Int): View {
        // A RecyclerView only has holders for rows it has laid out, so the target is scrolled to
        // and the list is measured and laid out at a fixed 1080×1200 first; the !! fails on a row
        // that is still not bound.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1200)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Drops the default radio and the edit and delete buttons, leaving the address texts in layout
     * order.
     */
    private fun rowTexts(list: RecyclerView, position: Int) = row(list, position).all(TextView::class.java)
            .filter { it !is CompoundButton && it.id != R.id.btnEdit && it.id != R.id.btnDel }.map { it.text.toString() }

    private fun radio(list: RecyclerView, position: Int) = row(list, position).findViewById<CompoundButton>(R.id.rbDefault)

}
