/*
 * Provides the shared harness for the app tests. A server is started once on first use and reset
 * before each test, and a launch path records every activity for teardown. Helpers run the main
 * looper, find views by walking the view hierarchy, and drive dialogs, the image picker and
 * paging. Network replies arrive on other threads, so checks poll through waitUntil, which idles
 * the looper between tries. The server's state is read and changed by reflection on its private
 * fields.
 */
package com.welnolio.cgw

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.welnolio.cgw.api.resp.UserResp
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.main.MainActivity
import com.welnolio.cgw.ui.main.UserFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.util.Base64

/**
 * Base of the app tests: one stand-in server per test JVM, reseeded before every test, with the
 * app's "server_url" setting pointing at it and nobody logged in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Every activity launch, in launch order, kept for closeActivities.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAppAtServer() {
        server.reset()
        // commit writes at once, so the setting is in place before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.baseUrl()).commit()
        // Tests start logged out; those that need a user call loginAs.
        UserDataManager.getInstance().logout(app)
    }

    @After
    fun closeActivities() {
        // Newest first, since later screens were started from earlier ones; activities that are
        // already destroyed are skipped.
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        // setup takes the activity through create, start, resume and visible.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        // Runs the work the activity posted while it was starting.
        idle()
        return controller.get()
    }

    /** Starts the activity the given one started last, as the system would. */
    protected fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Reading the next started intent also removes it, so each started screen is followed only
        // once.
        val started = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        if (started.component?.className != cls.name) fail("started ${started.component?.className}, not ${cls.name}")
        // Launching with the started intent keeps its extras.
        return launch(cls, started)
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        // Gives up after 15 seconds, polling every 20 ms.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            // Idling first lets replies posted by the network threads update the screen before the
            // check runs.
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    protected fun waitForToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.showedToast(text) }

    protected fun loginAs(id: String, token: String) {
        // Only the id and the login token are set; the other fields keep UserResp's defaults.
        UserDataManager.getInstance().saveUserInfo(app, UserResp().apply { this.id = id; loginToken = token })
    }

    protected fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    protected fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps the button and returns the toast it showed (the screens' validation messages are toasts). */
    protected fun Activity.submitToast(id: Int): String? {
        // Cleared first, so that a click which shows no toast returns null rather than an earlier
        // toast.
        ShadowToast.reset()
        click(id)
        return ShadowToast.getTextOfLatestToast()
    }

    /** Asks for an SMS code for the mobile and types the code the stand-in server "sent". */
    protected fun Activity.fillSmsCode(mobile: String) {
        type(R.id.etPhone, mobile)
        click(R.id.btnAskSms)
        waitUntil("SMS code") { server.smsCodeFor(mobile) != null && !findViewById<TextView>(R.id.btnAskSms).isEnabled }
        // The code is read straight from the server's record for that mobile.
        type(R.id.etCode, server.smsCodeFor(mobile)!!)
    }

    /** The text of the notice dialog on top, if one is showing. */
    protected fun noticeText(): String? = (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.takeIf { it.isShowing }
            ?.findViewById<TextView>(cn.pedant.SweetAlert.R.id.content_text)?.text?.toString()

    /** Shows the main screen's "我的" tab, once the app's renewal of a saved login has finished, and returns the tab's view. */
    protected fun myTab(main: MainActivity): View {
        // the app renews a saved login at start; let that finish so it cannot overwrite later steps
        waitUntil("login renewed") { UserDataManager.getInstance().getUserResp(app)?.username != "" }
        // Tab indexes count from zero, so 3 is the fourth tab.
        main.findViewById<BottomNavigationBar>(R.id.bottomNavBar).selectTab(3)
        idle()
        // The idle above lets the tab switch commit, so the fragment and its view exist by now.
        return main.supportFragmentManager.fragments.first { it is UserFragment }.view!!
    }

    /** This view and all views below it of the given type. */
    protected fun <T : View> View.all(type: Class<T>): List<T> =
            (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
                    (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else emptyList())

    /** Taps the row showing [text] in the list of the dialog on top (bottom sheet or area picker), once it is there. */
    protected fun tapDialogRow(text: String) {
        // The dialog must hold exactly one list; single throws otherwise.
        val list = ShadowDialog.getLatestDialog().window!!.decorView.all(AbsListView::class.java).single()
        var position = -1
        waitUntil("row $text") {
            // Builds a fresh view for each item, with no view to reuse, so rows that are off
            // screen are searched as well; position stays -1 until a match is found.
            position = (0 until list.adapter.count).firstOrNull { i ->
                list.adapter.getView(i, null, list).all(TextView::class.java).any { it.text.toString() == text }
            } ?: -1
            position >= 0
        }
        // Clicking by position needs no row view, so null is passed.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        idle()
    }

    /** Puts small pictures into the device's Pictures folder, where the image picker looks. */
    protected fun writePictures(vararg names: String): List<String> {
        // Granted first, so that the picker may read the files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Returns the path of each file written.
        return names.map { File(dir, it).apply { writeBytes(PNG) }.path }
    }

    /** Follows the screen into the picker, taps the named pictures (then 确定 when several may be picked) and hands the result back. */
    protected fun pickPictures(from: Activity, vararg names: String) {
        val picker = next(from, BoxingActivity::class.java)
        // The picker lists its files in a single GridView whose items are File objects, compared
        // by name below.
        val grid = picker.window.decorView.all(GridView::class.java).single()
        waitUntil("pictures listed") { grid.adapter.count > 0 }
        for (name in names) {
            // first throws if a name is not listed.
            val i = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as File).name == name }
            grid.performItemClick(null, i, i.toLong())
        }
        // Uses firstOrNull because in single-pick mode there is no 确定 button and the tap itself
        // finishes the picker.
        picker.window.decorView.all(Button::class.java).firstOrNull { it.text.startsWith("确定") }?.performClick()
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and data back to the calling screen, as the system would
        // on return.
        shadowOf(from).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** Taps the tab showing [text] in the area picker on top, which shows that level's list again. */
    protected fun tapDialogTab(text: String) {
        // Skipping TextViews inside the list tells the tab apart from a row with the same text.
        ShadowDialog.getLatestDialog().window!!.decorView.all(TextView::class.java)
                .first { it.text.toString() == text && it.parent !is AbsListView }.performClick()
        idle()
    }

    /**
     * Scrolls the list (and a scroll view around it) back a little, then to its end, as a user
     * pulling up for more does; the request goes out on the next idle.
     */
    protected fun pullUp(list: RecyclerView) {
        // Scroll views between the list and its SmartRefreshLayout are scrolled to their end
        // first, so the list sits at the end of its parents' scroll.
        generateSequence(list.parent) { it.parent }.takeWhile { it !is SmartRefreshLayout }
                .filterIsInstance<NestedScrollView>().forEach { it.scrollBy(0, 100000) }
        // A fixed 480×300 size gives the list a viewport to scroll in.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 300)
        // The small scroll back makes the following scroll really move and reach the end, even
        // when the list was already there.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100000)
    }

    /** Pulls up for the list's next page while the server fails it ([apiPath]), then pulls up again. */
    protected fun failOneLoadMore(list: RecyclerView, apiPath: String) {
        // The nearest SmartRefreshLayout above the list.
        val refresh = generateSequence(list.parent) { it.parent }.filterIsInstance<SmartRefreshLayout>().first()
        server.failNext(apiPath)
        pullUp(list)
        // The pull has already started a load, whose request the server will fail.
        assertEquals(RefreshState.Loading, refresh.state)
        // After the failure the layout is idle again and can load once more.
        waitUntil("failed page") { refresh.state == RefreshState.None }
        pullUp(list)
    }

    /** Calls the stand-in server's API with these parameters and returns its reply. */
    protected fun api(path: String, vararg params: Pair<String, String>): JsonObject = JsonParser().parse(URL(server.baseUrl() + "api/" + path +
            params.joinToString("&", "?") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }).readText()).asJsonObject

    /** Registers [count] new users, each of whom gives to the education project [projectId] and pays. */
    protected fun addDonors(projectId: String, count: Int) = repeat(count) { i ->
        val mobile = "1390000%04d".format(i)
        // Donor i has the mobile 1390000 followed by i in four digits, for example 13900000003 for
        // i = 3, and gives i + 1 yuan.
        api("AppUserlistController/sendMobileCode.do", "mobile" to mobile)
        // Registration needs the code the server recorded for that mobile, and the reply's rows
        // hold the new user.
        val user = api("AppUserlistController/regist.do", "mobile" to mobile, "password" to "x", "code" to server.smsCodeFor(mobile)!!)["rows"].asJsonObject
        // The new order's id is passed on to payNotify.
        server.payNotify(api("AppEducationAssistController/addOrder.do", "userId" to user["id"].asString,
                "token" to user["loginToken"].asString, "projectId" to projectId, "money" to "${i + 1}")["orderId"].asString)
    }

    /** Adds [count] copies of the seed project [id] to the server's data, titled "<title> 1" and on. */
    protected fun copyProject(id: String, count: Int) {
        @Suppress("UNCHECKED_CAST")
        val projects = server.field("store").field("projects") as MutableMap<String, Any>
        // Throws if the seed id is not among the projects.
        val seed = projects[id]!!
        for (n in 1..count) {
            // The copy is made through the no-argument constructor, then every field the class
            // itself declares is copied over; object fields are shared with the seed, not cloned.
            val copy = seed.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            seed.javaClass.declaredFields.forEach { it.isAccessible = true; it.set(copy, it.get(seed)) }
            // For id x and count 2 this adds x-1 and x-2, titled with the seed's title followed by
            // 1 or 2.
            copy.setField("id", "$id-$n")
            copy.setField("title", "${seed.field("title")} $n")
            projects["$id-$n"] = copy
        }
    }

    /** Reads or sets a private field of the stand-in server's data. */
    protected fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /**
     * Like field, it uses getDeclaredField, which sees only the object's own class and not its
     * superclasses, so an unknown name throws NoSuchFieldException.
     */
    protected fun Any.setField(name: String, value: Any) = javaClass.getDeclaredField(name).apply { isAccessible = true }.set(this, value)

    companion object {
        // Lazy, so the server starts with the first test that uses it and then serves every test
        // in the JVM.
        val server: StandInServer by lazy { StandInServer.start(0) }

        /** The API path of every project list. */
        const val PROJECT_LIST = "AppBaseDataController/projectList.do"

        // Decoded once; writePictures writes these bytes into every picture file.
        private val PNG = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    }
}
