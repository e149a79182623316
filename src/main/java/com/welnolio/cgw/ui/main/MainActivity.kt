/*
 * Hosts four tab fragments in a ViewPager driven by a bottom navigation bar, and refreshes a
 * cached login at startup. initViews fills the fragment list before the lazy adapter is first
 * read, so the pager sees all four pages. Selecting a tab switches the page and sets the title for
 * that position. If a cached user exists, a token login runs: success saves the returned user
 * info, and a failure with code 0 logs out. Back must be pressed twice within two seconds to exit.
 */
package com.welnolio.cgw.ui.main

import android.os.Build
import android.os.Bundle
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.milavio.android.support.adapter.BaseFragmentPagerAdapter
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.base.BaseFragment
import com.welnolio.cgw.manager.UserDataManager
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Time of the last back press in milliseconds; starting at 0 makes the first press always show
    // the prompt.
    private var lastExitTime: Long = 0

    private val fragments: MutableList<BaseFragment> = ArrayList()

    // Created lazily when first assigned to vpContent, after all four fragments are added.
    private val adapter: BaseFragmentPagerAdapter by lazy {
        BaseFragmentPagerAdapter(fragments, supportFragmentManager)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
    }

    override fun initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportActionBar?.elevation = 0f
        }

        // Fragment order must match the order of the nav items below, because one tab position
        // indexes both the pager and the title switch.
        fragments.add(MainFragment())
        fragments.add(PublishFragment())
        fragments.add(BenevolenceRankFragment())
        fragments.add(UserFragment())


        vpContent.adapter = adapter

        bottomNavBar.setMode(BottomNavigationBar.MODE_FIXED)
        bottomNavBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
        bottomNavBar.addItem(
                BottomNavigationItem(R.drawable.icon_tabbar_home_selected, "首页")
                        .setInactiveIconResource(R.drawable.icon_tabbar_home)
                        .setInActiveColorResource(R.color.text_primary)
                        .setActiveColorResource(R.color.colorPrimary)
        )
        bottomNavBar.addItem(
                BottomNavigationItem(R.drawable.icon_tabbar_public_selected, "发布")
                        .setInactiveIconResource(R.drawable.icon_tabbar_public)
                        .setInActiveColorResource(R.color.text_primary)
                        .setActiveColorResource(R.color.colorPrimary)
        )
        bottomNavBar.addItem(
                BottomNavigationItem(R.drawable.icon_tabbar_heart_selected, "爱心榜")
                        .setInactiveIconResource(R.drawable.icon_tabbar_heart)
                        .setInActiveColorResource(R.color.text_primary)
                        .setActiveColorResource(R.color.colorPrimary)
        )
        bottomNavBar.addItem(
                BottomNavigationItem(R.drawable.icon_tabbar_mine_selected, "我的")
                        .setInactiveIconResource(R.drawable.icon_tabbar_mine)
                        .setInActiveColorResource(R.color.text_primary)
                        .setActiveColorResource(R.color.colorPrimary)
        )

        // Called after every addItem so the bar builds all four tabs before the listener is
        // attached.
        bottomNavBar.initialise()
        bottomNavBar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                // Passing false switches the page at once, without a smooth scroll.
                vpContent.setCurrentItem(position, false)
                when (position) {
                    0 -> {
                        setTitle(R.string.app_name)
                    }
                    1 -> {
                        setTitle(R.string.clue_publish)
                    }
                    2 -> {
                        setTitle(R.string.benevolence_rank)
                    }
                    3 -> {
                        // The user tab shows an empty title instead of a string resource.
                        title = ""
                    }
                }
            }

            override fun onTabUnselected(position: Int) {

            }

            override fun onTabReselected(position: Int) {

            }

        })

        // A null result means no cached user, so the token refresh is skipped.
        val resp = UserDataManager.getInstance().getUserResp(activity)
        if (resp != null) {
            //有缓存数据, 刷新用户数据
            ApiManager.getInstance().loginByToken(resp.id, resp.loginToken,
                    { resp ->
                        UserDataManager.getInstance().saveUserInfo(activity, resp)
                    }
                    ,
                    { code, msg ->
                        if (0 == code) {
                            UserDataManager.getInstance().logout(this)
                        }
                    }
                    , this)
        }
    }

    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastExitTime > 2000) {// 如果两次按键时间间隔大于2秒，则提示再按一次退出
            // Each prompt restarts the window. For example, presses at 0 ms and 1500 ms exit, but
            // presses at 0 ms and 2500 ms only prompt again.
            lastExitTime = System.currentTimeMillis()
            toast("再按一次退出程序")
        } else {
            super.onBackPressed()
            // Runs after the normal back handling has finished this activity.
            appApplication.exit()
        }
    }
}
