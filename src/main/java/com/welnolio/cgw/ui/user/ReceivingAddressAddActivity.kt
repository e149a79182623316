/*
 * Adds or edits a shipping address for the logged-in user. If an "address" extra is present,
 * initViews fills the form, keeps the address id and labels the submit button for editing;
 * otherwise it labels the button for adding. A lazily created bottom dialog sets the four region
 * fields and the area label. On submit, the code checks login and the required fields, picks the
 * update or add call by the button label, posts UserAddressChangeEvent on success and finishes.
 */
package com.welnolio.cgw.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.milavio.android.support.reactivex.RxBus
import com.milavio.android.support.utils.KeyBoardUtils
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import com.welnolio.cgw.api.resp.UserAddressResp
import com.welnolio.cgw.base.BaseActivity
import com.welnolio.cgw.bean.event.UserAddressChangeEvent
import com.welnolio.cgw.manager.UserDataManager
import com.welnolio.cgw.ui.dialog.AddressBottomDialog
import kotlinx.android.synthetic.main.activity_receiving_address_add.*

class ReceivingAddressAddActivity : BaseActivity(), View.OnClickListener {

    // Stays null in add mode, and also when the extra cannot be cast to UserAddressResp.
    private var addressResp: UserAddressResp? = null

    private var selectedProvince = ""

    private var selectedCity = ""

    private var selectedCounty = ""

    private var selectedStreet = ""

    // Sent only with the update call; it stays empty in add mode.
    private var addressId = ""

    // The dialog is built on first access from onClick, so it exists only after the area button is
    // tapped; later taps reuse the same instance and listener.
    private val bottomDialog: AddressBottomDialog by lazy {
        val mBottomDialog = AddressBottomDialog(activity!!, this)

        // Each choice replaces all four stored levels; a level that comes back null is left empty.
        mBottomDialog.setOnAddressSelectedListener { province, city, county, town ->
            mBottomDialog.dismiss()
            selectedProvince = ""
            selectedCity = ""
            selectedCounty = ""
            selectedStreet = ""

            // Names are joined with no separator. For example, province "A", city "B" and a null
            // county and town show "AB", and selectedCounty and selectedStreet stay empty.
            val builder = StringBuilder()
            if (province != null) {
                builder.append(province.name)
                selectedProvince = province.name
            }
            if (city != null) {
                builder.append(city.name)
                selectedCity = city.name
            }
            if (county != null) {
                builder.append(county.name)
                selectedCounty = county.name
            }
            if (town != null) {
                builder.append(town.name)
                selectedStreet = town.name
            }
            // If all four levels come back null, the placeholder prompt is shown again.
            if (builder.isEmpty()) {
                tvArea.text = "请选择"
            } else {
                tvArea.text = builder.toString()
            }
        }
        return@lazy mBottomDialog
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receiving_address_add)

        displayHomeAsUpEnabled()

        initViews()
    }

    override fun initViews() {

        btnArea.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)

        if (intent.hasExtra("address")) {
            try {
                // A failed cast is caught here, and the null check below then falls back to add
                // mode.
                addressResp = intent.getSerializableExtra("address") as UserAddressResp
            } catch (e: Exception) {
                addressResp = null
            }
            if (addressResp == null) {
                btnSubmit.text = "添加"
                return
            }
            // The early return above handles null, so these !! assertions hold.
            addressId = addressResp!!.id
            btnSubmit.text = "修改"
            etName.setText(addressResp!!.realname)
            etPhone.setText(addressResp!!.mobile)
            // Only province, city and district are restored. selectedStreet stays empty unless the
            // dialog is reopened, so a resubmit sends the detail text without a street prefix.
            selectedProvince = addressResp!!.province
            selectedCity = addressResp!!.city
            selectedCounty = addressResp!!.district
            etDetailAddress.setText(addressResp!!.address)
            swDefault.isChecked = addressResp!!.isDefaultAddress
        } else {
            btnSubmit.text = "添加"
        }
    }

    companion object {
        /**
         * No extra is attached, so the screen opens in add mode.
         */
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ReceivingAddressAddActivity::class.java))
        }

        /**
         * The address travels as a serializable extra under the key that initViews reads.
         */
        fun startActivityForEdit(activity: Activity, addressResp: UserAddressResp) {
            val intent = Intent(activity, ReceivingAddressAddActivity::class.java)
            intent.putExtra("address", addressResp)
            activity.startActivity(intent)
        }
    }

    private fun submit() {
        // With no stored user, the login screen opens and nothing is validated or sent.
        val userResp = UserDataManager.getInstance().getUserResp(this) ?: run {
            LoginActivity.startActivity(this)
            return
        }

        // Checks run in this order: name, phone, region, detail. The first empty value shows a
        // toast and returns. Only emptiness is tested, so whitespace passes.
        val name = etName.text.toString()
        if (TextUtils.isEmpty(name)) {
            toast("请输入收货人姓名")
            etName.requestFocus()
            return@submit
        }

        val phone = etPhone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            toast("请输入收货人手机号")
            etPhone.requestFocus()
            return@submit
        }

        // Province is the only required region level; city, county and street may be empty.
        if (TextUtils.isEmpty(selectedProvince)) {
            toast("请选择收货人所在地区")
            return@submit
        }

        val detailAddress = etDetailAddress.text.toString()
        if (TextUtils.isEmpty(detailAddress)) {
            toast("请输入收货人详细地址")
            etDetailAddress.requestFocus()
            return@submit
        }

        KeyBoardUtils.closeKeybord(activity, etPhone)

        // The mode is chosen by the label set in initViews, so both places must use the same text
        // or an edit is sent as an add.
        if ("修改" == btnSubmit.text.toString()) {
            // The street is prepended to the detail with no separator. For example, street "X" and
            // detail "No.5" become "XNo.5".
            ApiManager.getInstance().updateUserAddress(userResp.id, addressId
                    , name, phone, selectedProvince, selectedCity, selectedCounty, selectedStreet + detailAddress, swDefault.isChecked
                    , {
                dismissProgressDialog()
                toast("修改成功")
                // The event is sent before finish so that subscribers learn of the change.
                RxBus.send(UserAddressChangeEvent())
                finish()
            }, { _, msg ->
                dismissProgressDialog()
                showNoticeDialog(msg)
            }, this)
        } else {
            ApiManager.getInstance().addUserAddress(userResp.id
                    , name, phone, selectedProvince, selectedCity, selectedCounty, selectedStreet + detailAddress, swDefault.isChecked
                    , {
                dismissProgressDialog()
                toast("添加成功")
                RxBus.send(UserAddressChangeEvent())
                finish()
            }, { _, msg ->
                dismissProgressDialog()
                showNoticeDialog(msg)
            }, this)
        }
    }

    override fun onClick(v: View?) {
        // Clicks are matched by view identity; any other view is ignored.
        if (v == btnArea) {
            bottomDialog.show()
        } else if (v == btnSubmit) {
            submit()
        }
    }
}
