/*
 * Unwraps a single-object response for RxJava, checking success before data: a failure throws
 * ServerException, a success without rows throws ApiException with ExceptionEngine.EMPTY_DATA, and
 * otherwise rows is returned.
 */
package com.welnolio.cgw.api.retrofit2.function

import com.milavio.android.support.utils.LogUtils
import com.welnolio.cgw.api.retrofit2.bean.HttpResponse
import com.welnolio.cgw.api.retrofit2.exception.ApiException
import com.welnolio.cgw.api.retrofit2.exception.ExceptionEngine
import com.welnolio.cgw.api.retrofit2.exception.ServerException
import io.reactivex.functions.Function

class ServerResultFunction<T> : Function<HttpResponse<T>, T> {

    override fun apply(response: HttpResponse<T>): T {

        LogUtils.d( "服务器返回结果：" +  response.toString())
        // Exceptions thrown inside an RxJava Function become onError, so downstream sees both
        // cases as stream errors.
        if (!response.isSuccess) {
            throw ServerException(response.code, response.msg)
        }

        if (response.rows == null) {
            throw ApiException(ExceptionEngine.EMPTY_DATA, "没数据")
        }

        return response.rows
    }
}
