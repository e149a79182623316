/*
 * RxJava consumer that passes each OrderResp, unchanged, to the success callback given at
 * construction.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.OrderResp

import io.reactivex.functions.Consumer

class AddHelpProjectOrderSuccessConsumer<T>(
    private val onSuccessListener: (OrderResp) -> Unit
): Consumer<OrderResp> {

    override fun accept(t: OrderResp) {
        onSuccessListener.invoke(t)
    }
}
