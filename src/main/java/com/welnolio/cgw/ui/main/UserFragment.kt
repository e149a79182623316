/*
 * Shows the signed-in user's profile header and entry buttons, or a signed-out placeholder when no
 * user is stored. displayUserInfo is the single place that reads the stored user from
 * UserDataManager and updates the views. It runs on view setup, on every resume, after logout,
 * after a successful pull-to-refresh and whenever a UserInfoChangeEvent arrives on the RxBus.
 * Pull-to-refresh is enabled only while a user is stored, and it logs in again with the stored id
 * and token to fetch fresh data. All button and avatar clicks go through the one onClick, which
 * opens the matching screen.
 */
package com.welnolio.cgw.ui.main

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.milavio.android.support.reactivex.RxBus
import com.milavio.android.support.reactivex.registerInBus
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseFragment
import com.welnolio.cgw.bean.event.UserInfoChangeEvent
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.EduHelpRecordActivity
import com.welnolio.cgw.ui.user.PersonalSettingActivity
import com.welnolio.cgw.ui.user.RealNameAuthListActivity
import com.welnolio.cgw.ui.user.UserProfileSettingActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.frag_user.*

class UserFragment : BaseFragment() {

    override fun lazyLoadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_user
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked for this fragment. The bus
        // subscription below delivers events on the main thread because displayUserInfo touches
        // views.
        setHasOptionsMenu(true)

        //当用户基本资料变更时数据刷新
        RxBus.rxBus.ofType(UserInfoChangeEvent::class.java)
            .registerInBus({
                //显示用户信息
                displayUserInfo()
            }, AndroidSchedulers.mainThread(), this, this)

    }

    override fun initViews() {

        // Every clickable view shares this fragment as its listener, so onClick tells them apart
        // by view id.
        btnPersonalSetting.setOnClickListener(this)
        btnRealNameAuth.setOnClickListener(this)
        btnEduHelpRecord.setOnClickListener(this)
        btnMedicalHelpRecord.setOnClickListener(this)
        btnIndustryHelpRecord.setOnClickListener(this)
        ivUserAvater.setOnClickListener(this)
        btnLogout.setOnClickListener(this)
        // Initial render, which also sets whether pull-to-refresh is enabled.
        displayUserInfo()

        //设置下拉刷新
        smartRefreshLayout.setOnRefreshListener {

            // The user is read again at refresh time rather than captured earlier, so a logout in
            // the meantime is respected.
            val userResp = UserDataManager.getInstance().getUserResp(mContext)
            if (userResp != null) {
                // On success the refresh indicator stops, the returned data replaces the stored
                // user and the header is redrawn. On failure the indicator stops and is marked as
                // failed, and the code and message are not used.
                ApiManager.getInstance().loginByToken(userResp.id, userResp.loginToken,
                    {data ->
                        smartRefreshLayout.finishRefresh()
                        //处理，存入本地，刷新数据
                        UserDataManager.getInstance().saveUserInfo(mContext, data)
                        displayUserInfo()
                    },
                    {code, msg ->
                        smartRefreshLayout.finishRefresh(false)
                    },
                    this
                )
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when(v?.id) {
            R.id.btnPersonalSetting -> {
                PersonalSettingActivity.startActivity(activity!!)
            }
            R.id.btnRealNameAuth -> {
                RealNameAuthListActivity.startActivity(activity!!)
            }
            R.id.btnEduHelpRecord -> {
                // The record screen takes a type code: education uses "1", medical "2" and
                // industry "3". The branch order here differs from that numeric order.
                EduHelpRecordActivity.startActivity(activity!!, "1")
            }
            R.id.btnIndustryHelpRecord -> {
                EduHelpRecordActivity.startActivity(activity!!, "3")
            }
            R.id.btnMedicalHelpRecord -> {
                EduHelpRecordActivity.startActivity(activity!!, "2")
            }
            R.id.ivUserAvater -> {
                UserProfileSettingActivity.startActivity(activity!!)
            }
            R.id.btnLogout -> {
                //执行退出登陆操作
                logout()
            }
        }
    }

    //执行退出登陆操作
    private fun logout() {
        // After the stored user is cleared, redrawing shows the signed-out state and disables
        // pull-to-refresh.
        UserDataManager.getInstance().logout(mContext)
        displayUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Redrawing on resume picks up profile changes made in the screens this fragment opens.
        displayUserInfo()
    }

    //显示用户信息
    fun displayUserInfo() {
        val userResp = UserDataManager.getInstance().getUserResp(mContext)
        // A null result means no user is stored, so placeholder text and zero counts are shown.
        if (userResp == null) {
            ivUserAvater.setImageResource(R.drawable.ic_default_user_avater)
            tvUserName.text = "登录/注册"
            tvHeart.text = "爱心值 0  /  帮扶(次) 0"
            btnLogout.visibility = View.GONE
            // Refresh is turned off here because the refresh handler needs a stored id and token.
            smartRefreshLayout.isEnableRefresh = false
        } else {
            //用户信息
            ivUserAvater.loadImage(UrlConstant.getImagePath(userResp.headImgUrl), R.drawable.ic_default_user_avater, R.drawable.ic_default_user_avater)
            tvUserName.text = userResp.username
            // For example, heart 12 and assistCount 3 give "爱心值 12  /  帮扶(次) 3".
            tvHeart.text = "爱心值 ${userResp.heart}  /  帮扶(次) ${userResp.assistCount}"
            btnLogout.visibility = View.VISIBLE
            smartRefreshLayout.isEnableRefresh = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_home_mine, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any non-null menu item opens profile settings, whatever its id.
        if (item != null) {
            //个人资料设置
            UserProfileSettingActivity.startActivity(activity!!)
        }

        // The base result is returned even after handling the item, so the click is not reported
        // as consumed here.
        return super.onOptionsItemSelected(item)
    }
}
