/*
 * RxJava mapping step that unwraps a list response: it logs the response, throws ServerException
 * when isSuccess is false, and otherwise returns rows.
 */
package com.welnolio.cgw.api.retrofit2.function

import com.milavio.android.support.utils.LogUtils
import com.welnolio.cgw.api.retrofit2.bean.HttpListResponse
import com.welnolio.cgw.api.retrofit2.exception.ServerException
import io.reactivex.functions.Function

class HttpListRespResultFunction<T> : Function<HttpListResponse<T>, ArrayList<T>> {

    override fun apply(response: HttpListResponse<T>): ArrayList<T> {

        LogUtils.d( "服务器返回结果：" +  response.toString())
        if (!response.isSuccess) {
            throw ServerException(response.code, response.msg)
        }

        response.rows?.let {
            return it
        }

        // A successful response with null rows yields an empty list, not an error.
        return arrayListOf()
    }
}
