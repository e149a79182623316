/*
 * Shows one article passed in the serializable "data" extra, rendering its contentUrl field as
 * HTML text in tvAtricleDesc. The same path runs at creation and in onNewIntent, and a missing
 * extra or one of another type closes the screen instead.
 */
package com.welnolio.cgw.ui.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.AtricleResp
import com.welnolio.cgw.base.BaseActivity
import kotlinx.android.synthetic.main.activity_news_detail.*

class NewsDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        displayHomeAsUpEnabled()
        initViews()
        displayInfo(intent)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null new intent keeps the article that is already shown.
        intent?.let {
            displayInfo(it)
        }

    }

    // For example, an intent built by startActivity carries an AtricleResp and renders, while one
    // without a "data" key finishes immediately.
    private fun displayInfo(intent: Intent) {
        if (!intent.hasExtra("data")) {
            finish()
        } else {
            val data = intent.getSerializableExtra("data")
            if (data is AtricleResp) {
                tvAtricleDesc.text = Html.fromHtml(data.contentUrl)
            } else {
                finish()
            }
        }

    }

    override fun initViews() {

    }


    companion object {
        fun startActivity(activity: Activity, data: AtricleResp) {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("data", data)
            activity.startActivity(intent)
        }
    }

}
