/*
 * RxJava consumer that passes each SelfRankInfoResp, unchanged, to the success callback given at
 * construction.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.SelfRankInfoResp

import io.reactivex.functions.Consumer

class SelfRankInfoSuccessConsumer<T>(
    private val onSuccessListener: (SelfRankInfoResp) -> Unit
): Consumer<SelfRankInfoResp> {

    override fun accept(t: SelfRankInfoResp) {
        onSuccessListener.invoke(t)
    }
}
