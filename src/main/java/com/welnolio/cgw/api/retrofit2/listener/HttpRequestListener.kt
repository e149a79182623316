/*
 * Callback pair for an HTTP call: a typed result, or a code and message.
 */
package com.welnolio.cgw.api.retrofit2.listener

interface HttpRequestListener<T> {

    fun onSuccess(result: T)

    fun onError(code: Int, msg: String)

}
