/*
 * Robolectric tests for the news list and detail screens and for the in-app web view screen. News
 * tests read list rows by building and binding view holders straight from the adapter, then open a
 * row and check what the detail screen shows. Web tests start WebViewActivity with a url extra and
 * reach the platform WebView inside the SDK view. They call the WebViewClient, WebChromeClient and
 * "android" JavaScript bridge that the screen installed on it, and read loaded URLs and started
 * intents back through Robolectric shadows. Sign-in state comes from loginAs, called before a
 * screen is launched.
 */
package com.welnolio.cgw

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.tencent.smtt.sdk.WebView
import com.welnolio.cgw.ui.main.WebViewActivity
import com.welnolio.cgw.ui.main.js.VoteJavascript
import com.welnolio.cgw.ui.news.NewsDetailActivity
import com.welnolio.cgw.ui.news.NewsListActivity
import com.welnolio.cgw.ui.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView as SystemWebView

class NewsAndWebTest : AppTest() {

    /**
     * Creates a holder of the row's view type and binds position i into it, so row content can be
     * read even if the list was never laid out. The holder is never attached to the RecyclerView,
     * so every call gives a new, separate view.
     */
    private fun holder(list: RecyclerView, i: Int): RecyclerView.ViewHolder {
        val adapter = list.adapter!!
        return adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
    }

    /**
     * Gives a (title, time) pair for each row that has a title view. Rows of any other layout give
     * null and mapNotNull drops them, so the size counts article rows only; the time view is
     * assumed present whenever the title is.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).mapNotNull {
        val row = holder(list, it).itemView
        row.findViewById<TextView>(R.id.tvAtricleTile)?.let { title -> title.text.toString() to row.findViewById<TextView>(R.id.tvAtricleTime).text.toString() }
    }

    // ---- news ----------------------------------------------------------------------------------

    @Test
    fun newsListShowsNewestArticlesAndLoadsMore() {
        val screen = launch(NewsListActivity::class.java, Intent(app, NewsListActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvContent)
        // The first page is expected to hold exactly ten article rows before any paging.
        waitUntil("first page") { rows(list).size == 10 }
        assertEquals("百名企业家走进山区学校", rows(list)[0].first)
        // The regex checks only the shape of the time, four-digit year down to the minute with
        // zero padding, not its value.
        assertTrue(rows(list)[0].second.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        // Each row shows its article's cover as the server serves it (n01: n1.png, n02: n2.png, told apart by colour).
        fun cover(i: Int) = holder(list, i).itemView.findViewById<ImageView>(R.id.ivAtriclePic).let { pic ->
            waitUntil("cover $i") { pic.drawable is BitmapDrawable }
            (pic.drawable as BitmapDrawable).bitmap.getPixel(0, 0)
        }
        // Compares the top-left pixel of the first two covers. The cover helper first waits until
        // each ImageView holds a BitmapDrawable, so a placeholder or a load still in flight cannot
        // pass.
        assertEquals(listOf(0xFFFBC02D.toInt(), 0xFF7B1FA2.toInt()), listOf(cover(0), cover(1)))
        // Pulling up at the end asks for the next page. Reaching twelve rows means it added only
        // two articles.
        pullUp(list)
        waitUntil("second page") { rows(list).size == 12 }
        // The last row belongs to the second page, so its rows were appended after the first ten
        // rather than replacing them.
        assertEquals("年度公益报告发布", rows(list).last().first)
    }

    @Test
    fun newsRowOpensTheArticleText() {
        val screen = launch(NewsListActivity::class.java, Intent(app, NewsListActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvContent)
        waitUntil("news") { rows(list).size == 10 }
        // The third row is clicked through its freshly bound view. Its description is trimmed so
        // surrounding whitespace in the shown text does not affect the check.
        holder(list, 2).itemView.performClick()
        val detail = next(screen, NewsDetailActivity::class.java)
        assertEquals("七岁患儿小雨的求助信息发布后，短短几天就收到了三百多位爱心人士的捐助。",
            detail.text(R.id.tvAtricleDesc).trim())
    }

    @Test
    fun newsDetailWithoutArticleCloses() {
        // Started with no article extra, the detail screen finishes itself during launch, which
        // isFinishing shows.
        val detail = launch(NewsDetailActivity::class.java, Intent(app, NewsDetailActivity::class.java))
        assertTrue(detail.isFinishing)
    }

    // ---- web view ------------------------------------------------------------------------------

    private fun openWeb(url: String): WebViewActivity =
        launch(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("url", url))

    /**
     * The SDK WebView from the layout. systemWeb reaches the platform WebView through its view
     * property, and Robolectric's shadow of that view records loaded URLs, installed clients and
     * bridges.
     */
    private fun WebViewActivity.web() = findViewById<WebView>(R.id.webView)

    /** The system WebView the X5 view falls back to. */
    private fun WebViewActivity.systemWeb() = web().view as SystemWebView

    @Test
    fun webViewLoadsTheGivenUrl() {
        val web = openWeb("https://www.example.org/campaign/education")
        // The url extra is loaded as is into the platform view. The bar keeps the app name as its
        // title until a page title is received.
        assertEquals("https://www.example.org/campaign/education", shadowOf(web.systemWeb()).lastLoadedUrl)
        assertEquals(app.getString(R.string.app_name), web.title.toString())
    }

    @Test
    fun webLinksOfOtherSitesOpenInTheBrowserAndFailedPicturesReloadNothing() {
        val web = openWeb("https://www.example.org/campaign/education")
        val engine = shadowOf(web.systemWeb())
        // Returning true means the web view does not load the other site itself. Instead an
        // ACTION_VIEW intent with the same URI is started for an outside browser.
        assertTrue(engine.webViewClient.shouldOverrideUrlLoading(web.systemWeb(), "https://other.example.com/page"))
        assertEquals("https://www.example.org/campaign/education", engine.lastLoadedUrl) // kept away from the "android" bridge
        val view = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://other.example.com/page"), view.data)
        // a picture of a page loaded in place fails: the page stays
        engine.webViewClient.shouldOverrideUrlLoading(web.systemWeb(), "https://www.example.org/vote")
        // The failing request is a sub-resource, isForMainFrame false, for a missing picture.
        // After the error the last loaded URL is still the in-place page, so nothing was reloaded
        // and no other page was loaded.
        engine.webViewClient.onReceivedError(web.systemWeb(), object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://www.example.org/missing.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "not found"
        })
        assertEquals("https://www.example.org/vote", engine.lastLoadedUrl)
    }

    @Test
    fun webLinksLoadInPlaceOtherLinksDial() {
        val web = openWeb("https://www.example.org/campaign/education")
        val engine = shadowOf(web.systemWeb())
        engine.pushEntryToHistory("https://www.example.org/campaign/education") // Robolectric keeps no history of its own
        val client = engine.webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web.systemWeb(), "https://www.example.org/vote"))
        assertEquals("https://www.example.org/vote", engine.lastLoadedUrl)
        // Pushing the second page makes the history two entries deep, which the two back presses
        // below depend on.
        engine.pushEntryToHistory("https://www.example.org/vote")
        // A tel: link is neither loaded nor sent to the browser. An ACTION_DIAL intent with the
        // same URI is started, which opens the dialer with the number rather than placing the
        // call.
        client.shouldOverrideUrlLoading(web.systemWeb(), "tel:08512822000")
        val dial = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:08512822000"), dial.data)
        // Back steps through the pages loaded in place before it leaves.
        web.onBackPressed()
        // The first back press goes back one history entry and keeps the screen open. The second,
        // with no earlier entry left, finishes the activity.
        assertEquals("https://www.example.org/campaign/education", web.web().url)
        assertFalse(web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun pageTitleShownUnlessNotFoundAndCloseFinishes() {
        val web = openWeb("https://www.example.org/campaign/education")
        val chrome = shadowOf(web.systemWeb()).webChromeClient
        // A title reported by the page replaces the bar title. A title of "Not Found" is ignored,
        // so the previous page title stays.
        chrome.onReceivedTitle(web.systemWeb(), "山区助学行动")
        assertEquals("山区助学行动", web.title.toString())
        chrome.onReceivedTitle(web.systemWeb(), "Not Found")
        assertEquals("山区助学行动", web.title.toString())
        assertFalse(web.isFinishing)
        // Choosing the close menu item finishes the screen.
        shadowOf(web).clickMenuItem(R.id.menu_close)
        assertTrue(web.isFinishing)
    }

    @Test
    fun pageAsksGuestForUserIdAndGetsLoginScreen() {
        val web = openWeb("https://app.example/activity/#/")
        // The bridge object registered under the name "android" is what page scripts call.
        // getUserId is called here directly, as a script on the page would.
        val bridge = shadowOf(web.systemWeb()).getJavascriptInterface("android") as VoteJavascript
        // For a guest the bridge returns no id and also starts the login screen, which next then
        // expects.
        assertEquals("", bridge.getUserId())
        next(web, LoginActivity::class.java)
    }

    @Test
    fun pageGetsLoggedInUserId() {
        loginAs("u1", "seedtoken-u1")
        val web = openWeb("https://app.example/activity/#/")
        val bridge = shadowOf(web.systemWeb()).getJavascriptInterface("android") as VoteJavascript
        // With a signed-in user the bridge returns that user's id and starts nothing, so no
        // pending activity is left.
        assertEquals("u1", bridge.getUserId())
        assertEquals(null, shadowOf(web).nextStartedActivity)
    }
}
