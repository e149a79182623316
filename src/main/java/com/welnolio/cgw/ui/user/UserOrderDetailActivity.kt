/*
 * Shows the details of one order. Callers open it through the companion startActivity with a
 * category ID, an order ID and, optionally, an order object that has already been loaded.
 * initViews reads these extras and closes the screen if there is no order ID. It then draws any
 * order it was given and starts a refresh that fetches the current details for the logged-in user.
 * The orderDetailResp field is written from the extras and from the fetch callback; displayInfo
 * and onClick read it.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.milavio.android.support.utils.TimeUtils
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.OrderDetailResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.help.PayActivity
import com.welnolio.cgw.utils.AppCompat
import kotlinx.android.synthetic.main.activity_user_order_detail.*

/**
 * 我的订单详情页面
 */
class UserOrderDetailActivity : BaseActivity() {

    companion object {

        /**
         * Takes the order ID from the order's id field and passes the order along, so the details
         * screen can draw it before its own fetch finishes.
         */
        fun startActivity(activity: Activity, categoryId: String, orderDetailResp: OrderDetailResp) {
            startActivity(activity, categoryId, orderDetailResp.id, orderDetailResp)
        }

        /**
         * When orderDetailResp is null, only the two IDs are sent, and the page stays blank until
         * the refresh loads the order.
         */
        fun startActivity(activity: Activity, categoryId: String, orderId: String, orderDetailResp: OrderDetailResp?) {
            val intent = Intent(activity, UserOrderDetailActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("orderId", orderId)
            if (orderDetailResp != null) {
                intent.putExtra("order", orderDetailResp)
            }
            startActivity(activity, intent, true)
        }
    }

    //爱心订单详情
    private var orderDetailResp: OrderDetailResp? = null
    //爱心订单类别ID
    private var categoryId: String = ""
    //爱心订单ID
    private var orderId: String = ""

    // ---------------------------------------------------------------------------------------------------- override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_order_detail)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        btnPay.setOnClickListener(this)
        btnTrackInfo.setOnClickListener(this)
        // Missing extras become empty strings; an empty categoryId then falls into the non-"3"
        // layout branch of displayInfo.
        categoryId = intent.getStringExtra("categoryId") ?: ""
        orderId = intent.getStringExtra("orderId") ?: ""
        if (intent.hasExtra("order")) {
            // If the cast fails, orderDetailResp stays null and the page depends on the fetch
            // instead.
            orderDetailResp = try {
                intent.getSerializableExtra("order") as OrderDetailResp
            } catch (e: Exception) {
                null
            }
        }
        // Without an order ID there is nothing to request, so the screen closes before any refresh
        // listener is set.
        if (orderId.isEmpty()) {
            finish()
            return
        }
        // Each fetch needs the logged-in user's id. With no user, it opens login and stops the
        // spinner itself, because no request will run to stop it.
        smartRefreshLayout.setOnRefreshListener {
            val user = UserDataManager.getInstance().getUserResp(activity)
            if (user == null) {
                LoginActivity.startActivity(this)
                smartRefreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            // Both callbacks end the refresh; on failure, whatever order was already shown stays
            // on screen.
            ApiManager.getInstance().getUserOrderDetail(categoryId, user.id, orderId,
                    onSuccessListener = {
                        smartRefreshLayout.finishRefresh()
                        orderDetailResp = it
                        displayInfo()
                    },
                    onFailListener = { _, _ ->
                        smartRefreshLayout.finishRefresh()
                    },
                    lifecycleOwner = this
            )
        }
        // Draws the order from the extras at once (nothing happens if there is none), then
        // autoRefresh runs the listener above to load fresh data.
        displayInfo()
        smartRefreshLayout.autoRefresh()
    }

    private fun displayInfo() {
        orderDetailResp?.let {
            ivPic.loadImage(UrlConstant.getImagePath(it.photoUrl))
            // Only payStatus "1" counts as paid and hides the pay section; every other value shows
            // it.
            if ("1" == it.payStatus) {
                tvOrderStatus.text = "已支付"
                layoutPay.visibility = View.GONE
            } else {
                tvOrderStatus.text = "未支付"
                layoutPay.visibility = View.VISIBLE
            }
            tvTile.text = it.title
            // The four address parts are joined with no separators.
            tvAddress.text = it.city + it.area + it.street + it.village
            tvOrderTime.text = TimeUtils.getTime(it.createDate)
            if (it.trackInfoList.isNotEmpty()) {
                // Only the first track entry is shown here; btnTrackInfo opens the full list.
                it.trackInfoList.firstOrNull()?.let { trackInfo ->
                    tvTrackInfo.text = trackInfo.content
                }
            }
            tvOrderNo.text = it.orderNo
            tvPayNo.text = it.payOrderNo
            tvHeartChange.text = "" + it.integral
            // Category "3" shows price and quantity. Every other category shows the fundraising
            // target, then either the deadline while endDate (epoch ms) is still in the future, or
            // the amount raised once it has passed.
            if (categoryId == "3") {
                layoutOrderNum.visibility = View.VISIBLE
                layoutTargetAmount.visibility = View.GONE
                tvPrice.text = "" + AppCompat.getMoney(it.price)
                tvNum.text = "" + it.num
                tvPayAmountTitle.text = "订单金额"
            } else {
                layoutOrderNum.visibility = View.GONE
                layoutTargetAmount.visibility = View.VISIBLE
                tvTargetAmount.text = "计划募集金额 ${it.targetAmount}元"
                if (it.endDate > System.currentTimeMillis()) {
                    tvEndTime.text = "截止日期  " + TimeUtils.getTime(it.endDate)
                } else {
                    tvEndTime.text = "已募集金额 ${it.completeAmount}元"
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // If no order has loaded yet, either button triggers a new fetch instead of navigating.
        when {
            v === btnTrackInfo -> {
                orderDetailResp?.let {
                    UserOrderTrackInfoActivity.startActivity(activity, it.trackInfoList)
                } ?: smartRefreshLayout.autoRefresh()
            }
            v === btnPay -> {
                orderDetailResp?.let {
                    // The amount reaches PayActivity as the string form of totalMoney.
                    PayActivity.startActivity(activity, this.categoryId, orderId, it.totalMoney.toString())
                } ?: smartRefreshLayout.autoRefresh()
            }
        }
    }
}
