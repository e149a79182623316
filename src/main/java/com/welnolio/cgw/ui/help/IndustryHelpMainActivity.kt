/*
 * Builds a screen with an auto-playing image banner, three category buttons and a paged list of
 * help projects. The refresh layout's listeners set currentPage and call getHelpData, which
 * requests projects for a fixed category. It judges by currentPage alone whether to finish a
 * refresh and replace the list, or finish a load-more and append to it. Each of the three buttons
 * opens IndustryHelpListActivity with no extras.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.DensityUtils
import com.milavio.android.support.widget.RecyclerView.RecyclerItemDecoration
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.HomeBannerImageAdapter
import com.welnolio.cgw.adapter.HomeHelpAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.base.BaseActivity
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.BannerConfig
import kotlinx.android.synthetic.main.activity_industry_help_main.*

class IndustryHelpMainActivity : BaseActivity() {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, IndustryHelpMainActivity::class.java))
        }
    }

    // Passed to the request as the sort order; nothing in this class changes it from 0.
    private var orderType = 0
    private val helpData = arrayListOf<HelpProjectResp>()
    // Lazy, so the adapter is first built when initViews assigns it to the list.
    private val helpAdapter by lazy { HomeHelpAdapter(activity, helpData) }

    private var searchKey = ""
    private var currentPage = 1
    // Category sent with every request; this class never changes it from "3".
    protected var category = "3"
    private var childCategory = "0"
    private var areaId = "0"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_industry_help_main)
        displayHomeAsUpEnabled()

        initViews()
    }

    override fun initViews() {
        btnCultivationHelp.setOnClickListener(this)
        btnPlantHelp.setOnClickListener(this)
        btnHandworkHelp.setOnClickListener(this)

        // The banner pages through the fixed image list every 3500 ms, with a centred circle
        // indicator.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banner.setImageLoader(HomeBannerImageAdapter())
        banner.isAutoPlay(true)
        banner.setDelayTime(3500)
        banner.setIndicatorGravity(BannerConfig.CENTER)
        val images = arrayListOf<String>()
        images.add("http://imgsrc.baidu.com/image/c0%3Dpixel_huitu%2C0%2C0%2C294%2C40/sign=f52b928095510fb36c147fd7b04badf9/4b90f603738da9772af45a12bb51f8198618e334.jpg")
        images.add("http://img1.imgtn.bdimg.com/it/u=4233248350,886641121&fm=27&gp=0.jpg")
        images.add("http://pic.58pic.com/58pic/15/39/82/32I58PICd9n_1024.jpg")
        images.add("http://img11.hc360.cn/11/busin/823/140/b/11-82314041.jpg")
        banner.setImages(images)
        banner.start()

        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = helpAdapter
        rvContent.addItemDecoration(
            RecyclerItemDecoration(
                DensityUtils.dp2px(this, 1f),
                R.color.divider
            )
        )

        smartRefreshLayout.run {
            setOnRefreshListener(OnRefreshListener {
                currentPage = 1
                getHelpData()
            })
            setOnLoadMoreListener(OnLoadMoreListener {
                currentPage++
                getHelpData()
            })
            // Runs only after both listeners are set, so the refresh listener handles this first
            // load with page 1.
            autoRefresh()
        }
    }

    // Depends on currentPage as shared state: callers set it first, and the callbacks read it
    // again when the reply arrives to pick between refresh and load-more handling.
    fun getHelpData() {
        ApiManager.getInstance().getHelpProject(
            searchKey,
            true,
            category,
            childCategory,
            "",
            "",
            "",
            "",
            orderType,
            currentPage,
            { resp ->
                if (currentPage == 1) {
                    // Page 1 counts as a refresh reply. The old rows are cleared before the new
                    // ones are added, so a first page of 0 rows leaves the list empty.
                    smartRefreshLayout.finishRefresh()
                    helpData.clear()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
                // The empty notice is enabled after every successful reply, load-more replies
                // included.
                helpAdapter.updateEmptyNoticeStatus(BaseRecyclerAdapter.EMPTY_NOTICE_SHOW)
                helpData.addAll(resp)
                helpAdapter.notifyDataSetChanged()
            }, { code, msg ->
                if (currentPage == 1) {
                    // A failed first page closes the refresh as failed and keeps the rows already
                    // shown.
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // The next load-more asks for the failed page again.
                    currentPage--
                }
            }, this
        )
    }

    // Compares by identity against the three buttons; clicks on any other view do nothing.
    override fun onClick(v: View?) {
        when {
            v === btnCultivationHelp -> IndustryHelpListActivity.startActivity(activity)
            v === btnPlantHelp -> IndustryHelpListActivity.startActivity(activity)
            v === btnHandworkHelp -> IndustryHelpListActivity.startActivity(activity)
        }
    }

}
