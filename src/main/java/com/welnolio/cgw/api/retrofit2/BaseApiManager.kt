/*
 * Base for API managers: subclasses supply filterUrls, the client builder comes from OkHttpUtils,
 * and the companion turns any throwable into an error code and message for callbacks.
 */
package com.welnolio.cgw.api.retrofit2

import com.welnolio.cgw.api.retrofit2.exception.ApiException
import com.welnolio.cgw.api.retrofit2.exception.ExceptionEngine
import com.welnolio.cgw.api.retrofit2.listener.HttpRequestListener

import okhttp3.OkHttpClient

abstract class BaseApiManager {

    fun getOkHttpClientBuilder(): OkHttpClient.Builder = OkHttpUtils.getOkHttpClientBuilder()

    abstract val filterUrls: ArrayList<String>

    companion object {
        fun <T> postApiError(httpRequestListener: HttpRequestListener<T>, e: Throwable) {
            // Only the listener-object overload logs the stack trace.
            e.printStackTrace()
            if (e is ApiException) {
                httpRequestListener.onError(e.code, e.msg)
            } else {
                httpRequestListener.onError(ExceptionEngine.UN_KNOWN_ERROR, "未知错误")
            }
        }
        fun postApiError(onFailListener: (Int, String) -> Unit, e: Throwable) {
            if (e is ApiException) {
                onFailListener(e.code, e.msg)
            } else {
                // Every non-ApiException error maps to UN_KNOWN_ERROR with a fixed text.
                onFailListener(ExceptionEngine.UN_KNOWN_ERROR, "未知错误")
            }
        }
    }
}
