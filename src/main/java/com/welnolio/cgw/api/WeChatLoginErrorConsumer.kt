/*
 * Forwards each Throwable from an RxJava chain, together with the (Int, String) fail callback, to
 * BaseApiManager.postApiError.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.retrofit2.BaseApiManager

import io.reactivex.functions.Consumer

class WeChatLoginErrorConsumer<T>(
    private val onFailListener: (Int, String) -> Unit) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        BaseApiManager.postApiError(onFailListener, e)
    }
}
