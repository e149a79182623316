/*
 * Collects a real name, an ID-card number and three ID-card photos (front, back and held in hand),
 * then sends them to ApiManager.personalRealNameAuth. Each photo button opens the Boxing picker
 * with its own request code; onActivityResult passes the first returned item to
 * pickIdCardImageResult, which stores it in the matching media field and shows a preview. submit
 * reads those three fields together with the text inputs. It stops at the first failed check, then
 * shows a progress dialog while the upload runs and closes the screen after success.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.View

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.utils.RegexUtils
import kotlinx.android.synthetic.main.activity_personal_real_name_auth.*

class PersonalRealNameAuthActivity : BaseActivity() {

    // These codes also identify the photo slots: the value given to pickIdCardImage comes back in
    // onActivityResult and decides which field and preview receive the image.
    companion object {
        const val REQUEST_CODE_PIC_ID_CARD_FRONT = 1
        const val REQUEST_CODE_PIC_ID_CARD_BACK = 2
        const val REQUEST_CODE_PIC_ID_CARD_HOLD = 3
        fun startActivity(activity: Activity) {
            BaseActivity.startActivity(activity, Intent(activity, PersonalRealNameAuthActivity::class.java), true)
        }
    }

    // Lazy, so the config is built on the first pick and reused after that. Single-image mode with
    // a camera entry means one result item is expected.
    private val boxConfig: BoxingConfig by lazy {
        BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(R.drawable.ic_boxing_camera)
    }

    // Each stays null until the picker returns for its slot. Picking again for the same slot
    // replaces the earlier choice.
    private var idCardFrontMedia: BaseMedia? = null
    private var idCardBackMedia: BaseMedia? = null
    private var idCardHoldMedia: BaseMedia? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_real_name_auth)
        displayHomeAsUpEnabled()
        initViews()
    }

    override fun initViews() {
        btnIdCardFront.setOnClickListener(this)
        btnIdCardBack.setOnClickListener(this)
        btnIdCardHold.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        // Only restricts which characters can be typed; the number's format is checked later by
        // RegexUtils in submit.
        etIdCard.keyListener = DigitsKeyListener.getInstance(getString(R.string.input_id_card_digits))
    }

    // Started for a result, so the chosen image reaches onActivityResult tagged with requsetCode.
    private fun pickIdCardImage(requsetCode: Int) {
        Boxing.of(boxConfig)
            .withIntent(getContext(), BoxingActivity::class.java)
            .start(this, requsetCode)
    }

    // A code outside the three constants matches no branch and stores nothing.
    private fun pickIdCardImageResult(media: BaseMedia, requsetCode: Int) {
        when (requsetCode) {
            REQUEST_CODE_PIC_ID_CARD_FRONT -> {
                idCardFrontMedia = media
                ivIdCardFront.loadImage(media.path)
            }
            REQUEST_CODE_PIC_ID_CARD_BACK -> {
                idCardBackMedia = media
                ivIdCardBack.loadImage(media.path)
            }
            REQUEST_CODE_PIC_ID_CARD_HOLD -> {
                idCardHoldMedia = media
                ivIdCardHold.loadImage(media.path)
            }
        }
    }

    private fun submit() {
        // Login is checked first, so a user without a stored session goes to LoginActivity before
        // any field is validated.
        val userResp = UserDataManager.getInstance().getUserResp(this)
        if (userResp == null) {
            toast(R.string.notice_login)
            LoginActivity.startActivity(this)
            return
        }

        val realName = etRealName.text.toString()
        if (TextUtils.isEmpty(realName)) {
            toast(R.string.notice_real_name_empty)
            etRealName.requestFocus()
            return
        }

        val idCardNo = etIdCard.text.toString()
        // A failed check shows a toast, moves focus to the field and stops the submit.
        if (!RegexUtils.isIdCard(idCardNo)) {
            toast(R.string.notice_id_card_error)
            etIdCard.requestFocus()
            return
        }

        // Photos are checked in the order front, back, hold, and only the first missing one is
        // reported.
        if (idCardFrontMedia == null) {
            toast("请选择身份证正面照片")
            return
        }

        if (idCardBackMedia == null) {
            toast("请选择身份证反面照片")
            return
        }

        if (idCardHoldMedia == null) {
            toast("请选择手持身份证照片")
            return
        }

        showProgressDialog("提交认证中")
        // The non-null assertions on the three media fields rest on the checks just above.
        ApiManager.getInstance().personalRealNameAuth(
            userResp.id,
            realName,
            idCardNo,
            idCardFrontMedia!!,
            idCardBackMedia!!,
            idCardHoldMedia!!,
            {
                // On success the progress dialog closes first; then the notice button both
                // dismisses the dialog and finishes the activity.
                dismissProgressDialog()
                showNoticeDialog("", "提交成功，请等待审核", {
                    it.dismiss()
                    finish()
                })
            },
            { code, msg ->
                dismissProgressDialog()
                // On failure the screen stays open with its inputs and photos kept, so the user
                // can submit again.
                showNoticeDialog(msg)
            },
            this
        )
    }

    // Views are matched by reference rather than by id.
    override fun onClick(v: View?) {
        when {
            v == btnIdCardFront -> pickIdCardImage(REQUEST_CODE_PIC_ID_CARD_FRONT)
            v == btnIdCardBack -> pickIdCardImage(REQUEST_CODE_PIC_ID_CARD_BACK)
            v == btnIdCardHold -> pickIdCardImage(REQUEST_CODE_PIC_ID_CARD_HOLD)
            v == btnSubmit -> submit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or a missing intent leaves any earlier photo in its slot unchanged.
        if (data != null && resultCode  == Activity.RESULT_OK) {
            val result = Boxing.getResult(data)
            // Only result[0] is used, which fits the single-image config.
            if (result != null && result.isNotEmpty()) {
                if (requestCode == REQUEST_CODE_PIC_ID_CARD_FRONT) {
                    pickIdCardImageResult(result[0], REQUEST_CODE_PIC_ID_CARD_FRONT)
                } else if (requestCode == REQUEST_CODE_PIC_ID_CARD_BACK) {
                    pickIdCardImageResult(result[0], REQUEST_CODE_PIC_ID_CARD_BACK)
                } else if (requestCode == REQUEST_CODE_PIC_ID_CARD_HOLD) {
                    pickIdCardImageResult(result[0], REQUEST_CODE_PIC_ID_CARD_HOLD)
                }
            }
        }
    }
}
