/*
 * Drives the login, registration, password-reset and SMS-code screens under Robolectric and checks
 * what they show and what ends up stored in UserDataManager. Each test starts a screen, types into
 * fields and clicks, then asserts on toasts, notice text, whether a screen is finishing, and the
 * stored user. A finished screen's result is passed back to the screen that started it by hand,
 * through returnResult. The validation tests submit once per field in screen order, so each
 * expected message relies on every earlier field already being valid. The countdown test replaces
 * RxJava's computation scheduler with a TestScheduler and must reset the plugins afterwards.
 */
package com.welnolio.cgw

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.main.MainActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.RegisterActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Log in, register, reset a forgotten password, get an SMS code. */
class AuthTest : AppTest() {

    /**
     * The stored user for the app context, or null when nobody is logged in; the refusal tests
     * rely on that null.
     */
    private fun user() = UserDataManager.getInstance().getUserResp(app)

    /** Hands the finished screen's result back to the screen that started it. */
    private fun returnResult(from: Activity, to: Activity) {
        // The result that from set before finishing is delivered to the starter's
        // onActivityResult, matched by from's own intent; idle then runs whatever that callback
        // posted.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    /** Asks for an SMS code on the screen and fills the code the stand-in "sent" to the phone. */
    @Test
    fun logInFromMyTabStoresTheUserAndShowsIt() {
        val main = launch(MainActivity::class.java)
        val mine = myTab(main)
        // Before login the name slot shows the log-in/register prompt. The same view is read again
        // after login, so the tab must update itself without being reopened.
        assertEquals("登录/注册", mine.findViewById<TextView>(R.id.tvUserName).text.toString())
        mine.findViewById<View>(R.id.ivUserAvater).performClick()
        val login = next(main, LoginActivity::class.java)
        login.type(R.id.etPhone, "13800000001")
        login.type(R.id.etPassword, "abc123")
        login.click(R.id.btnLogin)
        // The screen finishes only after the server accepts, which happens after the click
        // returns, so the test waits instead of asserting at once.
        waitUntil("login closes") { login.isFinishing }
        // The token kept is the one the server issued for u1; the `!!` holds only because login
        // succeeded.
        assertEquals("seedtoken-u1", user()!!.loginToken)
        assertEquals("爱心小张", mine.findViewById<TextView>(R.id.tvUserName).text.toString())
        // the phone is remembered for the next login
        assertEquals("13800000001", launch(LoginActivity::class.java).text(R.id.etPhone))
    }

    @Test
    fun loginChecksTheFieldsAndShowsTheServersRefusal() {
        val login = launch(LoginActivity::class.java)
        // Checks run in a fixed order: empty phone, then a ten-digit phone, then empty password,
        // then a five-character password. Each step corrects only the field the last notice named.
        assertEquals(app.getString(R.string.notice_phone_empty), login.submitToast(R.id.btnLogin))
        login.type(R.id.etPhone, "1380000000")
        assertEquals(app.getString(R.string.notice_phone_error), login.submitToast(R.id.btnLogin))
        login.type(R.id.etPhone, "13800000001")
        assertEquals(app.getString(R.string.notice_password_empty), login.submitToast(R.id.btnLogin))
        login.type(R.id.etPassword, "abc12")
        assertEquals(app.getString(R.string.notice_password_error), login.submitToast(R.id.btnLogin))
        // This password passes the local checks but is not the account's password, so only the
        // server can refuse it.
        login.type(R.id.etPassword, "abc124")
        login.click(R.id.btnLogin)
        waitForToast("手机号或密码错误")
        // A refused login keeps the screen open and stores no user.
        assertFalse(login.isFinishing)
        assertNull(user())
    }

    @Test
    fun registerWithSmsCodeLogsIn() {
        val main = launch(MainActivity::class.java)
        val mine = myTab(main)
        mine.findViewById<View>(R.id.ivUserAvater).performClick()
        val login = next(main, LoginActivity::class.java)
        login.click(R.id.btnRegister)
        val reg = next(login, RegisterActivity::class.java)
        // RegisterActivity serves both registration and reset; opened from the register button it
        // shows the register title.
        assertEquals("注册", reg.title)
        reg.fillSmsCode("13900000009")
        reg.type(R.id.etPassword, "pass99")
        reg.type(R.id.etPasswordConfirm, "pass99")
        reg.click(R.id.btnSubmit)
        waitForToast("注册成功")
        assertTrue(reg.isFinishing)
        // Registering finishes the register screen with a result. Passing that result back makes
        // the login screen finish too, with the new user already stored.
        returnResult(reg, login)
        assertTrue(login.isFinishing)
        assertEquals("13900000009", user()!!.mobile)
        // The default name ends with the phone's last four digits, 0009 for 13900000009.
        assertEquals("用户0009", mine.findViewById<TextView>(R.id.tvUserName).text.toString())
        // A new account starts with a heart value of 0.0 and a help count of 0.
        assertEquals("爱心值 0.0  /  帮扶(次) 0", mine.findViewById<TextView>(R.id.tvHeart).text.toString())
    }

    @Test
    fun registerChecksTheFieldsAndShowsTheServersRefusal() {
        val reg = launch(RegisterActivity::class.java)
        assertEquals(app.getString(R.string.notice_phone_empty), reg.submitToast(R.id.btnSubmit))
        // This number has eleven digits but starts with 2, so it fails the phone check just as the
        // short number did.
        reg.type(R.id.etPhone, "23900000009")
        assertEquals(app.getString(R.string.notice_phone_error), reg.submitToast(R.id.btnSubmit))
        reg.type(R.id.etPhone, "13900000009")
        assertEquals(app.getString(R.string.notice_sms_code_empty), reg.submitToast(R.id.btnSubmit))
        // A five-digit code fails the length check; the six-digit code on the next line passes it.
        reg.type(R.id.etCode, "12345")
        assertEquals(app.getString(R.string.notice_sms_code_error), reg.submitToast(R.id.btnSubmit))
        reg.type(R.id.etCode, "123456")
        assertEquals(app.getString(R.string.notice_password_empty), reg.submitToast(R.id.btnSubmit))
        // pass_99 is refused with the registration-specific password notice, while pass99 is
        // accepted.
        reg.type(R.id.etPassword, "pass_99")
        assertEquals(app.getString(R.string.notice_password_error_reg), reg.submitToast(R.id.btnSubmit))
        reg.type(R.id.etPassword, "pass99")
        reg.type(R.id.etPasswordConfirm, "pass98")
        // A mismatched confirmation is caught locally, before any request is sent.
        assertEquals("两次密码不一致，请确认", reg.submitToast(R.id.btnSubmit))
        // no code was sent to this phone: the server refuses and the screen stays
        reg.type(R.id.etPasswordConfirm, "pass99")
        reg.click(R.id.btnSubmit)
        waitUntil("refusal") { noticeText() == "验证码错误或已过期" }
        assertFalse(reg.isFinishing)
        // an already registered phone
        reg.fillSmsCode("13800000002")
        reg.click(R.id.btnSubmit)
        waitUntil("refusal") { noticeText() == "该手机号已注册" }
        // Neither refusal stores a user.
        assertNull(user())
    }

    @Test
    fun resetForgottenPasswordThenLogsInWithIt() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.btnResetPwd)
        val reset = next(login, RegisterActivity::class.java)
        // Opened from the reset button, the shared screen switches its title and its submit label
        // to reset mode.
        assertEquals("重置密码", reset.title)
        assertEquals("重置", reset.text(R.id.btnSubmit))
        reset.fillSmsCode("13800000002")
        reset.type(R.id.etPassword, "new789")
        reset.type(R.id.etPasswordConfirm, "new789")
        reset.click(R.id.btnSubmit)
        waitUntil("reset closes") { reset.isFinishing }
        returnResult(reset, login)
        // The reset screen hands the new password back, and the login screen fills it in and then
        // logs in on its own. That is why the test waits for login to close without clicking.
        assertEquals("new789", login.text(R.id.etPassword))
        waitUntil("login closes") { login.isFinishing }
        // u2 is the account whose phone was reset.
        assertEquals("u2", user()!!.id)
        // the old password no longer logs in
        val again = launch(LoginActivity::class.java)
        again.type(R.id.etPhone, "13800000002")
        again.type(R.id.etPassword, "abc123")
        again.click(R.id.btnLogin)
        // After the reset, the earlier password abc123 is refused for this phone.
        waitForToast("手机号或密码错误")
        assertFalse(again.isFinishing)
    }

    @Test
    fun resetOfAnUnknownPhoneShowsTheServersMessage() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.btnResetPwd)
        val reset = next(login, RegisterActivity::class.java)
        reset.fillSmsCode("13900000008")
        reset.type(R.id.etPassword, "new789")
        reset.type(R.id.etPasswordConfirm, "new789")
        reset.click(R.id.btnSubmit)
        // The server refuses a reset for a phone that has no account, and the screen stays open.
        waitForToast("该手机号未注册")
        assertFalse(reset.isFinishing)
    }

    @Test
    fun smsCodeButtonCountsDown() {
        val clock = TestScheduler()
        // Timers the screen starts on the computation scheduler now run on clock, so seconds pass
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val reg = launch(RegisterActivity::class.java)
            reg.type(R.id.etPhone, "1390000000")
            // A ten-digit phone is refused before any request is sent, so the server never creates
            // a code for it.
            assertEquals(app.getString(R.string.notice_phone_error), reg.submitToast(R.id.btnAskSms))
            assertNull(server.smsCodeFor("1390000000"))
            reg.type(R.id.etPhone, "13900000009")
            reg.click(R.id.btnAskSms)
            val button = reg.findViewById<TextView>(R.id.btnAskSms)
            // advanceTimeBy(0) runs the tasks due now without moving time. Repeating it inside the
            // wait lets the first tick show 60 once the SMS request has answered.
            waitUntil("countdown starts") { clock.advanceTimeBy(0, TimeUnit.SECONDS); button.text == "重新获取(60)" }
            assertFalse(button.isEnabled)
            // The server created a six-digit code for the valid phone.
            assertEquals(6, server.smsCodeFor("13900000009")!!.length)
            clock.advanceTimeBy(20, TimeUnit.SECONDS)
            idle()
            // Twenty seconds after the start the label shows 40, that is 60 minus 20.
            assertEquals("重新获取(40)", button.text.toString())
            clock.advanceTimeBy(40, TimeUnit.SECONDS)
            idle()
            // After 60 seconds in total the countdown ends: the label drops its number and the
            // button becomes clickable again.
            assertEquals("重新获取", button.text.toString())
            assertTrue(button.isEnabled)
        } finally {
            // This runs in finally so that a failing assertion cannot leave the TestScheduler
            // installed for later tests.
            RxJavaPlugins.reset()
        }
    }
}
