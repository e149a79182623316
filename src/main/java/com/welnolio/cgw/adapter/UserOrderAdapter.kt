/*
 * Binds a list of OrderDetailResp entries to order rows in a RecyclerView and opens the order
 * detail screen when a row is tapped. onCreateAdapterViewHolder builds one OrderViewHolder per
 * row, passing it the adapter's activity and category. onBindAdapterViewHolder hands the entry at
 * the row's position to setData. The category string is fixed per adapter: it sets the visible
 * parts of each holder once in init, and setData reads it again to decide whether price, quantity
 * and postage are filled. The holder keeps the last bound entry so its click handler can pass it
 * on.
 */
package com.welnolio.cgw.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.milavio.android.support.adapter.BaseRecyclerAdapter
import com.milavio.android.support.utils.TimeUtils
import com.milavio.android.support.widget.AppImageView
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder
import com.milavio.android.support.widget.SingleLineTextView
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.OrderDetailResp
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.ui.user.UserOrderDetailActivity
import com.welnolio.cgw.utils.AppCompat

class UserOrderAdapter(private val activity: Activity, private val data: ArrayList<OrderDetailResp>, private val category: String) : BaseRecyclerAdapter<UserOrderAdapter.OrderViewHolder>(activity) {

    /**
     * Inflates item_user_order and listens for clicks on the whole row; its category is captured
     * at creation and never changes afterwards.
     */
    class OrderViewHolder(private val activity: Activity, parent: ViewGroup?, private val category: String) : BaseViewHolder(activity, parent, R.layout.item_user_order), View.OnClickListener {

        /**
         * Last entry given to setData; it is null until the first bind, and the click handler does
         * nothing while it is null.
         */
        private var data: OrderDetailResp? = null

        init {
            itemView.setOnClickListener(this)
            // These toggles sit in init because category is fixed per holder: "3" shows the
            // order-number block and postage text and sets the first bottom label, while any other
            // value hides both and sets the second label.
            if (category == "3") {
                itemView.findViewById<LinearLayout>(R.id.layoutOrderNum).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvBottomAmountTitle).text = "合计"
                itemView.findViewById<TextView>(R.id.tvPostage).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutOrderNum).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvBottomAmountTitle).text = "捐助"
                itemView.findViewById<TextView>(R.id.tvPostage).visibility = View.GONE
            }
        }

        fun setData(data: OrderDetailResp) {
            this.data = data
            itemView.findViewById<TextView>(R.id.tvAmount).text = "￥ " + AppCompat.getMoney(data.totalMoney)
            itemView.findViewById<TextView>(R.id.tvTile).text = data.title
            // The four address parts are joined with no separator, so city "A", area "B", street
            // "C" and village "D" give "ABCD".
            itemView.findViewById<SingleLineTextView>(R.id.tvAddress).text = data.city + data.area + data.street + data.village
            itemView.findViewById<TextView>(R.id.tvTime).text = TimeUtils.getTime(data.createDate)
            itemView.findViewById<AppImageView>(R.id.ivPic).loadImage(UrlConstant.getImagePath(data.photoUrl))

            // Only a payStatus equal to "1" counts as paid; any other value, including null, gets
            // the unpaid label.
            if ("1" == data.payStatus){
                itemView.findViewById<TextView>(R.id.tvPayStatus).text = "已支付"
            } else {
                itemView.findViewById<TextView>(R.id.tvPayStatus).text = "未支付"
            }

            if (category == "3") {
                // A postage of 0 or less gets the fixed label; a positive postage is formatted
                // through getMoney after the prefix.
                if (data.postage > 0) {
                    itemView.findViewById<TextView>(R.id.tvPostage).text = "含邮费" + AppCompat.getMoney(data.postage)
                } else {
                    itemView.findViewById<TextView>(R.id.tvPostage).text = "包邮"
                }

                itemView.findViewById<TextView>(R.id.tvPrice).text = "" + AppCompat.getMoney(data.price)
                itemView.findViewById<TextView>(R.id.tvNum).text = data.num.toString() + ""
            }
        }

        override fun onClick(v: View?) {
            if (data != null) {
                // The null check above backs the !!, since data is a mutable property that Kotlin
                // cannot smart-cast.
                UserOrderDetailActivity.startActivity(activity, category, data!!)
            }
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): OrderViewHolder {
        return OrderViewHolder(activity, parent, category)
    }

    override fun onBindAdapterViewHolder(holder: OrderViewHolder, position: Int) {
        // position indexes straight into data, so it has to stay below the size reported by
        // getAdapterItemCount.
        holder.setData(data[position])
    }

    override fun getAdapterItemCount(): Int {
        return data.size
    }

    /**
     * Runs on construction, setting the empty notice to the show state before any row is bound.
     */
    init {
        updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW)
    }
}
