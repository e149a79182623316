/*
 * Walks the donation, purchase and payment screens: from a project's details to the confirm
 * screen, then to PayActivity, then to PayResultActivity. Each flow checks the amounts and
 * amounts-in-words the screens compute, the local checks that stop a submit before any request is
 * sent, and the server refusals that keep a screen open. Orders the server created are read back
 * from its store by field name, so renaming a field there breaks these tests. Screens started
 * after a server answer appear later, so tests wait for the next started activity before taking it
 * with next.
 */
package com.welnolio.cgw

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.welnolio.cgw.api.resp.OrderResp
import com.welnolio.cgw.api.resp.UserAddressResp
import com.welnolio.cgw.ui.help.BuyOrderConfirmActivity
import com.welnolio.cgw.ui.help.DonateConfirmActivity
import com.welnolio.cgw.ui.help.HelpProjectDetailActivity
import com.welnolio.cgw.ui.help.PayActivity
import com.welnolio.cgw.ui.help.PayResultActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.ReceivingAddressManagerActivity
import com.welnolio.cgw.widget.NumberPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Donating, buying and paying (the pay result screen in WeChatTest). */
class DonateAndPayTest : AppTest() {

    /** Opens a project's details as the home lists do (id + category) and taps its buy/donate button. */
    private fun <T : Activity> confirmScreen(projectId: String, category: String, cls: Class<T>): T {
        // The extras are the id and categoryId the home lists pass. The buy button turns enabled
        // only once the project has loaded, which is what the wait checks.
        val detail = launch(HelpProjectDetailActivity::class.java, Intent(app, HelpProjectDetailActivity::class.java)
                .putExtra("id", projectId).putExtra("categoryId", category))
        waitUntil("project loaded") { detail.findViewById<TextView>(R.id.btnBuy).isEnabled }
        detail.click(R.id.btnBuy)
        // Categories 1 and 2 lead to the donation screen and category 3 to the purchase screen, as
        // the callers pass them.
        return next(detail, cls)
    }

    /** The text of the notice dialog shown last, or null when none is showing. */
    private fun payScreen(orderId: String, money: String, category: String) =
            launch(PayActivity::class.java, Intent(app, PayActivity::class.java)
                    .putExtra("order", OrderResp(orderId, money)).putExtra("categoryId", category))

    /**
     * peekNextStartedActivity looks at the queued start without removing it, so next can still
     * take it afterwards.
     */
    private fun Activity.waitForStart(cls: Class<*>) =
            waitUntil("${cls.simpleName} started") { shadowOf(this).peekNextStartedActivity()?.component?.className == cls.name }

    @Test
    fun donateCreatesAnOrderAndOpensPayment() {
        loginAs("u1", "seedtoken-u1")
        val donate = confirmScreen("e01", "1", DonateConfirmActivity::class.java)
        assertEquals("帮助留守儿童小明完成初中学业", donate.text(R.id.tvTitle))
        // The target is shown as a Double, hence 6000.0.
        assertEquals("计划募集金额   6000.0 元", donate.text(R.id.tvTargetAmount))

        donate.click(R.id.btnPrice50)
        assertEquals("50", donate.text(R.id.etMoney))
        assertEquals("伍拾元整", donate.text(R.id.tvMoney))
        // The 50 preset fills the amount, the amount in Chinese capital-number words, and a heart
        // gain equal to the amount.
        assertEquals("+50", donate.text(R.id.tvHeart))
        donate.type(R.id.etMsg, "小明加油")
        donate.findViewById<Switch>(R.id.swAnonymous).isChecked = true
        donate.click(R.id.btnPay)
        donate.waitForStart(PayActivity::class.java)
        // The donation screen finishes once payment has started.
        assertTrue(donate.isFinishing)

        val pay = next(donate, PayActivity::class.java)
        // The pay screen shows the amount with two decimals: 50 becomes 50.00.
        assertEquals("50.00", pay.text(R.id.tvMoney))
        // the server's order holds the message and the anonymity
        val orderId = (pay.intent.getSerializableExtra("order") as OrderResp).orderId
        // orders is a map keyed by order id in the server's store.
        val order = (server.field("store").field("orders") as Map<*, *>)[orderId]!!
        // The checked anonymity switch is stored as 1, and the money as the Double 50.0.
        assertEquals(listOf("e01", 50.0, "小明加油", 1), listOf("projectId", "money", "msg", "anonymous").map { order.field(it) })
    }

    @Test
    fun donationNeedsLoginAMinimumAmountAndTheServersConsent() {
        val detail = launch(HelpProjectDetailActivity::class.java, Intent(app, HelpProjectDetailActivity::class.java)
                .putExtra("id", "m01").putExtra("categoryId", "2"))
        waitUntil("project loaded") { detail.findViewById<TextView>(R.id.btnBuy).isEnabled }
        detail.click(R.id.btnBuy)
        // Without a user, the buy button on a project opens login instead of the confirm screen.
        next(detail, LoginActivity::class.java)

        // The stored token is refused by the server, so every local check passes and only the
        // order request fails.
        loginAs("u1", "an-expired-token")
        val donate = confirmScreen("m01", "2", DonateConfirmActivity::class.java)
        donate.click(R.id.btnPay)
        // With the amount left empty, pay is refused with the one-yuan minimum, the same toast
        // that 0.5 gets.
        assertEquals("最小捐助金额为1元", ShadowToast.getTextOfLatestToast())
        val money = donate.findViewById<EditText>(R.id.etMoney)
        money.setText("0.5")
        donate.click(R.id.btnPay)
        assertEquals("最小捐助金额为1元", ShadowToast.getTextOfLatestToast())
        // Neither local refusal starts the pay screen.
        assertNull(shadowOf(donate).peekNextStartedActivity())

        // At most two decimals are kept.
        money.setText("12.345")
        // The third decimal is cut, not rounded: 12.345 becomes 12.34.
        assertEquals("12.34", money.text.toString())
        // The words follow the trimmed value, down to the fen place.
        assertEquals("壹拾贰元叁角肆分", donate.text(R.id.tvMoney))

        donate.click(R.id.btnPay)
        waitUntil("refusal shown") { noticeText() == "登录已失效，请重新登录" }
        assertNull(shadowOf(donate).peekNextStartedActivity())
        // An expired login shows the server's message in a notice, and the confirm screen stays
        // open.
        assertFalse(donate.isFinishing)
    }

    @Test
    fun buyWithDefaultAddressAndChosenQuantity() {
        loginAs("u1", "seedtoken-u1")
        val buy = confirmScreen("i01", "3", BuyOrderConfirmActivity::class.java)
        // The default address arrives after the screen has opened, so the test waits for the name
        // to be filled.
        waitUntil("default address") { buy.text(R.id.tvName) == "张明" }
        assertEquals("13800000001", buy.text(R.id.tvPhone))
        assertEquals("收货地址：贵州省遵义市红花岗区老城街道中华南路88号", buy.text(R.id.tvAddress))
        assertEquals("+ 12.0 元", buy.text(R.id.tvPostage))
        // The total is the goods price plus postage: 88.0 + 12.0 = 100.0 at quantity one.
        assertEquals("100.0", buy.text(R.id.tvTotalPrice))
        assertEquals("壹佰元整", buy.text(R.id.tvMoney))

        val picker = buy.findViewById<NumberPickerView>(R.id.numberPicker)
        // Child 2 of the picker is the increment control. At quantity 2 the goods cost 2 × 88.0 =
        // 176.0, and 176.0 plus 12.0 postage gives 188.0.
        picker.getChildAt(2).performClick()
        assertEquals("176.0", buy.text(R.id.tvGoodsPrice))
        assertEquals("188.0", buy.text(R.id.tvTotalPrice))
        assertEquals("壹佰捌拾捌元整", buy.text(R.id.tvMoney))
        // The heart gain equals the full total, postage included.
        assertEquals("+188.0", buy.text(R.id.tvHeart))

        buy.click(R.id.btnPay)
        buy.waitForStart(PayActivity::class.java)
        val pay = next(buy, PayActivity::class.java)
        assertEquals("188.00", pay.text(R.id.tvMoney))
    }

    @Test
    fun buyingNeedsAQuantityInRangeAnAddressAndTheServersConsent() {
        loginAs("u2", "an-expired-token")
        val buy = confirmScreen("i02", "3", BuyOrderConfirmActivity::class.java)
        val picker = buy.findViewById<NumberPickerView>(R.id.numberPicker)
        // Child 0 decrements; going below the starting quantity of 1 is refused with a toast.
        picker.getChildAt(0).performClick()
        assertEquals("低于最小设定值", ShadowToast.getTextOfLatestToast())
        // 98 increments from 1 reach 99. One more is refused and leaves the quantity at 99.
        repeat(98) { picker.getChildAt(2).performClick() }
        assertEquals(99, picker.numText)
        picker.getChildAt(2).performClick()
        assertEquals("超过最大库存", ShadowToast.getTextOfLatestToast())
        assertEquals(99, picker.numText)

        // u2 has no address yet.
        buy.click(R.id.btnPay)
        // With no address chosen, pay is refused locally.
        assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast())
        buy.click(R.id.layoutAddress)
        val pick = shadowOf(buy).nextStartedActivityForResult
        assertEquals(ReceivingAddressManagerActivity::class.java.name, pick.intent.component!!.className)
        // This start is also queued among plain starts and is taken off here, so the later check
        // that nothing else was started stays valid.
        shadowOf(buy).nextStartedActivity // the same start, also listed among plain starts
        val address = UserAddressResp().apply {
            id = "a9"; realname = "李四"; mobile = "13800000002"; province = "贵州省"; city = "遵义市"; district = "汇川区"; address = "高桥街道1号"
        }
        // Delivers a RESULT_OK with a Serializable address extra, as the address picker would
        // return it.
        shadowOf(buy).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("address", address))
        assertEquals("李四", buy.text(R.id.tvName))

        buy.click(R.id.btnPay)
        // Once an address is set, the order request goes out and the expired token is refused.
        waitUntil("refusal shown") { noticeText() == "登录已失效，请重新登录" }
        assertNull(shadowOf(buy).peekNextStartedActivity())
    }

    @Test
    fun payWithWeChatNeedsWeChatAndAlipayHandsOverTheServersOrder() {
        loginAs("u1", "seedtoken-u1")
        // Order so5 for 30.00 in category 1.
        val pay = payScreen("so5", "30.00", "1")
        assertEquals("30.00", pay.text(R.id.tvMoney))
        pay.findViewById<RadioButton>(R.id.rbWechatPay).isChecked = true
        pay.click(R.id.btnPay)
        // Without WeChat installed, choosing WeChat shows a notice and starts nothing.
        assertEquals("您未安装最新版本微信，不支持微信支付，请安装或升级微信版本", noticeText())
        assertNull(shadowOf(pay).peekNextStartedActivity())
        ShadowDialog.getLatestDialog().dismiss()

        // Alipay: the order info comes from the server and goes to the Alipay SDK on a worker
        // thread. Without the Alipay app (and under the test clock) the SDK answers at once with a
        // status other than "9000", so the failure screen follows.
        pay.findViewById<RadioButton>(R.id.rbAlipay).isChecked = true
        pay.click(R.id.btnPay)
        pay.waitForStart(PayResultActivity::class.java)
        assertTrue(pay.isFinishing)
        val result = next(pay, PayResultActivity::class.java)
        assertEquals("支付失败", result.text(R.id.tvPayResult))
        // The failure icon is matched by the resource id its drawable was created from.
        assertEquals(R.drawable.icon_pay_fail, shadowOf(result.findViewById<ImageView>(R.id.ivPayResult).drawable).createdFromResId)
    }

    @Test
    fun payRefusedByServerShowsWhy() {
        loginAs("u1", "seedtoken-u1")
        // The server refuses so1 because it is already paid, so the pay screen stays open and
        // starts nothing.
        val pay = payScreen("so1", "100.00", "1")
        pay.click(R.id.btnPay)
        waitUntil("refusal shown") { noticeText() == "订单已支付" }
        assertFalse(pay.isFinishing)
        assertNull(shadowOf(pay).peekNextStartedActivity())
    }
}
