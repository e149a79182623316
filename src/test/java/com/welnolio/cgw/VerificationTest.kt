/*
 * Drives the real-name verification screens end to end under Robolectric: the status list, the
 * personal form with its three ID photos, the chamber form with its chamber picker and job dialog,
 * and the chamber search screen. Each test logs in as a seeded user (one starts logged out), taps
 * through activities started from one another, and then checks both what the user sees (a notice
 * dialog, a toast, a button's enabled state) and what reached the server's store. Screens answer
 * asynchronously, so checks that follow a click or a resume wait with waitUntil instead of reading
 * state at once.
 */
package com.welnolio.cgw

import android.app.Activity
import android.app.Instrumentation
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.welnolio.cgw.api.resp.ChamberResp
import com.welnolio.cgw.ui.user.ChamberRealNameActivity
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.PersonalRealNameAuthActivity
import com.welnolio.cgw.ui.user.RealNameAuthListActivity
import com.welnolio.cgw.ui.user.SelectChamberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class VerificationTest : AppTest() {

    @Test
    fun unverifiedUserMayStartAuthButChamberNeedsRealNameFirst() {
        // Seed user u2 starts with an empty real name, as the failure test asserts, which is why
        // both status checks refuse here.
        loginAs("u2", "seedtoken-u2")
        val list = launch(RealNameAuthListActivity::class.java)
        val buttons = listOf(R.id.btnPersonalRealName, R.id.btnChamberRealName).map { list.findViewById<View>(it) }
        // Coming back to the screen with a stale state: the checks run again on resume and re-enable both.
        buttons.forEach { it.isEnabled = false }
        // Resume is driven by hand so that the re-check has to turn the buttons back on after they
        // were disabled just above; without that manual disable the wait below would pass at once.
        Instrumentation().callActivityOnResume(list)
        // An enabled button means that auth is not done yet; a finished auth disables its button
        // and shows tvPersonal or tvChamber, as the submit tests assert.
        waitUntil("both checks refused") { buttons.all { it.isEnabled } }
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvPersonal).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvChamber).visibility)

        // The chamber form needs a personal real name first, so this tap only raises the notice
        // and starts no activity.
        list.click(R.id.btnChamberRealName)
        assertEquals("请先进行实名认证", noticeText())
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun submitsPersonalRealNameAuth() {
        loginAs("u2", "seedtoken-u2")
        // The returned entries are used below by index: 0 for front, 1 for back and 2 for hold,
        // matching the order of the url keys.
        val pics = writePictures("front.png", "back.png", "hold.png")
        val list = launch(RealNameAuthListActivity::class.java)
        list.click(R.id.btnPersonalRealName)
        val auth = next(list, PersonalRealNameAuthActivity::class.java)
        auth.type(R.id.etRealName, "李华")
        // An 18-character ID ending in X is accepted, while the failure test shows that a 16-digit
        // one is refused.
        auth.type(R.id.etIdCard, "52030219950505123X")
        auth.click(R.id.btnIdCardFront)
        pickPictures(auth, "front.png")
        auth.click(R.id.btnIdCardBack)
        pickPictures(auth, "back.png")
        auth.click(R.id.btnIdCardHold)
        pickPictures(auth, "hold.png")
        auth.click(R.id.btnSubmit)

        waitUntil("notice") { noticeText() == "提交成功，请等待审核" }
        // The form is expected to finish only after the success dialog's confirm button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        assertTrue(auth.isFinishing)
        val u2 = user("u2")
        assertEquals(listOf("李华", "52030219950505123X"), listOf(u2.field("realName"), u2.field("idNumber")))
        // The server keeps uploaded files keyed by their url, so each url saved on the user must
        // map to exactly the bytes of the picture picked for it.
        val files = server.field("store").field("files") as Map<*, *>
        listOf("frontImageUrl", "backImageUrl", "holdImageUrl").forEachIndexed { i, key ->
            assertTrue(File(pics[i]).readBytes().contentEquals(files[u2.field(key)] as ByteArray))
        }
        // back on the status screen, which checks again on resume
        assertTrue(list.findViewById<View>(R.id.btnPersonalRealName).isEnabled)
        Instrumentation().callActivityOnResume(list)
        waitUntil("personal auth done") { !list.findViewById<View>(R.id.btnPersonalRealName).isEnabled }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvPersonal).visibility)
    }

    @Test
    fun personalAuthRefusesIncompleteFormsAndShowsUploadFailure() {
        val pics = writePictures("front.png", "back.png", "hold.png")
        val auth = launch(PersonalRealNameAuthActivity::class.java)
        // Each call taps submit and expects the toast for the first missing or bad field, so the
        // steps below fill the form one field at a time in the order the form checks them.
        fun submitSays(text: String) = assertEquals(text, auth.submitToast(R.id.btnSubmit))
        // Login is checked before any field: while logged out, submit asks the user to log in and
        // opens LoginActivity.
        submitSays("请先登录")
        assertEquals(LoginActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        loginAs("u2", "seedtoken-u2")
        submitSays("请输入真实姓名")
        auth.type(R.id.etRealName, "李华")
        // Sixteen digits fail the ID check, while the 18-digit number typed next passes it.
        auth.type(R.id.etIdCard, "5203021995050512")
        submitSays("请输入正确的身份证号")
        auth.type(R.id.etIdCard, "520302199505051234")
        submitSays("请选择身份证正面照片")
        auth.click(R.id.btnIdCardFront)
        pickPictures(auth, "front.png")
        submitSays("请选择身份证反面照片")
        auth.click(R.id.btnIdCardBack)
        pickPictures(auth, "back.png")
        submitSays("请选择手持身份证照片")
        auth.click(R.id.btnIdCardHold)
        pickPictures(auth, "hold.png")

        File(pics[2]).delete() // the hand-held photo is gone before the upload
        auth.click(R.id.btnSubmit)
        // Any notice other than success counts here: the upload of the deleted file fails, the
        // form stays open and no real name reaches the server.
        waitUntil("failure notice") { noticeText() != null }
        assertNotEquals("提交成功，请等待审核", noticeText())
        assertFalse(auth.isFinishing)
        assertEquals("", user("u2").field("realName"))
    }

    @Test
    fun submitsChamberAuth() {
        loginAs("u2", "seedtoken-u2")
        // Setting realName on the stored user makes the personal check pass without going through
        // the personal form.
        user("u2").setField("realName", "李华")
        val list = launch(RealNameAuthListActivity::class.java)
        // The disabled personal button shows that the status check has finished; the chamber tap
        // is refused until the real name is known.
        waitUntil("real name known") { !list.findViewById<View>(R.id.btnPersonalRealName).isEnabled }
        list.click(R.id.btnChamberRealName)
        val auth = next(list, ChamberRealNameActivity::class.java)
        // The name arrives as the realName extra (the refusal test passes it the same way) and the
        // field is locked.
        assertEquals("李华", auth.text(R.id.etRealName))
        assertFalse(auth.findViewById<View>(R.id.etRealName).isEnabled)

        auth.click(R.id.btnChamber)
        val select = next(auth, SelectChamberActivity::class.java)
        val rows = select.findViewById<RecyclerView>(R.id.rvContent)
        // The seed data has four chambers; waiting for that count covers the asynchronous load.
        waitUntil("chambers") { rows.adapter!!.itemCount == 4 }
        rowWithText(rows, "遵义市福建商会").performClick()
        // Robolectric does not hand a finished activity's result to its caller, so the picker's
        // result code and intent are passed to the form by hand.
        shadowOf(auth).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("遵义市福建商会", auth.text(R.id.tvChamber))
        auth.click(R.id.btnChamberJob)
        tapDialogRow("副会长")
        assertEquals("副会长", auth.text(R.id.tvChamberJob))
        auth.type(R.id.etPhone, "13800000002")
        auth.click(R.id.btnSubmit)

        waitUntil("notice") { noticeText() == "提交成功，请等待审核" }
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        assertTrue(auth.isFinishing)
        // The job 副会长 is stored as position 3 and the chamber as id c2; chamberName holds the
        // member's real name, not the chamber's title.
        assertEquals(listOf("c2", "3", "李华", "13800000002"),
                listOf("chamberId", "position", "chamberName", "chamberMobile").map { user("u2").field(it) })
        // back on the status screen, which checks again on resume
        assertTrue(list.findViewById<View>(R.id.btnChamberRealName).isEnabled)
        Instrumentation().callActivityOnResume(list)
        waitUntil("chamber auth done") { !list.findViewById<View>(R.id.btnChamberRealName).isEnabled }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvChamber).visibility)
    }

    @Test
    fun chamberAuthRefusesIncompleteForms() {
        loginAs("u2", "seedtoken-u2")
        // Started directly with the realName extra, so these checks begin with the name already
        // filled in.
        val auth = launch(ChamberRealNameActivity::class.java,
                android.content.Intent(app, ChamberRealNameActivity::class.java).putExtra("realName", "李华"))
        fun submitSays(text: String) = assertEquals(text, auth.submitToast(R.id.btnSubmit))
        submitSays("请选择所属商会")
        auth.click(R.id.btnChamber)
        val select = next(auth, SelectChamberActivity::class.java)
        val rows = select.findViewById<RecyclerView>(R.id.rvContent)
        waitUntil("chambers") { rows.adapter!!.itemCount == 4 }
        rowWithText(rows, "遵义市湖南商会").performClick()
        shadowOf(auth).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        submitSays("请选择商会职务")
        auth.click(R.id.btnChamberJob)
        tapDialogRow("会员")
        submitSays("请输入常用手机")
        // None of the refused submits reached the server, so chamberId is still empty.
        assertEquals("", user("u2").field("chamberId"))
    }

    @Test
    fun searchesAndPicksChamber() {
        val select = launch(SelectChamberActivity::class.java)
        val rows = select.findViewById<RecyclerView>(R.id.rvContent)
        waitUntil("chambers") { rows.adapter!!.itemCount == 4 }
        val search = select.findViewById<EditText>(R.id.etSearch)
        search.setText("上海")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A search without a match still gives one row, the empty notice, so a count of 1 alone
        // proves nothing and the row's text is checked too.
        waitUntil("empty notice") { rows.adapter!!.itemCount == 1 && rowTexts(rows, 0).contains("暂无数据") }
        search.setText("福建")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("one chamber") { rows.adapter!!.itemCount == 1 && rowTexts(rows, 0).contains("遵义市福建商会") }

        rowWithText(rows, "遵义市福建商会").performClick()
        // Picking a row finishes the picker with RESULT_OK and the chosen ChamberResp as the
        // chamber extra, which is what receiveResult hands to the form in the tests above.
        assertTrue(select.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        val chamber = shadowOf(select).resultIntent.getSerializableExtra("chamber") as ChamberResp
        assertEquals("c2", chamber.id)
    }

    /**
     * Looks up a user record in the server's store by id; an unknown id makes the !! throw a
     * NullPointerException.
     */
    private fun user(id: String): Any = (server.field("store").field("users") as Map<*, *>)[id]!!

    /**
     * RecyclerView binds view holders only during layout, so the list is measured and laid out at
     * a fixed 1080x1920 first; a row outside that area gets no holder and the !! below throws.
     */
    private fun rowTexts(list: RecyclerView, position: Int): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.all(TextView::class.java).map { it.text.toString() }
    }

    private fun rowWithText(list: RecyclerView, text: String): View {
        // first throws NoSuchElementException when no row holds the text, which fails the test.
        val position = (0 until list.adapter!!.itemCount).first { rowTexts(list, it).contains(text) }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

}
