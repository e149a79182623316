/*
 * A fragment form collects a fundraising category, a region, an intro of at least 100 characters,
 * up to nine related pictures, a contact name and phone, and one identity photo, then sends them
 * all through ApiManager.publicHelpProject. Each input has its own path into fragment state: the
 * type bottom sheet sets selectCategory, the address dialog sets selectCity and selectArea, and
 * the Boxing image picker reports back through onActivityResult into relevantPicMediaData or
 * verifyMedia. submit checks that state in a fixed order and stops at the first gap. On success it
 * resets every field and label so a new entry can start.
 */
package com.welnolio.cgw.ui.main

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.cocosw.bottomsheet.BottomSheet
import com.welnolio.cgw.R
import com.welnolio.cgw.adapter.PublishRelevantPicAdapter
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.base.BaseFragment
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.dialog.AddressBottomDialog
import com.welnolio.cgw.ui.user.LoginActivity
import com.welnolio.cgw.utils.RegexUtils

import kotlinx.android.synthetic.main.frag_publish.*

class PublishFragment : BaseFragment(), View.OnClickListener {
    // Nothing is loaded lazily here; all setup happens in initViews.
    override fun lazyLoadData() {}
    // Set only by the single-image picker result and cleared after a successful publish; submit
    // refuses to send while it is null.
    private var verifyMedia: BaseMedia? = null
    // The adapter holds this same list instance, and it is also handed to the picker and the
    // detail screen. It is therefore changed in place (clear, addAll, removeAt) and then the
    // adapter is notified; assigning a new list would leave the adapter showing the old one.
    val relevantPicMediaData = arrayListOf<BaseMedia>()

    private val publishRelevantPicAdapter by lazy {
        // A true operation deletes the picture at position; false opens the detail screen with the
        // whole list, and position is not passed on.
        PublishRelevantPicAdapter(mContext, relevantPicMediaData) { position, operation ->
            if (operation) {
                delRelevantPic(position)
            } else {
                PhotoDetailActivity.startActivity(activity!!, relevantPicMediaData)
            }

        }
    }
    // Holds the category code from the type sheet; an empty string means nothing is chosen yet,
    // which submit checks.
    private var selectCategory = ""
    private var selectCity = ""
    private var selectArea = ""
    private val bottomDialog by lazy {
        AddressBottomDialog(activity!!, this).apply {
            // Only the city and county names are kept for submission; province and street only
            // appear in the label. The county is optional, but submit rejects an empty selectCity.
            // Both are cleared first, so a level the new choice lacks is not kept from the last one.
            setOnAddressSelectedListener { province, city, county, street ->
                dismiss()
                selectCity = ""
                selectArea = ""
                val stringBuilder = StringBuilder()
                if (province != null) {
                    stringBuilder.append(province.name)
                }
                if (city != null) {
                    stringBuilder.append(city.name)
                    selectCity = city.name
                }
                if (county != null) {
                    stringBuilder.append(county.name)
                    selectArea = county.name
                }
                if (street != null) {
                    stringBuilder.append(street.name)
                }
                // An empty builder means every level came back null, so the placeholder label is
                // restored.
                if (stringBuilder.isEmpty()) {
                    this@PublishFragment.tvRegion.text = "请选择"
                } else {
                    this@PublishFragment.tvRegion.text = stringBuilder.toString()
                }
            }
        }
    }
    // The menu item id is mapped to a category code and a label only in these three branches. Any
    // other id falls through and leaves the previous choice in place.
    private val typeBottomSheet by lazy {
        BottomSheet.Builder(activity!!).title("筹款类别")
            .sheet(R.menu.menu_publish_help_project_type)
            .listener { _, which ->
                when (which) {
                    R.id.typeMedical -> {
                        selectCategory = "2"
                        tvType.setText(R.string.medical)
                    }
                    R.id.typeEdu -> {
                        selectCategory = "1"
                        tvType.setText(R.string.edu)
                    }
                    R.id.typeIndustry -> {
                        selectCategory = "3"
                        tvType.setText(R.string.industry)
                    }
                }
            }
            .build()
    }

    override fun initViews() {
        // The adapter check makes this setup run once per RecyclerView instance, so a repeated
        // call does not add a second TextWatcher or reset the adapter.
        if (rvRelevantPic.adapter == null) {
            btnRegion.setOnClickListener(this)
            btnType.setOnClickListener(this)
            btnRelevantPic.setOnClickListener(this)
            btnSubmit.setOnClickListener(this)
            btnVerify.setOnClickListener(this)
            rvRelevantPic.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            rvRelevantPic.adapter = publishRelevantPicAdapter

            etIntro.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Shows the intro length in characters, the same count that submit compares
                    // against 100.
                    tvNumOfIntroWords.text = "${etIntro.text.length}"
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }
    }

    // Checks run in this order: login, category, city, intro length, pictures, name, phone
    // present, phone format, identity photo. The first failure shows a toast, may focus its field,
    // and returns without sending. For example, a 99-character intro stops at the fourth check
    // even if the identity photo is also missing.
    private fun submit() {
        val userResp = UserDataManager.getInstance().getUserResp(mContext)
        if (userResp == null) {
            toast(R.string.notice_login)
            // A missing user session opens the login screen and abandons this submission; nothing
            // is sent.
            LoginActivity.startActivity(activity!!)
            return
        }
        if (TextUtils.isEmpty(selectCategory)) {
            toast("请先选择筹款类别")
            return
        }
        if (TextUtils.isEmpty(selectCity)) {
            toast("请先选择所属地区")
            return
        }
        val intro = etIntro.text.toString()
        if (intro.length < 100) {
            toast("筹款简介不能低于100字")
            etIntro.requestFocus()
            return
        }
        if (relevantPicMediaData.isEmpty()) {
            toast("请选择相关图片")
            return
        }
        val name = etName.text.toString()
        if (TextUtils.isEmpty(name)) {
            toast("请输入联系人")
            etName.requestFocus()
            return
        }
        val phone = etPhone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            toast("请输入联系电话")
            etPhone.requestFocus()
            return
        }
        if (!RegexUtils.isMobilePhoneNumber(phone)) {
            toast("请输入正确的联系电话")
            etPhone.requestFocus()
            return
        }
        if (verifyMedia == null) {
            toast("请选择身份证或户口本照片")
            return
        }
        showProgressDialog("发布中")
        // verifyMedia was checked for null a few lines above within the same call, which is why it
        // is forced non-null here.
        ApiManager.getInstance().publicHelpProject(userResp.id, selectCategory,
                selectCity, selectArea, relevantPicMediaData, intro, name, phone, verifyMedia!!,
                {
                    // On success the form returns to its initial state: texts, pictures, identity
                    // photo, selections and labels. The picture strip is hidden rather than
                    // refreshed.
                    dismissProgressDialog()
                    toast("发布成功")
                    etIntro.setText("")
                    etName.setText("")
                    etPhone.setText("")
                    relevantPicMediaData.clear()
                    verifyMedia = null
                    selectCategory = ""
                    selectCity = ""
                    selectArea = ""
                    rvRelevantPic.visibility = View.GONE
                    tvType.setText("请选择")
                    tvRegion.setText("请选择")
                    ivVerify.setImageDrawable(null)
                },
                { errno, error ->
                    dismissProgressDialog()
                    // On failure only the progress dialog is closed and the message shown; all
                    // entered data stays so the user can retry.
                    toast(error)
                }, this)
    }

    // Called from the adapter's delete callback. With one picture left, deleting position 0
    // empties the list and hides the strip.
    fun delRelevantPic(position: Int) {
        relevantPicMediaData.removeAt(position)
        publishRelevantPicAdapter.notifyDataSetChanged()
        rvRelevantPic.visibility = if (relevantPicMediaData.isEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * These codes tell onActivityResult which of the two picker launches is returning.
         */
        val REQUEST_CODE_RELEVANT_PIC = 0x001
        val REQUEST_CODE_VERIFY_PIC = 0x002
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by equality against the layout's view properties.
        when (v) {
            btnRegion -> {
                bottomDialog.show()
            }
            btnType -> {
                typeBottomSheet.show()
            }
            btnSubmit -> {
                submit()
            }
            btnRelevantPic -> {
                val config = BoxingConfig(BoxingConfig.Mode.MULTI_IMG)
                        .withMaxCount(9)
                // Passing the current list preselects those pictures in the picker; at most nine
                // can be chosen.
                Boxing.of(config).withIntent(context, BoxingActivity::class.java, relevantPicMediaData).start(this, REQUEST_CODE_RELEVANT_PIC)
            }
            btnVerify -> {
                val config = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
                        .needCamera(R.drawable.ic_boxing_camera)
                // One image is allowed, with a camera entry, and no earlier choice is preselected.
                Boxing.of(config).withIntent(context, BoxingActivity::class.java).start(this, REQUEST_CODE_VERIFY_PIC)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results or results without data are ignored, so the previous selection stays.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_RELEVANT_PIC -> {
                    val pics = Boxing.getResult(data)
                    if (pics != null) {
                        // The picker result replaces the selection instead of adding to it,
                        // because the picker started with the current pictures. If 3 were chosen
                        // and the user ends with 5, the list holds 5, not 8.
                        relevantPicMediaData.clear()
                        relevantPicMediaData.addAll(pics)
                        rvRelevantPic.visibility = if (relevantPicMediaData.isEmpty()) View.GONE else View.VISIBLE
                        publishRelevantPicAdapter.notifyDataSetChanged()
                    }
                }
                REQUEST_CODE_VERIFY_PIC -> {
                    val photo = Boxing.getResult(data)
                    if (photo != null) {
                        // In single mode the first result becomes the identity photo and is shown
                        // as a preview.
                        verifyMedia = photo[0]
                        ivVerify.loadImage(photo[0].path)
                    }
                }
            }
        }
    }


    // Supplies the layout that BaseFragment inflates for this screen.
    override fun getLayoutId(): Int {
        return R.layout.frag_publish
    }

}
