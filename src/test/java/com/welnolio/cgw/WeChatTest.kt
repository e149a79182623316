/*
 * Runs WeChat login, phone binding and WeChat pay through the app's callback activities without
 * the WeChat app: each test launches WXEntryActivity or WXPayEntryActivity with an intent built by
 * fromWeChat, then checks the toast, which screens finish or start, and who is logged in. The auth
 * code seedwx leads to seed user u5, while newwx matches no account and leads to
 * WeChatBindPhoneActivity. The pay tests first open PayActivity for an order, so that the pay
 * callback has a screen to report to.
 */
package com.welnolio.cgw

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welnolio.cgw.api.resp.OrderResp
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.help.PayActivity
import com.welnolio.cgw.ui.help.PayResultActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.WeChatBindPhoneActivity
import com.welnolio.cgw.wxapi.WXEntryActivity
import com.welnolio.cgw.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.tencent.mm.opensdk.channel.a.a as WeChatMessage

/**
 * WeChat login and phone binding, and the WeChat callback screens. The callbacks get
 * their result from the real SDK's handleIntent, which only accepts an intent carrying WeChat's
 * token and a checksum of the message; [fromWeChat] builds that intent as the WeChat app does.
 */
class WeChatTest : AppTest() {

    /**
     * resp.toBundle writes the response's own fields into the extras, so one helper serves both
     * auth and pay replies; the checksum extra is built from the same content, SDK version and
     * package put in the other extras, so these values must change together.
     */
    private fun fromWeChat(cls: Class<out Activity>, resp: BaseResp): Intent {
        val content = "weixin://sendresp"
        val sdkVersion = Build.SDK_INT
        return Intent(app, cls).putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WeChatMessage.a(content, sdkVersion, "com.tencent.mm"))
    }

    /**
     * Auth replies carry the state wx_login; err defaults to success, and the cancel test sends an
     * empty code.
     */
    private fun authResp(code: String, err: Int = BaseResp.ErrCode.ERR_OK) =
            SendAuth.Resp().apply { errCode = err; this.code = code; state = "wx_login" }

    /**
     * Only errCode varies between the pay replies used below.
     */
    private fun payResp(err: Int) = PayResp().apply { errCode = err; prepayId = "wx-prepay-1" }

    /**
     * Null while nobody is logged in, as the cancel test asserts.
     */
    private fun user() = UserDataManager.getInstance().getUserResp(app)

    @Test
    fun weChatLoginWithABoundAccount() {
        val login = launch(LoginActivity::class.java)
        // There is no WeChat app under Robolectric, so the login button only toasts that the
        // client is missing; the callback is then launched by hand.
        login.click(R.id.btnLoginByWeChat)
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        // WeChat answers the auth request by opening the app's callback screen
        val callback = launch(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, authResp("seedwx")))
        assertTrue(callback.isFinishing)
        // The callback finishes at once, but the login screen closes only after the code has been
        // turned into the u5 login, hence the wait.
        waitUntil("login closes") { login.isFinishing }
        assertEquals("u5", user()!!.id)
    }

    @Test
    fun weChatLoginCancelledStaysOnLogin() {
        val login = launch(LoginActivity::class.java)
        val callback = launch(WXEntryActivity::class.java,
                fromWeChat(WXEntryActivity::class.java, authResp("", BaseResp.ErrCode.ERR_USER_CANCEL)))
        assertTrue(callback.isFinishing)
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast())
        // Letting queued work run first makes the checks below show that nothing started, not
        // merely that nothing had run yet.
        idle()
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(user())
    }

    @Test
    fun unboundWeChatBindsAPhoneAndLogsIn() {
        val login = launch(LoginActivity::class.java)
        launch(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, authResp("newwx")))
        // An unknown code makes the login screen start the bind screen asynchronously; peeking
        // leaves it queued for next.
        waitUntil("bind screen") { shadowOf(login).peekNextStartedActivity() != null }
        val bind = next(login, WeChatBindPhoneActivity::class.java)
        bind.fillSmsCode("13900000007")
        bind.click(R.id.btnSubmit)
        waitForToast("绑定成功")
        assertTrue(bind.isFinishing)
        // The bind screen's result has to be delivered by hand; only then does the login screen
        // finish, with the new phone on the user.
        shadowOf(login).receiveResult(bind.intent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
        idle()
        assertTrue(login.isFinishing)
        assertEquals("13900000007", user()!!.mobile)
    }

    @Test
    fun bindPhoneChecksTheFieldsAndShowsTheServersRefusal() {
        val login = launch(LoginActivity::class.java)
        launch(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, authResp("newwx")))
        waitUntil("bind screen") { shadowOf(login).peekNextStartedActivity() != null }
        val bind = next(login, WeChatBindPhoneActivity::class.java)
        // Each submit is refused by the first failing check: an empty phone, a number starting
        // with 12, an empty code, then a 3-character code.
        assertEquals(app.getString(R.string.notice_phone_empty), bind.submitToast(R.id.btnSubmit))
        bind.type(R.id.etPhone, "12900000007")
        assertEquals(app.getString(R.string.notice_phone_error), bind.submitToast(R.id.btnSubmit))
        bind.type(R.id.etPhone, "13900000007")
        assertEquals(app.getString(R.string.notice_sms_code_empty), bind.submitToast(R.id.btnSubmit))
        bind.type(R.id.etCode, "123")
        assertEquals(app.getString(R.string.notice_sms_code_error), bind.submitToast(R.id.btnSubmit))
        // the seed user u5's phone is already bound to another WeChat
        bind.fillSmsCode("13800000005")
        bind.click(R.id.btnSubmit)
        // The server's refusal shows up as the content of a SweetAlert dialog rather than as a
        // toast, and the bind screen stays open.
        waitUntil("refusal") { (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.contentText == "该手机号已绑定其他微信" }
        assertFalse(bind.isFinishing)
    }

    /** Opens the pay screen for an unpaid order the way the app does, as if WeChat pay had been started there. */
    private fun payScreen(): PayActivity {
        loginAs("u1", "seedtoken-u1")
        // A plain Activity is enough to start from, since only the PayActivity it starts is
        // checked.
        val host = launch(Activity::class.java)
        PayActivity.startActivity(host, OrderResp("so5", "30.00"), "1")
        return next(host, PayActivity::class.java)
    }

    @Test
    fun weChatPayResultReachesThePayScreen() {
        val pay = payScreen()
        val callback = launch(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java, payResp(BaseResp.ErrCode.ERR_OK)))
        assertTrue(callback.isFinishing)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // A successful pay reply shows a toast, finishes the pay screen and opens the result
        // screen with the success text and icon.
        assertTrue(pay.isFinishing)
        val success = next(pay, PayResultActivity::class.java)
        assertEquals("支付成功", success.text(R.id.tvPayResult))
        assertEquals(R.drawable.icon_pay_success, shadowOf(success.findViewById<ImageView>(R.id.ivPayResult).drawable).createdFromResId)
        success.click(R.id.btnPayFinish)
        assertTrue(success.isFinishing)
    }

    @Test
    fun weChatPayFailureAndOtherRepliesOnThePayCallback() {
        val pay = payScreen()
        // An auth reply sent to the pay callback gives no toast and leaves the pay screen open.
        launch(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java, authResp("seedwx")))
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(pay.isFinishing)
        // A user cancel is reported as a plain failure, both in the toast and on the result
        // screen.
        val callback = launch(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java, payResp(BaseResp.ErrCode.ERR_USER_CANCEL)))
        assertTrue(callback.isFinishing)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertEquals("支付失败", next(pay, PayResultActivity::class.java).text(R.id.tvPayResult))
    }
}
