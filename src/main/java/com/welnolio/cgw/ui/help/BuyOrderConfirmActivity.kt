/*
 * Shows the order confirmation screen for a help project product: it reads the project from the
 * launching intent, shows price, postage and totals, and lets the user set a quantity, a delivery
 * address and a message. Each quantity change recomputes the goods and total prices. The shown
 * total is then read back as text to fill the heart amount fields. A default address is fetched
 * from the server once the pay button is posted, and the address manager screen can replace it.
 * Paying needs a logged-in user and a chosen address, submits the order and hands the result to
 * PayActivity.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.milavio.android.support.widget.AppImageView
import com.milavio.android.support.widget.SingleLineTextView
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.api.resp.UserAddressResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.ui.user.ReceivingAddressManagerActivity
import com.welnolio.cgw.utils.AppCompat
import com.welnolio.cgw.utils.MoneyUtils
import com.welnolio.cgw.widget.NumberPickerView

/**
 * 帮助项目产品订单确认页面
 */
class BuyOrderConfirmActivity : BaseActivity(), View.OnClickListener {

    /**
     * Project being ordered, taken from the "helpProject" extra; initViews finishes the page when
     * the extra cannot be read.
     */
    private var helpProject: HelpProjectResp? = null
    /**
     * Delivery address; stays null until the default address request succeeds or the address
     * manager returns one, and pay refuses to submit while it is null.
     */
    private var selectedAddress: UserAddressResp? = null
    private var money = 0f
    /**
     * Postage is added once to the total, whatever the quantity.
     */
    private var postage = 0f

    companion object {

        /**
         * Request code for the address manager; onActivityResult acts only on results carrying
         * this code.
         */
        const val REQUEST_CODE_SELECT_ADDRESS = 1

        /**
         * 启动当前Activity
         */
        fun startActivity(activity: Activity, helpProjectResp: HelpProjectResp) {
            val intent = Intent(activity, BuyOrderConfirmActivity::class.java)
            // The key must match the one initViews reads back.
            intent.putExtra("helpProject", helpProjectResp)
            BaseActivity.startActivity(activity, intent, true)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_order_confirm)
        //左上角返回按钮
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        try {
            // A missing extra, or one of another type, makes this cast throw, and the catch below
            // turns that into finish().
            helpProject = intent.getSerializableExtra("helpProject") as HelpProjectResp
            if (helpProject == null) {
                finish()
                return
            }
        } catch (e: Exception) {
            finish()
            return
        }
        //产品信息展示
        helpProject?.let {
            findViewById<AppImageView>(R.id.ivPic).loadImage(UrlConstant.getImagePath(it.coverImgUrl))
            findViewById<TextView>(R.id.tvTitle).text = it.title
            findViewById<SingleLineTextView>(R.id.tvPrice).text = it.price.toString() + ""
            // Stored before the total line below, which adds it to the price for the starting
            // quantity of 1.
            postage = it.postage
            findViewById<TextView>(R.id.tvPostage).text = "+ ${AppCompat.getMoney(it.postage)} 元"
            findViewById<TextView>(R.id.tvPriceUnit).text = it.priceUnit.toString() + ""
            findViewById<TextView>(R.id.tvGoodsPrice).text = ("" + AppCompat.getMoney(it.price))
            findViewById<TextView>(R.id.tvTotalPrice).text = ("" + AppCompat.getMoney(it.price + postage))
        }
        //化缘数量
        findViewById<NumberPickerView>(R.id.numberPicker)
                .setMaxValue(99)
                .setCurrentInventory(99)
                .setMinDefaultNum(1).setCurrentNum(1)
        findViewById<NumberPickerView>(R.id.numberPicker).setmOnClickInputListener(object :NumberPickerView.OnClickInputListener{
            override fun onWarningForInventory(inventory: Int) {
                Toast.makeText(activity , "超过最大库存" , Toast.LENGTH_SHORT).show()
            }

            override fun onWarningMinInput(minValue: Int) {
                Toast.makeText(activity , "低于最小设定值" , Toast.LENGTH_SHORT).show()
            }

            override fun onWarningMaxInput(maxValue: Int) {
                Toast.makeText(activity , "超过最大限制量" , Toast.LENGTH_SHORT).show()
            }

            override fun onNumChanged(newNum: Int) {
                helpProject?.let {
                    // Recomputes from the unit price times the new quantity, with postage added
                    // once to the total; for example, price 10, quantity 2 and postage 5 give 20
                    // and 25.
                    findViewById<TextView>(R.id.tvGoodsPrice).text = ("" + AppCompat.getMoney(it.price * newNum))
                    findViewById<TextView>(R.id.tvTotalPrice).text = ("" + AppCompat.getMoney(it.price * newNum + postage))
                    // Must follow the total update, because showHeartAddInfo reads the total back
                    // from tvTotalPrice.
                    showHeartAddInfo()
                }
            }

        })

        //设置默认地址
        findViewById<TextView>(R.id.btnPay).post{
            // Runs once the pay button's posted message is handled; nothing is fetched when no
            // user is stored.
            var resp = UserDataManager.getInstance().getUserResp(this)
            resp?.let {
                showProgressDialog("获取用户默认地址")
                // On failure only the dialog is dismissed, so the address stays empty until the
                // user picks one.
                ApiManager.getInstance().getUserDefaultAddress(it.id , {
                    dismissProgressDialog()
                    selectedAddress = it
                    displayAddressInfo()
                } , {errorCode, msg ->
                    dismissProgressDialog()
                } , this)
            }
        }

        findViewById<TextView>(R.id.btnPay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layoutAddress).setOnClickListener(this)

        // Fills the heart fields for the starting total set above.
        showHeartAddInfo()
    }

    /**
     *  爱心额 与 爱心款
     */
    private fun showHeartAddInfo()
    {
        // Takes the total as already formatted text, so the heart fields show whatever
        // AppCompat.getMoney produced.
        var totalPrice =   findViewById<TextView>(R.id.tvTotalPrice).text.toString()
        try {
            // Conversion errors are swallowed, leaving tvMoney as it was, while tvHeart is still
            // updated.
            findViewById<TextView>(R.id.tvMoney).text = MoneyUtils.convertIntegerToHanStr(totalPrice)
        }catch (ex:Exception){}
        findViewById<TextView>(R.id.tvHeart).text = ("+" + totalPrice)
    }

    /**
     * 展示地址信息
     */
    fun displayAddressInfo() {
        selectedAddress?.let {
            findViewById<TextView>(R.id.tvName).text = it.realname
            findViewById<TextView>(R.id.tvPhone).text = it.mobile
            // Joins the address parts with no separators between them.
            findViewById<TextView>(R.id.tvAddress).text = "收货地址：" + it.province + it.city + it.district + it.address
        }
    }

    /**
     * 生成订单
     */
    private fun pay() {
        // A logged-in user is checked first; without one the login screen opens and no order is
        // sent.
        val resp = UserDataManager.getInstance().getUserResp(this)
        if (resp == null) {
            LoginActivity.startActivity(this)
            return
        }

        // Both project and address must be present; a missing address shows a toast, and a missing
        // project does nothing.
        helpProject?.let { project ->
            //验证地址是否选择
            selectedAddress?.let { address ->
                //购买数量
                val count = findViewById<NumberPickerView>(R.id.numberPicker).numText
                //留言
                val msg = findViewById<EditText>(R.id.etMsg).text.toString()
                //方法，生成订单
                showProgressDialog("生成订单中")
                // Sends the picker's quantity, the message, the anonymous switch state and the
                // address fields. On success the response and the project category go to
                // PayActivity and this page closes. On failure the returned message is shown in a
                // dialog.
                ApiManager.getInstance().addIndustryAssistOrder(project.id, resp.id, resp.loginToken, address.realname, address.mobile
                        , address.province, address.city, address.district, address.address, count, msg,findViewById<Switch>(R.id.swAnonymous).isChecked, {
                    dismissProgressDialog()
                    PayActivity.startActivity(this, it, project.category)
                    finish()
                }, { errorCode, msg ->
                    dismissProgressDialog()
                    showNoticeDialog(msg)
                }, this)
            } ?: toast("请先选择收货地址")
        }
    }

    override fun onClick(v: View?) {
        // Views are matched by looking each one up again, not by comparing ids.
        if (v == this.findViewById<LinearLayout>(R.id.layoutAddress))
        {
            //地址管理

            ReceivingAddressManagerActivity.startActivityForResult(this , REQUEST_CODE_SELECT_ADDRESS)

        } else if (v == this.findViewById<TextView>(R.id.btnPay))
        {
            //支付
            pay()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or ones without data, leave the current address unchanged.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_SELECT_ADDRESS -> {
                    if (data.hasExtra("address")) {
                        try {
                            // A value of another type throws and is ignored, keeping the previous
                            // address.
                            selectedAddress = data.getSerializableExtra("address") as UserAddressResp
                            displayAddressInfo()
                        } catch (ex: Exception) {

                        }
                    }
                }
            }
        }
    }
}
