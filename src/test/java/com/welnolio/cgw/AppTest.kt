package com.welnolio.cgw

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.welnolio.cgw.api.resp.UserResp
import com.welnolio.cgw.manager.UserDataManager
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer

/**
 * Base of the app tests: one stand-in server per test JVM, reseeded before every test, with the
 * app's "server_url" setting pointing at it and nobody logged in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    private val controllers = ArrayList<ActivityController<*>>()

    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAppAtServer() {
        server.reset()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.baseUrl()).commit()
        UserDataManager.getInstance().logout(app)
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    /** Starts the activity the given one started last, as the system would. */
    protected fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val started = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        if (started.component?.className != cls.name) fail("started ${started.component?.className}, not ${cls.name}")
        return launch(cls, started)
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    protected fun waitForToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.showedToast(text) }

    protected fun loginAs(id: String, token: String) {
        UserDataManager.getInstance().saveUserInfo(app, UserResp().apply { this.id = id; loginToken = token })
    }

    protected fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    protected fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    companion object {
        val server: StandInServer by lazy { StandInServer.start(0) }
    }
}
