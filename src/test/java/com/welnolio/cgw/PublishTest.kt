/*
 * Tests the clue publishing tab of MainActivity by driving its views and then checking what the
 * test server stored. Each test opens the tab with openPublishTab, then fills the form through the
 * type and region dialogs, the picture picker and the text fields before tapping submit. The
 * stored clue is read back from the server's "clues" and "files" maps, so fields the form sends
 * are checked there rather than on screen. row lays a RecyclerView out at a fixed size so that its
 * view holders exist before a test taps inside a row.
 */
package com.welnolio.cgw

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.welnolio.cgw.ui.main.MainActivity
import com.welnolio.cgw.ui.main.PhotoDetailActivity
import com.welnolio.cgw.ui.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class PublishTest : AppTest() {

    @Test
    fun publishesClueWithPhotos() {
        // Logging in before the tab opens lets the first submit get past the login check.
        loginAs("u2", "seedtoken-u2")
        val pics = writePictures("help1.png", "help2.png", "idcard.png")
        val main = openPublishTab()

        main.click(R.id.btnType)
        tapDialogRow("医疗")
        assertEquals("医疗", main.text(R.id.tvType))
        main.click(R.id.btnRegion)
        // The region dialog steps through province, city, district and street, one tap each, and
        // the label joins all four names.
        listOf("贵州省", "遵义市", "红花岗区", "老城街道").forEach { tapDialogRow(it) }
        assertEquals("贵州省遵义市红花岗区老城街道", main.text(R.id.tvRegion))
        // The phrase is 12 characters, so the intro is 120 characters, above the 100-character
        // minimum, and the counter must read "120".
        val intro = "小芳家住山区，父亲病重，".repeat(10)
        main.type(R.id.etIntro, intro)
        assertEquals("${intro.length}", main.text(R.id.tvNumOfIntroWords))
        main.click(R.id.btnRelevantPic)
        pickPictures(main, "help1.png", "help2.png")
        // Picking pictures makes the otherwise hidden strip show.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rvRelevantPic).visibility)
        main.click(R.id.btnVerify)
        pickPictures(main, "idcard.png")
        main.type(R.id.etName, "王老师")
        main.type(R.id.etPhone, "13900000009")
        main.click(R.id.btnSubmit)

        waitForToast("发布成功")
        // After a successful publish the form is reset: both pickers show their prompt again, the
        // intro is emptied and the picture strip is hidden.
        assertEquals("请选择", main.text(R.id.tvType))
        assertEquals("请选择", main.text(R.id.tvRegion))
        assertEquals("", main.text(R.id.etIntro))
        assertEquals(View.GONE, main.findViewById<View>(R.id.rvRelevantPic).visibility)
        // single() fails unless exactly one clue was stored.
        val clue = (server.field("store").field("clues") as Map<*, *>).values.single()!!
        // Of the four region names, only the city and the district are stored, and the type 医疗 is
        // sent as category "2".
        assertEquals(listOf("u2", "2", "遵义市", "红花岗区", intro, "王老师", "13900000009"),
                listOf("userId", "category", "city", "area", "clueDesc", "name", "mobile").map { clue.field(it) })
        @Suppress("UNCHECKED_CAST")
        val photos = clue.field("photos") as List<Array<String>>
        // The two relevant pictures come first, marked "0", and the ID picture comes last, marked
        // "1".
        assertEquals(listOf("0", "0", "1"), photos.map { it[1] })
        // every stored photo is one of the picked files, uploaded as it was
        val files = server.field("store").field("files") as Map<*, *>
        // p[0] keys the uploaded bytes in "files", and each upload must match one picked file byte
        // for byte.
        photos.forEach { p -> assertTrue(pics.any { File(it).readBytes().contentEquals(files[p[0]] as ByteArray) }) }

        // publishing again: a region without counties, picked after one with a county, sends no county
        main.click(R.id.btnType)
        tapDialogRow("教育")
        main.click(R.id.btnRegion)
        // The dialog reopens at its last level, so tapping the province tab goes back to choosing
        // a province.
        tapDialogTab("贵州省")
        listOf("贵州省", "遵义市", "汇川区", "上海路街道").forEach { tapDialogRow(it) }
        main.click(R.id.btnRegion)
        tapDialogTab("贵州省")
        // 东莞市 has no districts, so the dialog ends at the city, and the label is awaited rather
        // than read at once.
        listOf("广东省", "东莞市").forEach { tapDialogRow(it) }
        waitUntil("region") { main.text(R.id.tvRegion) == "广东省东莞市" }
        main.type(R.id.etIntro, intro)
        main.click(R.id.btnRelevantPic)
        pickPictures(main, "help1.png")
        main.click(R.id.btnVerify)
        pickPictures(main, "idcard.png")
        main.type(R.id.etName, "王老师")
        main.type(R.id.etPhone, "13900000009")
        // Clearing the toasts keeps waitForToast from matching the first publish's "发布成功".
        ShadowToast.reset()
        main.click(R.id.btnSubmit)
        waitForToast("发布成功")
        // The second clue is the one that differs from the first, and its area must be empty even
        // though a district was picked earlier.
        val second = (server.field("store").field("clues") as Map<*, *>).values.single { it != clue }!!
        assertEquals(listOf("东莞市", ""), listOf("city", "area").map { second.field(it) })
    }

    @Test
    fun previewsAndRemovesPickedPictures() {
        val pics = writePictures("a.png", "b.png")
        val main = openPublishTab()
        main.click(R.id.btnRelevantPic)
        pickPictures(main, "a.png", "b.png")
        val strip = main.findViewById<RecyclerView>(R.id.rvRelevantPic)

        row(strip, 1).findViewById<View>(R.id.ivPic).performClick()
        val detail = next(main, PhotoDetailActivity::class.java)
        // Tapping one thumbnail passes every picked path. Both lists are sorted, so only the set
        // of paths is compared.
        assertEquals(pics.take(2).sorted(), detail.intent.getStringArrayListExtra("paths")!!.sorted())
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.rvPhoto).adapter!!.itemCount)

        // Each delete removes row 0, so the second delete acts on the row that moved up, and the
        // strip hides once it is empty.
        row(strip, 0).findViewById<View>(R.id.btnDel).performClick()
        idle()
        assertEquals(View.VISIBLE, strip.visibility)
        assertEquals(1, strip.adapter!!.itemCount)
        row(strip, 0).findViewById<View>(R.id.btnDel).performClick()
        idle()
        assertEquals(View.GONE, strip.visibility)
    }

    @Test
    fun refusesIncompleteClueStepByStep() {
        writePictures("a.png")
        val main = openPublishTab()
        // submitToast taps submit and returns the toast text. Each step below completes one more
        // field, so the messages show the order in which the form is checked.
        fun submitSays(text: String) = assertEquals(text, main.submitToast(R.id.btnSubmit))
        submitSays("请先登录")
        // Without a login, submit also starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Logging in after launch is enough, because the next submit gets past the login check.
        loginAs("u2", "seedtoken-u2")
        submitSays("请先选择筹款类别")
        main.click(R.id.btnType)
        tapDialogRow("教育")
        submitSays("请先选择所属地区")
        main.click(R.id.btnRegion)
        listOf("四川省", "成都市", "武侯区", "玉林街道").forEach { tapDialogRow(it) }
        main.type(R.id.etIntro, "字".repeat(99))
        // 99 characters are refused and 100 are accepted.
        submitSays("筹款简介不能低于100字")
        main.type(R.id.etIntro, "字".repeat(100))
        submitSays("请选择相关图片")
        main.click(R.id.btnRelevantPic)
        pickPictures(main, "a.png")
        submitSays("请输入联系人")
        main.type(R.id.etName, "王老师")
        submitSays("请输入联系电话")
        main.type(R.id.etPhone, "1390000000")
        // A 10-digit number is refused, while the 11-digit one below passes.
        submitSays("请输入正确的联系电话")
        main.type(R.id.etPhone, "13900000009")
        submitSays("请选择身份证或户口本照片")
        // None of the refused submits reached the server.
        assertTrue((server.field("store").field("clues") as Map<*, *>).isEmpty())
    }

    private fun openPublishTab(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationBar>(R.id.bottomNavBar).selectTab(1)
        idle()
        // The bar title confirms that bottom tab 1 is the publish tab.
        assertEquals(main.getString(R.string.clue_publish), main.supportActionBar!!.title.toString())
        return main
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Measuring and laying out at 1080×400 binds the rows without a real screen.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // non-null assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

}
