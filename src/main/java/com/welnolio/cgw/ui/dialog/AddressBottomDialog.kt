/*
 * Shows the chihane.jdaddressselector address picker as a bottom dialog and fills its four levels
 * from ApiManager. The dialog acts as its own AddressProvider. The selector asks for provinces
 * first, then calls provideCitiesWith, provideCountiesWith and provideStreetsWith with the id
 * picked at the level above. Each provider maps the API responses into the library's model objects
 * and sends the list to the receiver, or shows a toast if the request fails. Requests are bound to
 * lifecycleOwner, and callers receive the chosen address through setOnAddressSelectedListener.
 */
package com.welnolio.cgw.ui.dialog

import android.app.Dialog
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import chihane.jdaddressselector.AddressProvider
import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.OnAddressSelectedListener
import chihane.jdaddressselector.model.City
import chihane.jdaddressselector.model.County
import chihane.jdaddressselector.model.Province
import chihane.jdaddressselector.model.Street
import com.welnolio.cgw.R
import com.welnolio.cgw.api.ApiManager
import mlxy.utils.Dev

class AddressBottomDialog(context: Context, private val lifecycleOwner: LifecycleOwner) : Dialog(context, R.style.bottom_dialog), AddressProvider {

    /**
     * The selector is built lazily with the dialog's context. Setting a listener before the dialog
     * is shown also creates it, and onCreate then reuses the same instance.
     */
    private val selector: AddressSelector by lazy { AddressSelector(this.context) }

    init {
        init(context)
    }

    private fun init(context: Context) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The selector's own view becomes the entire dialog content.
        setContentView(selector.view)

        val dialogWindow = window
        // Window attributes are adjusted after the content is set, so the sheet fills the width,
        // uses the height from Dev.dp2px(context, 256f) and sits at the bottom.
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = Dev.dp2px(context, 256f) // 高度
        dialogWindow.attributes = lp
        dialogWindow.setGravity(Gravity.BOTTOM)

        // From here on, the selector requests every level's data from this dialog.
        selector.setAddressProvider(this)
    }

    /**
     * This overload wraps the lambda in AddressSelectedListenerAdapter. Any of the four arguments
     * may be null.
     */
    fun setOnAddressSelectedListener(onAddressSelectedListener: (province: Province?, city: City?, county: County?, street: Street?) -> Unit) {
        selector.setOnAddressSelectedListener(AddressSelectedListenerAdapter(onAddressSelectedListener))
    }

    fun setOnAddressSelectedListener(onAddressSelectedListener: OnAddressSelectedListener) {
        selector.setOnAddressSelectedListener(onAddressSelectedListener)
    }

    /**
     * If the receiver is null, no request is made. On failure only a toast appears, and the
     * receiver never gets a list.
     */
    override fun provideProvinces(addressReceiver: AddressProvider.AddressReceiver<Province>?) {
        if (addressReceiver != null) ApiManager.getInstance().getProvinceList({
            val provinces = ArrayList<Province>()
            for (resp in it) {
                val province = Province()
                // Each response id goes through toInt() to fill the model's Int id.
                province.id = resp.id.toInt()
                province.name = resp.name
                provinces.add(province)
            }
            addressReceiver.send(provinces)
        }, { _, _ ->
            Toast.makeText(context, "获取省份数据失败", Toast.LENGTH_SHORT).show()
        }, lifecycleOwner)
    }

    override fun provideCitiesWith(id: Int, addressReceiver: AddressProvider.AddressReceiver<City>?) {
        // Cities are fetched as children of the chosen province, whose id is passed as a string.
        if (addressReceiver != null) ApiManager.getInstance().getChildAreaList(id.toString(), {
            val cities = ArrayList<City>()
            for (resp in it) {
                val city = City()
                city.id = resp.id.toInt()
                city.name = resp.name
                cities.add(city)
            }
            addressReceiver.send(cities)
        }, { _, _ ->
            Toast.makeText(context, "获取城市数据失败", Toast.LENGTH_SHORT).show()
        }, lifecycleOwner)
    }

    override fun provideCountiesWith(id: Int, addressReceiver: AddressProvider.AddressReceiver<County>?) {
        // Counties use the same child-area call as cities, keyed by the chosen city id. Only the
        // model type and the error text differ.
        if (addressReceiver != null) ApiManager.getInstance().getChildAreaList(id.toString(), {
            val counties = ArrayList<County>()
            for (resp in it) {
                val county = County()
                county.id = resp.id.toInt()
                county.name = resp.name
                counties.add(county)
            }
            addressReceiver.send(counties)
        }, { _, _ ->
            Toast.makeText(context, "获取地区数据失败", Toast.LENGTH_SHORT).show()
        }, lifecycleOwner)
    }

    override fun provideStreetsWith(id: Int, addressReceiver: AddressProvider.AddressReceiver<Street>?) {
        // Streets use the same child-area call, keyed by the chosen county id.
        if (addressReceiver != null) ApiManager.getInstance().getChildAreaList(id.toString(), {
            val streets = ArrayList<Street>()
            for (resp in it) {
                val street = Street()
                street.id = resp.id.toInt()
                street.name = resp.name
                streets.add(street)
            }
            // The list is sent even when it is empty.
            addressReceiver.send(streets)
        }, { _, _ ->
            Toast.makeText(context, "获取街道数据失败", Toast.LENGTH_SHORT).show()
        }, lifecycleOwner)
    }
}
