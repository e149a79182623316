/*
 * Lets the signed-in user edit their name, gender and avatar, then saves the changes to the server
 * and to the locally stored user. initViews fills the form from the stored user record. Tapping
 * the avatar opens a single-image picker with square cropping, and onActivityResult keeps the
 * chosen image in avaterMedia. submit validates the form, uploads through ApiManager, writes the
 * returned values back into the same stored user object, and broadcasts UserInfoChangeEvent before
 * closing.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.config.BoxingCropOption
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.utils.BoxingFileHelper
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.milavio.android.support.reactivex.RxBus
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.bean.event.UserInfoChangeEvent
import com.welnolio.cgw.constants.AppConstant
import com.welnolio.cgw.constants.UrlConstant
import com.welnolio.cgw.manager.UserDataManager
import kotlinx.android.synthetic.main.activity_user_profile_setting.*
import java.util.Locale

class UserProfileSettingActivity :BaseActivity(){

    companion object {
        /**
         * Request code for the image picker; onActivityResult only handles results that carry this
         * value.
         */
        val REQUEST_CODE_PICK_PIC=0x002

        /**
         * Opens the screen through BaseActivity's own launcher rather than a plain startActivity.
         */
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, UserProfileSettingActivity::class.java)
            BaseActivity.startActivity(activity, intent, true)
        }
    }
    /*更换后的头像 */
    private var avaterMedia: BaseMedia?=null

    /**
     * The layout must be set before initViews, because initViews reaches views through the
     * synthetic layout properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_setting)
        displayHomeAsUpEnabled()
        initViews()
    }

    /**
     * The click listeners are attached before the user check. When no stored user exists, the
     * screen closes before any field is filled.
     */
    override fun initViews() {
        btnSubmit.setOnClickListener(this)
        ivUserAvater.setOnClickListener(this)
        //原头像
        val tmpUserResp = UserDataManager.getInstance().getUserResp(this)
        if (tmpUserResp == null) {
            finish()
            return
        }

        ivUserAvater.loadImage(UrlConstant.getImagePath(tmpUserResp.headImgUrl), R.drawable.ic_default_user_avater, R.drawable.ic_default_user_avater)
        etName.setText(tmpUserResp.username)
        etName.setSelection(etName.text.length)
        // Any gender value other than SEX_MALE selects the female button, including unset values.
        when (tmpUserResp.gender) {
            AppConstant.SexConstant.SEX_MALE -> rgSex.check(R.id.rbMale)
            else -> rgSex.check(R.id.rbFemale)
        }
    }

    /**
     * Re-reads the stored user instead of reusing the copy from initViews, and sends the user to
     * login if it is gone by now.
     */
    private fun submit() {
        val tmpUserResp=UserDataManager.getInstance().getUserResp(this)
        if(tmpUserResp==null){
            LoginActivity.startActivity(this)
            return
        }

        val name=etName.text.toString()
        // This only rejects an empty string, so a name made only of spaces still passes.
        if(TextUtils.isEmpty(name)){
            toast("请输入姓名")
            etName.requestFocus()
            return
        }
        val sex=if (rgSex.checkedRadioButtonId==R.id.rbMale) AppConstant.SexConstant.SEX_MALE else AppConstant.SexConstant.SEX_FEMALE

        showProgressDialog("保存中")

        // Both the newly picked image (null when the avatar was not changed) and the current image
        // URL are sent. On success, the callback receives the image URL to store.
        ApiManager.getInstance().updateUserInfo(tmpUserResp.id,name,sex,avaterMedia,tmpUserResp.headImgUrl,{ headerImgUrl->

            tmpUserResp.username=name
            // An empty returned URL keeps the old avatar path, so saving without a new image does
            // not clear it.
            if(TextUtils.isEmpty(headerImgUrl)==false){
                tmpUserResp.headImgUrl=headerImgUrl
            }
            tmpUserResp.gender=sex
            UserDataManager.getInstance().saveUserInfo(getActivity(),tmpUserResp)
            // Other screens listening on RxBus learn here that the stored user changed. This is
            // sent only after saveUserInfo has persisted it.
            RxBus.send(UserInfoChangeEvent())

            dismissProgressDialog()
            showNoticeDialog("","保存成功") { dialog ->
                dialog.dismiss()
                finish()
            }
        }, { _, msg ->
            dismissProgressDialog()
            showNoticeDialog(msg)
        },this)
    }

    /**
     * Views are matched by identity, so other clicks are ignored.
     */
    override fun onClick(v: View?) {
        when(v){
            btnSubmit->submit()
            ivUserAvater->{
                // An empty cache directory means there is nowhere to write the cropped file, so
                // the picker is not opened.
                val cacheDirPath = BoxingFileHelper.getCacheDir(this)
                if (TextUtils.isEmpty(cacheDirPath)) {
                    toast(R.string.boxing_storage_deny)
                    return
                }
                // The crop output path is unique per tap, named from the current time, e.g.
                // 1700000000000.png inside the cache directory.
                val uri = Uri.Builder()
                        .scheme("file")
                        .appendPath(cacheDirPath)
                        .appendPath(String.format(Locale.CHINA, "%s.png", System.currentTimeMillis()))
                        .build()

                // The crop is locked to a 1:1 ratio and limited to 1024×1024 pixels, so the avatar
                // is always square.
                val config = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(R.drawable.ic_boxing_camera)
                        .withCropOption(BoxingCropOption.with(uri)
                                .aspectRatio(1.0f, 1.0f)
                                .withMaxResultSize(1024, 1024))

                Boxing.of(config).withIntent(this, BoxingActivity::class.java).start(this, REQUEST_CODE_PICK_PIC)
            }
        }
    }

    /**
     * Cancelled picks and results without data are ignored, so the previous avatar choice stays.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PICK_PIC -> {
                    //select one pic
                    val refs = Boxing.getResult(data)
                    if (refs != null) {
                        // Single-image mode is configured, so only the first result is used. It is
                        // shown at once, but it is uploaded only on submit.
                        avaterMedia=refs[0]
                        ivUserAvater.loadImage(refs[0].path)
                    }
                }

            }
        }
    }
}
