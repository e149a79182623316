/*
 * Maps an operation response to a Boolean for RxJava: it logs the response, then either throws
 * ServerException with its code and message or returns true.
 */
package com.welnolio.cgw.api.retrofit2.function

import com.milavio.android.support.utils.LogUtils
import com.welnolio.cgw.api.retrofit2.bean.OperaterResponse
import com.welnolio.cgw.api.retrofit2.exception.ServerException
import io.reactivex.functions.Function

class OperaterRespResultFunction : Function<OperaterResponse, Boolean> {

    override fun apply(response: OperaterResponse): Boolean {

        LogUtils.d( "服务器返回结果：" +  response.toString())
        if (!response.isSuccess) {
            throw ServerException(response.code, response.msg)
        }

        return true
    }
}
