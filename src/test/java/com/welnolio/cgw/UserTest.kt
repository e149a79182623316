/*
 * Tests the "我的" tab and the screens reached from it, with the user set by loginAs before the
 * activity starts. myTab launches MainActivity into main and returns the tab's view. pull starts a
 * refresh, waits for it to settle and checks the heart line, so summary checks follow the server's
 * reply. Messages from dialogs are read through notice. Results of screens started for a result
 * are handed back with receiveResult, in the order the screens would return.
 */
package com.welnolio.cgw

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.GridView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.main.MainActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.PersonalSettingActivity
import com.welnolio.cgw.ui.user.ReceivingAddressManagerActivity
import com.welnolio.cgw.ui.user.RegisterActivity
import com.welnolio.cgw.ui.user.UserProfileSettingActivity
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The "我的" tab, log out, edit the profile, personal settings, change the password. */
class UserTest : AppTest() {

    /**
     * Set by myTab, so myTab must run before anything uses main.
     */
    private lateinit var main: MainActivity

    /** Opens the app (logged in with [loginAs]) on the "我的" tab and returns the tab's view. */
    private fun myTab(): View {
        main = launch(MainActivity::class.java)
        return myTab(main)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Pulls the tab down, waits for the reply and checks the heart line it shows. */
    private fun View.pull(heart: String) {
        val refresh = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // autoRefresh returns true only when a refresh starts, and with no login the tab refuses
        // one.
        assertTrue(refresh.autoRefresh())
        waitUntil("refresh") { refresh.state == RefreshState.None }
        assertEquals(heart, text(R.id.tvHeart))
    }

    /**
     * Null when no dialog was shown or the latest one is not a SweetAlertDialog.
     */
    private fun notice() = ShadowDialog.getLatestDialog() as? SweetAlertDialog

    @Test
    fun mySummaryFollowsTheServerOnPull() {
        loginAs("u1", "seedtoken-u1")
        val mine = myTab()
        // 494 matches u1's 294 this year plus 200 last year on the rank tab, over 4 donations.
        mine.pull("爱心值 494.0  /  帮扶(次) 4")
        assertEquals("爱心小张", mine.text(R.id.tvUserName))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.btnLogout).visibility)
        // Paying the open order adds 30 and one more donation: 494 + 30 = 524, and 5 donations.
        server.payNotify("so5") // u1's unpaid donation of 30 is paid
        mine.pull("爱心值 524.0  /  帮扶(次) 5")
    }

    @Test
    fun logOutShowsTheGuestSummaryAndGatesTheSettings() {
        loginAs("u1", "seedtoken-u1")
        val mine = myTab()
        mine.tap(R.id.btnLogout)
        // Logging out drops the saved user, and the summary falls back to the guest text.
        assertNull(UserDataManager.getInstance().getUserResp(app))
        assertEquals("登录/注册", mine.text(R.id.tvUserName))
        assertEquals("爱心值 0  /  帮扶(次) 0", mine.text(R.id.tvHeart))
        assertEquals(View.GONE, mine.findViewById<View>(R.id.btnLogout).visibility)
        assertFalse(mine.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh())
        mine.tap(R.id.btnPersonalSetting)
        // Opening the settings as a guest leads to LoginActivity instead.
        next(main, LoginActivity::class.java)
    }

    @Test
    fun editMyProfileUpdatesServerAndSummary() {
        loginAs("u1", "seedtoken-u1")
        val mine = myTab()
        shadowOf(main).clickMenuItem(R.id.menu_edit_profile)
        val edit = next(main, UserProfileSettingActivity::class.java)
        assertEquals("爱心小张", edit.text(R.id.etName))
        // u1's seeded gender checks the male button.
        assertEquals(R.id.rbMale, edit.findViewById<RadioGroup>(R.id.rgSex).checkedRadioButtonId)
        edit.findViewById<EditText>(R.id.etName).setText("张小明")
        edit.findViewById<RadioGroup>(R.id.rgSex).check(R.id.rbFemale)
        // the avatar: picked in the picker, which hands it to uCrop's screen; that library screen's
        // native cropper cannot run here, so the test gives back its output file as it would
        writePictures("me.png")
        edit.click(R.id.ivUserAvater)
        val picker = next(edit, BoxingActivity::class.java)
        // The picker's only GridView lists the pictures, which are not listed at once, hence the
        // wait.
        val grid = picker.window.decorView.all(GridView::class.java).single()
        waitUntil("pictures listed") { grid.adapter.count > 0 }
        grid.performItemClick(null, 0, 0)
        // Choosing a picture starts the crop screen for a result, and its intent carries the
        // output URI.
        val crop = shadowOf(picker).nextStartedActivityForResult
        val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The picked file is copied to that URI as the crop's output.
        File((grid.adapter.getItem(0) as File).path).copyTo(File(output.path!!))
        // The crop result goes to the picker first, and then the picker's own result goes to the
        // editor.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        shadowOf(edit).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        edit.click(R.id.btnSubmit)
        waitUntil("saved") { notice()?.contentText == "保存成功" }
        // The tab already shows the new name once the save is confirmed.
        assertEquals("张小明", mine.text(R.id.tvUserName))
        val avatar = UserDataManager.getInstance().getUserResp(app)!!.headImgUrl
        // The stored avatar is a relative "upload/" path. getImagePath builds the full address,
        // and reading it shows the server kept the file.
        assertTrue(avatar.startsWith("upload/"))
        assertTrue(URL(UrlConstant.getImagePath(avatar)).readBytes().isNotEmpty()) // the server has the upload
        // Confirming the dialog closes the editor.
        notice()!!.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        assertTrue(edit.isFinishing)
        // the server keeps the change: a fresh copy from it shows the new name
        loginAs("u1", "seedtoken-u1")
        mine.pull("爱心值 494.0  /  帮扶(次) 4")
        assertEquals("张小明", mine.text(R.id.tvUserName))
        assertEquals(AppConstant.SexConstant.SEX_FEMALE, UserDataManager.getInstance().getUserResp(app)!!.gender)
    }

    @Test
    fun profileNeedsANameAndShowsTheServersRefusal() {
        // The server does not know u9 with this token, so it refuses the save.
        loginAs("u9", "no-such-user")
        val edit = launch(UserProfileSettingActivity::class.java)
        edit.findViewById<EditText>(R.id.etName).setText("")
        edit.click(R.id.btnSubmit)
        // An empty name is refused locally with a toast, before any request.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.etName).setText("某人")
        edit.click(R.id.btnSubmit)
        waitUntil("refusal") { notice()?.contentText == "用户不存在" }
        // After the refusal the editor stays open.
        assertFalse(edit.isFinishing)
    }

    @Test
    fun personalSettingsOpenAddressesAndPasswordChange() {
        loginAs("u1", "seedtoken-u1")
        myTab().tap(R.id.btnPersonalSetting)
        val settings = next(main, PersonalSettingActivity::class.java)
        settings.click(R.id.btnAddress)
        next(settings, ReceivingAddressManagerActivity::class.java)
        settings.click(R.id.btnPassword)
        // The password change reuses RegisterActivity, titled 重置密码.
        assertEquals("重置密码", next(settings, RegisterActivity::class.java).title)
    }

    @Test
    fun changePasswordFromSettingsLogsOut() {
        loginAs("u2", "seedtoken-u2")
        val settings = launch(PersonalSettingActivity::class.java)
        settings.click(R.id.btnPassword)
        val reset = next(settings, RegisterActivity::class.java)
        reset.findViewById<EditText>(R.id.etPhone).setText("13800000002")
        reset.click(R.id.btnAskSms)
        // The code is read from the server once it has been sent to this number.
        waitUntil("SMS code") { server.smsCodeFor("13800000002") != null }
        reset.findViewById<EditText>(R.id.etCode).setText(server.smsCodeFor("13800000002"))
        reset.findViewById<EditText>(R.id.etPassword).setText("new789")
        reset.findViewById<EditText>(R.id.etPasswordConfirm).setText("new789")
        reset.click(R.id.btnSubmit)
        waitUntil("reset closes") { reset.isFinishing }
        // The reset screen's result is handed to the settings screen, which then toasts, finishes
        // and drops the saved login.
        shadowOf(settings).receiveResult(reset.intent, shadowOf(reset).resultCode, shadowOf(reset).resultIntent)
        idle()
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast())
        assertTrue(settings.isFinishing)
        assertNull(UserDataManager.getInstance().getUserResp(app))
    }
}
