/*
 * Adapts a Kotlin function taking four nullable address parts to OnAddressSelectedListener, so a
 * lambda can serve as the address selector's callback.
 */
package com.welnolio.cgw.ui.dialog

import chihane.jdaddressselector.OnAddressSelectedListener
import chihane.jdaddressselector.model.City
import chihane.jdaddressselector.model.County
import chihane.jdaddressselector.model.Province
import chihane.jdaddressselector.model.Street

/**
 * 地址选择器高阶函数
 */
internal class AddressSelectedListenerAdapter(
    private val function: (Province?, City?, County?, Street?) -> Unit
) : OnAddressSelectedListener {

    override fun onAddressSelected(
        province: Province?,
        city: City?,
        county: County?,
        street: Street?
    ) {
        // Passes each part on unchanged, nulls included.
        function(province, city, county, street)
    }

}
