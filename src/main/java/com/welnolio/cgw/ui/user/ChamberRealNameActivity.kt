/*
 * Collects a real name, a chamber chosen in SelectChamberActivity, a job picked from a bottom
 * sheet and a phone number, then sends them with ApiManager.chamberCommerceAuth. The chamber comes
 * back through onActivityResult as a serialized ChamberResp, and the job is kept as a numeric code
 * set by the sheet listener. submit checks login, name, chamber, job and phone in that order and
 * stops with a toast at the first one missing. On success a notice dialog closes the screen.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cocosw.bottomsheet.BottomSheet
import com.milavio.android.support.utils.KeyBoardUtils
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.ChamberResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.manager.UserDataManager
import kotlinx.android.synthetic.main.activity_chamber_real_name_auth.*

class ChamberRealNameActivity : BaseActivity(), View.OnClickListener {
    private var selectChamber: ChamberResp? = null
    // -1 means no job chosen yet; submit rejects any value <= 0, so only a pick from the sheet
    // (codes 1 to 6) lets submission go on.
    var chamberJobPosition = -1

    // Built on the first tap of the job button, and activity must be non-null by then. Each menu
    // item stores a fixed code that is sent to the server and sets the label, e.g. picking the
    // director item stores 5. Other item ids leave the code and label unchanged.
    private val jobBottomSheet: BottomSheet by lazy {
        BottomSheet.Builder(activity ?: throw NullPointerException())
                .title("商会职务")
                .sheet(R.menu.menu_chamber_job)
                .listener { dialog, itemId ->
                    when (itemId) {
                        R.id.menu_chamber_job_chairman -> {
                            chamberJobPosition = 1
                            tvChamberJob.setText(R.string.chamber_chairman)
                        }
                        R.id.menu_chamber_job_director -> {
                            chamberJobPosition = 5
                            tvChamberJob.setText(R.string.chamber_director)
                        }
                        R.id.menu_chamber_job_executive_chairman -> {
                            chamberJobPosition = 2
                            tvChamberJob.setText(R.string.chamber_executive_chairman)
                        }
                        R.id.menu_chamber_job_secretary_general -> {
                            chamberJobPosition = 4
                            tvChamberJob.setText(R.string.chamber_secretary_general)
                        }
                        R.id.menu_chamber_job_vice_chairman -> {
                            chamberJobPosition = 3
                            tvChamberJob.setText(R.string.chamber_vice_chairman)
                        }
                        R.id.menu_chamber_member -> {
                            chamberJobPosition = 6
                            tvChamberJob.setText(R.string.chamber_member)
                        }
                    }
                }
                .build()
    }


    companion object {
        /**
         * The same code launches SelectChamberActivity and filters results in onActivityResult.
         */
        private val REQUEST_CODE = 1

        /**
         * Passes realName, which initViews reads; a null or empty name leaves the field editable.
         */
        fun startActivity(activity: Activity, realName: String) {
            val intent = Intent(activity, ChamberRealNameActivity::class.java)
            intent.putExtra("realName", realName)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chamber_real_name_auth)
        displayHomeAsUpEnabled()

        initViews()
    }


    override fun initViews() {
        btnChamber.setOnClickListener(this)
        btnChamberJob.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)


        val realName = intent.getStringExtra("realName")
        // A supplied name is shown and locked, so the submitted name is the caller's.
        if (!realName.isNullOrEmpty()) {
            etRealName.setText(realName)
            etRealName.isEnabled = false
        }

    }

    private fun submit() {
        val userResp = UserDataManager.getInstance().getUserResp(this)
        if (userResp == null) {
            toast(R.string.notice_login)
            return
        }

        // The text is never null here, so this only rejects an empty field; a name of only spaces
        // still passes.
        if (etRealName.text.toString().isNullOrEmpty()) {
            toast("请输入姓名")
            etRealName.requestFocus()
            return
        }

        if (selectChamber == null) {
            toast("请选择所属商会")
            return
        }

        if (chamberJobPosition <= 0) {
            toast("请选择商会职务")
            return
        }

        if (etPhone.text.toString().isNullOrEmpty()) {
            toast("请输入常用手机")
            etPhone.requestFocus()
            return
        }

        // The progress dialog stays up during the async call, and both callbacks below dismiss it.
        KeyBoardUtils.closeKeybord(this, etPhone)
        showProgressDialog("提交资料中")
        // selectChamber was checked non-null above; the job code and the current field texts are
        // sent together with the user id.
        ApiManager.getInstance().chamberCommerceAuth(userResp.id, selectChamber!!.id, chamberJobPosition,
                etRealName.text.toString(), etPhone.text.toString(), {
            dismissProgressDialog()
            showNoticeDialog("", "提交成功，请等待审核") { dialog: Dialog ->
                dialog.dismiss()
                finish()
            }
        }, { code, msg ->
            dismissProgressDialog()
            showNoticeDialog(msg)
        }, this)
    }


    override fun onClick(v: View?) {
        when {
            v == btnChamberJob -> {
                jobBottomSheet.show()
            }
            v == btnChamber -> {
                SelectChamberActivity.startActivityForResult(this, REQUEST_CODE)
            }
            v == btnSubmit -> {
                submit()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any returned intent with this request code and a "chamber"
        // extra is taken. A result without data is ignored.
        if (data != null && requestCode == REQUEST_CODE && data.hasExtra("chamber")) {
            // If the extra is not a ChamberResp, the exception is swallowed and the earlier
            // selection and label stay.
            try {
                selectChamber = data.getSerializableExtra("chamber") as ChamberResp
                println("onActivityResult : selectChamber ${selectChamber!!.title}")
                tvChamber.text = selectChamber!!.title
            } catch (e: Exception) {

            }
        }
    }
}
