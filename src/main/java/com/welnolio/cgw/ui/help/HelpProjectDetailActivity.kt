/*
 * Shows one help project's detail page and lets the user reply to comments, collect or uncollect
 * the project, and go on to buy or donate. The launching Intent supplies projectId and categoryId,
 * plus an optional serialized HelpProjectResp that is drawn at once. The refresh layout then loads
 * the detail, the top three love-rank entries and the first comment page from ApiManager. Server
 * data is kept in helpProject and in list fields that the lazily built adapters read. Those lists
 * are cleared and refilled in place, and each change is followed by a notify call. Every request
 * sends categoryId, and the value "3" switches the page between the purchase flow and the donation
 * flow.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.milavio.android.support.utils.DensityUtils
import com.milavio.android.support.widget.AppImageView
import com.milavio.android.support.widget.RecyclerView.GridSpacingItemDecoration
import com.milavio.android.support.widget.RecyclerView.RecycleViewLinearDivider
import com.milavio.android.support.widget.RecyclerView.RecyclerItemDecoration
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.HelpProjectAgencyAdapter
import com.welnolio.cgw.adapter.HelpProjectCommentAdapter
import com.welnolio.cgw.adapter.HelpProjectFriendAdapter
import com.welnolio.cgw.adapter.HelpProjectPicAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.CommentResp
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.api.resp.LoveRankResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.utils.AppCompat
import kotlinx.android.synthetic.main.activity_help_project_detail.*

import java.util.ArrayList

/**
 * 捐助标的详情页
 */
class HelpProjectDetailActivity : BaseActivity() {
    /**
     * Null until either the Intent extra or the detail response arrives. While it is null,
     * displayInfo, displayCollectInfo, changeCollect and the buy button all do nothing.
     */
    private var helpProject: HelpProjectResp? = null
    /**
     * Whether the intro is expanded. Only toggleFullText flips it, and the collapsed state starts
     * as false.
     */
    private var isFullText = false
    /**
     * Read from the Intent. If it is empty, getDataFromIntent finishes the activity before any
     * request is made.
     */
    private var projectId = ""
    /**
     * Sent with every API call. The value "3" selects the price row, the buy label and
     * BuyOrderConfirmActivity; any other value selects the donation path.
     */
    internal var categoryId = ""

    //评论数据
    internal val commentDatas = ArrayList<CommentResp>()
    //爱心排行数据
    private val loveRankDatas = ArrayList<LoveRankResp>()
    //图片数据
    private val photosDatas = ArrayList<HelpProjectResp.Photo>()
    //经纪人列表
    private val agencyDatas = ArrayList<HelpProjectResp.Agency>()
    //互助好友
    private val friendDatas = ArrayList<HelpProjectResp.Friend>()
    /**
     * The item callback sends a tapped comment to replyComment, which records its id in msgId
     * before the reply dialog opens.
     */
    private val helpProjectCommentAdapter by lazy {
        HelpProjectCommentAdapter(this, commentDatas, {
            replyComment(it)
        })
    }
    /**
     * The four adapters get the list fields below, and the display methods only clear and refill
     * those same list objects.
     */
    private val helpProjectAgencyAdapter by lazy {
        HelpProjectAgencyAdapter(this, agencyDatas)
    }
    private val helpProjectFriendAdapter by lazy {
        HelpProjectFriendAdapter(this, friendDatas)
    }
    private val helpProjectPicAdapter by lazy {
        HelpProjectPicAdapter(this, photosDatas)
    }
    /**
     * The dialog and its EditText are built once, on first use, and the same instances are shown
     * for every later reply. msgId is read only when "提交" is pressed, so it refers to the comment
     * most recently passed to replyComment.
     */
    private val replyDialog: AlertDialog by lazy {
        val et_reply = EditText(this)
        et_reply.hint = "回复内容"
        et_reply.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
        et_reply.imeOptions = EditorInfo.IME_ACTION_DONE
        AlertDialog.Builder(this)
            .setView(et_reply)
            .setPositiveButton("提交", { dialogInterface, i ->
                val replyMessage = et_reply.text.toString()
                when {
                    // Empty input only shows a toast. No request is sent.
                    replyMessage.isEmpty() -> toast("请输入回复内容")
                    else -> {
                        // If the user has logged out since the dialog opened, getUserResp gives
                        // null and the submit does nothing.
                        UserDataManager.getInstance().getUserResp(activity)?.let {
                            showProgressDialog("回复中")
                            // A successful reply is not added to commentDatas. It only appears
                            // after the next refresh reloads the first comment page.
                            ApiManager.getInstance().addHelpProjectCommentReply(
                                categoryId, msgId, it.id, replyMessage,
                                {
                                    dismissProgressDialog()
                                    toast("回复成功")
                                }, { _, msg ->
                                    dismissProgressDialog()
                                    showNoticeDialog(msg)
                                }, activity as LifecycleOwner
                            )
                        }
                    }
                }
            })
            .setNegativeButton("取消", { dialogInterface, i -> })
            .create()
    }
    //当前评论list数据页数
    private var currentCommentPage = 1
    //评论list每页大小
    private var pageSize = AppConstant.DEFAULT_PAGE_SIZE
    internal var msgId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because the synthetic view properties it uses
        // resolve against this content view.
        setContentView(R.layout.activity_help_project_detail)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        // Each button uses the activity as its listener, and onClick dispatches by view id.
        btnOpenFullText.setOnClickListener(this)
        btnCollect.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        btnMoreLoveRank.setOnClickListener(this)
        btnFriendsProve.setOnClickListener(this)
        btnCollect.setOnClickListener(this)
        btnBuy.setOnClickListener(this)

        // Stays disabled until displayInfo has drawn a project, so onClick never handles a buy tap
        // while no data has been shown.
        btnBuy.isEnabled = false
        //获取所有回复的评论
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.isSmoothScrollbarEnabled = true
        rvComment.isNestedScrollingEnabled = false
        rvComment.layoutManager = linearLayoutManager
        rvComment.adapter = helpProjectCommentAdapter

        //经纪人列表
        rvAgency.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvAgency.adapter = helpProjectAgencyAdapter
        rvAgency.addItemDecoration(
            RecyclerItemDecoration(
                DensityUtils.dp2px(this, 2f),
                android.R.color.white
            )
        )

        //朋友的支持列表
        rvFriend.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvFriend.adapter = helpProjectFriendAdapter
        rvFriend.addItemDecoration(
            RecycleViewLinearDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                DensityUtils.dp2px(this, 2f),
                Color.WHITE
            )
        )

        // Reads the ids and starts the auto refresh. It may call displayInfo, which only touches
        // the adapters and views set up above it.
        getDataFromIntent(intent, false)
        // A pull-to-refresh reloads all three data sets through getDataFromServer.
        smartRefreshLayout.setOnRefreshListener {
            getDataFromServer()
        }
        // Load-more fetches only the next comment page.
        smartRefreshLayout.setOnLoadMoreListener {
            getMoreCommentData()
        }
        // The photos are laid out as a grid of four columns with 4dp spacing.
        rvPic.layoutManager = GridLayoutManager(context, 4)
        rvPic.isNestedScrollingEnabled = false
        rvPic.addItemDecoration(GridSpacingItemDecoration(4, DensityUtils.dp2px(this, 4f), true, 0))
        rvPic.adapter = helpProjectPicAdapter
    }

    /**
     * Records msgId even when the user is logged out. A logged-out user is sent to LoginActivity
     * instead of seeing the dialog.
     */
    internal fun replyComment(data: CommentResp) {
        msgId = data.id
        UserDataManager.getInstance().getUserResp(this)?.let {
            replyDialog.show()
        } ?: LoginActivity.startActivity(this)
    }

    /**
     * Called both for the Intent extra and for each detail response, so every view is rewritten
     * from the current helpProject.
     */
    private fun displayInfo() {
        helpProject?.let {
            title = it.title

            tvProjectIntro.text = it.descr
            tvTitle.text = it.title
            // The five address parts are joined with no separator.
            tvAddress.text = it.province + it.city + it.area + it.street + it.village
            tvTargetAmount.text = "" + it.targetAmount
            tvComplateAmount.text = "" + it.complateAmount
            tvAssistCount.text = "" + it.assistCount
            // endDate is compared with System.currentTimeMillis, so it is read as epoch
            // milliseconds. The countdown row is hidden once that time has passed.
            if (it.endDate > System.currentTimeMillis()) {
                layoutLeftDay.visibility = View.VISIBLE
                tvLeftDay.text =
                        "" + AppCompat.getTimeDifferDay(System.currentTimeMillis(), it.endDate)
            } else {
                layoutLeftDay.visibility = View.GONE
            }
            // lineCount is only known after layout, so the check waits until the TextView has been
            // laid out. The toggle button appears only when the intro is longer than the five
            // lines it is collapsed to.
            tvProjectIntro.post {
                if (tvProjectIntro.lineCount > 5) {
                    btnOpenFullText.visibility = View.VISIBLE
                } else {
                    btnOpenFullText.visibility = View.GONE
                }
            }

            // A null agency or friend list leaves the row empty. The friend count label then reads
            // 0.
            agencyDatas.clear()
            if (it.agencyList != null) agencyDatas.addAll(it.agencyList)
            helpProjectAgencyAdapter.notifyDataSetChanged()
            friendDatas.clear()
            if (it.friendList != null) friendDatas.addAll(it.friendList)
            helpProjectFriendAdapter.notifyDataSetChanged()
            tvFriendNum.text = "${friendDatas.size} 人"

            displayCollectInfo()

            // The division happens before the multiplication by 100, and toInt truncates the
            // percentage.
            pb.progress = (it.complateAmount / it.targetAmount * 100).toInt()
            when (categoryId) {
                "3" -> {
                    layoutPrice.visibility = View.VISIBLE
                    tvPrice.text = "" + it.price
                    tvPriceUnit.text = it.priceUnit
                    btnBuy.text = "我要购买"
                }
                else -> {
                    layoutPrice.visibility = View.GONE
                    btnBuy.text = "我要捐助"
                }
            }
            // The buy button is enabled only here, after a project has been displayed.
            btnBuy.isEnabled = true
        }
    }

    private fun displayCollectInfo() {
        helpProject?.let {
            // An empty collectId means not collected. A non-empty one is the record id that
            // delHelpProjectCollection needs.
            if (TextUtils.isEmpty(it.collectId)) {
                btnCollect.text = "收藏"
            } else {
                btnCollect.text = "已收藏"
            }
        } ?: kotlin.run {
            btnCollect.text = "收藏"
        }
    }

    //填充爱心排行数据
    private fun displayLoveRankInfo() {
        // Fills three fixed slots. A count of 1 or 2 fills the leading slots and blanks the rest,
        // 3 or more uses only the first three entries, and any other count blanks all three.
        try {
            when (loveRankDatas.size) {
                1 -> {
                    displayLoveRankItemInfo(
                        loveRankDatas[0],
                        ivUserAvater1,
                        tvUserName1
                    )
                    displayLoveRankItemInfo(
                        null,
                        ivUserAvater2,
                        tvUserName2
                    )
                    displayLoveRankItemInfo(
                        null,
                        ivUserAvater3,
                        tvUserName3
                    )
                }
                2 -> {
                    displayLoveRankItemInfo(
                        loveRankDatas[0],
                        ivUserAvater1,
                        tvUserName1
                    )
                    displayLoveRankItemInfo(
                        loveRankDatas[1],
                        ivUserAvater2,
                        tvUserName2
                    )
                    displayLoveRankItemInfo(
                        null,
                        ivUserAvater3,
                        tvUserName3
                    )
                }
                in 3..Int.MAX_VALUE -> {
                    displayLoveRankItemInfo(
                        loveRankDatas[0],
                        ivUserAvater1,
                        tvUserName1
                    )
                    displayLoveRankItemInfo(
                        loveRankDatas[1],
                        ivUserAvater2,
                        tvUserName2
                    )
                    displayLoveRankItemInfo(
                        loveRankDatas[2],
                        ivUserAvater3,
                        tvUserName3
                    )
                }
                else -> {
                    displayLoveRankItemInfo(
                        null,
                        ivUserAvater1,
                        tvUserName1
                    )
                    displayLoveRankItemInfo(
                        null,
                        ivUserAvater2,
                        tvUserName2
                    )
                    displayLoveRankItemInfo(
                        null,
                        ivUserAvater3,
                        tvUserName3
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A null entry resets the slot to the default avatar and the placeholder name. This means
     * slots left over from an earlier, longer result are cleared.
     */
    private fun displayLoveRankItemInfo(
        loveRankResp: LoveRankResp?,
        ivAvater: AppImageView,
        tvName: TextView
    ) {
        loveRankResp?.let {
            // The default avatar is passed twice, once as the image shown while loading and once
            // as the image shown on failure.
            ivAvater.loadImage(
                UrlConstant.getImagePath(it.headerImgUrl),
                R.drawable.ic_default_user_avater,
                R.drawable.ic_default_user_avater
            )
            tvName.text = it.name
        } ?: kotlin.run {
            ivAvater.setImageResource(R.drawable.ic_default_user_avater)
            tvName.text = "虚位以待"
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance re-reads the new extras and refreshes with the new ids.
        intent?.let { getDataFromIntent(it, true) }
    }

    private fun getDataFromIntent(intent: Intent, isNewIntent: Boolean) {
        // A missing extra becomes an empty string, which the check below treats as invalid.
        projectId = intent.getStringExtra("id") ?: ""
        categoryId = intent.getStringExtra("categoryId") ?: ""
        if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(categoryId)) {
            println("项目详情页,projectId ： ${projectId}，categoryId：${categoryId}")
            finish()
            return
        }
        // A cached project is drawn before the network returns. A missing or unreadable extra is
        // ignored, and the server response fills the page instead.
        if (intent.hasExtra("helpProject")) {
            try {
                helpProject = intent.getSerializableExtra("helpProject") as HelpProjectResp
                displayInfo()
            } catch (e: Exception) {
            }
        }
        // autoRefresh fires the refresh listener, which runs getDataFromServer.
        smartRefreshLayout.autoRefresh()
    }

    /**
     * Sends three independent requests. Only the detail request ends the refresh animation, with
     * success or failure. A logged-out user is sent as an empty userId.
     */
    private fun getDataFromServer() {
        val userId = UserDataManager.getInstance().getUserResp(this)?.id ?: ""
        ApiManager.getInstance().getHelpProjectDetail(categoryId, projectId, userId, {
            smartRefreshLayout.finishRefresh()
            // The server copy replaces any Intent copy, including its collectId, so the collect
            // label follows the server.
            helpProject = it
            photosDatas.clear()
            println("照片数量 : ${it.photoList?.size}")
            it.photoList?.let { photosDatas.addAll(it) }
            helpProjectPicAdapter.notifyDataSetChanged()
            displayInfo()
        }, { _, msg ->
            smartRefreshLayout.finishRefresh(false)
            toast(msg)
        }, this)

        //爱心排行
        ApiManager.getInstance().getHelpProjectLoveRankList(
            categoryId,
            projectId,
            1,
            3,
            {
                // The rank request asks for page 1 with a size of 3, matching the three slots. On
                // failure it leaves the slots as they were.
                loveRankDatas.clear()
                loveRankDatas.addAll(it)
                displayLoveRankInfo()
            }, { _, _ ->
            },
            this
        )
        //第一页评论
        currentCommentPage = 1
        // A refresh always restarts paging at page 1.
        ApiManager.getInstance().getHelpProjectCommentList(categoryId, projectId, currentCommentPage,
            pageSize, {
                commentDatas.clear()
                commentDatas.addAll(it)
                helpProjectCommentAdapter.notifyDataSetChanged()
                // A short page ends paging. For example, with a page size of 10, a reply of 7
                // items marks no more data and load-more stops.
                smartRefreshLayout.setNoMoreData(it.size < pageSize)
            }, { _, _ ->
            },
            this
        )
    }

    //获取更多评论
    private fun getMoreCommentData() {
        // The page number is raised before the request is sent, so the request asks for the page
        // after the last one loaded.
        currentCommentPage++
        ApiManager.getInstance().getHelpProjectCommentList(categoryId, projectId, currentCommentPage,
            pageSize, {
                smartRefreshLayout.finishLoadMore()
                smartRefreshLayout.setNoMoreData(it.size < pageSize)
                // New items are appended after the existing ones. Refresh is the only call that
                // clears the list.
                commentDatas.addAll(it)
                helpProjectCommentAdapter.notifyDataSetChanged()
            }, { _, msg ->
                smartRefreshLayout.finishLoadMore(false)
                // The next load-more asks for the failed page again.
                currentCommentPage--
            },
            this
        )
    }

    //添加或取消收藏
    private fun changeCollect() {
        // A logged-out tap opens LoginActivity and returns without changing anything.
        var userId = UserDataManager.getInstance().getUserResp(this)?.id ?: run {
            LoginActivity.startActivity(this)
            return
        }
        helpProject?.let {
            // An empty collectId means the tap adds a collection. Otherwise the stored collectId
            // is used to delete it.
            if (TextUtils.isEmpty(it.collectId)) {
                showProgressDialog("收藏中")
                // The button stays disabled until either callback runs, so repeated taps cannot
                // start a second request.
                btnCollect.isEnabled = false
                ApiManager.getInstance().addHelpProjectCollection(
                    categoryId,
                    projectId,
                    userId,
                    { collectId ->
                        dismissProgressDialog()
                        btnCollect.isEnabled = true
                        toast("收藏成功")
                        // Storing the returned id lets the next tap take the delete branch.
                        it.collectId = collectId
                        displayCollectInfo()
                    },
                    { _, msg ->
                        dismissProgressDialog()
                        btnCollect.isEnabled = true
                        toast(msg)
                    }, this
                )
            } else {
                showProgressDialog("取消收藏中")
                btnCollect.isEnabled = false
                ApiManager.getInstance().delHelpProjectCollection(
                    categoryId,
                    it.collectId,
                    {
                        dismissProgressDialog()
                        btnCollect.isEnabled = true
                        toast("取消收藏成功")
                        // Clearing the id sends the next tap back to the add branch.
                        it.collectId = ""
                        displayCollectInfo()
                    },
                    { _, msg ->
                        dismissProgressDialog()
                        btnCollect.isEnabled = true
                        toast(msg)
                    }, this
                )
            }
        }
    }

    private fun share() {
        // Sharing only shows a toast.
        toast("开发中...")

    }

    companion object {
        /**
         * Uses the project's own id and category as the Intent ids, and passes the project so the
         * page can draw at once.
         */
        fun startActivity(activity: Activity, helpProjectResp: HelpProjectResp) {
            startActivity(activity, helpProjectResp.id, helpProjectResp.category, helpProjectResp)
        }

        fun startActivity(
            activity: Activity,
            projectId: String,
            categoryId: String,
            helpProjectResp: HelpProjectResp?
        ) {
            val intent =
                Intent(activity, HelpProjectDetailActivity::class.java).putExtra("id", projectId)
                    .putExtra("categoryId", categoryId)
            // The project is optional. Without it, the page stays blank until the refresh returns.
            helpProjectResp?.let { intent.putExtra("helpProject", it) }
            activity.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.btnCollect -> changeCollect()
                R.id.btnShare -> share()
                R.id.btnMoreLoveRank -> HelpLoveRankActivity.startActivity(
                    this,
                    projectId,
                    categoryId
                )
                R.id.btnFriendsProve -> FriendsProveActivity.startActivity(
                    this,
                    projectId,
                    categoryId
                )
                // Ignored until helpProject exists. Category "3" opens the purchase confirmation,
                // and every other category opens the donation confirmation.
                R.id.btnBuy -> {
                    helpProject?.let {
                        when (categoryId) {
                            "3" -> BuyOrderConfirmActivity.startActivity(
                                this,
                                it
                            )
                            else -> DonateConfirmActivity.startActivity(this, it)
                        }
                    }
                }
                R.id.btnOpenFullText -> toggleFullText()
                else -> {}
            }
        }
    }

    /**
     * Collapsing goes back to five lines with the down arrow, and expanding raises maxLines to 500
     * with the up arrow. The padding value is in pixels. The flag is flipped last, so each branch
     * reads the state from before the tap.
     */
    private fun toggleFullText() {
        if (isFullText) {
            tvProjectIntro.maxLines = 5
            btnOpenFullText.text = "展开全文"
            val drawable = ContextCompat.getDrawable(this, R.drawable.icon_arrow_down)
            btnOpenFullText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
            btnOpenFullText.compoundDrawablePadding = 4
        } else {
            tvProjectIntro.maxLines = 500
            btnOpenFullText.text = "收起简介"
            val drawable = ContextCompat.getDrawable(this, R.drawable.icon_arrow_up)
            btnOpenFullText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
            btnOpenFullText.compoundDrawablePadding = 4
        }
        isFullText = !isFullText
    }
}
