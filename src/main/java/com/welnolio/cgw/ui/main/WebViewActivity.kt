/*
 * Shows a web page in an embedded WebView whose address arrives as the "url" intent extra, either
 * at creation or through onNewIntent. loadUrl stores that address in the url field, and the client
 * callbacks use it as the home address for same-host checks and error recovery. initViews sets up
 * the WebView settings and exposes a VoteJavascript bridge to page scripts under the name
 * "android". It also installs a client that keeps navigation on the opened host and a chrome
 * client that drives the progress bar and the toolbar title. Back walks the page history before
 * leaving the screen.
 */
package com.welnolio.cgw.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.milavio.android.support.utils.LogUtils
import com.welnolio.cgw.R
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.ui.main.js.VoteJavascript
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.URLUtil
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    // Address last loaded from an intent. It is empty until loadUrl runs, and the navigation and
    // error callbacks compare against it.
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        displayHomeAsUpEnabled()
        // initViews must run after setContentView because it reads webView and progressBar from
        // the inflated layout, and it ends by loading the intent's address.
        initViews()
    }


    override fun initViews() {
        webView.settings.setSupportZoom(true)
        webView.settings.useWideViewPort = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.loadWithOverviewMode = true
        webView.settings.allowFileAccess = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowContentAccess = true
        webView.settings.setAppCacheEnabled(true);
        webView.settings.databaseEnabled = true
        webView.settings.javaScriptEnabled = true
        // The bridge is registered before the first load, so scripts on the first page can already
        // call it through the name "android".
        webView.addJavascriptInterface(VoteJavascript(this), "android")
        webView.webViewClient = object : WebViewClient() {
            // Returning true for every URL means the WebView never navigates by itself, so each
            // link is either loaded here explicitly or handed to another app. For example, a link
            // to another page on the same host loads in place, one on another host goes to
            // ACTION_VIEW, and a non-network scheme such as tel: goes to ACTION_DIAL.
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                webView?.let {
                    url?.let {
                        // Only the opened page's own site loads here, where the "android" bridge is;
                        // other sites open in the browser and other links in the dialer.
                        if (URLUtil.isNetworkUrl(url)
                                && Uri.parse(url).host == Uri.parse(this@WebViewActivity.url).host) {
                            webView.loadUrl(url)
                        } else {
                            val intent = Intent(if (URLUtil.isNetworkUrl(url)) Intent.ACTION_VIEW else Intent.ACTION_DIAL,
                                    Uri.parse(url))
                            // If no app can handle the intent, startActivity throws and the
                            // exception is swallowed, so the tap does nothing visible.
                            try {
                                startActivity(intent)
                            } catch (e: Exception) {

                            }

                        }
                    }
                }

                return true
            }


            override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, sslError: SslError?) {
                //证书错误时取消加载
                handler?.cancel()

            }

            // On M and later, only main-frame failures count. When the failing address differs
            // from the stored home url, the page falls back to the home url. A failure of the home
            // url itself is not retried, which avoids an endless reload loop.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (error != null && request != null && request.isForMainFrame && url != request.url.toString()) {
                        webView.loadUrl(url)
                    }

                }
            }

            // This older callback carries no frame information, so any failure whose failingUrl
            // differs from the home url reloads the home url, including failures of subresources.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (url != failingUrl) {
                    webView.loadUrl(url)
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView?, progress: Int) {
                super.onProgressChanged(webView, progress)
                webView?.let {
                    webView.url.let{
                        // Posting to the view's handler runs the progress bar updates on the UI
                        // thread. The isShown checks make visibility change only on transitions:
                        // below 100 the bar is shown, and at 100 it is hidden.
                        webView.post(Runnable {
                            progressBar.progress = progress
                            if (progress < 100 && !progressBar.isShown) { //加载中显示进度条
                                progressBar.visibility = View.VISIBLE
                            }
                            if (progress >= 100 && progressBar.isShown) {// 加载完成后隐藏进度条
                                progressBar.visibility = View.GONE
                            }

                        })
                    }
                }
            }

            override fun onReceivedTitle(webView: WebView?, title: String?) {

                // A null title leaves the toolbar showing whatever loadUrl set.
                title?.let {
                    // 标题为 "Not Found" 或为空时不更新标题
                    if (!"Not Found".equals(title, ignoreCase = true)) {
                        if (title.isNotEmpty()) {
                            setTitle(title)
                        }
                    }
                }
                super.onReceivedTitle(webView, title)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Page console output goes only to the debug log, and the default handling still
                // runs afterwards.
                LogUtils.d("浏览器", consoleMessage.message())
                return super.onConsoleMessage(consoleMessage)
            }
        }
        loadUrl(intent)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadUrl(intent);
    }

    // A null intent is ignored. The title comes from the "title" extra when present, otherwise
    // from the app name, and a later onReceivedTitle may replace it. url is assigned before the
    // load so that the callbacks compare against the new page's address.
    private fun loadUrl(intent: Intent?) {
        intent?.let {
            if (intent.hasExtra("title")) {
                setTitle(intent.getStringExtra("title"))
            } else {
                setTitle(R.string.app_name)
            }
            url = intent.getStringExtra("url")
            webView.loadUrl(url)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            menuInflater.inflate(R.menu.menu_webview, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                // Close finishes the whole screen at once, however deep the page history is.
                R.id.menu_close -> {
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back steps through the WebView's history first, and only at its first page does it close
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Only the "url" extra is set, so screens opened this way show the app name until the page
         * reports a title.
         */
        fun startActivity(activity: Activity, url: String) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }
    }

}
