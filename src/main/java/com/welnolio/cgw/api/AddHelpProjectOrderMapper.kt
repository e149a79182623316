/*
 * Checks an OrderResp inside an RxJava map step and turns a failed response into an error.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.OrderResp
import com.welnolio.cgw.api.retrofit2.exception.ApiException

import io.reactivex.functions.Function

class AddHelpProjectOrderMapper: Function<OrderResp, OrderResp> {

    override fun apply(t: OrderResp): OrderResp {
        // When isSuccess is false, it throws ApiException(code, msg), which RxJava routes to
        // onError; otherwise t passes through unchanged.
        when (t.isSuccess) {
            false -> throw ApiException(t.code, t.msg)
            else -> { }
        }
        return t
    }
}
