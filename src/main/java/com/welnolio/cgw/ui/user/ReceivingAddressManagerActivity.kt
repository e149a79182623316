/*
 * Shows the signed-in user's receiving addresses in a paged pull-to-refresh list, with
 * set-default, edit, delete and add actions, and can also serve as a picker that returns one
 * address to its caller. The refresh and load-more listeners set currentPage and call getData,
 * whose success handler fills the data list shared with the adapter. Set-default and delete do not
 * change that list directly: on success they post a UserAddressChangeEvent, and the subscription
 * made in onCreate answers it with autoRefresh, which reloads from page 1. Every server call first
 * checks for a stored user and opens LoginActivity if there is none.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.milavio.android.support.reactivex.RxBus
import com.milavio.android.support.reactivex.registerInBus
import com.milavio.android.support.widget.RecyclerView.RecycleViewLinearDivider
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.UserAddressListAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.UserAddressResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.bean.event.UserAddressChangeEvent
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.manager.UserDataManager
import com.scwang.smartrefresh.layout.constant.RefreshState

import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_receiving_address_manager.*


class ReceivingAddressManagerActivity : BaseActivity() {

    // When true, clicking an address returns it to the caller as the result
    private var isSelectAddress: Boolean = false

    // Backs the adapter: a refresh clears it and each page is appended, so the positions passed to
    // the click callbacks index straight into it.
    private val data = ArrayList<UserAddressResp>()

    // Lazy because onAddressClickListener is declared further down; an eager initializer here
    // would run before that property is set and pass null.
    private val adapter: UserAddressListAdapter by lazy {
        UserAddressListAdapter(getActivity(), data, onAddressClickListener)
    }

    // One-based page number: a refresh resets it to 1, load-more raises it before the request, and
    // a failed load-more lowers it again.
    private var currentPage: Int = 1
    private var pageSize: Int = AppConstant.DEFAULT_PAGE_SIZE

    companion object {

        /**
         * Opens the list without the extra, so isSelectAddress stays false and tapping an address
         * does nothing.
         */
        fun startActivity(activity: Activity) {
            var intent = Intent(activity, ReceivingAddressManagerActivity::class.java)
            BaseActivity.startActivity(activity, intent, true)
        }

        /**
         * Select mode: the caller gets the tapped address back in onActivityResult under the
         * request code it passed.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int) {
            var intent = Intent(activity, ReceivingAddressManagerActivity::class.java)
            intent.putExtra("isSelectAddress", true)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receiving_address_manager)
        displayHomeAsUpEnabled()

        isSelectAddress = intent.getBooleanExtra("isSelectAddress", false)

        initViews()

        // Any UserAddressChangeEvent on the bus, including the ones sent after set-default or
        // delete, reloads the list on the main thread.
        RxBus.rxBus
                .ofType(UserAddressChangeEvent::class.java)
                .registerInBus({
                    smartRefreshLayout.autoRefresh()
                },
                AndroidSchedulers.mainThread(), this, this
        )
    }

    override fun initViews() {
        btnAdd.setOnClickListener(this)

        rvAddress.layoutManager = LinearLayoutManager(getActivity())
        rvAddress.addItemDecoration(RecycleViewLinearDivider(getActivity(), RecyclerView.VERTICAL))
        rvAddress.adapter = adapter

        smartRefreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            currentPage++
            getData()
        }

        // Starts the first load in the refreshing state, so getData's success branch clears data
        // and ends the refresh.
        smartRefreshLayout.autoRefresh()
    }

    private val onAddressClickListener: UserAddressListAdapter.OnAddressClickListener = object : UserAddressListAdapter.OnAddressClickListener {
        override fun onAddressClicked(position: Int) {
            if (isSelectAddress) {
                val data = Intent()
                // The caller reads the result under "address".
                data.putExtra("address", this@ReceivingAddressManagerActivity.data.get(position))
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

        override fun onDefaultSelcted(position: Int) {
            changeDefaultAddress(position)
        }

        override fun onEditClicked(position: Int) {
            ReceivingAddressAddActivity.startActivityForEdit(getActivity(), data[position])
        }

        override fun onDelClicked(position: Int) {
            delAddress(position)
        }

    }

    // Sends only isDefault = true with every other field null. The list is not edited here; the
    // event sent on success makes the reload show the new default.
    private fun changeDefaultAddress(position: Int) {
        val addressResp = data[position]
        val userResp = UserDataManager.getInstance().getUserResp(this);
        if (userResp == null) {
            LoginActivity.startActivity(this)
            return
        }
        showProgressDialog("修改中")
        ApiManager.getInstance().updateUserAddress(userResp.id, addressResp.id,
                realname = null, mobile = null, province = null, city = null, district = null,
                address = null, isDefault = true, onSuccessListener = {
            dismissProgressDialog()
            toast("修改成功")
            RxBus.send(UserAddressChangeEvent())
        }, onFailListener = { errorCode, errorMsg ->
            dismissProgressDialog()
            showNoticeDialog(errorMsg)
        }, lifecycleOwner = this)
    }

    // The deleted row is not removed from data here; it disappears when the event on success
    // triggers a reload.
    private fun delAddress(position: Int) {
        val addressResp = data[position]
        val userResp = UserDataManager.getInstance().getUserResp(this);
        if (userResp == null) {
            LoginActivity.startActivity(this)
            return
        }
        showProgressDialog("删除中")
        ApiManager.getInstance().delUserAddress(userResp.id, addressResp.id,
                onSuccessListener = {
                    dismissProgressDialog()
                    toast("删除成功")
                    RxBus.send(UserAddressChangeEvent())
                }, onFailListener = { errorCode, errorMsg ->
            dismissProgressDialog()
            showNoticeDialog(errorMsg)
        }, lifecycleOwner = this)
    }

    // The layout's current state decides what happens to the result: while refreshing, data is
    // cleared before the new page is added, and while loading it is appended. A page shorter than
    // DEFAULT_PAGE_SIZE marks no more data, which stops further load-more calls. For example, if
    // that size is 10 and 7 items come back, the list ends there.
    private fun getData() {
        val userResp = UserDataManager.getInstance().getUserResp(this);
        if (userResp == null) {
            // Both are closed because getData may have been started by either a refresh or a
            // load-more.
            smartRefreshLayout.finishRefresh(false)
            smartRefreshLayout.finishLoadMore(false)
            LoginActivity.startActivity(this)
            return
        }
        ApiManager.getInstance().getUserAddress(userResp.id, currentPage, pageSize,
                onSuccessListener = {
                    val isNoMoreData = it.size < AppConstant.DEFAULT_PAGE_SIZE
                    if (RefreshState.Refreshing == smartRefreshLayout.state) {
                        smartRefreshLayout.finishRefresh()
                        data.clear()
                    } else if (RefreshState.Loading == smartRefreshLayout.state) {
                        smartRefreshLayout.finishLoadMore()
                    }
                    smartRefreshLayout.setNoMoreData(isNoMoreData)
                    data.addAll(it)
                    adapter.notifyDataSetChanged()
                },
                onFailListener = { errorCode, errorMsg ->
                    if (RefreshState.Refreshing == smartRefreshLayout.state) {
                        smartRefreshLayout.finishRefresh(false)
                    } else if (RefreshState.Loading == smartRefreshLayout.state) {
                        smartRefreshLayout.finishLoadMore(false)
                        // The next load-more asks for the failed page again.
                        currentPage--
                    }
                    toast(errorMsg)
                },
                lifecycleOwner = this

        )
    }

    // btnAdd is the only view given this listener, so it is the only case handled.
    override fun onClick(v: View?) {
        when (v) {
            btnAdd -> {
                ReceivingAddressAddActivity.startActivity(this)
            }
        }
    }

}
