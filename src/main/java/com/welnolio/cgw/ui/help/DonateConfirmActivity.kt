/*
 * Confirms a donation to a help project: the project arrives as an intent extra, its details fill
 * the header, and the user picks a preset amount or types one. Preset buttons and typing both end
 * in the amount field, whose watcher trims decimals and mirrors the value into the amount and
 * heart labels. Pressing pay checks login and the minimum amount, then creates an order through
 * ApiManager and hands it to PayActivity, closing this screen.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.milavio.android.support.utils.KeyBoardUtils
import com.milavio.android.support.widget.AppImageView
import com.milavio.android.support.widget.SingleLineTextView
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.HelpProjectResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.utils.MoneyUtils

class DonateConfirmActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in initViews from the "helpProject" extra; submit returns early while it is null.
     */
    private var helpProject: HelpProjectResp? = null
    /**
     * Holds the amount parsed in submit; unparsable input counts as 0 and then goes through the
     * same minimum check.
     */
    private var money = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate_confirm)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        try {
            // A missing or wrong-typed extra makes this cast throw, which the catch below turns
            // into finish().
            helpProject = intent.getSerializableExtra("helpProject") as HelpProjectResp
            if (helpProject == null) {
                finish()
                return
            }
        } catch (e: Exception) {
            finish()
            return
        }
        helpProject?.apply {
            findViewById<AppImageView>(R.id.ivPic).loadImage(UrlConstant.getImagePath(coverImgUrl))
            findViewById<SingleLineTextView>(R.id.tvTitle).text = title
            // Parts are joined with no separator, so "A", "B", "C" become "ABC".
            findViewById<SingleLineTextView>(R.id.tvAddress).text = "${province}${city}${area}${street}${village}"
            findViewById<SingleLineTextView>(R.id.tvTargetAmount).text = "计划募集金额   ${targetAmount} 元"
        }
        findViewById<Button>(R.id.btnPrice10).setOnClickListener(this)
        findViewById<Button>(R.id.btnPrice20).setOnClickListener(this)
        findViewById<Button>(R.id.btnPrice50).setOnClickListener(this)
        findViewById<Button>(R.id.btnPrice100).setOnClickListener(this)


        findViewById<Button>(R.id.btnPrice300).setOnClickListener(this)
        findViewById<Button>(R.id.btnPrice500).setOnClickListener(this)
        findViewById<TextView>(R.id.btnPay).setOnClickListener(this)
        findViewById<EditText>(R.id.etMoney).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Deleting a character edits the Editable and re-enters this callback, so the label
            // updates below run again on the trimmed text.
            override fun afterTextChanged(edt: Editable?) {
                if (edt != null) {
                    val temp = edt.toString()
                    val posDot = temp.indexOf(".")
                    // Keep at most two decimal places
                    if (posDot > 0) {
                        if (temp.length - posDot - 1 > 2) {
                            edt.delete(posDot + 3, posDot + 4)
                        }
                    }
                    // Overwritten at once by showHeartAddInfo, which keeps this raw text only when
                    // conversion throws.
                    findViewById<TextView>(R.id.tvMoney).text = edt.toString()
                    showHeartAddInfo()
                }
            }
        })
    }

    private fun submit() {
        // With no stored user the login screen opens and nothing is submitted.
        val user = UserDataManager.getInstance().getUserResp(this)
        if (user == null) {
            LoginActivity.startActivity(this)
            return
        }
        val helpProject = this.helpProject ?: return
        val money = findViewById<EditText>(R.id.etMoney).text.toString()
        try {
            this.money = money.toFloat()
        } catch (e: Exception) {
            this.money = 0F
        }
        if (this.money < AppConstant.MIN_DONATE_MONEY) {
            toast("最小捐助金额为${AppConstant.MIN_DONATE_MONEY}元")
            return
        }
        KeyBoardUtils.closeKeybord(activity, findViewById<EditText>(R.id.etMoney))
        val donateMsg = findViewById<EditText>(R.id.etMsg).text.toString()
        val anonymous = findViewById<Switch>(R.id.swAnonymous).isChecked
        showProgressDialog("生成订单中")
        // The amount is sent as Float.toString, so typing "10" sends "10.0"; on success this
        // screen finishes after PayActivity opens, and on failure the dialog shows the returned
        // message.
        ApiManager.getInstance().addHelpProjectOrder(helpProject.category, helpProject.id, user.id, user.loginToken, this.money.toString(), donateMsg, anonymous, { order ->
            dismissProgressDialog()
            PayActivity.startActivity(this, order, helpProject.category)
            finish()
        }, { _, msg ->
            dismissProgressDialog()
            showNoticeDialog(msg)
        }, this)
    }

    private fun changeEtMoneyValue(money: String) {
        // setText also fires the watcher, so the two decimal-place trim applies to preset values
        // as well.
        findViewById<EditText>(R.id.etMoney).setText(money)
        showHeartAddInfo()
    }

    /**
     * Reads the current field text rather than a parameter, so it reflects any trimming already
     * done.
     */
    private fun showHeartAddInfo() {
        val money = findViewById<EditText>(R.id.etMoney).text.toString()
        try {
            findViewById<TextView>(R.id.tvMoney).text = MoneyUtils.convertIntegerToHanStr(money)
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tvMoney).text = money
        }
        // Shows the raw text with a plus sign, e.g. "+50", even when the conversion above fails.
        findViewById<TextView>(R.id.tvHeart).text = "+$money"
    }

    override fun onClick(v: View?) {
        // Branches compare the clicked view with freshly looked-up views by equality; any other
        // view does nothing.
        when (v) {
            findViewById<Button>(R.id.btnPrice10) -> {
                changeEtMoneyValue("10")
            }
            findViewById<Button>(R.id.btnPrice20) -> {
                changeEtMoneyValue("20")
            }
            findViewById<Button>(R.id.btnPrice50) -> {
                changeEtMoneyValue("50")
            }
            findViewById<Button>(R.id.btnPrice100) -> {
                changeEtMoneyValue("100")
            }
            findViewById<Button>(R.id.btnPrice300) -> {
                changeEtMoneyValue("300")
            }
            findViewById<Button>(R.id.btnPrice500) -> {
                changeEtMoneyValue("500")
            }
            findViewById<TextView>(R.id.btnPay) -> {
                submit()
            }
        }
    }

    companion object {
        fun startActivity(activity: Activity, helpProjectResp: HelpProjectResp) {
            val intent = Intent(activity, DonateConfirmActivity::class.java)
            // Stored as a Serializable extra under the key initViews reads back.
            intent.putExtra("helpProject", helpProjectResp)
            BaseActivity.startActivity(activity, intent, true)
        }
    }
}
